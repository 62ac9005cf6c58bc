/*
 * Tracks the device push token, the app's push listener and the on/off push state, and reports
 * token, received and opened events to EventsRouter. pushState stays true until initUserPushLogic
 * loads the saved value or pushIsAllowed changes it. startPushService asks pushService for a token
 * and then flushes stored events. setPushListener replays the known token and the last stored
 * received and opened pushes to the new listener. setIntent reads a tapped notification, then
 * either passes it to systemPushLogic or stores it, and sendSavedEvents later sends the stored
 * entries once analytics is initialized.
 */
package com.eltenix.push.internal.logic

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import com.eltenix.analytics.external.DTDLogLevel
import com.eltenix.analytics.internal.bridge.EventsRouter
import com.eltenix.push.external.DTDPushListener
import com.eltenix.push.external.DTDPushMessage
import com.eltenix.push.internal.logic.notification.ActionType
import com.eltenix.push.internal.services.PushService
import com.eltenix.push.internal.utils.ConfigData
import com.eltenix.push.internal.utils.PushBase
import com.eltenix.push.internal.utils.PushConverter
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions

internal class UserPushLogic(private val context: Context,
                             private val pushService: PushService,
                             private val systemPushLogic: ISystemPushLogic) : IUserPushLogic {

    private var devicePushToken: String? = null
    private var pushListener: DTDPushListener? = null
    private var pushState: Boolean = true

    override fun setDevicePushToken(devicePushToken: String?) {
        this.devicePushToken = devicePushToken
    }

    override fun getDevicePushToken(): String? {
        return devicePushToken
    }

    override fun getPushState(): Boolean {
        return pushState
    }

    override fun initUserPushLogic(requireInit: Boolean) {
        // Stops here only when requireInit is true; with false, the rest runs even before
        // analytics is initialized.
        if (!EventsRouter.isInit() && requireInit) {
            EventsRouter.sendLog(DTDLogLevel.Error, "Do not use DTDMessaging module before initialize DTDAnalytics!", null)
            return
        }

        val state = pushService.checkGoogleServices()
        // Returns before the permission check and the state load, so pushState keeps its current
        // value when the services check fails.
        if (!state) return

        // Checks POST_NOTIFICATIONS only on API 33 (TIRAMISU) and above; on older versions the &&
        // short-circuits to false.
        val notificationsNotPermitted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && android.Manifest.permission.POST_NOTIFICATIONS.let {
            context.checkCallingOrSelfPermission(it) != PackageManager.PERMISSION_GRANTED
        }

        // A missing permission only logs a warning; the state is still loaded below.
        if (notificationsNotPermitted) {
            EventsRouter.sendLog(
                DTDLogLevel.Warning,
                "Notifications don't work. Permission ${android.Manifest.permission.POST_NOTIFICATIONS} is not granted.",
                null
            )
        }

        pushState = PushBase.loadNotificationsState(context)
    }

    override fun startPushService() {
        // The pair carries the token in first and an error in second, and each is handled on its
        // own. The token is stored before it is sent so that a later setPushListener can replay
        // it.
        pushService.obtainFireBaseToken { pair ->
            pair.first?.let { token ->
                setDevicePushToken(token)
                EventsRouter.sendPushToken(token, pushState)
                pushListener?.onPushServiceRegistrationSuccessful(token)
            }
            pair.second?.let {
                pushListener?.onPushServiceRegistrationFailed(it)
            }
        }
        // Runs right after the token request, so it does not wait for the callback.
        sendSavedEvents()
    }

    override fun setPushListener(pushListener: DTDPushListener) {
        this.pushListener = pushListener
        // The same listener is also handed to systemPushLogic.
        systemPushLogic.setPushListener(pushListener)

        devicePushToken?.let { token ->
            if (token.isNotEmpty())
                pushListener.onPushServiceRegistrationSuccessful(token)
        }

        val lastPushReceived = PushBase.loadLastPushReceived(context)
        // Replays the last stored received push whenever its message map is non-empty.
        if (lastPushReceived.message.isNotEmpty())
            pushListener.onPushNotificationReceived(lastPushReceived.message)

        val lastPushOpen = PushBase.loadLastPushOpen(context)
        if (lastPushOpen.message.isNotEmpty()) {
            // The stored action type is matched by key against ActionType; an unknown key leaves
            // actionType null.
            val message = DTDPushMessage(HashMap(lastPushOpen.message)).apply {
                lastPushOpen.actionType?.let { type -> actionType = ActionType.values().find { it.key == type } }
            }
            pushListener.onPushNotificationOpened(message, systemPushLogic.getClickedButton(message, lastPushOpen.actionId))
        }
    }

    override fun initFirebaseOptions(firebaseData: FirebaseData): FirebaseOptions? {
        val firebaseOptions = pushService.loadFirebaseOptions(firebaseData)
        if (firebaseOptions == null) {
            // The failure reaches the listener only if one was already set.
            pushListener?.onPushServiceRegistrationFailed("FirebaseOptions is not correct. Push notification can't work.")
            EventsRouter.sendLog(DTDLogLevel.Debug, "FirebaseOptions is not correct. Push notification can't work.", null)
        } else {
            try {
                // An IllegalStateException from initializeApp is swallowed, and the options are
                // still returned.
                FirebaseApp.initializeApp(context, firebaseOptions)
            } catch (e: IllegalStateException) {
                // the default app may already be initialized
            }
        }
        return firebaseOptions
    }

    override fun setIntent(intent: Intent) {
        try {
            // A missing or non-map extra throws here and lands in the catch below, which logs it.
            val map = intent.getSerializableExtra(ConfigData.MESSAGE_BUNDLE) as HashMap<String, String>
            val message = DTDPushMessage(map)
            val buttonId = intent.getStringExtra(ConfigData.BUTTON_ID_BUNDLE)
            // Removing the extras stops a second setIntent on the same intent from reporting the
            // open again.
            intent.removeExtra(ConfigData.MESSAGE_BUNDLE)
            intent.removeExtra(ConfigData.BUTTON_ID_BUNDLE)
            if (EventsRouter.isInit())
                // With analytics initialized, systemPushLogic handles the open at once. Otherwise
                // a PushOpened entry stamped with the current time is stored for sendSavedEvents.
                systemPushLogic.checkSavedData(context, message, buttonId)
            else
                PushBase.saveTokensToSending(
                    context,
                    System.currentTimeMillis(),
                    PushConverter.PushType.PushOpened,
                    message.systemId,
                    message.isApiSource,
                    message.isPerformed,
                    message.isHidden,
                    buttonId
                )
            sendSavedEvents()
        } catch (ex: Exception) {
            EventsRouter.sendLog(DTDLogLevel.Error, ConfigData.ElteNixTag, ex)
        }
    }

    // Sends the stored push events and, once analytics is initialized, clears the stored list.
    internal fun sendSavedEvents() {
        val tokens = PushBase.loadTokensToSending(context)

        // Each stored entry is a string that PushConverter parses by key, and the casts assume
        // each key yields the listed type.
        for (i in 0 until tokens.length()) {
            val data = tokens[i] as String
            val pushType = PushConverter.getByKey(PushConverter.Keys.PushType, data)
            val timestamp = PushConverter.getByKey(PushConverter.Keys.Timestamp, data) as Long
            val systemId = PushConverter.getByKey(PushConverter.Keys.PushId, data) as Int
            when {
                // PushOpened entries are sent only after initialization; entries of any other type
                // are skipped.
                pushType == PushConverter.PushType.PushOpened.name && EventsRouter.isInit() -> {
                    val buttonId = PushConverter.getByKey(PushConverter.Keys.ButtonId, data) as String?
                    val isApiSource = PushConverter.getByKey(PushConverter.Keys.IsApiSource, data) as Boolean
                    val isPerformed = PushConverter.getByKey(PushConverter.Keys.IsPerformed, data) as Boolean
                    val isHidden = PushConverter.getByKey(PushConverter.Keys.IsHidden, data) as Boolean

                    EventsRouter.sendPushOpened(timestamp, systemId, buttonId)
                    // After sending, the open is recorded as used, stamped with the current time
                    // rather than the stored timestamp.
                    PushBase.saveUsedToken(
                        context,
                        System.currentTimeMillis(),
                        PushConverter.PushType.PushOpened,
                        systemId,
                        isApiSource,
                        isPerformed,
                        isHidden,
                        buttonId)
                }
                pushType == PushConverter.PushType.PushReceived.name -> {
                    if (EventsRouter.isInit())
                        EventsRouter.sendPushReceived(timestamp, systemId)
                }
            }
        }
        // Clears the list only once analytics is initialized, so entries not yet sent stay for a
        // later call.
        if (EventsRouter.isInit()) PushBase.clearTokensToSending(context)
    }

    override fun pushIsAllowed(isAllowed: Boolean) {
        // Returns early when nothing changes, so there is no save and no resend.
        if (pushState == isAllowed) return
        pushState = isAllowed
        PushBase.saveNotificationsState(context, pushState)
        // The token is sent again with the new state, but the listener hears of success only when
        // pushes are turned on.
        getDevicePushToken()?.let {
            EventsRouter.sendPushToken(it, pushState)
            if (pushState) pushListener?.onPushServiceRegistrationSuccessful(it)
        }
    }
}

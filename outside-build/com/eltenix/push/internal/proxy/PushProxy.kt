/*
 * Forwards push calls from the public API to an IUserPushLogic that initialize stores, and guards
 * against calls made before that. When no logic is set, each method logs an error under
 * ConfigData.elteNixTag and returns a fallback: nothing, false or null. The Context passed to
 * initialize is not kept. A later initialize call replaces the stored logic.
 */
package com.eltenix.push.internal.proxy

import android.content.Context
import android.content.Intent
import android.util.Log

import com.eltenix.push.external.DTDPushListener
import com.eltenix.push.internal.logic.IUserPushLogic
import com.eltenix.push.internal.utils.ConfigData

import org.json.JSONException

class PushProxy : IPushProxy {
    private var logic: IUserPushLogic? = null

    private fun logNotInitialized(methodName: String) {
        Log.e(
            ConfigData.elteNixTag,
            "In the $methodName method an error has occurred: The PUSH is not initialized yet!"
        )
    }

    override fun initialize(userPushLogic: IUserPushLogic, context: Context) {
        this.logic = userPushLogic
    }

    override fun setIntent(intent: Intent) {
        logic?.setIntent(intent) ?: logNotInitialized("setIntent")
    }

    override fun setPushListener(pushListener: DTDPushListener) {
        logic?.setPushListener(pushListener) ?: logNotInitialized("setPushListener")
    }

    @Throws(JSONException::class)
    override fun startPushService() {
        logic?.startPushService() ?: logNotInitialized("pushNotificationsEnabled")
    }

    override fun getPushState(): Boolean {
        logic?.let {
            return it.getPushState()
        }
        logNotInitialized("getPushState")
        return false
    }

    override fun getPushNotificationsAllowed(): Boolean? {
        logic?.let {
            // Reports the same push state as getPushState. A null result here means only that the
            // logic is not set.
            return it.getPushState()
        }
        logNotInitialized("setPushListener")
        return null
    }

    override fun getToken(): String? {
        logic?.let {
            return it.getDevicePushToken()
        }
            ?: logNotInitialized("deviceId")
        // Reached only when logic is null, because the let block returns directly whenever logic
        // is set.
        return null
    }

    override fun setPushNotificationsAllowed(pushNotificationsAllowed: Boolean?) {
        if (logic == null) {
            this.logNotInitialized("pushNotificationsAllowed")
        } else if (pushNotificationsAllowed != null) {
            logic!!.pushIsAllowed(pushNotificationsAllowed)
        }
    }
}

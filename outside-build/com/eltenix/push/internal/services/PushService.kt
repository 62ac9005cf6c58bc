/*
 * Wraps a Platform to answer three setup questions for push: whether Google Play services are
 * present, which Firebase options come from a FirebaseData, and what the Firebase token is. If
 * services are missing, it sends two debug logs and returns false. The token outcome reaches the
 * caller as a Pair with exactly one item set.
 */
package com.eltenix.push.internal.services

import com.eltenix.analytics.external.DTDLogLevel
import com.eltenix.analytics.internal.bridge.EventsRouter
import com.eltenix.push.internal.logic.FirebaseData
import com.eltenix.push.internal.platform.GoogleData
import com.eltenix.push.internal.platform.GoogleFirebaseToken
import com.eltenix.push.internal.platform.Platform

class PushService(private val platform: Platform) {

    fun checkGoogleServices(): Boolean = when (val data = platform.searchGoogleServices()) {
        is GoogleData.GoogleServicesIsFound -> true
        is GoogleData.GoogleServicesNotFound -> false.apply {
            EventsRouter.sendLog(DTDLogLevel.Debug, data.message, data.exception)
            EventsRouter.sendLog(DTDLogLevel.Debug, "Play services not exist.", null)
        }
    }

    fun loadFirebaseOptions(firebaseData: FirebaseData) = platform.loadFirebaseOptions(
        senderId = firebaseData.senderId,
        projectId = firebaseData.projectId,
        mobilesdkIdApp = firebaseData.mobilesdkIdApp,
        currentKey = firebaseData.currentKey
    )

    fun obtainFireBaseToken(result: (Pair<String?, String?>) -> Unit) = platform.loadFirebaseToken {
        // The lambda's receiver is the GoogleFirebaseToken that the platform produces. Success
        // fills the first item of the Pair with the token, and Failed fills the second with the
        // message.
        when (val fireBaseToken = this) {
            is GoogleFirebaseToken.Failed -> result(Pair(null, fireBaseToken.message))
            is GoogleFirebaseToken.Success -> result(Pair(fireBaseToken.token, null))
        }
    }
}

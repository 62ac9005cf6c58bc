/*
 * Fetches the Firebase Cloud Messaging registration token and delivers it to a callback as a
 * TokenResult. requestToken first initializes FirebaseApp with the stored context, then asks
 * FirebaseMessaging for its token task. If either step throws, it logs an error and answers with
 * ExceptionMessage at once. Otherwise the completion listener later turns the finished task into
 * Token or ExceptionMessage, and the failure listener does nothing.
 */
package com.eltenix.push.internal.platform.repository

import android.content.Context

import com.eltenix.analytics.external.DTDLogLevel
import com.eltenix.analytics.internal.bridge.EventsRouter
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging

class FirebaseTokenProvider(
    private val context: Context
) {

    /**
     * Both checks in requestToken compare against this value before initializing Firebase and
     * before logging a setup error.
     */
    private val platform = "Native"

    fun requestToken(token: (TokenResult) -> Unit) {
        // task is null when FirebaseApp.initializeApp or FirebaseMessaging.getInstance() throws.
        // The callback then gets ExceptionMessage at once, with no listener added.
        val task = try {
            if ("Native" == platform) {
                FirebaseApp.initializeApp(context)
            }
            // This only returns the pending task, so requestToken returns before the token is
            // known and the callback runs later.
            FirebaseMessaging.getInstance().token
        } catch (ex: Exception) {
            if ("Native" == platform) {
                EventsRouter.sendLog(DTDLogLevel.Error, "Firebase token registration error:", ex)
            }
            null
        }
        if (task == null) {
            token(TokenResult.ExceptionMessage("Firebase token not found"))
            return
        }
        task.addOnCompleteListener { onTokenComplete(token, it) }
        task.addOnFailureListener { onFailure(it) }
    }

    companion object {
        /**
         * Runs when the task finishes, whether it succeeded or not. If the task has no exception,
         * the message is the text "null", because Kotlin's toString on a null reference gives that
         * string.
         */
        private fun onTokenComplete(token: (TokenResult) -> Unit, it: Task<String>) {
            token(
                if (!it.isSuccessful) {
                    EventsRouter.sendLog(DTDLogLevel.Warning, "Fetching FCM registration token failed", null)
                    TokenResult.ExceptionMessage(it.exception.toString())
                } else {
                    TokenResult.Token(it.result)
                }
            )
        }

        // Failures are already passed to the caller by the completion listener.
        private fun onFailure(it: Exception) {}
    }
}

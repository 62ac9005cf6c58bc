/*
 * Wraps Google Play services and Firebase for the push module. It checks whether Play services is
 * available, builds FirebaseOptions from four config strings and requests a token through
 * FirebaseTokenProvider. Provider and availability results are mapped into the GoogleFirebaseToken
 * and GoogleData types. Failures are logged or turned into values instead of being thrown to
 * callers.
 */
package com.eltenix.push.internal.platform

import android.content.Context
import com.eltenix.analytics.external.DTDLogLevel
import com.eltenix.analytics.internal.bridge.EventsRouter
import com.eltenix.push.internal.platform.repository.FirebaseTokenProvider
import com.eltenix.push.internal.platform.repository.PlayServicesState
import com.eltenix.push.internal.platform.repository.TokenResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.FirebaseOptions

internal class Platform(
    private val context: Context,
) : IPlatform {

    /**
     * Created lazily on the first token request, so building a Platform creates no provider.
     */
    private val repository by lazy {
        FirebaseTokenProvider(context)
    }

    override fun loadFirebaseToken(
        fireBaseToken: (GoogleFirebaseToken.() -> Unit),
    ) {
        // Each provider result becomes a Success or Failed value, which is passed to the callback
        // as its receiver.
        repository.requestToken { result ->
            when (result) {
                is TokenResult.Token -> {
                    fireBaseToken(GoogleFirebaseToken.Success(result.token))
                }

                is TokenResult.ExceptionMessage -> {
                    fireBaseToken(GoogleFirebaseToken.Failed(result.message))
                }
            }
        }
    }

    override fun loadFirebaseOptions(
        senderId: String,
        projectId: String,
        mobilesdkIdApp: String,
        currentKey: String
    ): FirebaseOptions? {
        // Any exception from the builder is logged and becomes null, which callers treat as
        // unusable options.
        return try {
            FirebaseOptions.Builder()
                .setApplicationId(mobilesdkIdApp)
                .setApiKey(currentKey)
                .setGcmSenderId(senderId)
                .setProjectId(projectId)
                .build()
        } catch (exception: Exception) {
            EventsRouter.sendLog(
                DTDLogLevel.Error,
                "FirebaseOptionsLoader",
                exception,
            )
            null
        }
    }

    override fun searchGoogleServices(): GoogleData {
        val state: PlayServicesState = try {
            val resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
            // Only SUCCESS counts as available; any other result code is put into the message, for
            // example "Code: 2".
            if (resultCode == ConnectionResult.SUCCESS) {
                PlayServicesState.Available
            } else {
                PlayServicesState.PlayServicesNotFound("This device is not supported. Code: $resultCode", null)
            }
        } catch (exception: Exception) {
            // An exception thrown by the check is kept as the cause instead of being rethrown.
            PlayServicesState.PlayServicesNotFound("checkPlayServices:", exception)
        }
        // Maps the internal state to GoogleData, keeping the message and cause for the not-found
        // case.
        return state.run {
            when (this) {
                is PlayServicesState.Available -> {
                    GoogleData.GoogleServicesIsFound
                }

                is PlayServicesState.PlayServicesNotFound -> {
                    GoogleData.GoogleServicesNotFound(message, exception)
                }
            }
        }
    }
}

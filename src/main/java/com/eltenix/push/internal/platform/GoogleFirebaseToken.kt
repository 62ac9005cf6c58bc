/*
 * Outcome of a Firebase token request: the token or an error message.
 */
package com.eltenix.push.internal.platform

internal sealed class GoogleFirebaseToken {

    data class Success(val token: String) : GoogleFirebaseToken()

    data class Failed(val message: String) : GoogleFirebaseToken()
}

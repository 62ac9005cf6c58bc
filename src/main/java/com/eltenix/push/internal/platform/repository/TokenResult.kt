/*
 * Outcome of a token request: either the token string or the text of an error message.
 */
package com.eltenix.push.internal.platform.repository

sealed class TokenResult {
    data class Token(val token: String): TokenResult()
    data class ExceptionMessage(val message: String): TokenResult()
}

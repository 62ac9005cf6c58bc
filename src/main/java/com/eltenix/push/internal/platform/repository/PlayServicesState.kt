/*
 * Outcome of a Play services check: either available, or not found with a message and an optional
 * exception.
 */
package com.eltenix.push.internal.platform.repository

sealed class PlayServicesState {
    object Available: PlayServicesState()
    data class PlayServicesNotFound(val message: String, val exception: Exception?): PlayServicesState()
}

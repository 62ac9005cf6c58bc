/*
 * Declares what the push module needs from Firebase and Play services: building options, a
 * services check and asynchronous token loading.
 */
package com.eltenix.push.internal.platform

import com.google.firebase.FirebaseOptions

internal interface IPlatform {

    fun loadFirebaseOptions(senderId: String, projectId: String, mobilesdkIdApp: String, currentKey: String): FirebaseOptions?

    fun searchGoogleServices(): GoogleData

    fun loadFirebaseToken(fireBaseToken: (GoogleFirebaseToken.() -> Unit))
}

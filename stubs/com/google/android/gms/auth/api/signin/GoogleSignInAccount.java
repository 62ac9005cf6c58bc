// Stand-in for Google sign-in's account (not rebuilt: a sign-in service on the device).
// The sign-in screen's answer carries it in its result Intent, under GoogleSignIn.EXTRA_ACCOUNT.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import java.io.Serializable;

/**
 * Serializable so it can travel in an Intent through getSerializableExtra; the library's account
 * is Parcelable instead.
 */
public class GoogleSignInAccount implements Serializable {
    private final String id, email, displayName, givenName, familyName, photoUrl, idToken, serverAuthCode;

    // photoUrl, idToken and serverAuthCode may be null.
    public GoogleSignInAccount(String id, String email, String displayName, String givenName, String familyName,
                               String photoUrl, String idToken, String serverAuthCode) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.givenName = givenName;
        this.familyName = familyName;
        this.photoUrl = photoUrl;
        this.idToken = idToken;
        this.serverAuthCode = serverAuthCode;
    }

    public String getId() { return id; }
    public String getEmail() { return email; }
    public String getDisplayName() { return displayName; }
    public String getGivenName() { return givenName; }
    public String getFamilyName() { return familyName; }
    public Uri getPhotoUrl() { return photoUrl == null ? null : Uri.parse(photoUrl); }
    public String getIdToken() { return idToken; }
    public String getServerAuthCode() { return serverAuthCode; }
}

// Stand-in for Google Play services' OnFailureListener (not rebuilt: a sign-in service on the device).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}

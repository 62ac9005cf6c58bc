// Stand-in for Google Play services' OnSuccessListener (not rebuilt: a sign-in service on the device).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}

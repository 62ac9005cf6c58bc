// Stand-in for Google Play services' OnCompleteListener (not rebuilt: a sign-in service on the device).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}

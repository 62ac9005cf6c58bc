// Stand-in for Google Play services' ApiException (not rebuilt: a sign-in service on the device).
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    /**
     * Play services builds this exception from a Status, and no status code is kept here.
     */
    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
    }
}

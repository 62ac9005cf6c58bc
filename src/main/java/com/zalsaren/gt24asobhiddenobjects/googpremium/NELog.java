/*
 * Writes each tagged message to Android's Log at the matching level and, while
 * FirebaseCrashlyticsLogEnabled is true, also forwards it through FirebaseCrashlyticsLog with a
 * level prefix. The four level methods differ only in the Log call and the letter in that prefix.
 */
package com.zalsaren.gt24asobhiddenobjects.googpremium;

import android.util.Log;

import m1.d_2;

import q1.k_2;
import q1.m_2;
import q1.p_2;

public class NELog {
    /**
     * Public and mutable; it must stay non-null because each level method unboxes it.
     */
    public static Boolean FirebaseCrashlyticsLogEnabled = Boolean.TRUE;

    // Queues the message for the crash log, stamped with the time since the logger started.
    public static void FirebaseCrashlyticsLog(String message) {
        p_2 core = d_2.a().a;
        long elapsed = System.currentTimeMillis() - core.d;
        m_2 controller = core.g;
        k_2 logTask = new k_2(controller, elapsed, message);
        controller.e.n(logTask);
    }
    public static void d(String tag, String message) {
        Log.d(tag,message);
        // For example, d("NE-GAH", "signIn") forwards "[D] NE-GAH: signIn".
        if (FirebaseCrashlyticsLogEnabled) {
            FirebaseCrashlyticsLog("[D] " + tag + ": " + message);
        }
    }
    public static void e(String tag, String message) {
        Log.e(tag,message);
        if (FirebaseCrashlyticsLogEnabled) {
            FirebaseCrashlyticsLog("[E] " + tag + ": " + message);
        }
    }
    public static void i(String tag, String message) {
        Log.i(tag,message);
        if (FirebaseCrashlyticsLogEnabled) {
            FirebaseCrashlyticsLog("[I] " + tag + ": " + message);
        }
    }
    public static void w(String tag, String message) {
        Log.w(tag,message);
        if (FirebaseCrashlyticsLogEnabled) {
            FirebaseCrashlyticsLog("[W] " + tag + ": " + message);
        }
    }
}

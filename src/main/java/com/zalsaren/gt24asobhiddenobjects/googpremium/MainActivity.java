/*
 * Keeps the latest created instance in a static field and passes its onStop and onActivityResult
 * to every listener in mListeners. The static preference helpers go through that instance, so they
 * work only after onCreate, and store strings privately under the application id.
 */
package com.zalsaren.gt24asobhiddenobjects.googpremium;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The launcher activity. The helpers register themselves as listeners to get its stop and its
 * activity results.
 */
public class MainActivity extends Activity {
    public interface IListener {
        void OnStop();
        void OnActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Set in onCreate and never cleared; before any onCreate, preferences() throws
     * NullPointerException.
     */
    private static MainActivity instance;

    // Helpers remove themselves from their finalize, on the finalizer thread.
    public final List<IListener> mListeners = new CopyOnWriteArrayList<>();

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (IListener listener : mListeners)
            listener.OnStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every listener gets every result, so each must check requestCode; the tests use 9001 for
        // sign-in and 1001 for achievements.
        for (IListener listener : mListeners)
            listener.OnActivityResult(requestCode, resultCode, data);
    }

    private static SharedPreferences preferences() {
        return instance.getSharedPreferences(BuildConfig.APPLICATION_ID, Context.MODE_PRIVATE);
    }

    public static void savePreferences(String key, String value) {
        // apply updates the in-memory values at once and writes to disk later, so readPreferences
        // sees the value straight away.
        preferences().edit().putString(key, value).apply();
    }

    // A key never saved reads as "".
    public static String readPreferences(String key) {
        return preferences().getString(key, "");
    }

    // The game hands numbers in either as numbers or as their text.
    public static int GetInt(Bundle bundle, String key) {
        Object value = bundle.get(key);
        // The Integer 10001 and the text "10001" both give 10001. A missing key becomes the text
        // "null", so parseInt throws NumberFormatException. A Long is cut down by intValue.
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value));
    }

    public static long GetLong(Bundle bundle, String key) {
        Object value = bundle.get(key);
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value));
    }

    public static void Catch(String tag, String method, Exception e) {
        NELog.e(tag, method + ": " + e);
    }
}

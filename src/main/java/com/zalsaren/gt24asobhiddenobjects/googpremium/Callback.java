/*
 * Passes named events to the one receiver that the engine sets, with the data as JSON text or
 * null. When no receiver is set, the event is dropped and only a warning is logged.
 */
package com.zalsaren.gt24asobhiddenobjects.googpremium;

import org.json.JSONObject;

/**
 * Hands events to the game engine, which registers its one receiver at its start.
 */
public class Callback {
    private final static String TAG = "NE-CB";

    public interface Receiver {
        // json is null when the event carries no data.
        void OnMessage(String name, String json);
    }

    /**
     * Static, so a later SetReceiver replaces the earlier one.
     */
    private static Receiver receiver;

    public static void SetReceiver(Receiver gameReceiver) {
        receiver = gameReceiver;
    }

    public static void SendMessage(String name, JSONObject data) {
        if (receiver == null) {
            NELog.w(TAG, "no receiver for " + name);
            return;
        }
        receiver.OnMessage(name, data == null ? null : data.toString());
    }
}

// Stand-in for the Play Games SDK (not rebuilt: a host program on the device).
package com.google.android.gms.games;

import android.content.Context;
import android.util.Log;

public class PlayGamesSdk {
    public static void initialize(Context context) {
        // Only logs here; no SDK setup happens.
        Log.i(PlayGames.TAG, "initialize");
    }
}

// Stand-in for Play Games (not rebuilt: a host program on the device).
package com.google.android.gms.games;

import android.app.Activity;

public class PlayGames {
    static final String TAG = "PlayGames";

    public static AchievementsClient getAchievementsClient(Activity activity) {
        // The activity is ignored here.
        return new AchievementsClient();
    }
}

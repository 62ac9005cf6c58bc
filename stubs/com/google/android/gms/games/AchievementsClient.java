// Stand-in for Play Games' achievements client (not rebuilt: a host program on the device).
// It logs what it is told; its intent names the achievements screen.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class AchievementsClient {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    public Task<Intent> getAchievementsIntent() {
        return Task.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }

    /**
     * Only logs here, where Play Games sends the steps and unlocks to its servers.
     */
    public void increment(String id, int numSteps) {
        Log.i(PlayGames.TAG, "increment " + id + " by " + numSteps);
    }

    public void unlock(String id) {
        Log.i(PlayGames.TAG, "unlock " + id);
    }
}

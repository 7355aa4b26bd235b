// Stand-in for Google Play Games Services (play-services-games-v2; a sign-in and game service, not
// to be had here): only the members that the platform SDK's GoogleBridge calls. The achievements
// screen is an intent that shows the player's unlocked achievements ("unlocked") and steps
// ("steps", by achievement id).
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public class AchievementsClient {
    private static final ArrayList<String> unlocked = new ArrayList<>();
    private static final Bundle steps = new Bundle();

    public Task<Intent> getAchievementsIntent() {
        if (!Games.signedIn) {
            return Games.signInRequired();
        }
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS")
                .putStringArrayListExtra("unlocked", new ArrayList<>(unlocked))
                .putExtra("steps", new Bundle(steps)));
    }

    /**
     * Any id passes here, also in incrementImmediate; Play Games rejects ids the game does not
     * define.
     */
    public Task<Void> unlockImmediate(String id) {
        if (!Games.signedIn) {
            return Games.signInRequired();
        }
        if (!unlocked.contains(id)) {
            unlocked.add(id);
        }
        return Tasks.forResult(null);
    }

    /** Whether the achievement is unlocked: no step totals are known here, so only unlocking unlocks one. */
    public Task<Boolean> incrementImmediate(String id, int numSteps) {
        if (!Games.signedIn) {
            return Games.signInRequired();
        }
        steps.putInt(id, steps.getInt(id) + numSteps);
        return Tasks.forResult(unlocked.contains(id));
    }
}

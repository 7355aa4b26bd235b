// Stand-in for Google Play Games Services (play-services-games-v2; a sign-in and game service, not
// to be had here): the type of a submitted score's answer, of which the platform SDK reads nothing.
package com.google.android.gms.games.leaderboard;

public final class ScoreSubmissionData {
}

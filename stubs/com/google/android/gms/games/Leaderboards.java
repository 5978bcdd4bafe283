// Stand-in for the Play Games leaderboard calls, which no registry reached here serves. No
// server is reached: each submitted score is remembered in submitted, and the leaderboard
// screen is an Intent that only names the board.
package com.google.android.gms.games;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class Leaderboards {
	public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_LEADERBOARD";
	public static final String EXTRA_ID = "leaderboardId";

	public static final List<Long> submitted = new ArrayList<>();

	/**
	 * Ignores leaderboardId, unlike Play Games; one shared list.
	 */
	public static void submitScore(String leaderboardId, long score) {
		submitted.add(score);
	}

	public static Intent getLeaderboardIntent(String leaderboardId) {
		return new Intent(ACTION_SHOW).putExtra(EXTRA_ID, leaderboardId);
	}
}

// Stand-in for Play Games' leaderboards: it keeps the scores submitted to each leaderboard, and
// its intents name the screen to open with the leaderboard's id and scores. The game's server is
// not rebuilt.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Games {
	public static final class Leaderboards {
		public static final String ACTION_SHOW_ALL = "com.google.android.gms.games.SHOW_LEADERBOARDS";
		public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_LEADERBOARD";
		public static final String EXTRA_ID = "leaderboardId";
		public static final String EXTRA_SCORES = "scores";
		private static final Map<String, List<Long>> sScores = new HashMap<String, List<Long>>();

		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			if (!sScores.containsKey(leaderboardId)) {
				sScores.put(leaderboardId, new ArrayList<Long>());
			}
			sScores.get(leaderboardId).add(score);
		}

		public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return new Intent(ACTION_SHOW_ALL).putExtra(EXTRA_ID, sScores.keySet().toArray(new String[0]));
		}

		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			List<Long> scores = sScores.get(leaderboardId);
			return new Intent(ACTION_SHOW).putExtra(EXTRA_ID, leaderboardId)
					.putExtra(EXTRA_SCORES, scores == null ? new ArrayList<Long>() : new ArrayList<Long>(scores));
		}
	}
}

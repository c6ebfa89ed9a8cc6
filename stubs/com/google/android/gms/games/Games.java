package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play Games (see stubs/ in the README): each call logs what it received, and
 * each intent names the Games screen (and board) it stands for.
 */
public final class Games {

	private static final String TAG = "Games";

	public static void setViewForPopups(GoogleApiClient client, View view) {
		Log.d(TAG, "setViewForPopups " + view);
	}

	public static final class Achievements {

		public static void increment(GoogleApiClient client, String id, int steps) {
			Log.d(TAG, "increment " + id + " by " + steps);
		}

		public static void unlock(GoogleApiClient client, String id) {
			Log.d(TAG, "unlock " + id);
		}

		public static Intent getAchievementsIntent(GoogleApiClient client) {
			Log.d(TAG, "achievements screen");
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}
	}

	public static final class Leaderboards {

		public static void submitScore(GoogleApiClient client, String id, long score) {
			Log.d(TAG, "submit " + score + " to " + id);
		}

		public static Intent getLeaderboardIntent(GoogleApiClient client, String id) {
			Log.d(TAG, "leaderboard screen " + id);
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD").putExtra("leaderboardId", id);
		}
	}
}

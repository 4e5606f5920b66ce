// Stand-in for Google Play games services (a sign-in service, not rebuilt): the screens are plain
// intents, and unlocks, increments and events are logged.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Arrays;

/**
 * Unlocks and increments only log in this stub, and API and SCOPE_GAMES are plain strings, unlike
 * Play games services, which record progress for the signed-in player.
 */
public final class Games
{
	private static final String TAG = "Games";

	public static final Object API = "Games.API";
	public static final Object SCOPE_GAMES = "games";

	public static final class GamesOptions
	{
		public static Builder builder()
		{
			return new Builder();
		}

		public static final class Builder
		{
			public GamesOptions build()
			{
				return new GamesOptions();
			}
		}
	}

	public static final class Achievements
	{
		public static Intent getAchievementsIntent(GoogleApiClient client)
		{
			return new Intent("com.google.android.gms.games.ACHIEVEMENTS");
		}

		public static void unlock(GoogleApiClient client, String id)
		{
			Log.i(TAG, "unlock(" + id + ")");
		}

		public static void increment(GoogleApiClient client, String id, int numSteps)
		{
			Log.i(TAG, "increment(" + id + ", " + numSteps + ")");
		}
	}

	public static final class Quests
	{
		public static Intent getQuestsIntent(GoogleApiClient client, int[] questSelectors)
		{
			return new Intent("com.google.android.gms.games.QUESTS").putExtra("selectors", questSelectors);
		}
	}

	public static final class Events
	{
		public static void increment(GoogleApiClient client, String id, int numSteps)
		{
			Log.i(TAG, "event(" + id + ", " + numSteps + ")");
		}
	}
}

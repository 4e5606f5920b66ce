// Stand-in for the PartyTrack SDK (a tracking service): logs the start.
package it.partytrack.sdk;

import android.content.Context;
import android.util.Log;

public class Track
{
	public static void start(Context context, int appId, String appKey)
	{
		Log.i("Track", "start(" + appId + ")");
	}
}

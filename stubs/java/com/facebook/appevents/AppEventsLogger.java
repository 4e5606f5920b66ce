// Stand-in for the Facebook SDK's app event logging (a tracking service): logs each call.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger
{
	public static void activateApp(Context context)
	{
		Log.i("AppEventsLogger", "activateApp()");
	}

	public static void deactivateApp(Context context)
	{
		Log.i("AppEventsLogger", "deactivateApp()");
	}
}

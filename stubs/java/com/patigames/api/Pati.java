// Stand-in for the Pati SDK's Pati (an outside SDK and its server, not part of this project):
// the calls ForestActivity and PatiFriends make, logged; Facebook results go to the CallbackManager.
package com.patigames.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;

public class Pati
{
	private static final String TAG = "Pati";

	private static Pati msInstance;

	private Facebook mFacebook;

	public static class Facebook
	{
		private final CallbackManager mCallbackManager = new CallbackManager();

		public CallbackManager getCallbackManager()
		{
			return mCallbackManager;
		}
	}

	private Pati(Activity activity)
	{
		Log.i(TAG, "createInstance(" + activity.getClass().getSimpleName() + ")");
	}

	public static void createInstance(Activity activity)
	{
		msInstance = new Pati(activity);
	}

	public static Pati getInstance()
	{
		return msInstance;
	}

	public void initSDK()
	{
		Log.i(TAG, "initSDK()");
	}

	public void initFacebook(Bundle savedInstanceState)
	{
		mFacebook = new Facebook();
		Log.i(TAG, "initFacebook()");
	}

	public void initGooglePlus()
	{
		Log.i(TAG, "initGooglePlus()");
	}

	public void gameLaunched()
	{
		Log.i(TAG, "gameLaunched()");
	}

	public Facebook getFacebookInstance()
	{
		return mFacebook;
	}

	public void setLaunchInfo(String url, String notificationContent)
	{
		Log.i(TAG, "setLaunchInfo(" + url + ", " + notificationContent + ")");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (mFacebook != null)
			mFacebook.getCallbackManager().onActivityResult(requestCode, resultCode, data);
	}

	public void onResume()
	{
		Log.i(TAG, "onResume()");
	}

	public void onPause()
	{
		Log.i(TAG, "onPause()");
	}

	public void onSaveInstanceState(Bundle outState)
	{
		Log.i(TAG, "onSaveInstanceState()");
	}

	public void onStop()
	{
		Log.i(TAG, "onStop()");
	}

	public void onDestroy()
	{
		Log.i(TAG, "onDestroy()");
	}
}

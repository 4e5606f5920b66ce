// Stand-in for the Cocos2d-x engine's Cocos2dxActivity (the engine is not part of this project):
// the members ForestActivity and EditTextEx call, logging what the engine would do.
package org.cocos2dx.lib;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.Log;

public abstract class Cocos2dxActivity extends Activity
{
	private static final String TAG = "Cocos2dxActivity";

	private static String msPackageName;
	private static String msCachesPath;

	protected void setPackageName(String packageName)
	{
		msPackageName = packageName;
		Log.i(TAG, "package name: " + packageName);
	}

	protected void setCachesPath()
	{
		msCachesPath = getCacheDir().getAbsolutePath();
		Log.i(TAG, "caches path: " + msCachesPath);
	}

	protected void soundInit()
	{
		Log.i(TAG, "soundInit()");
	}

	public static void stopAllEffects()
	{
		Log.i(TAG, "stopAllEffects()");
	}

	public abstract GLSurfaceView getGLSurfaceView();
}

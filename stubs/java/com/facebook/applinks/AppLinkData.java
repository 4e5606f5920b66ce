// Stand-in for the Facebook SDK's deferred app links: there is no Facebook server here, so the
// handler is always answered with no link data.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

public class AppLinkData
{
	public interface CompletionHandler
	{
		void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
	}

	private Uri mTargetUri;

	public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler)
	{
		Log.i("AppLinkData", "fetchDeferredAppLinkData()");
		completionHandler.onDeferredAppLinkDataFetched(null);
	}

	public Uri getTargetUri()
	{
		return mTargetUri;
	}
}

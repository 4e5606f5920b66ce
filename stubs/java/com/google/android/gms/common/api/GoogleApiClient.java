// Stand-in for Google Play services' client (a sign-in service, not rebuilt): connect() signs in
// at once, reporting onConnected on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/**
 * connect() in this stub always succeeds and posts onConnected with a null hint, ignoring APIs,
 * scopes and the failure listener, unlike Play services, where connecting can fail.
 */
public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	private final ConnectionCallbacks mCallbacks;
	private boolean mConnected = false;

	private GoogleApiClient(ConnectionCallbacks callbacks)
	{
		mCallbacks = callbacks;
	}

	public void connect()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run()
			{
				mConnected = true;
				mCallbacks.onConnected(null);
			}
		});
	}

	public boolean isConnected()
	{
		return mConnected;
	}

	public static class Builder
	{
		private final ConnectionCallbacks mCallbacks;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener listener)
		{
			mCallbacks = callbacks;
		}

		public Builder addApi(Object api, Object options)
		{
			return this;
		}

		public Builder addScope(Object scope)
		{
			return this;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient(mCallbacks);
		}
	}
}

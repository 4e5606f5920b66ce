// Stand-in for the Facebook SDK's app invite dialog (a sign-in and social service): starts the
// invite screen for a result, which comes back through the CallbackManager: RESULT_OK is a success
// with the answer's extras, an "error_message" extra an error, anything else a cancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog
{
	public static final String ACTION_APP_INVITE = "com.facebook.share.APP_INVITE";
	public static final int REQUEST_CODE = 7301;

	private final Activity mActivity;

	public static class Result
	{
		private final Bundle mData;

		Result(Bundle data)
		{
			mData = data;
		}

		public Bundle getData()
		{
			return mData;
		}
	}

	public AppInviteDialog(Activity activity)
	{
		mActivity = activity;
	}

	public static boolean canShow()
	{
		return true;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback)
	{
		callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public void onActivityResult(int resultCode, Intent data)
			{
				String error = data == null ? null : data.getStringExtra("error_message");
				if (error != null)
					callback.onError(new FacebookException(error));
				else if (resultCode == Activity.RESULT_OK)
					callback.onSuccess(new Result(data == null ? null : data.getExtras()));
				else
					callback.onCancel();
			}
		});
	}

	public void show(AppInviteContent content)
	{
		Intent intent = new Intent(ACTION_APP_INVITE);
		intent.putExtra("app_link_url", content.getApplinkUrl());
		intent.putExtra("preview_image_url", content.getPreviewImageUrl());
		mActivity.startActivityForResult(intent, REQUEST_CODE);
	}
}

// Stand-in for the Facebook SDK (a sign-in and social service): the callback of a Facebook dialog.
package com.facebook;

public interface FacebookCallback<RESULT>
{
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}

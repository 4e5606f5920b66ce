// Stand-in for the Pati SDK's push registration receiver: logs the registration id it is handed.
package com.patigames.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.i("Pati", "registration id: " + intent.getStringExtra("registration_id"));
	}
}

/*
 * Starts LockerService on any broadcast this receiver gets, without looking at the intent, when
 * the saved "service_running" flag in the app-named preferences file is true.
 */
package com.dravilix.soccerlocks_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dravilix.soccerlock_service.LockerService;
import com.dravilix.soccerlockscreen.R;

public class BootReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
		// A missing flag reads as false, so nothing starts before one has been saved.
		boolean isServiceRunning = sharedPreferences.getBoolean("service_running", false);
		if (isServiceRunning == true) {
			Intent i = new Intent(context, LockerService.class);
			context.startService(i);

		}
	}

}

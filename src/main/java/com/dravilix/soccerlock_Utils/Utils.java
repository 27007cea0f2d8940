/*
 * Reports whether the device screen is on by asking the system PowerManager, then maps that
 * boolean to one of two distinct int codes, SCREEN_ON or SCREEN_OFF.
 */
package com.dravilix.soccerlock_Utils;

import android.content.Context;
import android.os.PowerManager;

public class Utils {

	public static final int SCREEN_ON 	= 0x41;
	public static final int SCREEN_OFF 	= 0x3F2;
	
	@SuppressWarnings("deprecation")
	public static int getScreenStatus(Context context)
	{
		PowerManager powerManager	= (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		
		boolean isScreenOn 			= powerManager.isScreenOn();
		
		if(isScreenOn)
		{
			return SCREEN_ON;
		}else
		{
			return SCREEN_OFF;
		}
		
	}
}

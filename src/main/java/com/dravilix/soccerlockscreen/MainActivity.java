/*
 * Lets the user switch LockerService on and off with one button, and keeps the choice as the
 * "service_running" flag in the preferences file named by the app_name string, the same flag
 * BootReceiver reads. onCreate may start the service on the first launch in a process, then sets
 * the button label from what ActivityManager reports as running. onResume rewrites the flag from
 * that live state, and setEnableService flips it. The back key can open an EndWall screen, and the
 * onAd handlers open store pages.
 */
package com.dravilix.soccerlockscreen;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dexati.adclient.Dexati;
import com.dexati.adclient.EndWall;
import com.dravilix.soccerlock_service.LockerService;

public class MainActivity extends Activity {
	private Button buttonEnable;
	/**
	 * Set only in onCreate; later code asks ActivityManager again instead of reading it.
	 */
	private boolean isServiceRunning;
	/**
	 * Static, so the value lasts for the life of the process rather than one activity instance.
	 * Every path below sets it to false, so only the first onCreate in a process starts the
	 * service, unless the saved "service_running" flag says the user left it off.
	 */
	private static boolean first_time = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		Dexati.initialize(this);

		buttonEnable = findViewById(R.id.button_enable_disable);
		SharedPreferences preferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
		// The default here is true, unlike in BootReceiver: with no saved flag the first onCreate
		// starts the service, and only a saved false skips it.
		if (first_time == true && preferences.getBoolean("service_running", true)) {
			Intent lock = new Intent(this, LockerService.class);
			startService(lock);
		}

		// The label and the branch below follow what ActivityManager reports, not the saved flag.
		isServiceRunning = isMyServiceRunning(LockerService.class);
		if (isServiceRunning == true) {
			buttonEnable.setText(getString(R.string.txt_disable));

			// Stopping and then starting gives an already running service a new start.
			Intent lock = new Intent(this, LockerService.class);
			stopService(lock);
			startService(lock);
			first_time = false;

		} else {
			buttonEnable.setText(getString(R.string.txt_enable));

			// A start followed at once by a stop leaves the service stopped, matching the Enable
			// label.
			Intent lock = new Intent(this, LockerService.class);
			startService(lock);
			stopService(lock);
			first_time = false;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only when Dexati.endAd is set; returning true consumes the key so the default back
		// handling does not also run, and finish closes this screen behind EndWall.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (Dexati.endAd)) {
			Intent k = new Intent(this, EndWall.class);
			startActivity(k);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onResume() {

		// Each time the activity returns, the saved flag is synced with the live state, so a
		// service that stopped elsewhere is recorded as off; commit writes before it returns.
		if (isMyServiceRunning(LockerService.class) == true) {
			buttonEnable.setText(getString(R.string.txt_disable));
			SharedPreferences preferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
			preferences.edit().putBoolean("service_running", true).commit();
			first_time = false;

		} else {
			buttonEnable.setText(getString(R.string.txt_enable));
			SharedPreferences preferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
			preferences.edit().putBoolean("service_running", false).commit();
			first_time = false;
		}

		super.onResume();
	}

	private boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Compares fully qualified class names; Integer.MAX_VALUE puts no cap on how many entries
		// come back.
		for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public void setEnableService(View v) {

		// Decides from the live running state rather than from the label, then sets the label and
		// the flag to the opposite state.
		if (isMyServiceRunning(LockerService.class) == true) {
			SharedPreferences preferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
			preferences.edit().putBoolean("service_running", false).commit();

			buttonEnable.setText(getString(R.string.txt_enable));

			Intent service = new Intent(MainActivity.this, LockerService.class);
			stopService(service);
			first_time = false;

		} else {
			buttonEnable.setText(getString(R.string.txt_disable));

			Intent service = new Intent(MainActivity.this, LockerService.class);
			startService(service);
			first_time = false;

			SharedPreferences preferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
			preferences.edit().putBoolean("service_running", true).commit();

		}

	}

	/**
	 * Opens a store listing through the market scheme in a new task; if no app handles that
	 * scheme, startActivity throws ActivityNotFoundException.
	 */
	public void onAd1(View v) {
		Intent browseMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.promo1"));
		browseMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(browseMarket);
	}

	public void onAd2(View v) {
		Intent browseMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.promo2"));
		browseMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(browseMarket);
	}

	public void onAd3(View v) {
		Intent browseMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.promo3"));
		browseMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(browseMarket);
	}

	public void onAd4(View v) {
		Intent browseMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.promo4"));
		browseMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(browseMarket);
	}

	public void onAd5(View v) {
		Intent browseMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.promo5"));
		browseMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(browseMarket);
	}

	/**
	 * Same as onAd1; onAd2 to onAd6 differ only in the package id they open.
	 */
	public void onAd6(View v) {
		Intent browseMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.promo6"));
		browseMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(browseMarket);
	}

}

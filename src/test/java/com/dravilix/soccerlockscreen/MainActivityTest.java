/*
 * Tests MainActivity in a Robolectric sandbox: the toggle's label and the saved "service_running"
 * flag follow the ActivityManager's list of running services. A launch in a fresh process starts
 * LockerService once more than a later launch does. The toggle starts or stops that service. The
 * boot broadcast restarts it only when it was saved as on. The static first_time and the ad
 * client's endAd outlive a test, so the hooks reset them around each test.
 */
package com.dravilix.soccerlockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;

import com.dexati.adclient.Dexati;
import com.dexati.adclient.EndWall;
import com.dravilix.soccerlock_service.LockerService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication host = shadowOf(app);

	@Before
	public void newProcess() throws Exception {
		// first_time lasts for the process, and one Robolectric sandbox keeps it from test to test.
		Field firstTime = MainActivity.class.getDeclaredField("first_time");
		// The field is static, so setBoolean takes null as its target.
		firstTime.setAccessible(true);
		firstTime.setBoolean(null, true);
	}

	@After
	public void noEndAd() {
		Dexati.endAd = false;
	}

	/** The host's part: which services the ActivityManager lists as running. */
	private void serviceRunning(boolean running) {
		List<RunningServiceInfo> services = new ArrayList<>();
		if (running) {
			RunningServiceInfo info = new RunningServiceInfo();
			info.service = new ComponentName(app, LockerService.class);
			services.add(info);
		}
		// MainActivity reads this list to decide whether the lock is on.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
	}

	private MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private String toggleLabel(MainActivity activity) {
		return ((Button) activity.findViewById(R.id.button_enable_disable)).getText().toString();
	}

	private SharedPreferences prefs() {
		// The same private file, named by app_name, that the activity writes.
		return app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE);
	}

	private int startedLockerServices() {
		int count = 0;
		for (Intent intent : host.getAllStartedServices()) {
			// Every start must be LockerService, and the list is then cleared so the next count
			// starts from zero.
			assertEquals(LockerService.class.getName(), intent.getComponent().getClassName());
			count++;
		}
		host.clearStartedServices();
		return count;
	}

	@Test
	public void launchLabelsToggleByServiceStateAndFirstLaunchAsksForService() throws Exception {
		serviceRunning(false);
		assertEquals("Enable", toggleLabel(launch()));
		// The default of true proves that the launch wrote false.
		assertFalse(prefs().getBoolean("service_running", true));
		int firstLaunch = startedLockerServices();

		assertEquals("Enable", toggleLabel(launch()));
		// A second launch in the same process starts one fewer, so only the first launch asks for
		// the service.
		assertEquals(firstLaunch - 1, startedLockerServices());

		// A new process, as after a reboot, keeps the lock off that was saved as off.
		newProcess();
		assertEquals("Enable", toggleLabel(launch()));
		// first_time is true again, but the saved off keeps that extra start from happening.
		assertEquals(firstLaunch - 1, startedLockerServices());

		serviceRunning(true);
		assertEquals("Disable", toggleLabel(launch()));
		assertTrue(prefs().getBoolean("service_running", false));
	}

	@Test
	public void toggleStartsAndStopsServiceAndSavesState() {
		serviceRunning(false);
		MainActivity activity = launch();
		host.clearStartedServices();
		Button toggle = (Button) activity.findViewById(R.id.button_enable_disable);

		toggle.performClick();
		assertEquals(1, startedLockerServices());
		assertTrue(prefs().getBoolean("service_running", false));
		assertEquals("Disable", toggleLabel(activity));

		// Drains earlier stops, so the next read sees only the stop this click makes.
		while (host.getNextStoppedService() != null) {
		}
		serviceRunning(true);
		toggle.performClick();
		assertEquals(LockerService.class.getName(), host.getNextStoppedService().getComponent().getClassName());
		assertFalse(prefs().getBoolean("service_running", true));
		assertEquals("Enable", toggleLabel(activity));
	}

	private void pressBack(MainActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Both events are sent, because the Back handling runs on the key-up of a press that began
		// with a key-down.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backOpensEndWallOnlyWhenTheAdClientHasAnEndAd() {
		MainActivity plain = launch();
		pressBack(plain);
		assertNull(shadowOf(plain).getNextStartedActivity());
		assertTrue(plain.isFinishing());

		Dexati.endAd = true;
		MainActivity withAd = launch();
		pressBack(withAd);
		// With an end ad, Back opens EndWall and still finishes the activity.
		assertEquals(EndWall.class.getName(), shadowOf(withAd).getNextStartedActivity().getComponent().getClassName());
		assertTrue(withAd.isFinishing());
	}

	@Test
	public void eachPromoButtonOpensItsStoreListingInANewTask() {
		MainActivity activity = launch();
		ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.button_enable_disable).getParent();
		// Starts at child 1, skipping the first child, and expects six promo buttons after it,
		// numbered 1 to 6 in their links.
		for (int n = 1; n <= 6; n++) {
			buttons.getChildAt(n).performClick();
			Intent market = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, market.getAction());
			assertEquals("market://details?id=com.example.promo" + n, market.getDataString());
			assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		}
	}

	private int startedAfterBoot() {
		host.clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the looper runs the boot receiver before the count.
		shadowOf(Looper.getMainLooper()).idle();
		return startedLockerServices();
	}

	@Test
	public void bootStartsServiceOnlyWhenItWasLeftOn() {
		// With no value saved at all, a boot starts nothing.
		assertEquals(0, startedAfterBoot());
		prefs().edit().putBoolean("service_running", false).commit();
		assertEquals(0, startedAfterBoot());
		prefs().edit().putBoolean("service_running", true).commit();
		assertEquals(1, startedAfterBoot());
	}
}

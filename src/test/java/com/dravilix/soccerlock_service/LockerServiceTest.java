/*
 * Tests LockerService end to end in a Robolectric sandbox by sending it the broadcasts it listens
 * for and reading the overlays that the shadowed WindowManager holds. Each test builds a fresh
 * service through start(), and the @After hook destroys it. The static attach flag and the window
 * shadow outlive a test, so they are reset before the service runs. Expected positions are points
 * on a 480x800 portrait or 800x480 landscape reference screen, scaled to the sandbox's display.
 */
package com.dravilix.soccerlock_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravilix.soccerlock_Utils.Utils;
import com.dravilix.soccerlockscreen.R;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class LockerServiceTest {

	/**
	 * Broadcasting this action makes the service show its overlay at once, without the screen-on
	 * gate, so most tests use it to get a lock screen right after start.
	 */
	private static final String USER_ACTION = "com.dexati.voicepassword.services.USER_ACTION";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Null until start() runs; it is kept so destroy() can tear the service and its receivers
	 * down.
	 */
	private ServiceController<LockerService> controller;

	@Before
	public void noOverlay() {
		// The flag is static, and one Robolectric sandbox keeps it from test to test.
		LockerService.isViewAttachedOnWindow = false;
	}

	/**
	 * start() also calls this, so only one service, with one set of receivers, is live at a time.
	 */
	@After
	public void destroy() {
		if (controller != null) {
			controller.destroy();
		}
	}

	/** Creates and starts the service as startService does. */
	private LockerService start() {
		destroy();
		// startCommand(0, 1) passes no flags and start id 1, as a first start does.
		controller = Robolectric.buildService(LockerService.class).create().startCommand(0, 1);
		return controller.get();
	}

	private void send(Intent intent) {
		// Delivery is queued on the main looper, and idling it runs the receivers, so an assertion
		// on the next line sees their effect.
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void send(String action) {
		send(new Intent(action));
	}

	private void phone(String state) {
		send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
	}

	/** Lets the real clock pass the service's 2000 ms gate. */
	private void pastGate() throws InterruptedException {
		// The extra 100 ms keeps the check from landing on the 2000 ms boundary itself.
		Thread.sleep(2100);
	}

	private List<View> overlays() {
		// The shadow lists the views the service added and has not yet removed, so an empty list
		// means no lock screen is showing.
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		return windows.getViews();
	}

	private View overlay() {
		List<View> views = overlays();
		// Asserting exactly one view also catches a second overlay added on top of the first.
		assertEquals(1, views.size());
		return views.get(0);
	}

	private RelativeLayout.LayoutParams placed(int id) {
		return (RelativeLayout.LayoutParams) overlay().findViewById(id).getLayoutParams();
	}

	private static int scaled(float size, float reference, float value) {
		// Maps a reference-screen value to this screen, truncating as the int cast does; for
		// example 220 on a 960-pixel width against 480 gives 440, and 619 on a 1280-pixel height
		// against 800 gives 990.
		return (int) (size / reference * value);
	}

	private void touch(View ball, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The event is dispatched straight to the view, so x and y are in the ball's own
		// coordinates.
		ball.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void screenOnPastTheGateAddsOneFullScreenOverlay() throws Exception {
		start();
		KeyguardManager.KeyguardLock probe = ((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("probe");
		// The test expects start alone to leave the keyguard disabled, before any overlay is
		// shown.
		assertFalse(((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(probe)).isEnabled());

		send(Intent.ACTION_SCREEN_OFF);
		// This screen-on comes within 2000 ms of onCreate, so the gate drops it and no overlay
		// appears.
		send(Intent.ACTION_SCREEN_ON);
		assertTrue(overlays().isEmpty());

		pastGate();
		send(Intent.ACTION_SCREEN_ON);
		// The second screen-on must not add a second overlay, and overlay() checks that.
		send(Intent.ACTION_SCREEN_ON);
		View view = overlay();
		assertTrue(LockerService.isViewAttachedOnWindow);
		WindowManager.LayoutParams window = (WindowManager.LayoutParams) view.getLayoutParams();
		assertEquals(WindowManager.LayoutParams.MATCH_PARENT, window.width);
		assertEquals(WindowManager.LayoutParams.MATCH_PARENT, window.height);
		// Masked because the overlay's flags carry other bits as well.
		assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, window.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

		DisplayMetrics metrics = app.getResources().getDisplayMetrics();
		RelativeLayout.LayoutParams ball = placed(R.id.imageview_ball);
		// On the reference screen the ball sits at (220, 619) and the man at left 79.
		assertEquals(scaled(metrics.widthPixels, 480, 220), ball.leftMargin);
		assertEquals(scaled(metrics.heightPixels, 800, 619), ball.topMargin);
		assertEquals(scaled(metrics.widthPixels, 480, 79), placed(R.id.imageview_man).leftMargin);
	}

	@Test
	public void ballKickedIntoTheGoalUnlocks() {
		LockerService service = start();
		send(USER_ACTION);
		ImageView ball = (ImageView) overlay().findViewById(R.id.imageview_ball);
		ImageView man = (ImageView) overlay().findViewById(R.id.imageview_man);
		RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) ball.getLayoutParams();

		touch(ball, MotionEvent.ACTION_DOWN, 0, 0);
		assertTrue(((AnimationDrawable) man.getDrawable()).isRunning());
		// A touch on the ball starts the man's animation, and the test expects the service to
		// report 300 for its length.
		assertEquals(300, service.getTotalDuration());

		// the goal's centre on the 480x800 portrait reference is (232, 209)
		DisplayMetrics metrics = app.getResources().getDisplayMetrics();
		// The finger went down at (0, 0), so moving by the vector from the ball's centre to the
		// goal's centre puts the centre on the goal; width / 2 is integer division.
		float dx = scaled(metrics.widthPixels, 480, 232) - (at.leftMargin + at.width / 2);
		float dy = scaled(metrics.heightPixels, 800, 209) - (at.topMargin + at.height / 2);
		touch(ball, MotionEvent.ACTION_MOVE, dx, dy);
		touch(ball, MotionEvent.ACTION_UP, dx, dy);
		shadowOf(Looper.getMainLooper()).idle();
		// The overlay is still attached after a plain idle, so the unlock waits on a delayed step
		// that only advancing the looper's clock will run.
		assertEquals(1, overlays().size());

		// 200 ms of looper time is enough to run the delayed removal.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(overlays().isEmpty());
		assertFalse(LockerService.isViewAttachedOnWindow);
	}

	@Test
	public void ballMovesOnlyWithinTheScreenAndAMissPutsItBack() {
		start();
		send(USER_ACTION);
		ImageView ball = (ImageView) overlay().findViewById(R.id.imageview_ball);
		RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) ball.getLayoutParams();
		int left = at.leftMargin, top = at.topMargin;

		touch(ball, MotionEvent.ACTION_DOWN, 100, 100);
		// The margins follow the finger's offset from the down point: +10 in x and -20 in y.
		touch(ball, MotionEvent.ACTION_MOVE, 110, 80);
		assertEquals(left + 10, at.leftMargin);
		assertEquals(top - 20, at.topMargin);
		// This x gives an offset of -left - 1, which would put the left margin at -1, off the
		// screen, so the move is refused and the margin stays at left + 10.
		touch(ball, MotionEvent.ACTION_MOVE, 100 - left - 1, 100);
		assertEquals(left + 10, at.leftMargin);

		touch(ball, MotionEvent.ACTION_UP, 110, 80);
		// A release away from the goal makes the ball return, and 500 ms of looper time is enough
		// for it to reach its starting margins.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(left, at.leftMargin);
		assertEquals(top, at.topMargin);
		// A miss leaves exactly one overlay attached.
		overlay();
	}

	@Test
	public void screenOffRemovesTheOverlayAndTheNextScreenOnShowsItAgain() throws Exception {
		start();
		send(USER_ACTION);
		overlay();

		send(Intent.ACTION_SCREEN_OFF);
		assertTrue(overlays().isEmpty());
		assertFalse(LockerService.isViewAttachedOnWindow);

		// onCreate starts the gate's clock: wait past it.
		pastGate();
		send(Intent.ACTION_SCREEN_ON);
		overlay();
	}

	@Test
	public void callsTakeTheOverlayOffAndHoldTheLockUntilIdle() throws Exception {
		start();
		send(USER_ACTION);
		overlay();
		// A ringing call takes the overlay down at once.
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		assertTrue(overlays().isEmpty());

		pastGate();
		send(Intent.ACTION_SCREEN_ON);
		// While a call is ringing, neither a screen-on past the gate nor the user action brings
		// the lock back, and an off-hook call keeps it away too.
		send(USER_ACTION);
		assertTrue(overlays().isEmpty());
		phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
		send(Intent.ACTION_SCREEN_ON);
		assertTrue(overlays().isEmpty());

		phone(TelephonyManager.EXTRA_STATE_IDLE);
		// The gate was already passed above, so once the phone is idle this screen-on shows the
		// lock.
		send(Intent.ACTION_SCREEN_ON);
		overlay();
	}

	private Configuration rotate(String orientation) {
		RuntimeEnvironment.setQualifiers(orientation);
		// The new configuration is returned so the test can hand it to the service itself.
		return app.getResources().getConfiguration();
	}

	@Test
	public void rotationRebuildsAShownOverlayAndOtherwiseOnlyRecordsIt() {
		LockerService service = start();
		service.onConfigurationChanged(rotate("+land"));
		// With no overlay showing, a rotation is only recorded and adds nothing.
		assertTrue(overlays().isEmpty());

		send(USER_ACTION);
		DisplayMetrics metrics = app.getResources().getDisplayMetrics();
		// The service shows the landscape layout, with the ball top at 381 on the 480-high
		// reference.
		assertEquals(scaled(metrics.heightPixels, 480, 381), placed(R.id.imageview_ball).topMargin);
		View landscape = overlay();

		service.onConfigurationChanged(rotate("+port"));
		// Rotating while shown swaps in a new view, still exactly one, with the portrait layout.
		assertNotSame(landscape, overlay());
		metrics = app.getResources().getDisplayMetrics();
		assertEquals(scaled(metrics.heightPixels, 800, 619), placed(R.id.imageview_ball).topMargin);
		assertTrue(LockerService.isViewAttachedOnWindow);
	}

	@Test
	public void smallestSideInDpPicksThePositions() {
		// qualifiers, then the man's top margin and the ball's width on the reference screen
		Object[][] cases = {
				{ "w500dp-h900dp-port", 800f, 312f, 480f, 74f },
				{ "w501dp-h900dp-port", 800f, 312f, 480f, 73f },
				{ "w700dp-h900dp-port", 800f, 312f, 480f, 73f },
				{ "w701dp-h900dp-port", 800f, 340f, 480f, 73f },
				{ "w900dp-h500dp-land", 480f, 89f, 800f, 62f },
				{ "w900dp-h501dp-land", 480f, 67f, 800f, 60f },
				{ "w900dp-h700dp-land", 480f, 67f, 800f, 60f },
				{ "w900dp-h701dp-land", 480f, 70f, 800f, 60f },
		};
		for (Object[] c : cases) {
			RuntimeEnvironment.setQualifiers((String) c[0]);
			// Several services run in one test here, so the static flag and the window list are
			// cleared before each case.
			LockerService.isViewAttachedOnWindow = false;
			ShadowWindowManagerImpl.reset();
			start();
			send(USER_ACTION);
			DisplayMetrics metrics = app.getResources().getDisplayMetrics();
			String size = (String) c[0];
			// The qualifier string is the message, so a failure names its case.
			assertEquals(size, scaled(metrics.heightPixels, (Float) c[1], (Float) c[2]), placed(R.id.imageview_man).topMargin);
			assertEquals(size, scaled(metrics.widthPixels, (Float) c[3], (Float) c[4]), placed(R.id.imageview_ball).width);
		}
	}

	@Test
	public void taskRemovedSchedulesARestartTwoSecondsLater() {
		LockerService service = start();
		// Reading the clock before and after the call brackets the time the service used, so the
		// trigger must fall in [before + 2000, after + 2000].
		long before = System.currentTimeMillis();
		service.onTaskRemoved(new Intent());
		long after = System.currentTimeMillis();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertTrue(alarm.getTriggerAtMs() >= before + 2000 && alarm.getTriggerAtMs() <= after + 2000);
		// The pending intent must start LockerService as a service, not broadcast to it.
		assertTrue(shadowOf(alarm.operation).isServiceIntent());
		assertEquals(LockerService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void userActionLocksAtOnceButNeverTwice() {
		start();
		send(USER_ACTION);
		View view = overlay();
		send(USER_ACTION);
		// A repeated action keeps the same view and does not build it again.
		assertSame(view, overlay());
	}

	@Test
	public void publicCallsAnswerFromTheSystem() {
		PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
		shadowOf(power).setIsInteractive(true);
		// getScreenStatus follows PowerManager.isInteractive.
		assertEquals(Utils.SCREEN_ON, Utils.getScreenStatus(app));
		shadowOf(power).setIsInteractive(false);
		assertEquals(Utils.SCREEN_OFF, Utils.getScreenStatus(app));

		RuntimeEnvironment.setQualifiers("normal");
		// isTablet is true for the large and xlarge screen-size qualifiers and false for normal.
		assertFalse(LockerService.isTablet(app));
		RuntimeEnvironment.setQualifiers("large");
		assertTrue(LockerService.isTablet(app));
		RuntimeEnvironment.setQualifiers("xlarge");
		assertTrue(LockerService.isTablet(app));
	}
}

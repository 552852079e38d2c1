/*
 * Robolectric tests run MainActivity and MyService together, checking the overlay they manage
 * through SharedPreferences. open() starts the screen from the launcher intent. deliver() passes
 * each queued started-service intent to a single MyService kept in the service field. tick()
 * advances the main looper by MainActivity.tickTime and then delivers. overlay() reads the window
 * manager for the TYPE_SYSTEM_ALERT view. Stored settings persist between open() calls within a
 * test, and switchOff() runs after each test.
 */
package com.garletix.anping;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.SeekBar;
import android.widget.Switch;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private MyService service;

	private ActivityController<MainActivity> open() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, launch).setup();
	}

	/** Hands each intent the screen started to MyService as Android would; returns how many. */
	private int deliver() {
		int count = 0;
		// Drains the started-service queue in order; count is the number of intents handed over,
		// so a tick that queued nothing returns 0.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; count++) {
			// Confirms through the manifest that each intent resolves to MyService, not just that
			// it carries a command.
			assertEquals(MyService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
			if (service == null) {
				// The first intent creates the service through its lifecycle with startId 1; later
				// intents reuse that instance with startId 2, matching a running service.
				service = Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1).get();
			} else {
				service.onStartCommand(intent, 0, 2);
			}
		}
		return count;
	}

	private int tick() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.tickTime));
		return deliver();
	}

	private View overlay() {
		View found = null;
		WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
			if (((LayoutParams) view.getLayoutParams()).type == LayoutParams.TYPE_SYSTEM_ALERT) {
				// Fails if two alert views are attached, so a leaked overlay from an earlier step
				// is caught.
				assertNull("one overlay at most", found);
				found = view;
			}
		}
		return found;
	}

	private static int color(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	@After
	public void switchOff() {
		// MyService keeps its overlay in a static field: leave it off for the next test.
		MyPreferences.instance(app).putBoolean("switch", false);
		// An intent with no command reapplies the stored settings, and with the switch stored off
		// this removes the overlay.
		Robolectric.buildService(MyService.class).create().startCommand(0, 1);
	}

	@Test
	public void launcherOpensScreenWithDefaultsAndFirstTickCommandsService() {
		MainActivity activity = open().get();
		assertTrue(((Switch) activity.findViewById(R.id.switchMy)).isChecked());
		assertEquals(100, ((SeekBar) activity.findViewById(R.id.seekBar)).getProgress());
		// Peeking leaves the intent queued, so deliver() below still counts it.
		Intent sent = shadowOf(app).peekNextStartedService();
		assertEquals(MyService.command_change, sent.getStringExtra("command"));
		assertEquals(1, deliver());
	}

	@Test
	public void switchAddsAndRemovesUntouchableFullScreenOverlay() {
		MainActivity activity = open().get();
		deliver();
		View first = overlay();
		LayoutParams params = (LayoutParams) first.getLayoutParams();
		assertEquals(LayoutParams.MATCH_PARENT, params.width);
		assertEquals(LayoutParams.MATCH_PARENT, params.height);
		assertTrue((params.flags & LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
		Switch mSwitch = activity.findViewById(R.id.switchMy);
		mSwitch.setChecked(false);
		tick();
		assertNull(overlay());
		((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(200);
		mSwitch.setChecked(true);
		tick();
		// Turning the switch back on attaches a fresh view rather than reusing the removed one;
		// progress 200 becomes alpha 0xC8 on black.
		assertNotSame(first, overlay());
		assertEquals(0xC8000000, color(overlay()));
	}

	@Test
	public void seekBarRecoloursOverlayOncePerTickAndIsStored() {
		SeekBar seekBar = open().get().findViewById(R.id.seekBar);
		deliver();
		View view = overlay();
		// The default progress 100 is the alpha byte, giving 0x64000000.
		assertEquals(0x64000000, color(view));
		seekBar.setProgress(30);
		seekBar.setProgress(255);
		// Two changes within one tick yield one command carrying only the latest value, 255.
		assertEquals(1, tick());
		assertSame(view, overlay());
		assertEquals(0xFF000000, color(view));
		// An unchanged seek bar sends nothing on the next tick.
		assertEquals(0, tick());
		// Reopening the screen restores the stored progress.
		assertEquals(255, ((SeekBar) open().get().findViewById(R.id.seekBar)).getProgress());
	}

	@Test
	public void serviceReappliesStoredSettingsUnlessCommandIsUnknown() {
		MyPreferences.instance(app).putInt("progress", 50);
		MyService service = Robolectric.buildService(MyService.class).create().get();
		// An unknown command is ignored, but a null intent below reapplies stored progress 50 as
		// alpha 0x32.
		assertEquals(Service.START_STICKY, service.onStartCommand(new Intent().putExtra("command", "other"), 0, 1));
		assertNull(overlay());
		assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 2));
		assertEquals(0x32000000, color(overlay()));
		MyPreferences.instance(app).putInt("progress", 255);
		service.onStartCommand(new Intent(), 0, 3);
		assertEquals(0xFF000000, color(overlay()));
	}

	@Test
	public void closedScreenStopsItsTick() {
		ActivityController<MainActivity> controller = open();
		deliver();
		controller.pause().stop().destroy();
		((SeekBar) controller.get().findViewById(R.id.seekBar)).setProgress(10);
		// After destroy the screen no longer polls, so the seek bar change queues no command.
		assertEquals(0, tick());
	}
}

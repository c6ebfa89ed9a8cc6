package com.renlazo.circlerun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the part of the device for the start command (and the tests): launches the app as the
 * launcher would, runs the main looper with a frame drawn every 16 ms, delivers taps and back to
 * the top window, starts the app's own activities and takes finished ones away, with their
 * results. Intents to other apps are kept in outside, with their request codes.
 */
public class Screen {

	public final List<IntentForResult> outside = new ArrayList<>();
	public final Bitmap screen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<IntentForResult> requests = new ArrayList<>();

	public Screen() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Animations advance with the clock, a frame every 16 ms, as on a device.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
	}

	public void launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.renlazo.circlerun", MainActivity.class.getName());
		stack.add(Robolectric.buildActivity(MainActivity.class, launcher).setup());
		requests.add(null);
		frames(1000);
	}

	public boolean finished() {
		return stack.isEmpty();
	}

	public Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	public Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && !stack.isEmpty() ? dialog : null;
	}

	private View window() {
		Dialog dialog = dialog();
		return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
	}

	/** Where a window smaller than the screen sits: centred, as dialogs are. */
	private float[] offset(View window) {
		return new float[] { (1080 - window.getWidth()) / 2f, (1920 - window.getHeight()) / 2f };
	}

	public void tap(float x, float y) {
		View window = window();
		float[] offset = offset(window);
		long time = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x - offset[0], y - offset[1], 0));
		frames(80);
		window.dispatchTouchEvent(MotionEvent.obtain(time, time + 80, MotionEvent.ACTION_UP, x - offset[0], y - offset[1], 0));
		frames(16);
	}

	public void back() {
		Dialog dialog = dialog();
		if (dialog != null)
			dialog.onBackPressed();
		else
			top().onBackPressed();
		frames(16);
	}

	/** Runs the main looper for ms, a frame every 16 ms, as the screen would. */
	public void frames(long ms) {
		for (long t = 0; t < ms && !stack.isEmpty(); t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			follow();
			if (!stack.isEmpty())
				draw();
		}
	}

	private void draw() {
		Canvas canvas = new Canvas(screen);
		canvas.drawColor(0xFF000000);
		List<View> windows = new ArrayList<>();
		for (ActivityController<? extends Activity> controller : stack)
			windows.add(controller.get().getWindow().getDecorView());
		// Drawn from the topmost full-screen activity up; a dialog goes over its activity.
		int first = windows.size() - 1;
		while (first > 0 && windows.get(first).getHeight() < 1920)
			first--;
		Dialog dialog = dialog();
		if (dialog != null)
			windows.add(dialog.getWindow().getDecorView());
		for (View window : windows.subList(first, windows.size())) {
			float[] offset = offset(window);
			canvas.save();
			canvas.translate(offset[0], offset[1]);
			window.draw(canvas);
			canvas.restore();
		}
	}

	/** Starts the app's own activities, and takes finished ones away, as Android would. */
	private void follow() {
		List<IntentForResult> started = new ArrayList<>();
		for (IntentForResult next; (next = shadowOf(top()).getNextStartedActivityForResult()) != null;)
			started.add(0, next); // the shadow gives the latest first
		for (IntentForResult next : started) {
			if (next.intent.getComponent() != null
					&& next.intent.getComponent().getPackageName().equals("com.renlazo.circlerun")) {
				ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
				below.pause();
				stack.add(Robolectric.buildActivity(activityClass(next.intent), next.intent).setup());
				requests.add(next);
				below.stop();
			} else {
				outside.add(next);
			}
		}
		while (!stack.isEmpty() && top().isFinishing()) {
			ActivityController<? extends Activity> finished = stack.remove(stack.size() - 1);
			IntentForResult request = requests.remove(requests.size() - 1);
			Activity activity = finished.get();
			finished.pause().stop().destroy();
			if (!stack.isEmpty()) {
				if (request != null && request.requestCode >= 0)
					shadowOf(top()).callOnActivityResult(request.requestCode, shadowOf(activity).getResultCode(),
							shadowOf(activity).getResultIntent());
				stack.get(stack.size() - 1).restart().resume();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}

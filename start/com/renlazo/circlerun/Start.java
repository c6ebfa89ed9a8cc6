package com.renlazo.circlerun;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command: runs the app on a 1080x1920 Screen. Steps come from -Dsteps: "x,y" taps,
 * "back", or a number of ms to wait; once the app has finished, a step launches it again. After
 * each step the screen is saved as target/start/NN.png and the foreground activity, dialog,
 * toasts, outside intents and the app's log lines are printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/** Framework tags left out of the printed log. */
	private static final List<String> FRAMEWORK = Arrays.asList("LifecycleMonitor", "SystemFonts", "OverlayConfig",
			"WindowOnBackDispatcher", "MediaPlayer");

	private final Screen screen = new Screen();
	private int logs;
	private int toasts;

	@Test
	public void run() throws Exception {
		File out = new File("target/start");
		out.mkdirs();
		screen.launch();
		report(out, 0, "start");
		int n = 1;
		for (String step : System.getProperty("steps", "").trim().split("\\s+")) {
			if (step.isEmpty())
				continue;
			if (screen.finished())
				screen.launch();
			else if (step.equals("back"))
				screen.back();
			else if (step.contains(",")) {
				String[] xy = step.split(",");
				screen.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			} else
				screen.frames(Long.parseLong(step));
			report(out, n++, step);
		}
	}

	private void report(File out, int n, String step) throws Exception {
		File png = new File(out, String.format("%02d.png", n));
		try (FileOutputStream stream = new FileOutputStream(png)) {
			screen.screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println(png + " after " + step + ": "
				+ (screen.finished() ? "the app has finished" : screen.top().getClass().getSimpleName() + " in front"));
		for (IntentForResult sent : screen.outside)
			System.out.println("  intent outside the app: " + sent.intent.getAction() + " " + sent.intent.getDataString()
					+ " " + sent.intent.getExtras() + " (request " + sent.requestCode + ")");
		screen.outside.clear();
		if (screen.dialog() != null)
			System.out.println("  dialog: " + texts(screen.dialog().getWindow().getDecorView(), new ArrayList<>()));
		for (; toasts < ShadowToast.shownToastCount(); toasts++)
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		List<ShadowLog.LogItem> items = ShadowLog.getLogs();
		for (; logs < items.size(); logs++)
			if (!FRAMEWORK.contains(items.get(logs).tag))
				System.out.println("  log " + items.get(logs).tag + ": " + items.get(logs).msg);
	}

	private static List<CharSequence> texts(View view, List<CharSequence> texts) {
		if (view instanceof TextView && view.isShown())
			texts.add(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), texts);
		return texts;
	}
}

/*
 * Counts app launches in the private "apprater" preferences and, from the second launch on, shows
 * a dialog that offers to open the store page, to decline, or to be reminded later.
 * maybeShowRatePrompt bumps the count, records the first-launch time and hands its uncommitted
 * editor to showRateDialog. The rate and decline buttons write the "dontshowagain" flag through
 * that same editor. Once the flag is set, later launches are neither counted nor prompted.
 */
package com.renlazo.circlerun;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Rate prompt driven by a launch count, kept in the private "apprater" preferences.
 */
public class AppRater {

	/**
	 * Package of this class, appended to the market URI so the rate button opens this app's store
	 * page.
	 */
	private final static String packageName = AppRater.class.getPackage().getName();

	/**
	 * The dialog is built on this context, so callers pass an Activity. MainActivity does this
	 * from onCreate.
	 */
	public static void maybeShowRatePrompt(Context mContext) {
		SharedPreferences sharedPrefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (!sharedPrefs.getBoolean("dontshowagain", false)) {
			SharedPreferences.Editor editor = sharedPrefs.edit();

			// A missing count reads as 0. The first launch stores 1 and the second stores 2, which
			// meets the prompt threshold.
			long launchCount = sharedPrefs.getLong("launch_count", 0L) + 1L;
			editor.putLong("launch_count", launchCount);

			// Zero means no first-launch time was ever stored. Only that case records the current
			// time.
			long dateFirstLaunch = sharedPrefs.getLong("date_firstlaunch", 0L);
			if (dateFirstLaunch == 0L) {
				dateFirstLaunch = System.currentTimeMillis();
				editor.putLong("date_firstlaunch", dateFirstLaunch);
			}

			// Prompt from the second launch on.
			if (launchCount >= 2L)
				if (System.currentTimeMillis() >= dateFirstLaunch + 0L)
					showRateDialog(mContext, editor);
			// dialog.show() does not block, so this commit runs before any button is pressed. It
			// saves the count and date, and a button press commits again later.
			editor.commit();
		}
	}

	/**
	 * The editor may be null. The buttons then dismiss the dialog without recording anything.
	 */
	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle("Rate Circle Run");

		LinearLayout linearLayout = new LinearLayout(mContext);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView tv = new TextView(mContext);
		tv.setText("If you enjoy using Circle Run, please take a moment to rate it. Thanks for your support!");
		tv.setPadding(4, 0, 4, 10);
		tv.setTextColor(Color.WHITE);
		linearLayout.addView(tv);

		Button b1 = new Button(mContext);
		b1.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		b1.setText("Rate Circle Run");
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
						"market://details?id=" + AppRater.packageName)));
				// The flag is written after the store is opened, so the prompt stops appearing
				// once the user chose to rate.
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		linearLayout.addView(b1);

		Button b2 = new Button(mContext);
		b2.setText("No, thanks");
		b2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		linearLayout.addView(b2);

		Button b3 = new Button(mContext);
		b3.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		b3.setText("Remind me later");
		b3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only dismisses and leaves the flag unset. Because the count is already at least
				// 2, the next launch prompts again.
				dialog.dismiss();
			}
		});
		linearLayout.addView(b3);

		dialog.setContentView(linearLayout);

		dialog.show();
	}
}

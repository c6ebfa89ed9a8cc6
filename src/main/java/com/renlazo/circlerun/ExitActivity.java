package com.renlazo.circlerun;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Asks whether to leave the game. Confirming finishes with RESULT_EXIT; declining, or back,
 * finishes without it.
 */
public class ExitActivity extends Activity {

	public static final int REQUEST_CODE = 4242;
	public static final int RESULT_EXIT = RESULT_FIRST_USER;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exit);

		findViewById(R.id.exitYes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_EXIT);
				finish();
			}
		});
		findViewById(R.id.exitNo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

package com.renlazo.circlerun.basegame;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * An Activity with a GameHelper that signs in to Games. Every connection outcome of the helper's
 * client reaches onSignInSucceeded or onSignInFailed.
 */
public abstract class BaseGameActivity extends Activity {

	private GameHelper gameHelper;

	public abstract void onSignInSucceeded();

	public abstract void onSignInFailed();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gameHelper = new GameHelper(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		gameHelper.onStart();
	}

	public GameHelper getGameHelper() {
		return gameHelper;
	}

	protected GoogleApiClient getApiClient() {
		return gameHelper.getApiClient();
	}

	protected void beginUserInitiatedSignIn() {
		gameHelper.beginUserInitiatedSignIn();
	}

	protected boolean isSignInEnabled() {
		return gameHelper != null;
	}
}

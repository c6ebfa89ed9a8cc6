package com.renlazo.circlerun.basegame;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Owns the activity's GoogleApiClient and hands each connection outcome to the activity. It
 * connects when the activity starts unless setConnectOnStart(false) was called before.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks {

	private final BaseGameActivity activity;
	private final GoogleApiClient apiClient;
	private boolean connectOnStart = true;

	public GameHelper(BaseGameActivity activity) {
		this.activity = activity;
		this.apiClient = new GoogleApiClient(this);
	}

	public void setConnectOnStart(boolean connectOnStart) {
		this.connectOnStart = connectOnStart;
	}

	public GoogleApiClient getApiClient() {
		return apiClient;
	}

	public void onStart() {
		if (connectOnStart)
			apiClient.connect();
	}

	public void beginUserInitiatedSignIn() {
		apiClient.connect();
	}

	@Override
	public void onConnected() {
		activity.onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed() {
		activity.onSignInFailed();
	}
}

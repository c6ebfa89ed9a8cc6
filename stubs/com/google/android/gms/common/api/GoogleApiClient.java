package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for Google Play services' GoogleApiClient (see stubs/ in the README). There are no
 * accounts: connecting signs in as the local player, and the outcome reaches the callbacks that
 * created the client after connect() has returned.
 */
public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected();

		void onConnectionFailed();
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ConnectionCallbacks callbacks;
	private boolean connected;

	public GoogleApiClient(ConnectionCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	public void connect() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!connected) {
					connected = true;
					Log.d("GoogleApiClient", "signed in as the local player");
					callbacks.onConnected();
				}
			}
		});
	}

	public boolean isConnected() {
		return connected;
	}
}

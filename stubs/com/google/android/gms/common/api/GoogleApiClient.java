// Stand-in for Google Play services' client: connecting signs in when the device has a Google
// account and fails when it has none. The sign-in service is not rebuilt.
package com.google.android.gms.common.api;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final GoogleApiClient mClient;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
			mClient = new GoogleApiClient(context, callbacks, listener);
		}

		public GoogleApiClient build() {
			return mClient;
		}
	}

	private final Context mContext;
	private final ConnectionCallbacks mCallbacks;
	private final OnConnectionFailedListener mListener;
	private boolean mConnected = false;

	private GoogleApiClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
		mContext = context;
		mCallbacks = callbacks;
		mListener = listener;
	}

	/**
	 * Calls back before returning, decided by whether a Google account exists; Play services
	 * connects asynchronously and calls back later.
	 */
	public void connect() {
		mConnected = AccountManager.get(mContext).getAccountsByType("com.google").length > 0;
		if (mConnected) {
			mCallbacks.onConnected(null);
		} else {
			mListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
		}
	}

	public boolean isConnected() {
		return mConnected;
	}
}

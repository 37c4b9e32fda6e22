/*
 * Keeps one Play Games client per activity and turns each connection outcome into the subclass
 * hooks. onCreate builds the client with this activity as both listeners and publishes the
 * activity in a static. onStart and beginUserInitiatedSignIn both just call connect, so each start
 * retries. isSignedIn reads the client's connection state.
 */
package com.cymetix.GhostTiles.basegameutils;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * A game activity signed in to Play Games. It tries to sign in by itself when it starts, and again
 * when the user asks; every attempt ends in onSignInSucceeded or onSignInFailed.
 */
public abstract class BaseGameActivity extends Cocos2dxActivity implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Set in onCreate and never cleared here, so it keeps the most recently created activity, even
	 * after that one is destroyed.
	 */
	private static BaseGameActivity sActivity = null;
	private GoogleApiClient mApiClient;

	public static BaseGameActivity getInstance() {
		return sActivity;
	}

	/**
	 * Needs onCreate to have run, because sActivity is the context passed in.
	 */
	public static boolean canUseGooglePlayGameServices() {
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(sActivity) == ConnectionResult.SUCCESS;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sActivity = this;
		mApiClient = new GoogleApiClient.Builder(this, this, this).build();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mApiClient.connect();
	}

	public GoogleApiClient getApiClient() {
		return mApiClient;
	}

	public boolean isSignedIn() {
		return mApiClient.isConnected();
	}

	public void beginUserInitiatedSignIn() {
		mApiClient.connect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.d("BaseGameActivity", "sign-in failed: " + result.getErrorCode());
		onSignInFailed();
	}

	public abstract void onSignInSucceeded();

	public abstract void onSignInFailed();
}

/*
 * Stand-in for Google Play services' GooglePlayServicesClient, which no reachable registry serves:
 * the callbacks through which a client such as LocationClient reports its connection.
 */
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Lacks connect and disconnect, unlike Google's interface.
 */
public interface GooglePlayServicesClient {

	public interface ConnectionCallbacks {
		public void onConnected(Bundle connectionHint);

		public void onDisconnected();
	}

	public interface OnConnectionFailedListener {
		public void onConnectionFailed(ConnectionResult result);
	}
}

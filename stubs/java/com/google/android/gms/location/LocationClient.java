/*
 * Stand-in for Google Play services' LocationClient, which no reachable registry serves. It
 * stands for the device's location service: connect() reports connecting, then connected through
 * onConnected posted on the main thread; getLastLocation() hands on to Android's LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {
	private final Context mContext;
	private final ConnectionCallbacks mCallbacks;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mConnecting;
	private boolean mConnected;

	private final Runnable mConnect = new Runnable() {
		@Override
		public void run() {
			mConnecting = false;
			mConnected = true;
			mCallbacks.onConnected(null);
		}
	};

	/**
	 * In this stub failedListener is ignored and connect never fails, unlike Play services, which
	 * reports connection failures to it.
	 */
	public LocationClient(Context context, ConnectionCallbacks callbacks,
			OnConnectionFailedListener failedListener) {
		mContext = context;
		mCallbacks = callbacks;
	}

	public void connect() {
		if (!mConnected && !mConnecting) {
			mConnecting = true;
			mHandler.post(mConnect);
		}
	}

	public void disconnect() {
		mHandler.removeCallbacks(mConnect);
		mConnecting = false;
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public boolean isConnecting() {
		return mConnecting;
	}

	/** The newest last known location of any provider, or null when there is none. */
	public Location getLastLocation() {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		for (String provider : manager.getAllProviders()) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		return newest;
	}
}

/*
 * Stand-in for Google Play services' ConnectionResult, which no reachable registry serves: the
 * outcome handed to OnConnectionFailedListener when a client cannot connect.
 */
package com.google.android.gms.common;

/**
 * Carries no error code, unlike Google's class.
 */
public class ConnectionResult {
}

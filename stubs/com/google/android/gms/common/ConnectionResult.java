/*
 * Stand-in for Google Play services' client library (not served by any registry here): the
 * result of a failed connection, handed to GoogleApiClient.OnConnectionFailedListener.
 */
package com.google.android.gms.common;

/**
 * Has no error code, unlike the real class.
 */
public class ConnectionResult {
}

/*
 * Answers what the weather setup needs to know before it can locate the device: whether either
 * location permission is held, whether a GPS or network provider is on, and whether any network is
 * connected. checkPermissions asks for both permissions together, and the activity's permission
 * result arrives under REQUEST_LOCATION.
 */
package com.quavirex.redart.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Tells whether the device can give the weather panel a location: the permission, the location
 * services and a connection.
 */
public class LocationPermissionHelper {
    public static final int REQUEST_LOCATION = 1;

    private final Activity activity;

    public LocationPermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /** Asks for the location permission when it is missing. */
    public void checkPermissions() {
        if (!hasLocationPermission()) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        }
    }

    public boolean hasLocationPermission() {
        // Coarse alone is enough, so the answer is true when either permission is granted.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public boolean canDefineLocation() {
        return hasLocationPermission() && isLocationEnabled();
    }

    public boolean isLocationEnabled() {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as location off rather than failing.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public boolean hasConnection() {
        // Wi-Fi and any other connected network both count; only OFFLINE gives false.
        return new NetworkChecker(activity).getConnectionStatus(activity) != NetworkChecker.OFFLINE;
    }
}

/*
 * Reads a location once, at construction: it tries the GPS provider and then the network provider,
 * and keeps the coordinates of the first enabled one that has a last known fix. canGetLocation()
 * reports whether either provider was enabled, even if no fix was found. That lets callers tell
 * location being turned off, for which showSettingsAlert offers the settings screen, from a
 * missing fix, which leaves both coordinates at 0.
 */
package com.ixroria.esco.checkinout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Takes the phone's last known location from the GPS or the network provider, whichever is
 * enabled, GPS first.
 */
public class GPSTracker {

    private final Activity activity;
    /**
     * Set true as soon as an enabled provider is seen, before any fix is read.
     */
    private boolean canGetLocation = false;
    private double latitude, longitude;

    public GPSTracker(Context context, Activity activity) {
        this.activity = activity;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS comes first, so its fix wins when both providers have one; the network provider is
        // tried only when GPS is off or has no last fix.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                canGetLocation = true;
                try {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        // Stops at the first fix so a later provider can't overwrite it.
                        return;
                    }
                } catch (SecurityException e) {
                    // No location permission yet: no fix, the coordinates stay 0.
                }
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Offers the location settings screen when neither provider is enabled.
     */
    public void showSettingsAlert() {
        new AlertDialog.Builder(activity)
                .setTitle("GPS settings")
                .setMessage("Location is not enabled. Do you want to go to the settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }
}

package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps (a renderer needing Google Play services): a point on the map.
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}

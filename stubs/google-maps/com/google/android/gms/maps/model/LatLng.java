/*
 * Stand-in for Google Maps (com.google.android.gms.maps.model), which is not to be had here: it
 * keeps what the app gives it and draws nothing.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}

/*
 * Stand-in for Google Maps (com.google.android.gms.maps.model), which is not to be had here: it
 * keeps what the app gives it and draws nothing.
 */
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private final MarkerOptions options;
    private LatLng position;
    private boolean visible = true;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
        this.position = options.getPosition();
    }

    public void remove() {
        map.removeMarker(this);
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    /** A tap on the marker: the map asks its info window adapter for the window it shows. */
    public View showInfoWindow() {
        return map.infoWindowFor(this);
    }
}

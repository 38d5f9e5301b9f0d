/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which is not to be had here: it draws
 * nothing and keeps what the app gives it, and does the host's part where the app relies on it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Where the camera is asked to go: a target (with a zoom, if given) or bounds to fit. */
public final class CameraUpdate {
    public final LatLng target;
    public final float zoom;
    public final LatLngBounds bounds;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }
}

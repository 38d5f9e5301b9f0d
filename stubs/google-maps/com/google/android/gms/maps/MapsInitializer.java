/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which is not to be had here: it draws
 * nothing and keeps what the app gives it, and does the host's part where the app relies on it.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}

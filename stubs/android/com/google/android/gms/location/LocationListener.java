/*
 * Stand-in for Google Play services' location listener (the Play services app can't be had here).
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}

package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

/** Stand-in for Play services' LocationResult (Google Play services can't run here): the fixes of one update (p). */
public final class LocationResult {
    public final List<Location> p;

    public LocationResult(List<Location> locations) {
        this.p = locations;
    }
}

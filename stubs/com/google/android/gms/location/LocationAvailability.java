package com.google.android.gms.location;

/** Stand-in for Play services' LocationAvailability (Google Play services can't run here): s is the status, below 1000 when locations are available. */
public final class LocationAvailability {
    public final int s;

    public LocationAvailability(int status) {
        this.s = status;
    }
}

// Stand-in for Google's measurement library (Firebase Analytics' internals), which needs Google Play services: events and settings stay in this process.
package com.google.android.gms.internal.measurement;

/** A flag set of the measurement settings; its flag is w7_2. */
public final class v7_2 {
}

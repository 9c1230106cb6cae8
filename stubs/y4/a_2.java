// Stand-in for Google Play services' client internals (tasks, the fused location client, service binding, listener holders, loadable modules), which need Google Play services: fixes come from the platform LocationManager, Play services' own modules have version 0.
package y4;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import app.gpslog2.AppCallbackHub;
import app.gpslog2.ResultHolder;
import app.listeners.d0_2;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import java.util.ArrayList;
import java.util.List;

import tasks.Task;

/**
 * The fused location client. Google Play services' location service can't run here, so the
 * updates come from the platform LocationManager (GPS, else network provider) at the request's
 * interval; each fix is handed, as a LocationResult, to AppCallbackHub type 19 with the
 * registered ResultHolder. The last-location call (method 2414) answers with the newest fix the
 * platform keeps.
 */
public final class a_2 extends h4.e_2 {
    public static final d0_2 k = new d0_2();

    public final Context context;
    private LocationListener listener;

    public a_2(Context context, d0_2 api, h4.a_2 options, h4.d_2 settings) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @SuppressLint("MissingPermission")
    @Override
    public Task c(int method, d6.f_2 call) {
        if (call.c != 2414) {
            return super.c(method, call);
        }
        Task task = new Task();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        try {
            if (manager != null) {
                for (String provider : manager.getProviders(true)) {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (last == null || location.getTime() > last.getTime())) {
                        last = location;
                    }
                }
            }
        } catch (SecurityException e) {
            task.finish(null, e);
            return task;
        }
        task.finish(last, null);
        return task;
    }

    /** Stops the location updates that d started. */
    public void e(ResultHolder holder) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null && listener != null) {
            manager.removeUpdates(listener);
        }
        listener = null;
    }

    /** Starts location updates for the request; the ResultHolder receives them. */
    @SuppressLint("MissingPermission")
    public void d(LocationRequest request, final ResultHolder holder) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (listener != null) {
            manager.removeUpdates(listener);
        }
        String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                List<Location> locations = new ArrayList<>();
                locations.add(location);
                new AppCallbackHub(19, new LocationResult(locations)).onCallback(holder);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        manager.requestLocationUpdates(provider, request.q, 0f, listener, Looper.getMainLooper());
    }
}

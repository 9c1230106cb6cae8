package com.fenrovex.eos;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the radio that hears the simulated Bluetooth LE camera ({@link SimulatedBleCamera}),
 * which can't be had here: Robolectric's scanner shadow, where a running scan also gets the
 * camera's advertisement when it passes the scan's filters, at the start of the scan, when the
 * camera comes into reach and whenever the camera's advertisement changes, on the main looper.
 */
@Implements(BluetoothLeScanner.class)
public class ShadowSimulatedBluetoothLeScanner extends ShadowBluetoothLeScanner {
    /** The scanners of the phone, which hear the camera once it is in reach. */
    static final List<ShadowSimulatedBluetoothLeScanner> SCANNERS = new ArrayList<>();
    private final Map<ScanCallback, List<ScanFilter>> scans = new LinkedHashMap<>();

    @Implementation
    @Override
    protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        super.startScan(filters, settings, callback);
        synchronized (scans) {
            scans.put(callback, filters == null ? new ArrayList<>() : new ArrayList<>(filters));
        }
        synchronized (SCANNERS) {
            if (!SCANNERS.contains(this)) {
                SCANNERS.add(this);
            }
        }
        deliverAdvertisement();
    }

    @Implementation
    @Override
    protected void stopScan(ScanCallback callback) {
        super.stopScan(callback);
        synchronized (scans) {
            scans.remove(callback);
        }
    }

    /** Between tests the camera goes: the next test has none until it installs one. */
    @Resetter
    public static void reset() {
        SimulatedBleCamera.remove();
        synchronized (SCANNERS) {
            SCANNERS.clear();
        }
    }

    /** Hands the camera's current advertisement to the running scans whose filters it passes. */
    void deliverAdvertisement() {
        SimulatedBleCamera camera = SimulatedBleCamera.get();
        if (camera == null) {
            return;
        }
        SimulatedBleCamera.postMain(() -> {
            ScanResult result = camera.advertisement();
            if (result == null) {
                return;
            }
            List<Map.Entry<ScanCallback, List<ScanFilter>>> running;
            synchronized (scans) {
                running = new ArrayList<>(scans.entrySet());
            }
            for (Map.Entry<ScanCallback, List<ScanFilter>> scan : running) {
                if (passes(scan.getValue(), result)) {
                    scan.getKey().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
        });
    }

    private static boolean passes(List<ScanFilter> filters, ScanResult result) {
        if (filters.isEmpty()) {
            return true;
        }
        for (ScanFilter filter : filters) {
            if (filter.matches(result)) {
                return true;
            }
        }
        return false;
    }
}

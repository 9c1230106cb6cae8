package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.gpslog2.GpsLogManager;
import app.gpslog2.TrackingState;

/**
 * Follows the battery for the GPS logger (GpsLogManager registers it for BATTERY_CHANGED, kind
 * 8): below 11 % and not charging, tracking is not possible and logging stops; once the battery
 * charges or rises again, the logger is back to not tracking.
 */
public final class BatteryStateReceiver extends BroadcastReceiver {
    public final int kind;
    public final GpsLogManager manager;

    public BatteryStateReceiver(int kind, GpsLogManager manager) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            return;
        }
        GpsLogManager.batteryLevel = intent.getIntExtra("level", 0);
        int status = intent.getIntExtra("status", 0);
        GpsLogManager.batteryStatus = status;
        // BatteryManager status 2 is CHARGING and 4 is NOT_CHARGING (plugged in), as in init.
        boolean low = status != 2 && status != 4 && GpsLogManager.batteryLevel <= 10;
        if (low) {
            if (manager.trackingStatus != TrackingState.CANNOT_TRACKING_LOW_BATTERY) {
                manager.loggingRequested = false;
                manager.stopLogging();
                manager.setStatus(TrackingState.CANNOT_TRACKING_LOW_BATTERY);
            }
        } else if (manager.trackingStatus == TrackingState.CANNOT_TRACKING_LOW_BATTERY) {
            manager.setStatus(TrackingState.NOT_TRACKING);
        }
    }
}

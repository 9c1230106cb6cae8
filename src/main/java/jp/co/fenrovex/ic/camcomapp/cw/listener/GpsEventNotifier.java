/*
 * Relays GPS events to a single GpsEventListener. Callers get the shared instance from getInstance
 * and register one listener with setGpsEventListener. Each notify method then forwards to the
 * callback of the matching name. Only one listener is held, so registering another replaces the
 * first. While no listener is set, every event is silently dropped.
 */
package jp.co.fenrovex.ic.camcomapp.cw.listener;

public class GpsEventNotifier {

    private static GpsEventNotifier gpsEventNotifier = null;

    private GpsEventListener gpsEventListener;

    private GpsEventNotifier() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterward, so every
     * caller shares one listener slot.
     */
    public static GpsEventNotifier getInstance() {
        if (gpsEventNotifier == null) {
            gpsEventNotifier = new GpsEventNotifier();
        }

        return gpsEventNotifier;
    }

    public void setResultStatus(boolean result) {
        if (gpsEventListener != null) {
            gpsEventListener.resultStatusNotify(result);
        }
    }

    public void setBatteryStatus() {
        if (gpsEventListener != null) {
            gpsEventListener.batteryStatusNotify();
        }
    }

    public void setNeedsStartPull() {
        if (gpsEventListener != null) {
            gpsEventListener.needsStartPullNotify();
        }
    }

    public void cancelSendGps() {
        if (gpsEventListener != null) {
            gpsEventListener.cancelSendGpsNotify();
        }
    }

    public void flashedLogingFile() {
        if (gpsEventListener != null) {
            gpsEventListener.flashedLogingFileNotify();
        }
    }

    public void setGpsEventListener(GpsEventListener in_gpsEventListener) {
        gpsEventListener = in_gpsEventListener;
    }

    public void removeGpsEventListener() {
        gpsEventListener = null;
    }

}

/*
 * Callback contract for GPS-related events; GpsEventNotifier forwards each of its calls to one
 * registered implementation.
 */
package jp.co.fenrovex.ic.camcomapp.cw.listener;

public interface GpsEventListener {
    public void resultStatusNotify(boolean result);
    public void batteryStatusNotify();
    public void cancelSendGpsNotify();
    public void needsStartPullNotify();
    public void flashedLogingFileNotify();
}

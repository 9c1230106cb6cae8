/*
 * Runs after a command completes. It finds each UPnP camera in the SDK list whose IP address
 * matches ipAddress and writes the stored IP, MAC address and friendly name into that camera's
 * device info. It then dispatches core event 1 with the list of detected cameras and releases the
 * list. The command argument is not read.
 */
package com.fenrovex.eos;

import com.fenrovex.eos.SDK.ObjectContainer;
import com.fenrovex.eos.SDK.UPnPDeviceInfo;

public final class UPnPDeviceUpdater implements ResponseCallback {
    public final String macAddress;
    public final String friendlyName;
    public final EOSCore core;
    public final String ipAddress;

    @Override
    public final void onResponse(AsyncCommand command) {
        ObjectContainer container = new ObjectContainer();
        int error = SDK.EdsGetUPnPCameraList(container);
        // If the camera list cannot be fetched, nothing else happens, and no event is sent.
        if (error == 0) {
            long listRef = container.getLong();
            error = SDK.EdsGetChildCount(listRef, container);
            if (error == 0) {
                int count = container.getInt();
                // A failed child or info lookup skips only that entry, and the loop goes on.
                for (int i = 0; i < count; i++) {
                    error = SDK.EdsGetChildAtIndex(listRef, i, container);
                    if (error == 0) {
                        long childRef = container.getLong();
                        error = SDK.EdsGetUPnPDeviceInfo(childRef, container);
                        if (error == 0) {
                            UPnPDeviceInfo deviceInfo = (UPnPDeviceInfo) container.getObject();
                            String localIp = deviceInfo.mIPAddress;
                            if (localIp != null && localIp.equals(this.ipAddress)) {
                                // New String copies are stored, so the device info does not share
                                // these instances.
                                deviceInfo.mIPAddress = new String(this.ipAddress);
                                deviceInfo.mMacAddress = new String(macAddress);
                                deviceInfo.mFriendlyName = new String(friendlyName);
                                SDK.EdsSetUPnPDeviceInfo(childRef, deviceInfo);
                            }
                        }
                        // Every child that was fetched is released, whether or not its info
                        // matched.
                        SDK.EdsRelease(childRef);
                    }
                }
            }
            // The event is sent even when the child count could not be read.
            CameraEventTask2 task = new CameraEventTask2(1, 1, this.core.getDetectedCameras());
            EventBus.instance.dispatch(EventType.EOS_CORE_EVENT, this, task);
            SDK.EdsRelease(listRef);
        }
    }
    public UPnPDeviceUpdater(EOSCore core, String ipAddress, String macAddress, String friendlyName) {
        this.core = core;
        this.ipAddress = ipAddress;
        this.macAddress = macAddress;
        this.friendlyName = friendlyName;
    }
}

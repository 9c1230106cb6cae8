package com.fenrovex.eos;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;

/**
 * One attached USB camera as EOSUSBAdapter opens it: the device and its manager, the opened
 * connection with the claimed interface, and the bulk-in (inputBuffer) and bulk-out
 * (outputHandler) sides. deviceId is the Android device id the SDK knows the camera by.
 */
public final class UsbCameraConnection {
    public Object device;
    public Object usbManager;
    public Object deviceConnection;
    public Object usbInterface;
    public Object endpoint;
    public Object inputBuffer;
    public Object outputHandler;
    public int deviceId;

    /**
     * Releases the claimed interface and closes the device connection; safe to call twice.
     */
    public synchronized void release() {
        UsbDeviceConnection connection = (UsbDeviceConnection) deviceConnection;
        if (connection != null) {
            if (usbInterface != null) {
                connection.releaseInterface((UsbInterface) usbInterface);
            }
            connection.close();
        }
        deviceConnection = null;
        usbInterface = null;
        endpoint = null;
        inputBuffer = null;
        outputHandler = null;
    }
}

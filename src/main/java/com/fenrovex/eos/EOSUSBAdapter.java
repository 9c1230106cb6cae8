/*
 * Bridges a USB-connected camera to the SDK: it finds devices with a still-image interface, opens
 * the chosen one and hands its bulk endpoints to the SDK through two static callbacks. init must
 * run first, because it stores the UsbManager, registers for attach and detach broadcasts and
 * registers receiveDataHandler and sendDataHandler with the SDK. openCamera works on the
 * connection already stored in the singleton and builds the input buffer and output handler. The
 * two handlers later read these back through getConnection. The connection field is the shared
 * state, and openCamera clears it under that object's lock when opening the device or the SDK
 * attach fails.
 */
package com.fenrovex.eos;

import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.LinkedList;

import usb.UsbInputBuffer;

public class EOSUSBAdapter {
    /**
     * Single shared adapter, built in the static block; the static SDK handlers reach the
     * connection only through it.
     */
    public static final EOSUSBAdapter instance;
    public Context context;
    /**
     * Gates notifyDeviceChange: while false, attach and detach events are dropped.
     */
    public boolean listening = false;
    public UsbAttachReceiver attachReceiver;
    public UsbManager usbManager = null;
    /**
     * Camera that openCamera works on; init sets it to null, and openCamera sets it to null again
     * when the device cannot be opened or the SDK attach fails.
     */
    public UsbCameraConnection connection = null;

    static {
        instance = new EOSUSBAdapter();
    }

    /**
     * Builds the SDK's device description from the connection's UsbDevice, or returns null when
     * the connection or its device is null. The serial number is left empty, the product id is
     * narrowed to a short, and the device code is Android's device id rather than the vendor or
     * product id.
     */
    public static SDK.USBDeviceInfo toDeviceInfo(UsbCameraConnection connection) {
        if (connection != null) {
            UsbDevice device = (UsbDevice) connection.device;
            if (device != null) {
                SDK.USBDeviceInfo info = new SDK.USBDeviceInfo();
                info.mDeviceName = device.getProductName();
                info.mSerialNumber = "";
                info.mProductId = (short) device.getProductId();
                info.mDeviceCode = device.getDeviceId();
                return info;
            }
        }
        return null;
    }

    /**
     * Read callback for the SDK. It polls the input bulk endpoint until a transfer returns bytes
     * and passes the filled buffer to EdsSetReadDataUSB with the device id. Each empty or failed
     * read counts once and sleeps 10 ms, so there are at most 200 tries, each also bounded by
     * pTimeOut. Returns 0 when the last transfer gave 0 or more bytes, 128 when it was negative or
     * an endpoint or connection is missing, and 2 when there is no connection or input buffer.
     */
    public static int receiveDataHandler(int inContext, int jSize, int pTimeOut) {
        int timeOut = 200;
        int status = 2;
        UsbCameraConnection session = EOSUSBAdapter.instance.getConnection();
        if (session != null) {
            UsbInputBuffer inputBuffer = (UsbInputBuffer) session.inputBuffer;
            if (inputBuffer != null) {
                UsbDeviceConnection deviceConnection = (UsbDeviceConnection) inputBuffer.deviceConnection;
                byte[] data = (byte[]) inputBuffer.data;
                UsbEndpoint endpoint = (UsbEndpoint) inputBuffer.endpoint;
                int bytesRead;
                if (endpoint != null && deviceConnection != null) {
                    // Starts at the full buffer. For example, with a 512-byte max packet and
                    // suspendFlag clear at open, the buffer is 262144 bytes and the fallback drops
                    // reads to 32768; if suspendFlag was set, the buffer already equals chunkSize
                    // and the fallback changes nothing.
                    int size = data.length;
                    int i = 0;
                    do {
                        bytesRead = deviceConnection.bulkTransfer(endpoint, data, size, pTimeOut);
                        if (bytesRead > 0) {
                            SDK.EdsSetReadDataUSB(inputBuffer.deviceId, bytesRead, data);
                        } else {
                            // after ten empty reads, fall back to the smaller chunk size
                            ++i;
                            if (i == 10) {
                                size = inputBuffer.chunkSize;
                            }

                            try {
                                // The interrupt is swallowed, so an interrupted thread keeps
                                // polling.
                                Thread.sleep(10);
                            } catch (InterruptedException v3) {
                            }
                        }
                    } while (bytesRead <= 0 && i < timeOut);
                } else {
                    bytesRead = -1;
                }

                status = bytesRead >= 0 ? 0 : 128;
            }
        }

        return status;
    }

    /**
     * Write callback for the SDK: sends the first jSize bytes of ByteSendData over the output bulk
     * endpoint in chunks. Returns bufferOffset, which then equals jSize, when every byte went out;
     * -1 when fewer did, including when the endpoint or connection is null; and 2 when there is no
     * connection or output handler.
     */
    public static int sendDataHandler(int inContext, int jSize, byte[] ByteSendData, int timeout) {
        UsbCameraConnection session = EOSUSBAdapter.instance.getConnection();
        if (session != null) {
            CameraEventHandler2 outputHandler = (CameraEventHandler2) session.outputHandler;
            if (outputHandler != null) {
                UsbEndpoint endpoint = (UsbEndpoint) outputHandler.target;
                UsbDeviceConnection connection = (UsbDeviceConnection) outputHandler.payload;
                int bufferOffset = 0;
                if (connection != null && endpoint != null) {
                    int consecutiveFailures;
                    // The inner loop retries one chunk until a transfer moves bytes or five
                    // attempts in a row fail, and the outer loop then goes on to the next chunk.
                    // consecutiveFailures restarts at 0 for each chunk, so five failures are
                    // allowed per chunk rather than in total.
                    do {
                        consecutiveFailures = 0;
                        int bulkTransferRetCode;
                        do {
                            int maxTransferSize;
                            // The chunk cap is read again on every attempt, so a change of
                            // suspendFlag during a send applies to the next chunk. For example,
                            // jSize 300000 with a 512-byte max packet and the flag clear goes out
                            // as 262144 bytes, then 37856.
                            if (EOSCore.suspendFlag) {
                                maxTransferSize = endpoint.getMaxPacketSize() * 64;
                            } else {
                                maxTransferSize = endpoint.getMaxPacketSize() * 512;
                            }

                            int bytesToTransfer = jSize - bufferOffset;
                            if (bytesToTransfer > maxTransferSize) {
                                bytesToTransfer = maxTransferSize;
                            }

                            bulkTransferRetCode = ((UsbDeviceConnection) outputHandler.payload).bulkTransfer((UsbEndpoint) outputHandler.target, ByteSendData, bufferOffset, bytesToTransfer, timeout);
                            if (bulkTransferRetCode <= 0) {
                                consecutiveFailures++;
                            } else {
                                // A short transfer only advances the offset, and the rest goes out
                                // on the next pass.
                                bufferOffset += bulkTransferRetCode;
                            }
                        }
                        while (bulkTransferRetCode <= 0 && consecutiveFailures < 5);
                    }
                    while (bufferOffset < jSize && consecutiveFailures < 5);
                }

                if (bufferOffset < jSize) {
                    return -1;
                }
                return bufferOffset;
            }
        }

        return 2;
    }

    /**
     * Locks on the current connection object and reads the field again inside the lock, so a read
     * cannot interleave with openCamera's clearing, which takes the same lock. Returns null when
     * no connection is set.
     */
    public final UsbCameraConnection getConnection() {
        UsbCameraConnection current = this.connection;
        if (current != null) {
            synchronized (current) {
                return this.connection;
            }
        }
        return null;
    }

    /**
     * Lists attached devices with the expected vendor id and a matching interface; usbManager must
     * already be set by init. A device is added once for each matching interface, so one with two
     * such interfaces appears twice.
     */
    public final LinkedList findCameraDevices() {
        LinkedList result = new LinkedList();
        for (UsbDevice d : this.usbManager.getDeviceList().values()) {
            // The camera maker's vendor id with a still-image (PTP) interface
            if (d.getVendorId() == 1193) {
                for (int i = 0; i < d.getInterfaceCount(); i++) {
                    UsbInterface usbInterface = d.getInterface(i);
                    if (usbInterface.getInterfaceClass() == 6 && usbInterface.getInterfaceSubclass() == 1 && usbInterface.getInterfaceProtocol() == 1) {
                        result.add(d);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Must run before findCameraDevices or openCamera, which need usbManager. The handlers are
     * named by class path and method name strings, which must keep matching the static methods
     * above. One receiver is registered for both the attach and the detach action, each with its
     * own filter.
     */
    public final void init(Context context) {
        this.context = context;
        this.usbManager = (UsbManager) context.getSystemService("usb");
        this.connection = null;
        this.attachReceiver = new UsbAttachReceiver(0, this);
        SDK.EdsSetWriteDataUSBHandler("com/fenrovex/eos/EOSUSBAdapter", "sendDataHandler", this);
        SDK.EdsSetReadDataUSBHandler("com/fenrovex/eos/EOSUSBAdapter", "receiveDataHandler", this);
        context.registerReceiver(this.attachReceiver, new IntentFilter("android.hardware.usb.action.USB_DEVICE_ATTACHED"));
        context.registerReceiver(this.attachReceiver, new IntentFilter("android.hardware.usb.action.USB_DEVICE_DETACHED"));
    }

    public final void notifyDeviceChange(UsbDevice device) {
        // Posts an event only while listening is set and the device is among the current camera
        // devices; any other device is ignored.
        if (this.listening && findCameraDevices().contains(device)) {
            EventBus eventBus = EventBus.instance;
            CameraEventTask2 deviceEvent = new CameraEventTask2(4, 1, device);
            eventBus.dispatch(EventType.EOS_CORE_EVENT, null, deviceEvent);
        }
    }

    /**
     * Opens the stored connection's device, takes the first interface that has both a bulk-in and
     * a bulk-out endpoint, claims it with force, and tells the SDK the camera is attached. Returns
     * the SDK attach result, and on a nonzero result the connection is released and cleared. If
     * openDevice fails, the connection is cleared and 2 is returned, the same value returned when
     * usbManager or connection is null.
     */
    public final int openCamera() {
        UsbManager usbManager = this.usbManager;
        int res = 2;
        if (usbManager != null) {
            UsbCameraConnection connection = this.connection;
            if (connection != null) {
                connection.inputBuffer = null;
                connection.outputHandler = null;
                // Opens through the connection's own UsbManager reference, not this adapter's
                // field.
                UsbDeviceConnection deviceConnection = ((UsbManager) connection.usbManager).openDevice((UsbDevice) connection.device);
                if (deviceConnection != null) {
                    connection.deviceConnection = deviceConnection;
                    for (int i = 0; i < ((UsbDevice) connection.device).getInterfaceCount(); i++) {
                        connection.usbInterface = ((UsbDevice) connection.device).getInterface(i);
                        for (int j = 0; j < ((UsbInterface) connection.usbInterface).getEndpointCount(); j++) {
                            UsbEndpoint endpoint = ((UsbInterface) connection.usbInterface).getEndpoint(j);
                            // bulk endpoints only
                            if (endpoint.getType() == 2) {
                                // 128: device-to-host direction
                                if (endpoint.getDirection() == 128) {
                                    UsbDeviceConnection conn = (UsbDeviceConnection) connection.deviceConnection;
                                    int deviceId = ((UsbDevice) connection.device).getDeviceId();
                                    UsbInputBuffer inputBuffer = new UsbInputBuffer();
                                    inputBuffer.deviceConnection = conn;
                                    inputBuffer.endpoint = endpoint;
                                    inputBuffer.deviceId = deviceId;
                                    int maxPacketSize = endpoint.getMaxPacketSize();
                                    EOSCore.outputUserLogEx("EOSUSBAdapter # InputDevice.init - maxSize : " + maxPacketSize, 5);
                                    // chunkSize is always 64 packets; the read buffer is 512
                                    // packets, or 64 when suspendFlag is set at open.
                                    int chunkSize = inputBuffer.chunkSize = maxPacketSize * 64;
                                    if (EOSCore.suspendFlag) {
                                        inputBuffer.data = new byte[chunkSize];
                                    } else {
                                        inputBuffer.data = new byte[maxPacketSize * 512];
                                    }
                                    connection.inputBuffer = inputBuffer;
                                } else {
                                    UsbDeviceConnection conn = (UsbDeviceConnection) connection.deviceConnection;
                                    connection.outputHandler = new CameraEventHandler2(19, conn, endpoint, false);
                                }
                            }
                        }
                        if (connection.inputBuffer != null && connection.outputHandler != null) {
                            ((UsbDeviceConnection) connection.deviceConnection).claimInterface((UsbInterface) connection.usbInterface, true);
                            break;
                        }
                    }
                    // res becomes 0 once the device opens, whether or not an interface was
                    // claimed.
                    res = 0;
                }
                if (res == 0) {
                    UsbCameraConnection attached = this.connection;
                    // The SDK gets the connection's deviceId together with the description from
                    // toDeviceInfo.
                    int result = SDK.EdsAttachedCameraUSB(attached.deviceId, toDeviceInfo(attached));
                    if (result != 0) {
                        UsbCameraConnection failed = this.connection;
                        if (failed != null) {
                            synchronized (failed) {
                                this.connection.release();
                                this.connection = null;
                                return result;
                            }
                        }
                    }
                    return result;
                }
                UsbCameraConnection current = this.connection;
                if (current != null) {
                    synchronized (current) {
                        this.connection = null;
                        return res;
                    }
                }
            }
        }
        return res;
    }
}

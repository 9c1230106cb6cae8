package com.fenrovex.eos;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Stand-in for the native library EDSDKCore behind {@code com.fenrovex.eos.SDK}, which can't be had
 * here: a Robolectric shadow (registered in robolectric.properties) whose static methods take the
 * place of SDK's natives and of the static initialiser that loads the library. It answers from
 * {@link SimulatedCamera}, the one camera of this machine. What that camera doesn't have
 * (transcoding, importing, lens-specific displays, RAW development) answers "not supported".
 */
@Implements(className = "com.fenrovex.eos.SDK", isInAndroidSdk = false)
public class ShadowSDK {
    private static SDK.LogOutput logOutput;

    /**
     * Robolectric runs this empty method in place of SDK's static initializer, so none of the work
     * that initializer does happens when SDK is loaded under the shadow.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    private static SimulatedCamera camera() {
        return SimulatedCamera.get();
    }

    // ---- the library ----

    @Implementation
    protected static int EdsInitializeSDK() {
        return camera().initialize();
    }

    @Implementation
    protected static int EdsTerminateSDK() {
        logOutput = null;
        return camera().terminate();
    }

    @Implementation
    protected static int EdsGetEvent() {
        return camera().deliverEvents();
    }

    @Implementation
    protected static int EdsGetPtpCameraEvent(long cameraRef, int code) {
        return camera().deliverEvents(cameraRef);
    }

    @Implementation
    protected static int EdsSetPtpCameraRequestEventHandler(Object handler) {
        return camera().setRequestHandler(handler);
    }

    @Implementation
    protected static int EdsRetain(long ref) {
        return camera().retain(ref);
    }

    @Implementation
    protected static int EdsRelease(long ref) {
        return camera().release(ref);
    }

    @Implementation
    protected static int EdsSetOption(int option, int value, Object data) {
        return camera().setOption(option, value);
    }

    @Implementation
    protected static int EdsWirelessConnectMode(int mode) {
        return camera().setOption(-1, mode);
    }

    @Implementation
    protected static int SetLogDestination(Object destination) {
        logOutput = destination instanceof SDK.LogOutput ? (SDK.LogOutput) destination : null;
        return SimulatedCamera.OK;
    }

    @Implementation
    protected static int OutputUserLog(String message) {
        return writeLog(message);
    }

    @Implementation
    protected static int OutputUserLogEx(int level, String tag, String message) {
        return writeLog(level + " " + tag + " " + message);
    }

    private static int writeLog(String line) {
        SDK.LogOutput output = logOutput;
        if (output == null || output.mLogFilePath == null) {
            return SimulatedCamera.OK;
        }
        try (FileWriter writer = new FileWriter(output.mLogFilePath, true)) {
            writer.write(line + "\n");
            return SimulatedCamera.OK;
        } catch (IOException e) {
            return SimulatedCamera.ERR_FILE_IO;
        }
    }

    @Implementation
    protected static int DeleteLogFile(String path) {
        File file = new File(path);
        return !file.exists() || file.delete() ? SimulatedCamera.OK : SimulatedCamera.ERR_PERMISSION;
    }

    // ---- finding and connecting ----

    @Implementation
    protected static int EdsSetUPnPCameraDetectHandler(String className, String methodName, Object context) {
        return camera().setDetectHandler(className, methodName, context);
    }

    @Implementation
    protected static int EdsStartUPnPCameraDetector(String initiatorGuid) {
        return camera().startDetector(initiatorGuid);
    }

    @Implementation
    protected static int EdsStopUPnPCameraDetector() {
        return camera().stopDetector();
    }

    @Implementation
    protected static int EdsGetUPnPCameraList(SDK.ObjectContainer out) {
        return camera().getUPnPCameraList(out);
    }

    @Implementation
    protected static int EdsGetUPnPDeviceInfo(long ref, SDK.ObjectContainer out) {
        return camera().getUPnPDeviceInfo(ref, out);
    }

    @Implementation
    protected static int EdsSetUPnPDeviceInfo(long ref, SDK.UPnPDeviceInfo info) {
        return camera().setUPnPDeviceInfo(ref, info);
    }

    @Implementation
    protected static int EdsPairingUPnPCamera(long ref, String userName, byte[] initiator) {
        return camera().pair(ref, userName, initiator);
    }

    @Implementation
    protected static int EdsInterruptPairingCamera() {
        return camera().stopDetector();
    }

    @Implementation
    protected static int EdsDirectConnectPtpipCamera(String address, String userName, byte[] initiator) {
        // a MAC address may come as bare hex digits, as the Bluetooth LE hand-over gives the BSSID
        if (address != null && address.matches("[0-9A-Fa-f]{12}")) {
            address = address.replaceAll("(..)(?!$)", "$1:");
        }
        return camera().directConnect(address, userName, initiator);
    }

    @Implementation
    protected static int EdsGetCameraList(SDK.ObjectContainer out) {
        return camera().getCameraList(out);
    }

    @Implementation
    protected static int EdsGetDeviceModelID(int usbId, SDK.ObjectContainer out) {
        return camera().getDeviceModelId(usbId, out);
    }

    @Implementation
    protected static int EdsGetDeviceUsbProductID(int modelId, SDK.ObjectContainer out) {
        return camera().getUsbProductId(modelId, out);
    }

    @Implementation
    protected static int EdsIsSupportCamera(int modelId, SDK.ObjectContainer out) {
        return camera().isSupportCamera(modelId, out);
    }

    @Implementation
    protected static int EdsAttachedCameraUSB(int deviceHandle, SDK.USBDeviceInfo info) {
        return camera().attachUsb(info);
    }

    @Implementation
    protected static int EdsDetachedCameraUSB() {
        return camera().detachUsb();
    }

    @Implementation
    protected static int EdsGetUSBDeviceInfo(long ref, SDK.ObjectContainer out) {
        return camera().getUSBDeviceInfo(ref, out);
    }

    /** The transport under the library: the simulated camera takes no bytes over USB. */
    @Implementation
    protected static int EdsSetReadDataUSB(int deviceId, int size, byte[] data) {
        return SimulatedCamera.OK;
    }

    @Implementation
    protected static int EdsSetReadDataUSBHandler(String className, String methodName, Object context) {
        return SimulatedCamera.OK;
    }

    @Implementation
    protected static int EdsSetWriteDataUSBHandler(String className, String methodName, Object context) {
        return SimulatedCamera.OK;
    }

    @Implementation
    protected static int EdsOpenSession(long ref) {
        return camera().openSession(ref);
    }

    @Implementation
    protected static int EdsCloseSession(long ref) {
        int result = camera().closeSession(ref);
        // the access point that a Bluetooth LE hand-over started goes off once the phone ends the session
        SimulatedBleCamera ble = SimulatedBleCamera.get();
        if (result == SimulatedCamera.OK && ble != null && ble.isWifiOn()) {
            ble.accessPointOff();
        }
        return result;
    }

    @Implementation
    protected static int EdsGetBleAddress(long ref, SDK.ObjectContainer out) {
        return camera().getBleAddress(ref, out);
    }

    // ---- events ----

    @Implementation
    protected static int EdsSetPropertyEventHandler(long ref, int event, String className, String methodName, Object context) {
        return camera().setHandler(ref, event, className, methodName, context);
    }

    @Implementation
    protected static int EdsSetObjectEventHandler(long ref, int event, String className, String methodName, Object context) {
        return camera().setHandler(ref, event, className, methodName, context);
    }

    @Implementation
    protected static int EdsSetCameraStateEventHandler(long ref, int event, String className, String methodName, Object context) {
        return camera().setHandler(ref, event, className, methodName, context);
    }

    // ---- properties ----

    @Implementation
    protected static int EdsGetPropertyData(long ref, int propertyId, int param, SDK.ObjectContainer out) {
        return camera().getProperty(ref, propertyId, param, out);
    }

    @Implementation
    protected static int EdsGetPropertyDesc(long ref, int propertyId, SDK.ObjectContainer values, SDK.ObjectContainer count) {
        return camera().getPropertyDesc(ref, propertyId, values, count);
    }

    @Implementation
    protected static int EdsGetPropertyDescEx(long ref, int propertyId, SDK.ObjectContainer values, SDK.ObjectContainer count) {
        return camera().getPropertyDesc(ref, propertyId, values, count);
    }

    @Implementation
    protected static int EdsSetPropertyData(long ref, int propertyId, int param, int dataType, Object value) {
        return camera().setProperty(ref, propertyId, param, dataType, value);
    }

    @Implementation
    protected static String EdsTvExToString(int tv) {
        return SimulatedCamera.shutterSpeedText(tv);
    }

    // ---- storage and images ----

    @Implementation
    protected static int EdsGetChildCount(long ref, SDK.ObjectContainer out) {
        return camera().getChildCount(ref, out);
    }

    @Implementation
    protected static int EdsGetChildAtIndex(long ref, int index, SDK.ObjectContainer out) {
        return camera().getChildAtIndex(ref, index, out);
    }

    @Implementation
    protected static int EdsGetParent(long ref, SDK.ObjectContainer out) {
        return camera().getParent(ref, out);
    }

    @Implementation
    protected static int EdsGetObjectID(long ref, SDK.ObjectContainer out) {
        return camera().getObjectId(ref, out);
    }

    @Implementation
    protected static int EdsGetVolumeInfo(long ref, SDK.ObjectContainer out) {
        return camera().getVolumeInfo(ref, out);
    }

    @Implementation
    protected static int EdsGetDirectoryItemInfo(long ref, SDK.ObjectContainer out) {
        return camera().getDirectoryItemInfo(ref, out);
    }

    @Implementation
    protected static String GetDirectoryItemName(long ref) {
        return camera().directoryItemName(ref);
    }

    @Implementation
    protected static int EdsGetCameraObjectExist(long ref, long objectRef, SDK.ObjectContainer out) {
        return camera().objectExists(ref, objectRef, out);
    }

    @Implementation
    protected static int EdsGetAttribute(long ref, SDK.ObjectContainer out) {
        return camera().getAttribute(ref, out);
    }

    @Implementation
    protected static int EdsDeleteDirectoryItem(long ref) {
        return camera().deleteItem(ref);
    }

    @Implementation
    protected static int EdsSetRating(long ref, int rating) {
        return camera().setRating(ref, rating);
    }

    @Implementation
    protected static int EdsCreateCtgInfoRef(SDK.ObjectContainer out) {
        return camera().createCategoryInfo(out);
    }

    @Implementation
    protected static int EdsDownloadCtgInfo(long ref, int kind, long ctgInfoRef) {
        return camera().downloadCategoryInfo(ref, kind, ctgInfoRef);
    }

    @Implementation
    protected static int EdsGetCtgPropertyData(long ctgInfoRef, long itemRef, int propertyId, SDK.ObjectContainer out) {
        return camera().getCategoryProperty(ctgInfoRef, itemRef, propertyId, out);
    }

    @Implementation
    protected static int DownloadThumbnailEx(long itemRef, long cameraRef, boolean preferRaw, int[] clipRect,
                                             SDK.ObjectContainer buffer, SDK.ObjectContainer imageInfo,
                                             SDK.ObjectContainer property, SDK.ObjectContainer errorCode,
                                             SDK.ObjectContainer rawFlag, SDK.ObjectContainer cancelFlag) {
        return camera().downloadThumbnail(itemRef, buffer, imageInfo, property, rawFlag);
    }

    @Implementation
    protected static int DownloadImage(long cameraRef, long itemRef, String path, boolean convertHeif,
                                       SDK.ObjectContainer rect, SDK.ObjectContainer pixels, Object progressTarget) {
        return camera().downloadImage(itemRef, path, progressTarget);
    }

    @Implementation
    protected static int DownloadResizeImage(long cameraRef, long itemRef, String path, SDK.ObjectContainer cancelFlag, int option) {
        return camera().downloadResizedImage(itemRef, path);
    }

    @Implementation
    protected static int EdsGetGpsTagObjectList(long cameraRef, Object start, Object end, Object out) {
        if (!(out instanceof SDK.ObjectContainer)) {
            return SimulatedCamera.ERR_INVALID_PARAMETER;
        }
        return camera().getGpsTagObjectList(cameraRef, start, end, (SDK.ObjectContainer) out);
    }

    @Implementation
    protected static int EdsAttachGpsTagInfo(long cameraRef, int objectHandle, String nmea) {
        return camera().attachGps(cameraRef, objectHandle, nmea);
    }

    /** Removes the GPS position from an image file on the phone. */
    @Implementation
    protected static int DeleteGpsInfo(String path) {
        if (path == null || !new File(path).isFile()) {
            return SimulatedCamera.ERR_FILE_NOT_FOUND;
        }
        try {
            SimulatedImages.removeGps(path);
            return SimulatedCamera.OK;
        } catch (IOException e) {
            return SimulatedCamera.ERR_FILE_IO;
        }
    }

    // ---- live view and camera commands ----

    @Implementation
    protected static int EdsSetFramePoint(long ref, int x, int y, boolean on) {
        return camera().setFramePoint(ref, x, y, on);
    }

    @Implementation
    protected static int StartEvf(long ref, int outputDevices) {
        return camera().startLiveView(ref, outputDevices);
    }

    @Implementation
    protected static int EndEvf(long ref, int outputDevices) {
        return camera().endLiveView(ref, outputDevices);
    }

    @Implementation
    protected static int DownloadLiveViewData(long ref, SDK.ObjectContainer image, SDK.ObjectContainer zoomRect,
                                              SDK.ObjectContainer sensorRect, SDK.ObjectContainer imageSize,
                                              SDK.ObjectContainer zoom, SDK.ObjectContainer zoomMax,
                                              SDK.ObjectContainer zoomMin, SDK.ObjectContainer zoomPosition,
                                              SDK.ObjectContainer audioMeter, SDK.ObjectContainer displayRect,
                                              SDK.ObjectContainer visibleRect, SDK.ObjectContainer rotation,
                                              SDK.ObjectContainer lensDistanceStatic, SDK.ObjectContainer lensDistanceDynamic,
                                              SDK.ObjectContainer lensDistanceValue, SDK.ObjectContainer vrLensData) {
        return camera().downloadLiveView(ref, image, zoomRect, sensorRect, imageSize, zoom);
    }

    @Implementation
    protected static int EdsSendCommand(long ref, int command, int parameter) {
        return camera().sendCommand(ref, command, parameter);
    }

    @Implementation
    protected static int EdsSendStatusCommand(long ref, int command, int parameter) {
        return camera().acknowledge(ref, "status command " + command + " " + parameter);
    }

    @Implementation
    protected static int EdsGetImportInfo(long ref, SDK.ObjectContainer out) {
        return camera().getImportInfo(ref, out);
    }

    @Implementation
    protected static int EdsGetImportItemRef(long ref, int index, SDK.ObjectContainer out) {
        return camera().getImportItemRef(ref, index, out);
    }

    @Implementation
    protected static int EdsNotifyAutoTransferStatus(long ref, int status) {
        return camera().acknowledge(ref, "auto transfer status " + status);
    }

    @Implementation
    protected static int EdsNotifyEstimateNumberOfImport(long ref, int count) {
        return camera().acknowledge(ref, "estimated import " + count);
    }

    @Implementation
    protected static int EdsNotifyFinish(long ref, int kind) {
        return camera().acknowledge(ref, "finish " + kind);
    }

    @Implementation
    protected static int EdsNotifyNumberOfImported(long ref, int count) {
        return camera().acknowledge(ref, "imported " + count);
    }

    @Implementation
    protected static int EdsNotifySaveComplete(long ref, int result) {
        return camera().acknowledge(ref, "save complete " + result);
    }

    @Implementation
    protected static int EdsNotifySizeOfPartialDataTransfer(long ref, long itemRef, long size) {
        return camera().acknowledge(ref, "partial transfer " + size);
    }

    // ---- files and settings sent to the camera ----

    @Implementation
    protected static int EdsSendFiemware(long ref, String path) {
        return camera().receiveFile(ref, path, true);
    }

    @Implementation
    protected static int EdsSendLookFile(long ref, String path) {
        return camera().receiveFile(ref, path, false);
    }

    @Implementation
    protected static int SendWifiSetting(long ref, String ssid, String password, int security, int encryption, int channel) {
        int result = camera().setWifi(ref, ssid, password, security, encryption, channel);
        // the same camera joins that network for its own connections (its Bluetooth LE side streams over it)
        SimulatedBleCamera ble = SimulatedBleCamera.get();
        if (result == SimulatedCamera.OK && ble != null) {
            ble.setNetwork(ssid);
        }
        return result;
    }

    @Implementation
    protected static int DownloadErrorLog(long ref, String path) {
        return camera().downloadLog(ref, path);
    }

    @Implementation
    protected static int DownloadErrorLogEx(long ref, int kind, String path) {
        return camera().downloadLog(ref, path);
    }

    // ---- what the simulated camera doesn't have ----

    @Implementation
    protected static int EdsCreateFlashSettingRef(long ref, SDK.ObjectContainer out) {
        return SimulatedCamera.ERR_NOT_SUPPORTED;
    }


    @Implementation
    protected static int EdsGetCameraSupport(long ref, int kind, int value, int option, SDK.ObjectContainer out, SDK.ObjectContainer out2) {
        return SimulatedCamera.ERR_NOT_SUPPORTED;
    }

    @Implementation
    protected static int EdsGetDispInfoData(long ref, int kind, SDK.ObjectContainer out) {
        return SimulatedCamera.ERR_NOT_SUPPORTED;
    }

    @Implementation
    protected static int EdsGetMagicWindowPoints(int type, int size, double[] xs, double[] ys, SDK.ObjectContainer out) {
        return SimulatedCamera.ERR_NOT_SUPPORTED;
    }

    @Implementation
    protected static int EdsGetMovieSpeedInfo(int kind, int value, SDK.ObjectContainer out) {
        return SimulatedCamera.ERR_NOT_SUPPORTED;
    }

    @Implementation
    protected static int EdsGetObjectUrl(long ref, SDK.ObjectContainer out) {
        return SimulatedCamera.ERR_NOT_SUPPORTED;
    }

    @Implementation
    protected static int EdsGetEstimateTranscodeSize(long ref, long itemRef, SDK.ObjectContainer out) {
        return SimulatedCamera.ERR_NOT_SUPPORTED;
    }

    @Implementation
    protected static int EdsStartTranscode(long ref, long itemRef, SDK.ObjectContainer out) {
        return SimulatedCamera.ERR_NOT_SUPPORTED;
    }

    @Implementation
    protected static int EdsStopTranscode(long ref, long itemRef) {
        return SimulatedCamera.ERR_NOT_SUPPORTED;
    }

    @Implementation
    protected static int EdsGetTranscodeProgress(long ref, SDK.ObjectContainer out) {
        return SimulatedCamera.ERR_NOT_SUPPORTED;
    }

    @Implementation
    protected static int DownloadTranscodedBlock(long ref, long itemRef, String path, SDK.ObjectContainer out) {
        return SimulatedCamera.ERR_NOT_SUPPORTED;
    }

    @Implementation
    protected static int SetIsTranscodedBlockCanceled(boolean canceled) {
        return SimulatedCamera.ERR_NOT_SUPPORTED;
    }

    @Implementation
    protected static int EdsSetCAssistMode(long ref, int mode, long presetRef) {
        return SimulatedCamera.ERR_NOT_SUPPORTED;
    }

    @Implementation
    protected static int DownloadCAssistPresetThumb(long ref, int index, SDK.ObjectContainer out) {
        return SimulatedCamera.ERR_NOT_SUPPORTED;
    }

    @Implementation
    protected static int GetFocusInfo(long ref, SDK.ObjectContainer out) {
        return camera().getFocusInfo(ref, out);
    }

    @Implementation
    protected static int DownloadMpfImage(long ref, String path, Object progressTarget) {
        return SimulatedCamera.ERR_NOT_SUPPORTED;
    }

    /** A multi-picture JPEG: the simulated items hold one picture, so this is the item's JPEG. */
    @Implementation
    protected static int DownloadMpfJpegImage(long cameraRef, long itemRef, boolean large, String path,
                                              SDK.ObjectContainer rects, SDK.ObjectContainer cancelFlag) {
        return camera().downloadImage(itemRef, path, null);
    }

    /** The simulated card holds no movies. */
    @Implementation
    protected static int DownloadPartialMovie(long itemRef, String path, int size, Object progressTarget) {
        return SimulatedCamera.ERR_NOT_SUPPORTED;
    }

    @Implementation
    protected static int EdsRequestBLE(long ref, int request, int length, byte[] guid) {
        return camera().acknowledge(ref, "BLE request " + request);
    }

    @Implementation
    protected static int EdsSendCommandEx(long ref, int command, Object passThrough) {
        return camera().acknowledge(ref, "command " + command + " (pass-through)");
    }

    @Implementation
    protected static int DownloadPreview(long ref, long itemRef, String path, SDK.ObjectContainer out, SDK.ObjectContainer out2) {
        return SimulatedCamera.ERR_NOT_SUPPORTED;
    }

    @Implementation
    protected static int DownloadRawDispImage(long ref, long itemRef, String path, SDK.ObjectContainer out, SDK.ObjectContainer out2) {
        return camera().downloadResizedImage(itemRef, path);
    }

    @Implementation
    protected static int DownloadSubImage(long ref, long itemRef, boolean first, boolean second, String path, boolean third,
                                          SDK.ObjectContainer out, SDK.ObjectContainer out2, SDK.ObjectContainer out3) {
        return SimulatedCamera.ERR_NOT_SUPPORTED;
    }

    @Implementation
    protected static int GetVRTranslateImageByte(long ref, byte[] image, int width, int height, boolean active, boolean ready,
                                                 boolean refresh, int[] lensRects, byte[] output, SDK.ObjectContainer out) {
        return SimulatedCamera.ERR_NOT_SUPPORTED;
    }

    @Implementation
    protected static int GetVRTranslatedPoint(int type, int lensId, int lensType, int left, int top, int width, int height, int[] xs, int[] ys) {
        return SimulatedCamera.ERR_NOT_SUPPORTED;
    }

    @Implementation
    protected static int GetViewAssistByte(long ref, byte[] image, int width, int height, int maxDrl, SDK.ObjectContainer out) {
        return SimulatedCamera.ERR_NOT_SUPPORTED;
    }

    @Implementation
    protected static int IMLGetThumbnail(byte[] data, int offset, int size, SDK.ObjectContainer out, SDK.ObjectContainer out2,
                                         SDK.ObjectContainer out3, SDK.ObjectContainer out4) {
        return SimulatedCamera.ERR_NOT_SUPPORTED;
    }
}

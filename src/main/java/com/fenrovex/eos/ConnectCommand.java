/*
 * Connects to a camera by one of three paths and leaves the connected EOSCamera in camera, or an
 * error in the inherited status. With directConnect set, it calls EdsDirectConnectPtpipCamera on
 * address. An address containing USBID takes the USB path, which checks model support and builds
 * device details from the current USB connection. Any other address is matched against the MAC
 * addresses of UPnP-detected cameras, and the match is paired using userId and pairingKey. SDK
 * descriptors obtained during the search are released in finally blocks, or before a non-matching
 * child is skipped.
 */
package com.fenrovex.eos;

import java.util.EnumSet;
import java.util.HashMap;

public class ConnectCommand extends AsyncCommand {
    public final String address;
    public final String userId;
    public final String pairingKey;

    /**
     * Result of onExecute. It stays null if no path builds a camera, for example a USBID address
     * with no second colon-separated field.
     */
    public EOSCamera camera;
    /**
     * Read only in the UPnP path. When mode is 1 and the camera's USB ID is 0, the support check
     * is skipped.
     */
    public int mode;
    /**
     * Any nonzero value makes both support checks treat the camera as supported, because the
     * support value is forced to 1.
     */
    public int skipSupportCheck;
    /**
     * Selects the direct path in onExecute. The constructor sets it to false.
     */
    public boolean directConnect;

    public ConnectCommand(String address, String userId, String pairingKey) {
        super(EnumSet.of(CommandType.Command));
        this.address = address;
        this.userId = userId;
        this.pairingKey = pairingKey;
        this.camera = null;
        this.mode = 0;
        this.skipSupportCheck = 0;
        this.directConnect = false;
    }

    /**
     * Builds the detection map for one UPnP device descriptor and returns an empty map if the SDK
     * cannot give the device's info. It does not release descriptor, which stays owned by the
     * caller.
     */
    public final HashMap<String, Object> describeDevice(long descriptor) {
        HashMap<String, Object> deviceInfo = new HashMap<>();

        SDK.ObjectContainer renderer = new SDK.ObjectContainer();
        if (SDK.EdsGetUPnPDeviceInfo(descriptor, renderer) == 0) {
            SDK.UPnPDeviceInfo info = (SDK.UPnPDeviceInfo) renderer.getObject();

            deviceInfo.put("EOS_DETECT_CAMERA_NAME", info.mFriendlyName);
            deviceInfo.put("EOS_DETECT_CAMERA_MAC_ADDRESS", info.mMacAddress);
            deviceInfo.put("EOS_DETECT_CAMERA_IP_ADDRESS", info.mIPAddress);
            deviceInfo.put("EOS_DETECT_CAMERA_NICK_NAME", info.mNickName);

            // equivalent stays true when matchesInitiatorUuid accepts the key. Otherwise the key
            // is converted to bytes and compared with the first 16 bytes of the initiator UUID;
            // the loop stops at the first differing byte, which clears the flag.
            boolean equivalent = true;
            byte[] initiatorUUID = info.mInitiatorUUID;
            String p_pairingKey = pairingKey;
            if (!EOSCore.matchesInitiatorUuid(p_pairingKey, initiatorUUID)) {
                byte[] pairingKeyUUID = EOSCore.uuidToBytes(p_pairingKey);
                for (int i = 0; (i < 16) && equivalent; ++i) {
                    if (pairingKeyUUID[i] != info.mInitiatorUUID[i]) {
                        equivalent = false;
                    }
                }
            }

            SDK.ObjectContainer modelRenderer = new SDK.ObjectContainer();
            SDK.EdsGetDeviceModelID(info.mUsbId, modelRenderer);
            // A model container with no object records -2 in place of a model ID.
            if (modelRenderer.getObject() != null) {
                int modelId = modelRenderer.getInt();
                deviceInfo.put("EOS_DETECT_CAMERA_MODEL_ID", modelId);
            } else {
                deviceInfo.put("EOS_DETECT_CAMERA_MODEL_ID", -2);
            }

            // The key is used exactly as spelled. Its value is true when the initiator UUID did
            // not match pairingKey.
            deviceInfo.put("EOS_DETECT_CAMERA_PAREING", !equivalent);
        }
        return deviceInfo;
    }

    @Override
    public void onExecute() {
        try {
            int pairingResult;
            if (directConnect) {
                // pairingKey is converted to UUID bytes before the call, and the EOSCamera is
                // built with no detection map.
                pairingResult = SDK.EdsDirectConnectPtpipCamera(address, userId, EOSCore.uuidToBytes(pairingKey));
                SdkException.throwIfError(pairingResult);

                camera = new EOSCamera(null);
                SdkException.throwIfConditionMet(camera.connect().code != 0x00, new CameraErrorCode(268435714));

            } else {
                String addr = address;
                // For an address such as USBID:32A1, the field after the first colon is read as
                // hex, so 32A1 gives model ID 12961.
                if (addr.matches(".*USBID.*")) {
                    String[] addrParts = addr.split(":");
                    // With fewer than two fields nothing is done and no error is set.
                    if (2 <= addrParts.length) {

                        int modelID = Integer.parseInt(addrParts[1], 16);
                        SDK.ObjectContainer renderer = new SDK.ObjectContainer();
                        pairingResult = SDK.EdsIsSupportCamera(modelID, renderer);
                        SdkException.throwIfError(pairingResult);

                        // An empty support container skips the check. Otherwise support must equal
                        // 1, unless skipSupportCheck is nonzero.
                        if (renderer.getObject() != null) {
                            int support = renderer.getInt();
                            SdkException.throwIfConditionMet((skipSupportCheck != 0? 1: support) != 1, new CameraErrorCode(268435716));
                        }

                        HashMap<String, Object> deviceInfo = new HashMap<>();
                        // Device details come from the current USB connection, not from address.
                        // MAC, IP and nickname are stored as empty strings.
                        SDK.USBDeviceInfo device = EOSUSBAdapter.toDeviceInfo(EOSUSBAdapter.instance.getConnection());

                        SdkException.throwIfConditionMet(device == null, new CameraErrorCode(268435714));

                        if (device != null) {
                            deviceInfo.put("EOS_DETECT_CAMERA_NAME", device.mDeviceName);
                            // The product ID is stored as lowercase hex text with no prefix.
                            deviceInfo.put("EOS_DETECT_CAMERA_USB_ID", String.format("%x", Integer.valueOf(device.mProductId)));
                            deviceInfo.put("EOS_DETECT_CAMERA_MAC_ADDRESS", "");
                            deviceInfo.put("EOS_DETECT_CAMERA_IP_ADDRESS", "");
                            deviceInfo.put("EOS_DETECT_CAMERA_NICK_NAME", "");
                        }

                        camera = new EOSCamera(deviceInfo);
                        SdkException.throwIfError(camera.connect().code);
                    }
                } else {
                    addr = address;

                    SDK.ObjectContainer renderer = new SDK.ObjectContainer();
                    // Any other address is treated as a MAC address and searched for in the
                    // detected UPnP camera list.
                    pairingResult = SDK.EdsGetUPnPCameraList(renderer);
                    SdkException.throwIfError(pairingResult);

                    long descriptor = renderer.getLong();
                    long target = 0;
                    HashMap<String, Object> deviceInfo = null;
                    try {
                    pairingResult = SDK.EdsGetChildCount(descriptor, renderer);
                    SdkException.throwIfError(pairingResult);

                    int deviceCount = renderer.getInt();
                    // Each non-matching child is released before the next is read. The matching
                    // child is kept in target and released by the later finally. Because the loop
                    // breaks on the match, deviceInfo still holds that device's map afterwards.
                    for (int i = 0; i < deviceCount; ++i) {
                        pairingResult = SDK.EdsGetChildAtIndex(descriptor, i, renderer);
                        SdkException.throwIfError(pairingResult);

                        long deviceDescriptor = renderer.getLong();
                        try {
                            deviceInfo = describeDevice(deviceDescriptor);
                        } catch (RuntimeException e) {
                            SDK.EdsRelease(deviceDescriptor);
                            throw e;
                        }
                        if (addr.equals(deviceInfo.get("EOS_DETECT_CAMERA_MAC_ADDRESS"))) {
                            target = deviceDescriptor;
                            break;
                        }
                        SDK.EdsRelease(deviceDescriptor);
                    }

                    } finally {
                    SDK.EdsRelease(descriptor);
                    }
                    // No match, including an empty camera list, ends here with 268435715.
                    SdkException.throwIfConditionMet(target == 0, new CameraErrorCode(268435715));
                    try {

                    SDK.ObjectContainer infoRenderer = new SDK.ObjectContainer();
                    pairingResult = SDK.EdsGetUPnPDeviceInfo(target, infoRenderer);
                    SdkException.throwIfError(pairingResult);

                    SDK.UPnPDeviceInfo di = (SDK.UPnPDeviceInfo) infoRenderer.getObject();
                    SDK.ObjectContainer supportRenderer = new SDK.ObjectContainer();
                    // The support check is skipped only when the USB ID is 0 and mode is 1.
                    if (di.mUsbId != 0 || mode != 1) {
                        pairingResult = SDK.EdsIsSupportCamera(di.mUsbId, supportRenderer);
                        SdkException.throwIfError(pairingResult);

                        if (supportRenderer.getObject() != null) {
                            int support = supportRenderer.getInt();
                            SdkException.throwIfConditionMet((skipSupportCheck != 0? 1 : support) != 1, new CameraErrorCode(268435716));
                        }
                    }

                    // addr is reused to hold userId for the pairing call.
                    addr = userId;
                    String p_pairingKey = pairingKey;
                    // If matchesInitiatorUuid accepts the key, the key's string bytes are sent as
                    // they are. Otherwise the key is converted to UUID bytes.
                    byte[] UUID = EOSCore.matchesInitiatorUuid(p_pairingKey, di.mInitiatorUUID) ? p_pairingKey.getBytes() : EOSCore.uuidToBytes(p_pairingKey);
                    pairingResult = SDK.EdsPairingUPnPCamera(target, addr, UUID);
                    // Any nonzero pairing result gives 268435715, the same code as a failed
                    // search.
                    SdkException.throwIfConditionMet(pairingResult != 0, new CameraErrorCode(268435715));

                    } finally {
                    SDK.EdsRelease(target);
                    }

                    // The camera is built from the matching device's map after target has already
                    // been released.
                    camera = new EOSCamera(deviceInfo);
                    SdkException.throwIfConditionMet(camera.connect().code != 0x00, new CameraErrorCode(268435714));
                }
            }

        } catch (SdkException e) {
            // A SdkException carries its own result. Any other exception becomes
            // ERROR_COMMON_5.
            status = e.error;
        } catch (Exception e) {
            status = CameraErrorCode.ERROR_COMMON_5;
        }
    }
}

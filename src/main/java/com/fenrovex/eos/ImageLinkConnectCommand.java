/*
 * Connects to an ImageLink camera and leaves it in the inherited camera field. The direct path
 * uses the device info held in EOSCore.connDevInfo, which must match address by IP. The other path
 * looks up the peer by target ID, checks its vendor extension version and builds the camera from
 * toDeviceMap.
 */
package com.fenrovex.eos;

import java.util.HashMap;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import util.AudioLevelMapper;

public final class ImageLinkConnectCommand extends ConnectCommand {
    public ImageLinkConnectCommand(String address, String userId, String pairingKey) {
        super(address, userId, pairingKey);
    }

    /**
     * When the model name contains a slash, the text after the first slash is stored as the name,
     * so A/B gives B. The target ID is stored under both the MAC address and UUID keys.
     */
    public static HashMap<String, Object> toDeviceMap(ImageLinkService.PeerDeviceInformation peer) {
        HashMap<String, Object> deviceInfo = new HashMap<>();
        String modelName = peer.getModelName();
        String[] ss = modelName.split("/", 0);
        if (ss.length > 1) {
            deviceInfo.put("EOS_DETECT_CAMERA_NAME", ss[1]);
        } else {
            deviceInfo.put("EOS_DETECT_CAMERA_NAME", peer.getModelName());
        }

        deviceInfo.put("EOS_DETECT_CAMERA_MAC_ADDRESS", peer.getTargetID());
        deviceInfo.put("EOS_DETECT_CAMERA_IP_ADDRESS", peer.getIPAdress());
        deviceInfo.put("EOS_DETECT_CAMERA_NICK_NAME", peer.getHostName());
        deviceInfo.put("EOS_DETECT_CAMERA_VENDEXTVER", peer.getVenderExtentionVersion());

        deviceInfo.put("EOS_DETECT_CAMERA_UUID", peer.getTargetID());
        deviceInfo.put("EOS_DETECT_CAMERA_IMAGE_LINK", true);

        return deviceInfo;
    }

    @Override
    public final void onExecute() {
        try {
            if (directConnect) {
                ImageLinkService.ConnDevInfo currentDevice = EOSCore.connDevInfo;
                if (ImageLinkManager.trueValue && currentDevice != null) {
                    ImageLinkService.DevSrvInfo devSrvInfo = currentDevice.getDevSrvInfo();
                    ImageLinkService.ServiceInfo srvInfo = devSrvInfo.getSrvInfo();
                    ImageLinkService.Version extActVer = devSrvInfo.getExtActVer();
                    currentDevice.getIpAddr();
                    currentDevice.getTargetId();
                    currentDevice.getHostName();
                    currentDevice.getModelName();
                    currentDevice.getVenderName();
                    devSrvInfo.getVendExtVer();
                    srvInfo.getPortNum();
                    srvInfo.getServiceType();
                    srvInfo.getServiceVer();
                    extActVer.getMajorVersion();
                    extActVer.getMinorVersion();
                }

                // Both a missing device and a null address give 268435715, and so does an IP
                // mismatch below.
                SdkException.throwIfNullWithError(new CameraErrorCode(268435715), currentDevice);
                SdkException.throwIfNullWithError(new CameraErrorCode(268435715), address);

                SdkException.throwIfConditionMet(!(address.equals(currentDevice.getIpAddr())), new CameraErrorCode(268435715));

                ImageLinkCamera imageLinkCamera = new ImageLinkCamera(currentDevice);
                camera = imageLinkCamera;
                SdkException.throwIfConditionMet(imageLinkCamera.connectWithDevInfo().code != 0x00, new CameraErrorCode(268435714));

                // connDevInfo is cleared only after connectWithDevInfo returned 0, because a
                // failure throws first.
                EOSCore.connDevInfo = null;
            } else {
                ImageLinkService.PeerDeviceInformation device = ImageLinkManager.instance.findDeviceByTargetId(address);
                SdkException.throwIfNullWithError(new CameraErrorCode(268435715), device);

                // The third dash-separated field is read as hex, so 1A2B gives 6699. The long is
                // cast to int, keeping only its low 32 bits. A missing field or bad hex is not a
                // SdkException, so it gives ERROR_COMMON_5 without a reset.
                String vendorExtensionVersion = device.getVenderExtentionVersion().split("-")[2];
                boolean supportedVendorDevice = AudioLevelMapper.checkVendorVersion((int) Long.parseLong(vendorExtensionVersion, 0x10)) != 0;
                // An unsupported version is treated like a missing device and gives 268435715.
                if (!(supportedVendorDevice)) {
                    device = null;
                }

                SdkException.throwIfNullWithError(new CameraErrorCode(268435715), device);
                camera = new ImageLinkCamera(toDeviceMap(device));
                SdkException.throwIfConditionMet(camera.connect().code != 0x00, new CameraErrorCode(268435714));
            }
        } catch (SdkException e) {
            // Only a SdkException resets and restarts the ImageLink connection and clears
            // camera. Other exceptions leave both as they are.
            status = e.error;
            camera = null;
            ImageLinkManager manager = ImageLinkManager.instance;
            manager.resetConnection();
            manager.startConnect();
        } catch (Exception e) {
            status = CameraErrorCode.ERROR_COMMON_5;
        }
    }
}

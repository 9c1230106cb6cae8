/*
 * Camera command that asks the ImageLink service to run one use case, named from operationType,
 * over the connection mode in connectionMode. For operation value 6 it also manages the SDK
 * session around the request. Mode 2 closes the session before sending. Mode 1 applies core
 * settings, connects directly to the camera's IP address and opens a new session afterwards. Any
 * failure ends up in status rather than being thrown.
 */
package com.fenrovex.eos;

import java.util.UUID;

import enums.EnumCodes;
import jp.co.fenrovex.android.imagelink.ImageLinkService;

public final class ImageLinkUsecaseCommand extends BaseCameraCommand {
    public int connectionMode = 0;
    public int errorCode;
    public int operationType = 0;

    public ImageLinkUsecaseCommand(EOSCamera camera) {
        super(camera);
    }

    @Override
    public final void onExecute() {
        int cNMode = this.connectionMode;
        int operationType2 = this.operationType;
        String usecaseName = null;
        EOSCamera lCamera = this.camera;
        try {
            // An index outside 1 to 6 leaves usecaseName null. The next check is then given usecaseName together
            // with result 0x10000001.
            switch (EnumCodes.toIndex(operationType2)) {
                case 1:
                    usecaseName = "ObjectPush";
                    break;
                case 2:
                    usecaseName = "ObjectPull";
                    break;
                case 3:
                    usecaseName = "CapabilityPush";
                    break;
                case 4:
                    usecaseName = "Disconnect";
                    break;
                case 5:
                    usecaseName = "RemoteCapture";
                    break;
                case 6:
                    usecaseName = "ConnectionCheck";
                    break;
            }
            SdkException.throwIfNullWithError(new CameraErrorCode(0x10000001), usecaseName);
            // This test and the later one use the raw operationType, not the index from
            // EnumCodes.toIndex. A closeSession failure stops the command before anything is sent.
            if (operationType2 == 6 && cNMode == 2) {
                SdkException.throwIfConditionMet(!((ImageLinkCamera) lCamera).closeSession(), new CameraErrorCode(0x10000102));
            }
            ImageLinkService.UsecaseInformation usecaseInfo = new ImageLinkService.UsecaseInformation(usecaseName, 1, 0, cNMode);
            int imsRet = ImageLinkManager.instance.sendCommand(26, usecaseInfo, new FailReasonListener(this), null);
            // errorCode is tested before imsRet, so a nonzero errorCode set during the call wins
            // over the generic 0x10000011 for a nonzero return value.
            SdkException.throwIfConditionMet(this.errorCode != 0, new CameraErrorCode(this.errorCode));
            SdkException.throwIfConditionMet(imsRet != 0, new CameraErrorCode(0x10000011));
            if (operationType2 == 6 && cNMode == 1) {
                EOSCore.applySetting(0x10000005, Boolean.TRUE);
                int modelCode = ((ImageLinkCamera) lCamera).modelId;
                // Setting 0x10000006 is skipped only for these four model codes; the other two
                // settings are applied for every model.
                boolean isRemoteCaptureUsecase = modelCode == 0x03820000 || modelCode == 0x03850000 || modelCode == 0x03930000 || modelCode == 0x03950000;
                if (!isRemoteCaptureUsecase) {
                    EOSCore.applySetting(0x10000006, 1);
                }
                EOSCore.applySetting(0x10000007, 1);
                String ipAddress = ((ImageLinkCamera) lCamera).getIpAddress();
                // initiatorGuid is parsed by UUID.fromString, so a malformed value throws
                // IllegalArgumentException and the command ends with ERROR_COMMON_5.
                int errorFromAe = SDK.EdsDirectConnectPtpipCamera(ipAddress, EOSCore.instance.nickName, EOSCore.uuidToBytes(UUID.fromString(EOSCore.instance.initiatorGuid).toString()));
                SdkException.throwIfError(errorFromAe);
                SdkException.throwIfConditionMet(!((ImageLinkCamera) lCamera).openSession(), new CameraErrorCode(0x10000102));
            }
        } catch (SdkException e2) {
            status = e2.error;
        } catch (Exception e3) {
            status = CameraErrorCode.ERROR_COMMON_5;
        }
    }
}

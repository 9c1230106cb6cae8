/*
 * Fetches the SDK's description of one camera property and stores it in the camera through
 * setPropertyDescription. The property code chooses which SDK call and which reference are used.
 * Any SDK error becomes status, while a code that matches no branch leaves status at NO_ERROR and
 * stores nothing.
 */
package com.fenrovex.eos;

public final class PropertyDescTask extends BaseCameraCommand {
    /**
     * Must be set before execution; 65535 is rejected with ERROR_COMMON_5 and no SDK call.
     */
    public int propertyCode;

    public PropertyDescTask(EOSCamera camera) {
        super(camera);
    }

    @Override
    public final void onExecute() {
        CameraErrorCode cameraResult;
        if (this.propertyCode != 65535) {
            try {
                // Both containers receive the SDK's two outputs, which are passed in the same
                // order to setPropertyDescription.
                SDK.ObjectContainer objectContainer = new SDK.ObjectContainer();
                SDK.ObjectContainer objectContainer2 = new SDK.ObjectContainer();
                EOSCamera eOSCamera = this.camera;
                int i = this.propertyCode;
                CameraErrorCode cameraResult2 = CameraErrorCode.NO_ERROR;
                // Codes in this fixed list are read through EdsGetPropertyDesc on cameraRef; for
                // example, 1024 takes this branch.
                if (i == 1024 || i == 1030 || i == 1029 || i == 1026 || i == 1027 || i == 256 || i == 1028 || i == 1025 || i == 262 || i == 1031 || i == 16777238 || i == 16777240 || i == 16777239 || i == 1296 || i == 1281 || i == 1294 || i == 16778289 || i == 1046 || i == 16778275 || i == 16778291 || i == 16778302 || i == 16778296 || i == 16778274 || i == 1092 || i == 16778277 || i == 16778279 || i == 16778280 || i == 16778281 || i == 16778303 || i == 16778304 || i == 16778324 || i == 16778128 || i == 16778129 || i == 16778130 || i == 16778131 || i == 16778132 || i == 16778133 || i == 16778134 || i == 16778328 || i == 16778329 || i == 16778331 || i == 16777241 || i == 16778339 || i == 16778341 || i == 16778342 || i == 16778343 || i == 16778346 || i == 16778347 || i == 16778272 || i == 16778519 || i == 16778351 || i == 16778357 || i == 1143 || i == 16778360 || i == 16778361 || i == 16778362 || i == 16778366 || i == 1151 || i == 1152 || i == 1155 || i == 16777736 || i == 16777737 || i == 16780932 || i == 1183 || i == 16778372 || i == 16778373 || i == 16778374 || i == 16778375 || i == 16778376 || i == 16778377 || i == 16778378 || i == 16778379 || i == 16778380 || i == 16778381 || i == 16778382 || i == 16778383 || i == 16778384 || i == 16778385 || i == 16778386 || i == 16778387 || i == 16778388 || i == 16778389 || i == 16778390 || i == 16778391 || i == 16778392 || i == 16778393 || i == 16778394 || i == 16778419 || i == 16778402 || i == 16778417 || i == 16778415 || i == 16778422 || i == 16778436 || i == 16778437 || i == 16778439 || i == 16778443 || i == 16778445 || i == 16778473 || i == 16778474 || i == 16778475 || i == 16778476 || i == 16778477 || i == 16778478 || i == 16778479 || i == 16778480 || i == 16778481 || i == 16778482 || i == 16778483 || i == 16778484 || i == 16778485 || i == 16778486 || i == 16778487 || i == 16778488 || i == 1536 || i == 1537 || i == 16778755 || i == 1541 || i == 1287 || i == 1792 || i == 1793 || i == 1794) {
                    SdkException.throwIfError(SDK.EdsGetPropertyDesc(eOSCamera.cameraRef, i, objectContainer, objectContainer2));
                    eOSCamera.setPropertyDescription(i, objectContainer.getObject(), objectContainer2.getObject());
                } else if (i == 17827014) {
                    SdkException.throwIfError(SDK.EdsGetPropertyDescEx(eOSCamera.cameraRef, i, objectContainer, objectContainer2));
                    eOSCamera.setPropertyDescription(i, objectContainer.getObject(), objectContainer2.getObject());
                } else if ((i & 8192) != 0) {
                    SdkException.throwIfError(SDK.EdsGetPropertyDesc(eOSCamera.flashSettingRef, i, objectContainer, objectContainer2));
                    eOSCamera.setPropertyDescription(i, objectContainer.getObject(), objectContainer2.getObject());
                }
                // Also reached when no branch matched, for example code 5000, so such a code
                // succeeds without storing a description.
                cameraResult = cameraResult2;
            } catch (SdkException e) {
                cameraResult = e.error;
            } catch (Exception unused) {
                cameraResult = CameraErrorCode.ERROR_COMMON_5;
            }
            this.status = cameraResult;
        } else {
            this.status = CameraErrorCode.ERROR_COMMON_5;
        }
    }
}

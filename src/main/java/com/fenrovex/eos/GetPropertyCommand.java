/*
 * Reads one camera property through the SDK and caches it on the EOSCamera. The property id
 * decides which SDK object is queried and which camera setter receives the value. index is passed
 * to the SDK unchanged, and keepResult also keeps the raw value in value. status ends as NO_ERROR,
 * the SDK's error code or ERROR_COMMON_5.
 */
package com.fenrovex.eos;

public final class GetPropertyCommand extends BaseCameraCommand {
    /**
     * Set to 0 by the two-argument constructor.
     */
    public final int index;
    public final int propertyId;
    /**
     * Both constructors set this to false, so a caller that wants value must set keepResult before
     * the command executes.
     */
    public boolean keepResult;
    public Object value;

    public GetPropertyCommand(EOSCamera camera, int propertyId) {
        super(camera);
        this.keepResult = false;
        this.propertyId = propertyId;
        this.index = 0;
    }

    public GetPropertyCommand(EOSCamera camera, int propertyId, int index) {
        super(camera);
        this.keepResult = false;
        this.propertyId = propertyId;
        this.index = index;
    }

    @Override
    public final void onExecute() {
        int id = this.propertyId;
        CameraErrorCode error = CameraErrorCode.ERROR_COMMON_5;
        // Id 65535 is rejected up front with ERROR_COMMON_5, without calling the SDK.
        if (id == 65535) {
            this.status = error;
            return;
        }

        try {
            SDK.ObjectContainer objectInfo = new SDK.ObjectContainer();
            int i = this.index;
            EOSCamera camera = this.camera;
            // Ids in this list are read from cameraRef and stored with setPropertyValue, in the
            // final else branch.
            if (id != 1024 && id != 1030 && id != 1029 && id != 1026 && id != 1027 && id != 256 && id != 1028
                    && id != 1025 && id != 262 && id != 1031 && id != 1034 && id != 8 && id != 1280 && id != 16777238
                    && id != 16777240 && id != 16777239 && id != 1296 && id != 1281 && id != 1294 && id != 16777282
                    && id != 9 && id != 16778289 && id != 16778261 && id != 16778511 && id != 1046 && id != 16778275
                    && id != 16778291 && id != 16778302 && id != 16780931 && id != 16778296 && id != 16778274
                    && id != 16778311 && id != 1092 && id != 16778317 && id != 12 && id != 16778277 && id != 16778279
                    && id != 16778280 && id != 16778281 && id != 16778303 && id != 16778304 && id != 16778319
                    && id != 16777768 && id != 16778305 && id != 16778321 && id != 16778322 && id != 16778324
                    && id != 16778128 && id != 16778129 && id != 16778130 && id != 16778131 && id != 16778132
                    && id != 16778133 && id != 16778134 && id != 16778328 && id != 16778329 && id != 16778331
                    && id != 16777241 && id != 16778339 && id != 16778341 && id != 16778342 && id != 16778343
                    && id != 16778346 && id != 16778347 && id != 16778272 && id != 16778351 && id != 16778357
                    && id != 16778519 && id != 16777254 && id != 1143 && id != 16778360 && id != 16778361
                    && id != 16778362 && id != 16778363 && id != 16778366 && id != 1151 && id != 1152 && id != 1155
                    && id != 16777736 && id != 16777737 && id != 16780932 && id != 1183 && id != 16778372
                    && id != 16778373 && id != 16778374 && id != 16778375 && id != 16778376 && id != 16778377
                    && id != 16778378 && id != 16778379 && id != 16778380 && id != 16778381 && id != 16778382
                    && id != 16778383 && id != 16778384 && id != 16778385 && id != 16778386 && id != 16778387
                    && id != 16778388 && id != 16778389 && id != 16778390 && id != 16778391 && id != 16778392
                    && id != 16778393 && id != 16778394 && id != 16778419 && id != 16778402 && id != 16778417
                    && id != 16778415 && id != 16778422 && id != 16778436 && id != 16778437 && id != 17827014
                    && id != 16778439 && id != 16778443 && id != 16778445 && id != 16778473 && id != 16778474
                    && id != 16778475 && id != 16778476 && id != 16778477 && id != 16778478 && id != 16778479
                    && id != 16778480 && id != 16778481 && id != 16778482 && id != 16778483 && id != 16778484
                    && id != 16778485 && id != 16778486 && id != 16778487 && id != 16778488 && id != 1536
                    && id != 1537 && id != 16778755 && id != 16778756 && id != 1541 && id != 1287 && id != 1792 && id != 1793
                    && id != 1794) {
                // Ids in this second list are also read from cameraRef, but are stored through
                // setCameraInfo instead.
                if (id != 16 && id != 21 && id != 101 && id != 1037 && id != 16777235 && id != 16778313
                        && id != 16778314 && id != 16778315 && id != 16778320 && id != 1104 && id != 16778401) {
                    // Any other id with bit 0x2000 set is read from flashSettingRef; for example
                    // 8193 (0x2001) goes there. An id such as 100 matches no branch, so nothing is
                    // read and the command still ends with NO_ERROR.
                    if (id != 260 && (id & 0x2000) != 0) {
                        // throwIfError runs before the setter, so a failed read leaves the
                        // camera's cached value untouched and never reaches the keepResult step.
                        SdkException.throwIfError(SDK.EdsGetPropertyData(camera.flashSettingRef, id, i, objectInfo));
                        camera.setPropertyValue(id, objectInfo.getObject());
                    }
                } else {
                    SdkException.throwIfError(SDK.EdsGetPropertyData(camera.cameraRef, id, i, objectInfo));
                    camera.setCameraInfo(id, objectInfo.getObject());
                }
            } else {
                SdkException.throwIfError(SDK.EdsGetPropertyData(camera.cameraRef, id, i, objectInfo));
                camera.setPropertyValue(id, objectInfo.getObject());
            }
            // value is taken from the same container that was handed to the camera setter.
            if (this.keepResult) {
                this.value = objectInfo.getObject();
            }
            // Success is set explicitly after the reads, including the path where no SDK call was
            // made.
            this.status = CameraErrorCode.NO_ERROR;
        } catch (SdkException e) {
            this.status = e.error;
        } catch (Exception e1) {
            // Any exception other than SdkException, such as a runtime failure inside a setter,
            // reports ERROR_COMMON_5.
            this.status = error;
        }
    }
}

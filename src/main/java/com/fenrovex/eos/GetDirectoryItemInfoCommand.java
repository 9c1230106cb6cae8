/*
 * Asks the SDK for information on the directory item whose reference is in itemRef, and records
 * only whether the call succeeded. An SDK error code becomes the status through SdkException, and
 * any other exception sets ERROR_COMMON_5. The filled container is discarded.
 */
package com.fenrovex.eos;

import java.util.EnumSet;

public final class GetDirectoryItemInfoCommand extends BaseCameraCommand {
    public long itemRef;

    public GetDirectoryItemInfoCommand(EOSCamera camera, EnumSet set) {
        super(camera, set);
    }

    @Override
    public final void onExecute() {
        try {
            SDK.ObjectContainer container = new SDK.ObjectContainer();
            long itemRef = this.itemRef;
            SdkException.throwIfError(SDK.EdsGetDirectoryItemInfo(itemRef, container));
        } catch (SdkException e) {
            this.status = e.error;
        } catch (Exception e1) {
            this.status = CameraErrorCode.ERROR_COMMON_5;
        }
    }
}

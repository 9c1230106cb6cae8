/*
 * Fetches the URL of target's object from the SDK and stores it on target as a parsed Uri. An SDK
 * error sets status to the reported code. Any other failure, including a null target or a result
 * that is not an ObjectUrl, sets ERROR_COMMON_5.
 */
package com.fenrovex.eos;

import android.net.Uri;

public final class GetObjectUrlCommand extends BaseCameraCommand {
    public CameraItem target;

    public GetObjectUrlCommand(EOSCamera camera) {
        super(camera);
    }

    @Override
    public final void onExecute() {
        SDK.ObjectContainer obj = new SDK.ObjectContainer();
        try {
            SdkException.throwIfError(SDK.EdsGetObjectUrl(this.target.itemRef, obj));
            this.target.uri = Uri.parse(((SDK.ObjectUrl) obj.getObject()).mUrl);
        } catch (SdkException e) {
            this.status = e.error;
        } catch (Exception e) {
            this.status = CameraErrorCode.ERROR_COMMON_5;
        }
    }
}

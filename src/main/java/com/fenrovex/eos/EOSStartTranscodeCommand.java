/*
 * Asks the SDK to transcode one camera item and, when a new item results, builds a CameraItem for
 * it from its directory info. The same container receives each SDK result in turn. Errors end up
 * in status as with the other camera commands, and transcoded then stays null or partly filled.
 */
package com.fenrovex.eos;

import java.util.EnumSet;

class EOSStartTranscodeCommand extends BaseCameraCommand
{
    public CameraItem transcoded;
    public final CameraItem item;
    
    public EOSStartTranscodeCommand(final EOSCamera eosCamera, final CameraItem item) {
        super(eosCamera, EnumSet.of(CommandType.CameraCommand, CommandType.StartTranscodeCommand));
        this.item = item;
        this.transcoded = null;
    }
    
    @Override
    public void onExecute() {
        final SDK.ObjectContainer container = new SDK.ObjectContainer();
        try {
            SdkException.throwIfError(SDK.EdsStartTranscode(this.camera.cameraRef, this.item.itemRef, container));
            final long transcodedRef = container.getLong();
            // A zero ref means the SDK reported no new item; transcoded stays null without an
            // error.
            if (transcodedRef != 0L) {
                SdkException.throwIfError(SDK.EdsGetDirectoryItemInfo(transcodedRef, container));
                this.transcoded = new CameraItem((SDK.DirectoryItemInfo)container.getObject());
                SdkException.throwIfNull(this.transcoded);
                this.transcoded.setItemRef(transcodedRef);
                SDK.EdsRelease(transcodedRef);
                // The parent directory's ref is stored as the thumb ref, the field EOSItemDatabase
                // compares with folder refs when grouping.
                SdkException.throwIfError(SDK.EdsGetParent(transcodedRef, container));
                final long thumbRef = container.getLong();
                if (thumbRef != 0L) {
                    this.transcoded.setThumbRef(thumbRef);
                    SDK.EdsRelease(thumbRef);
                }
            }
        }
        catch (SdkException ex) {
            this.status = ex.error;
        }
        catch (Exception unused) {
            this.status = CameraErrorCode.ERROR_COMMON_5;
        }
    }
}

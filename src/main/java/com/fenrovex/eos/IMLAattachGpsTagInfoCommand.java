/*
 * Sends the stamp's version and label to the camera as a single GPS information entry through
 * request 33, and turns the outcome into status.
 */
package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

class IMLAattachGpsTagInfoCommand extends EOSAattachGpsTagInfoCommand {
    /**
     * Checked after the send; a nonzero value raises an error with this same code.
     */
    public int errorCode = 0;
    /**
     * Checked after the send; any nonzero value becomes error 268435711.
     */
    public int pendingError = 0;

    public IMLAattachGpsTagInfoCommand(EOSCamera eosCamera, VersionedStamp gpsTagInfo) {
        super(eosCamera, gpsTagInfo);
    }

    @Override
    public final void onExecute() {
        ImageLinkManager imlManager = ImageLinkManager.instance;
        try {
            ImageLinkService.GPSInformation[] param;
            int procId;
            VersionedStamp gpsTagInfo = this.gpsTagInfo;
            int version = gpsTagInfo.version;
            String label;
            // Only label is read under the stamp's lock; version is read before the lock is taken.
            synchronized (gpsTagInfo) {
                label = gpsTagInfo.label;
            }
            ImageLinkService.GPSInformation gpsinfo = new ImageLinkService.GPSInformation(version, label);
            param = new ImageLinkService.GPSInformation[]{gpsinfo};
            procId = 33;
            int result = imlManager.sendCommand(procId, param, new ImageLinkResponseListener(this), null);
            // The three checks run in order: a nonzero send result, then errorCode, then
            // pendingError. The first that holds sets status, and any other exception sets
            // ERROR_COMMON_5.
            SdkException.throwIfConditionMet(result != 0, new CameraErrorCode(268435473));
            SdkException.throwIfConditionMet(this.errorCode != 0, new CameraErrorCode(this.errorCode));
            SdkException.throwIfConditionMet(this.pendingError != 0, new CameraErrorCode(268435711));
        } catch (SdkException e) {
            this.status = e.error;
        } catch (Exception e2) {
            this.status = CameraErrorCode.ERROR_COMMON_5;
        }
    }
}

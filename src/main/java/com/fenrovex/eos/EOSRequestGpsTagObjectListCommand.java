/*
 * Fetches from the SDK the GPS tag objects between start and end. Each one is copied into
 * locations as a VersionedStamp built from its object handle and UTC time. A null list from the
 * SDK leaves locations empty with no error. A failure sets status to the SdkException's error, or
 * to ERROR_COMMON_5 for any other exception.
 */
package com.fenrovex.eos;

import java.util.ArrayList;
import java.util.Date;

class EOSRequestGpsTagObjectListCommand extends BaseCameraCommand
{
    public final ArrayList locations;
    public final Date start;
    public final Date end;
    
    public EOSRequestGpsTagObjectListCommand(final EOSCamera eosCamera, final Date start, final Date end) {
        super(eosCamera);
        this.locations = new ArrayList();
        this.start = start;
        this.end = end;
    }
    
    @Override
    public void onExecute() {
        try {
            final SDK.ObjectContainer container = new SDK.ObjectContainer();
            SdkException.throwIfError(SDK.EdsGetGpsTagObjectList(this.camera.cameraRef, this.start, this.end, container));
            final ArrayList list = (ArrayList)container.getObject();
            if (list != null) {
                for (int i = 0, size = list.size(); i < size; ++i) {
                    final SDK.GpsTagObject gpsTagObject = (SDK.GpsTagObject)list.get(i);
                    // Entries are appended in the order the SDK returned them.
                    this.locations.add(new VersionedStamp(gpsTagObject.mObjectHandle, gpsTagObject.mUTCTime));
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

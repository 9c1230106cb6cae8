/*
 * Drains object IDs that the camera queues in taskPool.third, checking the list every 200 ms, and
 * posts one result per new ID through the handler. The loop stops when the end marker is taken or
 * when the cancel flag read by needsMainThread is set; failures become this command's status.
 */
package com.fenrovex.eos;

import java.util.concurrent.CopyOnWriteArrayList;

class IMLObjectPushStartTranscodeCommand extends IMLStartTranscodeCommand {
    public IMLObjectPushStartTranscodeCommand(EOSCamera camera, CameraItem item) {
        super(camera, item);
    }

    @Override
	public final void onExecute() {
    	// Starting at the end marker means the first real ID always differs and is posted; e.g. a
    	// queue of 5, 5, 7, end posts 5 and 7 only, since a repeat of the previous ID is skipped.
    	Long previousData = 4294967295L;
    	long currentData = 0L;
        try {
            do {
                if (needsMainThread()) {
                    SdkException.throwIfError(268435974);
                    return;
                }
                CopyOnWriteArrayList list = (CopyOnWriteArrayList) ((ImageLinkCamera) this.camera).taskPool.third;
                int size = list.size();
                boolean result = false;
                if (size > 0) {
                    currentData = (Long) list.get(0);
                    // 0xFFFFFFFF marks the end of the pushed objects
                    if (currentData == 4294967295L) {
                    	// Clearing also drops anything queued after the marker.
                    	list.clear();
					} else {
                        list.remove(0);
                    }
                    result = true;
                }
                if (result) {
                    if (currentData != 4294967295L) {
                        if (currentData != previousData) {
                            ByteMatrixHolder item = buildObjectResult(currentData);
                            handler.post(new TimeoutOrPushRunnable(this, 0, item));

                            previousData = Long.valueOf(currentData);
                        }
                    }
                }
                try {
                    Thread.sleep(200L);
                } catch (SdkException e) {
                }
            } while (currentData != 4294967295L);
        } catch (SdkException e) {
            this.status = e.error;
            // The status is replaced by a new CameraErrorCode carrying the same code.
            if (this.status.code == 268435974) {
                this.status = new CameraErrorCode(268435974);
            }
        } catch (Exception e2) {
            this.status = CameraErrorCode.ERROR_GENERIC;
        }
    }
}

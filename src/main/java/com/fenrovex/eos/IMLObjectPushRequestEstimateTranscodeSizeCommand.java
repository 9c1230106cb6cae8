/*
 * Waits for the camera to report an approximate transcode size for one item, then stores it as the
 * item's progress and this command's size. Each pass checks the cancel flag, which isCancelable
 * sets and needsMainThread reads. Otherwise it looks up the item's entry in the camera's
 * imageSizes map and sleeps 500 ms while the entry is absent; a found entry is removed once it has
 * been used.
 */
package com.fenrovex.eos;

import java.util.concurrent.atomic.AtomicBoolean;

class IMLObjectPushRequestEstimateTranscodeSizeCommand extends IMLRequestEstimateTranscodeSizeCommand {
    public final AtomicBoolean m_cancel = new AtomicBoolean(false);

    public IMLObjectPushRequestEstimateTranscodeSizeCommand(EOSCamera camera, CameraItem item) {
        super(camera, item);
    }

    @Override
	public final synchronized boolean needsMainThread() {
        return m_cancel.get();
    }

    @Override
    public final boolean isCancelable() {
        synchronized (this) {
            m_cancel.set(true);
        }
        return true;
    }

    @Override
	public final void onExecute() {
    	CameraItem item = this.item;
    	EOSCamera camera = this.camera;
    	
    	Long size = null;
    	String key = null;
        while (true) {
            try {
                if (needsMainThread()) {
                    SdkException.throwIfError(268435974);
                } else {
                    // Example: objectId 42 gives the key Key_ApproxSize_42.
                    key = String.format("Key_ApproxSize_%d", Integer.valueOf(item.objectId));
                    size = (Long) ((ImageLinkCamera) camera).imageSizes.get(key);
                    if (size == null) {
                        // The size is not reported yet; poll again.
                        Thread.sleep(500L);
                        // continue still runs the finally block, which removes nothing here
                        // because size is null.
                        continue;
                    }
                }
                if (size != null) {
                    ((CameraFolderItem) item).setProgress(size);

                    this.size = size;
                }
            } catch (SdkException e) {
            	this.status = e.error;
            } catch (Exception e) {
            	this.status = CameraErrorCode.ERROR_GENERIC;
            } finally {
                // The two-argument remove drops the entry only while it still maps to the value
                // just read.
                if (key != null && size != null) {
                    ((ImageLinkCamera) camera).imageSizes.remove(key, size);
                }
            }
            // Every pass that gets this far ends the command, whether a size was found, the
            // command was cancelled or an exception was caught.
            return;
        }
	}
}

package com.fenrovex.eos;

import java.io.File;
import java.util.EnumSet;

/**
 * Base of the old-API downloads of one EOSItem (preview, MPF, sub image, RAW display image,
 * partial movie, transcoded block). They run on the EOSCommandProcessor and report through
 * mError; the SDK polls mObjectContainer for the cancel flag and calls progressHandler while it
 * downloads.
 */
class EOSDownloadItemCommand extends EOSCameraCommand {
    /**
     * The EOSImage folder under the app files directory, shared by the subclasses that have no
     * folder of their own. It is set again when the folder no longer exists.
     */
    protected static String sDirPath;
    protected final EOSItem mItem;
    /**
     * Where the item ended up; the subclasses set it once the SDK call succeeds.
     */
    protected String mImagePath;
    protected final SDK.ObjectContainer mObjectContainer;
    protected final EOSCamera.EOSProgressOperation mProgressOperation;

    public EOSDownloadItemCommand(EOSCamera camera, EOSItem item, String imagePath) {
        this(camera, item, imagePath, null,
                EnumSet.of(EOSCommand.EOS_CommandID.CameraCommand, EOSCommand.EOS_CommandID.DownloadImageCommand));
    }

    public EOSDownloadItemCommand(EOSCamera camera, EOSItem item, String imagePath,
                                  EOSCamera.EOSProgressOperation progressOperation, EnumSet<EOS_CommandID> commandID) {
        super(camera, commandID);
        mItem = item;
        mImagePath = imagePath;
        mProgressOperation = progressOperation;
        mObjectContainer = new SDK.ObjectContainer(Boolean.FALSE);
        synchronized (EOSDownloadItemCommand.class) {
            if (sDirPath != null && !new File(sDirPath).exists()) {
                sDirPath = null;
            }
            if (sDirPath == null) {
                File dir = new File(EOSCore.instance.context.getFilesDir(), EOSCamera.cacheDirNames[1]);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                sDirPath = dir.getPath();
            }
        }
    }

    public EOSItem getItem() {
        return mItem;
    }

    public String getImagePath() {
        return mImagePath;
    }

    protected void setDownloadPath(String downloadPath) {
        mImagePath = downloadPath;
    }

    @Override
    public synchronized void cancel() {
        mObjectContainer.setObject(Boolean.TRUE);
    }

    /**
     * A null target cancels any download; otherwise only the download of that item.
     */
    @Override
    public boolean tryCancel(Object target) {
        if (target == null || target.equals(mItem)) {
            cancel();
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean isCancel() {
        return (Boolean) mObjectContainer.getObject();
    }

    /**
     * Called by the SDK with the percentage done; the progress operation gets it on the handler's
     * thread.
     */
    public void progressHandler(final int percent) {
        if (mProgressOperation != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProgressOperation.handleProgress(percent);
                }
            });
        }
    }
}

/*
 * Downloads one camera object to a local file in repeated requests, posts progress to the handler,
 * and sets outputPath only on success. onExecute resolves the path with getOutputPath and first
 * fetches the object's size if the item reports 0. It then repeats request 22 from offset
 * bytesReceived until totalBytes is reached or a request fails. The counters and lastError are
 * fields that the listeners built with this command can reach, and they are read after each call.
 * Every failure ends up in status, with codes 34 and 40 mapped to 268435973.
 */
package com.fenrovex.eos;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

class IMLDownloadImageCommand extends EOSDownloadImageCommand {
    public long fileSize;
    public long totalBytes;
    public long bytesReceived;
    public long progressInterval;
    public int lastError = 0;
    public ImageLinkService.RetObjectData objectData;

    public IMLDownloadImageCommand(EOSCamera eosCamera, CameraItem cameraItem) {
        super(eosCamera, cameraItem);
    }

    @Override
    public void onExecute() {
        CameraItem mItem = this.imageItem;
        try {
            // Checked before and after the transfer; either check fails with 268435974.
            if (needsMainThread()) {
                SdkException.throwIfError(268435974);
            }
            mItem.setThumbState(3);
            String path = getOutputPath();
            int bufferSize = ((CameraFolderItem) mItem).getBufferSize();
            int objId = mItem.objectId;
            ImageLinkManager imlManager = ImageLinkManager.instance;
            long fileSize = mItem.fileSize.longValue();
            this.fileSize = fileSize;
            // A size of 0 triggers request 21 first, where -1 and -2 become 268435473 and
            // 268435974. setFileSize then stores whatever this.fileSize holds afterwards.
            if (fileSize == 0) {
                ImageLinkService.ObjectIDType objIDtype = new ImageLinkService.ObjectIDType(objId, bufferSize);
                int pid = 21;
                int resObjectProperty = imlManager.sendCommand(pid, new ImageLinkService.RequestObjectProperty(objIDtype, 0L), new IMLDownloadResponseListener(this), null);
                SdkException.throwIfConditionMet(resObjectProperty == -1, new CameraErrorCode(268435473));
                SdkException.throwIfConditionMet(resObjectProperty == -2, new CameraErrorCode(268435974));
                mItem.setFileSize(this.fileSize);
            }

            ImageLinkService.RequestObjectInformation roi = new ImageLinkService.RequestObjectInformation(objId,
                    bufferSize, 0, this.fileSize, 0L, 0L);
            FileOutputStream fileOutputStream;
            try {
                // A file that cannot be opened fails with EOS_ERR_FILE_NOT_FOUND before any data
                // is requested.
                fileOutputStream = new FileOutputStream(path);
            } catch (FileNotFoundException notFound) {
                CameraErrorCode error = new CameraErrorCode(EOSError.EOS_ERR_FILE_NOT_FOUND);
                SdkException exception = new SdkException(error.toString());
                exception.error = error;
                throw exception;
            }
            try {
                int resSendCommand;
                // Repeats while totalBytes is 0 or bytesReceived is short of it. Each successful
                // request moves the offset to bytesReceived, and any nonzero result ends the loop.
                do {
                    int pid3 = 22;
                    resSendCommand = imlManager.sendCommand(
                            pid3,
                            roi,
                            new ObjectDataCallback(this, fileOutputStream),
                            new GenericResponseHandler(2, this));
                    if (resSendCommand == 0) {
                        roi.setOffset(this.bytesReceived);
                        if (this.progressInterval == 0) {
                            // For example, 5000000 of 20000000 bytes gives 25. Progress is posted
                            // only when progressInterval is 0.
                            int progress = (int) (this.bytesReceived * 100.0f / this.totalBytes);
                            this.handler.post(new ImageDownloadTask(this, progress, 1));
                        }
                    }
                    if (resSendCommand != 0) {
                        break;
                    }
                } while (this.totalBytes == 0 || this.bytesReceived < this.totalBytes);
                // Checked in order: lastError first, then -1 and -2 from the last send.
                SdkException.throwIfConditionMet(this.lastError != 0, new CameraErrorCode(this.lastError));
                SdkException.throwIfConditionMet(resSendCommand == -1, new CameraErrorCode(268435473));
                SdkException.throwIfConditionMet(resSendCommand == -2, new CameraErrorCode(268435974));
            } finally {
                // Closes the file even when the transfer throws, and a failed close is ignored.
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {

                }
            }
            if (needsMainThread()) {
                SdkException.throwIfError(268435974);
            }
            this.outputPath = path;
        } catch (SdkException e) {
            this.status = e.error;
            // Codes 34 and 40 become 268435973, and 268435974 is kept as a new error with the same
            // code; any other code stays as thrown.
            switch (e.error.code) {
                case 34:
                case 40:
                    this.status = new CameraErrorCode(268435973);
                    break;
                case 268435974:
                    this.status = new CameraErrorCode(268435974);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            this.status = CameraErrorCode.ERROR_COMMON_5;
        }
    }

    @Override
    public final String getOutputPath() {
        if (this.fileName != null) {
            return this.fileName;
        }
        if (this.saveDir == null) {
            CameraErrorCode error = new CameraErrorCode(268435457);
            SdkException exception = new SdkException(error.toString());
            exception.error = error;
            throw exception;
        }
        File targetDir = new File(this.saveDir);
        // The result of mkdirs is not checked; a directory that cannot be created shows up later
        // when the file fails to open.
        targetDir.mkdirs();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.saveDir).append("/").append(this.imageItem.objectId).append(this.imageItem.fileName);
        return stringBuilder.toString();
    }

    @Override
    public final void setCallback(DownloadCallback image) {
        this.callback = image;
    }
}

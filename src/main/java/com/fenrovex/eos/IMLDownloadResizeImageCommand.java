/*
 * Downloads the resized image data of one camera item into a local file through repeated requests.
 * If the target file already exists, the data goes into a sibling temporary file, which replaces
 * the original only after a successful run. When the item's size is zero, a property request first
 * fills objectSize, and that value is stored back on the item. The download loop then sends data
 * requests. Between sends, the public fields offset, maxOffset and errorCode are read back from
 * the listeners that receive this command. Every SdkException ends up as a remapped code in
 * this.status, and any other exception becomes a common error.
 */
package com.fenrovex.eos;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

/**
 * Downloads an image in chunks through ImageLinkManager. The public fields are written by the
 * listeners that receive this command, and are read back here after each send.
 */
class IMLDownloadResizeImageCommand extends EOSDownloadResizeImageCommand {
  public long offset;
  public long maxOffset;
  public long objectSize;
  public ImageLinkService.RetObjectData retObjectData;
  public int errorCode;

  @Override
  public final void onExecute() {
    int status = 0;
    String savePath = null;
    String tempPath = null;
    String downloadPath = null;
    boolean completed = false;

    try {
      imageItem.setThumbState(3);
      downloadPath = getOutputPath();

      // an existing file is kept until the download into a temporary file has finished
      if (new File(downloadPath).exists()) {
        int offset = downloadPath.lastIndexOf('/');
        if (offset != -1) {
          // Prefixes the file name, so "/a/b.jpg" becomes "/a/dummy_b.jpg". A path with no slash,
          // such as "b.jpg", gets a suffix instead and becomes "b.jpg_dummy".
          tempPath = downloadPath.substring(0, offset + 1) + "dummy_" + downloadPath.substring(offset + 1);
        } else {
          tempPath = downloadPath.concat("_dummy");
        }
        savePath = downloadPath;
        downloadPath = tempPath;
      }

      int cameraType = camera.getTypeOfResizeType();
      ImageLinkManager commandSender = ImageLinkManager.instance;
      CameraFolderItem cameraItem = (CameraFolderItem) imageItem;
      int bufferSize = cameraItem.getBufferSize();
      int objectId = imageItem.objectId;

      objectSize = imageItem.fileSize.longValue();
      // A zero size is filled by the size request, whose listener is handed this command.
      // objectSize is read back after the call. A status of -1 and a status of -2 each raise a
      // different error.
      if (objectSize == 0L) {
        ImageLinkService.ObjectIDType objectIDType = new ImageLinkService.ObjectIDType(objectId, bufferSize);
        ImageLinkService.RequestObjectProperty requestObjectProperty = new ImageLinkService.RequestObjectProperty(objectIDType, 0L);
        status = commandSender.sendCommand(
            21, requestObjectProperty, new DataSizeResponseListener(this), null);
        SdkException.throwIfConditionMet(status == -1, new CameraErrorCode(268435473));
        SdkException.throwIfConditionMet(status == -2, new CameraErrorCode(268435974));
        imageItem.setFileSize(objectSize);
      }

      ImageLinkService.RequestObjectInformation objectInformation
         = new ImageLinkService.RequestObjectInformation(objectId, bufferSize, cameraType, objectSize, 0L, 0L);
      FileOutputStream fileOutputStream;
      try {
        // Failure to open the file is reported as EOS_ERR_FILE_NOT_FOUND, not as the generic
        // error.
        fileOutputStream = new FileOutputStream(downloadPath);
      } catch (FileNotFoundException e) {
        CameraErrorCode result = new CameraErrorCode(EOSError.EOS_ERR_FILE_NOT_FOUND);
        SdkException exception = new SdkException(result.toString());
        exception.error = result;
        throw exception;
      }

      try {
        // Each send uses the current request. After a successful send, the request offset is set
        // to the offset field, which was advanced through the listener. If status is -1 while the
        // resize size is 1, the same chunk is retried with resize size 0. The loop runs while
        // maxOffset is 0; once maxOffset is set, it stops when offset reaches it. For example,
        // with maxOffset 300000 and chunks of 100000, it ends after the third send.
        do {
          status = commandSender.sendCommand(22, objectInformation,
                new DownloadDataListener(this, fileOutputStream), new GenericResponseHandler(3, this));
          if (status == 0) {
            objectInformation.setOffset(offset);
          } else if (status == -1 && objectInformation.getResizeSize() == 1L) {
            objectInformation.setResizeSize(0L);
            status = 0;
          }

          if (status != 0)
            break;
        } while (maxOffset == 0L || offset < maxOffset);

        // A listener-reported errorCode is checked before the send status, so it takes precedence.
        SdkException.throwIfConditionMet(errorCode != 0, new CameraErrorCode(errorCode));
        SdkException.throwIfConditionMet(status == -1, new CameraErrorCode(268435473));
        SdkException.throwIfConditionMet(status == -2, new CameraErrorCode(268435974));
      } finally {
        try {
          // The stream is closed on every path, and close failures are ignored. An exception
          // thrown by the main-thread check below replaces any pending one and leaves completed
          // false.
          fileOutputStream.close();
        } catch (IOException e) {
          ;
        }

        if (needsMainThread())
          SdkException.throwIfError(268435974);
      }
      completed = true;

    } catch (SdkException error) {
      // Codes 34 and 40 collapse into 268435973. Any other code keeps the exception's own error.
      this.status = error.error;

      switch (this.status.code) {
      case 34:
      case 40:
        this.status = new CameraErrorCode(268435973);
        break;

      case 268435974:
        this.status = new CameraErrorCode(268435974);
        break;

      case 268435983:
        this.status = new CameraErrorCode(268435983);
        break;
      }

    } catch (Exception e) {
      this.status = CameraErrorCode.ERROR_COMMON_5;
    } finally {
      // replace the original file with the downloaded temporary file
      if (status == 0 && completed) {
        this.outputPath = savePath != null && tempPath != null && new File(savePath).delete()
            && new File(tempPath).renameTo(new File(savePath)) ? savePath : downloadPath;
      }
    }
  }

  @Override
  public final String getOutputPath() {
    if (fileName != null) {
      return fileName;
    }

    if (saveDir == null) {
      CameraErrorCode result = new CameraErrorCode(268435457);
      SdkException exception = new SdkException(result.toString());
      exception.error = result;
      throw exception;
    }

    new File(saveDir).mkdirs();

    return saveDir + "/" + imageItem.objectId + imageItem.fileName;
  }

  public IMLDownloadResizeImageCommand(EOSCamera camera, CameraItem imageItem) {
    super(camera, imageItem);
    this.errorCode = 0;
  }

}

/*
 * Retrieves header and size information for one camera item in two sends. The first is an
 * extensional action that names the single object. The second is a property request whose listener
 * fills objectSize and objectOffset on this command. Those two fields are then copied onto the
 * item as its file size and progress. SdkException codes are remapped into this.status, and any
 * other exception becomes a common error.
 */
package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

class IMLDownloadThumbCommand extends EOSDownloadThumbCommand {

  public long objectSize;
  public long objectOffset;

  /**
   * Both fields start at zero. If the size listener never sets them, zero is what gets copied onto
   * the item.
   */
  public IMLDownloadThumbCommand(EOSCamera camera, CameraItem fileItem) {
    super(camera, fileItem, false);
    objectOffset = 0;
    objectSize = 0;
  }

  @Override
  public void onExecute() {
    int status;
    CameraItem item = fileItem;

    try {
      // The main-thread check runs before any state change, so a rejected call leaves the item
      // untouched.
      if (needsMainThread()) {
        SdkException.throwIfError(268435974);
      }

      item.setPreviewState(3);

      // A one-entry list: a count of "1" and the object id under "ObjIDList-1".
      ImageLinkService.ExtensionalActionNameValue[] v =
          new ImageLinkService.ExtensionalActionNameValue[] {
              new ImageLinkService.ExtensionalActionNameValue("ListNum", Integer.toString(1), 0, 0),
              new ImageLinkService.ExtensionalActionNameValue("ObjIDList-" + 1, Integer.toString(item.objectId), 0, 0)};

      ImageLinkService.ExtensionalActionReferenceArgument ref =
          new ImageLinkService.ExtensionalActionReferenceArgument(v.length, v);

      ImageLinkService.ExtensionalActionIn extIn =
           new ImageLinkService.ExtensionalActionIn("ObjParsingExifHeaderList", 1, ref, null);
      ImageLinkManager commandSender = ImageLinkManager.instance;
      status = commandSender.sendCommand(255, extIn,
          new ThumbDownloadResponseListener(this), null);
      // Any nonzero status becomes the error code directly.
      SdkException.throwIfConditionMet(status != 0, new CameraErrorCode(status));

      CameraFolderItem item2 = (CameraFolderItem) fileItem;
      int bufferSize = item2.getBufferSize();
      int objectId = item.objectId;
      ImageLinkService.ObjectIDType objectIDType = new ImageLinkService.ObjectIDType(objectId, bufferSize);
      ImageLinkService.RequestObjectProperty requestObjectProperty = new ImageLinkService.RequestObjectProperty(objectIDType, 0L);
      // The result of this send is not examined; the item simply receives whatever values the two
      // fields hold afterwards.
      commandSender.sendCommand(21, requestObjectProperty,
        new DownloadThumbSizeListener(this), null);
      item.setFileSize(objectSize);
      item2.setProgress(objectOffset);
      item.setProtected(0);
    } catch (SdkException error) {
      this.status = error.error;

      // Codes 34 and 40 collapse into 268435973. Other codes keep the original error.
      switch (this.status.code) {
      case 268435974:
        this.status = new CameraErrorCode(268435974);
        break;

      case 34:
      case 40:
        this.status = new CameraErrorCode(268435973);
        break;
      }

    } catch (Exception error) {
      this.status = CameraErrorCode.ERROR_COMMON_5;
    }
  }

}

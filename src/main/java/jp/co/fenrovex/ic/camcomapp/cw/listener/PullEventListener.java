/*
 * Callbacks for the pull side: start and end, mode failure, image counts, object id lists,
 * thumbnail lists and data, large thumbnails, originals, progress, disconnect and NFC update
 * responses, grouped lists and camera readiness. Every callback except progressStatusNotify and
 * cameraReadyNotify carries a RequestCommand. PullEventNotifier calls one implementation and
 * passes the arguments straight through.
 */
package jp.co.fenrovex.ic.camcomapp.cw.listener;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;

public interface PullEventListener {
    void pullStartNotify(RequestCommand request);
    void pullEndNotify(RequestCommand request);
    void pullModeNGNotify(RequestCommand request);
    void imageCountNotify(RequestCommand request,int count);
    void idtypeListNotify(RequestCommand request,List<ImageLinkService.ObjectIDType> idtypeList,int start);
    void idtypeListEndNotify(RequestCommand request);
    void thumbnailListNotify(RequestCommand request,ArrayList<String> filenames,
    						 int start,ArrayList<Integer> objectIds,
    						 ArrayList<Integer> rotationInfo,ArrayList<Boolean> geotag,ArrayList<Boolean> importants);
    void thumbnailDataNotify(RequestCommand request,ArrayList<String> filenames,
    						 int start,ArrayList<Integer> objectIds,
    						 ArrayList<Integer> rotationInfo,ArrayList<Boolean> geotag,ArrayList<Boolean> importants);
    void largeThumbnailNotify(RequestCommand request,String filename,int orientaion,long fileSize);
    void originalImageNotify(RequestCommand request,String path);
    /**
     * Has no RequestCommand; the transfer is identified only by objectId and originalFlag.
     */
    void progressStatusNotify(int objectId,boolean originalFlag,int percent);

    void disconnectRspNotify(RequestCommand request, int retCode);

    void nfcUpdateRspNotify(RequestCommand request, int retCode, Object data);
    void groupedImageCountNotify(RequestCommand request, int count);
    void groupedIdtypeListNotify(RequestCommand request, List<ImageLinkService.GroupObjectIDType> idtypeList, int start);
    void cameraReadyNotify();
}

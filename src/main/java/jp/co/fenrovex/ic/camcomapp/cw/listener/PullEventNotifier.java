/*
 * Shared singleton that relays pull results to one PullEventListener. Each set method maps to the
 * listener callback of the matching name and passes its arguments unchanged, including the
 * caller's list objects, which are not copied here. A single slot holds the listener:
 * setPullEventListener replaces any earlier one and removePullEventListener clears it. Any event
 * raised while the slot is empty is discarded without error, so a listener must be registered
 * before a pull begins if it needs the start event.
 */
package jp.co.fenrovex.ic.camcomapp.cw.listener;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;

public class PullEventNotifier {

    private static PullEventNotifier pullEventNotifier = null;

    private PullEventListener pullEventListener;

    private PullEventNotifier() {
    }

    /**
     * Creates the instance on the first call; all callers then share its listener slot.
     */
    public static PullEventNotifier getInstance() {
        if (pullEventNotifier == null) {
            pullEventNotifier = new PullEventNotifier();
        }

        return pullEventNotifier;
    }

    /**
     * Fires pullStartNotify. Nothing is queued, so a listener registered after this call never
     * sees the event.
     */
    public void setPullStart(RequestCommand pullRequest) {
        if (pullEventListener != null) {
            pullEventListener.pullStartNotify(pullRequest);
        }

    }

    public void setPullEnd(RequestCommand pullRequest) {
        if (pullEventListener != null) {
            pullEventListener.pullEndNotify(pullRequest);
        }

    }

    public void setPullModeNG(RequestCommand pullRequest) {
        if (pullEventListener != null) {
            pullEventListener.pullModeNGNotify(pullRequest);
        }
    }

    public void setImageCount(RequestCommand pullRequest, int imageCount) {
        if (pullEventListener != null) {
            pullEventListener.imageCountNotify(pullRequest, imageCount);
        }
    }

    /**
     * The list reference and the start offset reach the listener as given; no bounds or null
     * checks happen here.
     */
    public void setIdtypeList(RequestCommand pullRequest, List<ImageLinkService.ObjectIDType> idTypeList, int start) {
        if (pullEventListener != null) {
            pullEventListener.idtypeListNotify(pullRequest, idTypeList, start);
        }
    }

    public void setIdtypeListEnd(RequestCommand pullRequest) {
        if (pullEventListener != null) {
            pullEventListener.idtypeListEndNotify(pullRequest);
        }
    }

    /**
     * The five lists are forwarded as the same objects, so later changes the caller makes to them
     * are visible to a listener that keeps them.
     */
    public void setThumbnailList(RequestCommand pullRequest, ArrayList<String> filenames,
    								int start, ArrayList<Integer> objectIds,
    								ArrayList<Integer> rotationInfo, ArrayList<Boolean> geotag, ArrayList<Boolean> importants) {
    	if (pullEventListener != null) {
    		pullEventListener.thumbnailListNotify(pullRequest, filenames, start, objectIds, rotationInfo, geotag, importants);
    	}
    }

    public void setThumbnailData(RequestCommand pullRequest, ArrayList<String> filenames,
    								int start, ArrayList<Integer> objectIds,
    								ArrayList<Integer> rotationInfo, ArrayList<Boolean> geotag, ArrayList<Boolean> importants) {
    	if (pullEventListener != null) {
    		pullEventListener.thumbnailDataNotify(pullRequest, filenames, start, objectIds, rotationInfo, geotag, importants);
    	}
    }

    public void setLargeThumbnail(RequestCommand pullRequest,String filename,int start,long fileSize) {
    	if (pullEventListener != null) {
    		pullEventListener.largeThumbnailNotify(pullRequest, filename, start, fileSize);
    	}
    }

    public void setOriginalImage(RequestCommand pullRequest,String filename) {
    	if (pullEventListener != null) {
    		pullEventListener.originalImageNotify(pullRequest, filename);
    	}
    }

    /**
     * Carries no RequestCommand; objectId and originalFlag are the only link to the transfer.
     */
    public void setProgressStatus(int objectId, boolean originalFlag, int percent) {
    	if (pullEventListener != null) {
    		pullEventListener.progressStatusNotify(objectId, originalFlag, percent);
    	}
    }

    /**
     * retCode is forwarded as is; this class does not interpret it.
     */
    public void setDisconnectRsp(RequestCommand request, int retCode) {
        if (pullEventListener != null) {
            pullEventListener.disconnectRspNotify(request, retCode);
        }
    }

    /**
     * data is an untyped Object that is passed through; the listener decides how to read it.
     */
    public void setNfcUpdateRsp(RequestCommand request, int retCode, Object data) {
        if (pullEventListener != null) {
            pullEventListener.nfcUpdateRspNotify(request, retCode, data);
        }
    }

    public void setPullEventListener(PullEventListener in_pullEventListener) {
        this.pullEventListener = in_pullEventListener;
    }

    /**
     * Returns null when no listener is registered, which lets callers test whether events will be
     * delivered.
     */
    public PullEventListener getPullEventListener() {
        return pullEventListener;
    }

    public void removePullEventListener() {
        pullEventListener = null;
    }

    public void setGroupedImageCount(RequestCommand pullRequest, int imageCount) {
        if (pullEventListener != null) {
            pullEventListener.groupedImageCountNotify(pullRequest, imageCount);
        }
    }

    public void setGroupedIdtypeList(RequestCommand pullRequest, List<ImageLinkService.GroupObjectIDType> idTypeList, int start) {
        if (pullEventListener != null) {
            pullEventListener.groupedIdtypeListNotify(pullRequest, idTypeList, start);
        }
    }

    /**
     * Takes no arguments; whether a listener is set is the only thing that decides delivery.
     */
    public void setCameraReady() {
        if (pullEventListener != null) {
            pullEventListener.cameraReadyNotify();
        }
    }
}

/*
 * Relays push events to two independent listeners: a PushStartEndListener for start and end, and a
 * PushReceptionListener for thumbnail, original and total-count reception. Each slot is set and
 * cleared separately, so registering one does not affect the other. An event for an empty slot is
 * dropped. The shared instance comes from getInstance and is created on the first call.
 */
package jp.co.fenrovex.ic.camcomapp.cw.listener;

public class PushEventNotifier {

    private static PushEventNotifier pushEventNotifier = null;

    private PushStartEndListener startEndListener;

    private PushReceptionListener receptionListener;

    private PushEventNotifier() {
    }

    public static PushEventNotifier getInstance() {
        if (pushEventNotifier == null) {
            pushEventNotifier = new PushEventNotifier();
        }

        return pushEventNotifier;
    }

    public void pushStart() {

        if (startEndListener != null) {
            startEndListener.pushStart();
        }

    }

    /**
     * The counts and the retry flag are passed through without checks.
     */
    public void pushEnd(int totalNumber, int captureNumber, boolean retry) {

        if (startEndListener != null) {
        	startEndListener.pushEnd(totalNumber, captureNumber, retry);
        }

    }

    /**
     * thumbnailData and tempFileName are handed on as references; a null thumbnail reaches the
     * listener as null.
     */
    public void receptionThumbnail(int totalNumber, int captureNumber,
            ReceptionThumbnailData thumbnailData, String tempFileName) {

        if (receptionListener != null) {
            receptionListener.receptionThumbnail(totalNumber,
                    captureNumber, thumbnailData, tempFileName);
        }
    }

    /**
     * All six values are passed on in the same order. The notifier computes nothing, so percent is
     * whatever the caller supplies.
     */
    public void receptionOriginal(int totalNumber, int captureNumber,
    								int transNumber, int percent, boolean isTransCodeImage,
								   String real) {

        if (receptionListener != null) {
            receptionListener.
					receptionOriginal(totalNumber, captureNumber, transNumber, percent, isTransCodeImage, real);
        }
    }

    public void receptionTotalCount(int totalNumber, int captureNumber) {

        if (receptionListener != null) {
            receptionListener.receptionTotalCount(totalNumber,
                    captureNumber);
        }
    }

    public void setPushStartEndListener(PushStartEndListener in_startEndListener) {
        this.startEndListener = in_startEndListener;
    }

    public void removePushStartEndListener() {
        startEndListener = null;
    }

    public void setPushReceptionListener(PushReceptionListener in_receptionListener) {
    	receptionListener = in_receptionListener;
    }

    public void removePushReceptionListener() {
    	receptionListener = null;
    }

}

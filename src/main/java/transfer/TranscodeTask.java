package transfer;

import com.fenrovex.eos.CameraItem;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

/**
 * One movie that the camera converts before it is downloaded: its state, progress (0 to 100),
 * the camera item and, when it is through, the path of the converted file or the error.
 */
public final class TranscodeTask {
    /** Converted; the download runs. */
    public static final int STATE_DOWNLOADING = 2;
    /** Done. */
    public static final int STATE_DONE = 3;
    /** A cancel was asked for. */
    public static final int STATE_CANCELING = 7;
    /** Canceled. */
    public static final int STATE_CANCELED = 8;

    public final CameraItem item;
    public int state;
    public int progress;
    public String path;
    public AccountCheckResult error;

    public TranscodeTask(CameraItem item) {
        this.item = item;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** Records the error the task ended with; the listener reports it. */
    public void setError(AccountCheckResult error) {
        this.error = error;
    }
}

/*
 * Receives the camera's size estimate for an item and uses it to choose how the item is
 * downloaded. An item already in state 7 or 8 is closed through finishCapture. A size of zero
 * sends the file through the plain transfer in state 2. A non-zero size that x4_2.b accepts starts
 * a camera transcode, and one it rejects fails the item with error 81. The step picks between two
 * handlers: one maps result codes 41 and 42 to item errors, and the other ignores failed results
 * and sets state 5 before transcoding.
 */
package app.transfer;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.CompletionListener;
import com.fenrovex.eos.EOSCore;
import com.google.android.gms.internal.measurement.x4_2;

import app.camera.ui.RemoteWorker;
import app.util.EventCodeMapper;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.capture.MultiCallback;
import jp.co.fenrovex.ic.cameraconnect.top.CameraCaptureController;

public final class DownloadSizeCallback implements CompletionListener {
    /**
     * Selects the handler in onCompleted: 0 for the first case, and any other value for the
     * default case.
     */
    public final int step;
    public final CameraCaptureController view;
    public final ImageItem item;
    public final CameraCaptureController sink;
    public final CameraItem source;

    public DownloadSizeCallback(CameraCaptureController view, ImageItem item, CameraCaptureController sink, CameraItem source, int step) {
        this.step = step;
        this.view = view;
        this.item = item;
        this.sink = sink;
        this.source = source;
    }

    @Override
    public final void onCompleted(CameraErrorCode result, Object value) {
        int i = step;
        CameraItem item2 = this.source;
        ImageItem item = this.item;
        CameraCaptureController sink = this.sink;
        CameraCaptureController view = this.view;

        switch (i) {
            case 0: {
                // value carries the estimate as a Long. It is only unboxed after the result code
                // is known to be 0.
                Long size = (Long) value;
                int state = item.state;
                int options = item.options;
                // States 7 and 8 take precedence over any result: the capture is closed and the
                // size is not looked at.
                if (state == 7 || state == 8) {
                    view.finishCapture(sink, item);
                    return;
                } else {
                    int resultCode = result.code;
                    // Only codes 41 and 42 become item errors (91 and 92) reported to the sink.
                    // Any other non-zero code leaves the item unchanged and notifies no one.
                    if (resultCode != 0) {
                        if (resultCode == 41) {
                            AccountCheckResult err = AccountCheckResult.fromCode(91);
                            item.setError(err);
                            sink.notifyCaptureFinished(item);
                            break;
                        } else if (resultCode == 42) {
                            AccountCheckResult err = AccountCheckResult.fromCode(92);
                            item.setError(err);
                            sink.notifyCaptureFinished(item);
                            break;
                        }
                        break;
                    }
                    // A non-zero size may lead to a transcode. A size of 0 takes the else branch,
                    // where the file is fetched as it is.
                    if (resultCode == 0 && size.longValue() != 0L) {
                        // Only an OK answer from x4_2.b for this size starts the transcode.
                        if (x4_2.b(size) == AccountCheckResult.OK) {
                            // The camera converts the movie first: cbController gets the answer to
                            // the start (a cancel while converting ends there), multi the progress,
                            // and at 100 multi downloads the converted file.
                            CameraCaptureController cbController = new CameraCaptureController(13, this);
                            MultiCallback multi = new MultiCallback(20, this);
                            EOSCore.instance.camera.startTranscode(item2, false, cbController, multi);
                            break;
                        }
                        // A rejected size fails the item with error 81. When options match 3 or 4
                        // through EventCodeMapper, the camera's transcode mode is also set back to
                        // 0.
                        item.setError(AccountCheckResult.fromCode(81));
                        sink.notifyCaptureFinished(item);
                        if (EventCodeMapper.matches(options, 3) || EventCodeMapper.matches(options, 4)) {
                            EOSCore.instance.camera.setTranscodeMode(0, false, null);
                        }
                        break;
                    } else {
                        Object[] objArr = new Object[] { size };
                        String.format("downloadTransCodeImage - EOS_ERR_TRANS_CODE_ESTIMATE_SIZE:%d", objArr);
                        // The state is set to 2 before handleCaptureResult and startFileTransfer,
                        // so both see the item in its new state.
                        item.setState(2);
                        sink.handleCaptureResult(item);
                        CameraCaptureController.startFileTransfer(view, item, sink);
                        return;
                    }
                }
            }
            default: {
                // Same checks as step 0, but a non-zero result code returns without setting any
                // error or notifying the sink.
                Long size = (Long) value;
                int state = item.state;
                if (state == 7 || state == 8) {
                    view.finishCapture(sink, item);
                    return;
                } else {
                    int resultCode = result.code;
                    if (resultCode != 0) {
                        return;
                    }
                    if (resultCode == 0 && size.longValue() != 0L) {
                        if (x4_2.b(size) == AccountCheckResult.OK) {
                            // The item enters state 5 before the transcode starts. The
                            // RemoteWorker is built with the item's name and passed in the same
                            // position as cbController in step 0.
                            item.setState(5);
                            String name = item.name;
                            RemoteWorker worker = new RemoteWorker(19, this, name, false);
                            CameraCaptureController cb2 = new CameraCaptureController(16, this);
                            EOSCore.instance.camera.startTranscode(item2, false, worker, cb2);
                            return;
                        }
                        // Unlike step 0, a rejected size here does not reset the camera's
                        // transcode mode.
                        item.setError(AccountCheckResult.fromCode(81));
                        sink.notifyCaptureFinished(item);
                        return;
                    } else {
                        item.setState(2);
                        sink.handleCaptureResult(item);
                        CameraCaptureController.startFileTransfer(view, item, sink);
                        return;
                    }
                }
            }
        }
    }
}

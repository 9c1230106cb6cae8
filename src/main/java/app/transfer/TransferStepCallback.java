/*
 * Handles the camera's answer to one transfer of an ImageItem, records the outcome on the item and
 * reports it to the sink controller. The step picks one of five nearly identical handlers, which
 * differ in the error given when no name is found and in a few result codes. Each handler drops
 * answers for an item that no longer matches the current camera. It then short-circuits on queue
 * state 2 with a non-downloadable item, or on item state 8, and otherwise switches on the result
 * code. After that switch, the listener stored in view.target gets the item once and is then
 * cleared.
 */
package app.transfer;

import transfer.DownloadController;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.CameraState2;
import com.fenrovex.eos.EosFormat;

import app.util.EventCodeMapper;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.top.CameraCaptureController;

public final class TransferStepCallback implements CameraState2 {
    /**
     * Selects the handler in onComplete: 0 to 3 have their own cases, and any other value,
     * including 4 from the second constructor, uses the default case.
     */
    public final int step;
    public final CameraCaptureController view;
    public final ImageItem item;
    public final CameraCaptureController sink;
    /**
     * A CameraItem for steps 0 to 3, which supplies the finished name. The default case reads it
     * as a String name instead.
     */
    public final Object argument;
    /**
     * When true, the name comes from getDescription; otherwise it comes from getName.
     */
    public final boolean useSecondary;

    public TransferStepCallback(CameraCaptureController view, ImageItem item, CameraCaptureController sink,
                                boolean useSecondary, CameraItem arg, int step) {
        this.step = step;
        this.view = view;
        this.item = item;
        this.sink = sink;
        this.useSecondary = useSecondary;
        this.argument = arg;
    }

    @Override
    public final void onComplete(CameraErrorCode result) {
        int currentStep = step;
        boolean useSecondary = this.useSecondary;
        ImageItem item = this.item;
        CameraCaptureController view = this.view;
        CameraCaptureController sink = this.sink;
        Object argument = this.argument;

        switch (currentStep) {
            case 0: {
                CameraItem sourceItem = (CameraItem) argument;
                // When matchesCurrentCamera rejects the item, the answer leaves the item, the sink
                // and the listener untouched.
                if (!CameraCaptureController.matchesCurrentCamera(view, item)) break;

                DownloadController manager = DownloadController.getInstance();
                // With queue state 2, a non-downloadable item and code 0x10000206, the sink is
                // only notified. The item keeps its state and the listener below is not called.
                if (manager.queueState == 2 && !item.downloadable && result.code == 0x10000206) {
                    sink.notifyCaptureFinished(item);
                } else if (EventCodeMapper.matches(item.state, 8)) {
                    sink.notifyCaptureFinished(item);
                } else {
                    // Codes other than 0, 0x10000206, 0x10000205 and 5 change nothing here but
                    // still reach the listener call below.
                    switch (result.code) {
                        case 0:
                            // An item in state 7 goes to finishCapture and the method returns, so
                            // the listener is skipped on this path.
                            if (EventCodeMapper.matches(item.state, 7)) {
                                view.finishCapture(sink, item);
                                return;
                            }
                            String name;
                            if (useSecondary) {
                                name = sourceItem.getDescription();
                            } else {
                                name = sourceItem.getName();
                            }
                            // A found name completes the item: percent becomes 100, the state
                            // becomes 3 and the name is stored before the sink is told.
                            if (name != null) {
                                item.percent = 100;
                                item.setState(3);
                                item.name = name;
                                sink.notifyCaptureFinished(item);
                            } else {
                                // With no name, step 0 fails the item with error 84.
                                AccountCheckResult err = AccountCheckResult.fromCode(84);
                                item.setError(err);
                                sink.notifyCaptureFinished(item);
                            }
                            break;
                        // 0x10000206 moves the item to state 8, 0x10000205 fails it with error 81,
                        // and code 5 changes nothing.
                        case 0x10000206:
                            item.setState(8);
                            sink.notifyCaptureFinished(item);
                            break;
                        case 0x10000205:
                            AccountCheckResult err2 = AccountCheckResult.fromCode(81);
                            item.setError(err2);
                            sink.notifyCaptureFinished(item);
                            break;
                        case 5:
                            break;
                    }
                    // view.target holds the listener for a single use. Clearing it after the call
                    // means a later answer does not call it again.
                    ItemReadyListener listener = (ItemReadyListener) view.target;
                    if (listener != null) {
                        listener.onItemReady(item);
                        view.target = null;
                    }
                }
                break;
            }
            // Same flow as step 0. Only the error for a missing name differs, which is 86 here.
            case 1: {
                CameraItem sourceItem = (CameraItem) argument;
                if (!CameraCaptureController.matchesCurrentCamera(view, item)) break;

                DownloadController manager = DownloadController.getInstance();
                // The same short-circuit test as in step 0, kept in a local variable.
                boolean cancelTransfer = manager.queueState == 2 && !item.downloadable && result.code == 0x10000206;

                if (cancelTransfer) {
                    sink.notifyCaptureFinished(item);
                } else if (EventCodeMapper.matches(item.state, 8)) {
                    sink.notifyCaptureFinished(item);
                } else {
                    switch (result.code) {
                        case 0:
                            if (EventCodeMapper.matches(item.state, 7)) {
                                view.finishCapture(sink, item);
                                return;
                            }
                            String name;
                            if (useSecondary) {
                                name = sourceItem.getDescription();
                            } else {
                                name = sourceItem.getName();
                            }
                            if (name != null) {
                                item.percent = 100;
                                item.setState(3);
                                item.name = name;
                                sink.notifyCaptureFinished(item);
                            } else {
                                AccountCheckResult err3 = AccountCheckResult.fromCode(86);
                                item.setError(err3);
                                sink.notifyCaptureFinished(item);
                            }
                            break;
                        case 0x10000206:
                            item.setState(8);
                            sink.notifyCaptureFinished(item);
                            break;
                        case 0x10000205:
                            AccountCheckResult err4 = AccountCheckResult.fromCode(81);
                            item.setError(err4);
                            sink.notifyCaptureFinished(item);
                            break;
                        case 5:
                            break;
                    }
                    ItemReadyListener listener = (ItemReadyListener) view.target;
                    if (listener != null) {
                        listener.onItemReady(item);
                        view.target = null;
                    }
                }
                break;
            }
            // Step 2 also uses error 86 for a missing name. It has no case for 0x10000205 and
            // reacts to code 2 by starting another transfer.
            case 2: {
                CameraItem sourceItem = (CameraItem) argument;
                if (!CameraCaptureController.matchesCurrentCamera(view, item)) break;

                DownloadController manager = DownloadController.getInstance();
                if (manager.queueState == 2 && !item.downloadable && result.code == 0x10000206) {
                    sink.notifyCaptureFinished(item);
                } else if (EventCodeMapper.matches(item.state, 8)) {
                    sink.notifyCaptureFinished(item);
                } else {
                    switch (result.code) {
                        case 0:
                            if (EventCodeMapper.matches(item.state, 7)) {
                                view.finishCapture(sink, item);
                                return;
                            }
                            String name;
                            if (useSecondary) {
                                name = sourceItem.getDescription();
                            } else {
                                name = sourceItem.getName();
                            }
                            if (name != null) {
                                item.percent = 100;
                                item.setState(3);
                                item.name = name;
                                sink.notifyCaptureFinished(item);
                            } else {
                                AccountCheckResult err5 = AccountCheckResult.fromCode(86);
                                item.setError(err5);
                                sink.notifyCaptureFinished(item);
                            }
                            break;
                        // Code 2 starts another transfer chosen by format. A CR3 item goes through
                        // startItemTransfer with false, and a JPEG item is marked converted and
                        // goes through startFileTransfer. Other formats do nothing, and the sink
                        // is not notified on this path.
                        case 2:
                            EosFormat format = item.source.format;
                            if (format == EosFormat.EOS_FORMAT_CR3) {
                                CameraCaptureController.startItemTransfer(view, item, false, sink);
                            } else if (format == EosFormat.EOS_FORMAT_JPEG) {
                                item.converted = true;
                                CameraCaptureController.startFileTransfer(view, item, sink);
                            }
                            break;
                        case 5:
                            break;
                        case 0x10000206:
                            item.setState(8);
                            sink.notifyCaptureFinished(item);
                            break;
                    }
                    // The listener is called here even when code 2 has just started another
                    // transfer.
                    ItemReadyListener listener = (ItemReadyListener) view.target;
                    if (listener != null) {
                        listener.onItemReady(item);
                        view.target = null;
                    }
                }
                break;
            }
            // Same flow as step 0, with error 83 for a missing name.
            case 3: {
                CameraItem sourceItem = (CameraItem) argument;
                if (!CameraCaptureController.matchesCurrentCamera(view, item)) break;

                DownloadController manager = DownloadController.getInstance();
                boolean cancelTransfer = manager.queueState == 2 && !item.downloadable && result.code == 0x10000206;

                if (cancelTransfer) {
                    sink.notifyCaptureFinished(item);
                } else if (EventCodeMapper.matches(item.state, 8)) {
                    sink.notifyCaptureFinished(item);
                } else {
                    switch (result.code) {
                        case 0:
                            if (EventCodeMapper.matches(item.state, 7)) {
                                view.finishCapture(sink, item);
                                return;
                            }
                            String name;
                            if (useSecondary) {
                                name = sourceItem.getDescription();
                            } else {
                                name = sourceItem.getName();
                            }
                            if (name != null) {
                                item.percent = 100;
                                item.setState(3);
                                item.name = name;
                                sink.notifyCaptureFinished(item);
                            } else {
                                AccountCheckResult err6 = AccountCheckResult.fromCode(83);
                                item.setError(err6);
                                sink.notifyCaptureFinished(item);
                            }
                            break;
                        case 0x10000206:
                            item.setState(8);
                            sink.notifyCaptureFinished(item);
                            break;
                        case 0x10000205:
                            AccountCheckResult err7 = AccountCheckResult.fromCode(81);
                            item.setError(err7);
                            sink.notifyCaptureFinished(item);
                            break;
                        case 5:
                            break;
                    }
                    ItemReadyListener listener = (ItemReadyListener) view.target;
                    if (listener != null) {
                        listener.onItemReady(item);
                        view.target = null;
                    }
                }
                break;
            }
            // Reached with step 4 from the second constructor. The name arrives as the String
            // argument, and null means the item's own source has to supply it.
            default: {
                String name = (String) argument;
                if (!CameraCaptureController.matchesCurrentCamera(view, item)) break;

                DownloadController manager = DownloadController.getInstance();
                if (manager.queueState == 2 && !item.downloadable && result.code == 0x10000206) {
                    sink.notifyCaptureFinished(item);
                } else if (EventCodeMapper.matches(item.state, 8)) {
                    // For a source whose mediaType is 3, the temporary file is deleted before the
                    // item is reported. The same happens for code 0x10000206 below.
                    if (item.source.mediaType == 3) {
                        CameraCaptureController.deleteTempFile(view, item);
                    }
                    sink.notifyCaptureFinished(item);
                } else {
                    switch (result.code) {
                        case 0:
                            if (EventCodeMapper.matches(item.state, 7)) {
                                view.finishCapture(sink, item);
                                return;
                            }
                            // A given name is used first. Percent and state are set here, and the
                            // single notify at the end of this case reports them.
                            if (name != null) {
                                item.percent = 100;
                                item.setState(3);
                                item.name = name;
                            } else {
                                // Without a given name, the item's source supplies one, chosen by
                                // useSecondary as in the other steps.
                                String desc;
                                if (useSecondary) {
                                    desc = item.source.getDescription();
                                } else {
                                    desc = item.source.getName();
                                }
                                if (desc != null) {
                                    item.name = desc;
                                    item.percent = 100;
                                    item.setState(3);
                                } else {
                                    // When no name can be found, the item gets error 85, the sink
                                    // is notified and the listener below still runs.
                                    AccountCheckResult err8 = AccountCheckResult.fromCode(85);
                                    item.setError(err8);
                                    sink.notifyCaptureFinished(item);
                                    break;
                                }
                            }
                            sink.notifyCaptureFinished(item);
                            break;
                        case 0x10000206:
                            if (item.source.mediaType == 3) {
                                CameraCaptureController.deleteTempFile(view, item);
                            }
                            item.setState(8);
                            sink.notifyCaptureFinished(item);
                            break;
                        case 0x10000205:
                            AccountCheckResult err9 = AccountCheckResult.fromCode(81);
                            item.setError(err9);
                            sink.notifyCaptureFinished(item);
                            break;
                        case 5:
                            break;
                    }
                    ItemReadyListener listener = (ItemReadyListener) view.target;
                    if (listener != null) {
                        listener.onItemReady(item);
                        view.target = null;
                    }
                }
                break;
            }
        }
    }

    /**
     * Fixes the step at 4, which onComplete handles in its default case, and stores the String
     * name as the argument.
     */
    public TransferStepCallback(CameraCaptureController view, ImageItem item, CameraCaptureController sink,
                                String argument, boolean useSecondary) {
        this.step = 4;
        this.view = view;
        this.item = item;
        this.sink = sink;
        this.argument = argument;
        this.useSecondary = useSecondary;
    }
}

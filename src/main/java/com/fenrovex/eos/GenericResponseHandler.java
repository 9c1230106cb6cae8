/*
 * Serves as a shared callback for several unrelated steps. kind selects the behaviour, and target
 * holds the object it acts on, whose type must match that kind. As a BLE data listener it requests
 * camera info. As a completion callback it sets the ImageLink manager's state. As a command-result
 * callback it handles object-exists, directory-tree, category-info and timestamp results, and
 * executeCommand serves ImageLink download and transcode commands. The int[] constructor instead
 * builds an EosFormat array as its target.
 */
package com.fenrovex.eos;

import java.util.HashMap;
import java.util.LinkedList;

public final class GenericResponseHandler implements ResponseCallback, DataListener, CameraState2 {
    /**
     * Depending on the entry point and kind, this is cast to CameraCallbackRouter,
     * ImageLinkRequestListener, CompletionListener, CameraEventHandler2, EOSItemDatabase,
     * ImageLinkCamera or an ImageLink command, so a mismatched pair throws ClassCastException.
     */
    public final Object target;
    public final int kind;
    @Override
    public void onDataReceived(int operationCode, byte[] data) {
        // The received code and data are not read. target must be a CameraCallbackRouter whose
        // owner holds the command builder.
        CameraCallbackRouter delegate = (CameraCallbackRouter) target;
        BleConnection2 conn = delegate.owner;
        BleCommandBuilder commandBuilder = conn.commandBuilder;
        // Each request below stores this new kind-6 handler, which wraps this one, as the
        // builder's pendingCommand.
        GenericResponseHandler callback = new GenericResponseHandler(6, this);
        boolean sent = false;
        // Requests are made only when there is a write characteristic and no command is already
        // pending. Otherwise sent stays false.
        if (commandBuilder.writeChar != null && commandBuilder.pendingCommand == null) {
            if (commandBuilder.hasNameParts) {
                commandBuilder.pendingCommand = callback;
                boolean firstHalfSent = commandBuilder.sendCommand(BleParameterType.MODEL_NAME_1ST_HALF, null);
                BleCameraManager.log("requestGetCameraInfo(): SS_CP_OP_CODE.MODEL_NAME_1ST_HALF");
                boolean secondHalfSent = commandBuilder.sendCommand(BleParameterType.MODEL_NAME_2ND_HALF, null);
                BleCameraManager.log("requestGetCameraInfo(): SS_CP_OP_CODE.MODEL_NAME_2ND_HALF");
                // Both model-name halves must be sent for this step to count as sent.
                sent = firstHalfSent && secondHalfSent;
            }
            if (commandBuilder.hasDuration) {
                commandBuilder.pendingCommand = callback;
                // Each later feature flag overwrites sent, so when several flags are set only the
                // last request decides it. For example, if both name halves are sent but this
                // request fails, sent is false.
                sent = commandBuilder.sendCommand(BleParameterType.WIFI_FREQUENCY_BANDWIDTH, null);
                BleCameraManager.log("requestGetCameraInfo(): SS_CP_OP_CODE.WIFI_FREQUENCY_BANDWIDTH");
            }
            if (commandBuilder.requiresPin) {
                commandBuilder.pendingCommand = callback;
                sent = commandBuilder.sendCommand(BleParameterType.WIFI_CAMERA_AP_FREQUENCY_BANDWIDTH, null);
            }
        }
        // If no request went out, for any of the reasons above, BleConnection2.notifyReady is
        // called for the owner straight away.
        if (!sent) {
            BleConnection2.notifyReady(conn);
        }
    }
    @Override
    public void onComplete(CameraErrorCode status) {
        if (ImageLinkManager.trueValue) {
            int code = status.code;
        }
        // Only success sets the ImageLink manager's state to 4, and target must be an
        // ImageLinkRequestListener.
        if (status.code == 0) {
            ImageLinkRequestListener item = (ImageLinkRequestListener) this.target;
            item.manager.state = 4;
        }
    }
    @Override
    public void onResponse(AsyncCommand command) {
        switch (this.kind) {
            // Kinds other than 0, 1 and 9 expect a TimestampTask and an ImageLinkCamera target,
            // and they copy the timestamp into captureDate only on success.
            default:
                if (command.status.code == 0) {
                    ((ImageLinkCamera) this.target).captureDate = ((TimestampTask) command).timestamp;
                    return;
                }
                return;
            // The status and the exists flag are reported even when the command failed.
            case 0:
                CompletionListener callback = (CompletionListener) this.target;
                EOSCamera.notifyResult(callback, command.status, ((EOSGetCameraObjectExistCommand) command).exists);
                return;
            // Only the first directory item is passed on, and only when the command succeeded and
            // that item is not null. An empty list does nothing.
            case 1:
                if (command.status.code == 0) {
                    LinkedList items = ((EOSDirectoryTreeCommand) command).directoryItems;
                    if (items.size() != 0) {
                        CameraItem item = (CameraItem) items.get(0);
                        if (item != null) {
                            CameraEventHandler2 handler = (CameraEventHandler2) this.target;
                            handler.onItemAdded(item);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 9:
                EOSItemDatabase db = (EOSItemDatabase) this.target;
                if (!(((CategoryInfoDownloadCommand) command).status.code == 0)) {
                    return;
                }
                // On success cachedGrouping is cleared whether or not the change event below is
                // sent.
                db.cachedGrouping = null;
                // The change event with info 16 is sent only when bit 0x10 of sortIndex is set.
                // The map stores the item database under EOS_ITEM_DATABASE.
                if ((db.sortIndex & 0x10) != 0) {
                    HashMap ev = new HashMap();
                    ev.put("EOS_ITEM_DATABASE", db);
                    ev.put("EOS_CHANGE_INFO", 16);
                    CameraEventTask2 task = new CameraEventTask2(56, 1, ev);
                    EventBus bus = EventBus.instance;
                    EOSCamera cam = ((BaseCameraCommand) command).camera;
                    bus.dispatch(EventType.EOS_CAMERA_EVENT, cam, task);
                }
                return;
        }
    }
    /**
     * For kind 2, kind 3 and any other kind, target is an ImageLink download, resize-download or
     * transcode command. The method returns 0 when that command does not need the main thread, and
     * otherwise returns the result of sendStatusRequest.
     */
    public int executeCommand() {
        switch (this.kind) {
            case 2:
                IMLDownloadImageCommand cmd = (IMLDownloadImageCommand) this.target;
                if (!cmd.needsMainThread()) {
                    return 0;
                }
                ImageLinkManager im = ImageLinkManager.instance;
                return im.sendStatusRequest();
            case 3:
                IMLDownloadResizeImageCommand resizeCmd = (IMLDownloadResizeImageCommand) this.target;
                if (!resizeCmd.needsMainThread()) {
                    return 0;
                }
                ImageLinkManager imOne = ImageLinkManager.instance;
                return imOne.sendStatusRequest();
            default:
                IMLStartTranscodeCommand transcodeCommand = (IMLStartTranscodeCommand) this.target;
                if (!transcodeCommand.needsMainThread()) {
                    return 0;
                }
                ImageLinkManager imLink = ImageLinkManager.instance;
                return imLink.sendStatusRequest();
        }
    }
    public GenericResponseHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
    /**
     * Behaves like kind 0 with the callback as target, and the camera is not stored.
     */
    public GenericResponseHandler(EOSCamera camera, CompletionListener callback) {
        this.kind = 0;
        this.target = callback;
    }
    /**
     * Maps raw format codes to EosFormat. Every unlisted code becomes EOS_FORMAT_UNKNOWN, so the
     * array matches the input length and holds no nulls.
     */
    public GenericResponseHandler(int[] formats) {
        EosFormat fmt;
        this.kind = 8;
        EosFormat[] formatsArr = new EosFormat[formats.length];
        this.target = formatsArr;
        // For example, {45313, 12299, 1} becomes CRW, AVI, UNKNOWN, and 45316 and 45317 both
        // become MOV.
        for (int i = 0; i < formatsArr.length; i++) {
            int raw = formats[i];
            switch (raw) {
                case 45313:
                    fmt = EosFormat.EOS_FORMAT_CRW;
                    formatsArr[i] = fmt;
                    break;
                case 45315:
                    fmt = EosFormat.EOS_FORMAT_CR2;
                    formatsArr[i] = fmt;
                    break;
                default:
                    switch (raw) {
                        case 12298:
                        case 12299:
                            fmt = EosFormat.EOS_FORMAT_AVI;
                            formatsArr[i] = fmt;
                            break;
                        case 45316:
                        case 45317:
                            fmt = EosFormat.EOS_FORMAT_MOV;
                            formatsArr[i] = fmt;
                            break;
                        default:
                            switch (raw) {
                                case 47490:
                                    fmt = EosFormat.EOS_FORMAT_MP4;
                                    formatsArr[i] = fmt;
                                    break;
                                default:
                                    fmt = EosFormat.EOS_FORMAT_UNKNOWN;
                                    formatsArr[i] = fmt;
                                    break;
                            }
                    }
            }
        }
    }
}

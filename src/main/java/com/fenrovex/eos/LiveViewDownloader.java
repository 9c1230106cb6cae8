/*
 * Runs one live-view download step. SDK.DownloadLiveViewData fills EvfFrameThread's shared static
 * containers, and each optional slot is unpacked with a default. Focus info is queried next, and
 * when the VR lens conditions hold the JPEG is decoded and passed to the SDK's VR translation. The
 * result is built into a LiveViewFrame and posted as event 7 to the frame thread's handler. A
 * 41225 result instead marks the thread paused. An SdkException's error, or ERROR_COMMON_5 for any
 * other exception, is stored in status instead of being thrown.
 */
package com.fenrovex.eos;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.EnumSet;

public final class LiveViewDownloader extends BaseCameraCommand {

    /**
     * This is the frame thread that receives the results. Its paused flag, pixel buffers and
     * cached translation keys are read and updated on each run.
     */
    public final EvfFrameThread liveView;

    public LiveViewDownloader(EOSCamera camera, EvfFrameThread evf) {
        // The command is tagged as both a camera command and a live-view download command.
        super(camera, EnumSet.of(CommandType.CameraCommand, CommandType.DownloadEvfCommand));
        liveView = evf;
    }

    @Override
    public final void onExecute() {
        try {
            // With a zero camera reference nothing happens and status is left untouched.
            if (camera.cameraRef != 0L) {
                int result;
                result = SDK.DownloadLiveViewData(camera.cameraRef, EvfFrameThread.sharedBuffer,
                        EvfFrameThread.containerSlot1, EvfFrameThread.containerSlot2,
                        EvfFrameThread.containerSlot3, EvfFrameThread.containerSlot4,
                        EvfFrameThread.containerSlot5, EvfFrameThread.containerSlot6,
                        EvfFrameThread.containerSlot7, EvfFrameThread.containerSlot8,
                        EvfFrameThread.containerSlot9, EvfFrameThread.containerSlot10,
                        EvfFrameThread.containerSlot11, EvfFrameThread.containerSlot12,
                        EvfFrameThread.containerSlot13, EvfFrameThread.containerSlot14,
                        EvfFrameThread.containerSlot15);
                // A result of 128 becomes a thrown SdkException whose error ends up in status.
                // Non-zero results other than 41225 fall through and do nothing.
                SdkException.throwIfConditionMet(result == 128, new CameraErrorCode(128));
                // Paused is cleared under the liveView lock, the same lock the 41225 branch uses
                // to set it.
                if (result == 0) {
                    synchronized (liveView) {
                        liveView.paused = false;
                    }

                    // Each slot may be empty. The defaults are null rects and objects, focusMode
                    // 1, the three ints 0, and indices 3 and 0.
                    byte[] image = (byte[]) EvfFrameThread.sharedBuffer.getObject();
                    Rect evfRect = EvfFrameThread.containerSlot1.getObject() != null
                            ? (Rect) EvfFrameThread.containerSlot1.getObject() : null;
                    Rect coordinateRect = EvfFrameThread.containerSlot2.getObject() != null
                            ? (Rect) EvfFrameThread.containerSlot2.getObject() : null;
                    // focusMode defaults to 1, the only value for which VR translation can run
                    // further down.
                    int focusMode = EvfFrameThread.containerSlot4.getObject() != null
                            ? (Integer) EvfFrameThread.containerSlot4.getObject() : 1;
                    EOSData.EOSSize imageSize;
                    // Only the width and height of this rect are kept; for example, Rect(0, 0,
                    // 960, 640) gives a size of 960 by 640.
                    if (EvfFrameThread.containerSlot3.getObject() != null) {
                        int sizeWidth = ((Rect) EvfFrameThread.containerSlot3.getObject()).width();
                        int sizeHeight = ((Rect) EvfFrameThread.containerSlot3.getObject()).height();
                        imageSize = new EOSData.EOSSize(sizeWidth, sizeHeight);
                    } else {
                        imageSize = null;
                    }
                    int frameSizeData = EvfFrameThread.containerSlot5.getObject() != null
                            ? ((Integer) EvfFrameThread.containerSlot5.getObject()).intValue() : 0;
                    int contPriorSkip = EvfFrameThread.containerSlot6.getObject() != null
                            ? ((Integer) EvfFrameThread.containerSlot6.getObject()).intValue() : 0;
                    int rawScale = EvfFrameThread.containerSlot7.getObject() != null
                            ? ((Integer) EvfFrameThread.containerSlot7.getObject()).intValue() : 0;
                    ConditionMask conditionMask;
                    if (EvfFrameThread.containerSlot8.getObject() != null) {
                        int[] values = (int[]) EvfFrameThread.containerSlot8.getObject();
                        // The array in slot 8 must hold at least five ints, or indexing throws and
                        // status becomes ERROR_COMMON_5.
                        conditionMask = new ConditionMask(values[0], values[1], values[2], values[3], values[4]);
                    } else {
                        conditionMask = null;
                    }
                    Rect overlayRect = EvfFrameThread.containerSlot9.getObject() != null
                            ? (Rect) EvfFrameThread.containerSlot9.getObject() : null;
                    Rect boundsRect = EvfFrameThread.containerSlot10.getObject() != null
                            ? (Rect) EvfFrameThread.containerSlot10.getObject() : null;
                    int primaryIndex;
                    int secondaryIndex;
                    if (EvfFrameThread.containerSlot11.getObject() != null) {
                        int[] pair = (int[]) EvfFrameThread.containerSlot11.getObject();
                        primaryIndex = pair[0];
                        secondaryIndex = pair[1];
                    } else {
                        primaryIndex = 3;
                        secondaryIndex = 0;
                    }
                    if (EvfFrameThread.containerSlot12.getObject() != null) {
                        EOSData.EOSLensDistanceStaticData staticData =
                                (EOSData.EOSLensDistanceStaticData) EvfFrameThread.containerSlot12.getObject();
                    }
                    if (EvfFrameThread.containerSlot13.getObject() != null) {
                        EOSData.EOSLensDistanceDynamicData dynamicData =
                                (EOSData.EOSLensDistanceDynamicData) EvfFrameThread.containerSlot13.getObject();
                    }
                    if (EvfFrameThread.containerSlot14.getObject() != null) {
                        // The capability flags are overwritten only when the slot is filled;
                        // otherwise the camera keeps its earlier value.
                        camera.capabilityFlags = ((Integer) EvfFrameThread.containerSlot14.getObject()).intValue();
                    }
                    EOSData.EOSVRLensData vrData = EvfFrameThread.containerSlot15.getObject() != null
                            ? (EOSData.EOSVRLensData) EvfFrameThread.containerSlot15.getObject() : null;

                    // Focus info comes from a separate call into slot 16, and 128 aborts just as
                    // it does for the download. Any other failure yields null, which is still
                    // stored on the camera and replaces the earlier value.
                    int focusResult = SDK.GetFocusInfo(camera.cameraRef, EvfFrameThread.containerSlot16);
                    SdkException.throwIfConditionMet(focusResult == 128, new CameraErrorCode(128));
                    EOSData.EOSFocusInfoData focusInfo;
                    if (focusResult == 0 && EvfFrameThread.containerSlot16.getObject() != null) {
                        focusInfo = (EOSData.EOSFocusInfoData) EvfFrameThread.containerSlot16.getObject();
                    } else {
                        focusInfo = null;
                    }
                    camera.focusInfo = focusInfo;

                    // These are local copies of the thread's flags; ready may be forced false
                    // below without changing the thread's own flag.
                    boolean active = liveView.liveViewActive;
                    boolean ready = liveView.liveViewReady;
                    boolean translate;
                    int vrMode;
                    // Translation needs a JPEG, VR data with a non-zero status and focusMode 1. If
                    // status bit 4 is set, ready is cleared. For example, status 6 with active
                    // false gives translate false, while status 2 with ready true gives translate
                    // true.
                    if (image != null && vrData != null && (vrMode = vrData.statusCode) != 0 && focusMode == 1) {
                        if ((vrMode & 4) == 4)
                            ready = false;
                        translate = active || ready;
                    } else {
                        translate = false;
                    }

                    int vrWidth;
                    int vrHeight;
                    byte[] vrImage;
                    if (translate) {
                        // decode the JPEG frame so its pixels can be passed to the VR translation
                        LiveViewFrameBuilder decodeBuilder = new LiveViewFrameBuilder();
                        // The JPEG is decoded only to get raw pixels; a null bitmap throws.
                        decodeBuilder.jpegData = image;
                        Bitmap bitmap = new LiveViewFrame(decodeBuilder).decodeImage();
                        SdkException.throwIfNull(bitmap);
                        vrWidth = bitmap.getWidth();
                        vrHeight = bitmap.getHeight();

                        ByteBuffer buffer = liveView.buffer;
                        // The buffer is reused when it holds at least 4 bytes per pixel, so 960 by
                        // 640 needs 2,457,600 bytes. A larger buffer from an earlier frame is kept
                        // as is.
                        if (buffer == null || buffer.limit() < vrWidth * vrHeight * 4) {
                            buffer = ByteBuffer.allocate(vrWidth * vrHeight * 4);
                            liveView.buffer = buffer;
                        }

                        // The bitmap is recycled straight after its pixels are copied, and the
                        // flip resets the position to 0 with the limit at the bytes written.
                        bitmap.copyPixelsToBuffer(buffer);
                        bitmap.recycle();

                        ((Buffer) buffer).flip();

                        // lens rects and output buffer are only rebuilt when size, mode or lens changed
                        int[] lensRects;
                        boolean refresh;
                        // These fields cache the last translation's width, height, active, ready,
                        // focus mode and drive mode. When all six match, refresh is false and no
                        // lens rects are sent.
                        if (liveView.bufferOffset == vrWidth &&
                                liveView.bufferLength == vrHeight &&
                                liveView.hasFrame == active &&
                                liveView.lensDataStale == ready &&
                                liveView.reserved1 == vrData.focusMode &&
                                liveView.reserved2 == vrData.driveMode) {
                            refresh = false;
                            lensRects = null;
                        } else {
                            lensRects = EvfFrameThread.scaleLensRects(vrData, coordinateRect, vrWidth, vrHeight);
                            // The output array holds 8 bytes per pixel, so 960 by 640 needs
                            // 4,915,200 bytes. It is reallocated whenever its length differs,
                            // including when it would shrink.
                            if (liveView.data == null || liveView.data.length != vrWidth * vrHeight * 8) {
                                liveView.data = new byte[vrWidth * vrHeight * 8];
                            }
                            refresh = true;
                        }

                        SDK.ObjectContainer container = new SDK.ObjectContainer();
                        // The whole backing array is passed, not just the flipped region, along
                        // with the explicit width and height.
                        int translateResult = SDK.GetVRTranslateImageByte(camera.cameraRef, liveView.buffer.array(),
                                vrWidth, vrHeight, active, ready, refresh, lensRects, liveView.data, container);
                        SdkException.throwIfError(translateResult);

                        // The cache keys are updated after the call, so the next frame is compared
                        // against this one.
                        liveView.bufferOffset = vrWidth;
                        liveView.bufferLength = vrHeight;

                        liveView.hasFrame = active;
                        liveView.lensDataStale = ready;

                        liveView.reserved1 = vrData.focusMode;
                        liveView.reserved2 = vrData.driveMode;

                        // When translated bytes come back, the JPEG is dropped so the frame
                        // carries only raw pixels.
                        if (container.getObject() != null) {
                            vrImage = (byte[]) container.getObject();
                            image = null;
                        } else {
                            vrImage = null;
                        }
                        // A non-zero translation result ends the run without posting a frame.
                        if (translateResult != 0)
                            return;

                        // The active and ready values actually used are recorded on the VR data
                        // carried by the frame.
                        vrData.valid = active;
                        vrData.revised = ready;
                    } else {
                        // Zero dimensions and null raw pixels mean no translation took place, so
                        // the frame relies on the JPEG alone.
                        vrWidth = 0;
                        vrHeight = 0;
                        vrImage = null;
                    }

                    // Every unpacked value is copied into the builder under the field names shown,
                    // then the frame is posted as event 7.
                    LiveViewFrameBuilder builder = new LiveViewFrameBuilder();
                    builder.jpegData = image;
                    builder.rawPixels = vrImage;
                    builder.rawWidth = vrWidth;
                    builder.rawHeight = vrHeight;
                    builder.zoomRect = evfRect;
                    builder.imageRect = coordinateRect;
                    builder.zoomLevel = focusMode;
                    builder.imageFormat = frameSizeData;
                    builder.afStatus = contPriorSkip;
                    builder.imageIndex = rawScale;
                    builder.imageSize = imageSize;
                    builder.focusInfo = focusInfo;
                    builder.exposureInfo = conditionMask;
                    builder.rotation = primaryIndex;
                    builder.quality = secondaryIndex;
                    builder.focusRect = overlayRect;
                    builder.trimRect = boundsRect;
                    builder.vrLens = vrData;
                    LiveViewFrame frame = new LiveViewFrame(builder);
                    liveView.postToHandler(new EventRunnable(7, frame));
                } else if (result == 41225) {
                    boolean updated = false;
                    synchronized (liveView) {
                        if (!liveView.paused) {
                            liveView.paused = true;
                            updated = true;
                        }
                    }
                    if (updated) {
                        liveView.postToHandler(new EventDispatchTask(4));
                    }
                }
            }
        }
        catch (SdkException e) { status = e.error; }
        catch (Exception e) { status = CameraErrorCode.ERROR_COMMON_5; }
    }
}

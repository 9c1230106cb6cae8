/*
 * Shows the connected camera's live view frames on a SurfaceView, draws focus, zoom, lens, mask
 * and aspect overlays over them, and turns taps into AF-point and zoom requests. Frames arrive
 * through onCameraEvent, which stores at most one pending LiveViewFrame under frameLock and
 * updates image size, rotation and aspect ratio. A render thread, started in surfaceChanged, loops
 * in run(): applyFrame copies the pending frame into frameBitmap and collects its focus data, both
 * matrices are rebuilt whenever matrixDirty is false, and the bitmap and overlays are drawn.
 * imageMatrix maps bitmap pixels to view pixels, while displayMatrix maps coordinates relative to
 * sensorRect to view pixels; all overlay geometry goes through displayMatrix, and the tap handler
 * inverts it. surfaceCreated must run before surfaceChanged can start the thread, and
 * surfaceDestroyed unregisters, stops the loop and waits for the thread to end.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.fenrovex.eos.AsyncCommand;
import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.CameraState2;
import com.fenrovex.eos.ResponseHandler;
import com.fenrovex.eos.TaskQueue;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSData.EOSFocusInfoData;
import com.fenrovex.eos.EOSData.EOSPoint;
import com.fenrovex.eos.EOSData.EOSVRLensData;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EventType;
import com.fenrovex.eos.LiveViewFrame;
import com.fenrovex.eos.SdkException;
import com.fenrovex.eos.SetFramePointCommand;

import app.scroll.DispatchRunnable;
import app.libversion.MultiHelper;
import app.util.EventCodeMapper;
import app.analytics.ConnectivityCheck;

import jp.co.fenrovex.ic.cameraconnect.common.AppLog;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

/**
 * Acts as its own SurfaceHolder callback, as the body of the render thread, and as the listener of
 * the GestureDetector built in the constructor, which onTouchEvent feeds with every touch event.
 */
public final class LiveView extends SurfaceView implements CameraEventListener2, SurfaceHolder.Callback, Runnable, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    /**
     * Focus state colors chosen by fillFocusColors from the low nibble of a point's justFocus
     * value: 1 green, 2 orange, 3 dark gray, 4 blue; light gray is the shadow drawn one
     * strokeOffset below and right of most lines.
     */
    public static final int COLOR_GREEN = Color.rgb(12, 184, 60);
    public static final int COLOR_ORANGE = Color.rgb(222, 80, 16);
    public static final int COLOR_BLUE = Color.rgb(65, 148, 232);
    public static final int COLOR_GRAY_DARK = Color.rgb(80, 80, 80);
    public static final int COLOR_GRAY_LIGHT = Color.rgb(133, 133, 133);
    public static final int COLOR_GRAY_MID = Color.rgb(102, 102, 102);
    /**
     * Held through a WeakReference, so this view does not keep the callback object reachable by
     * itself; set by setRequestAFCallback.
     */
    public WeakReference requestAFCallbackRef;
    public SurfaceHolder surfaceHolder;
    public int backgroundColor = 0;
    public Thread renderThread;
    /**
     * Volatile because surfaceChanged and surfaceDestroyed write it on the UI side while the
     * render loop reads it on every pass.
     */
    public volatile boolean running = false;
    /**
     * Guards frame while onCameraEvent stores a new frame and applyFrame takes it on the render
     * thread.
     */
    public final Object frameLock = new Object();
    /**
     * The frame waiting to be drawn; non-null means applyFrame has not consumed it yet, and
     * onCameraEvent ignores new frames until it is cleared.
     */
    public LiveViewFrame frame = null;
    public Bitmap frameBitmap = null;
    /**
     * Size of the last decoded image in pixels; zero until the first frame, and while either is
     * zero the render loop builds no imageMatrix and onCameraEvent computes a 0.0 aspect ratio.
     */
    public int imageWidth = 0;
    public int imageHeight = 0;
    /**
     * Rotation in degrees taken from the frame's quality field when the frame's rotation field is
     * 2; it only becomes displayRotation when useDeviceRotation is true and no VR lens is active.
     */
    public int rotationDegrees;
    /**
     * Zoom level of the last applied frame; the tap handler, zoom outline, mask, letterbox and VR
     * guides only act when it is 1.
     */
    public int frameMode = 1;
    /**
     * previewRect, highlightRect and maskRect come from each frame in applyFrame, and sensorRect
     * from onCameraEvent; all are in the frame's coordinates and reach the screen through
     * displayMatrix.
     */
    public Rect previewRect;
    public Rect highlightRect;
    public Rect maskRect;
    public Rect sensorRect;
    /**
     * Set when a new aspect ratio has requested a layout; while true the render loop neither
     * rebuilds matrices nor draws, and only surfaceChanged clears it.
     */
    public boolean layoutPending = false;
    public boolean paused = false;
    /**
     * Forces one draw pass even without a bitmap, so pausing paints the background over the last
     * frame; cleared only after a canvas is actually posted.
     */
    public boolean redrawPending = false;
    /**
     * Rotation applied by both matrices; forced to 0 while a VR lens is active, otherwise
     * rotationDegrees or fixedRotation depending on useDeviceRotation.
     */
    public int displayRotation = 0;
    public int fixedRotation = 0;
    public boolean useDeviceRotation = true;
    public boolean showExtraFrame = false;
    public boolean multiAreaAf = false;
    public boolean showBorder = false;
    public final Paint paint;
    public final Paint borderPaint;
    /**
     * Height divided by width of the picture as laid out; onMeasure fits the view to it, and the
     * default of 2/3 holds until the first frame sets it.
     */
    public double aspectRatio = 0.6666666666666666;
    /**
     * Set by scheduleDraw; while it is true, further delayed draw requests are dropped, but
     * immediate ones are still posted.
     */
    public boolean invalidateScheduled = false;
    /**
     * Taken from the constructor's touch argument; when true, taps are ignored and the focus,
     * zoom, mask and lens overlays are not drawn.
     */
    public boolean touchLocked = false;
    /**
     * When true the render loop requests redraws, immediately or after a second depending on the
     * focus state; the tap handler and surfaceDestroyed clear it after one immediate request.
     */
    public boolean afPending = false;
    public int afRequestCount = 0;
    public EOSData.EOSVRLensData lensData;
    public boolean mirrorLv = false;

    /**
     * Builds the completion operation passed with a touch-AF request, or returns null when none is
     * wanted. In remote mode it is always null. If the camera reports ready, the operation is
     * built with requestToLV false; otherwise it is built with requestToLV true only when lensData
     * has the bit of value 2 in statusCode, and is null otherwise. Each built operation increments
     * afRequestCount.
     */
    private CameraState2 getRequestAFOperation() {
        boolean requestToLV;

        if (!CameraSettings.getInstance().isRemoteModeActive()) {
            if (!CameraSettings.isCameraReady()) {
                if (lensData == null || (lensData.statusCode & 2) != 2) {
                    return null;
                }
                requestToLV = true;
            } else {
                requestToLV = false;
            }
            afRequestCount++;
            return new ActionBarContextListener(this, requestToLV);
        }
        return null;
    }

    /**
     * Returns a new rectangle inset by one pixel on every side and leaves the argument unchanged;
     * for example (10, 20, 110, 80) gives (11, 21, 109, 79). drawMask uses it so its 2-pixel lines
     * fall inside the mask window.
     */
    public static RectF shrinkRect(RectF rect) {
        RectF shrinkRect = new RectF();
        shrinkRect.top = rect.top + 1.0f;
        shrinkRect.bottom = rect.bottom - 1.0f;
        shrinkRect.left = rect.left + 1.0f;
        shrinkRect.right = rect.right - 1.0f;
        return shrinkRect;
    }


    /**
     * Handles two mapped event codes: 37 carries an AsyncResult for a camera property change and
     * 56 carries a new LiveViewFrame. Property changes only set flags or ratios that the render
     * loop reads; a frame updates sizes, rotation, sensorRect and aspect ratio, clears matrixDirty
     * so the matrices are rebuilt, and may request a new layout.
     */
    @Override
    public final void onCameraEvent(Object sender, CameraEventTask2 event) {
        int singleImageIndex;
        Rect zoomRect;
        boolean rotationChanged = false;
        switch (EventCodeMapper.map(event.value)) {
            case 37:
                AsyncResult result = (AsyncResult) event.target;
                // The result kind selects the property: 1296 drives showBorder, 16778289 refreshes
                // the letterbox ratio through updateAspectRatio, and 16778422 drives
                // showExtraFrame.
                switch (result.kind) {
                    case 1296:
                        if (result.getResult() instanceof Integer) {
                            singleImageIndex = ((Integer) result.getResult()).intValue();
                            // Only an Integer result changes showBorder; it is true for the values
                            // 4 and -2147483644 and false for any other value.
                            if (singleImageIndex == 4 || singleImageIndex == -2147483644) {
                                showBorder = true;
                                return;
                            } else {
                                showBorder = false;
                                return;
                            }
                        }
                        return;
                    case 16778289:
                        if (result.getResult() != null) {
                            updateAspectRatio();
                            return;
                        }
                        return;
                    case 16778422:
                        if (result.getResult() != null) {
                            // The result is cast to Integer; any non-zero value turns the extra
                            // lens frame outlines on.
                            if (((Integer) result.getResult()).intValue() == 0) {
                                showExtraFrame = false;
                                return;
                            } else {
                                showExtraFrame = true;
                                return;
                            }
                        }
                        return;
                    default:
                        return;
                }
            case 56:
                LiveViewFrame newFrame = (LiveViewFrame) event.target;
                // A frame is only stored when the previous one has been consumed, because
                // applyFrame sets frame back to null; frames arriving in between are dropped
                // rather than queued.
                if (newFrame == null || frame != null) {
                    return;
                }
                synchronized (frameLock) {
                    frame = newFrame;
                    // A frame whose image does not decode stays stored without touching any
                    // geometry, and applyFrame then discards it.
                    if (frame.decodeImage() != null) {
                        if (imageWidth != frame.decodeImage().getWidth()) {
                            imageWidth = frame.decodeImage().getWidth();
                            // Clearing matrixDirty makes the render loop rebuild both matrices on
                            // its next pass for the new size.
                            matrixDirty = false;
                        }
                        if (imageHeight != frame.decodeImage().getHeight()) {
                            imageHeight = frame.decodeImage().getHeight();
                            matrixDirty = false;
                        }

                        // Without a zoom rectangle the whole image is the reference area; a
                        // 960x640 image gives sensorRect (0, 0, 960, 640), and updateImageMatrix
                        // scales that width to the view.
                        if (frame.zoomRect != null) {
                            zoomRect = frame.zoomRect;
                        } else {
                            zoomRect = new Rect(0, 0, imageWidth, imageHeight);
                        }
                        sensorRect = zoomRect;
                        // When rotation is 2, quality maps 0 to 0, 1 to 90, 2 to 270 and 4 to 180
                        // degrees; any other value leaves rotationDegrees unchanged.
                        if (frame.rotation == 2) {
                            switch (frame.quality) {
                                case 0:
                                    singleImageIndex = 0;
                                    break;
                                case 1:
                                    singleImageIndex = 90;
                                    break;
                                case 2:
                                    singleImageIndex = 270;
                                    break;
                                case 4:
                                    singleImageIndex = 180;
                                    break;
                                default:
                                    singleImageIndex = -1;
                                    break;
                            }
                            if (singleImageIndex != -1 && rotationDegrees != singleImageIndex) {
                                rotationDegrees = singleImageIndex;
                                rotationChanged = true;
                            }
                        }
                        lensData = frame.vrLens;
                        // A VR lens counts as active when the frame carries lens data with a
                        // non-zero status; a change either way forces displayRotation to be
                        // recomputed.
                        boolean lensActive = lensData != null && lensData.statusCode != 0;
                        if (vrLensActive != lensActive) {
                            vrLensActive = lensActive;
                            rotationChanged = true;
                        }
                        if (rotationChanged) {
                            if (vrLensActive) {
                                displayRotation = 0;
                            } else {
                                displayRotation = useDeviceRotation ? rotationDegrees : fixedRotation;
                            }
                            matrixDirty = false;
                        }
                        // The ratio is height over width of the picture as it will appear: for a
                        // 960x640 image at 0 or 180 degrees it is 640/960 = 0.667, at 90 or 270
                        // degrees 960/640 = 1.5. Any change sets layoutPending and asks for a new
                        // layout, which halts drawing until surfaceChanged clears the flag.
                        double newRatio = 0.0;
                        if (imageWidth != 0 && imageHeight != 0) {
                            if (displayRotation != 0 && displayRotation != 180) {
                                newRatio = (double) imageWidth / (double) imageHeight;
                            } else {
                                newRatio = (double) imageHeight / (double) imageWidth;
                            }
                        }
                        if (aspectRatio != newRatio) {
                            aspectRatio = newRatio;
                            layoutPending = true;
                            requestLayout();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Releases the bitmap and empties both focus lists before the superclass finalizer runs.
     */
    @Override
    public final void finalize() throws Throwable {
        if (frameBitmap != null) {
            frameBitmap.recycle();
            frameBitmap = null;
        }
        focusDataList.clear();
        pendingFocusData.clear();
        super.finalize();
    }

    public void setRequestAFCallback(ViewMarker callback) {
        requestAFCallbackRef = new WeakReference(callback);
    }

    /**
     * The gesture callbacks' return values do not matter here, since onTouchEvent ignores what the
     * detector returns and consumes every event itself; tap and double-tap detection still run.
     */
    @Override
    public final boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent event) {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent event) {
        event.getX();
        event.getY();
        return false;
    }

    @Override
    public final boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent event) {
    }

    @Override
    public final boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Turns a confirmed single tap into an AF point request. The tap is mapped back through
     * displayMatrix into frame coordinates, adjusted for a VR lens and swapped lens halves, and
     * then sent either as property 1288 (when lensUseVrMode is true) or as a SetFramePointCommand
     * on the task queue. It always returns false.
     */
    @Override
    public final boolean onSingleTapConfirmed(MotionEvent event) {
        event.getX();
        event.getY();
        // Taps are ignored while paused or when touch is locked, and only handled for frame mode
        // 1.
        if (paused || touchLocked) {
            return false;
        }
        if (frameMode == 1) {
            float touchX = event.getX();
            float touchY = event.getY();
            EOSCore core = EOSCore.instance;
            EOSCamera sdkCamera = core.camera;
            // Requires a connected camera that has property 1294.
            if (sdkCamera != null && sdkCamera.connected && sdkCamera.hasProperty(1294)) {
                int shootingMode = sdkCamera.getProductType();
                // For product types other than 4, 6 and 7 a tap is refused unless the camera is
                // ready, zoom is allowed, or lensData has status bit value 2; for types 4, 6 and 7
                // it is refused when property 1028 exists and afModeProperty reads 3.
                if (shootingMode != 4 && shootingMode != 6 && shootingMode != 7) {
                    if (!CameraSettings.isCameraReady() && !isZoomAllowed() && (lensData == null || (lensData.statusCode & 2) != 2)) {
                        return false;
                    }
                } else if (sdkCamera.hasProperty(1028) && ((Integer) sdkCamera.afModeProperty.getResult()).intValue() == 3) {
                    return false;
                }
                boolean lensUseVrMode;
                // The mapped touch-AF mode decides the route: 0 refuses the tap; 1 uses the
                // property route unless evfAfModeProperty reads 2; 3 uses the property route only
                // when the camera is not ready; every other value uses the command route.
                switch (EventCodeMapper.map(sdkCamera.getTouchAfMode())) {
                    case 0:
                        return false;
                    case 1:
                        if (((Integer) sdkCamera.evfAfModeProperty.getResult()).intValue() == 2) {
                            return false;
                        }
                        lensUseVrMode = true;
                        break;
                    case 3:
                        if (CameraSettings.isCameraReady()) {
                            lensUseVrMode = false;
                            break;
                        } else {
                            lensUseVrMode = true;
                            break;
                        }
                    default:
                        lensUseVrMode = false;
                        break;
                }
                float[] touchPoint = {touchX, touchY};
                float[] tmpPoint = new float[2];
                // When previewRect is null the mapping is skipped and tmpPoint keeps its initial
                // (0, 0).
                if (core.camera != null && previewRect != null) {
                    tmpPoint[0] = touchPoint[0];
                    tmpPoint[1] = touchPoint[1];
                    // Back from view coordinates into live view image coordinates
                    Matrix inverse = new Matrix();
                    displayMatrix.invert(inverse);
                    inverse.mapPoints(tmpPoint);
                    // For the property route the point becomes the top-left corner of the zoom
                    // rectangle (previewRect) centred on it. For example a 600x400 rectangle turns
                    // an image point (350, 150) into (50, -50), which the clamp below raises to
                    // (50, 0), so the rectangle stays inside the image.
                    if (lensUseVrMode) {
                        tmpPoint[0] = (float) (tmpPoint[0] - previewRect.width() / 2.0);
                        tmpPoint[1] = (float) (tmpPoint[1] - previewRect.height() / 2.0);
                    }
                    // Only negative coordinates are clamped, to zero; values beyond the image size
                    // pass through unchanged.
                    if (tmpPoint[0] < 0.0f) {
                        tmpPoint[0] = 0.0f;
                    }
                    if (tmpPoint[1] < 0.0f) {
                        tmpPoint[1] = 0.0f;
                    }
                }
                float imageX = tmpPoint[0];
                float imageY = tmpPoint[1];
                // With a VR lens whose lensFormat is non-zero, convertVrLensPoint in mode 1
                // converts the point relative to sensorRect; if it returns null, or the camera is
                // not connected, the unconverted point is kept.
                if (lensData != null && (lensData.lensFormat != 0) && sensorRect != null) {
                    EOSCamera lensCamera = core.camera;
                    if (lensCamera != null && lensCamera.connected) {
                        int[] converted = EOSCamera.convertVrLensPoint(1, (int) imageX, (int) imageY, sensorRect, lensData);
                        if (converted != null) {
                            tmpPoint[0] = converted[0];
                            tmpPoint[1] = converted[1];
                        } else {
                            tmpPoint[0] = imageX;
                            tmpPoint[1] = imageY;
                        }
                    } else {
                        tmpPoint[0] = imageX;
                        tmpPoint[1] = imageY;
                    }
                } else {
                    tmpPoint[0] = imageX;
                    tmpPoint[1] = imageY;
                }
                // mapLensPoint swaps the two lens halves when lensData is valid, so the request
                // uses the same half-swapped coordinates as the drawn overlays.
                mapLensPoint(tmpPoint[0], tmpPoint[1], tmpPoint);
                CameraState2 op;
                // The touch-AF preference defaults to true, but when the preferences object is
                // missing it counts as false and no completion operation is attached.
                SharedPreferences preferences = AppPreferences.instance.preferences;
                boolean func = false;
                if (preferences != null) {
                    func = preferences.getBoolean("CAPTURE_SET_TOUCH_AF", true);
                }

                if (func) {
                    // A pending AF redraw is flushed immediately before the new request is built.
                    if (afPending) {
                        scheduleDraw(false);
                        afPending = false;
                    }
                    op = getRequestAFOperation();
                } else {
                    op = null;
                }
                // The property route sends the point as an EOSPoint in property 1288 with op as
                // its completion.
                if (lensUseVrMode) {
                    EOSCamera pointCamera = core.camera;
                    if (pointCamera != null && pointCamera.connected) {
                        pointCamera.setProperty(AsyncResult.create(1288, 8, EOSData.EOSPoint.newInstancePoint((int) tmpPoint[0], (int) tmpPoint[1])), false, op);
                    }
                } else {
                    EOSCamera afCamera = core.camera;
                    if (afCamera != null && afCamera.connected) {
                        int pointX = (int) tmpPoint[0];
                        int pointY = (int) tmpPoint[1];
                        boolean hasOperation = op != null;
                        // The command route checks the connection and non-negative coordinates
                        // first; a failed check throws and is caught here, so a refused request
                        // silently does nothing. The command is retried up to two more times and
                        // its response goes to a ResponseHandler that carries op.
                        try {
                            SdkException.throwIf(!afCamera.connected, CameraErrorCode.NOT_CONNECTED);
                            SdkException.throwIf(!(pointX >= 0 && pointY >= 0), CameraErrorCode.INVALID_PARAMETER);
                            AsyncCommand command = new SetFramePointCommand(afCamera, pointX, pointY, hasOperation);
                            command.retryCount = 2;
                            command.listener = new ResponseHandler(afCamera, op, 4);
                            TaskQueue.instance.enqueue(command);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Toggles between two zoom levels through property 1287 and always returns false. With an item
     * list from the camera, the first item is sent unless the view is already at it, then the
     * second: items [1, 5] send 5 from frameMode 1 and 1 from frameMode 5. With no list, frameMode
     * 1 sends 5 and any other mode sends 1.
     */
    @Override
    public final boolean onDoubleTap(MotionEvent event) {
        event.getX();
        event.getY();
        if (paused || touchLocked || !isZoomAllowed()) {
            return false;
        }
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected) {
            return false;
        }
        AsyncResult image_zoom = camera.imageZoomProperty;
        int zoomIndex;
        if (image_zoom == null || image_zoom.getItems() == null) {
            if (frameMode == 1) {
                zoomIndex = 5;
            } else {
                zoomIndex = 1;
            }
        } else if (image_zoom.getItemCount() <= 1) {
            return false;
        } else {
            zoomIndex = (Integer) image_zoom.getItems().get(0);
            int nextIndex = (Integer) image_zoom.getItems().get(1);
            if (frameMode == zoomIndex) {
                zoomIndex = nextIndex;
            }
        }
        camera.setProperty(AsyncResult.create(1287, 3, zoomIndex), false, null);
        return false;
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    /**
     * Every event reaches the gesture detector first, and returning true keeps this view receiving
     * the whole gesture, which tap confirmation and double-tap detection need.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        event.getX();
        event.getY();
        gestureDetector.onTouchEvent(event);
        if (paused || touchLocked) {
            return true;
        }
        event.getAction();
        return true;
    }


    /**
     * Fits the largest rectangle of height-to-width ratio aspectRatio inside the parent's size.
     * With a 1080x1920 parent and ratio 0.667, 1920/1080 = 1.78 exceeds the ratio, so the view is
     * 1080x720; with a 2000x900 parent, 0.45 is smaller, so it is 1350x900.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        int finalWidth;
        int finalHeight;
        if (((float) parentHeight) / ((float) parentWidth) > aspectRatio) {
            finalWidth = parentWidth;
            finalHeight = (int) (((double) parentWidth) * aspectRatio);
        } else {
            finalWidth = (int) (((double) parentHeight) / aspectRatio);
            finalHeight = parentHeight;
        }
        setMeasuredDimension(finalWidth, finalHeight);
        // The superclass is measured again with specs carrying the fitted sizes and the parent's
        // modes.
        super.onMeasure(MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.getMode(widthMeasureSpec)), MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.getMode(heightMeasureSpec)));
    }

    /**
     * Posts a DispatchRunnable with code 29 for this view, at once or after 1000 ms. A delayed
     * request is dropped while one is already scheduled; an immediate request is always posted and
     * sets the flag too.
     */
    public final void scheduleDraw(boolean delayed) {
        if (invalidateScheduled && delayed) {
            return;
        }
        invalidateScheduled = true;
        postDelayed(new DispatchRunnable(29, this), delayed ? 1000 : 0);
    }

    /**
     * Maps the camera's aspect property to the ratio used by drawLetterbox: 0 gives 3:2, 1 gives
     * 1:1, 2 gives 4:3, 7 gives 16:9, and any other value 0:0, which turns the letterbox off.
     * Without a connected camera that has the property, the old ratio stays.
     */
    public final void updateAspectRatio() {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.connected && camera.hasProperty(16778289)) {
            switch (((Integer) camera.aspectProperty.getResult()).intValue()) {
                case 0:
                    ratioWidth = 3;
                    ratioHeight = 2;
                    return;
                case 1:
                    ratioWidth = 1;
                    ratioHeight = 1;
                    return;
                case 2:
                    ratioWidth = 4;
                    ratioHeight = 3;
                    return;
                case 7:
                    ratioWidth = 16;
                    ratioHeight = 9;
                    return;
                default:
                    ratioWidth = 0;
                    ratioHeight = 0;
                    return;
            }
        }
    }


    /**
     * Only creates the render thread; surfaceChanged starts it once the surface has a size.
     * Registering for camera events here means frames may be stored before drawing begins.
     */
    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        renderThread = new Thread(this);
        EventBus.instance.addListener(EventType.EOS_CAMERA_EVENT, this);
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A change arriving with no thread, before creation or after destruction, is ignored.
        if (renderThread == null) {
            return;
        }
        // Only a thread that has never run is started, so repeated size changes do not start it
        // twice, and a thread that has ended is not restarted; a new one comes from the next
        // surfaceCreated.
        if (renderThread.getState() == Thread.State.NEW) {
            running = true;
            renderThread.start();
        }
        // Clearing matrixDirty rebuilds both matrices for the new size, and clearing layoutPending
        // lets drawing resume after an aspect change.
        matrixDirty = false;
        layoutPending = false;
    }

    /**
     * Stops the render loop and waits for the thread to end before releasing the holder and the
     * bitmap, so the thread is no longer drawing on the surface when the rest is torn down.
     * Unregistering first stops new frames from arriving meanwhile.
     */
    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        EventBus.instance.removeListener(this);
        running = false;
        while (true) {
            if (!renderThread.isAlive()) {
                break;
            }
        }
        renderThread = null;
        surfaceHolder.removeCallback(this);
        // A pending AF redraw is flushed immediately when the surface goes away with a camera
        // present.
        if (afPending && EOSCore.instance.camera != null) {
            scheduleDraw(false);
            afPending = false;
        }
        if (frameBitmap != null) {
            frameBitmap.recycle();
            frameBitmap = null;
        }
    }

    /**
     * Render loop. It first clears the surface to the background color once, then on each pass
     * applies any pending frame, handles pending AF redraws, rebuilds the matrices when they are
     * stale, and draws the current bitmap with its overlays. The thread ends when running becomes
     * false or when the camera disconnects.
     */
    @Override
    public final void run() {
        float scale;
        Point translation;
        AppLog logger;
        Canvas canvas = null;
        try {
            canvas = surfaceHolder.lockCanvas();
            if (canvas != null) {
                canvas.drawColor(backgroundColor);
            }
        } finally {
            if (canvas != null) {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
        while (running) {
            try {
                // Errors thrown while applying a frame, such as an OutOfMemoryError from creating
                // the bitmap, are printed and the loop carries on with the next pass.
                applyFrame();
            } catch (Error e) {
                e.printStackTrace();
            }
            EOSCore core = EOSCore.instance;
            EOSCamera sdkCamera = core.camera;
            // A missing or disconnected camera ends the thread for good, since surfaceChanged
            // never restarts a thread that has run.
            if (sdkCamera == null || !sdkCamera.connected) {
                return;
            }
            // With an AF request pending, a received focus result asks for a redraw after one
            // second; without one, an AF mode reading 3 asks for an immediate redraw.
            if (afPending) {
                if (focusResultReceived) {
                    scheduleDraw(true);
                } else if (sdkCamera.hasProperty(1028) && sdkCamera.afModeProperty.getResult() != null && ((Integer) sdkCamera.afModeProperty.getResult()).intValue() == 3) {
                    scheduleDraw(false);
                }
            }
            // Rebuilds imageMatrix, which maps bitmap pixels to view pixels: scale, then rotate
            // about the origin, then shift back into the view through pointForRotation, then
            // optionally mirror about the view centre. updateImageMatrix then rebuilds
            // displayMatrix the same way for frame coordinates.
            if (!layoutPending && !matrixDirty) {
                float ratio;
                Matrix imageMatrix = this.imageMatrix;
                if (imageWidth != 0 && imageHeight != 0) {
                    // The flag is set before the values are read, so a change made meanwhile on
                    // the event thread sets it false again and forces another rebuild. When no
                    // image size is known yet the flag stays false, so the rebuild is tried again
                    // on every pass.
                    matrixDirty = true;
                    imageMatrix.reset();
                    int ang = displayRotation;

                    if (ang != 0 && ang != 180) {
                        ratio = getHeight();
                    } else {
                        ratio = getWidth();
                    }
                    // The image width is scaled to the view side it will lie along: a 960-wide
                    // image in a 1080-wide view at 0 degrees gets scale 1.125, while at 90 degrees
                    // the view height is used instead.
                    scale = ratio / imageWidth;
                    imageMatrix.postScale(scale, scale);
                    imageMatrix.postRotate(ang);
                    translation = pointForRotation(ang);
                    imageMatrix.postTranslate(translation.x, translation.y);
                    if (mirrorLv) {
                        imageMatrix.postScale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
                    }
                }
                updateImageMatrix();
            }
            // Drawing happens only while the matrices are current and no layout is pending.
            if (running && !layoutPending && matrixDirty) {
                boolean doRedraw = redrawPending;
                // With no new bitmap and no forced redraw the pass skips drawing without locking a
                // canvas, so the loop polls again straight away.
                if (frameBitmap == null && !doRedraw) {
                    continue;
                }
                Canvas acquiredCanvas = null;
                try {
                    acquiredCanvas = surfaceHolder.lockCanvas();
                    if (acquiredCanvas != null) {
                        // While paused only the background color is painted, covering the last
                        // frame.
                        if (paused) {
                            acquiredCanvas.drawColor(backgroundColor);
                        } else if (frameBitmap != null) {
                            acquiredCanvas.drawBitmap(frameBitmap, this.imageMatrix, paint);
                            boolean drawNeedsDetail;
                            // Overlays other than the focus marks are skipped when touch is
                            // locked. displayMatrix is rebuilt again before them whenever zoom is
                            // allowed in frame mode 1, the focus overlay is shown, or a VR lens is
                            // active in frame mode 1, so it matches this frame's sensorRect.
                            if (!touchLocked) {
                                EOSCamera detailCamera = core.camera;
                                boolean infoSupported = detailCamera != null && detailCamera.connected && isZoomAllowed() && frameMode == 1;
                                if (!infoSupported) {
                                    infoSupported = shouldDrawOverlay();
                                }
                                if (!infoSupported) {
                                    if (lensData != null && lensData.statusCode != 0 && frameMode == 1) {
                                        infoSupported = true;
                                    } else {
                                        infoSupported = false;
                                    }
                                    if (infoSupported) {
                                        updateImageMatrix();
                                    }
                                } else {
                                    updateImageMatrix();
                                }
                                // VR lens guides are drawn for any non-zero lens status in frame
                                // mode 1.
                                boolean showVrGuides = lensData != null && lensData.statusCode != 0 && frameMode == 1;
                                if (showVrGuides) {
                                    drawLensGuides(acquiredCanvas, COLOR_GRAY_LIGHT);
                                }
                                EOSCamera zoomCamera = core.camera;
                                // The zoom area previewRect is outlined in white, after the
                                // lens-half swap, when zoom is allowed in frame mode 1.
                                boolean zoomAllowed = zoomCamera != null && zoomCamera.connected && isZoomAllowed() && frameMode == 1;
                                if (zoomAllowed && previewRect != null) {
                                    drawRectOutline(acquiredCanvas, mapRectToDisplay(mapRectForLens(previewRect)), 0xFFFFFFFF, COLOR_GRAY_LIGHT);
                                }
                                // Without a usable mask (none, or one whose left equals right and
                                // top equals bottom), or when legacyAf is set, the letterbox path
                                // is taken; otherwise the mask is drawn in frame mode 1.
                                if (maskRect == null || (maskRect.left == maskRect.right && maskRect.top == maskRect.bottom) || legacyAf) {
                                    if (ratioWidth != 0 && ratioHeight != 0) {
                                        EOSCamera ratioCamera = core.camera;
                                        if (ratioCamera != null && ratioCamera.connected && ratioCamera.showsAspectMarker()) {
                                            // The listed model IDs never get a letterbox; all
                                            // other models do, subject to the checks below.
                                            switch (ratioCamera.modelId) {
                                                case 57933824:
                                                case 58982400:
                                                case 60030976:
                                                case 60227584:
                                                case 60293120:
                                                case 60358656:
                                                case 60358657:
                                                case 67174400:
                                                case 67239936:
                                                case 67305472:
                                                case 67436544:
                                                case 67502080:
                                                case 67567616:
                                                case 68157440:
                                                case 68419584:
                                                case 68550656:
                                                case 68616192:
                                                case 68681728:
                                                    drawNeedsDetail = false;
                                                    break;
                                                default:
                                                    drawNeedsDetail = true;
                                                    break;
                                            }
                                            // Bars are drawn only when the image's ratio differs
                                            // from the chosen one, compared by cross-multiplying:
                                            // a 960x640 image with 16:9 gives 8640 against 10240
                                            // and gets bars, while with 3:2 both sides are 1920
                                            // and it gets none.
                                            if (drawNeedsDetail && frameMode == 1 && !CameraSettings.getInstance().isRemoteModeActive() && imageWidth != 0 && imageHeight != 0 && imageWidth * ratioHeight != imageHeight * ratioWidth) {
                                                drawLetterbox(acquiredCanvas);
                                            }
                                        }
                                    }
                                } else {
                                    if (frameMode == 1) {
                                        drawMask(acquiredCanvas);
                                    }
                                }
                                if (highlightRect != null && !highlightRect.isEmpty()) {
                                    drawRectOutline(acquiredCanvas, mapRectToDisplay(highlightRect), 0xFFFFFFFF, COLOR_GRAY_LIGHT);
                                }
                            }
                            // highlightRect is cleared after each draw, so it shows only on the
                            // pass that follows the frame carrying it.
                            highlightRect = null;
                            if (!touchLocked && shouldDrawOverlay()) {
                                drawFocusOverlay(acquiredCanvas);
                            }
                            // The border is a full-canvas stroke in borderPaint, 3 dp wide and
                            // red.
                            if (showBorder) {
                                acquiredCanvas.drawRect(0, 0, acquiredCanvas.getWidth(), acquiredCanvas.getHeight(), borderPaint);
                            }
                        }
                    }
                } finally {
                    // redrawPending is only cleared once a canvas was actually posted, so a failed
                    // lock tries again on the next pass.
                    if (acquiredCanvas != null) {
                        surfaceHolder.unlockCanvasAndPost(acquiredCanvas);
                        if (doRedraw) {
                            redrawPending = false;
                        }
                    }
                    // The next frame re-creates the bitmap in applyFrame()
                    if (frameBitmap != null) {
                        // Recycling after every attempt means each frame is drawn once; until
                        // applyFrame copies the next frame, the null bitmap makes the loop skip
                        // drawing unless a redraw is forced.
                        frameBitmap.recycle();
                        frameBitmap = null;
                    }
                }
            }
        }
        logger = AppLog.instance;
    }


    /**
     * Rebuilds displayMatrix, which maps frame coordinates to view pixels: shift so sensorRect's
     * top-left is the origin, scale its width to the view, rotate, shift back into the view, and
     * optionally mirror. With sensorRect (0, 0, 6000, 4000) in a 1080-wide view at 0 degrees the
     * scale is 0.18, so the frame point (3000, 2000) lands at (540, 360). With no sensorRect the
     * previous matrix is left unchanged.
     */
    public final void updateImageMatrix() {
        if (sensorRect != null) {
            Matrix newTransform = this.displayMatrix;
            newTransform.reset();
            int ang = displayRotation;

            newTransform.setTranslate(-sensorRect.left, -sensorRect.top);

            int smallSide = sensorRect.width();
            // At 90 or 270 degrees the sensor width runs along the view's height, so the height
            // sets the scale.
            int viewSmallSide = ang != 0 && ang != 180 ? getHeight() : getWidth();

            float ratio = (float) viewSmallSide / smallSide;

            newTransform.postScale(ratio, ratio);
            newTransform.postRotate(ang);

            Point point = pointForRotation(ang);
            newTransform.postTranslate(point.x, point.y);

            if (mirrorLv) {
                newTransform.postScale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
            }
        }
    }

    /**
     * Tracks eight extreme rectangles of the current focus group for corner mode: the leftmost,
     * rightmost, topmost and bottommost, each in two variants that break ties in opposite
     * directions. The first call after clearFocusBounds seeds all eight with the same rectangle.
     * For example, with A (0, 0, 10, 10) and B (0, 20, 10, 30), leftFocusRect keeps A for its
     * smaller top while leftBottomFocusRect takes B for its larger bottom.
     */
    public final void updateFocusBounds(Rect rect) {
        if (!hasFocusBounds) {
            leftFocusRect = rect;
            topFocusRect = rect;
            rightFocusRect = rect;
            topRightFocusRect = rect;
            leftBottomFocusRect = rect;
            bottomLeftFocusRect = rect;
            rightBottomFocusRect = rect;
            bottomRightFocusRect = rect;
            hasFocusBounds = true;
            return;
        }
        if (rect.left < leftFocusRect.left || (rect.left == leftFocusRect.left && rect.top < leftFocusRect.top)) {
            leftFocusRect = rect;
        }
        if (rect.left < leftBottomFocusRect.left || (rect.left == leftBottomFocusRect.left && rect.bottom > leftBottomFocusRect.bottom)) {
            leftBottomFocusRect = rect;
        }
        if (rect.right > rightFocusRect.right || (rect.right == rightFocusRect.right && rect.top < rightFocusRect.top)) {
            rightFocusRect = rect;
        }
        if (rect.right > rightBottomFocusRect.right || (rect.right == rightBottomFocusRect.right && rect.bottom > rightBottomFocusRect.bottom)) {
            rightBottomFocusRect = rect;
        }
        if (rect.top < topFocusRect.top || (rect.top == topFocusRect.top && rect.left < topFocusRect.left)) {
            topFocusRect = rect;
        }
        if (rect.top < topRightFocusRect.top || (rect.top == topRightFocusRect.top && rect.right > topRightFocusRect.right)) {
            topRightFocusRect = rect;
        }
        if (rect.bottom > bottomLeftFocusRect.bottom || (rect.bottom == bottomLeftFocusRect.bottom && rect.left < bottomLeftFocusRect.left)) {
            bottomLeftFocusRect = rect;
        }
        if (rect.bottom > bottomRightFocusRect.bottom || (rect.bottom == bottomRightFocusRect.bottom && rect.right > bottomRightFocusRect.right)) {
            bottomRightFocusRect = rect;
        }
    }

    /**
     * Also turns corner mode off, so nothing draws group corners from stale bounds.
     */
    public final void clearFocusBounds() {
        leftFocusRect = null;
        topFocusRect = null;
        rightFocusRect = null;
        topRightFocusRect = null;
        leftBottomFocusRect = null;
        bottomLeftFocusRect = null;
        rightBottomFocusRect = null;
        bottomRightFocusRect = null;
        hasFocusBounds = false;
        cornerMode = false;
    }

    /**
     * Sorts one frame's focus points into what drawFocusOverlay will draw. Corner mode, where a
     * group of points is shown by its outer corners only, stays possible only on models without
     * multi-area AF, while no point is tracking and all valid widths lie within a factor of two of
     * the first one. Focused points are either turned into edge segments on multi-area models or
     * drawn one by one; other points are kept only when tracking or selected. A point with
     * mSelected 3 is also remembered for the centre dot.
     */
    private void setFocusDrawData(ArrayList<EOSData.EOSFocusInfoData.EOSFocusPointData> focusData) {
        if (focusData != null) {
            boolean multiAfFrame = multiAreaAf;
            boolean selectedWithSameSize = !multiAfFrame;
            int rectWidth = 0;
            int count = focusData.size();
            int index = 0;
            while (true) {
                if (index >= count) {
                    break;
                }
                EOSData.EOSFocusInfoData.EOSFocusPointData target = focusData.get(index);
                if (target.mValid == 1) {
                    boolean tracking;
                    // An upper nibble of 32 or 48 in mJustFocus marks a tracking point;
                    // drawFocusOverlay draws these as corner brackets, thick for 48.
                    if ((target.mJustFocus & 0xF0) == 32 || (target.mJustFocus & 0xF0) == 48) {
                        tracking = true;
                    } else {
                        tracking = false;
                    }
                    if (tracking) {
                        selectedWithSameSize = false;
                    }
                    if (selectedWithSameSize) {
                        int rectWidth2 = target.mRect.width();
                        if (rectWidth == 0) {
                            rectWidth = rectWidth2;
                        } else if (2 * rectWidth2 < rectWidth || 2 * rectWidth < rectWidth2) {
                            selectedWithSameSize = false;
                        }
                    }
                    switch (target.mJustFocus & 15) {
                        // Low nibble 1 or 4 counts as a focus result and is read by the render
                        // loop's AF redraw check.
                        case 1:
                        case 4:
                            focusResultReceived = true;
                            EOSData.EOSVRLensData vrLensData = lensData;
                            // On multi-area models, a non-tracking point with no VR lens or a
                            // lensFormat of 0 becomes its four edges, so neighbouring points merge
                            // into one outline; its state decides the outline colour through
                            // lastJustFocusState.
                            if (multiAfFrame && !tracking && (vrLensData == null || !(vrLensData.lensFormat != 0))) {
                                lastJustFocusState = target.mJustFocus;
                                addLineSegment(new RectBounds(target.mRect.left, target.mRect.top, target.mRect.left, target.mRect.bottom));
                                addLineSegment(new RectBounds(target.mRect.left, target.mRect.top, target.mRect.right, target.mRect.top));
                                addLineSegment(new RectBounds(target.mRect.right, target.mRect.top, target.mRect.right, target.mRect.bottom));
                                addLineSegment(new RectBounds(target.mRect.left, target.mRect.bottom, target.mRect.right, target.mRect.bottom));
                            } else {
                                // Otherwise the focused point is drawn on its own, and also widens
                                // the group bounds while corner mode is still possible.
                                focusDataList.add(target);
                                if (selectedWithSameSize) {
                                    updateFocusBounds(target.mRect);
                                }
                            }
                            break;
                        case 2:
                            focusResultReceived = true;
                            if (tracking || target.mSelected == 1 || target.mSelected == 3) {
                                pendingFocusData.add(target);
                                if (selectedWithSameSize) {
                                    // An orange or dark gray state sets the corner colour of the
                                    // whole group; otherwise it stays at the white set per frame
                                    // in applyFrame.
                                    focusDrawColor = COLOR_ORANGE;
                                    updateFocusBounds(target.mRect);
                                }
                            }
                            break;
                        case 3:
                            if (tracking || target.mSelected == 1 || target.mSelected == 3) {
                                pendingFocusData.add(target);
                                if (selectedWithSameSize) {
                                    focusDrawColor = COLOR_GRAY_DARK;
                                    updateFocusBounds(target.mRect);
                                }
                            }
                            break;
                        default:
                            if (tracking || target.mSelected == 1 || target.mSelected == 3) {
                                pendingFocusData.add(target);
                                if (selectedWithSameSize) {
                                    updateFocusBounds(target.mRect);
                                }
                            }
                            break;
                    }
                    if (target.mSelected == 3) {
                        hasSelectedFocus = true;
                        selectedJustFocus = target.mJustFocus;
                        selectedRect = target.mRect;
                    }
                }
                index++;
            }
            // Corner mode also needs at least one kept point and a group that spans more than one
            // rectangle along its top, along its bottom, and from top to bottom; the corner legs
            // are then 60 percent of the top rectangle's width and height.
            if (selectedWithSameSize) {
                if (pendingFocusData.isEmpty() || !hasFocusBounds || topFocusRect.equals(topRightFocusRect) || bottomLeftFocusRect.equals(bottomRightFocusRect) || topFocusRect.equals(bottomLeftFocusRect)) {
                    selectedWithSameSize = false;
                } else {
                    focusCornerWidth = topFocusRect.width() * 0.6f;
                    focusCornerHeight = topFocusRect.height() * 0.6f;
                }
            }
            cornerMode = selectedWithSameSize;
            // When corner mode is abandoned, the held points are moved into focusDataList so each
            // is drawn on its own, and the bounds are dropped.
            if (!selectedWithSameSize) {
                if (!pendingFocusData.isEmpty()) {
                    focusDataList.addAll(pendingFocusData);
                    pendingFocusData.clear();
                }
                clearFocusBounds();
            }
        }
    }

    /**
     * Writes the primary colour for the low nibble of justFocus into the first slot and the light
     * gray shadow into the second; a nibble outside 1 to 4 gives -1, which draws as opaque white.
     * For example 0x31 gives green, 0x22 orange.
     */
    public static void fillFocusColors(int[] focusColors, int justFocus) {
        switch (justFocus & 15) {
            case 1:
                focusColors[0] = COLOR_GREEN;
                break;
            case 2:
                focusColors[0] = COLOR_ORANGE;
                break;
            case 3:
                focusColors[0] = COLOR_GRAY_DARK;
                break;
            case 4:
                focusColors[0] = COLOR_BLUE;
                break;
            default:
                focusColors[0] = -1;
                break;
        }
        focusColors[1] = COLOR_GRAY_LIGHT;
    }

    /**
     * Builds the outline of a group of neighbouring focused points. An edge seen twice moves from
     * lineSegments into pendingLineSegments, which drawFocusOverlay draws half transparent, so
     * only the group's outer boundary stays solid; an edge already in pendingLineSegments is
     * ignored. Matching relies on RectBounds.equals through contains and indexOf.
     */
    public final void addLineSegment(RectBounds segment) {
        // A segment added a second time is an edge shared by two neighbouring points
        if (!pendingLineSegments.contains(segment)) {
            int idx = lineSegments.indexOf(segment);
            if (idx != -1) {
                pendingLineSegments.add(segment);
                lineSegments.remove(idx);
                return;
            }
            lineSegments.add(segment);
        }
    }

    /**
     * Scratch pixels for copying each frame; reallocated only when the frame's pixel count
     * changes.
     */
    public int[] pixelBuffer;


    /**
     * Changes only on a real switch; entering pause sets redrawPending so the render loop paints
     * the background once even with no bitmap to draw.
     */
    public void setIsPauseLiveView(boolean pause) {
        if (pause != this.paused) {
            this.paused = pause;
            if (pause) {
                this.redrawPending = true;
            }
        }
    }

    /**
     * Consumes the pending frame on the render thread. Under frameLock it takes the frame's
     * geometry, resets all focus drawing state, rebuilds it from the frame's focus info and clears
     * frame so onCameraEvent can store the next one. Outside the lock it copies the decoded pixels
     * into frameBitmap, creating it at the frame's size when absent.
     */
    public final void applyFrame() {
        // This check runs without the lock on every pass, so no lock is taken when nothing is
        // pending.
        if (this.frame == null) {
            return;
        }
        Bitmap bitmap;
        synchronized (this.frameLock) {
            bitmap = this.frame.decodeImage();
            // An undecodable frame is dropped so the next one can be accepted.
            if (bitmap == null) {
                this.frame = null;
                return;
            }
            this.frameMode = this.frame.zoomLevel;
            this.previewRect = this.frame.imageRect;
            this.highlightRect = this.frame.focusRect;
            this.maskRect = this.frame.trimRect;

            // Every frame starts from empty focus state, so the overlays only ever show the
            // current frame's focus points.
            this.focusResultReceived = false;
            this.focusDataList.clear();
            this.pendingFocusData.clear();
            this.focusDrawColor = 0xFFFFFFFF;
            clearFocusBounds();
            this.lineSegments.clear();
            this.pendingLineSegments.clear();
            this.hasSelectedFocus = false;
            this.selectedRect = null;
            EOSData.EOSFocusInfoData focusInfo = this.frame.focusInfo;
            if (focusInfo != null) {
                setFocusDrawData(focusInfo.getFocusPoint());
            }
            this.frame = null;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // A decoded image with no pixels leaves the previous bitmap state as it is.
        if (w <= 0 || h <= 0) return;

        // A bitmap of a different size is recycled so one of the new size can be created.
        if (frameBitmap != null && (frameBitmap.getWidth() != w || frameBitmap.getHeight() != h)) {
            synchronized (this.frameBitmap) {
                this.frameBitmap.recycle();
                this.frameBitmap = null;
            }

        }

        if (frameBitmap == null) {
            frameBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }

        // One int per ARGB_8888 pixel; a 960x640 frame needs 614400 ints.
        if (pixelBuffer == null || pixelBuffer.length != w * h) {
            pixelBuffer = new int[w * h];
        }

        if (frameBitmap != null) {
            // The decoded pixels are copied out into pixelBuffer, then into frameBitmap, so the
            // bitmap the render loop draws and recycles is never the decoded one.
            IntBuffer intBuffer = IntBuffer.wrap(pixelBuffer);
            synchronized (bitmap) {
                bitmap.copyPixelsToBuffer(intBuffer);
            }
            ((Buffer) intBuffer).position(0);
            synchronized (frameBitmap) {
                frameBitmap.copyPixelsFromBuffer(intBuffer);
            }
        }
    }

    /**
     * Clearing matrixDirty rebuilds both matrices with or without the horizontal flip on the
     * render loop's next pass.
     */
    public void setIsMirrorLvDisp(boolean isMirror) {
        this.mirrorLv = isMirror;
        this.matrixDirty = false;
    }


    /**
     * Draws this frame's focus marks in up to four layers: group corners in corner mode, then each
     * point in focusDataList, then the merged outline of multi-area edges, then a centre dot for
     * the selected point. The corner bounds and both edge lists are emptied after drawing, so each
     * frame's data is drawn at most once.
     */
    public final void drawFocusOverlay(Canvas canvas) {
        EOSData.EOSFocusInfoData.EOSFocusPointData pointData;
        RectF rectF;
        boolean fallbackMode;
        Paint paint = this.paint;
        float strokeWidth = this.strokeWidth;
        // Each side gets a corner at its extreme rectangle, and a second one at the other
        // tie-break variant only when that lies at a different point.
        if (cornerMode && hasFocusBounds) {
            int cornerColor = focusDrawColor;
            if (hasFocusBounds) {
                paint.setStrokeWidth(strokeWidth);
                drawTopLeftCorner(canvas,
                        leftFocusRect.left,
                        leftFocusRect.top,
                        cornerColor,
                        COLOR_GRAY_LIGHT
                );
                if (topFocusRect.left != leftFocusRect.left || topFocusRect.top != leftFocusRect.top) {
                    drawTopLeftCorner(canvas,
                            topFocusRect.left,
                            topFocusRect.top,
                            cornerColor,
                            COLOR_GRAY_LIGHT
                    );
                }
                drawBottomLeftCorner(canvas,
                        leftBottomFocusRect.left,
                        leftBottomFocusRect.bottom,
                        cornerColor,
                        COLOR_GRAY_LIGHT
                );
                if (bottomLeftFocusRect.left != leftBottomFocusRect.left || bottomLeftFocusRect.bottom != leftBottomFocusRect.bottom) {
                    drawBottomLeftCorner(canvas,
                            bottomLeftFocusRect.left,
                            bottomLeftFocusRect.bottom,
                            cornerColor,
                            COLOR_GRAY_LIGHT
                    );
                }
                drawTopRightCorner(canvas,
                        rightFocusRect.right,
                        rightFocusRect.top,
                        cornerColor,
                        COLOR_GRAY_LIGHT
                );
                if (rightFocusRect.right != topRightFocusRect.right || rightFocusRect.top != topRightFocusRect.top) {
                    drawTopRightCorner(canvas,
                            topRightFocusRect.right,
                            topRightFocusRect.top,
                            cornerColor,
                            COLOR_GRAY_LIGHT
                    );
                }
                drawBottomRightCorner(canvas,
                        rightBottomFocusRect.right,
                        rightBottomFocusRect.bottom,
                        cornerColor,
                        COLOR_GRAY_LIGHT
                );
                if (rightBottomFocusRect.right != bottomRightFocusRect.right || rightBottomFocusRect.bottom != bottomRightFocusRect.bottom) {
                    drawBottomRightCorner(canvas,
                            bottomRightFocusRect.right,
                            bottomRightFocusRect.bottom,
                            cornerColor,
                            COLOR_GRAY_LIGHT
                    );
                }
                this.hasFocusBounds = false;
            }
        }
        // Bounds are always cleared here, which also turns corner mode off until setFocusDrawData
        // decides again.
        clearFocusBounds();
        int count = this.focusDataList.size();
        pointLoop:
        for (int i = 0; i < count; i++) {
            pointData = this.focusDataList.get(i);
            // Each rectangle goes through the lens-half swap, then the VR lens conversion of its
            // centre, then displayMatrix.
            RectF adjustedRect = mapRectToDisplay(transformRectForLens(mapRectForLens(pointData.mRect)));
            // A point with any focus state or a selection is coloured by state; others are dark
            // gray.
            if ((pointData.mJustFocus & 0xF) != 0 || pointData.mSelected == 1 || pointData.mSelected == 3) {
                fillFocusColors(this.focusColors, pointData.mJustFocus);
            } else {
                this.focusColors[0] = COLOR_GRAY_DARK;
                this.focusColors[1] = COLOR_GRAY_LIGHT;
            }

            // Upper nibble 48 draws thick brackets, 32 thin brackets, and anything else a full
            // outline.
            switch (pointData.mJustFocus & 0xF0) {
                case 48:
                    fallbackMode = true;
                    rectF = adjustedRect;
                    break;
                case 32:
                    fallbackMode = false;
                    rectF = adjustedRect;
                    break;
                default:
                    drawRectOutline(canvas, adjustedRect, focusColors[0], focusColors[1]);
                    continue pointLoop;
            }
            drawCornerBrackets(fallbackMode, canvas, rectF, focusColors[0], focusColors[1]);
        }
        // The outline is drawn as shadows first, offset by strokeOffset, then primaries on top;
        // shared inner edges use half alpha (0x7F), so the group's outer boundary stands out. Both
        // colours come from lastJustFocusState.
        if (!this.lineSegments.isEmpty()) {
            fillFocusColors(this.focusColors, this.lastJustFocusState);
            int colorA1 = this.focusColors[0];
            int colorB1 = this.focusColors[1];
            if (!pendingLineSegments.isEmpty()) {
                drawFocusLines(canvas, pendingLineSegments, Color.argb(0x7F, Color.red(colorB1), Color.green(colorB1), Color.blue(colorB1)), strokeOffset);
            }
            if (!lineSegments.isEmpty()) {
                drawFocusLines(canvas, lineSegments, colorB1, strokeOffset);
            }
            if (!pendingLineSegments.isEmpty()) {
                drawFocusLines(canvas, pendingLineSegments, Color.argb(0x7F, Color.red(colorA1), Color.green(colorA1), Color.blue(colorA1)), 0.0f);
            }
            if (!lineSegments.isEmpty()) {
                drawFocusLines(canvas, lineSegments, colorA1, 0.0f);
            }
            this.lineSegments.clear();
            this.pendingLineSegments.clear();
        }
        // The selected point's centre gets a dot strokeWidth wide: the shadow offset by
        // strokeOffset, then the state colour on top.
        if (this.hasSelectedFocus && selectedRect != null) {
            fillFocusColors(this.focusColors, selectedJustFocus);
            Rect rect = this.selectedRect;
            int colorA = this.focusColors[0];
            int colorB = this.focusColors[1];
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(colorB);
            RectF transformedRect = mapRectToDisplay(transformRectForLens(mapRectForLens(rect)));
            canvas.drawPoint(transformedRect.centerX() + strokeOffset, transformedRect.centerY() + strokeOffset, paint);
            paint.setColor(colorA);
            canvas.drawPoint(transformedRect.centerX(), transformedRect.centerY(), paint);
        }

    }

    /**
     * Draws each segment mapped through the lens-half swap and displayMatrix, shifted by offset. A
     * line that is not vertical on screen is lengthened by half a stroke at each end so joined
     * lines meet squarely: with strokeWidth 3, ends at x 100 and 200 become 98.5 and 201.5.
     * cornerPointA and cornerPointB serve as scratch, so their old contents are overwritten.
     */
    public final void drawFocusLines(Canvas canvas,
                                     ArrayList<RectBounds> lineSegments,
                                     int color,
                                     float offset) {
        paint.setStyle( Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        float halfStroke = strokeWidth / 2.0f;
        float[] tmpPoint = new float[2];
        for (RectBounds lineSegment : lineSegments) {
            mapLensPoint(lineSegment.x1, lineSegment.y1, tmpPoint);
            float x1 = tmpPoint[0];
            float y1 = tmpPoint[1];
            float[] outPoint = this.cornerPointA;
            mapDisplayPoint(x1, y1, outPoint);
            outPoint[0] = outPoint[0] + offset;
            outPoint[1] = outPoint[1] + offset;
            mapLensPoint(lineSegment.x2, lineSegment.y2, tmpPoint);
            float x2 = tmpPoint[0];
            float y2 = tmpPoint[1];
            float[] outPoint2 = this.cornerPointB;
            mapDisplayPoint(x2, y2, outPoint2);
            outPoint2[0] = outPoint2[0] + offset;
            outPoint2[1] = outPoint2[1] + offset;
            if (outPoint[0] != outPoint2[0]) {
                if (outPoint[0] < outPoint2[0]) {
                    outPoint[0] = outPoint[0] - halfStroke;
                    outPoint2[0] = outPoint2[0] + halfStroke;
                } else {
                    outPoint[0] = outPoint[0] + halfStroke;
                    outPoint2[0] = outPoint2[0] - halfStroke;
                }
            }
            canvas.drawLine(outPoint[0], outPoint[1], outPoint2[0], outPoint2[1], paint);
        }
    }

    /**
     * Draws an L at a top-left group corner: legs of focusCornerWidth to the right and
     * focusCornerHeight downward in frame coordinates, all three points mapped to the view and
     * then moved half a stroke up and left in view pixels. The three corner methods below differ
     * only in leg directions and the direction of that shift.
     */
    public final void drawTopLeftCorner(Canvas canvas, int left, int top, int colorPrimary, int colorSecondary) {
        mapDisplayPoint(left, top, this.cornerPointA);
        mapDisplayPoint(left + this.focusCornerWidth, top, this.cornerPointB);
        mapDisplayPoint(left, top + this.focusCornerHeight, this.cornerPointC);
        float halfStroke = this.strokeWidth / 2.0f;
        this.cornerPointA[0] = this.cornerPointA[0] - halfStroke;
        this.cornerPointA[1] = this.cornerPointA[1] - halfStroke;
        this.cornerPointB[0] = this.cornerPointB[0] - halfStroke;
        this.cornerPointB[1] = this.cornerPointB[1] - halfStroke;
        this.cornerPointC[0] = this.cornerPointC[0] - halfStroke;
        this.cornerPointC[1] = this.cornerPointC[1] - halfStroke;
        drawDualColorLines(canvas, this.cornerPointA[0], this.cornerPointA[1], this.cornerPointB[0], this.cornerPointB[1], this.cornerPointC[0], this.cornerPointC[1], colorPrimary, colorSecondary);
    }

    public final void drawTopRightCorner(Canvas canvas, int right, int top, int colorPrimary, int colorSecondary) {
        mapDisplayPoint((float) right, (float) top, cornerPointA);
        mapDisplayPoint(((float) right) - focusCornerWidth, (float) top, cornerPointB);
        mapDisplayPoint((float) right, ((float) top) + focusCornerHeight, cornerPointC);
        float halfStroke = this.strokeWidth / 2.0f;
        this.cornerPointA[0] = this.cornerPointA[0] + halfStroke;
        this.cornerPointA[1] = this.cornerPointA[1] - halfStroke;
        this.cornerPointB[0] = this.cornerPointB[0] + halfStroke;
        this.cornerPointB[1] = this.cornerPointB[1] - halfStroke;
        this.cornerPointC[0] = this.cornerPointC[0] + halfStroke;
        this.cornerPointC[1] = this.cornerPointC[1] - halfStroke;
        drawDualColorLines(canvas, this.cornerPointA[0], this.cornerPointA[1], this.cornerPointB[0], this.cornerPointB[1], this.cornerPointC[0], this.cornerPointC[1], colorPrimary, colorSecondary);
    }

    public final void drawBottomLeftCorner(Canvas canvas, int left, int bottom, int colorPrimary, int colorSecondary) {
        mapDisplayPoint(left, bottom, this.cornerPointA);
        mapDisplayPoint(this.focusCornerWidth + left, bottom, this.cornerPointB);
        mapDisplayPoint(left, bottom - this.focusCornerHeight, this.cornerPointC);
        float halfStroke = this.strokeWidth / 2.0f;
        this.cornerPointA[0] = this.cornerPointA[0] - halfStroke;
        this.cornerPointA[1] = this.cornerPointA[1] + halfStroke;
        this.cornerPointB[0] = this.cornerPointB[0] - halfStroke;
        this.cornerPointB[1] = this.cornerPointB[1] + halfStroke;
        this.cornerPointC[0] = this.cornerPointC[0] - halfStroke;
        this.cornerPointC[1] = this.cornerPointC[1] + halfStroke;
        drawDualColorLines(canvas, this.cornerPointA[0], this.cornerPointA[1], this.cornerPointB[0], this.cornerPointB[1], this.cornerPointC[0], this.cornerPointC[1], colorPrimary, colorSecondary);
    }

    public final void drawBottomRightCorner(Canvas canvas, int x, int y, int colorPrimary, int colorSecondary) {
        mapDisplayPoint(x, y, this.cornerPointA);
        mapDisplayPoint(x - this.focusCornerWidth, y, this.cornerPointB);
        mapDisplayPoint(x, y - this.focusCornerHeight, this.cornerPointC);
        float halfStroke = this.strokeWidth / 2.0f;
        this.cornerPointA[0] = this.cornerPointA[0] + halfStroke;
        this.cornerPointA[1] = this.cornerPointA[1] + halfStroke;
        this.cornerPointB[0] = this.cornerPointB[0] + halfStroke;
        this.cornerPointB[1] = this.cornerPointB[1] + halfStroke;
        this.cornerPointC[0] = this.cornerPointC[0] + halfStroke;
        this.cornerPointC[1] = this.cornerPointC[1] + halfStroke;
        drawDualColorLines(canvas, this.cornerPointA[0], this.cornerPointA[1], this.cornerPointB[0], this.cornerPointB[1], this.cornerPointC[0], this.cornerPointC[1], colorPrimary, colorSecondary);
    }

    /**
     * Draws the two lines from the first point to the second and third, first as a shadow in
     * shadowColor offset by strokeOffset down and right, then in primaryColor at the original
     * position; cornerLineCoords is shared scratch.
     */
    public final void drawDualColorLines(Canvas canvas, float x1, float y1, float x2, float y2, float x3, float y3, int primaryColor, int shadowColor) {
        float offset = this.strokeOffset;
        this.cornerLineCoords[0] = x1 + offset;
        this.cornerLineCoords[1] = y1 + offset;
        this.cornerLineCoords[2] = x2 + offset;
        this.cornerLineCoords[3] = y2 + offset;
        this.cornerLineCoords[4] = x1 + offset;
        this.cornerLineCoords[5] = y1 + offset;
        this.cornerLineCoords[6] = x3 + offset;
        this.cornerLineCoords[7] = y3 + offset;
        this.paint.setColor(shadowColor);
        canvas.drawLines(this.cornerLineCoords, this.paint);
        for (int i = 0; i < this.cornerLineCoords.length; i++) {
            this.cornerLineCoords[i] = this.cornerLineCoords[i] - this.strokeOffset;
        }
        this.paint.setColor(primaryColor);
        canvas.drawLines(this.cornerLineCoords, this.paint);
    }

    /**
     * Draws four L-shaped brackets, each leg a third of the rectangle's width or height.
     * Coordinates hold eight lines, a horizontal then a vertical one per corner, in the order
     * top-left, top-right, bottom-left, bottom-right. Strokes are inset by half their width, and
     * the right and bottom edges are pulled in by strokeOffset so the offset shadow stays inside
     * the rectangle.
     */
    public final void drawCornerBrackets(boolean thick, Canvas canvas, RectF rect, int primaryColor, int shadowColor) {
        float width = rect.width() / 3.0f;
        float height = rect.height() / 3.0f;
        float strokeWidth = thick ? this.thickStrokeWidth : this.strokeWidth;
        float halfStroke = strokeWidth / 2.0f;
        float[] coords = new float[]{
                rect.left, rect.top + halfStroke,
                rect.left + width, rect.top + halfStroke,
                rect.left + halfStroke, rect.top,
                rect.left + halfStroke, rect.top + height,
                rect.right - this.strokeOffset, rect.top + halfStroke,
                (rect.right - this.strokeOffset) - width, rect.top + halfStroke,
                (rect.right - this.strokeOffset) - halfStroke, rect.top,
                (rect.right - this.strokeOffset) - halfStroke, rect.top + height,
                rect.left, (rect.bottom - this.strokeOffset) - halfStroke,
                rect.left + width, (rect.bottom - this.strokeOffset) - halfStroke,
                rect.left + halfStroke, rect.bottom - this.strokeOffset,
                rect.left + halfStroke, (rect.bottom - this.strokeOffset) - height,
                (rect.right - this.strokeOffset), (rect.bottom - this.strokeOffset) - halfStroke,
                (rect.right - this.strokeOffset) - width, (rect.bottom - this.strokeOffset) - halfStroke,
                (rect.right - this.strokeOffset) - halfStroke, rect.bottom - this.strokeOffset,
                (rect.right - this.strokeOffset) - halfStroke, (rect.bottom - this.strokeOffset) - height
        };
        float[] offsets = new float[coords.length];
        for (int i = 0; i < coords.length; i++) {
            offsets[i] = coords[i] + this.strokeOffset;
        }
        this.paint.setStrokeWidth(strokeWidth);
        this.paint.setColor(shadowColor);
        canvas.drawLines(offsets, this.paint);
        this.paint.setColor(primaryColor);
        canvas.drawLines(coords, this.paint);
        // Thick brackets also get a thin black line along the middle of each leg, with its corner
        // end pulled in by half the thick stroke so it does not cross the other leg.
        if (thick) {

            coords[0] = coords[0] + halfStroke;
            coords[5] = coords[5] + halfStroke;
            coords[8] = coords[8] - halfStroke;
            coords[13] = coords[13] + halfStroke;
            coords[16] = coords[16] + halfStroke;
            coords[21] = coords[21] - halfStroke;
            coords[24] = coords[24] - halfStroke;
            coords[29] = coords[29] - halfStroke;
            this.paint.setStrokeWidth(this.thinStrokeWidth);
            this.paint.setColor(Color.BLACK);
            canvas.drawLines(coords, this.paint);
        }
    }

    /**
     * Maps one point through displayMatrix into outPt, using the shared mapInput array for the
     * input.
     */
    public final void mapDisplayPoint(float x, float y, float[] outPt) {
        float[] mapInput = this.mapInput;
        mapInput[0] = x;
        mapInput[1] = y;
        this.displayMatrix.mapPoints(outPt, mapInput);
    }



    /**
     * Returns a new rectangle bounding the mapped corners, so at 90 or 270 degrees its width and
     * height swap; the argument is unchanged.
     */
    public final RectF mapRectToDisplay(Rect inRect) {
        RectF outRect = new RectF(inRect);
        this.displayMatrix.mapRect(outRect);
        return outRect;
    }

    /**
     * Darkens the parts of the image outside the ratioWidth:ratioHeight area and draws gray lines
     * along its edges, all computed in image pixels and mapped through imageMatrix. A 960x640
     * image with 16:9 gets top and bottom bars (640 - 9 * 960 / 16) / 2 = 50 pixels high; with 1:1
     * it gets left and right bars (960 - 640) / 2 = 160 pixels wide.
     */
    public final void drawLetterbox(Canvas canvas) {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.connected) {
            float aspectW = this.ratioWidth;
            float aspectH = this.ratioHeight;
            if (this.ratioWidth != 0 && this.ratioHeight != 0) {
                float imageW = this.imageWidth;
                float imageH = this.imageHeight;
                float dist1;
                float dist2;
                // An image wider than the target ratio gets bars at its left and right; otherwise
                // at its top and bottom.
                if (imageW / imageH > aspectW / aspectH) {
                    dist1 = (imageW - aspectW * imageH / aspectH) / 2.0f;
                    dist2 = dist1;
                    this.letterboxTop.set(0.0f, 0.0f, dist1, imageH);
                    this.edgeLine1Points[0] = dist2;
                    this.edgeLine1Points[1] = 0.0f;
                    this.edgeLine1End[0] = dist2;
                    this.edgeLine1End[1] = (float) this.imageHeight;
                    this.letterboxBottom.set(((float) this.imageWidth) - dist2, 0.0f, (float) this.imageWidth, (float) this.imageHeight);
                    this.edgeLine2Points[0] = ((float) this.imageWidth) - dist2;
                    this.edgeLine2Points[1] = 0.0f;
                    this.edgeLine2End[0] = ((float) this.imageWidth) - dist2;
                    this.edgeLine2End[1] = (float) this.imageHeight;
                } else {
                    dist1 = (imageH - aspectH * imageW / aspectW) / 2.0f;
                    dist2 = dist1;
                    this.letterboxTop.set(0.0f, 0.0f, imageW, dist1);
                    this.edgeLine1Points[0] = 0.0f;
                    this.edgeLine1Points[1] = dist2;
                    this.edgeLine1End[0] = (float) this.imageWidth;
                    this.edgeLine1End[1] = dist2;
                    this.letterboxBottom.set(0.0f, ((float) this.imageHeight) - dist2, (float) this.imageWidth, (float) this.imageHeight);
                    this.edgeLine2Points[0] = 0.0f;
                    this.edgeLine2Points[1] = ((float) this.imageHeight) - dist2;
                    this.edgeLine2End[0] = (float) this.imageWidth;
                    this.edgeLine2End[1] = ((float) this.imageHeight) - dist2;
                }
                this.imageMatrix.mapRect(this.letterboxTop);
                this.imageMatrix.mapRect(this.letterboxBottom);
                this.imageMatrix.mapPoints(this.edgeLine1Points);
                this.imageMatrix.mapPoints(this.edgeLine1End);
                this.imageMatrix.mapPoints(this.edgeLine2Points);
                this.imageMatrix.mapPoints(this.edgeLine2End);
                // After mapping, the two edge lines are moved one pixel apart, away from the
                // picture between them, whichever way rotation left them; the test picks the axis
                // on which the lines run.
                if (this.edgeLine1Points[0] == this.edgeLine1End[0]) {
                    float adjust = this.edgeLine1Points[0] > this.edgeLine2Points[0] ? -1.0f : 1.0f;
                    this.edgeLine1Points[0] = this.edgeLine1Points[0] - adjust;
                    this.edgeLine1End[0] = this.edgeLine1End[0] - adjust;
                    this.edgeLine2Points[0] = this.edgeLine2Points[0] + adjust;
                    this.edgeLine2End[0] = this.edgeLine2End[0] + adjust;
                } else {
                    float adjust = this.edgeLine1Points[1] > this.edgeLine2Points[1] ? -1.0f : 1.0f;
                    this.edgeLine1Points[1] = this.edgeLine1Points[1] - adjust;
                    this.edgeLine1End[1] = this.edgeLine1End[1] - adjust;
                    this.edgeLine2Points[1] = this.edgeLine2Points[1] + adjust;
                    this.edgeLine2End[1] = this.edgeLine2End[1] + adjust;
                }
                this.paint.setColor(Color.BLACK);
                this.paint.setStyle(Paint.Style.FILL);
                this.paint.setStrokeWidth(1.0f);
                canvas.drawRect(this.letterboxTop, this.paint);
                canvas.drawRect(this.letterboxBottom, this.paint);
                this.paint.setColor(COLOR_GRAY_MID);
                this.paint.setStrokeWidth(2.0f);
                canvas.drawLine(this.edgeLine1Points[0], this.edgeLine1Points[1], this.edgeLine1End[0], this.edgeLine1End[1], this.paint);
                canvas.drawLine(this.edgeLine2Points[0], this.edgeLine2Points[1], this.edgeLine2End[0], this.edgeLine2End[1], this.paint);
            }
        }
    }

    /**
     * Zoom needs product type 1 or 2 (those the live view setting offers it to) and the zoom
     * preference, which is off by default. It is
     * refused when lens status reads bit 0 without bit 2 while the trans preference is on. It is
     * also refused when the camera lists one zoom item or none. With no item list it is refused
     * for LV mode 2 unless AE mode is 3, for an LV error other than 0 or 4096, or while
     * ConnectivityCheck is active.
     */
    public final boolean isZoomAllowed() {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.connected && (camera.getProductType() == 1 || camera.getProductType() == 2)) {
            AppPreferences appPreferences = AppPreferences.instance;
            SharedPreferences preferences = appPreferences.preferences;
            boolean zoomAllowed = preferences != null ? preferences.getBoolean("CAPTURE_SET_ZOOM_LV_ENABLE", false) : false;
            if (zoomAllowed) {
                if (this.lensData != null) {
                    if ((this.lensData.statusCode & 5) == 1) {
                        SharedPreferences transPreferences = appPreferences.preferences;
                        if (transPreferences != null ? transPreferences.getBoolean("CAPTURE_LV_TRANS_EQ", false) : false) {
                            return false;
                        }
                    }
                }
                AsyncResult imageZoom = camera.imageZoomProperty;
                if (imageZoom != null && imageZoom.getItems() != null) {
                    if (imageZoom.getItemCount() <= 1) {
                        return false;
                    }
                } else {
                    Integer lvMode = (Integer) camera.evfAfModeProperty.getResult();
                    if (lvMode != null && lvMode.intValue() == 2) {
                        AsyncResult aeMode = camera.afModeProperty;
                        if (aeMode != null && aeMode.getResult() != null && ((Integer) aeMode.getResult()).intValue() != 3) {
                            return false;
                        }
                    }
                    Integer liveviewClientErrorCode = camera.lvErrorProperty != null ? (Integer) camera.lvErrorProperty.getResult() : null;
                    if ((liveviewClientErrorCode != null && liveviewClientErrorCode.intValue() != 0 && liveviewClientErrorCode.intValue() != 4096) || ConnectivityCheck.isActive()) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Decides whether focus marks are drawn: not when property 1294 exists, evfAfModeProperty
     * reads 0 and the frame mode is not 1; yes whenever the AF mode is missing or not 3; with AF
     * mode 3, only when lensData has status bit value 2.
     */
    public final boolean shouldDrawOverlay() {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null) {
            return false;
        }
        AsyncResult mi_status = camera.afModeProperty;
        if (camera.hasProperty(1294) && ((Integer) camera.evfAfModeProperty.getResult()).intValue() == 0 && this.frameMode != 1) {
            return false;
        }
        if (mi_status == null || mi_status.getResult() == null || ((Integer) mi_status.getResult()).intValue() != 3) {
            return true;
        }
        return this.lensData != null && (this.lensData.statusCode & 2) == 2;
    }

    /**
     * Frames the mask window with gray lines and blacks out everything outside it; a mask at least
     * as large as sensorRect in both directions draws nothing.
     */
    public final void drawMask(Canvas canvas) {

        if (this.maskRect.width() >= this.sensorRect.width() && this.maskRect.height() >= this.sensorRect.height()) {
            return;
        }
        RectF windowRect = mapRectToDisplay(this.maskRect);
        this.paint.setColor(COLOR_GRAY_MID);
        this.paint.setStrokeWidth(2.0f);
        // Lines are drawn only along the sides where the window does not start at the view's edge:
        // horizontal lines when its top is not 0, vertical ones when its left is not 0. Each is
        // inset one pixel by shrinkRect.
        if (windowRect.top != 0.0f) {
            RectF shrinkBox = shrinkRect(windowRect);
            canvas.drawLine(shrinkBox.left, shrinkBox.top, shrinkBox.right, shrinkBox.top, this.paint);
            canvas.drawLine(shrinkBox.left, shrinkBox.bottom, shrinkBox.right, shrinkBox.bottom, this.paint);
        }
        if (windowRect.left != 0.0f) {
            RectF shrinkBox = shrinkRect(windowRect);
            canvas.drawLine(shrinkBox.left, shrinkBox.top, shrinkBox.left, shrinkBox.bottom, this.paint);
            canvas.drawLine(shrinkBox.right, shrinkBox.top, shrinkBox.right, shrinkBox.bottom, this.paint);
        }
        // The difference clip limits the black fill to the area outside the window; save and
        // restore keep the clip from affecting later overlays.
        canvas.save();
        Region.Op difference = Region.Op.DIFFERENCE;
        canvas.clipRect(mapRectToDisplay(this.maskRect), difference);
        canvas.drawColor(Color.BLACK);
        canvas.restore();

    }

    /**
     * Draws a closed outline whose vertices are given relative to the rectangle's centre in units
     * of its size: with a centre x of 1000 and width 400, an x value of -0.5 gives 800. The
     * outline is drawn once in overlayColor, offset by strokeOffset, then in white at the mapped
     * position; path is shared scratch.
     */
    public final void drawPolygonOutline(Canvas canvas, int overlayColor, Rect rect, float[] xCoords, float[] yCoords) {
        this.path.reset();
        int pointCount = xCoords.length;
        float[] point = new float[2];

        for (int i = 0; i < pointCount; ++i) {
            float screenX = (float) rect.centerX() + xCoords[i] * (float) rect.width();
            float screenY = (float) rect.centerY() + yCoords[i] * (float) rect.height();
            this.mapDisplayPoint(screenX, screenY, point);
            if (i == 0) {
                this.path.moveTo(point[0] + this.strokeOffset, point[1] + this.strokeOffset);
            } else {
                this.path.lineTo(point[0] + this.strokeOffset, point[1] + this.strokeOffset);
            }
        }
        this.path.close();
        this.paint.setColor(overlayColor);
        canvas.drawPath(this.path, this.paint);
        this.paint.setColor(Color.WHITE);
        this.path.offset(-this.strokeOffset, -this.strokeOffset);
        canvas.drawPath(this.path, this.paint);
    }

    /**
     * Draws VR lens guides when lens status has bit value 1. Without bit value 4, lens outlines
     * are drawn as polygons from the camera's outline arrays, built on first use; with it, the two
     * lens rectangles are outlined only while showExtraFrame is on.
     */
    public final void drawLensGuides(Canvas canvas, int color) {
        EOSData.EOSVRLensData vrLens = this.lensData;

        if (vrLens != null && (vrLens.statusCode & 1) == 1) {
            if ((this.lensData.statusCode & 5) == 1) {
                EOSCamera camera = EOSCore.instance.camera;
                if (camera != null) {
                    this.paint.setStyle(Paint.Style.STROKE);
                    this.paint.setStrokeWidth(this.strokeWidth);
                    this.paint.setAntiAlias(true);

                    float[] xCoords;
                    float[] yCoords;
                    if ((this.lensData.lensFormat != 0)) {
                        xCoords = camera.fisheyeOutlineX;
                        if (xCoords == null) {
                            camera.buildLensOutline(true);
                            xCoords = camera.fisheyeOutlineX;
                        }
                    } else {
                        xCoords = camera.lensOutlineX;
                        if (xCoords == null) {
                            camera.buildLensOutline(false);
                            xCoords = camera.lensOutlineX;
                        }
                    }
                    if ((this.lensData.lensFormat != 0)) {
                        yCoords = camera.fisheyeOutlineY;
                        if (yCoords == null) {
                            camera.buildLensOutline(true);
                            yCoords = camera.fisheyeOutlineY;
                        }
                    } else {
                        yCoords = camera.lensOutlineY;
                        if (yCoords == null) {
                            camera.buildLensOutline(false);
                            yCoords = camera.lensOutlineY;
                        }
                    }

                    Rect leftRect;
                    Rect rightRect;
                    if ((this.lensData.lensFormat != 0)) {
                        // For a non-zero lensFormat the two outline squares sit at a quarter and
                        // three quarters of the sensor width: sensorRect (0, 0, 6000, 4000) gives
                        // (750, 1250, 2250, 2750) and, 3000 further right, (3750, 1250, 5250,
                        // 2750).
                        int halfWidth = this.sensorRect.width() / 4;
                        int leftCenterX = this.sensorRect.left + halfWidth;
                        int centerY = this.sensorRect.centerY();
                        int quarterWidth = halfWidth / 2;
                        leftRect = new Rect(leftCenterX - quarterWidth, centerY - quarterWidth, leftCenterX + quarterWidth, centerY + quarterWidth);
                        int rightOffset = halfWidth * 2;
                        rightRect = new Rect(leftRect.left + rightOffset, leftRect.top, leftRect.right + rightOffset, leftRect.bottom);
                    } else {
                        leftRect = this.lensData.primaryRect;
                        rightRect = this.lensData.secondaryRect;
                    }

                    this.drawPolygonOutline(canvas, color, rightRect, xCoords, yCoords);
                    this.drawPolygonOutline(canvas, color, leftRect, xCoords, yCoords);
                }
            } else {
                if (this.showExtraFrame) {
                    RectF rightRectDraw = mapRectToDisplay(mapRectForLens(this.lensData.secondaryRect));
                    drawRectOutline(canvas, rightRectDraw, -1, COLOR_GRAY_LIGHT);

                    RectF leftRectDraw = mapRectToDisplay(mapRectForLens(this.lensData.primaryRect));
                    drawRectOutline(canvas, leftRectDraw, -1, COLOR_GRAY_LIGHT);
                }
            }
        }
    }

    /**
     * Outlines the rectangle with a shadow offset by strokeOffset under the primary colour. The
     * caller's rectangle is changed: it is inset by half a stroke, and its right and bottom by
     * strokeOffset more, so the shadow ends on the original edge. With stroke and offset 3, (0, 0,
     * 100, 100) becomes (1.5, 1.5, 95.5, 95.5) and the shadow lies at (4.5, 4.5, 98.5, 98.5).
     */
    public final void drawRectOutline(Canvas canvas, RectF rect, int primaryColor, int shadowColor) {
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(this.strokeWidth);
        float halfStroke = this.strokeWidth / 2.0f;
        rect.left = rect.left + halfStroke;
        rect.top = rect.top + halfStroke;
        rect.right = rect.right - (halfStroke + this.strokeOffset);
        rect.bottom = rect.bottom - (halfStroke + this.strokeOffset);
        this.paint.setColor(shadowColor);
        rect.offset(this.strokeOffset, this.strokeOffset);
        canvas.drawRect(rect, this.paint);
        this.paint.setColor(primaryColor);
        rect.offset(-this.strokeOffset, -this.strokeOffset);
        canvas.drawRect(rect, this.paint);
    }

    /**
     * For a VR lens with non-zero lensFormat and a connected camera, returns a copy moved so its
     * centre sits at the point convertVrLensPoint gives in mode 2, keeping its size: a 100x80
     * rectangle converted to (500, 300) becomes (450, 260, 550, 340). In every other case,
     * including a null or short result, the same rectangle object is returned.
     */
    public final Rect transformRectForLens(Rect rect) {
        Rect result = rect;
        if (this.lensData != null && (this.lensData.lensFormat != 0) && this.sensorRect != null) {
            EOSCamera camera = EOSCore.instance.camera;
            if (camera != null && camera.connected) {
                int[] xyCoord = EOSCamera.convertVrLensPoint(2, rect.centerX(), rect.centerY(), this.sensorRect, this.lensData);
                if (xyCoord != null && xyCoord.length >= 2) {
                    int centerX = rect.centerX();
                    int centerY = rect.centerY();
                    Rect moved = new Rect(result);
                    moved.offsetTo(xyCoord[0] - (result.width() / 2), xyCoord[1] - (result.height() / 2));
                    return moved;
                }
                return result;
            }
            return result;
        }
        return result;
    }

    /**
     * With a translated VR frame (valid) the two lens halves trade places and only x changes; the
     * halves meet at the left edge of the second lens rect (the transition). For example, with origin
     * 0, end 3000 and transition 3000, left 100 becomes 3100 and left 3200 becomes 200. The width
     * is kept. The rectangle given is never changed.
     */
    public final Rect mapRectForLens(Rect rect) {
        if (this.lensData == null || !this.lensData.valid) {
            return rect;
        }
        int startTrans = this.lensData.secondaryRect.left;
        int lensOriginX = this.lensData.primaryPoint.getX();
        int lensEndX = this.lensData.secondaryPoint.getX();
        Rect swapped = new Rect(rect);
        if (rect.left < startTrans) {
            swapped.left = lensEndX - (lensOriginX - rect.left);
        } else {
            swapped.left = lensOriginX - (lensEndX - rect.left);
        }
        swapped.right = swapped.left + rect.width();
        return swapped;
    }

    /**
     * Point version of mapRectForLens: x moves to the other lens half and y is kept. Since srcX
     * and srcY arrive by value, outPt may be the very array they were read from, as
     * onSingleTapConfirmed does.
     */
    public final void mapLensPoint(float srcX, float srcY, float[] outPt) {
        if (this.lensData == null || !this.lensData.valid) {
            outPt[0] = srcX;
            outPt[1] = srcY;
            return;
        }
        float transitionX = this.lensData.secondaryRect.left;
        int lensOriginX = this.lensData.primaryPoint.getX();
        int lensEndX = this.lensData.secondaryPoint.getX();
        outPt[1] = srcY;
        if (srcX < transitionX) {
            outPt[0] = lensEndX - (lensOriginX - srcX);
        } else {
            outPt[0] = lensOriginX - (lensEndX - srcX);
        }
    }

    /**
     * Gives the shift that brings an image rotated about the origin back into the view. A
     * 90-degree rotation sends x to minus y, so content that was 720 high lands in x from -720 to
     * 0, and shifting by the view width of 720 brings it back. Angles other than 0, 90, 180 and
     * 270 get no shift.
     */
    public final Point pointForRotation(int angleDegrees) {
        Point translate = new Point();
        switch (angleDegrees) {
            case 0:
                translate.x = 0;
                translate.y = 0;
                break;
            case 90:
                translate.x = getWidth();
                translate.y = 0;
                break;
            case 180:
                translate.x = getWidth();
                translate.y = getHeight();
                break;
            case 270:
                translate.x = 0;
                translate.y = getHeight();
                break;
        }
        return translate;
    }


    /**
     * True while the current focus group is drawn by its outer corners only; set by
     * setFocusDrawData and cleared with the bounds.
     */
    public boolean cornerMode = false;
    public float focusCornerWidth = 0.0f, focusCornerHeight = 0.0f;

    /**
     * hasFocusBounds tells whether the eight extreme rectangles are set; focusResultReceived is
     * reset per frame and set when a point reports state 1, 2 or 4.
     */
    public boolean hasFocusBounds = false, focusResultReceived = false;
    /**
     * Edge segments of multi-area focus points: outer edges stay in lineSegments and shared edges
     * move to pendingLineSegments; both are emptied per frame and after drawing.
     */
    public final ArrayList<RectBounds> lineSegments = new ArrayList();
    public final ArrayList<RectBounds> pendingLineSegments = new ArrayList();

    /**
     * focusDataList holds points drawn one by one; pendingFocusData holds points kept back until
     * corner mode is decided, then moved into focusDataList if it is not used.
     */
    public final ArrayList<EOSData.EOSFocusInfoData.EOSFocusPointData> focusDataList = new ArrayList();
    public final ArrayList<EOSData.EOSFocusInfoData.EOSFocusPointData> pendingFocusData = new ArrayList();

    /**
     * The eight extreme rectangles that updateFocusBounds maintains; all are null outside corner
     * mode.
     */
    public Rect topRightFocusRect = null;
    public Rect topFocusRect = null;
    public Rect rightFocusRect = null;
    public Rect bottomRightFocusRect = null;
    public Rect bottomLeftFocusRect = null;
    public Rect leftFocusRect = null;
    public Rect leftBottomFocusRect = null;
    public Rect rightBottomFocusRect = null;

    /**
     * The point whose mSelected is 3, drawn as a centre dot; reset per frame.
     */
    public boolean hasSelectedFocus = false;
    public int selectedJustFocus = 0;
    public Rect selectedRect = null;

    /**
     * 1 dp; the offset of every shadow equals this width.
     */
    public final float strokeWidth;
    public final float strokeOffset;
    private static final float THIN_STROKE_WIDTH_DP = 0.5f;
    /**
     * 3 dp for tracking brackets with upper nibble 48 and 0.5 dp for their black centre line.
     */
    public final float thickStrokeWidth;
    public final float thinStrokeWidth;
    /**
     * Colour of group corners, reset to white per frame and changed by orange or dark gray states;
     * lastJustFocusState decides the colour of the multi-area outline.
     */
    public int focusDrawColor = 0;
    public int lastJustFocusState = 0;

    /**
     * Target aspect for the letterbox, such as 16 and 9; 0 in either turns the letterbox off.
     */
    public int ratioWidth = 0, ratioHeight = 0;
    /**
     * Scratch pair filled by fillFocusColors: primary colour first, shadow second.
     */
    public final int[] focusColors = new int[2];

    /**
     * displayMatrix maps frame coordinates relative to sensorRect to view pixels; imageMatrix maps
     * bitmap pixels to view pixels.
     */
    public final Matrix displayMatrix = new Matrix();
    public final Matrix imageMatrix = new Matrix();
    /**
     * False means both matrices are stale and the render loop rebuilds them; true means they are
     * current. Volatile because the UI and event sides clear it while the render thread sets and
     * reads it.
     */
    public volatile boolean matrixDirty = false;

    public boolean vrLensActive = false;
    /**
     * Set in the constructor for one model ID; when true the letterbox is drawn instead of the
     * mask.
     */
    public boolean legacyAf = false;

    public final GestureDetector gestureDetector;

    /**
     * Scratch geometry reused by drawLetterbox on every draw.
     */
    public final RectF letterboxTop = new RectF();
    public final RectF letterboxBottom = new RectF();
    public final float[] edgeLine1Points = new float[2];
    public final float[] edgeLine1End = new float[2];
    public final float[] edgeLine2Points = new float[2];
    public final float[] edgeLine2End = new float[2];

    public final Path path = new Path();
    /**
     * Scratch points shared by the corner methods and drawFocusLines; each call overwrites them.
     */
    public final float[] cornerPointA = new float[2];
    public final float[] cornerPointB = new float[2];
    public final float[] cornerPointC = new float[2];
    public final float[] cornerLineCoords = new float[8];
    public final float[] mapInput = new float[2];

    /**
     * Sets up the view inside a FrameLayout with wrapped size, centred (gravity 17 is
     * Gravity.CENTER), registers as its own surface callback, builds the paints and stroke widths,
     * and reads per-model settings from a connected camera. The touch argument becomes
     * touchLocked.
     */
    public LiveView(CCCaptureActivity captureactivity, boolean touch) {
        super(captureactivity, (AttributeSet) null, 0);
        touchLocked = false;
        afPending = false;
        afRequestCount = 0;

        this.backgroundColor = 0;
        this.touchLocked = touch;
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(-2, -2);
        frameParams.gravity = 17;
        setLayoutParams(frameParams);
        getHolder().addCallback(this);
        getHolder().setFormat(1);
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.borderPaint = new Paint();
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setColor(Color.RED);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(MultiHelper.dpToPx(captureactivity, 3.0f));
        // Stroke widths follow screen density: at density 3, strokeWidth and strokeOffset are 3
        // pixels, thick strokes 9 and thin ones 1.5.
        float displayD = getContext().getResources().getDisplayMetrics().density;
        this.strokeWidth = 1.0f * displayD;
        this.strokeOffset = this.strokeWidth;
        this.thickStrokeWidth = 3.0f * displayD;
        this.thinStrokeWidth = displayD * THIN_STROKE_WIDTH_DP;
        this.backgroundColor = androidx.core.content.ContextCompat.getColor(captureactivity, jp.co.fenrovex.ic.cameraconnect.R.color.capture_activity_background);
        // Seeds the letterbox ratio from the camera's current aspect property; later changes
        // arrive through onCameraEvent.
        updateAspectRatio();
        this.gestureDetector = new GestureDetector(captureactivity, this);

        // Per-model settings are read only with a connected camera: legacyAf for one model ID,
        // multi-area AF for the listed IDs, the red border while ConnectivityCheck is active, and
        // the extra lens frames from the camera's property.
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.connected) {
            if (camera.modelId == -2147482574) {
                this.legacyAf = true;
            }
            this.showBorder = ConnectivityCheck.isActive();
            boolean multiArea;
            switch (camera.modelId) {
                case -2147482544:
                case -2147482524:
                case -2147482523:
                case -2147482496:
                case -2147482495:
                case -2147482489:
                case -2147482479:
                case -2147482475:
                case -2147482474:
                case -2147482473:
                case -2147482346:
                case -2147482345:
                case -2147482344:
                case -2147482301:
                case 1073742375:
                    multiArea = true;
                    break;
                default:
                    multiArea = false;
                    break;
            }
            this.multiAreaAf = multiArea;
            if (camera.showExtraInfoProperty != null && camera.showExtraInfoProperty.getResult() != null) {
                if (((Integer) camera.showExtraInfoProperty.getResult()).intValue() == 0) {
                    this.showExtraFrame = false;
                } else {
                    this.showExtraFrame = true;
                }
            }
        }

    }

}

/*
 * Turns a group of image views in the hosting Activity into a touch pad for a BLE camera remote in
 * playback mode. The pad has a center button, four ring-shaped direction blocks, four corner
 * buttons, and four icons that show which buttons are enabled. The host calls setCanvas with the
 * view whose size defines the pad, which registers the surface callbacks. surfaceCreated then
 * builds sixteen boundary points around the canvas center, and surfaceChanged attaches touch
 * listeners and repaints. Each touch is shifted into parent coordinates, tested against circles
 * and lines, and turned into PRESS, UNPRESS or PRESS_UNPRESS requests on the camera plus a
 * highlight change, with the selection and any held button kept between events.
 */
package jp.co.fenrovex.ic.cameraconnect.ui.surface;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.fenrovex.eos.EOSBLECamera;
import com.fenrovex.eos.EOSBLERemoteControlService.REMOCON_BTN_CONTROL;
import com.fenrovex.eos.EOSBLERemoteControlService.REMOCON_BTN_PRESS_TYPE;
import com.fenrovex.eos.EOSBLERemoteControlService.RemoconPlayBtnList;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.cameraconnect.R;

/**
 * Draws nothing itself on the surface. The holder callbacks drive the geometry setup, the listener
 * wiring and the release of a held button, while the visible pad is the set of image views found
 * through the Activity.
 */
public class BlePlaySurface extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "BlePlaySurface";
    /**
     * Gates the Log.w traces of the surface lifecycle and of setCanvas.
     */
    private static boolean DEBUG = CmnUtil.getLogStatus();

    private static final boolean isDebugToast = false;
    private static final boolean isDebugDraw = false;

    /**
     * Used as an angle in radians, since it goes to Math.cos. Its cosine lies between 0 and 1, so
     * dividing by it in mInnerRadius pushes the ring's inner edge out past the center button plus
     * its margin.
     */
    private static final double MAGIC_DEGREE = 0.6632251230399263;
    /**
     * Four diagonals, two parallel lines per diagonal and two end points per line give 4 × 2 × 2 =
     * 16. Touch handling stays off until mAreaPoint holds exactly this many.
     */
    private static final int TOTAL_POINT = 16;

    /**
     * Pixel gap between the center button and the ring, read from dimension resources;
     * onConfigurationChanged reads it again.
     */
    private int mInnerOffset = getResources().getDimensionPixelSize(R.dimen.ble_play_set_button_around_margin);
    /**
     * Radial width of the direction ring, added on top of the center radius and the gap.
     */
    private int mOuterOffset = getResources().getDimensionPixelSize(R.dimen.ble_play_lr_direct_button_width);

    /**
     * Center button radius: half the diameter, truncated to an int, so a 101 px diameter gives 50.
     */
    private int mSetRadius = (int) (getResources().getDimensionPixelSize(R.dimen.ble_play_set_button_diameter) / 2f);
    /**
     * Inner ring radius. With radius 50 and gap 10 it is 60 divided by the cosine of MAGIC_DEGREE,
     * then truncated, so a value above 60. A touch at or inside it falls in no direction block.
     */
    private int mInnerRadius = (int) ((mSetRadius + mInnerOffset) / Math.cos(MAGIC_DEGREE));
    /**
     * Outer ring radius, with no cosine factor: 50 + 10 + 40 = 100 for the sample values, with a
     * ring width of 40.
     */
    private int mOuterRadius = mSetRadius + mInnerOffset + mOuterOffset;

    /**
     * Must be an Activity, because listener setup and icon lookups cast it to find views by id.
     */
    private Context mContext;
    private SurfaceHolder mHolder;

    /**
     * Absolute positions of the boundary points, stored as start/end pairs and filled by
     * surfaceCreated. Its size doubles as the ready flag for the touch listeners.
     */
    private List<PointF> mAreaPoint;
    /**
     * Same points stored as offsets from the canvas center. They are read through getBlockPointF,
     * so they follow a later change of mCanvasRect.
     */
    private List<PointF> mBolckPointOffset;

    /**
     * Pad views looked up in the Activity by setTouchEventListener. setImage swaps their drawables
     * between the normal, pressed and disabled states.
     */
    private ImageView mCenterImage;
    private ImageView mRightImage;
    private ImageView mBottomImage;
    private ImageView mLeftImage;
    private ImageView mTopImage;
    private ImageView mLeftTopImage;
    private ImageView mRightTopImage;
    private ImageView mLeftBottomImage;
    private ImageView mRightBottomImage;

    /**
     * Icon views found in surfaceChanged. setImage shows them normal or disabled according to
     * mPlayBtnList.
     */
    private ImageView mTeleImage;
    private ImageView mWideImage;
    private ImageView mBackImage;
    private ImageView mSlideShowImage;

    /**
     * Set in surfaceChanged once every image view has been looked up; setPlayBtnList repaints only
     * after that.
     */
    private boolean isInitialized;
    /**
     * While true, checkEvent consumes touches without sending anything or repainting.
     */
    private boolean isNoMoreTouch;

    /**
     * Chooses tablet or phone drawables for the center and the four direction blocks; it is read
     * once per instance, so the ids below are fixed.
     */
    private final boolean isTab = CmnInfo.getInstance().isTabletDevice();

    private final int RES_DRAW_SET_BASE = isTab ? R.drawable.blerc_set_tab : R.drawable.blerc_set;
    private final int RES_DRAW_SET_BASE_ON = isTab ? R.drawable.blerc_set_on_tab : R.drawable.blerc_set_on;
    private final int RES_DRAW_SET_BASE_DIS = isTab ? R.drawable.blerc_set_disable_tab : R.drawable.blerc_set_disable;

    private final int RES_DRAW_RIGHT_BASE = isTab ? R.drawable.blerc_dir_right_tab : R.drawable.blerc_dir_right;
    private final int RES_DRAW_RIGHT_BASE_ON = isTab ? R.drawable.blerc_dir_right_on_tab : R.drawable.blerc_dir_right_on;
    private final int RES_DRAW_RIGHT_BASE_DIS = isTab ? R.drawable.blerc_dir_right_disable_tab : R.drawable.blerc_dir_right_disable;

    private final int RES_DRAW_DOWN_BASE = isTab ? R.drawable.blerc_dir_down_tab : R.drawable.blerc_dir_down;
    private final int RES_DRAW_DOWN_BASE_ON = isTab ? R.drawable.blerc_dir_down_on_tab : R.drawable.blerc_dir_down_on;
    private final int RES_DRAW_DOWN_BASE_DIS = isTab ? R.drawable.blerc_dir_down_disable_tab : R.drawable.blerc_dir_down_disable;

    private final int RES_DRAW_LEFT_BASE = isTab ? R.drawable.blerc_dir_left_tab : R.drawable.blerc_dir_left;
    private final int RES_DRAW_LEFT_BASE_ON = isTab ? R.drawable.blerc_dir_left_on_tab : R.drawable.blerc_dir_left_on;
    private final int RES_DRAW_LEFT_BASE_DIS = isTab ? R.drawable.blerc_dir_left_disable_tab : R.drawable.blerc_dir_left_disable;

    private final int RES_DRAW_UP_BASE = isTab ? R.drawable.blerc_dir_up_tab : R.drawable.blerc_dir_up;
    private final int RES_DRAW_UP_BASE_ON = isTab ? R.drawable.blerc_dir_up_on_tab : R.drawable.blerc_dir_up_on;
    private final int RES_DRAW_UP_BASE_DIS = isTab ? R.drawable.blerc_dir_up_disable_tab : R.drawable.blerc_dir_up_disable;

    private final int RES_DRAW_CIRCLE_BASE = R.drawable.blerc_cercle_btnbase;
    private final int RES_DRAW_CIRCLE_BASE_ON = R.drawable.blerc_cercle_btnbase_on;
    private final int RES_DRAW_CIRCLE_BASE_DIS = R.drawable.blerc_cercle_btnbase_disable;

    private final int RES_DRAW_PLAY_REDUCE = R.drawable.blerc_play_reduce;
    private final int RES_DRAW_PLAY_REDUCE_DIS = R.drawable.blerc_play_reduce_disable;

    private final int RES_DRAW_PLAY_MAG = R.drawable.blerc_play_mag;
    private final int RES_DRAW_PLAY_MAG_DIS = R.drawable.blerc_play_mag_disable;

    private final int RES_DRAW_PLAY_BACK = R.drawable.blerc_back;
    private final int RES_DRAW_PLAY_BACK_DIS = R.drawable.blerc_back_disable;

    private final int RES_DRAW_PLAY_SLIDESHOW = R.drawable.blerc_slideshow;
    private final int RES_DRAW_PLAY_SLIDESHOW_DIS = R.drawable.blerc_slideshow_disable;

    /**
     * Rectangle anchored at (0, 0) with the pad view's size. Only its center is used, as the
     * center of every circle and line in the hit tests.
     */
    private Rect mCanvasRect;

    /**
     * Selection from the previous event. A MOVE keeps a highlight only when it lands on the same
     * part as this value, so sliding onto another part never starts a new selection.
     */
    private SelectPosStatus mLastStatus = SelectPosStatus.POS_NONE;

    private EOSBLECamera mBleCamera;
    /**
     * Button that was sent PRESS and still waits for UNPRESS, or null. Only WIDE, TELE, OK and the
     * four directions are stored here; BACK and SLIDESHOW go out as a single PRESS_UNPRESS.
     */
    private REMOCON_BTN_CONTROL mRemoteBtnControl = null;

    /**
     * Enabled-button set from the camera. While it is null every part is drawn disabled and
     * touches are ignored.
     */
    private RemoconPlayBtnList mPlayBtnList = null;

    /**
     * Handles one touch on one pad view, with coordinates already in the parent's space. It finds
     * the selected part, sends PRESS or PRESS_UNPRESS on ACTION_DOWN for enabled buttons, and
     * sends UNPRESS when the held button is left or released. It then stores and paints the
     * selection and returns whether to consume the event. Trace: DOWN on the right block sends
     * RIGHT PRESS and selects POS_RIGHT, and a MOVE still inside keeps it. A MOVE out of the ring
     * gives POS_NONE, sends RIGHT UNPRESS and clears the highlight.
     */
    private boolean checkEvent(int viewId, MotionEvent ev) {
        boolean isNeedNext = true;
        // Consumes the touch with no state change, so views beneath the pad do not get it either.
        if (mPlayBtnList == null || isNoMoreTouch) {
            return true;
        }
        // Stays POS_NONE for ACTION_UP, ACTION_CANCEL and any MOVE that does not continue the
        // previous selection, and that is what triggers the release step below.
        SelectPosStatus currentPosStatus = SelectPosStatus.POS_NONE;

        // Corner buttons have no shape test. The view's whole rectangle counts, and a drag keeps
        // the selection as long as this view keeps receiving events.
        if (viewId == R.id.lefttop_imageView) {
            isNeedNext = true;
            if (ev.getAction() == MotionEvent.ACTION_DOWN
                    || (mLastStatus == SelectPosStatus.POS_LEFT_TOP
                    && ev.getAction() == MotionEvent.ACTION_MOVE)) {
                currentPosStatus = SelectPosStatus.POS_LEFT_TOP;
            }
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                if (mBleCamera != null && mPlayBtnList.isEnableBtn(REMOCON_BTN_CONTROL.WIDE)) {
                    mBleCamera.requestToButtonEventCp(REMOCON_BTN_CONTROL.WIDE, REMOCON_BTN_PRESS_TYPE.PRESS, null);
                    // Remembered so the matching UNPRESS goes out when the finger leaves or lifts.
                    mRemoteBtnControl = REMOCON_BTN_CONTROL.WIDE;
                }
            }

        } else if (viewId == R.id.righttop_imageView) {
            isNeedNext = true;
            if (ev.getAction() == MotionEvent.ACTION_DOWN
                    || (mLastStatus == SelectPosStatus.POS_RIGHT_TOP
                    && ev.getAction() == MotionEvent.ACTION_MOVE)) {
                currentPosStatus = SelectPosStatus.POS_RIGHT_TOP;
            }
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                if (mBleCamera != null && mPlayBtnList.isEnableBtn(REMOCON_BTN_CONTROL.TELE)) {
                    mBleCamera.requestToButtonEventCp(REMOCON_BTN_CONTROL.TELE, REMOCON_BTN_PRESS_TYPE.PRESS, null);
                    mRemoteBtnControl = REMOCON_BTN_CONTROL.TELE;
                }
            }

        } else if (viewId == R.id.leftbottom_imageView) {
            isNeedNext = true;
            if (ev.getAction() == MotionEvent.ACTION_DOWN
                    || (mLastStatus == SelectPosStatus.POS_LEFT_BOTTOM
                    && ev.getAction() == MotionEvent.ACTION_MOVE)) {
                currentPosStatus = SelectPosStatus.POS_LEFT_BOTTOM;
            }
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                if (mBleCamera != null && mPlayBtnList.isEnableBtn(REMOCON_BTN_CONTROL.BACK)) {
                    // One-shot press and release, so nothing is left to release later.
                    mBleCamera.requestToButtonEventCp(REMOCON_BTN_CONTROL.BACK, REMOCON_BTN_PRESS_TYPE.PRESS_UNPRESS, null);
                    mRemoteBtnControl = null;
                }
            }

        } else if (viewId == R.id.rightbottom_imageView) {
            isNeedNext = true;
            if (ev.getAction() == MotionEvent.ACTION_DOWN
                    || (mLastStatus == SelectPosStatus.POS_RIGHT_BOTTOM
                    && ev.getAction() == MotionEvent.ACTION_MOVE)) {
                currentPosStatus = SelectPosStatus.POS_RIGHT_BOTTOM;
            }
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                if (mBleCamera != null && mPlayBtnList.isEnableBtn(REMOCON_BTN_CONTROL.SLIDESHOW)) {
                    mBleCamera.requestToButtonEventCp(REMOCON_BTN_CONTROL.SLIDESHOW, REMOCON_BTN_PRESS_TYPE.PRESS_UNPRESS, null);
                    mRemoteBtnControl = null;
                }
            }

        } else if (viewId == R.id.center_imageView) {
            // Center and direction views consume a touch only inside their real shape. Returning
            // false on ACTION_DOWN lets Android offer the touch to another view under the finger,
            // so overlapping image rectangles are settled by shape.
            isNeedNext = false;
            // Circle test against mSetRadius around the canvas center.
            if (checkCenterCircle(ev)) {
                isNeedNext = true;
                if (ev.getAction() == MotionEvent.ACTION_DOWN
                        || (mLastStatus == SelectPosStatus.POS_CENTER
                        && ev.getAction() == MotionEvent.ACTION_MOVE)) {
                    currentPosStatus = SelectPosStatus.POS_CENTER;
                }
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mBleCamera != null && mPlayBtnList.isEnableBtn(REMOCON_BTN_CONTROL.OK)) {
                        mBleCamera.requestToButtonEventCp(REMOCON_BTN_CONTROL.OK, REMOCON_BTN_PRESS_TYPE.PRESS, null);
                        mRemoteBtnControl = REMOCON_BTN_CONTROL.OK;
                    }
                }
            }

        } else if (viewId == R.id.right_imageView) {
            isNeedNext = false;
            // Ring-sector test bounded by two of the stored lines; see checkRightBlock.
            if (checkRightBlock(ev)) {
                isNeedNext = true;
                if (ev.getAction() == MotionEvent.ACTION_DOWN
                        || (mLastStatus == SelectPosStatus.POS_RIGHT
                        && ev.getAction() == MotionEvent.ACTION_MOVE)) {
                    currentPosStatus = SelectPosStatus.POS_RIGHT;
                }
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mBleCamera != null && mPlayBtnList.isEnableBtn(REMOCON_BTN_CONTROL.RIGHT)) {
                        mBleCamera.requestToButtonEventCp(REMOCON_BTN_CONTROL.RIGHT, REMOCON_BTN_PRESS_TYPE.PRESS, null);
                        mRemoteBtnControl = REMOCON_BTN_CONTROL.RIGHT;
                    }
                }
            }

        } else if (viewId == R.id.bottom_imageView) {
            isNeedNext = false;
            if (checkBottomBlock(ev)) {
                isNeedNext = true;
                if (ev.getAction() == MotionEvent.ACTION_DOWN
                        || (mLastStatus == SelectPosStatus.POS_BOTTOM
                        && ev.getAction() == MotionEvent.ACTION_MOVE)) {
                    currentPosStatus = SelectPosStatus.POS_BOTTOM;
                }
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mBleCamera != null && mPlayBtnList.isEnableBtn(REMOCON_BTN_CONTROL.DOWN)) {
                        mBleCamera.requestToButtonEventCp(REMOCON_BTN_CONTROL.DOWN, REMOCON_BTN_PRESS_TYPE.PRESS, null);
                        mRemoteBtnControl = REMOCON_BTN_CONTROL.DOWN;
                    }
                }
            }

        } else if (viewId == R.id.left_imageView) {
            isNeedNext = false;
            if (checkLeftBlock(ev)) {
                isNeedNext = true;
                if (ev.getAction() == MotionEvent.ACTION_DOWN
                        || (mLastStatus == SelectPosStatus.POS_LEFT
                        && ev.getAction() == MotionEvent.ACTION_MOVE)) {
                    currentPosStatus = SelectPosStatus.POS_LEFT;
                }
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mBleCamera != null && mPlayBtnList.isEnableBtn(REMOCON_BTN_CONTROL.LEFT)) {
                        mBleCamera.requestToButtonEventCp(REMOCON_BTN_CONTROL.LEFT, REMOCON_BTN_PRESS_TYPE.PRESS, null);
                        mRemoteBtnControl = REMOCON_BTN_CONTROL.LEFT;
                    }
                }
            }

        } else if (viewId == R.id.top_imageView) {
            isNeedNext = false;
            if (checkTopBlock(ev)) {
                isNeedNext = true;
                if (ev.getAction() == MotionEvent.ACTION_DOWN
                        || (mLastStatus == SelectPosStatus.POS_TOP
                        && ev.getAction() == MotionEvent.ACTION_MOVE)) {
                    currentPosStatus = SelectPosStatus.POS_TOP;
                }
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mBleCamera != null && mPlayBtnList.isEnableBtn(REMOCON_BTN_CONTROL.UP)) {
                        mBleCamera.requestToButtonEventCp(REMOCON_BTN_CONTROL.UP, REMOCON_BTN_PRESS_TYPE.PRESS, null);
                        mRemoteBtnControl = REMOCON_BTN_CONTROL.UP;
                    }
                }
            }
        } else {
            // A view id not listed above is never consumed.
            isNeedNext = false;
        }

        // Release step: runs when the selection ended or the finger lifted while a PRESS is
        // outstanding. On ACTION_UP the selection is always POS_NONE, so lifting always releases.
        if ((currentPosStatus == SelectPosStatus.POS_NONE
                || ev.getAction() == MotionEvent.ACTION_UP)
                && (mRemoteBtnControl != null)) {
            // Lists every button kind that can be stored in mRemoteBtnControl.
            if (mRemoteBtnControl == REMOCON_BTN_CONTROL.WIDE ||
                    mRemoteBtnControl == REMOCON_BTN_CONTROL.TELE ||
                    mRemoteBtnControl == REMOCON_BTN_CONTROL.OK ||
                    mRemoteBtnControl == REMOCON_BTN_CONTROL.RIGHT ||
                    mRemoteBtnControl == REMOCON_BTN_CONTROL.DOWN ||
                    mRemoteBtnControl == REMOCON_BTN_CONTROL.LEFT ||
                    mRemoteBtnControl == REMOCON_BTN_CONTROL.UP) {
                mBleCamera.requestToButtonEventCp(mRemoteBtnControl, REMOCON_BTN_PRESS_TYPE.UNPRESS, null);
            }
            // Cleared after the release so the same button is never released twice.
            mRemoteBtnControl = null;
        }
        // Stored before painting so the next MOVE compares against this event's result.
        mLastStatus = currentPosStatus;
        setImage(currentPosStatus);
        return isNeedNext;
    }

    /**
     * Looks up the nine pad views in the Activity and gives each one the same listener body. It
     * runs from surfaceChanged, so it repeats on every surface change and replaces the earlier
     * listeners.
     */
    private void setTouchEventListener() {
        mCenterImage = (ImageView) ((Activity) mContext).findViewById(R.id.center_imageView);
        mCenterImage.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isNeedNext = false;
                // Ignores touches until surfaceCreated has built all sixteen points, because the
                // block tests read them.
                if (mAreaPoint.size() == TOTAL_POINT) {
                    // Converts this view's local coordinates to its parent's by adding the view's
                    // left and top, so every view is tested against one shared center. The center
                    // in mCanvasRect must therefore be in that same parent space.
                    event.setLocation(v.getLeft() + event.getX(), v.getTop() + event.getY());
                    // A true result keeps the following MOVE and UP events coming to this view;
                    // false on DOWN hands the gesture to other views.
                    isNeedNext = checkEvent(v.getId(), event);
                }
                return isNeedNext;
            }
        });
        mRightImage = (ImageView) ((Activity) mContext).findViewById(R.id.right_imageView);
        mRightImage.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isNeedNext = false;
                if (mAreaPoint.size() == TOTAL_POINT) {
                    event.setLocation(v.getLeft() + event.getX(), v.getTop() + event.getY());
                    isNeedNext = checkEvent(v.getId(), event);
                }
                return isNeedNext;
            }
        });
        mBottomImage = (ImageView) ((Activity) mContext).findViewById(R.id.bottom_imageView);
        mBottomImage.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isNeedNext = false;
                if (mAreaPoint.size() == TOTAL_POINT) {
                    event.setLocation(v.getLeft() + event.getX(), v.getTop() + event.getY());
                    isNeedNext = checkEvent(v.getId(), event);
                }
                return isNeedNext;
            }
        });
        mLeftImage = (ImageView) ((Activity) mContext).findViewById(R.id.left_imageView);
        mLeftImage.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isNeedNext = false;
                if (mAreaPoint.size() == TOTAL_POINT) {
                    event.setLocation(v.getLeft() + event.getX(), v.getTop() + event.getY());
                    isNeedNext = checkEvent(v.getId(), event);
                }
                return isNeedNext;
            }
        });
        mTopImage = (ImageView) ((Activity) mContext).findViewById(R.id.top_imageView);
        mTopImage.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isNeedNext = false;
                if (mAreaPoint.size() == TOTAL_POINT) {
                    event.setLocation(v.getLeft() + event.getX(), v.getTop() + event.getY());
                    isNeedNext = checkEvent(v.getId(), event);
                }
                return isNeedNext;
            }
        });

        mLeftTopImage = (ImageView) ((Activity) mContext).findViewById(R.id.lefttop_imageView);
        mLeftTopImage.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isNeedNext = false;
                if (mAreaPoint.size() == TOTAL_POINT) {
                    event.setLocation(v.getLeft() + event.getX(), v.getTop() + event.getY());
                    isNeedNext = checkEvent(v.getId(), event);
                }
                return isNeedNext;
            }
        });
        mRightTopImage = (ImageView) ((Activity) mContext).findViewById(R.id.righttop_imageView);
        mRightTopImage.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isNeedNext = false;
                if (mAreaPoint.size() == TOTAL_POINT) {
                    event.setLocation(v.getLeft() + event.getX(), v.getTop() + event.getY());
                    isNeedNext = checkEvent(v.getId(), event);
                }
                return isNeedNext;
            }
        });
        mLeftBottomImage = (ImageView) ((Activity) mContext).findViewById(R.id.leftbottom_imageView);
        mLeftBottomImage.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isNeedNext = false;
                if (mAreaPoint.size() == TOTAL_POINT) {
                    event.setLocation(v.getLeft() + event.getX(), v.getTop() + event.getY());
                    isNeedNext = checkEvent(v.getId(), event);
                }
                return isNeedNext;
            }
        });
        mRightBottomImage = (ImageView) ((Activity) mContext).findViewById(R.id.rightbottom_imageView);
        mRightBottomImage.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isNeedNext = false;
                if (mAreaPoint.size() == TOTAL_POINT) {
                    event.setLocation(v.getLeft() + event.getX(), v.getTop() + event.getY());
                    isNeedNext = checkEvent(v.getId(), event);
                }
                return isNeedNext;
            }
        });
    }

    /**
     * Paints the pad for one selection. It first sets every part to its normal or pressed image,
     * then applies overrides from mPlayBtnList, so a disabled button stays grey even when
     * selected. It needs the icon views found in surfaceChanged, which is why setPlayBtnList
     * checks isInitialized. Example: POS_RIGHT with RIGHT disabled first sets the pressed right
     * image, then replaces it with the disabled one.
     */
    private void setImage(SelectPosStatus posStatus) {
        // A corner selection lights only the matching circle. The tablet/phone choice applies only
        // to the center and direction images.
        if (posStatus == SelectPosStatus.POS_LEFT_TOP) {
            mLeftTopImage.setImageResource(R.drawable.blerc_cercle_btnbase_on);
            mRightTopImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mLeftBottomImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mRightBottomImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mCenterImage.setImageResource(RES_DRAW_SET_BASE);
            mRightImage.setImageResource(RES_DRAW_RIGHT_BASE);
            mBottomImage.setImageResource(RES_DRAW_DOWN_BASE);
            mLeftImage.setImageResource(RES_DRAW_LEFT_BASE);
            mTopImage.setImageResource(RES_DRAW_UP_BASE);

        } else if (posStatus == SelectPosStatus.POS_RIGHT_TOP) {
            mLeftTopImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mRightTopImage.setImageResource(R.drawable.blerc_cercle_btnbase_on);
            mLeftBottomImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mRightBottomImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mCenterImage.setImageResource(RES_DRAW_SET_BASE);
            mRightImage.setImageResource(RES_DRAW_RIGHT_BASE);
            mBottomImage.setImageResource(RES_DRAW_DOWN_BASE);
            mLeftImage.setImageResource(RES_DRAW_LEFT_BASE);
            mTopImage.setImageResource(RES_DRAW_UP_BASE);

        } else if (posStatus == SelectPosStatus.POS_LEFT_BOTTOM) {
            mLeftTopImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mRightTopImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mLeftBottomImage.setImageResource(R.drawable.blerc_cercle_btnbase_on);
            mRightBottomImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mCenterImage.setImageResource(RES_DRAW_SET_BASE);
            mRightImage.setImageResource(RES_DRAW_RIGHT_BASE);
            mBottomImage.setImageResource(RES_DRAW_DOWN_BASE);
            mLeftImage.setImageResource(RES_DRAW_LEFT_BASE);
            mTopImage.setImageResource(RES_DRAW_UP_BASE);

        } else if (posStatus == SelectPosStatus.POS_RIGHT_BOTTOM) {
            mLeftTopImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mRightTopImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mLeftBottomImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mRightBottomImage.setImageResource(R.drawable.blerc_cercle_btnbase_on);
            mCenterImage.setImageResource(RES_DRAW_SET_BASE);
            mRightImage.setImageResource(RES_DRAW_RIGHT_BASE);
            mBottomImage.setImageResource(RES_DRAW_DOWN_BASE);
            mLeftImage.setImageResource(RES_DRAW_LEFT_BASE);
            mTopImage.setImageResource(RES_DRAW_UP_BASE);

        } else if (posStatus == SelectPosStatus.POS_CENTER) {
            mLeftTopImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mRightTopImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mLeftBottomImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mRightBottomImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mCenterImage.setImageResource(RES_DRAW_SET_BASE_ON);
            mRightImage.setImageResource(RES_DRAW_RIGHT_BASE);
            mBottomImage.setImageResource(RES_DRAW_DOWN_BASE);
            mLeftImage.setImageResource(RES_DRAW_LEFT_BASE);
            mTopImage.setImageResource(RES_DRAW_UP_BASE);

        } else if (posStatus == SelectPosStatus.POS_RIGHT) {
            mLeftTopImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mRightTopImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mLeftBottomImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mRightBottomImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mCenterImage.setImageResource(RES_DRAW_SET_BASE);
            mRightImage.setImageResource(RES_DRAW_RIGHT_BASE_ON);
            mBottomImage.setImageResource(RES_DRAW_DOWN_BASE);
            mLeftImage.setImageResource(RES_DRAW_LEFT_BASE);
            mTopImage.setImageResource(RES_DRAW_UP_BASE);

        } else if (posStatus == SelectPosStatus.POS_BOTTOM) {
            mLeftTopImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mRightTopImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mLeftBottomImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mRightBottomImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mCenterImage.setImageResource(RES_DRAW_SET_BASE);
            mRightImage.setImageResource(RES_DRAW_RIGHT_BASE);
            mBottomImage.setImageResource(RES_DRAW_DOWN_BASE_ON);
            mLeftImage.setImageResource(RES_DRAW_LEFT_BASE);
            mTopImage.setImageResource(RES_DRAW_UP_BASE);

        } else if (posStatus == SelectPosStatus.POS_LEFT) {
            mLeftTopImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mRightTopImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mLeftBottomImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mRightBottomImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mCenterImage.setImageResource(RES_DRAW_SET_BASE);
            mRightImage.setImageResource(RES_DRAW_RIGHT_BASE);
            mBottomImage.setImageResource(RES_DRAW_DOWN_BASE);
            mLeftImage.setImageResource(RES_DRAW_LEFT_BASE_ON);
            mTopImage.setImageResource(RES_DRAW_UP_BASE);

        } else if (posStatus == SelectPosStatus.POS_TOP) {
            mLeftTopImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mRightTopImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mLeftBottomImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mRightBottomImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mCenterImage.setImageResource(RES_DRAW_SET_BASE);
            mRightImage.setImageResource(RES_DRAW_RIGHT_BASE);
            mBottomImage.setImageResource(RES_DRAW_DOWN_BASE);
            mLeftImage.setImageResource(RES_DRAW_LEFT_BASE);
            mTopImage.setImageResource(RES_DRAW_UP_BASE_ON);

        } else {
            mLeftTopImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mRightTopImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mLeftBottomImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mRightBottomImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mCenterImage.setImageResource(RES_DRAW_SET_BASE);
            mRightImage.setImageResource(RES_DRAW_RIGHT_BASE);
            mBottomImage.setImageResource(RES_DRAW_DOWN_BASE);
            mLeftImage.setImageResource(RES_DRAW_LEFT_BASE);
            mTopImage.setImageResource(RES_DRAW_UP_BASE);
        }

        // Runs after the selection images so these overrides win.
        if (mPlayBtnList != null) {
            // Each disabled corner button greys both its icon and one corner circle.
            if (!mPlayBtnList.isEnableBtn(REMOCON_BTN_CONTROL.TELE)) {
                mTeleImage.setImageResource(R.drawable.blerc_play_reduce_disable);
                mLeftTopImage.setImageResource(R.drawable.blerc_cercle_btnbase_disable);
            } else {
                mTeleImage.setImageResource(R.drawable.blerc_play_reduce);
            }

            if (!mPlayBtnList.isEnableBtn(REMOCON_BTN_CONTROL.WIDE)) {
                mWideImage.setImageResource(R.drawable.blerc_play_mag_disable);
                mRightTopImage.setImageResource(R.drawable.blerc_cercle_btnbase_disable);
            } else {
                mWideImage.setImageResource(R.drawable.blerc_play_mag);
            }

            if (!mPlayBtnList.isEnableBtn(REMOCON_BTN_CONTROL.BACK)) {
                mBackImage.setImageResource(R.drawable.blerc_back_disable);
                mLeftBottomImage.setImageResource(R.drawable.blerc_cercle_btnbase_disable);
            } else {
                mBackImage.setImageResource(R.drawable.blerc_back);
            }

            if (!mPlayBtnList.isEnableBtn(REMOCON_BTN_CONTROL.SLIDESHOW)) {
                mSlideShowImage.setImageResource(R.drawable.blerc_slideshow_disable);
                mRightBottomImage.setImageResource(R.drawable.blerc_cercle_btnbase_disable);
            } else {
                mSlideShowImage.setImageResource(R.drawable.blerc_slideshow);
            }

            // The center and direction parts have no separate icon, so only their base image is
            // greyed.
            if (!mPlayBtnList.isEnableBtn(REMOCON_BTN_CONTROL.OK)) {
                mCenterImage.setImageResource(RES_DRAW_SET_BASE_DIS);
            }
            if (!mPlayBtnList.isEnableBtn(REMOCON_BTN_CONTROL.RIGHT)) {
                mRightImage.setImageResource(RES_DRAW_RIGHT_BASE_DIS);
            }
            if (!mPlayBtnList.isEnableBtn(REMOCON_BTN_CONTROL.DOWN)) {
                mBottomImage.setImageResource(RES_DRAW_DOWN_BASE_DIS);
            }
            if (!mPlayBtnList.isEnableBtn(REMOCON_BTN_CONTROL.LEFT)) {
                mLeftImage.setImageResource(RES_DRAW_LEFT_BASE_DIS);
            }
            if (!mPlayBtnList.isEnableBtn(REMOCON_BTN_CONTROL.UP)) {
                mTopImage.setImageResource(RES_DRAW_UP_BASE_DIS);
            }

        } else {
            mTeleImage.setImageResource(R.drawable.blerc_play_reduce_disable);
            mWideImage.setImageResource(R.drawable.blerc_play_mag_disable);
            mBackImage.setImageResource(R.drawable.blerc_back_disable);
            mSlideShowImage.setImageResource(R.drawable.blerc_slideshow_disable);
            mLeftBottomImage.setImageResource(R.drawable.blerc_cercle_btnbase_disable);
            mLeftTopImage.setImageResource(R.drawable.blerc_cercle_btnbase_disable);
            mRightTopImage.setImageResource(R.drawable.blerc_cercle_btnbase_disable);
            mRightBottomImage.setImageResource(R.drawable.blerc_cercle_btnbase_disable);
            mCenterImage.setImageResource(RES_DRAW_SET_BASE_DIS);
            mRightImage.setImageResource(RES_DRAW_RIGHT_BASE_DIS);
            mBottomImage.setImageResource(RES_DRAW_DOWN_BASE_DIS);
            mLeftImage.setImageResource(RES_DRAW_LEFT_BASE_DIS);
            mTopImage.setImageResource(RES_DRAW_UP_BASE_DIS);
        }
    }

    /**
     * One value per pad part, plus POS_NONE for no selection. checkEvent stores it in mLastStatus
     * and setImage maps it to images.
     */
    enum SelectPosStatus {
        POS_NONE, POS_LEFT_TOP, POS_RIGHT_TOP, POS_LEFT_BOTTOM, POS_RIGHT_BOTTOM, POS_CENTER, POS_RIGHT, POS_BOTTOM, POS_LEFT, POS_TOP
    }

    /**
     * Each constructor creates the empty point list that surfaceCreated fills. No field
     * initializer sets it, so the null check always passes here.
     */
    public BlePlaySurface(Context context) {
        super(context);
        mContext = context;
        if (mAreaPoint == null) {
            mAreaPoint = new ArrayList<>();
        }
    }

    public BlePlaySurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        if (mAreaPoint == null) {
            mAreaPoint = new ArrayList<>();
        }
    }

    public BlePlaySurface(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        if (mAreaPoint == null) {
            mAreaPoint = new ArrayList<>();
        }
    }

    /**
     * タッチ操作の実行可否を設定する
     *
     * @param isTouchDisable true でタッチ操作を無効にする
     */
    public void setNoMoreTouch(boolean isTouchDisable) {
        isNoMoreTouch = isTouchDisable;
    }

    /**
     * With a null camera, checkEvent sends no requests but still updates the highlights.
     */
    public void setBleCamera(EOSBLECamera bleCamera) {
        mBleCamera = bleCamera;
    }

    /**
     * Replacing the list repaints at once when the views exist. Before surfaceChanged, the new
     * list is first used by the setImage call made there.
     */
    public void setPlayBtnList(RemoconPlayBtnList btnList) {
        mPlayBtnList = btnList;
        if (isInitialized == true) {
            setImage(mLastStatus);
        }
    }

    /**
     * Builds the sixteen boundary points from mCanvasRect, so setCanvas must have set that
     * rectangle first. Each diagonal runs at π/4, 3π/4, 5π/4 or 7π/4; screen y grows downward, so
     * π/4 points down-right. For each, the segment from the inner to the outer radius is moved
     * sideways twice, to where the inner circle sits π/16 before and after the diagonal. Each
     * block is bounded by the two lines nearest to it, so a band along each diagonal belongs to no
     * direction block.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if(DEBUG) Log.w(TAG, "surfaceCreated");
        mAreaPoint.clear();
        // The canvas is locked and posted without anything drawn on it.
        Canvas canvas = holder.lockCanvas();

        for (int i = 0; i < 4; i++) {
            // For i = 0 to 3 this gives π/4, 3π/4, 5π/4 and 7π/4.
            double radian = ((Math.PI / 4.0) + ((Math.PI * i) / 2.0));
            float x_start = (float) (mInnerRadius * Math.cos(radian)) + mCanvasRect.centerX();
            float y_start = (float) (mInnerRadius * Math.sin(radian)) + mCanvasRect.centerY();
            float x_end = (float) (mOuterRadius * Math.cos(radian)) + mCanvasRect.centerX();
            float y_end = (float) (mOuterRadius * Math.sin(radian)) + mCanvasRect.centerY();

            radian = (((Math.PI / 4.0) + ((Math.PI * i) / 2.0))
                    - ((Math.PI / 16.0)));
            float fake_x_start = (float) (mInnerRadius * Math.cos(radian)) + mCanvasRect.centerX();
            float fake_y_start = (float) (mInnerRadius * Math.sin(radian)) + mCanvasRect.centerY();
            // The end is shifted by the same vector as the start, so the line stays parallel to
            // the diagonal instead of pointing at the center.
            float fake_x_end = x_end - (x_start - fake_x_start);
            float fake_y_end = y_end - (y_start - fake_y_start);
            mAreaPoint.add(new PointF(fake_x_start, fake_y_start));
            mAreaPoint.add(new PointF(fake_x_end, fake_y_end));

            // Second line, on the other side of the same diagonal.
            radian = (((Math.PI / 4.0) + ((Math.PI * i) / 2.0))
                    + ((Math.PI / 16.0)));
            fake_x_start = (float) (mInnerRadius * Math.cos(radian)) + mCanvasRect.centerX();
            fake_y_start = (float) (mInnerRadius * Math.sin(radian)) + mCanvasRect.centerY();
            fake_x_end = x_end - (x_start - fake_x_start);
            fake_y_end = y_end - (y_start - fake_y_start);
            mAreaPoint.add(new PointF(fake_x_start, fake_y_start));
            mAreaPoint.add(new PointF(fake_x_end, fake_y_end));
        }

        // After the rotation the lines group per block, each pair being a start then an end. Right
        // uses 0–3 (the 7π/4 line toward the right, then the π/4 line toward the right), bottom
        // uses 4–7, left uses 8–11 and top uses 12–15.
        if (mAreaPoint.size() == TOTAL_POINT) {
            // 末尾の2点を先頭へ移し、右ブロックの境界線から並ぶようにする
            PointF gameOverPoint = mAreaPoint.remove(mAreaPoint.size() - 1);
            mAreaPoint.add(0, gameOverPoint);
            gameOverPoint = mAreaPoint.remove(mAreaPoint.size() - 1);
            mAreaPoint.add(0, gameOverPoint);
            mBolckPointOffset = new ArrayList<>();
            // Offsets from the center let getBlockPointF rebuild the points around whatever center
            // mCanvasRect has at touch time.
            for (int offsetPointIndex = 0; offsetPointIndex < mAreaPoint.size(); offsetPointIndex++) {
                mBolckPointOffset.add(new PointF(mAreaPoint.get(offsetPointIndex).x - mCanvasRect.centerX(),
                        mAreaPoint.get(offsetPointIndex).y - mCanvasRect.centerY()));
            }
            if (mBolckPointOffset.size() != TOTAL_POINT) {
                mBolckPointOffset.clear();
                mBolckPointOffset = null;
            }
        }
        holder.unlockCanvasAndPost(canvas);
    }

    /**
     * Runs after surfaceCreated and again on each size or format change. Listeners and icon
     * lookups are redone each time, then the last selection is repainted.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if(DEBUG) Log.w(TAG, "surfaceChanged");
        setTouchEventListener();
        mTeleImage = (ImageView) ((Activity) mContext).findViewById(R.id.tele_ImageView);
        mWideImage = (ImageView) ((Activity) mContext).findViewById(R.id.wide_ImageView);
        mBackImage = (ImageView) ((Activity) mContext).findViewById(R.id.back_ImageView);
        mSlideShowImage = (ImageView) ((Activity) mContext).findViewById(R.id.camera_slideshow_ImageView);
        // Set before setImage, whose icon updates need the views found just above.
        isInitialized = true;
        setImage(mLastStatus);
        invalidate();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // mLastStatus is kept as is, so surfaceChanged repaints that selection when the surface
        // comes back.
        if(DEBUG) Log.w(TAG, "surfaceDestroyed");

        // タップ中の状態から戻った際に勝手に押しっぱなしとならないように
        // ONしているREMOCONボタンがあればOFFにする
        if (mBleCamera != null) {
            if (mRemoteBtnControl != null) {
                mBleCamera.requestToButtonEventCp(mRemoteBtnControl, REMOCON_BTN_PRESS_TYPE.UNPRESS, null);
                mRemoteBtnControl = null;
            }
        }
    }

    /**
     * Entry point for the host. It records the pad view's size as mCanvasRect and registers the
     * surface callbacks. The view must already be laid out, since a zero size puts the center at
     * (0, 0); a 720×600 view puts it at (360, 300).
     */
    public void setCanvas(View view) {
        if(DEBUG) Log.w(TAG, "setCanvas(" + view.getAlpha() + ")");
        mCanvasRect = new Rect(0, 0, view.getWidth(), view.getHeight());
        createSurface();
    }

    /**
     * Registers this view as the holder's callback and requests a translucent pixel format.
     * setZOrderOnTop(true) then places the surface above the window it belongs to. Each call adds
     * the callback once more.
     */
    private void createSurface() {
        mHolder = getHolder();
        mHolder.addCallback(this);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);

    }

    /**
     * Takes no Configuration argument, so it does not override View.onConfigurationChanged and
     * runs only when the host calls it. It rereads the dimension resources and recomputes the
     * three radii with the field formulas. It takes mCanvasRect from this view's own size, not
     * from the view given to setCanvas. The stored offsets are not rebuilt; getBlockPointF places
     * them around the new center.
     */
    public void onConfigurationChanged() {
        mInnerOffset = getResources().getDimensionPixelSize(R.dimen.ble_play_set_button_around_margin);
        mOuterOffset = getResources().getDimensionPixelSize(R.dimen.ble_play_lr_direct_button_width);

        mSetRadius = (int) (getResources().getDimensionPixelSize(R.dimen.ble_play_set_button_diameter) / 2f);
        mInnerRadius = (int) ((mSetRadius + mInnerOffset) / Math.cos(MAGIC_DEGREE));
        mOuterRadius = mSetRadius + mInnerOffset + mOuterOffset;
        mCanvasRect = new Rect(0, 0, getWidth(), getHeight());
    }

    private String getActionString(MotionEvent event) {
        String str;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            str = "（ダウン） : ";
            break;
        case MotionEvent.ACTION_UP:
            str = "（アップ） : ";
            break;
        case MotionEvent.ACTION_MOVE:
            str = "（ムーブ） : ";
            break;
        case MotionEvent.ACTION_CANCEL:
            str = "（キャンセル） : ";
            break;
        default:
            str = "（その他） : ";
            break;
        }
        return str;
    }

    /**
     * 中心の〇
     */
    private boolean checkCenterCircle(MotionEvent ev) {
        getActionString(ev);
        boolean isExist = false;
        float x = ev.getX();
        float y = ev.getY();
        // Compares squared distances to avoid a square root, and a point exactly on the circle
        // counts as outside. Example: center (360, 300), radius 50, touch (390, 340) gives 900 +
        // 1600 = 2500, which is not below 2500, so no hit.
        float pos = (((mCanvasRect.centerX() - x) * (mCanvasRect.centerX() - x) + ((mCanvasRect.centerY() - y) * (mCanvasRect.centerY() - y))));
        float area = mSetRadius * mSetRadius;
        if (pos < area) {
            isExist = true;
        }
        return isExist;
    }

    /**
     * 外と中の円の間
     */
    private boolean checkDonut(MotionEvent ev) {
        boolean isExist = false;
        float x = ev.getX();
        float y = ev.getY();
        // Both bounds are strict, so the circle edges and the gap between mSetRadius and
        // mInnerRadius match no block. Example: inner 75, outer 100, distance 80 gives 6400, which
        // lies between 5625 and 10000, so it is inside.
        float pos = (((mCanvasRect.centerX() - x) * (mCanvasRect.centerX() - x) + ((mCanvasRect.centerY() - y) * (mCanvasRect.centerY() - y))));
        float inArea = mInnerRadius * mInnerRadius;
        float outArea = mOuterRadius * mOuterRadius;
        if (inArea < pos && pos < outArea) {
            isExist = true;
        }
        return isExist;
    }

    /**
     * Reports whether the touch lies above the line through the two points on screen, that is, at
     * a smaller y. a is Δx/Δy, not Δy/Δx. Every boundary line is parallel to a diagonal, so both
     * ratios are ±1 up to float rounding, and y = a·x + b is the line through endPoint. f > 0
     * means the touch's y is below a·x + b, so the point is above the line. Example: a = 1, b = 0,
     * touch (10, 4) gives f = 6, so the point is above.
     */
    private boolean isPointUpperLine(MotionEvent ev, PointF startPoint, PointF endPoint) {
        boolean isUpper = false;
        float x1 = startPoint.x;
        float y1 = startPoint.y;
        float x2 = endPoint.x;
        float y2 = endPoint.y;
        float a = (x1 - x2) / (y1 - y2);
        float b = (y2 - (a * x2));
        float f = (ev.getX() * ((a * 1f)) + b) - ev.getY();
        if (f > 0) {
            isUpper = true;
        }
        return isUpper;
    }

    /**
     * Right block: inside the ring, below the line from the up-right diagonal (points 0–1) and
     * above the line from the down-right diagonal (points 2–3).
     */
    private boolean checkRightBlock(MotionEvent ev) {
        boolean isExist = false;
        getActionString(ev);
        boolean isLeftUpperLine = isPointUpperLine(ev, getBlockPointF(0), getBlockPointF(1));
        boolean isRightUpperLine = isPointUpperLine(ev, getBlockPointF(2), getBlockPointF(3));
        if (checkDonut(ev)) {
            if (!isLeftUpperLine && isRightUpperLine) {
                isExist = true;
            }
        }
        return isExist;
    }

    /**
     * Bottom block: inside the ring and below both lines, the one from the down-right diagonal
     * (4–5) and the one from the down-left diagonal (6–7).
     */
    private boolean checkBottomBlock(MotionEvent ev) {
        boolean isExist = false;
        getActionString(ev);
        boolean isLeftUpperLine = isPointUpperLine(ev, getBlockPointF(4), getBlockPointF(5));
        boolean isRightUpperLine = isPointUpperLine(ev, getBlockPointF(6), getBlockPointF(7));
        if (checkDonut(ev)) {
            if (!isLeftUpperLine && !isRightUpperLine) {
                isExist = true;
            }
        }
        return isExist;
    }

    /**
     * Left block: inside the ring, above the down-left line (8–9) and below the up-left line
     * (10–11).
     */
    private boolean checkLeftBlock(MotionEvent ev) {
        boolean isExist = false;
        getActionString(ev);
        boolean isLeftUpperLine = isPointUpperLine(ev, getBlockPointF(8), getBlockPointF(9));
        boolean isRightUpperLine = isPointUpperLine(ev, getBlockPointF(10), getBlockPointF(11));
        if (checkDonut(ev)) {
            if (isLeftUpperLine && !isRightUpperLine) {
                isExist = true;
            }
        }
        return isExist;
    }

    /**
     * Top block: inside the ring and above both the up-left line (12–13) and the up-right line
     * (14–15).
     */
    private boolean checkTopBlock(MotionEvent ev) {
        boolean isExist = false;
        getActionString(ev);
        boolean isLeftUpperLine = isPointUpperLine(ev, getBlockPointF(12), getBlockPointF(13));
        boolean isRightUpperLine = isPointUpperLine(ev, getBlockPointF(14), getBlockPointF(15));
        if (checkDonut(ev)) {
            if (isLeftUpperLine && isRightUpperLine) {
                isExist = true;
            }
        }
        return isExist;
    }

    /**
     * Rebuilds an absolute point from its stored offset and the current center. It returns null
     * for an index past the list; the block tests only pass 0 to 15.
     */
    private PointF getBlockPointF(int index) {
        PointF p = null;
        if (index < mBolckPointOffset.size()) {
            float offsetX = mBolckPointOffset.get(index).x;
            float offsetY = mBolckPointOffset.get(index).y;
            float x = mCanvasRect.centerX() + offsetX;
            float y = mCanvasRect.centerY() + offsetY;
            p = new PointF(x, y);
        }
        return p;
    }
}

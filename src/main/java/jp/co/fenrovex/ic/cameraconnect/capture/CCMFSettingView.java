/*
 * Shows a manual-focus panel with six step buttons, three per direction, that drive the connected
 * camera's lens while one is held down. A press records the button's tag, drives once at once and
 * starts a Handler loop that drives again every 800 ms until that same button is released; presses
 * on other buttons meanwhile are ignored. Each drive blinks the center mark. The constructor
 * registers for camera events and detaching unregisters; after some property changes, if
 * isEnableSetting is false, the listener is asked to remove the MF item.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventBroadcaster;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSProperty;

import jp.co.fenrovex.ic.cameraconnect.R;

/**
 * setting view for manual focus
 */
public class CCMFSettingView extends FrameLayout
            implements View.OnTouchListener, EOSEventListener {

    //==============================================================================================
    // Interface
    //==============================================================================================
    //----------------------------------------------------------------------------------------------
    // Field
    //----------------------------------------------------------------------------------------------
    private static final int TAG_MF_LEFT_1 = 1;
    /**
     * Left tags carry the step size in their low bits with no direction bit, so they drive with
     * direction 0.
     */
    private static final int TAG_MF_LEFT_2 = 2;
    private static final int TAG_MF_LEFT_3 = 3;
    /**
     * Right tags are the left ones with bit 0x8000 set: 32769 = 0x8000 + 1, so driveLens reads
     * step 1 and direction 0x8000.
     */
    private static final int TAG_MF_RIGHT_1 = 32769;
    private static final int TAG_MF_RIGHT_2 = 32770;
    private static final int TAG_MF_RIGHT_3 = 32771;
    /**
     * Means no button is held; no button tag equals 0, so it never matches a real press.
     */
    private static final int OPERATE_NONE = 0;
    /**
     * Used both as the delay before the first repeat and as the gap between later repeats.
     */
    private static final int DEFAULT_INTERVAL_TIME_MILL = 800;
    private static final int CENTER_BLINK_TIME = 400;

    private View mCenterMark;
    private Handler mHandler;
    /**
     * The single shared hold state that onTouch, the timer loop and driveLens all read.
     */
    private int operatingBtnTag = OPERATE_NONE;
    private CCDispItemListener mListener;

    //----------------------------------------------------------------------------------------------
    // Method
    //----------------------------------------------------------------------------------------------
    public CCMFSettingView(Context context, boolean isHorizon) {
        super(context);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // isHorizon picks which of the two layouts is inflated; both must define the same view
        // ids.
        int layoutId = isHorizon ? R.layout.capture_mf_setting_view_h : R.layout.capture_mf_setting_view_v;
        LayoutInflater.from(context).inflate(layoutId, this);
        // Must run after inflation because it looks up the inflated button views by id.
        initializeView();

        // add event listener
        EOSEventBroadcaster.getInstance().addEventListener(
                EOSEvent.EventType.EOS_CAMERA_EVENT,
                this
        );
    }

    //----------------------------------------------------------------------------------------------
    // Private Method
    //----------------------------------------------------------------------------------------------
    private void initializeView() {
        // Blinked by each lens drive as feedback.
        mCenterMark = findViewById(R.id.mf_center);

        View mfLeft3 = findViewById(R.id.mf_left_3);
        mfLeft3.setTag(TAG_MF_LEFT_3);
        mfLeft3.setOnTouchListener(this);

        View mfLeft2 = findViewById(R.id.mf_left_2);
        mfLeft2.setTag(TAG_MF_LEFT_2);
        mfLeft2.setOnTouchListener(this);

        View mfLeft1 = findViewById(R.id.mf_left_1);
        mfLeft1.setTag(TAG_MF_LEFT_1);
        mfLeft1.setOnTouchListener(this);

        View mfRight3 = findViewById(R.id.mf_right_3);
        mfRight3.setTag(TAG_MF_RIGHT_3);
        mfRight3.setOnTouchListener(this);

        View mfRight2 = findViewById(R.id.mf_right_2);
        mfRight2.setTag(TAG_MF_RIGHT_2);
        mfRight2.setOnTouchListener(this);

        View mfRight1 = findViewById(R.id.mf_right_1);
        mfRight1.setTag(TAG_MF_RIGHT_1);
        mfRight1.setOnTouchListener(this);

        // Consumes touches that reach the panel but not a button, so they do not pass to views
        // behind it.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void driveLens() {
        // Returns silently when there is no connected camera, so a held button simply stops having
        // an effect.
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if(camera == null || camera.isConnected() == false){
            return;
        }

        // low bits of the tag hold the step size, bit 0x8000 the direction
        int stepping = operatingBtnTag & 3;
        // Example: TAG_MF_LEFT_2 gives stepping 2 and direction 0; TAG_MF_RIGHT_3 is 32771, so
        // stepping is 32771 & 3 = 3 and direction 32768.
        int direction = operatingBtnTag & 0x8000;

        camera.driveLens(direction, stepping, false, null);

        // Fades the center mark in from 0 to 1 over 400 ms on every drive, so a held button blinks
        // once per repeat.
        AlphaAnimation anime = new AlphaAnimation(0, 1);
        anime.setDuration(CENTER_BLINK_TIME);
        mCenterMark.startAnimation(anime);
    }

    /**
     * Cleared again in onDetachedFromWindow.
     */
    public void setRemoveListener(CCDispItemListener aListener) {
        mListener = aListener;
    }

    /**
     * Whether manual focus can be operated in the connected camera's current state.
     */
    public static boolean isEnableSetting() {
        // Checks in order: a connected camera, a nonzero remote live-view state, an AF mode
        // property that is present and not 3, then an EVF mode property that is present; for EVF
        // mode 2 the movie servo AF value must not be 1, otherwise the continuous AF value must
        // not be 1.
        boolean ret = true;
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if(camera == null || camera.isConnected() == false){
            return false;
        }

        if((camera.getLiveViewState() == null) || (camera.getLiveViewState().getRemoteState() == 0)){
            return false;
        }

        EOSProperty afModeObj = camera.getAFMode();
        if(afModeObj == null || (Integer) afModeObj.getData() == 3){
            ret = false;
        }
        else{
            EOSProperty evfModeProp = camera.getEvfMode();
            Object evfModeObj;
            if(evfModeProp == null) {
                ret = false;
            }
            else if ((Integer)evfModeProp.getData() == 2) {
                evfModeObj = camera.getMmovieServoAf().getData();
                if(evfModeObj != null && (Integer)evfModeObj == 1) {
                    ret = false;
                }
            }
            else{
                evfModeObj = camera.getContinuousAf().getData();
                if(evfModeObj != null && (Integer)evfModeObj == 1) {
                    ret = false;
                }
            }
        }

        return ret;
    }

    /**
     * Any earlier loop is cancelled first, so only one repeat loop runs at a time.
     */
    private void startTimer(){
        if(mHandler != null){
            stopTimer();
        }

        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The loop ends on its own once the hold is released, even if a post is already
                // pending.
                if(operatingBtnTag != OPERATE_NONE){
                    driveLens();

                    // Reposts this same Runnable, which keeps the repeat going for as long as the
                    // button is held.
                    mHandler.postDelayed(this, DEFAULT_INTERVAL_TIME_MILL);
                }
            }
        }, DEFAULT_INTERVAL_TIME_MILL);
    }

    /**
     * Removes every pending post on this Handler and drops it, so the next startTimer makes a new
     * one.
     */
    private void stopTimer(){
        if(mHandler != null){
            // stop timer
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    //==============================================================================================
    // Override
    //==============================================================================================
    //----------------------------------------------------------------------------------------------
    // FrameLayout
    //----------------------------------------------------------------------------------------------
    @Override
    protected void onDetachedFromWindow() {
        // Stops the repeat so the lens is not driven after the view has left the window, then
        // unregisters so camera events stop arriving.
        stopTimer();

        mListener = null;

        // remove event listener
        EOSEventBroadcaster.getInstance().removeEventListener(this);

        super.onDetachedFromWindow();
    }

    //----------------------------------------------------------------------------------------------
    // View.OnTouchListener
    //----------------------------------------------------------------------------------------------
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // already operate other button
                if(operatingBtnTag != OPERATE_NONE){
                    return true;
                }

                view.setSelected(true);
                // The tag was stored as an autoboxed Integer in initializeView, so the cast
                // unboxes it.
                operatingBtnTag = (int) view.getTag();

                // The first step happens on the press itself; the timer only adds the repeats.
                driveLens();

                startTimer();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // A release from a button other than the held one is ignored, so it cannot stop
                // the held button's loop.
                if((int) view.getTag() != operatingBtnTag){
                    break;
                }

                // Clearing the tag first also stops a timer run that is already in progress.
                operatingBtnTag = OPERATE_NONE;
                stopTimer();
                view.setSelected(false);
                break;
        }
        return true;
    }

    //----------------------------------------------------------------------------------------------
    // EOSEventListener
    //----------------------------------------------------------------------------------------------
    @Override
    public void handleEvent(EOSEvent.EventType type, Object item, EOSEvent event) {
        // Only property-change events can change whether manual focus is allowed.
        if(event.getEventID() != EOSEvent.EventID.EOS_EVENT_PROPERTY_CHANGED){
            return;
        }

        EOSProperty prop = (EOSProperty)event.getEventArg();
        int property = prop.getPropertyID();
        // Only these five property IDs trigger a recheck; changes to any other property are
        // ignored.
        if((property == 1281)
                || (property == 1028)
                || (property == 16778291)
                || (property == 16778302)
                || (property == 1280)){

            // Only the disabled case is reported; nothing is sent when the setting becomes
            // possible again, and nothing is sent once the listener is cleared.
            if(isEnableSetting() == false && mListener != null){
                mListener.removeItem(CaptureParam.MF);
            }
        }
    }
}

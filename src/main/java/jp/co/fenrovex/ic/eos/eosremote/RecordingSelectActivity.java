/*
 * Shows a small dialog-sized screen of radio buttons that reads and writes the connected camera's
 * movie sound-recording property, with values 1 to 4 each tied to one button. onResume starts the
 * SDK, locks the camera, hides buttons whose value is not in the property's available list, checks
 * the current value, and closes the screen if the camera is gone or isSupportSetting fails.
 * onPause unlocks the camera and exits the SDK. Camera events arrive through handleEvent and
 * either close the screen or refresh the checked button, while a check change in the group sends
 * the matching value back to the camera.
 */
package jp.co.fenrovex.ic.eos.eosremote;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSProperty;

public class RecordingSelectActivity extends Activity
    implements EOSEventListener {
    /**
     * Set to true by finish(). onPause reads it to decide whether it still has to unlock the
     * camera and close the screen itself.
     */
    private boolean mIsClosing;
    protected Context mContext;
    protected LinearLayout mLayout;

    private final float TABLET_MENU_SCALE = 0.9f;

    private TextView vSoundRecLabel;
    private RadioButton vBtnDisable;
    private RadioButton vBtnAuto;
    private RadioButton vBtnManual;
    private RadioButton vBtnLinein;

    private LinearLayout vSepDisable;
    private LinearLayout vSepAuto;
    private LinearLayout vSepManual;
    private LinearLayout vSepLinein;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mIsClosing = false;
        
        setContentView(R.layout.recording_select);
        mLayout = (LinearLayout) findViewById(R.id.preference_base_layout);
        
        findViewById(R.id.topbar_button).setVisibility(View.GONE);
        findViewById(R.id.topbar_back_button).setVisibility(View.VISIBLE);

        mContext = this;
        
        this.setFinishOnTouchOutside(false);
        ((TextView) findViewById(R.id.topbar_text)).setText("");

        vSoundRecLabel = (TextView) findViewById(R.id.v_txtSoundRec);
        vBtnDisable = (RadioButton) findViewById(R.id.v_rdoDisableSoundRec);
        vBtnAuto = (RadioButton) findViewById(R.id.v_rdoAutoSoundRec);
        vBtnManual = (RadioButton) findViewById(R.id.v_rdoManualSoundRec);
        vBtnLinein = (RadioButton) findViewById(R.id.v_rdoLineinSoundRec);

        vSepDisable = (LinearLayout) findViewById(R.id.v_sepDisableSoundRec);
        vSepAuto = (LinearLayout) findViewById(R.id.v_sepAutoSoundRec);
        vSepManual = (LinearLayout) findViewById(R.id.v_sepManualSoundRec);
        vSepLinein = (LinearLayout) findViewById(R.id.v_sepLineinSoundRec);
        
        RadioGroup group = (RadioGroup) findViewById(R.id.v_grpSoundRecord);
        // The listener fires on user taps and also when updateSoundRecord checks a different
        // button, so a refresh from the camera writes the value it just read back through
        // setSoundRecord.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                setSoundRecord(checkedId);
            }
        });
        
        // Only phones are pinned to portrait. Tablets keep whatever orientation the system picks.
        if(!MyUtilLib.isTabletDevice()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setWindowLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            ((TheApp) getApplication()).notifyActivityResumed();

            ((TheApp) getApplication()).InitEDSDK(this);

            // The screen stays open only for a connected camera that is not in manual cleaning.
            // Otherwise it closes at once with RESULT_OK.
            if(((TheApp) getApplication()).isCameraConnected() &&
                !((TheApp) getApplication()).isCameraInManualCleaning()) {    
                
                // The lock is taken before properties are read. lockCamera does nothing when the
                // lock count is already above zero.
                lockCamera();
                
                EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
                if(camera != null) {
                    EOSProperty prop = camera.getMovieSoundRecord();                
                    if(prop != null) {
                        // Each value missing from the available list hides its button and
                        // separator. For example, a list of [2, 3] leaves only Auto and Manual. No
                        // code here makes them visible again.
                        if (!prop.getAvailList().contains(1)) {
                            vBtnDisable.setVisibility(View.GONE);
                            vSepDisable.setVisibility(View.GONE);
                        }
                        
                        if (!prop.getAvailList().contains(2)) {
                            vBtnAuto.setVisibility(View.GONE);
                            vSepAuto.setVisibility(View.GONE);
                        }
                        
                        if (!prop.getAvailList().contains(3)) {
                            vBtnManual.setVisibility(View.GONE);
                            vSepManual.setVisibility(View.GONE);
                        }

                        if (!prop.getAvailList().contains(4)) {
                            vBtnLinein.setVisibility(View.GONE);
                            vSepLinein.setVisibility(View.GONE);
                        }
                    }
                }
    
                // This runs after the hiding, so the checked button matches the camera's current
                // value.
                updateSoundRecord();
    
                // This is checked after the buttons are built, so a camera in an unsupported mode
                // or recording state still closes the screen.
                if(isSupportSetting() == false) {
                    // (撮影設定が有効ではなくなった時)
                	normalFinish();
                }
            } else {
                normalFinish();
            }
        } catch(Exception e) {
            // Any exception, including a failed cast of getApplication to TheApp, is printed and
            // swallowed, and the remaining steps are skipped.
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            // When finish has already run, mIsClosing is true and the unlock is skipped.
            if(!mIsClosing) {
                unlockCamera();
            }
            ((TheApp) getApplication()).ExitEDSDK(this);

            ((TheApp) getApplication()).notifyActivityPaused();
            
            // Leaving for any other reason, such as going to the background, ends the screen with
            // RESULT_CANCELED instead of letting it come back.
            if(!mIsClosing) {
                cancelFinish();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reports RESULT_OK to the caller. Like cancelFinish, it goes through the overridden finish,
     * so mIsClosing gets set.
     */
    public void normalFinish() {
        setResult(RESULT_OK);
        finish();
    }
    
    public void cancelFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }
    
    @Override
    public void finish() {
        super.finish();
        // onPause runs after finish, so it sees this flag as true.
        mIsClosing = true;
        
        // Passing zero for both resources turns off the closing animation.
        overridePendingTransition(0, 0);
    }
    
    /**
     * Handles camera events. A disconnect closes the screen, display state 24 closes it, and a
     * property change either closes it when settings are no longer supported or refreshes the
     * buttons for the sound-record property. inEvent is read without a null check.
     */
    @Override
    public void handleEvent(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent) {
        EOSEvent.EventID eventID = inEvent.getEventID();
        if(eventID == EOSEvent.EventID.EOS_EVENT_CAMERA_DISCONNECTED) {
        	// (カメラが切断された時)

        	normalFinish();
        } else if(inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DISPSTATE_CHANGED) {
            Integer dispStatus = (Integer) inEvent.getEventArg();
            // Display states other than 24 are ignored. The argument must be an Integer or the
            // cast throws.
            if(dispStatus.intValue() == 24) {
                normalFinish();
            }
        } else if(inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_PROPERTY_CHANGED) {
            // Every property change re-runs isSupportSetting before the property ID is looked at,
            // so a change to mode or recording state can close the screen.
            if(isSupportSetting() == false) {
            	// (撮影設定が有効ではなくなった時)
                normalFinish();
            } else {
                final EOSProperty eosProperty = (EOSProperty) inEvent.getEventArg();
                if(eosProperty != null) {
                    // Only MovieSoundRecord changes refresh the buttons. All other IDs are
                    // ignored.
                    switch(eosProperty.getPropertyID()) {
                        case EOSProperty.EOS_PropID_MovieSoundRecord:
                            updateSoundRecord();
                            break;
                        default:
                            break;
                    }
                }                
            }
        }
    }

    /**
     * Returns true only when a camera is connected, supports Wi-Fi movie and audio, has EVF mode
     * data 2 and AE mode data from 0 to 4, and its record value is not 4. For example, AE 3 with
     * record 0 gives true, while AE 5 or record 4 gives false. Because the method is static and
     * reads the EOSCore singleton, it can be called without an instance.
     */
    public static boolean isSupportSetting() {
        boolean isSupport = false;
        
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        
        boolean conditionSound = (null != camera && camera.getIsSupportWifiMovie() == true && camera.getIsSupportAudio() == true);
        
        // The null checks on the EVF and AE mode properties guard the getData casts, whose data
        // must be Integer.
        if(conditionSound == true && camera.getEvfMode() != null && camera.getAEMode() != null 
                && ((Integer) camera.getEvfMode().getData()).intValue() == 2) {
            boolean conditionAEmode = true;
            boolean conditionRecord = true;
            
            int record = camera.getRecord();
            
            switch(((Integer) camera.getAEMode().getData()).intValue()) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    break;
                default:
                    conditionAEmode = false;
                    break;
            }
            
            if(record == 4) {
                conditionRecord = false;
            }
            
            if(conditionAEmode == true && conditionRecord == true) {
                isSupport = true;
            }
        }
        
        return isSupport;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ret starts true, so the filtered keys are reported as handled without ever reaching
        // super.
        boolean ret = true;
        
        // A long-pressed Menu key and the Search key are consumed and do nothing.
        if(((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS
            && event.getKeyCode() == KeyEvent.KEYCODE_MENU)
            || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            // (長押しメニューキー、検索キーは処理しない)
        } else {
            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Back closes the screen with RESULT_OK, and the event is still passed on to super
                // below.
                normalFinish();
            	// (DBG) not consume event.
            }
            
            ret = super.dispatchKeyEvent(event);
        }
        
        return ret;
    }

    /**
     * The public View parameter fits the signature that an android:onClick handler needs. Only
     * topbar_back_button acts, and every other ID falls to the empty default.
     */
    public void onBack(View inButton) {
        switch(inButton.getId()) {
            default:
                break;
            case R.id.topbar_back_button:
                normalFinish();
                break;
        }
    }

    private void setWindowLayout() {
        FrameLayout.LayoutParams layoutParam =
            new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        
        // (ウィンドウサイズ・位置変更)
        {
            WindowManager windowMgr = (WindowManager) getSystemService(WINDOW_SERVICE);

            // A fixed 295 by 410 size is passed through MyUtilLib.scrDPI, and the panel is centred
            // in its FrameLayout parent.
            layoutParam.width = MyUtilLib.scrDPI(295);
            layoutParam.height = MyUtilLib.scrDPI(410);
            layoutParam.gravity = Gravity.CENTER;
        }
        
        // Replaces whatever layout parameters mLayout had from the XML.
        mLayout.setLayoutParams(layoutParam);
        
        // (背景色を黒に変更)
        {
            ColorDrawable newColor = new ColorDrawable(Color.BLACK);
            mLayout.setBackgroundDrawable(newColor);
        }
    }
    
    /**
     * Maps the property data 1, 2, 3 or 4 to its button. Any other value leaves the current check
     * unchanged, and the data must be an Integer.
     */
    private void updateSoundRecord() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if(camera != null) {
            EOSProperty soundRec = null;
            soundRec = camera.getMovieSoundRecord();
            if(soundRec != null) {
                switch(((Integer) soundRec.getData()).intValue()) {
                default: break;
                case 1:
                vBtnDisable.setChecked(true);
                break;
                
                case 2:
                vBtnAuto.setChecked(true);
                break;
                
                case 3:
                vBtnManual.setChecked(true);
                break;

                case 4:
                vBtnLinein.setChecked(true);
                break;
                }
            }
        }
    }
    
    private void setSoundRecord(int inResId) {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if(camera != null) {
            // Zero is never sent. An unknown ID, such as -1 when the group is cleared, returns
            // before anything is built.
            int value = 0;
            
            if(inResId == vBtnDisable.getId()) {
                value = 1;
            } else if(inResId == vBtnAuto.getId()) {
                value = 2;
            } else if(inResId == vBtnManual.getId()) {
                value = 3;
            } else if(inResId == vBtnLinein.getId()) {
                value = 4;
            } else {
                return;
            }

            // Builds a UINT32 sound-record property from the mapped value. For example, the Manual
            // button sends 3.
            EOSProperty propVol = EOSProperty.newInstanceProperty(
                EOSProperty.EOS_PropID_MovieSoundRecord,
                EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32,
                value
            );
            
            EOSCore.getInstance().getConnectedCamera().setPropertyData(propVol, false, null);
        }
    }

    private void lockCamera() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();            
        // The lock is taken only when the lock count is zero, so repeated resumes do not stack
        // locks.
        if(camera != null && camera.getLockCount() == 0) {
            EOSError err = camera.lock();
            if(err.getErrorID() != EOSError.EOS_ERR_OK) {
            }
        }
    }

    private void unlockCamera() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();    
        // A single normal-type unlock is issued only while the lock count is above zero, so a
        // camera that is not locked is left alone.
        if(camera != null && camera.getLockCount() > 0) {
            EOSError err = camera.unlock(EOSCamera.EOSLockType.EOS_LOCK_TYPE_NOMAL);
            if(err.getErrorID() != EOSError.EOS_ERR_OK) {
            }
        }
    }
}

/*
 * Shows a dialog-sized screen for the connected camera's movie audio settings: a recording-mode
 * label that opens RecordingSelectActivity, a record-level slider, a level meter, and wind-cut and
 * attenuator switches. onCreate builds the views, and onResume checks the connection, locks the
 * camera and pulls every control's state from camera properties. User input is written straight
 * back with setPropertyData, and handleEvent refreshes or closes the screen when the camera
 * reports changes. The isDispSelectActivity flag keeps both the camera lock and this activity
 * alive while the selection screen is in front.
 */
package jp.co.fenrovex.ic.eos.eosremote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSProperty;

/**
 * Camera events arrive through handleEvent; they either close the screen or re-read the affected
 * property into its control.
 */
public class RecordingSettingActivity extends Activity implements EOSEventListener{
    
    /** メニュー画面 : PAD倍率 **/
    private final float TABLET_MENU_SCALE = 1.0f * 0.9f;

    /** アクティビティ遷移済フラグ : true = 遷移済 **/
    private boolean isDispSelectActivity = false;

    /** レイアウト **/
    protected LinearLayout mLayout;

    /** コンテキスト **/
    protected Context mContext;
    
    /** 収録設定画面から収録選択画面のアクティビティ呼び出し時の値 **/
    private final int def_request_start_activity = 0xFF01;

    /** 音声収録レベルバー**/
    private SeekBar vRecordLevelBar;
    
    /** 音声収録状態ラベル **/
    private TextView vSoundRecLabel;
    /** 音声収録選択画面へのリンクViewオブジェクト **/
    private LinearLayout vSoundRecordView;
    /** 音声収録表示メーター **/
    private AudioMeterView vMeterView; 
    
    /** 風音制限スイッチ **/
    private AppMainPreferenceSlideSwitch vWindCutSwitch;    
    /** 風音制限ラベル **/
    private TextView vWindCutLabel;
    
    /** アッテネータースイッチ **/
    private AppMainPreferenceSlideSwitch vAttenuatorSwitch; 
    /** アッテネータラベル **/
    private TextView vAttenuatorLabel;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag starts false on every create, so the first onResume takes the camera lock.
        isDispSelectActivity = false;
        
        setContentView(R.layout.recording_setting);        
        // mLayout is the root that setWindowLayout later resizes and paints black.
        mLayout = (LinearLayout) findViewById(R.id.preference_base_layout);
        // メニュー画面の「設定」ボタンを非表示にし、「閉じる」ボタンを表示
        findViewById(R.id.topbar_button).setVisibility(View.GONE);
        findViewById(R.id.topbar_close_button).setVisibility(View.VISIBLE);
        mContext = this;
        // Touches outside the window do not close it, so it closes only through the close button,
        // the back key, lifecycle or camera events.
        setFinishOnTouchOutside(false);

        ((TextView)findViewById(R.id.topbar_text)).setText("");

        //レベルメーター
        vMeterView = (AudioMeterView)findViewById(R.id.v_cstAudioMeter);
        //音声収録選択ビュー
        vSoundRecLabel  = (TextView)findViewById(R.id.v_txtSoundRecSetting);
        vSoundRecordView = (LinearLayout)findViewById(R.id.v_viewSoundRec);
        // Tapping the recording-mode row opens the selection screen; dispSelectSoundRec guards
        // against opening it twice.
        vSoundRecordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispSelectSoundRec();
            }
        });
        
        //音声収録レベルバー
        vRecordLevelBar = (SeekBar)findViewById(R.id.v_barRecordLevel);
        // The initial value is loaded before the change listener is attached, so this first
        // setProgress is not sent back to the camera.
        initVolumeSlider();
        // fromUser is not checked, so a later setProgress from updateVolumeSlider also reaches
        // setLevelSliderValue when the value actually changes.
        vRecordLevelBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setLevelSliderValue(progress);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar){ }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar){ }
        });
        
        
        //風音制限スイッチ
        vWindCutSwitch = new AppMainPreferenceSlideSwitch(this);
        // The disabled-state bitmaps are decoded here and assigned to the switch's public fields,
        // so it can draw a greyed look when updateWindCutSwitch disables it.
        vWindCutSwitch.bmpSwDisable  = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.setup_slide_btn_disable);
        vWindCutSwitch.bmpOffDisable = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.setup_slide_base_disable);
        vWindCutSwitch.bmpOnDisable  = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.setup_slide_base_on_disable);
        LinearLayout windCutSwLayout = (LinearLayout)findViewById(R.id.v_viewWindCut);
        windCutSwLayout.addView(vWindCutSwitch);
        vWindCutSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // A nonzero getSwitch value means on, which switchWindCut sends to the camera as
                // 1.
                switchWindCut(((AppMainPreferenceSlideSwitch)view).getSwitch()!=0);
            }
        });
        // The XML FrameLayout only supplies size and position: the switch takes over its
        // LayoutParams, then the FrameLayout is removed from the row.
        FrameLayout windCutSwView = (FrameLayout)findViewById(R.id.v_swhWindCut);
        LinearLayout.LayoutParams swLayoutParams = (LinearLayout.LayoutParams)windCutSwView.getLayoutParams();
        vWindCutSwitch.setLayoutParams(swLayoutParams);
        windCutSwLayout.removeView(findViewById(R.id.v_swhWindCut));
        // The switch reuses the removed view's id, so findViewById(R.id.v_swhWindCut) now returns
        // the switch itself.
        vWindCutSwitch.setId(R.id.v_swhWindCut);
        vWindCutLabel = (TextView)findViewById(R.id.v_txtWindCut);
        //アッテネータースイッチ
        vAttenuatorSwitch = new AppMainPreferenceSlideSwitch(this);
        vAttenuatorSwitch.bmpSwDisable  = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.setup_slide_btn_disable);
        vAttenuatorSwitch.bmpOffDisable = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.setup_slide_base_disable);
        vAttenuatorSwitch.bmpOnDisable  = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.setup_slide_base_on_disable);
        LinearLayout attenuatorSwLayout = (LinearLayout)findViewById(R.id.v_viewAttenuator);
        attenuatorSwLayout.addView(vAttenuatorSwitch);
        vAttenuatorSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Same mapping as the wind-cut switch: nonzero becomes 1 in switchAttenuator.
                switchAttenuator(((AppMainPreferenceSlideSwitch)view).getSwitch()!=0);
            }
        });
        // Same replacement as the wind-cut row: the switch takes the FrameLayout's LayoutParams
        // and id, and the FrameLayout is removed.
        FrameLayout attenuatorSwView = (FrameLayout)findViewById(R.id.v_swhAttenuator);
        swLayoutParams = (LinearLayout.LayoutParams)attenuatorSwView.getLayoutParams();
        vAttenuatorSwitch.setLayoutParams(swLayoutParams);
        attenuatorSwLayout.removeView(findViewById(R.id.v_swhAttenuator));
        vAttenuatorSwitch.setId(R.id.v_swhAttenuator);
        vAttenuatorLabel = (TextView)findViewById(R.id.v_txtAttenuator);
        
        // 画面の向きを固定する
        if (!MyUtilLib.isTabletDevice()) {
            // Non-tablet devices are fixed to portrait; tablets keep whatever orientation the
            // system chooses.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        // Runs last, after setContentView has created mLayout.
        setWindowLayout();
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        try{
            // アプリ情報の更新(アクティビティ起動済み設定 等)
            ((TheApp)getApplication()).notifyActivityResumed();
            //SDKの初期化処理
            ((TheApp)getApplication()).InitEDSDK(this);
            // Without a connected camera, or during manual cleaning, the screen closes at once and
            // no lock is taken.
            if (!((TheApp)getApplication()).isCameraConnected() || ((TheApp)getApplication()).isCameraInManualCleaning()) {
                finish();
            } else {
                // A true flag means the screen is coming back from RecordingSelectActivity;
                // onPause skipped the unlock, so the lock is still held and only the flag is
                // cleared.
                if (isDispSelectActivity) {
                    isDispSelectActivity = false;
                } else {
                    lockCamera();
                }
                // 初期化
                vMeterView.updateView();
                // updateSoundRecord already refreshes the two switches, and the slider in modes 3
                // and 4; the extra calls below just re-read the same properties.
                updateSoundRecord();
                updateVolumeSlider();
                updateWindCutSwitch();
                updateAttenuatorSwitch();
                // The check runs after the refresh, so the controls are filled briefly even when
                // the screen then closes.
                if (!RecordingSelectActivity.isSupportSetting()) {
                    // 動画 : 音声設定不可 ⇒ 閉じる
                    finish(); 
                }
            }
        }catch(Exception e){
            // Any exception in these steps is only printed, and the screen stays open in whatever
            // state it reached.
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        try{
            // While the selection screen is open the camera stays locked; otherwise the lock taken
            // in onResume is released here.
            if (!isDispSelectActivity) {
                unlockCamera();
            }

            //SDKの終了処理
            ((TheApp)getApplication()).ExitEDSDK(this);

            // アプリ情報の更新(アクティビティ起動済み設定 等)
            ((TheApp)getApplication()).notifyActivityPaused();
            // Unless the selection screen was opened, pausing closes this screen, so leaving it by
            // any other route drops it rather than keeping it in the back stack.
            if (!isDispSelectActivity) {
                finish();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * UI変更通知
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * カメライベントの受信
     */
    @Override
    public void handleEvent(EOSEvent.EventType inEventType,Object inObject,EOSEvent inEvent) {
        EOSEvent.EventID eventID = inEvent.getEventID();
        // A camera disconnect always closes the screen.
        if(eventID == EOSEvent.EventID.EOS_EVENT_CAMERA_DISCONNECTED) {
            finish();
        }else if(inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DISPSTATE_CHANGED){
            Integer dispStatus = (Integer)inEvent.getEventArg();
            // Only a display state of exactly 24 closes the screen; any other value is ignored.
            if(dispStatus == 24){
                // 画面を閉じる
                finish();
            }

        } else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_PROPERTY_AVAILLIST_CHANGED) {
            // A change in the wind-cut choice list matters because updateWindCutSwitch forces the
            // switch off and disables it when that list is empty.
            EOSProperty property = (EOSProperty)inEvent.getEventArg();
            if (property != null && property.getPropertyID() == EOSProperty.EOS_PropID_WindCut) {
                updateWindCutSwitch();
            }
        } else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_PROPERTY_CHANGED) {
            // Every property change re-checks whether audio settings are still supported before
            // refreshing anything.
            if (!RecordingSelectActivity.isSupportSetting()) {
                finish(); // 動画 : 音声設定不可 ⇒ 閉じる
            } else {
                EOSProperty property = (EOSProperty)inEvent.getEventArg();
                if (property != null) {
                    // Only these three properties are refreshed here; changes to any other
                    // property are ignored.
                    switch (property.getPropertyID()) {
                    case EOSProperty.EOS_PropID_MovieSoundRecord: // 音声収録
                        updateSoundRecord();
                        break;
                    case EOSProperty.EOS_PropID_WindCut: // 風音制限
                        updateWindCutSwitch();
                        break;
                    case EOSProperty.EOS_PropID_Attenuator: // アッテネーター
                        updateAttenuatorSwitch();
                        break;
                    }
                }
            }
        }
    }
    
    private void lockCamera() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        // A lock is requested only when the count is 0, so repeated resumes do not stack locks.
        if (camera != null && camera.getLockCount() == 0) {
            final EOSError error = camera.lock();
            if (error.getErrorID() != EOSError.EOS_ERR_OK) {
            }
        }
    }
    
    private void unlockCamera() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        // A single normal-type unlock is issued when any lock is held, matching the one lock taken
        // in lockCamera.
        if (camera != null && camera.getLockCount() > 0) {
            final EOSError error = camera.unlock(EOSCamera.EOSLockType.EOS_LOCK_TYPE_NOMAL);
            if (error.getErrorID() != EOSError.EOS_ERR_OK) {
            }
        }
    }
    
    // オーバライド
    // メニューボタン、検索ボタンの通知指示
    public boolean dispatchKeyEvent(KeyEvent e){
        /** 指定キーの場合イベント無視 **/
        if ((((e.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS)
                && ((e.getKeyCode()) == KeyEvent.KEYCODE_MENU)) || (e.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
            // Returning true consumes a long-pressed menu key or any search key so the activity
            // never sees them.
            return true;
        } else {
            return super.dispatchKeyEvent(e);
        }
    }
    
    /** 「閉じる」ボタン **/
    public void onBack(View view) {
        // Only the top-bar close button finishes the screen; clicks from other views passed here
        // are ignored.
        if (view.getId() == R.id.topbar_close_button) {
            finish();
        }
    }
    
    /**
     * 次のアクティビティ呼び出し 結果通知受け取り
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // If the selection screen ends with RESULT_CANCELED, this screen closes too; any other
        // result falls through to onResume, which refreshes all controls.
        if (requestCode == def_request_start_activity) {
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
    }
    
    /**
     * 画面（各UI)のサイズ設定
     */
    private void setWindowLayout() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, 
                FrameLayout.LayoutParams.MATCH_PARENT);
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        // The fixed 295 by 410 size is converted with MyUtilLib.scrDPI before being applied.
        params.width = MyUtilLib.scrDPI(295);
        params.height = MyUtilLib.scrDPI(410);
        
        // The fixed-size layout is centred in the window.
        params.gravity = Gravity.CENTER;
        mLayout.setLayoutParams(params);
        // 背景色(黒)をセット
        ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
        mLayout.setBackgroundDrawable(colorDrawable);
    }
    
    /**
     * 音声収録選択画面へ移動
     */
    private void dispSelectSoundRec() {
        // The flag both blocks a second launch from repeated taps and tells onPause and onResume
        // to keep the camera lock.
        if (!isDispSelectActivity) {
            isDispSelectActivity = true;
            Intent intent = new Intent(this,RecordingSelectActivity.class);
            startActivityForResult(intent, def_request_start_activity);
            // Passing 0, 0 switches screens without any transition animation.
            overridePendingTransition(0, 0);          
        }
    }
    
    /**
     * 音声収録レベルバーの初期化
     */
    private void initVolumeSlider() {
        // The slider covers 0 to 63, and stays at 0 if no camera or property is available.
        vRecordLevelBar.setMax(63);
        vRecordLevelBar.setProgress(0);
        Integer value;
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera != null) {
            EOSProperty prop_sound = camera.getMovieSoundRecord();
            if (prop_sound != null) {
                EOSProperty prop_vol = camera.getMovieRecVolume();
                if (prop_vol != null) {
                    // The manual-mode volume is read whatever the current mode; updateVolumeSlider
                    // later loads the line-input value if the mode is 4.
                    value = (Integer) prop_vol.getData();
                    vRecordLevelBar.setProgress(value);
                }
            }
        }
    }

    /**
     * 音声収録状態の更新
     */
    private void updateSoundRecord() {
        Integer value;
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera != null) {
            boolean isEnableSetting = true;
            EOSProperty prop_sound = camera.getMovieSoundRecord();
            if (prop_sound != null) {
                value = (Integer) prop_sound.getData();
                // The mode sets the label and the slider state: 1 disables the slider and the
                // meter, 2 disables only the slider, and 3 and 4 enable the slider and load its
                // value. Any other value leaves the label and slider unchanged.
                switch (value) {
                case 1: // 無効
                    vSoundRecLabel.setText(R.string.Common_AnyCtrl_Disable);
                    vRecordLevelBar.setEnabled(false);
                    isEnableSetting = false;
                    break;
                case 2: // オート
                    vSoundRecLabel.setText(R.string.Common_AnyCtrl_Auto);
                    vRecordLevelBar.setEnabled(false);
                    break;
                case 3: // マニュアル
                    vSoundRecLabel.setText(R.string.Common_AnyCtrl_Manual);
                    vRecordLevelBar.setEnabled(true);
                    updateVolumeSlider();
                    break;
                case 4: // ライン入力
                    vSoundRecLabel.setText(R.string.Common_AnyCtrl_LineInput);
                    vRecordLevelBar.setEnabled(true);
                    updateVolumeSlider();
                    break;
                }
            }
            // The meter is disabled only when the mode is 1, or when the mode property is missing.
            vMeterView.setEnabled(isEnableSetting);
            // Both switches grey out when the mode is 1, so they are refreshed after every mode
            // change.
            updateWindCutSwitch();
            updateAttenuatorSwitch();
        }
    }
    
    /**
     * 音声収録レベルバー スライダーの更新
     */
    private void updateVolumeSlider()
    {
        Integer value;
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera != null) {
            EOSProperty prop_sound = camera.getMovieSoundRecord();
            if (prop_sound != null) {
                value = (Integer) prop_sound.getData();
                // One slider serves two camera values: mode 3 shows MovieRecVolume and mode 4
                // shows MovieRecVolumeLine; every other mode disables the slider.
                switch (value) {
                case 3: // マニュアル
                    {
                        EOSProperty prop_vol = camera.getMovieRecVolume();
                        // If the volume property is missing, the slider keeps its previous
                        // position and enabled state.
                        if (prop_vol != null) {
                            value = (Integer) prop_vol.getData();
                            vRecordLevelBar.setProgress(value);
                            vRecordLevelBar.setEnabled(true);
                        }
                    }
                    break;
                case 4: // ライン入力
                    {
                        EOSProperty prop_vol = camera.getMovieRecVolumeLine();
                        if (prop_vol != null) {
                            value = (Integer) prop_vol.getData();
                            vRecordLevelBar.setProgress(value);
                            vRecordLevelBar.setEnabled(true);
                        }
                    }
                    break;
                default:
                    {
                        vRecordLevelBar.setEnabled(false);
                    }
                }
            }
        }
    }
    
    /**
     * 風音制限スイッチの更新
     */
    private void updateWindCutSwitch() {
        // The views may not exist yet when this is called, so the method does nothing until both
        // are set.
        if (vWindCutSwitch != null && vWindCutLabel != null) {
            EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
            if (camera != null && camera.getWindCut() != null && camera.getMovieSoundRecord() != null) {
                // An empty choice list means wind cut cannot be set: the switch is forced off,
                // disabled and its label greyed, whatever the camera's current value.
                if (camera.getWindCut().getAvailListCount() == 0) {
                    vWindCutSwitch.setSwitch(0);      
                    vWindCutSwitch.setEnabled(false);
                    vWindCutLabel.setTextColor(Color.GRAY);
                } else {
                    Integer value = (Integer) camera.getWindCut().getData();
                    // Only a value of exactly 1 shows as on; 0 or any other value shows as off.
                    if (value == 1) {
                        vWindCutSwitch.setSwitch(1);
                    }
                    else {
                        vWindCutSwitch.setSwitch(0);
                    }
                    value = (Integer) camera.getMovieSoundRecord().getData();
                    // With recording mode 1 the switch shows its value but is greyed and disabled;
                    // any other mode enables it.
                    if (value == 1) {
                        vWindCutLabel.setTextColor(Color.GRAY);
                        vWindCutSwitch.setEnabled(false);
                    }
                    else {
                        vWindCutLabel.setTextColor(Color.WHITE);
                        vWindCutSwitch.setEnabled(true);
                    }
                }
            }
        }
    }
    
    /**
     * アッテネータースイッチの更新
     */
    private void updateAttenuatorSwitch() {
        if (vAttenuatorSwitch != null && vAttenuatorLabel != null) {
            EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
            if (camera != null && camera.getAttenuator() != null && camera.getMovieSoundRecord() != null) {
                // Unlike wind cut there is no choice-list check, so the switch is enabled whenever
                // the mode is not 1.
                Integer value = (Integer) camera.getAttenuator().getData();
                if (value == 1) {
                    vAttenuatorSwitch.setSwitch(1);
                }
                else {
                    vAttenuatorSwitch.setSwitch(0);
                }
                value = (Integer) camera.getMovieSoundRecord().getData();
                if (value == 1) {
                    vAttenuatorLabel.setTextColor(Color.GRAY);
                    vAttenuatorSwitch.setEnabled(false);
                }
                else {
                    vAttenuatorLabel.setTextColor(Color.WHITE);
                    vAttenuatorSwitch.setEnabled(true);
                }
            }
        }
    }

    /**
     * 音声収録レベルバー スライダーの値をカメラに設定  
     * @param  inProgress 設定値
     */
    private void setLevelSliderValue(int inProgress){
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera != null) {
            EOSProperty prop_sound = camera.getMovieSoundRecord();
            if (prop_sound != null) {
                EOSProperty prop_vol;
                Integer value = (Integer) prop_sound.getData();
                // The mode picks which property receives the slider value: for example mode 4 with
                // progress 20 sends MovieRecVolumeLine = 20 as UINT32. In any other mode nothing
                // is sent.
                switch (value) {
                case 3: // マニュアル
                    prop_vol = EOSProperty.newInstanceProperty(EOSProperty.EOS_PropID_MovieRecVolume, EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32, inProgress);
                    // The camera is fetched again here instead of using the checked local
                    // variable.
                    EOSCore.getInstance().getConnectedCamera().setPropertyData(prop_vol, false, null);
                    break;
                case 4: // ライン入力
                    prop_vol = EOSProperty.newInstanceProperty(EOSProperty.EOS_PropID_MovieRecVolumeLine, EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32, inProgress);
                    EOSCore.getInstance().getConnectedCamera().setPropertyData(prop_vol, false, null);
                    break;
                default:
                    break;
                }
            }
        }
    }
    
    /**
     * 風音制限スイッチ のオンオフをカメラに設定
     * @param  inSwitch 設定値
     */
    private void switchWindCut(boolean inSwitch){
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera != null) {
            int value;
            // The boolean becomes 1 or 0, the same values updateWindCutSwitch reads back, where 1
            // means on.
            if (inSwitch) {
                value = 1;            
            } else {
                value = 0;     
            }
            EOSProperty prop_vol = EOSProperty.newInstanceProperty(   EOSProperty.EOS_PropID_WindCut, EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32, value);
            // The new value is sent at once; the switch is redrawn from the camera when the
            // resulting property-change event reaches handleEvent.
            EOSCore.getInstance().getConnectedCamera().setPropertyData(prop_vol, false, null);
        }
    }
    
    /**
     * アッテネータースイッチ のオンオフをカメラに設定
     * @param  inSwitch 設定値
     */
    private void switchAttenuator(boolean inSwitch){
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera != null) {
            int value;
            // Same 1 or 0 mapping as switchWindCut, matching the value updateAttenuatorSwitch
            // treats as on.
            if (inSwitch) {
                value = 1;            
            } else {
                value = 0;     
            }
            // The attenuator value is sent as an unsigned 32-bit property, like the other settings
            // on this screen.
            EOSProperty prop_vol = EOSProperty.newInstanceProperty(   EOSProperty.EOS_PropID_Attenuator, EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32, value);
            EOSCore.getInstance().getConnectedCamera().setPropertyData(prop_vol, false, null);
        }
        
    }
}

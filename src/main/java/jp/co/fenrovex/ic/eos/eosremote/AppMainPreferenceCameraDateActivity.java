/*
 * Lets the user view and edit a connected camera's date, time, time zone and summer-time setting,
 * then write them to the camera. Edits are held as an offset from the phone clock in mDeltaTime,
 * and each display or send recomputes phone time plus that offset; for display it also adds the
 * zone lag and one hour when summer time is on. onResume locks the camera, loads its properties
 * through Check_CameraConnection and starts a 500 ms refresh loop that calls Update_DateTime;
 * onPause stops the loop, unlocks the camera and shuts the SDK down. Picker dialogs, the area list
 * and the two switches change only held state and call setValiditySetToCameraButton, whose
 * mChanged flag makes leaving the screen ask for confirmation. Cameras reporting time-setting type
 * 1 get a reduced screen that only sends the phone's UTC time.
 */
package jp.co.fenrovex.ic.eos.eosremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSProperty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import jp.co.fenrovex.ic.camcomapp.share.util.LocaleUtil;

/**
 * Preference activity for camera time specification
 */
public class AppMainPreferenceCameraDateActivity
    extends Activity
    implements EOSEventListener, DatePicker.OnDateChangedListener
{

    /**
     * Lower year bound used until the camera reports its own minimum through getInitializeYear,
     * and restored whenever the camera settings cannot be read.
     */
    final int MIN_CAMERA_YEAR   = 2012;
    /**
     * Inclusive upper year; getControlTime and sendDateTimeSettings clamp to 31 December 23:59:59
     * of this year, and normalizationControlTime uses it as its upper bound.
     */
    final int MAX_CAMERA_YEAR   = 2050;

    /**
     * Posts the refresh runnable on the thread that created it in onCreate; mRunnable is the
     * loop's current runnable, and nulling it stops it from reposting itself.
     */
    private Handler mHandler    = null;
    private Runnable mRunnable  = null;

    /**
     * Computed as camera UTC minus the phone clock, so a camera 5 s behind gives -5000; date and
     * time edits add to it and the phone-time switch resets it to 0.
     */
    Long mDeltaTime = new Long(0);     // カメラ時刻と端末時刻の差分(ms)
    /**
     * Derived from the low 16 bits of the selected zone code in minutes times 60000;
     * getControlTime recomputes it on every call, so writes elsewhere are soon replaced.
     */
    Long mDeltaZone = new Long(0);     // タイムゾーンの時差(ms)

    /**
     * Keys are the display strings built in Check_CameraConnection, kept in the camera's list
     * order; two codes producing the same text share one key and the later code's value replaces
     * the earlier one.
     */
    Map<String, Integer> mTimeZoneMap        = new LinkedHashMap<String, Integer>();   // アイテム別に変換前のコードを保持。
    /**
     * Maps a zone ID taken from the high 16 bits of a code to a string resource; filled in
     * onResume before Check_CameraConnection builds the entry names, and emptied in onPause.
     */
    Map<Integer, Integer> sTimezoneResID     = new LinkedHashMap<Integer, Integer>();

    Boolean mfSmaphoDateTime    = false;    // trueの場合 スマートバイスの時刻をカメラの時刻として設定する。
    Boolean mfSummerTime        = false;    // trueの場合 サマータイムを有効にする。

    /**
     * Must equal a key of mTimeZoneMap for the zone lag to be found; when no key matches,
     * getControlTime uses a lag of 0.
     */
    String mstrCameraTimeZone   = new String("");   // 編集中のTimeZone。


    /**
     * Re-entry guard for Check_CameraConnection, which is called from onResume, from the UTC
     * change event and after sending; a call made while one is running returns at once.
     */
    volatile Boolean mfCheckCameraConnection    = false;
    int mnMinCameraYear                         = MIN_CAMERA_YEAR;
    /**
     * Set just before the properties are written in sendDateTimeSettings and cleared by the next
     * UTC time change event in handleEvent.
     */
    Boolean mfSettingCameraTime                 = false;
    /**
     * Holds the leave-without-sending confirmation while it is shown; both of its buttons reset it
     * to null.
     */
    AlertDialog mSettoCameraAlertDialog         = null;

    /** onCreate method */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_main_preference_camera_date);

        // set the screen orientation of only Smartphone to Portrait.
        if (!(MyUtilLib.isTabletDevice())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // mClicked blocks opening a second dialog before the first one closes; mChanged records
        // unsent edits and decides whether leaving asks for confirmation.
        mClicked = false;
        mChanged = false;

        // [カメラに設定]ボタン
        ((Button)this.findViewById(R.id.date_setto_unsupport_timezone_camera_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every dialog path must clear mClicked again, through a button or the Back key,
                // or all dialog buttons on the screen stay inert.
                if (mClicked) {
                    return;
                }
                mClicked = true;

                AlertDialog.Builder alert;
                alert = new AlertDialog.Builder(AppMainPreferenceCameraDateActivity.this);
                alert.setTitle(R.string.camera_date_time);
                alert.setMessage(R.string.msg_pref_send_os_time);

                alert.setPositiveButton(
                    R.string.Common_AnyCtrl_OK,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sends the phone's current clock as the camera's UTC time, ignoring
                            // mDeltaTime and any edits made on the full screen.
                            Calendar calendar = Calendar.getInstance( TimeZone.getTimeZone("UTC") );

                            // UTC日時 (16777238)
                            EOSCamera eos = EOSCore.getInstance().getConnectedCamera();
                            EOSProperty utcProperty = EOSProperty.newInstanceProperty(EOSProperty.EOS_PropID_UTCTime, EOSProperty.EOSDataType.EOS_DATA_TYPE_DATE, calendar.getTime());
                            EOSError eosError = eos.setPropertyData( utcProperty, true, null );
                            if ( eosError.getErrorID() == EOSError.EOS_ERR_OK ) {
                            }

                            // Cleared whatever the write returned, so the button can be used
                            // again.
                            mClicked = false;
                        }
                    }
                );

                alert.setNegativeButton(
                    R.string.Common_AnyCtrl_Cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mClicked = false;
                        }
                    }
                );

                // Cancel behaviour is set after show() returns the dialog; because it cannot be
                // cancelled, Back reaches only the key listener below, which must clear mClicked
                // itself.
                AlertDialog dialog = alert.show();
                dialog.setCanceledOnTouchOutside( false );
                dialog.setCancelable(false);
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Only key-up is handled so one Back press dismisses once; the key-down
                        // event returns false and is left to the dialog.
                        if (event.getAction() != KeyEvent.ACTION_UP) {
                            return false;
                        }

                        switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_BACK:
                            // When system Bar touched, close window
                            mClicked = false;
                            dialog.dismiss();
                            return true;

                        default:
                            break;
                        }
                        return false;
                    }
                });
            }
        });

        // Created here so onResume can post the refresh loop to it.
        mHandler = new Handler();

        // 戻るボタン
        ((ImageButton)findViewById(R.id.btn_return_back)).setOnClickListener(new View.OnClickListener() {

             @Override
             public void onClick(View v) {
                 // Unsent edits lead to the confirmation in showAlertDialog instead of closing at
                 // once.
                 if(mChanged) {
                     showAlertDialog();
                 } else {
                     finish();
                 }
             }
         });


        // 端末に時刻を設定
        AppMainPreferenceSlideSwitch mSmaphoDateTimeView = new AppMainPreferenceSlideSwitch(this);
        // The slide switch replaces a layout placeholder: it is added to the row, takes the
        // placeholder's layout params, then the placeholder is removed and its ID is given to the
        // switch.
        LinearLayout mSmaphoLinearLayout = (LinearLayout)findViewById(R.id.set_smapho_datetime_layout);
        mSmaphoLinearLayout.addView(mSmaphoDateTimeView);

        mSmaphoDateTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // A zero offset makes the camera time equal the phone time, so the refresh loop
                // then tracks the phone clock; turning the switch off keeps this zero offset.
                mDeltaTime = 0l;
                mfSmaphoDateTime = (((AppMainPreferenceSlideSwitch)v).getSwitch()!=0);

                ImageButton btnYmd  = (ImageButton)findViewById(R.id.set_ymd_button);
                ImageButton btnTime = (ImageButton)findViewById(R.id.set_time_button);

                if(mfSmaphoDateTime)
                {
                    // Redraws at once instead of waiting for the next refresh tick.
                    Update_DateTime();

                    btnYmd.setClickable(false);         // タッチ無効化。
                    btnTime.setClickable(false);

                    btnYmd.setColorFilter(Color.GRAY);  // 半透明化。
                    btnTime.setColorFilter(Color.GRAY);
                } else
                {
                    btnYmd.setClickable(true);          // タッチ有効化。
                    btnTime.setClickable(true);

                    btnYmd.setColorFilter(null);        // 半透明解除。
                    btnTime.setColorFilter(null);
                }

                // Turning the switch either way counts as an unsent change and enables sending.
                setValiditySetToCameraButton(true);
            }
        });
        // mfSmaphoDateTime is still false at this point, so the switch always starts off.
        mSmaphoDateTimeView.setSwitch( ((mfSmaphoDateTime)?1:0) );

        FrameLayout mLayout = (FrameLayout)findViewById(R.id.set_smapho_datetime_slide_button_layout);
        LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams)mLayout.getLayoutParams();
        mSmaphoDateTimeView.setLayoutParams(mLayoutParams);
        mSmaphoLinearLayout.removeView(findViewById(R.id.set_smapho_datetime_slide_button_layout));
        // Done after the placeholder is removed, so later lookups of this ID find the switch.
        mSmaphoDateTimeView.setId(R.id.set_smapho_datetime_slide_button_layout);




        // [年月日]ボタン
        ((ImageButton)this.findViewById(R.id.set_ymd_button)).setOnClickListener(new View.OnClickListener() {

           @Override
           public void onClick(View v) {
               if (mClicked) {
                   return;
               }
               mClicked = true;

               // Built from getControlTime, so the picker opens on the displayed camera date; OK
               // is handled by DateTimeSetHandler.
               AlertDialog dialog = getYmdDialog();
               dialog.setCanceledOnTouchOutside( false );
               dialog.setCancelable( false );
               dialog.show();
           }
        });


        // [時刻]ボタン
        ((ImageButton)this.findViewById(R.id.set_time_button)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mClicked) {
                    return;
                }
                mClicked = true;

                // Same as the date dialog but with a 24-hour time picker; OK again goes through
                // DateTimeSetHandler.
                AlertDialog dialog = getTimeDialog();
                dialog.setCanceledOnTouchOutside( false );
                dialog.setCancelable( false );
                dialog.show();
            }
         });




        // [エリア]ボタン
        ((ImageButton)this.findViewById(R.id.set_area_button)).setOnClickListener(new View.OnClickListener() {

            // A field of this listener, so the selection callback compares the chosen row with the
            // row preselected on the latest opening.
            int mDefault = -1;
            @Override
            public void onClick(View v) {
                if (mClicked) {
                    return;
                }
                mClicked = true;

                // The map is empty when camera settings could not be read or the camera listed no
                // zones; then no dialog opens.
                if( 0 < mTimeZoneMap.size() )
                {
                    // mTimeZoneMapからString配列を作成。
                    List<String> listItems = new ArrayList<String>();
                    for (Map.Entry<String, Integer> entry : mTimeZoneMap.entrySet()) {
                        listItems.add(entry.getKey());
                    }
                    CharSequence[] str_items =  listItems.toArray(new CharSequence[listItems.size()]);

                    // 現在設定値のインデックスを取得。
                    mDefault = Math.max(0,Math.min(mTimeZoneMap.size()-1,listItems.indexOf( mstrCameraTimeZone )));

                    AlertDialog alertDialog = new AlertDialog.Builder( AppMainPreferenceCameraDateActivity.this )
                     .setTitle( R.string.camera_area_set )
                     // 選択肢を設定
                     .setSingleChoiceItems(
                             str_items,
                             mDefault,
                         new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialog, int which) {
                                 AppMainPreferenceCameraDateActivity.this.mClicked = false;

                                 // 選択したアイテムをタイムゾーンとして設定する。
                                 List<String> listItems = new ArrayList<String>();
                                 // Rebuilt in the same insertion order as the shown array, so
                                 // which indexes the same entry that was tapped.
                                 for (Map.Entry<String, Integer> entry : mTimeZoneMap.entrySet()) {
                                     listItems.add(entry.getKey());
                                 }
                                 mstrCameraTimeZone = new String(listItems.get(which));
                                 ((TextView)findViewById(R.id.set_area_text)).setText( mstrCameraTimeZone );
                                 // Choosing the preselected row again leaves the send button as it
                                 // was.
                                 if( which != mDefault )
                                 {
                                     setValiditySetToCameraButton(true);
                                 }
                                 // The single-choice list has no OK button, so the first tap both
                                 // applies and closes.
                                 dialog.cancel();
                             }
                         })
                     // キャンセルボタン
                     .setNegativeButton( R.string.Common_AnyCtrl_Cancel,  new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int which) {
                             AppMainPreferenceCameraDateActivity.this.mClicked = false;
                         }
                     })
                     .create();
                    alertDialog.setCanceledOnTouchOutside( false );
                    alertDialog.setCancelable( false );
                    alertDialog.show();
                }
                else
                {
                    // 選択肢が無い場合はダイアログを出さないので、クリック状態を戻す。
                    mClicked = false;
                }
            }
        });



        // サマータイム
        AppMainPreferenceSlideSwitch swView = new AppMainPreferenceSlideSwitch(this);
        // Same placeholder replacement as the phone-time switch, but done only when a camera is
        // connected; otherwise the placeholder stays and Check_CameraConnection's instanceof test
        // skips updating it.
        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.set_summer_time_layout);
        linearLayout.addView(swView);

        swView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mfSummerTime = (((AppMainPreferenceSlideSwitch)v).getSwitch()!=0);
                setValiditySetToCameraButton(true);
            }
        });

        // Set state from camera
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if ( camera != null ) {
            // サマータイム (16777240)
            camera.getPropertyData( EOSProperty.EOS_PropID_SummerTimeSetting, true, null );
            mfSummerTime = (camera.getSummerTime()!=0);
            swView.setSwitch( ((mfSummerTime)?1:0) );

            FrameLayout baseTimeZoneView = (FrameLayout)findViewById(R.id.date_slide_button_layout);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)baseTimeZoneView.getLayoutParams();
            swView.setLayoutParams(layoutParams);
            linearLayout.removeView(findViewById(R.id.date_slide_button_layout));
            swView.setId(R.id.date_slide_button_layout);
        }



        // [カメラに設定]ボタン
        ((Button)this.findViewById(R.id.date_setto_camera_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mChanged is cleared after sending so leaving no longer asks; the button itself
                // is disabled only when handleEvent sees the camera's UTC time change.
                sendDateTimeSettings();
                mChanged = false;
            }
        });

        // タイムゾーン設定に対応していないカメラでは、日時送信のみの画面を表示する。
        View dateSetView4Leo3   = findViewById(R.id.date_time_settting_unsupport_timezone);
        View dateSetView        = findViewById(R.id.date_time_settting);
        if( EOSCore.getInstance().getConnectedCamera() != null )
        {
            // Type 1 shows only the send-phone-time section; with no camera, neither view's
            // visibility is changed here.
            if( EOSCore.getInstance().getConnectedCamera().getTypeOfTimesetting() == 1 )
            {
                dateSetView4Leo3.setVisibility(View.VISIBLE);
                dateSetView.setVisibility(View.GONE);
            }
            else
            {
                dateSetView4Leo3.setVisibility(View.GONE);
                dateSetView.setVisibility(View.VISIBLE);
            }
        }


    }

    /**
     * The date picker in getYmdDialog is initialised with a null listener, so it does not call
     * this method.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear,int dayOfMonth)
    {
        Log.e("Check","onDataChanged");
    }


    /** onResume */
    protected void onResume()
    {
        // Order matters: the ID-to-name table is filled before Check_CameraConnection, which
        // builds the zone entry names from it.
        super.onResume();

        ((TheApp)getApplication()).notifyActivityResumed();

        // EDSDKの初期化。
        ((TheApp)getApplication()).InitEDSDK( this );

        sTimezoneResID.clear();
        sTimezoneResID.put(1, R.string.camera_area_chatham);
        sTimezoneResID.put(2, R.string.camera_area_wellington);
        sTimezoneResID.put(3, R.string.camera_area_solomon);
        sTimezoneResID.put(4, R.string.camera_area_sydney);
        sTimezoneResID.put(5, R.string.camera_area_adelaide);
        sTimezoneResID.put(6, R.string.camera_area_tokyo);
        sTimezoneResID.put(7, R.string.camera_area_hongkong);
        sTimezoneResID.put(8, R.string.camera_area_bangkok);
        sTimezoneResID.put(9, R.string.camera_area_yangon);
        sTimezoneResID.put(10, R.string.camera_area_dacca);
        sTimezoneResID.put(11, R.string.camera_area_kathmandu);
        sTimezoneResID.put(12, R.string.camera_area_delhi);
        sTimezoneResID.put(13, R.string.camera_area_karachi);
        sTimezoneResID.put(14, R.string.camera_area_kabul);
        sTimezoneResID.put(15, R.string.camera_area_dubai);
        sTimezoneResID.put(16, R.string.camera_area_tehran);
        sTimezoneResID.put(17, R.string.camera_area_moscow);
        sTimezoneResID.put(18, R.string.camera_area_cairo);
        sTimezoneResID.put(19, R.string.camera_area_paris);
        sTimezoneResID.put(20, R.string.camera_area_london);
        sTimezoneResID.put(21, R.string.camera_area_azores);
        sTimezoneResID.put(22, R.string.camera_area_fernando);
        sTimezoneResID.put(23, R.string.camera_area_saopaulo);
        sTimezoneResID.put(24, R.string.camera_area_newfoundland);
        sTimezoneResID.put(25, R.string.camera_area_santiago);
        sTimezoneResID.put(26, R.string.camera_area_caracas);
        sTimezoneResID.put(27, R.string.camera_area_newyork);
        sTimezoneResID.put(28, R.string.camera_area_chicago);
        sTimezoneResID.put(29, R.string.camera_area_denver);
        sTimezoneResID.put(30, R.string.camera_area_losangeles);
        sTimezoneResID.put(31, R.string.camera_area_anchorage);
        sTimezoneResID.put(32, R.string.camera_area_honolulu);
        sTimezoneResID.put(33, R.string.camera_area_samoa);
        sTimezoneResID.put(34, R.string.camera_area_riyadh);
        sTimezoneResID.put(35, R.string.camera_area_manaus);

        // テキストをゼロにリセット
        ((TextView)findViewById(R.id.set_ymd_text)).setText( "" );
        ((TextView)findViewById(R.id.set_time_text)).setText( "" );

        // Drops any pending send flag left from before the pause.
        mfSettingCameraTime = false;

        // Loads the camera's time, zone and summer time, asking the app to connect first when no
        // camera is connected.
        Check_CameraConnection();

        // カメラにLockをかける。
        boolean bLock = true;
        // bLock turns false only when a connected camera refuses the lock; the screen then
        // finishes below.
        if ( ((TheApp)getApplication()).isCameraConnected() ) {
            EOSError err = EOSCore.getInstance().getConnectedCamera().lock();
            if ( err.getErrorID() != EOSError.EOS_ERR_OK) {
                bLock = false;
            }
        }

        // テーブル内容を設定する。
        if ( ((TheApp)getApplication()).isCameraConnected() && !((TheApp)getApplication()).isCameraInManualCleaning() && bLock ) {

            // 500ms毎に表示を更新する。
            mRunnable   = new Runnable(){
                @Override
                public void run() {
                    Update_DateTime();

                    // 毎回アプリにUIを更新させる。
                    if(mRunnable!=null) {
                        mHandler.postDelayed( mRunnable, 500 );
                    }
                }
            };
            // First tick after 1000 ms, then every 500 ms; run() rereads the field, so once
            // onPause nulls it at most one already-posted tick runs and the loop ends.
            mHandler.postDelayed( mRunnable, 1000 );
        }
        else {
            // Finishes when the camera is not connected, is in manual cleaning, or refused the
            // lock.
            finish();
        }
    }

    /** onPause */
    protected void onPause()
    {
        // 表示更新を停止
        mRunnable   = null;

        // タイムゾーン名テーブルをクリア
        sTimezoneResID.clear();

        // UnLock
        if ( ((TheApp)getApplication()).isCameraConnected() ) {
            // Releases the lock taken in onResume before the SDK is shut down below.
            EOSCore.getInstance().getConnectedCamera().unlock( EOSCamera.EOSLockType.EOS_LOCK_TYPE_NOMAL );
        }

        // EDSDKの終了
        ((TheApp)getApplication()).ExitEDSDK( this );

        ((TheApp)getApplication()).notifyActivityPaused();

        // Superclass call comes last, after the camera is unlocked and the app is notified.
        super.onPause();
    }

    /** dispatchKeyEvent */
    public boolean dispatchKeyEvent( KeyEvent event )
    {
        // Back key-up is handled here and returns false; every other event, Back key-down
        // included, goes to the default dispatch.
        boolean usedEvent = false;

        if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP ) {
            // Back key
            if(mChanged) {
                showAlertDialog();
            } else {
                finish();
            }
        }
        else {
            usedEvent = super.dispatchKeyEvent( event );
        }

        return usedEvent;
    }

    /** handleEvent */
    @Override
    public void handleEvent(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent)
    {
        // イベント「EOS_EVENT_CAMERA_DISCONNECTED」の場合
        if(inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_CAMERA_DISCONNECTED)
        {
            // A disconnected camera ends the screen, since nothing can be read or sent.
            finish();
        }
        else if(inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_PROPERTY_CHANGED)
        {
            Object body = inEvent.getEventArg();
            // The event argument is cast to EOSProperty; a null argument skips the switch.
            EOSProperty property = (EOSProperty)body;

            if(property!=null)
            {
                switch(property.getPropertyID())
                {
                    case EOSProperty.EOS_PropID_UTCTime :
                    {
                        // Runs before mChanged is cleared, so while edits are unsent the held
                        // values are only redrawn, not reloaded from the camera.
                        Check_CameraConnection();
                        // The camera's time changed, so the send button is disabled and mChanged
                        // cleared.
                        setValiditySetToCameraButton(false);

                        // 設定中フラグが立っていて、完了待ちの場合。
                        if(mfSettingCameraTime)
                        {
                            mfSettingCameraTime = false;
                            displayCameraReplay();
                        }
                    }
                    break;

                    default:
                        break;
                }
            }

        }
    }

    /** 時刻設定完了 */
    public void sendDateTimeSettings()
    {
        // Does nothing while no camera is connected.
        if( ((TheApp)getApplication()).isCameraConnected() )
        {
            boolean fEnableRange = true;
            if( fEnableRange )
            {
                if(Check_CameraSettingsEnable( ))
                {
                    // Marks a send in progress so the next UTC change event calls
                    // displayCameraReplay.
                    mfSettingCameraTime = true;
                    Calendar calendar = Calendar.getInstance( TimeZone.getTimeZone("UTC") );
                    // Camera UTC is phone time plus mDeltaTime only; zone lag and summer time are
                    // sent as separate properties, not added here.
                    calendar.setTimeInMillis( System.currentTimeMillis() + mDeltaTime );

                    // 入力チェック
                    Calendar compCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    // Calendar months are zero-based, so 11 is December; set leaves the
                    // milliseconds field as it was.
                    compCal.set( MAX_CAMERA_YEAR, 11, 31, 23, 59, 59 );
                    int iCompare = calendar.compareTo( compCal );

                    // An offset reaching into 2051 sends 2050-12-31 23:59:59 UTC; otherwise the
                    // time is recomputed from the current clock.
                    if( iCompare > 0 ) {
                        calendar.set( MAX_CAMERA_YEAR, 11, 31, 23, 59, 59 );
                    } else {
                        calendar.setTimeInMillis( System.currentTimeMillis() + mDeltaTime );
                    }

                    // タイムゾーン (16777239)
                    EOSProperty timezoneProperty = EOSProperty.newInstanceProperty(EOSProperty.EOS_PropID_TimeZone, EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32, mTimeZoneMap.get(mstrCameraTimeZone));
                    EOSCamera eos = EOSCore.getInstance().getConnectedCamera();
                    EOSError eosError = eos.setPropertyData( timezoneProperty, true, null );
                    // サマータイム (16777240)
                    if ( eosError.getErrorID() == EOSError.EOS_ERR_OK )
                    {
                        eosError = EOSCore.getInstance().getConnectedCamera().setPropertyData( EOSProperty.newInstanceProperty(EOSProperty.EOS_PropID_SummerTimeSetting, EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32, new Integer(mfSummerTime?1:0)), true, null );
                        // Each write runs only when the previous one returned OK, so a failed zone
                        // write sends neither summer time nor the time, and UTC is always written
                        // last.
                        if( eosError.getErrorID() == EOSError.EOS_ERR_OK )
                        {
                            // UTC日時 (16777238) を最後に設定
                            EOSProperty utcProperty = EOSProperty.newInstanceProperty(EOSProperty.EOS_PropID_UTCTime, EOSProperty.EOSDataType.EOS_DATA_TYPE_DATE, calendar.getTime());
                            eosError = eos.setPropertyData(utcProperty, true, null);
                        }
                    }
                }
                // Runs whether or not the writes succeeded; mChanged is still true here, so held
                // edits are kept and the views redrawn.
                Check_CameraConnection(); // 適切に取得できなかった場合は、前の値を再取得して、表示する。
            }
            else
            {
                // エラーでアラートを出す。
                TheApp.displayAlertDialog( AppMainPreferenceCameraDateActivity.this, 6 );
            }
        }
    }

    /** カメラ接続・設定取得 */
    void Check_CameraConnection()
    {
        // 多重セット防止
        if(!mfCheckCameraConnection)
        {
            // Cleared again at the end of this block.
            mfCheckCameraConnection = true;

            // カメラ接続・切断。
            if (  EOSCore.getInstance().getConnectedCamera() == null
               || EOSCore.getInstance().getConnectedCamera().isConnected() == false
               )
            {
                ((TheApp)getApplication()).Connect_SelectedCaomera();
            }

            // 設定可否フラグ
            Boolean fConnect = Check_CameraSettingsEnable( );

            // 設定不可なら設定保持変数をクリア。
            if(!fConnect)
            {
                // Settings cannot be read, so all held values return to their defaults.
                mDeltaTime = 0l;                        // Camera日時補正保持変数
                mDeltaZone = 0l;                        // Camera日時補正保持変数
                mTimeZoneMap.clear();
                mfSummerTime        = false;            // サマータイム
                mstrCameraTimeZone  = new String("");   // タイムゾーン
                mnMinCameraYear     = MIN_CAMERA_YEAR;  // カメラ毎の初期化可能最小年
            }

            if( fConnect )
            {
                // Unsent edits are kept instead of being overwritten with the camera's values.
                if( !mChanged )
                {
                    EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

                    // 設定値を初期化
                    mDeltaTime = 0l;
                    mDeltaZone = 0l;
                    mTimeZoneMap.clear();

                    // プロパティ群を取得する。(UTC日時・タイムゾーン・サマータイム)
                    camera.getPropertyData( EOSProperty.EOS_PropID_UTCTime, true, null);
                    // The three properties are fetched before getUtcDate, getTimeZone and
                    // getSummerTime are read below.
                    camera.getPropertyData( EOSProperty.EOS_PropID_TimeZone, true, null);
                    camera.getPropertyData( EOSProperty.EOS_PropID_SummerTimeSetting, true, null);

                    // 時刻差分を保持。
                    Date utc = camera.getUtcDate();
                    // E.g. camera at 10:00:05 UTC and phone at 10:00:00 UTC gives +5000.
                    mDeltaTime = (utc.getTime() - System.currentTimeMillis());

                    // カメラ毎の初期化可能最小年を保持
                    mnMinCameraYear     = camera.getInitializeYear();

                    // タイムゾーン情報を設定する。取得したIDからテーブル取得して変更する。
                    List<String> astrTimeZoneEntrys = new ArrayList<String>();
                    String strSelectEntry           = new String("");

                    EOSProperty timeZone        = EOSCore.getInstance().getConnectedCamera().getTimeZone();
                    if( timeZone.getAvailList() != null && timeZone.getAvailList().size() > 0 )
                    {
                        for( Object object:timeZone.getAvailList() )
                        {
                            // マスクと符号を考慮して、固有情報を取得。
                            int value = (int)object;
                            // A code packs a signed zone ID in the high 16 bits and a signed lag
                            // in minutes in the low 16 bits; e.g. 0x0006021C gives ID 6 and lag
                            // 540, formatted " +09:00", and a low half of 0xFF2E gives -210,
                            // formatted " -03:30".
                            int nTimeZoneID  = (short)((value & 0xffff0000)>>16);
                            int nTimeZoneLag = (short)(value & 0x0000ffff);
                            String strTimeZoneFormat = " "+((nTimeZoneLag>=0)?"+":"-")+"%02d:%02d";
                            // The sign is chosen before the absolute value is taken, so / and %
                            // below yield non-negative hours and minutes.
                            nTimeZoneLag *= ((nTimeZoneLag<0)?(-1):(1));

                            // 差分フォーマット部分を作成
                            String strTimeZone = String.format( strTimeZoneFormat, nTimeZoneLag/60, nTimeZoneLag%60 );

                            // タイムゾーン文字列を作成
                            String s = ((nTimeZoneID==-1)?"-------":(((sTimezoneResID.get(nTimeZoneID)==null)?(""):(getResources().getString(sTimezoneResID.get(nTimeZoneID))))));
                            // The format starts with a space, so an entry reads "<name>  +09:00";
                            // ID -1 shows dashes and IDs missing from sTimezoneResID give an empty
                            // name.
                            String strEntry = s+" "+strTimeZone;
                            astrTimeZoneEntrys.add(strEntry);

                            // 該当するエントリーをマップに格納する。
                            mTimeZoneMap.put(strEntry,(int)object);

                            // 現在の選択値を取得。差分取得。
                            if(((Integer)timeZone.getData()).intValue() == value )
                            {
                                // The full code is compared with the camera's current value, and
                                // the matching entry becomes the selected zone.
                                strSelectEntry = strEntry;
                                mDeltaZone = (short)(value & 0x0000ffff)*60L*1000;
                            }
                        }
                    }

                    // UI更新
                    mstrCameraTimeZone = new String(strSelectEntry);

                    // サマータイム更新。
                    mfSummerTime    = (camera.getSummerTime()!=0);
                }
            }

            // UI更新。
            ((TextView)findViewById(R.id.set_area_text)).setText( mstrCameraTimeZone );

            // サマータイム更新。
            View swView = findViewById(R.id.date_slide_button_layout);
            // Before onCreate replaced the placeholder this ID belongs to a FrameLayout, which is
            // skipped.
            if (swView instanceof AppMainPreferenceSlideSwitch) {
                ((AppMainPreferenceSlideSwitch)swView).setSwitch( ((mfSummerTime)?1:0) );
            }


            // Redraws date and time with whatever values are now held.
            Update_DateTime();

            mfCheckCameraConnection = false;
        }
    }

    /** Update_DateTime */
    void Update_DateTime( )
    {
        // Without readable camera time the texts keep their last contents.
        if( Check_CameraSettingsEnable() )
        {
            Calendar calendar = getControlTime();
            if(calendar!=null)
            {
                // [年月日]ボタン
                SimpleDateFormat hourMinSecFormat = new SimpleDateFormat( "yyyy/MM/dd", Locale.US );
                // The offsets are already added to the instant, so formatting it in UTC shows
                // camera local time.
                hourMinSecFormat.setTimeZone( calendar.getTimeZone() );
                String strDate =  hourMinSecFormat.format( calendar.getTime() );
                // Rewrites the yyyy/MM/dd text through LocaleUtil before it is shown.
                strDate = LocaleUtil.getLocaledCaptureDate_dateOnly(strDate);
                ((TextView)findViewById(R.id.set_ymd_text)).setText( strDate );



                // [時間]ボタン
                SimpleDateFormat mDateFormat = new SimpleDateFormat( "HH:mm:ss", Locale.US );
                mDateFormat.setTimeZone( calendar.getTimeZone() );
                String strTime =  mDateFormat.format( calendar.getTime() );
                ((TextView)findViewById(R.id.set_time_text)).setText( strTime );
            }
        }
    }

    // 表示用のカメラ現地時刻を取得する。2050年末を上限とする。
    Calendar getControlTime()
    {
        Integer intValue        = mTimeZoneMap.get( mstrCameraTimeZone );
        if( intValue == null )
        {
            intValue = new Integer(0);
        }
        // Recomputed on every call from the selected code; a missing code gives 0.
        mDeltaZone      = (short)(intValue & 0xffff)*60L*1000;
        // E.g. mDeltaTime -5000, lag +09:00 (32,400,000) and summer time on (3,600,000) gives
        // 35,995,000 ms.
        Long deltaTotal = mDeltaTime + mDeltaZone + (mfSummerTime ? ( 60L * 60L * 1000 ) : (0) );

        Calendar calendar = Calendar.getInstance( TimeZone.getTimeZone("UTC") );
        calendar.setTimeInMillis( System.currentTimeMillis() + deltaTotal );

        Calendar compCal = Calendar.getInstance( TimeZone.getTimeZone("UTC") );
        // Upper clamp only; this method does not change mDeltaTime.
        compCal.set( MAX_CAMERA_YEAR, 11, 31, 23, 59, 59 );
        int iCompare = calendar.compareTo( compCal );

        if( iCompare > 0 ) {
            calendar.set( MAX_CAMERA_YEAR, 11, 31, 23, 59, 59 );
        } else {
            calendar.setTimeInMillis( System.currentTimeMillis() + deltaTotal );
        }


        return calendar;
    }


    // 現在時刻を取得する。MAX・MIN側に移動もあり。
    Calendar normalizationControlTime()
    {
        // タイムゾーンの差分値(分)をミリ秒に直す。
        Integer value   = mTimeZoneMap.get( mstrCameraTimeZone );
        // A missing zone code counts as a lag of 0.
        mDeltaZone      = (short)(((value == null) ? 0 : value)&0xffff)*60L*1000;

        // カメラ時刻(UTC)を取得する。
        Calendar calendar = Calendar.getInstance( TimeZone.getTimeZone("UTC") );
        calendar.setTimeInMillis( System.currentTimeMillis() + mDeltaTime );


        // The year is taken from camera UTC time without the zone lag.
        int nYear = calendar.get( Calendar.YEAR );

        if( nYear < mnMinCameraYear )
        {
            // ミニマムより前の場合は、ミニマムまで移動する。差分は変更。
            Calendar calNow = Calendar.getInstance( TimeZone.getTimeZone("UTC") );   // UTCカレンダ
            calNow.setTimeInMillis( calendar.getTimeInMillis() );

            // E.g. a minimum of 2015 and camera time 2010-06-01 sets 2015-01-01 00:00:00, and
            // mDeltaTime grows by the gap so later reads stay at the bound.
            calendar.set( mnMinCameraYear , Calendar.JANUARY , 1 , 0 , 0 , 0 );
            mDeltaTime = mDeltaTime + (calendar.getTimeInMillis() - calNow.getTimeInMillis());

        } else if( nYear > MAX_CAMERA_YEAR )
        {
            // 2050年より先の場合は、２０５０年の最後まで戻す。
            Calendar calNow = Calendar.getInstance( TimeZone.getTimeZone("UTC") );   // UTCカレンダ
            calNow.setTimeInMillis( calendar.getTimeInMillis() );

            // Mirror of the lower clamp, moving the offset back so camera time stays inside 2050.
            calendar.set( MAX_CAMERA_YEAR , Calendar.DECEMBER, 31 , 23 , 59 , 59 );
            mDeltaTime = mDeltaTime + (calendar.getTimeInMillis() - calNow.getTimeInMillis());
        }

        // 現在のカメラ時刻を返す。
        return calendar;
    }

    /** Check_CameraSettingsEnable */
    Boolean Check_CameraSettingsEnable( )
    {
        // True only when a camera is present, connected and reports a UTC date.
        Boolean fReturn = false;
        if(     (EOSCore.getInstance().getConnectedCamera()!=null)
            &&  (EOSCore.getInstance().getConnectedCamera().isConnected()==true)
            &&  (EOSCore.getInstance().getConnectedCamera().getUtcDate()!=null)
          )
        {
            fReturn = true;
        }
        return fReturn;
    }

    void displayCameraReplay( )
    {
        mHandler.postDelayed( new Runnable()
        {
            @Override
            public void run() {
            }
        }, 500);
    }


    private boolean mClicked;
    private boolean mChanged;

    /** 日時変更チェック */
    private boolean isChangedYMD(Calendar beforeCal, Calendar afterCal)
    {
        // Compares calendar fields of the two displayed times; a date picked that equals the shown
        // date is no change.
        boolean bRet = false;
        if (beforeCal.get(Calendar.YEAR) != afterCal.get(Calendar.YEAR) ||
            beforeCal.get(Calendar.MONTH) != afterCal.get(Calendar.MONTH) ||
            beforeCal.get(Calendar.DATE) != afterCal.get(Calendar.DATE))
        {
            bRet = true;
        }
        return bRet;
    }

    private boolean isChangedHM(Calendar beforeCal, Calendar afterCal)
    {
        boolean bRet = false;
        // Hours and minutes come from the Date getters in the device's zone, and seconds are
        // ignored, so setting the same hour and minute is no change.
        if (beforeCal.getTime().getHours() != afterCal.getTime().getHours() ||
                beforeCal.getTime().getMinutes() != afterCal.getTime().getMinutes())
        {
            bRet = true;
        }
        return bRet;
    }


    /** [カメラに設定]ボタン有効化 / 無効化 */
    private void setValiditySetToCameraButton(boolean isValid) {

        // The button state and mChanged always change together, so mChanged also reflects whether
        // sending is possible.
        if (isValid) {
            ((Button)this.findViewById(R.id.date_setto_camera_button)).setEnabled(true);
            ((Button)this.findViewById(R.id.date_setto_camera_button)).setTextColor(Color.WHITE);
            mChanged = true;
        } else {
            ((Button)this.findViewById(R.id.date_setto_camera_button)).setEnabled(false);
            ((Button)this.findViewById(R.id.date_setto_camera_button)).setTextColor(Color.GRAY);
            mChanged = false;
        }
    }


    /** 年月日を指定するダイアログを取得 */
    private AlertDialog getYmdDialog() {
        // Starts from the displayed camera local time, zone and summer time included.
        Calendar calendar = getControlTime();
        DatePicker picker = new DatePicker( this );
        picker.init( calendar.get( Calendar.YEAR ), calendar.get( Calendar.MONTH ), calendar.get( Calendar.DAY_OF_MONTH ), null );

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( this )
            .setView( picker )
            .setTitle( String.format( getString( R.string.sort_date ), calendar) )
            .setPositiveButton( R.string.Common_AnyCtrl_OK, new DateTimeSetHandler( picker ) )
            .setNegativeButton( R.string.Common_AnyCtrl_Cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mClicked = false;
                }
            } );

        return dialogBuilder.create();
    }

    /** 時刻を指定するダイアログを取得 */
    private AlertDialog getTimeDialog()
    {
        Calendar calendar   = getControlTime();
        TimePicker picker   = new TimePicker( this );
        // The picker is seeded with the displayed camera hour and minute.
        picker.setCurrentHour( calendar.get( Calendar.HOUR_OF_DAY ) );
        picker.setCurrentMinute( calendar.get( Calendar.MINUTE ) );
        picker.setIs24HourView( true );

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( this )
            .setView( picker )
            .setTitle( String.format( getString( R.string.pref_time_pref_title ), calendar ))
            .setPositiveButton( R.string.Common_AnyCtrl_OK, new DateTimeSetHandler( picker ) )
            .setNegativeButton( R.string.Common_AnyCtrl_Cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick( DialogInterface dialog, int which ) {
                    mClicked = false;
                }
            } );

        return dialogBuilder.create();
    }

    /** アラートダイアログ表示 */
    private void showAlertDialog()
    {
        int err = 0;

        // ロック
        EOSError lockErr = EOSCore.getInstance().getConnectedCamera().lock();
        // The camera is locked before asking; a refusal shows the app's alert for code 24 instead
        // of the question.
        if (lockErr.getErrorID() != EOSError.EOS_ERR_OK) {
            // ロック不可
            err = 24;
        }

        // ロック可なら表示内容をチェック
        if (err == 0){

            // Asks whether to leave without sending; Cancel stays on the screen and OK finishes
            // it.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage(R.string.Message_UIAlert_ConfirmUnsettingToCamera);

            // キャンセルボタン
            alertDialog.setNegativeButton( R.string.Common_AnyCtrl_Cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick( DialogInterface dialog, int whichButton ) {
                    // Both buttons release the lock taken when the dialog opened.
                    unLockCamera();
                    mSettoCameraAlertDialog = null;
                }
            } );

            // OKボタン
            alertDialog.setPositiveButton( R.string.Common_AnyCtrl_OK, new DialogInterface.OnClickListener() {

                @Override
                public void onClick( DialogInterface dialog, int whichButton )
                {
                    unLockCamera();
                    mSettoCameraAlertDialog = null;
                    finish();
                }
            } );
            mSettoCameraAlertDialog = alertDialog.create();

            mSettoCameraAlertDialog.show();
        } else {
            TheApp.displayAlertDialog( AppMainPreferenceCameraDateActivity.this, err );
        }
    }

    /**
     * Skipped when the camera is no longer connected.
     */
    private void unLockCamera() {
        // UnLock
        if ( ((TheApp)getApplication()).isCameraConnected() ) {
            EOSCore.getInstance().getConnectedCamera().unlock( EOSCamera.EOSLockType.EOS_LOCK_TYPE_NOMAL );
        }
    }

    /** 日時設定処理 */
    private class DateTimeSetHandler implements DialogInterface.OnClickListener {

        /**
         * A DatePicker or TimePicker; onClick picks its path by the runtime type.
         */
        private Object pickerObject;

        public DateTimeSetHandler(Object pickerObject)
        {
            this.pickerObject = pickerObject;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // Two separate reads, so the edit is applied as the difference between the picked time
            // and the shown time.
            Calendar calNow = getControlTime();
            Calendar calNew = getControlTime();

            AppMainPreferenceCameraDateActivity.this.mClicked = false;
            if (pickerObject instanceof DatePicker) {
                DatePicker picker = (DatePicker)pickerObject;
                // E.g. shown 2024/03/10 14:00 and picked 2024/03/12 adds 172,800,000 ms to
                // mDeltaTime, keeping the time of day.
                calNew.set( picker.getYear(), picker.getMonth(), picker.getDayOfMonth() );

                mDeltaTime = mDeltaTime + (calNew.getTimeInMillis() - calNow.getTimeInMillis());
                // Clamps the new offset to the camera's year range before redrawing.
                normalizationControlTime();
                Update_DateTime();

                if (isChangedYMD(calNow, calNew)) {
                    setValiditySetToCameraButton(true);
                }
            }
            else if (pickerObject instanceof TimePicker) {
                TimePicker picker = (TimePicker)pickerObject;
                // Seconds become 0, so 14:05:37 changed to 15:30 adds 1 h 24 min 23 s to the
                // offset.
                calNew.set( calNew.get( Calendar.YEAR ), calNew.get( Calendar.MONTH ), calNew.get( Calendar.DAY_OF_MONTH ),
                            picker.getCurrentHour(),     picker.getCurrentMinute(), 0 );

                mDeltaTime = mDeltaTime + (calNew.getTimeInMillis() - calNow.getTimeInMillis());
                normalizationControlTime();
                Update_DateTime();

                if (isChangedHM(calNow, calNew)) {
                    setValiditySetToCameraButton(true);
                }
            }
        }

    }
}

/*
 * Shows the remote-shooting preference screen as a centered black panel and keeps two of its items
 * in step with the connected camera. onCreate loads the items, drops the live-view auto-start
 * checkbox for cameras whose live-view handling type is not 1, and caches the half-release and
 * bulb items. onResume and camera events then enable or disable those two items from the camera's
 * current state. The change listener is registered in onResume and removed in onPause, paired with
 * the application's SDK init and exit calls, and the screen finishes itself on disconnect, manual
 * sensor cleaning or display state 24.
 */
package jp.co.fenrovex.ic.eos.eosremote;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSProperty;

public class RemoteSettingActivity extends PreferenceActivity implements EOSEventListener {
    private static boolean	DEBUG = false;
    private static String	TAG	  = "RemoteSettingActivity";

    /**
     * These keys are matched against the key given to the change listener;
     * PREFKEY_LiveViewAutoStart has the same text as the literal removed in
     * initPrefItem_livePreviewAutoStart, and the other two locate the cached items in onCreate.
     */
    public static String PREFKEY_LiveViewAutoStart = "keyRemoteLivePreviewAutoStart";
    public static String PREFKEY_SW1  = "keyRemoteHalfRelease";
    public static String PREFKEY_BULB = "keyRemoteBulbLongtap";

    protected Context mContext;
    protected LinearLayout mLayout;

    private final float TABLET_MENU_SCALE        = 0.9f;

    protected SharedPreferences.OnSharedPreferenceChangeListener m_listener;

    public RemoteSettingActivity() {
        // Built once in the constructor so the very same instance is passed to register in
        // onResume and unregister in onPause; unregistering only works with the identical object.
        m_listener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            public void onSharedPreferenceChanged(SharedPreferences in_sharedPreferences, String in_key) {
                if (DEBUG) {
                    Log.v(TAG, "onSharedPreferenceChanged(key:" + in_key + ")");
                }

                // Keys are compared with equals on in_key, and any key other than the three known
                // ones falls through with no action.
                if (in_key.equals(PREFKEY_LiveViewAutoStart)) {
                    onSharedPreferenceChanged_sub__liveViewAutoStart(in_sharedPreferences, in_key);
                } else if (in_key.equals(PREFKEY_SW1)) {
                    onSharedPreferenceChanged_sub__sw1(in_sharedPreferences, in_key);
                } else if (in_key.equals(PREFKEY_BULB)) {
                    onSharedPreferenceChanged_sub__sw2(in_sharedPreferences, in_key);
                }
            }

            private void onSharedPreferenceChanged_sub__liveViewAutoStart(SharedPreferences in_sharedPreferences, String in_key) {
            }

            private void onSharedPreferenceChanged_sub__sw1(SharedPreferences in_sharedPreferences, String in_key) {
            }

            private void onSharedPreferenceChanged_sub__sw2(SharedPreferences in_sharedPreferences, String in_key) {
            }
        };
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG) {
            Log.v(TAG, "onCreate");
        }
        // The layout must be set before the findViewById calls below, which look up the base
        // layout and its top-bar views.
        setContentView(R.layout.preference_base);

        mLayout = (LinearLayout)findViewById(R.id.preference_base_layout);

        findViewById(R.id.topbar_button).setVisibility(View.GONE);
        findViewById(R.id.topbar_close_button).setVisibility(View.VISIBLE);

        mContext = this;

        // Touching outside the window does not finish the activity, so it closes through the
        // finish calls in this class or normal navigation.
        setFinishOnTouchOutside(false);

        ((TextView)findViewById(R.id.topbar_text)).setText("");

		// The items must be loaded before initPrefItem_livePreviewAutoStart and findPreference
		// run, since both search the loaded screen; findPreference gives null for an absent key,
		// which the null checks in onResume and handleEvent allow for.
		addPreferencesFromResource(R.layout.remote_setting);
		initPrefItem_livePreviewAutoStart();

		mAFSettingPreference = findPreference(PREFKEY_SW1);
		mBulbSettingPreference = findPreference(PREFKEY_BULB);

        // Runs after mLayout is assigned, since setWindowLayout writes layout params and a
        // background onto it.
        setWindowLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();

		if (DEBUG) {
            Log.v(TAG, "onResume()");
        }
        // All steps share one try, so an exception at any point skips the remaining steps,
        // including the connection check, and is only printed.
        try {
            ((TheApp)getApplication()).notifyActivityResumed();
            ((TheApp)getApplication()).InitEDSDK(this);

            // Preference内の各アイテムの初期化
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(m_listener);

            // The half-release item is disabled only when the camera supports Wi-Fi movie and its
            // EVF mode data equals 2, and enabled otherwise; handleEvent repeats this test when
            // the record property changes.
            final EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
            if (camera != null && mAFSettingPreference != null) {
            	if (	camera.getIsSupportWifiMovie() &&
            			(Integer)camera.getEvfMode().getData() == 2) {
            		mAFSettingPreference.setEnabled(false);
            	} else {
            		mAFSettingPreference.setEnabled(true);
            	}
            }
            
            if( mBulbSettingPreference != null ){
            	if( isEnableBulbSetting() ){
                	mBulbSettingPreference.setEnabled(true);
            	}else{
            		mBulbSettingPreference.setEnabled(false);
            	}
            }

            // finish() here still lets onPause run, which unregisters the listener and calls
            // ExitEDSDK.
            if(	(!((TheApp)getApplication()).isCameraConnected()) ||
            	(((TheApp)getApplication()).isCameraInManualCleaning()) ){
            	// カメラ未接続、またはセンサクリーニングモード→ ActivityClose
            	finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "onResume exception message=" + e.getLocalizedMessage());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (DEBUG) {
            Log.v(TAG, "onPause()");
        }
        try {
            // Undoes onResume in reverse order: listener first, then SDK exit, then the paused
            // notice.
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(m_listener);
            ((TheApp)getApplication()).ExitEDSDK(this);

            ((TheApp)getApplication()).notifyActivityPaused();
        }
        catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "onPause exception message=" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Re-applies the panel size and background when the activity handles a configuration change
     * itself instead of being recreated.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setWindowLayout();
    }

    /*------------------------------------------------------------------------*
     * <<EOSEventListener>> カメラからのイベントを受け取るリスナ
     *------------------------------------------------------------------------*/
    public void handleEvent(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent) {

        // The event type and inObject are not read; dispatch depends on the event ID alone.
        EOSEvent.EventID eventID = inEvent.getEventID();

        // 切断イベント
        if (eventID == EOSEvent.EventID.EOS_EVENT_CAMERA_DISCONNECTED) {
            finish();
        }
        // 表示状態の通知
        else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DISPSTATE_CHANGED) {
            // The argument is cast to Integer and unboxed, so this event needs an Integer
            // argument; finish() for state 24 does not return, so the bulb item is still updated
            // afterwards.
            Integer dispStatus = (Integer) inEvent.getEventArg();
            if (dispStatus.intValue() == 24) {
            	finish();
            }

            if( mBulbSettingPreference != null ){
            	if( isEnableBulbSetting() ){
                	mBulbSettingPreference.setEnabled(true);
            	}else{
            		mBulbSettingPreference.setEnabled(false);
            	}
            }

         }
        // カメライベントのなかでプロパティ変化のイベント
        else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_PROPERTY_CHANGED) {
            // Only the record property updates the half-release item and only AE mode or Tv
            // updates the bulb item; other property IDs are ignored.
            EOSProperty eosProperty = (EOSProperty) inEvent.getEventArg();
            if (eosProperty != null) {
            	if( eosProperty.getPropertyID() == EOSProperty.EOS_PropID_Record ){
                    final EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
                    if (camera != null && mAFSettingPreference != null) {
                    	if (	camera.getIsSupportWifiMovie() &&
                    			(Integer)camera.getEvfMode().getData() == 2) {
                    		mAFSettingPreference.setEnabled(false);
                    	} else {
                    		mAFSettingPreference.setEnabled(true);
                    	}
                    }
            	}else if( eosProperty.getPropertyID() == EOSProperty.EOS_PropID_AEMode ||
                		  eosProperty.getPropertyID() == EOSProperty.EOS_PropID_Tv){
             		if( mBulbSettingPreference != null ){
                    	if( isEnableBulbSetting() ){
                        	mBulbSettingPreference.setEnabled(true);
                    	}else{
                    		mBulbSettingPreference.setEnabled(false);
                    	}
                    }
                }
            }
        }
    }

	/**
	 * Passes the event on unless it is a long-pressed MENU key or any SEARCH key; those return
	 * true, marking them handled so nothing further acts on them. A short MENU press lacks
	 * FLAG_LONG_PRESS and so reaches super.
	 */
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		if (DEBUG) {
			Log.v(TAG, "dispatchKeyEvent(keyCode = " + event.getKeyCode() + ")");
		}
        // MENUボタンの長押しは無効
        if (!(((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS) && (event.getKeyCode() == KeyEvent.KEYCODE_MENU))
                && event.getKeyCode() != KeyEvent.KEYCODE_SEARCH)    // Search無効
            return super.dispatchKeyEvent(event);
        else
            return true;
    }

	/**
	 * Finishes only when the clicked view is the top-bar close button made visible in onCreate;
	 * any other view does nothing.
	 */
	public void onBack(View view) {

		if (DEBUG) {
			Log.v(TAG, "onBack");
		}

		if (view.getId() == R.id.topbar_close_button) {
			finish();
		}
	}

	/**
	 * With no camera connected every item stays. Otherwise the auto-start checkbox is removed from
	 * the categorykeyRemote category when the handling type is not 1, which expects that category
	 * and checkbox to exist in the loaded resource.
	 */
	private void initPrefItem_livePreviewAutoStart(){
		// ユーザ操作でLVのON/OFFを行うタイプ以外では、LV自動開始の設定項目を非表示にする
		boolean bRet = ((TheApp)getApplication()).isCameraConnected();
		if( bRet ){
			EOSCamera connectCamera = EOSCore.getInstance().getConnectedCamera();
			int typeOfUserHadlingLvOnOff = connectCamera.getTypeOfUserHadlingLvOnOff();
			if( typeOfUserHadlingLvOnOff != 1 )
			{
				PreferenceCategory prefCategory = (PreferenceCategory) super.getPreferenceScreen().findPreference("categorykeyRemote");
				CheckBoxPreference linkPref = (CheckBoxPreference) prefCategory.findPreference("keyRemoteLivePreviewAutoStart");
				prefCategory.removePreference(linkPref);
			}
		}

	}

	/**
	 * Both sizes come from scrDPI(295) and are equal, so the else branch runs and the panel
	 * becomes a centered square with that side.
	 */
	private void setWindowLayout() {
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // 画面サイズを取得
        int minSize = MyUtilLib.scrDPI(295);
        int tmpSize = MyUtilLib.scrDPI(295);

        if (tmpSize > minSize) {
            param.width = minSize;
            param.height = minSize;
        }
        else {
	        param.width = tmpSize;
	        param.height = tmpSize;
        }

        param.gravity = Gravity.CENTER;
        mLayout.setLayoutParams(param);

        // 0xff000000 is ARGB with alpha ff, so the background is opaque black.
        ColorDrawable dr = new ColorDrawable(0xff000000);
        mLayout.setBackgroundDrawable(dr);
    }

	/**
	 * Returns true only when a camera is connected, reports bulb mode and has a display info state
	 * other than 6; each failed check returns the initial false.
	 */
	private boolean isEnableBulbSetting(){
		boolean	bRet = false;

		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if(camera == null) return bRet;

		// BULB対象モードでない場合
		if( !camera.getIsBulbMode() ) return bRet;

		if( camera.getDispInfoState() == 6	)	return bRet;

		bRet = true;

		return bRet;
	}

	/**
	 * Set in onCreate from findPreference and null when the key is absent, so each use checks for
	 * null before enabling or disabling.
	 */
	private Preference mAFSettingPreference;
	private Preference mBulbSettingPreference;
}

/*
 * Shows the remote-control settings screen as a centered black square that holds preferences
 * loaded from R.layout.cw_rc__remote_setting. onCreate builds the layout and gets the ForDC_TheApp
 * helper from the Application. onResume starts the camera SDK with this activity as the event
 * listener, then closes the screen unless a camera is connected and not in manual cleaning.
 * onPause undoes that setup. While the screen is open, camera events keep the [SW2] bulb
 * preference's enabled state current and may show a single USB-charging alert whose OK button
 * closes the screen.
 */
package jp.co.fenrovex.ic.camcomapp.cw.rc;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSDispInfo;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSProperty;

import jp.co.fenrovex.ic.camcomapp.cw.rc.interfaces.ITheApp;
import jp.co.fenrovex.ic.eos.eosremote.ForDC_MyUtilLib;

public class RemoteSettingActivity extends PreferenceActivity implements  EOSEventListener
{
	/**
	 * A compile-time switch for the Log calls in this class; RC4CW.isDEBUG() separately controls
	 * the finish() diagnostics in onResume.
	 */
	private static boolean			DEBUG = false;						// RemoteSettingActivityのデバッグ出力On/Off
	private static String			TAG= "RemoteSettingActivity";		// RemoteSettingActivityのデバッグtag	
	protected Context	mContext;
	protected LinearLayout	mLayout;
	
	/**	設定項目のキー値	*/
	public static String			PREFKEY_SW1 = "keyRemoteHalfRelease";	// [SW1設定]キー
	/**
	 * These keys are matched by m_listener to route changes, and PREFKEY_BULB is used to find the
	 * [SW2] preference, so they must match the keys in the preference resource.
	 */
	public static String			PREFKEY_BULB = "keyRemoteBulbLongtap";	// [SW2設定]キー

	/**	[SW2設定]の制御	*/
	private Preference	mBulbSettingPreference;					// [SW2設定]の「設定」領域
	
	/**	デバイスからUSBケーブルを抜くように促すダイアログ	*/
	private AlertDialog		m_alertDialog;

	// このアプリケーションが保持しているライブラリの実装を実行するためのインターフェイス
	private ForDC_TheApp		m_app;

	/**
	 * [onCreate]
	 */
	@Override
	protected void onCreate( Bundle in_sBundle )
	{
		super.onCreate(in_sBundle);
		if ( DEBUG ) {
			Log.v(TAG,  "onCreate");
		}

		// レイアウト設定
		setContentView(R.layout.preference_base);

		// The root layout that setwindowLayout later resizes and recolours.
		mLayout = (LinearLayout) findViewById( R.id.preference_base_layout );

		//	戻るボタンを表示・非表示。
		findViewById( R.id.topbar_button ).setVisibility( View.GONE );		// [BACK]を非表示に
		findViewById( R.id.topbar_close_button ).setVisibility( View.VISIBLE );	// [CLOSE]を表示

        // Used as the Context argument when the USB-charging alert is built.
        mContext = this;		// コンテキスト
		
		// TheApp型のオブジェクトを取得
		Application app = getApplication();
		// The cast assumes the Application implements ITheApp; any other Application would throw
		// ClassCastException here.
		ITheApp itfTheApp = (ITheApp) app;
		m_app = itfTheApp.getTheApp4CW();

		m_alertDialog = null;

		//	画面タイトルを設定。
		( (TextView) findViewById( R.id.topbar_text ) ).setText( "" );

		// 新しい環境設定ビューを設定
		addPreferencesFromResource(R.layout.cw_rc__remote_setting);	

        // May be null if the resource has no entry with this key, which is why every later use
        // checks for null.
        mBulbSettingPreference = findPreference(PREFKEY_BULB);

        // Must run after mLayout is set above, or setwindowLayout would dereference null.
        setwindowLayout();
	}

	/**
	 * [onResume]
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if ( DEBUG ) {
			Log.v( TAG, "onResume()" );
		}

		try{
			// 準備
			m_app.InitEDSDK(this, super.getApplicationContext(), this);

			// 各種イベントリスナ登録
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(m_listener);

			// The bulb preference is refreshed here because it may have gone stale while paused,
			// when no events arrive.
			EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
			if(camera != null) {
			    if(mBulbSettingPreference != null) {	// [SW2設定]制御
			        if(isEnableBulbSetting()) {
			            mBulbSettingPreference.setEnabled(true);
			        } else {
			            mBulbSettingPreference.setEnabled(false);
			        }
			    }
			}

			// RemoteSettingActivityを表示する条件は、
			// ・カメラが接続されていること かつ
			// ・現在カメラでクリーニング中ではないこと
			// の２つ。いずれかの条件が欠けている場合は、finish()で画面を閉じる。
			if ( ( ! m_app.isCameraConnected() ) || m_app.isCameraInManualCleaning() ) {
				// The cleaning state is only queried when connected; otherwise "(---)" is logged
				// in its place.
				if( RC4CW.isDEBUG() ) {
					boolean	bConnected = m_app.isCameraConnected();
					String	strCleaning;
					if( bConnected ) {
						strCleaning =Boolean.toString( m_app.isCameraInManualCleaning() );
					}
					else {
						strCleaning = "(---)";
					}
					RC4CW.putLogCat( String.format("[finish()要求]onResume()内  isCameraConnected=%b, isCameraInManualCleaning=%s\n",
																			bConnected, strCleaning ));
				}
				// The return skips the USB-charging check below, so no alert is shown on a screen
				// that is closing.
				finish();
				return;
			}
			
		}
		catch(Exception e)
		{
			// Any exception here is only logged, and control falls through to the camera-mode
			// check below.
			e.printStackTrace();
			if ( DEBUG ) {
				Log.e( TAG, "onResume exception message=" + e.getLocalizedMessage() );
			}
        }
		
		// The camera is fetched again because this code runs even when the try block threw.
		EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();
		if ( eosCam == null ) {
			return;
		}
		EOSProperty eosProperty = eosCam.getDCChangeCameraMode();

		//	カメラのモード状態に応じて、USBケーブルを抜くように促すアラートを表示
		handleEvent__EVENT_PROPERTY_CHANGED_sub__ChangeCameraMode( eosProperty );
	}

	/**
	 * [onPause]
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		if ( DEBUG ) {
			Log.v( TAG, "onPause()" );
		}

		try
		{
			// 各種イベントリスナを解除
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener( m_listener );
			// Reverses the InitEDSDK call from onResume, so events stop reaching handleEvent while
			// the screen is not in the foreground.
			m_app.ExitEDSDK( this, super.getApplicationContext(), this );

		}
		catch(Exception e)
		{
			e.printStackTrace();
			if ( DEBUG ) {
				Log.e( TAG, "onPause exception message=" + e.getLocalizedMessage() );
			}
		}

	}

	protected SharedPreferences.OnSharedPreferenceChangeListener m_listener =
			new SharedPreferences.OnSharedPreferenceChangeListener()
	{
		@Override
		public void onSharedPreferenceChanged( SharedPreferences in_sharedPreferences, String in_key )
		{
			if ( DEBUG ) {
				Log.v( TAG,  "onSharedPreferenceChanged(key:" + in_key + ")" );
			}

			// Only the two keys of this screen are routed; changes to any other key are ignored.
			if( in_key.equals( PREFKEY_SW1 ) ) {
				onSharedPreferenceChanged_sub__sw1( in_sharedPreferences, in_key );
			} else if( in_key.equals( PREFKEY_BULB ) ) {
				onSharedPreferenceChanged_sub__sw2( in_sharedPreferences, in_key );
			}

        }

		private void onSharedPreferenceChanged_sub__sw1( SharedPreferences in_sharedPreferences, String in_key )
		{
			return;
		}
		private void onSharedPreferenceChanged_sub__sw2( SharedPreferences in_sharedPreferences, String in_key )
		{
			return;
		}
	};

	/**
	 * [onDestroy]
	 */
	@Override
	protected void onDestroy()
	{
		if ( DEBUG ) {
			Log.v(TAG, "onDestroy()");
		}
		// Dismissing here keeps the alert window from outliving the activity; clearing the field
		// resets the once-only rule in the camera-mode handler.
		if ( m_alertDialog != null ) {
			if ( m_alertDialog.isShowing() ) {
				m_alertDialog.dismiss();
			}
			m_alertDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * [onConfigurationChanged]
	 */
	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged( newConfig );

		// 画面サイズ再設定
		setwindowLayout();
	}

	/*********************************************************************************************
	[EVENT 処理追加]
	
	 各イベントの具体的な処理は各関数の中に記述すること
	*/
	/**
	 * [EOS関連イベント受け取り]
	 */
	@Override
	public void handleEvent(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent)
	{
		// A disconnect finishes the screen. A display-state change to 0x0018 also finishes it, and
		// any other display state refreshes the bulb preference. A property change to the camera
		// mode goes to the USB-charging handler, and a change to AE mode or Tv refreshes the bulb
		// preference.
		EOSEvent.EventID eventID = inEvent.getEventID();

		// カメラ切断時の処理はこの下
    	if( eventID == EOSEvent.EventID.EOS_EVENT_CAMERA_DISCONNECTED){
    		
    		/**********************
    		 リモート設定の処理
    		***********************/
    	
    		finish();
    	}else
        if ( inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DISPSTATE_CHANGED ) {		//［カメラ画面状態切替イベント］
            Integer dispStatus = (Integer)inEvent.getEventArg();
            // Returns right away so the bulb preference of a closing screen is not updated.
            if( (int)dispStatus == 0x0018 ) {
                // リモート設定の処理
                finish();
                return;
            }
			if(mBulbSettingPreference != null) {	// [SW2設定]制御
				if(isEnableBulbSetting()) {
				    mBulbSettingPreference.setEnabled(true);
				} else {
				    mBulbSettingPreference.setEnabled(false);
				}
			}
		}
        
        
    	// A separate if rather than else-if; it still cannot match after the branches above,
    	// because eventID can only be one of the IDs.
    	if( eventID == EOSEvent.EventID.EOS_EVENT_PROPERTY_CHANGED ) {
    		EOSProperty eosProperty = (EOSProperty)inEvent.getEventArg();
    		if( eosProperty != null ) {
	    		if( eosProperty.getPropertyID() == EOSProperty.DC_PropID_ChangeCameraMode ) {
	            	/********************************************************************************************
	          	 	*　カメラのモード状態に応じて、USBケーブルを抜くように促すアラートを表示
	          	 	********************************************************************************************/
	    			handleEvent__EVENT_PROPERTY_CHANGED_sub__ChangeCameraMode( eosProperty );
	            }
	    		else if( eosProperty.getPropertyID() == EOSProperty.EOS_PropID_AEMode ||
	    				 eosProperty.getPropertyID() == EOSProperty.EOS_PropID_Tv ) {
	    			// Bulb availability depends on the AE mode and shutter speed, so changes to
	    			// either re-run isEnableBulbSetting.
	    			if(mBulbSettingPreference != null) {	// [SW2設定]制御
    					if(isEnableBulbSetting()) {
    						mBulbSettingPreference.setEnabled(true);
    					} else {
    					    mBulbSettingPreference.setEnabled(false);
    					}
	    			}
	            }
    		}
    	}
	}

	private void handleEvent__EVENT_PROPERTY_CHANGED_sub__ChangeCameraMode( EOSProperty in_eosProperty )
	{
		// The alert is created only while m_alertDialog is null, so repeated camera-mode events
		// from onResume or handleEvent do not stack more dialogs; a non-null result stays stored
		// until onDestroy.
		if( m_alertDialog == null )
		{
    		m_alertDialog =
    				m_app.displayAlertDialog4USBCharging( mContext, this,
    						null,
    						(DialogInterface.OnClickListener) new AlertOkListener4USBCharging(),
    																in_eosProperty );
		}
		return;
	}

	/**
	 * [KEY イベント受け取り]
	 */
	@Override
	//デバイスに備わっている物理ボタンを押した際にonKeyDownを経由せずに直接呼ばれ、KeyEventを返す
	public boolean dispatchKeyEvent( KeyEvent event )
	{
		// Returning true marks the event as handled, so the framework does not process it further.
		boolean ret = true;
		
		if( DEBUG ) {
			Log.v( TAG,  "dispatchKeyEvent(keyCode = " + event.getKeyCode() + ")" );
		}
		
		//[メニュー]長押しまたは[詳細]ボタンの処理
		if ((((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS) && 
				(event.getKeyCode() == KeyEvent.KEYCODE_MENU))
				//デバイスの[詳細]ボタンを無効化
				|| (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
		   )
				{
			//ボタンが押せないようにする
			
			ret = true;
			
		} else {
			// Every other key goes through normal handling, including BACK.
			ret = super.dispatchKeyEvent( event );
			
		}
		return ret;
	}

	/**
	 * [Topbar [CLOSE][BACK]ボタン処理]
	 * @param v
	 */
	public void onBack( View v )
	{
		if ( DEBUG ) {
			Log.v(TAG, "onBack");
		}

		// Only the [CLOSE] button finishes the screen; [BACK] is hidden in onCreate and does
		// nothing here.
		if ( v.getId() == R.id.topbar_close_button ) {
			this.finish();
		}
	}

	/**
	 * [画面サイズ設定] 
	 */
	private void setwindowLayout() 
	{
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
													ViewGroup.LayoutParams.FILL_PARENT,
													ViewGroup.LayoutParams.FILL_PARENT);
		// The FILL_PARENT values given to the constructor are overwritten, so the layout becomes a
		// square whose side comes from ForDC_MyUtilLib.scrDPI(295), centered in its parent.
		lp.width = ForDC_MyUtilLib.scrDPI( 295 );
		lp.height = ForDC_MyUtilLib.scrDPI( 295 );
		lp.gravity = Gravity.CENTER;
		mLayout.setLayoutParams(lp);

		// ダイアログ背景色を指定
		ColorDrawable cd = new ColorDrawable(Color.BLACK);
		mLayout.setBackgroundDrawable(cd);	
	}
	
	/**
	  * [BULB] 制御判定処理 
	  */
	private boolean isEnableBulbSetting(){
		
		// Returns true only if a camera is connected, it is in bulb mode, and its display state is
		// not EOS_DispInfoStatus_BULBING; any failed check returns false.
		boolean ret = false;
		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		
		if(camera == null) {
			return ret;	
		}

	    //モードダイヤルがBulbモードか？
	    if(!camera.getIsBulbMode() ) {
	        return ret;
	    }

	    //表示状態が6の場合は無効
	    if(camera.getDispInfoState() == EOSDispInfo.EOS_DispInfoStatus_BULBING) {
	        return ret;
	    }

		return true;
	}

	/********************************************************************************************
   	*　USB給電アラートの[OK]押下時にfinish()し、ひとつ前の画面へと戻る
   	********************************************************************************************/
	private class AlertOkListener4USBCharging implements DialogInterface.OnClickListener
	{
		public AlertOkListener4USBCharging()
		{
		}

		@Override
		public void onClick( DialogInterface dialog, int whichButton )
		{
			// Closing on OK returns to the previous screen rather than leaving settings usable in
			// the camera mode that raised the alert.
			finish();
		}
	}
}

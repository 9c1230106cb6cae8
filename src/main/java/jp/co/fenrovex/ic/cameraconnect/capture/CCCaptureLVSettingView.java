/*
 * A live-view settings panel for the capture screen. The constructor inflates the rows and, when a
 * camera is connected, fills the rows it supports and hides the rest. Switch rows save their state
 * in CCUserSetting; the remote-LV and rotate rows are buttons that ask the owner to act through
 * UpdateLvSettingCallback. Each control is tagged with its LV_SET_ITEM so the shared listeners and
 * updateItemEnable know which row they handle. Camera property changes re-check which rows are
 * enabled until the view is detached.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventBroadcaster;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSProperty;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.analytics.CCAnalyticsManager;
import jp.co.fenrovex.ic.cameraconnect.common.CCTintImageView;
import jp.co.fenrovex.ic.cameraconnect.common.CCUserSetting;

public class CCCaptureLVSettingView extends RelativeLayout implements EOSEventListener {

	//***********************************************************************
	// Items
	//***********************************************************************

	enum LV_SET_ITEM{
		/**
		 * Serves both as the row type and as the view tag of its control. REMOTE_LV and ROTATE_LV
		 * get buttons; the others get switches.
		 */
		REMOTE_LV,
		TOUCH_AF,
		ZOOM_LV,
		ROTATE_LV,
		MIRROR_LV,
		LOCK_DEVICE_ROTATION
	}

	//***********************************************************************
	// Fields
	//***********************************************************************

	private UpdateLvSettingCallback mUpdateLvSettingCallback = null;

	//***********************************************************************
	// Constructor
	//***********************************************************************

	public CCCaptureLVSettingView( Context context ) {
		// The two listener fields are initialized after super and before the rest of this body, so
		// initContents can attach them.
		super( context );

		LayoutInflater.from( context ).inflate( R.layout.capture_lv_setting_view, this, true );

		View view;

		EOSCamera ec = EOSCore.getInstance().getConnectedCamera();

		// With no connected camera, no row is filled or hidden and the inflated layout stays as
		// is. The event listener is registered either way.
		if( ec != null && ec.isConnected() ) {
			// 自動（リモートLV表示）
			view = findViewById( R.id.lv_setting_remote_lv_on_off );
			if ( ec.getTypeOfUserHadlingLvOnOff() == 1) {
				initContents( view, LV_SET_ITEM.REMOTE_LV );
			} else {
				view.setVisibility( GONE );
			}

			// カメラ端末の自動回転をロック
			view = findViewById( R.id.lv_setting_device_rotate_lock );
			initContents( view, LV_SET_ITEM.LOCK_DEVICE_ROTATION );

			// ライブビュー表示を回転
			view = findViewById( R.id.lv_setting_rotate_lv );
			initContents( view, LV_SET_ITEM.ROTATE_LV );

			// ライブビューをミラー表示
			view = findViewById( R.id.lv_setting_mirror );
			initContents( view, LV_SET_ITEM.MIRROR_LV );

			// ライブビューを拡大
			view = findViewById( R.id.lv_setting_zoom_lv );
			// Matches the ZOOM_LV check in updateItemEnable, so a shown zoom row starts enabled.
			if( ec.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DSLR
					|| ec.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_NEW_LEO ) {
				initContents( view, LV_SET_ITEM.ZOOM_LV );
			} else {
				view.setVisibility( GONE );
			}

			// AF 枠の表示と手動設定を行う
			view = findViewById( R.id.lv_setting_disp_touch_af );
			// Shown for a DSLR or any camera reporting touch AF position support. However,
			// updateItemEnable also requires autofocus support for non-DSLR cameras, so a non-DSLR
			// with touch AF position but no autofocus shows the row greyed out.
			if( ec.getIsSupportTouchAFPosition() == true || ec.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DSLR ) {
				initContents( view, LV_SET_ITEM.TOUCH_AF );
			}
			else {
				view.setVisibility( GONE );
			}
		}

		EOSEventBroadcaster.getInstance().addEventListener( EOSEvent.EventType.EOS_CAMERA_EVENT, this );
	}

	//***********************************************************************
	// UpdateLvSettingCallback
	//***********************************************************************

	public void setUpdateLvSettingCallback( UpdateLvSettingCallback callback ) {
		mUpdateLvSettingCallback = callback;
	}

	//***********************************************************************
	// Private Methods
	//***********************************************************************

	private void initContents( View parentView, LV_SET_ITEM type ) {

		// iconId holds a string resource shown as sub text, not an image, and 0 means no sub text.
		// visible chooses between the switch control and the button control.
		int		infoTextId   = 0;
		int		iconId       = 0;
		int		buttonImgId  = 0;
		int		visible      = Switch.VISIBLE;
		boolean checked      = false;

		switch( type ) {
			case REMOTE_LV:
				infoTextId   = R.string.str_capture_set_lv_on_off;
				visible      = Switch.GONE;
				buttonImgId  = R.drawable.capture_lv_display_btn;
				break;
			case TOUCH_AF:
				infoTextId   = R.string.str_capture_setting_touch_af;
				checked      = CCUserSetting.getInstance().isTouchAF();
				break;
			case ZOOM_LV:
				infoTextId   = R.string.str_capture_zoom_lv;
				iconId       = R.string.str_capture_zoom_lv_w_tap;
				checked      = CCUserSetting.getInstance().isZoomLvEnable();
				break;
			case ROTATE_LV:
				infoTextId   = R.string.str_capture_rotate_lv;
				iconId       = R.string.str_capture_rotate_lv_90;
				visible      = Switch.GONE;
				buttonImgId  = R.drawable.capture_lv_rotation_btn;
				break;
			case MIRROR_LV:
				infoTextId   = R.string.str_capture_mirror_lv;
				checked      = CCUserSetting.getInstance().isMirrorLV();
				break;
			case LOCK_DEVICE_ROTATION:
				infoTextId   = R.string.str_capture_lock_rotate;

				int mode = CCUserSetting.getInstance().getRotateLockOrientation();
				// Locked means any stored orientation other than SCREEN_ORIENTATION_USER, which
				// matches the values rotateLock returns.
				checked = ( mode != ActivityInfo.SCREEN_ORIENTATION_USER );
				break;
		}

		( (TextView)parentView.findViewById( R.id.lv_setting_list_text ) ).setText( infoTextId );
		if( iconId != 0 ) {
			TextView tv = (TextView)parentView.findViewById( R.id.lv_setting_list_sub_text );
			tv.setText( iconId );
			tv.setVisibility( View.VISIBLE );
		}

		if( visible == Switch.VISIBLE ) {
			Switch lvSwitch = (Switch)parentView.findViewById( R.id.lv_setting_list_ctrl_switch );
			lvSwitch.setTag( type );
			// setChecked runs before the listener is attached, so loading the stored value does
			// not call handleCheckedChanged to re-save it or log analytics.
			lvSwitch.setChecked( checked );
			lvSwitch.setOnCheckedChangeListener( handleCheckedChanged );
			lvSwitch.setVisibility( View.VISIBLE );
		} else {
			CCTintImageView button = (CCTintImageView)parentView.findViewById( R.id.lv_setting_list_ctrl_button );
			button.setTag( type );
			button.setImageResource( buttonImgId );
			button.setOnClickListener( handleClicked );
			button.setVisibility( View.VISIBLE );
		}

		// Runs after the tag is set, so findViewWithTag can locate the control.
		updateItemEnable( type );
	}

	/**
	 * Disables the control when no camera is connected or the item's condition fails. REMOTE_LV
	 * needs the user-handled LV value 1, no movie mode, property 1024 available and an AE mode
	 * other than 50. TOUCH_AF needs no movie mode and either a DSLR or both autofocus and touch AF
	 * position support, since && binds before ||.
	 */
	private void updateItemEnable( LV_SET_ITEM type ) {
		EOSCamera ec = EOSCore.getInstance().getConnectedCamera();
		boolean bEnable = true;

		if( ec != null && ec.isConnected() ) {
			switch( type ) {
				case REMOTE_LV:
					if( ec.getTypeOfUserHadlingLvOnOff() != 1
							|| CCCaptureManager.getInstance().isMovieMode()
							|| ec.getIsPropertiesAvailable(1024) == false
							|| ((int)ec.getAEMode().getData()) == 50 ) {
						bEnable = false;
					}
					break;
				case TOUCH_AF:
					if( CCCaptureManager.getInstance().isMovieMode() ||
							!(ec.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DSLR
									|| ec.getIsSupportAutoFocus() &&
									ec.getIsSupportTouchAFPosition()) ) {
						bEnable = false;
					}
					break;
				case ZOOM_LV:
					// 一旦コンデジ非対応
					if( ec.getTypeOfCamera() != EOSCamera.EOSCameraType.EOS_CAMERA_DSLR
							&& ec.getTypeOfCamera() != EOSCamera.EOSCameraType.EOS_CAMERA_NEW_LEO ) {
						bEnable = false;
					}
					break;
				case ROTATE_LV:
					break;
				case MIRROR_LV:
					break;
				case LOCK_DEVICE_ROTATION:
					break;
				default:
					bEnable = false;
					break;
			}
		} else {
			bEnable = false;
		}

		// Only controls set up through initContents carry the tag, so for a hidden row nothing is
		// found and nothing changes.
		View itemView = findViewWithTag( type );
		if( itemView != null ) {
			itemView.setEnabled( bEnable );
		}
	}

	/**
	 * Requires the context to be an Activity. Locking picks the orientation of the current
	 * configuration, so a landscape screen gives SCREEN_ORIENTATION_LANDSCAPE; the caller stores
	 * the returned value.
	 */
	private int rotateLock( boolean isLock ) {
		int angle;

		if( isLock ) {                // Lock to the current orientation
			if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
				angle = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			} else {
				angle = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		} else {        // Unlock
			angle = ActivityInfo.SCREEN_ORIENTATION_USER;
		}

		( (Activity)getContext() ).setRequestedOrientation( angle );

		return angle;
	}

	//***********************************************************************
	// EOSEventListener
	//***********************************************************************
	@Override
	public void handleEvent( EOSEvent.EventType eventType, Object o, EOSEvent eosEvent ) {
		EOSEvent.EventID id = eosEvent.getEventID();
		switch ( id ) {
			case EOS_EVENT_PROPERTY_CHANGED:
				EOSProperty property = (EOSProperty)eosEvent.getEventArg();
				// Property 1281 can change both remote-LV and touch-AF availability, while 1024 is
				// the property whose availability REMOTE_LV checks.
				if( property.getPropertyID() == 1281 ) {
					updateItemEnable( LV_SET_ITEM.REMOTE_LV );
					updateItemEnable( LV_SET_ITEM.TOUCH_AF );
				}
				else if( property.getPropertyID() == 1024 ) {
					// LV表示項目が切替りかわる
					updateItemEnable( LV_SET_ITEM.REMOTE_LV );
				}
				break;
		}
	}

	//***********************************************************************
	// Listeners
	//***********************************************************************
	private CompoundButton.OnCheckedChangeListener handleCheckedChanged = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged( CompoundButton compoundButton, boolean enable ) {
			// Only switch rows reach here, so REMOTE_LV and ROTATE_LV pass through with no action.
			// Each case saves the new value before notifying or logging.
			LV_SET_ITEM type = (LV_SET_ITEM)compoundButton.getTag();

			switch( type ) {
				case TOUCH_AF:
					CCUserSetting.getInstance().setIsTouchAF( enable );
					CCAnalyticsManager.getInstance().setEvent( "cc_capt_lv_setting_touch_af" );
					break;
				case ZOOM_LV:
					CCUserSetting.getInstance().setIsZoomLvEnable( enable );
					CCAnalyticsManager.getInstance().setEvent( "cc_capt_lv_setting_enlarge" );
					break;
				case MIRROR_LV:
					CCUserSetting.getInstance().setIsMirrorLV( enable );
					if( mUpdateLvSettingCallback != null ) {
						mUpdateLvSettingCallback.requestChangeLvMirrorState();
					}
					CCAnalyticsManager.getInstance().setEvent( "cc_capt_lv_setting_mirror" );
					break;
				case LOCK_DEVICE_ROTATION:
					// The orientation is applied to the activity first, and the resulting
					// orientation value, not the boolean, is saved.
					int mode = rotateLock( enable );
					CCUserSetting.getInstance().setRotateLockOrientation( mode );
					CCAnalyticsManager.getInstance().setEvent( "cc_capt_lv_setting_fix_rotation");
					break;
			}
		}
	};

	private OnClickListener handleClicked = new OnClickListener() {
		@Override
		public void onClick( View view ) {
			// Only button rows reach here. For ROTATE_LV the capture manager's angle is advanced
			// before the callback runs, so the owner sees the new angle.
			LV_SET_ITEM type = (LV_SET_ITEM)view.getTag();

			switch( type ) {
				case REMOTE_LV:
					if( mUpdateLvSettingCallback != null ) {
						mUpdateLvSettingCallback.requestChangeRemoteLv();
					}
					CCAnalyticsManager.getInstance().setEvent( "cc_capt_lv_setting_disp_lv" );
					break;
				case ROTATE_LV:
					CCCaptureManager.getInstance().updateLvRotationAngle();
					if( mUpdateLvSettingCallback != null ) {
						mUpdateLvSettingCallback.requestChangeLvRotation();
					}
					CCAnalyticsManager.getInstance().setEvent( "cc_capt_lv_setting_rotation");
					break;
			}
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		// Undoes the registration made in the constructor, so property events stop reaching a
		// detached view.
		EOSEventBroadcaster.getInstance().removeEventListener( this );

		// View が破棄されるときにキャンセル（クリア）
		mUpdateLvSettingCallback = null;

		super.onDetachedFromWindow();
	}
}

/*
 * Manages the capture screen's property setting area, which shows at most one child setting
 * control inside a frame. The item shown is chosen by the CaptureParam that the main and sub
 * selector views report through the CCDispItemListener callbacks. Every change goes through
 * dispSettingView, which drops the current child, records the item in mDispItem and in
 * CCCaptureManager, and then either builds a positioned control view, asks CCMessageManager for a
 * movie dialog, or toggles movie servo AF. initializeControl must run first, because it looks up
 * the frame and selector views that every other method uses.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.analytics.CCAnalyticsManager;
import jp.co.fenrovex.ic.cameraconnect.common.CCDialog;
import jp.co.fenrovex.ic.cameraconnect.common.CCUserSetting;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageManager;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;

public class CCParameterSettingManager implements CCDispItemListener {
	private Context mContext;
	private ViewGroup mSettingFrame;
	private View mChildSettingView;
	private CCSelectSettingView mMainSelectSettingView;
	private CCSelectSettingView mSubSelectSettingView;
	/**
	 * Item currently open, or NONE. While it is MOVIE_QUALITY or MOVIE_SOUND, dispSettingView
	 * accepts only NONE.
	 */
	private CaptureParam mDispItem = CaptureParam.NONE;
	/**
	 * Stays true until a default item has been shown or found not to apply. initializeControl or
	 * updateSelectSettingContents clears it, whichever gets ready parameters first.
	 */
	private boolean mIsFirstDisplay = true;

	/**
	 * May be null. It is only called after the movie quality dialog is dismissed.
	 */
	private RequestMovieAlertCallback mMovieAlertCallback = null;
	public void setMovieAlertCallback(RequestMovieAlertCallback callback) {
		mMovieAlertCallback = callback;
	}

	/**
	 * コンストラクタ。
	 */
	public CCParameterSettingManager(Context context) {
		mContext = context;
	}

	/**
	 * 表示内容の更新。
	 */
	public void initializeControl() {
		// The context must be a CCCaptureActivity, or this cast throws ClassCastException.
		mSettingFrame = (ViewGroup)((CCCaptureActivity)mContext).findViewById(R.id.capture_property_setting_area);
		mMainSelectSettingView = (CCSelectSettingView) ((CCCaptureActivity)mContext).findViewById(R.id.cc_main_select_setting_view);
		mMainSelectSettingView.setType(CCSelectSettingView.PROPERTY_VIEW_TYPE.MAIN);
		mMainSelectSettingView.setDispListener(this);
		mSubSelectSettingView = (CCSelectSettingView) ((CCCaptureActivity)mContext).findViewById(R.id.cc_sub_select_setting_view);
		mSubSelectSettingView.setType(CCSelectSettingView.PROPERTY_VIEW_TYPE.SUB);
		mSubSelectSettingView.setDispListener(this);
		// Applies the saved visibility before the default-item check, which may turn the area on.
		updateSettingVisibility();

		// 前回の設定内容を無視して、カメラのデフォルトを表示するかチェック
		if (mIsFirstDisplay) {
			CaptureParam defaultItem = getDefaultItem();
			if (defaultItem == CaptureParam.NONE) {
				// No default applies to this camera, so the first display counts as done and later
				// calls restore instead.
				mIsFirstDisplay = false;
			} else {
				if (!(CCUserSetting.getInstance().isCapturePropSettingOn())) {
					// Forces the area visible and saves that choice, so the default item's view is
					// not hidden.
					CCUserSetting.getInstance().setIsCapturePropSettingOn(true);
					updateSettingVisibility();
				}
				// If parameters are not ready yet, mIsFirstDisplay stays true and
				// updateSelectSettingContents opens the default later.
				if (CCCaptureManager.getInstance().getIsParamReady()) {
					mIsFirstDisplay = false;
					dispSettingView(defaultItem);
				}
			}
		} else {
			// Not the first display, so the item that was open before is reopened.
			restoreSetting();
		}
	}

	/**
	 * Property領域の表示/非表示。
	 */
	public void changeSettingVisibility() {

		// Toggles from the frame's actual visibility rather than the stored flag.
		boolean isOn = mSettingFrame.getVisibility() == View.VISIBLE;
		CCUserSetting.getInstance().setIsCapturePropSettingOn(!isOn);
		updateSettingVisibility();
	}

	/**
	 * カメラの設定に従って、メイン・サブ領域の表示内容を更新する。
	 */
	public void updateSelectSettingContents() {
		mMainSelectSettingView.updateSettingView();
		mSubSelectSettingView.updateSettingView();

		// Deferred half of the first-display check. If getDefaultItem returns NONE here,
		// dispSettingView(NONE) only closes the area.
		if (mIsFirstDisplay) {
			mIsFirstDisplay = false;
			dispSettingView(getDefaultItem());
		}
	}
	
	/**
	 * 選択項目に従って、表示内容を更新する。
	 * @param item			表示項目
	 */
	public void dispSettingView(CaptureParam item) {
		// A null item is ignored and nothing changes.
		if (item == null) {
			return;
		}
		
		// 動画選択状態でのチェック
		if (item != CaptureParam.NONE) {
			// While a movie dialog is the current item, other selections are dropped. Only NONE,
			// sent from the dialog's onDismiss, leaves that state.
			if (mDispItem == CaptureParam.MOVIE_QUALITY || mDispItem == CaptureParam.MOVIE_SOUND) {
				return;
			}
		}

		// 表示中の項目が再選択された場合は閉じる（サーボAF動画を除く）
		if (item != CaptureParam.NONE && item == mDispItem && mDispItem != CaptureParam.MOVIE_SERVO) {
			// Reselecting the open item closes it. For example, tapping TV twice first opens the
			// scale view, then turns the second tap into NONE. MOVIE_SERVO is excluded because
			// each selection toggles the servo setting instead.
			item = CaptureParam.NONE;
		}
		
		// 現在の項目の削除
		mSettingFrame.removeView(mChildSettingView);
		// Null means no child view is open. This is the state for movie items and for NONE.
		mChildSettingView = null;

		// 選択項目によって表示内容切り替え
		mDispItem = item;
		// CCCaptureManager learns the item before the switch runs. The movie dialog helpers may
		// then reset both values to NONE.
		CCCaptureManager.getInstance().setCurrentSettingItem(mDispItem);
		switch(mDispItem) {
		case TV:
		case AV:
		case ISO:
		case COMP:
		{
			CCScaleSettingView scaleSettingView = null;
			scaleSettingView = new CCScaleSettingView(mContext, mDispItem, true);
			
			scaleSettingView.setRemoveListener(this);
			mChildSettingView = scaleSettingView;
			// The control view is added to the frame only inside setControlVisibility, after its
			// layout parameters are set.
			setControlVisibility();
			break;
		}
			
		case EVFAF:
		case DRIVE:
		case WB:
		case DC_STROBE:
		{
			CCSlideButtonSettingView slideBtnSettingView = null;
			slideBtnSettingView = new CCSlideButtonSettingView(mContext, mDispItem);
		
			slideBtnSettingView.setRemoveListener(this);
			mChildSettingView = slideBtnSettingView;
			setControlVisibility();
			break;
		}
			
		case MF:
		{
			CCMFSettingView mfSettingView = null;
			mfSettingView = new CCMFSettingView(mContext, true);

			mfSettingView.setRemoveListener(this);
			mChildSettingView = mfSettingView;
			setControlVisibility();
			break;
		}
	
		
		case DC_ZOOM:
		{
			CCZoomView zoomView = null;
			zoomView = new CCZoomView(mContext);

			mChildSettingView = zoomView;
			setControlVisibility();
			break;
		}

		case POWER_ZOOM:
		{
			CCPowerZoomView powerZoomView = null;
			powerZoomView = new CCPowerZoomView(mContext);
		
			powerZoomView.setRemoveListener(this);
			mChildSettingView = powerZoomView;
			setControlVisibility();
			break;
		}
		case MOVIE_QUALITY:
		{
			// Movie items create no child view. Their dialogs are shown through the message
			// manager instead.
			dispMovieQualitySetDialog();
			break;
		}
		case MOVIE_SOUND:
		{
			dispSoundSettingDialog();
			break;
		}
		case MOVIE_SERVO:
		{
			// mDispItem stays MOVIE_SERVO, so the next MOVIE_SERVO selection toggles again rather
			// than closing.
			changeMovieServoAf();
			break;
		}
		case NONE:
		{
			// Closing also dismisses either movie dialog if it is showing.
			closeSettingDialog();
			break;
		}
		default:
			break;
		}
		
		// アナリティクス用パラメータの設定
		CCAnalyticsManager.getInstance().setEventCaptureParamSetting(mDispItem);
		
		// Both selectors refresh their highlighted item from the new state.
		mMainSelectSettingView.updateSelectedItem();
		mSubSelectSettingView.updateSelectedItem();
	}

	private void dispMovieQualitySetDialog() {

		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		// Without a connected camera the item falls back to NONE, so the movie gate does not block
		// later selections.
		if (camera == null || !camera.isConnected()) {
			mDispItem = CaptureParam.NONE;
			CCCaptureManager.getInstance().setCurrentSettingItem(mDispItem);
			return;
		}

		// A false result from registerAgent means the dialog will not be shown, and the item is
		// reset to NONE below.
		if (CCMessageManager.getInstance().registerAgent(CCMessageId.MSG_ID_CAPTURE_PARAM_QUALITY,
				CCMessagePriority.PRIORITY_MID, mParamQualityRequestListener)) {
			CCMessageParameter param = new CCMessageParameter(CCMessageId.MSG_ID_CAPTURE_PARAM_QUALITY);
			CCMessageManager.getInstance().requestShow(param, false, false, false);
		} else {
			mDispItem = CaptureParam.NONE;
			CCCaptureManager.getInstance().setCurrentSettingItem(mDispItem);
		}

		return;
	}

	/**
	 * Builds the quality dialog on request. onShow locks the camera in normal movie mode, and
	 * onDismiss releases that lock and closes the item.
	 */
	private CCMessageManager.CCIRequestListener mParamQualityRequestListener = new CCMessageManager.CCAbstractListener() {
		@Override
		public Object getTargetInstance(CCMessageParameter param) {
			CCDialog ccDialog = new CCDialog(null);
			CCCaptureMovieQualitySettingView view = new CCCaptureMovieQualitySettingView(mContext);
			ccDialog.create(mContext, CCDialog.DialogStyle.CLOSE_BTN, view, null, null,
					0, 0, true, false);
			return ccDialog;
		}

		@Override
		public void onShow(CCMessageParameter param) {
			EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
			if (camera == null || !camera.isConnected()) {
				return;
			}
			if (CCCaptureManager.getInstance().getMovieModeType() == CCCaptureManager.MovieModeType.MOVIE_MODE_NORMAL) {
				// アンロック状態や故障時
				if (camera.lock().getErrorID() != 0) {
					CCMessageManager.getInstance().requestDismiss(
							CCMessageId.MSG_ID_CAPTURE_PARAM_QUALITY);
					return;
				}
			}
		}

		@Override
		public boolean onDismiss(CCMessageParameter param) {
			EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
			if (camera != null && camera.isConnected()) {
				if (CCCaptureManager.getInstance().getMovieModeType() == CCCaptureManager.MovieModeType.MOVIE_MODE_NORMAL) {
					// Unlocks only when the camera reports a held lock, in normal movie mode,
					// matching the lock taken in onShow.
					if (camera.getLockCount() > 0) {
						camera.unlock(EOSCamera.EOSLockType.EOS_LOCK_TYPE_NOMAL);
					}
				}
			}

			// mDispItem is still MOVIE_QUALITY here, and passing NONE is what gets through the
			// movie gate to reset it.
			dispSettingView(CaptureParam.NONE);

			if (mMovieAlertCallback != null) {
				mMovieAlertCallback.requestMovieQualityAlert();
			}
			return true;
		}
	};

	private void dispSoundSettingDialog() {

		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if ((camera == null) || !camera.isConnected()) {
			mDispItem = CaptureParam.NONE;
			CCCaptureManager.getInstance().setCurrentSettingItem(mDispItem);
			return;
		}

		if (CCMessageManager.getInstance().registerAgent(CCMessageId.MSG_ID_CAPTURE_PARAM_SOUND,
											CCMessagePriority.PRIORITY_MID, mParamSoundRequestListener)) {
			CCMessageParameter param = new CCMessageParameter(CCMessageId.MSG_ID_CAPTURE_PARAM_SOUND);
			CCMessageManager.getInstance().requestShow(param, false, false, false);
		} else {
			mDispItem = CaptureParam.NONE;
			CCCaptureManager.getInstance().setCurrentSettingItem(mDispItem);
		}

		return;
	}

	/**
	 * Same flow as the quality listener, but with the sound view and without the alert callback.
	 */
	private CCMessageManager.CCIRequestListener mParamSoundRequestListener = new CCMessageManager.CCAbstractListener() {
		@Override
		public Object getTargetInstance(CCMessageParameter param) {
			CCDialog ccDialog = new CCDialog(null);
			CCCaptureMovieSoundSettingView view = new CCCaptureMovieSoundSettingView(mContext);
			ccDialog.create(mContext, CCDialog.DialogStyle.CLOSE_BTN, view, null, null,
					0, 0, true, false);
			return ccDialog;
		}

		@Override
		public void onShow(CCMessageParameter param) {
			EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
			if (camera == null || !camera.isConnected()) {
				return;
			}
			if (CCCaptureManager.getInstance().getMovieModeType() == CCCaptureManager.MovieModeType.MOVIE_MODE_NORMAL) {
				// アンロック状態や故障時
				if (camera.lock().getErrorID() != 0) {
					CCMessageManager.getInstance().requestDismiss(
							CCMessageId.MSG_ID_CAPTURE_PARAM_SOUND);
					return;
				}
			}
		}

		@Override
		public boolean onDismiss(CCMessageParameter param) {
			EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
			if (camera != null && camera.isConnected()) {
				if (CCCaptureManager.getInstance().getMovieModeType() == CCCaptureManager.MovieModeType.MOVIE_MODE_NORMAL) {
					if (camera.getLockCount() > 0) {
						camera.unlock(EOSCamera.EOSLockType.EOS_LOCK_TYPE_NOMAL);
					}
				}
			}
			dispSettingView(CaptureParam.NONE);
			return true;
		}
	};

	private void changeMovieServoAf() {
		CCCaptureManager.getInstance().changeMovieServoSetting();
	}
	
	public void closeSettingView() {
		dispSettingView(CaptureParam.NONE);
	}

	private void closeSettingDialog() {
		// Both dialogs are dismissed whichever one is showing.
		CCMessageManager.getInstance().requestDismiss(CCMessageId.MSG_ID_CAPTURE_PARAM_QUALITY);
		CCMessageManager.getInstance().requestDismiss(CCMessageId.MSG_ID_CAPTURE_PARAM_SOUND);
	}
	
	@Override
	public void dispItem(CaptureParam item) {
		dispSettingView(item);
	}

	@Override
	public void removeItem(CaptureParam item) {
		// Another item's removal request is ignored.
		if (mDispItem == item) {
			dispSettingView(CaptureParam.NONE);
		}
	}

	// Property領域の表示/非表示。
	private void updateSettingVisibility() {
		if (CCUserSetting.getInstance().isCapturePropSettingOn()) {
			mSettingFrame.setVisibility(View.VISIBLE);
		} else {
			// Hiding the area first closes any open item, so no control or dialog stays active
			// while the area is hidden.
			if (mDispItem != CaptureParam.NONE) {
				closeSettingView();
			}
			mSettingFrame.setVisibility(View.GONE);
		}
	}

	/**
	 * 表示する設定項目のレイアウト部品の種類に応じて、レイアウトパラメータを最適化する。
	 */
	private void setControlVisibility() {
		RelativeLayout.LayoutParams lp = null;
		// Scale items take the sub selector's layout parameters, and the other control items take
		// the main selector's. The child therefore reuses that selector's parameters object for
		// its placement.
		switch (mDispItem) {
		case TV:
		case AV:
		case ISO:
		case COMP: {
			// サブセレクタ設定
			lp = (RelativeLayout.LayoutParams) mSubSelectSettingView
					.getLayoutParams();
			break;
		}

		case EVFAF:
		case DRIVE:
		case WB:
		case DC_STROBE:
		case MF:
		case DC_ZOOM:
		case POWER_ZOOM: {
			// メインセレクタ設定
			lp = (RelativeLayout.LayoutParams) mMainSelectSettingView
					.getLayoutParams();
			break;
		}
		default:
			break;
		}

		if (lp != null) {
			mChildSettingView.setLayoutParams(lp);

			mSettingFrame.addView(mChildSettingView);
		} else {
			mSettingFrame.removeView(mChildSettingView);
		}
	}
	
	// デフォルトで表示する項目の取得。
	private CaptureParam getDefaultItem() {
		
		CaptureParam item = CaptureParam.NONE;
		
		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		// Returns DC_ZOOM only when the zoom-default user setting is on and the connected camera
		// is of a DC type. Otherwise it returns NONE.
		if (CCUserSetting.getInstance().isZoomDefaultDisp() && camera != null) {
			if ((camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML)
					|| (camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC)) {
				// デフォルトの設定項目（DCズーム）
				item = CaptureParam.DC_ZOOM;
			}
		}

		return item;
	}

	// 設定の復元
	private void restoreSetting() {
		if (mDispItem != CaptureParam.NONE) {
			CaptureParam item = mDispItem;
			// Servo AF has no view to rebuild, and calling dispSettingView would toggle the servo
			// setting again. So only the sub selector's highlight is refreshed.
			if (mDispItem == CaptureParam.MOVIE_SERVO) {
				// サーボAF動画の場合は、ボタンの状態を表示状態にあわせるだけでよい
				mSubSelectSettingView.updateSelectedItem();
			} else {
				// ボタンの状態を表示状態にあわせる
				mDispItem = CaptureParam.NONE;
				// mDispItem was cleared first, so this call is not treated as a reselection that
				// closes the item.
				dispSettingView(item);
			}
		}
	}
}

package jp.co.fenrovex.ic.camcomapp.cw.rc;

import android.app.Activity;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSDispInfo;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSProperty;
import java.util.List;

import jp.co.fenrovex.ic.camcomapp.cw.rc.aesdk_util.EOSPropUtil;

public abstract class CaptureActivity extends Activity implements
		EOSEventListener,
		CaptureReleaseButton.ICaptureReleaseButton,
		PictureViewSlideView.IPictureViewSlideView {

//=============================================================================
// グローバル変数(同じファイル内からのみ参照)
//=============================================================================

	// カメラ-プロパティステータス問い合わせモード
	public enum AutoFocusMode {
		AF_MODE_NONE,
		AF_MODE_AUTO_FOCUS						// オートフォーカス単体
	}

	// Autofocus
	private AutoFocusMode mRequestAfMode;
	private AutoFocusMode mCurrentAfMode;

	// 撮影タイプ
	private EOSCamera.EOSShootType mRequestShootType;
	private EOSCamera.EOSShootType mCurrentShootType;

	// 撮影モード
	Integer mnBulbMode;

	// ライブビュー
	LivePreviewSurface mLivePreview;

	// リリース動作
	private class AsyncReleaseTask extends AsyncTask<Boolean, Void, EOSError> {

		/**
		 * These flags are written from the UI thread and from camera callbacks, and read by the
		 * background polling loop. volatile makes each write visible to the next poll.
		 */
		private volatile boolean mfButtonDown;					// ボタンが押されている = タッチされている
		private volatile boolean mfShootInSw1;					// 撮影スレッドが動作中
		private volatile boolean mfMoveInSw1;					// カーソールがボタン領域内にあるか
		private volatile boolean mfReleaseSw2;
		private int mnReleaseSw;

		/**
		 * A task starts with the button down. mnReleaseSw 1 runs the AF loop and 2 runs the full
		 * press; any other value returns null without touching the camera.
		 */
		public AsyncReleaseTask(int inReleaseSw) {
			mfButtonDown = true;
			mnReleaseSw = inReleaseSw;

			mfMoveInSw1 = false;
			mfReleaseSw2 = false;
		}

		void buttonUp() {
			mfButtonDown = false;
		}

		@Override
		protected EOSError doInBackground(Boolean... params) {
			EOSError error = null;
			// The loops below busy-wait in 1 ms steps, so the thread runs at minimum priority.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			if (mnReleaseSw == 1) {
				error = releaseSw1();
			} else if (mnReleaseSw == 2) {
				error = releaseSw2();
			}
			try{
				Thread.sleep( 1 ); // 1ms処理中断
			}catch( Exception ex ){
				RC4CW.putExceptionLog("★ 例外を握りつぶし ★", ex);
			}
			return(error);
		}

		@Override
		protected void onPostExecute(EOSError error) {
			// Runs on the UI thread after either release path has returned, and drops the
			// activity's reference to this task.
			mAsyncReleaseTask = null;
		}

		void setMoveInSw1(Boolean ifMoveIn) {
			mfMoveInSw1 = ifMoveIn;
		}
		void setReleaseSw2(Boolean ifReleaseSw2) {
			mfReleaseSw2 = ifReleaseSw2;
		}

		// ボタンの機能＝ＡＦ
		EOSError releaseSw1() {
			mfShootInSw1 = false;
			if (EOSCore.getInstance().getConnectedCamera() != null) {
				// ステータス問い合わせ：＝オートフォーカス
				mRequestAfMode = AutoFocusMode.AF_MODE_AUTO_FOCUS;
				EOSCore.getInstance().getConnectedCamera().autofocus(1, false, new EOSCamera.EOSCompleteOperation() {
					@Override
					public void handleComplete(EOSError error) {
						// These callbacks arrive later, on another thread. On failure the request
						// reverts to the last confirmed mode. Error 36097 keeps the press alive;
						// any other nonzero error ends it through buttonUp.
						if (error.getErrorID() == 0) {
							mCurrentAfMode = mRequestAfMode;
						} else {
							// エラーだったら元に戻す...
							mRequestAfMode = mCurrentAfMode;
							if (error.getErrorID() != 36097) {
								// エラーが発生したら終了
								buttonUp();
							}
						}
					}});
			}
			if (EOSCore.getInstance().getConnectedCamera() != null) {
				// ボタンが離され、撮影も解除されるまで繰り返す
				while (mfButtonDown || mfShootInSw1 || mfReleaseSw2) {
					// The press branch runs only while held, not yet shooting, and either inside
					// the button or with SW2 set. The release branch runs once the button is
					// lifted, or once shooting has left the area without SW2. Each branch flips
					// mfShootInSw1, so each fires once per change rather than on every 1 ms poll.
					if (mfButtonDown && !mfShootInSw1 && (mfMoveInSw1 || mfReleaseSw2)) {
						// 押され
						mfShootInSw1 = true;
						// ステータス問い合わせ：＝シャッター押す(完全)
						mRequestShootType = EOSCamera.EOSShootType.EOS_SHOOT_TYPE_COMPLETELY;
						EOSCore.getInstance().getConnectedCamera().shooting(mRequestShootType, false, false, new EOSCamera.EOSCompleteOperation() {
							@Override
							public void handleComplete(EOSError error) {
								final int nErrorID = error.getErrorID();
								if (nErrorID == 0) {
									mCurrentShootType = mRequestShootType;
									// ＷＯＲＫ ＯＵＴ ＢＬＡＣＫ ＯＵＴ 処理
									setStat4ReleaseBlackout(true);
									final EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();
									if (eosCam != null) {
										if (eosCam.isConnected()) {
											final EOSProperty driveModeProperty = eosCam.getDriveMode();
											// A missing drive mode property, or missing data,
											// gives -1, which never matches the no-blackout modes
											// below.
											final int nDriveMode = (driveModeProperty != null && driveModeProperty.getData() != null) ? (int)(Integer)driveModeProperty.getData() : -1;
											// Blackout is set just above and cleared again at once
											// for drive modes 7, 16 and 17.
											if ((nDriveMode == 7)
											  ||(nDriveMode == 16)
											  ||(nDriveMode == 17)) {
												// ブラックアウトせず
												setStat4ReleaseBlackout(false);
											}
										}
									}
								} else {
									// ブラックアウト前にエラーがあれば、同じ状態をキープ
									mRequestShootType = mCurrentShootType;
									// After a failed shot, the blackout flag survives only for
									// error 129; any other error clears it.
									if (getStat4ReleaseBlackout()) {
										if (nErrorID != 129) {
											// ブラックアウトせず
											setStat4ReleaseBlackout(false);
										}
									}
									// エラーが発生したら終了
									releaseCancel();
									buttonUp();
								}
								mLivePreview.updateLivePreview();
							}});
						// In bulb mode 0 this returns while the shutter is still pressed. The
						// closing releaseCancel below is skipped, so the exposure continues after
						// the task ends. mnBulbMode must not be null here, because comparing the
						// Integer to 0 unboxes it.
						if (mnBulbMode == 0 && isBulbMode()) {
							// 押してバルブモードはループ終了
							return null;
						}
					} else if (!mfButtonDown || (mfShootInSw1 && !mfMoveInSw1 && !mfReleaseSw2)) {
						// 離され
						mfShootInSw1 = false;
						// ステータス問い合わせ：＝シャッター解除
						mRequestShootType = EOSCamera.EOSShootType.EOS_SHOOT_TYPE_OFF;
						EOSCore.getInstance().getConnectedCamera().shooting(mRequestShootType, true, false, new EOSCamera.EOSCompleteOperation() {
							@Override
							public void handleComplete(EOSError error) {
								if (error.getErrorID() == 0) {
									mCurrentShootType = mRequestShootType;
								} else {
									mRequestShootType = mCurrentShootType;
								}
							}});
					}
					try{
						Thread.sleep( 1 ); // 1ms処理中断
					}catch( Exception ex ){}
				}
			}
			if (EOSCore.getInstance().getConnectedCamera() != null) {
				releaseCancel();
			}
			return(null);
		}

		// ボタンの機能＝全押し
		EOSError releaseSw2(){
			EOSCamera eosCam;
			eosCam = EOSCore.getInstance().getConnectedCamera();
			// With bulb mode 0 and an exposure already running, this press ends the exposure
			// instead of shooting again.
			if (mnBulbMode == 0 && isBulbing()) {
				// 半押し解除
				releaseCancel();
				// 全押し解除
				buttonUp();
			} else {
				boolean fAutoFocus;
				// Autofocus runs with the full press unless the release mode is 1.
				fAutoFocus = (getStat4ReleaseMode() != 1) ? true : false;
				// ステータス問い合わせ：＝全押し
				mRequestShootType = EOSCamera.EOSShootType.EOS_SHOOT_TYPE_COMPLETELY;
				eosCam.shooting(mRequestShootType, fAutoFocus, false, new EOSCamera.EOSCompleteOperation() {
					@Override
					public void handleComplete(EOSError error) {
						final int nErrorID = error.getErrorID();
						if (nErrorID == 0) {
							mCurrentShootType = mRequestShootType;
							EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();
							// ＷＯＲＫ ＯＵＴ ＢＬＡＣＫ ＯＵＴ 処理
							setStat4ReleaseBlackout(true);
							if (eosCam != null) {
								if (eosCam.isConnected()) {
									final int nDriveMode = EOSPropUtil.getData_asInt(eosCam.getDriveMode(), -1);
									if ((nDriveMode == 7)
									  ||(nDriveMode == 16)
									  ||(nDriveMode == 17)) {
										// ブラックアウトせず
										setStat4ReleaseBlackout(false);
									}
								}
							}
						} else {
							// ブラックアウト前にエラーがあれば、同じ状態をキープ
							mRequestShootType = mCurrentShootType;
							if (getStat4ReleaseBlackout()) {
								if (nErrorID != 129) {
									// ブラックアウトせず
									setStat4ReleaseBlackout(false);
								}
							}
							// エラーが発生したら終了
							buttonUp();
						}
						mLivePreview.updateLivePreview();
					}});
				// In bulb mode 0 the method returns without waiting for release, without recovery
				// and without buttonUp.
				if (mnBulbMode == 0 && isBulbMode()) {
					// 押してバルブモードはループ終了
				} else {
					// 押す前に離してしまう（解除）を待つ
					while (mfButtonDown) {
						try{
							Thread.sleep( 1 ); // 1ms処理中断
						}catch( Exception ex ){
							RC4CW.putExceptionLog("★ 例外を握りつぶし ★", ex);
						}
					}
					// ＷＯＲＫ ＯＵＴ ＳＴＡＴ 処理
					recoveryReleaseOperation();
					// 全押し解除
					buttonUp();
				}
			}
			return(null);
		}

	}
	AsyncReleaseTask mAsyncReleaseTask;

//#########################################################################
	// イベントリスナー結果待ち用
	private class MyEvent {
		/**
		 * SetEvent only wakes a thread already inside WaitEvent; a notify sent earlier is not
		 * remembered. An interrupt is printed and WaitEvent returns as if signalled.
		 */
		Object mLock = new Object();

		/**
		 * Event受信待ち
		 */
		void WaitEvent() {
			synchronized ( mLock ) {
				try {
					mLock.wait();
				} catch ( InterruptedException e ) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Event発生通知
		 */
		void SetEvent() {
			synchronized ( mLock ) {
				mLock.notify();
			}
		}
	}

//#########################################################################
	// プロパティコントロール
	private static class PropertyControl {

		/**
		 * Shared by every PropertyControl. It must be set before the first constructor runs,
		 * because the constructor and refreshCache read it.
		 */
		private static CaptureActivity g_activity;
		EOSProperty mProperty;
		EOSDispInfo mDispInfo;
		int mnViewType;
		// Display
		View mDispView;				// TextViewまたはImageViewクラス
		// Icon
		View mIconView;
		// Selector
		boolean mfSelectorDisplay;
		int mnSelectorPage;
		View mSelectorView;
		View mSelectorTextButtonView;	// Buttonクラス
		View mSelectorImageButtonView;	// ImageButtonクラス
		// -
		int mnPropertyID;
		int mnPropertyType;
		boolean mfEnableCamera;
		int m_nHide;  // View.GONE or View.INVISIBLE

		// プロパティタイプ＝固定値
		int mnPropertyValue;

		DATA4PropCtrl m_data4PropCtrl;

		PropertyControl(DATA4PropCtrl in_data4PropCtrl) {
			m_data4PropCtrl = in_data4PropCtrl;

			mnPropertyID = in_data4PropCtrl.m_nPropID;
			mnPropertyType = in_data4PropCtrl.m_nAvailListType;
			refreshCache();

			// 非表示時の GONE or INVISIBLE
			int nLayoutType = g_activity.getLayoutType().asInt();
			// Layouts ranked below the entry's m_sence use GONE, which frees the space. Others use
			// INVISIBLE, which keeps the slot so neighbouring views do not shift.
			if (nLayoutType < m_data4PropCtrl.m_sence.asInt()) {
				m_nHide = View.GONE;
			} else {
				m_nHide = View.INVISIBLE;
			}
		}

		void refreshCache() {
			// Initialize Information View
			addInfoView(m_data4PropCtrl.m_nViewType, m_data4PropCtrl.m_nResID4ViewCtrl, m_data4PropCtrl.m_nResID4ViewIcon);
			// Initialize Selector View
			addSelecter(m_data4PropCtrl.m_nSelectorPage, m_data4PropCtrl.m_nResID4SelectorViewGroup, m_data4PropCtrl.m_nResID4SelectorTextBtnView, m_data4PropCtrl.m_nResID4SelectorImageBtnView);
		}

		private void addInfoView(int inViewType, int inViewCtrl, int inViewIcon) {
			mnViewType = inViewType;
			// Display of Property
			mDispView = null;
			// Resource ID 0 means no view and leaves the field null. The assert is checked only
			// when assertions are enabled.
			if (inViewCtrl != 0) {
				mDispView = g_activity.findViewById(inViewCtrl);
				assert mDispView != null;
			}
			// Display of Icon
			mIconView = null;
			if (inViewIcon != 0) {
				mIconView = g_activity.findViewById(inViewIcon);
				assert mIconView != null;
			}
		}

		private void addSelecter(int inSelectPage, int inSelectCtrl, int inSelectButtonText, int inSelectButtonImage) {
			mfSelectorDisplay = false;
			mnSelectorPage = inSelectPage;
			// group of Selecter
			mSelectorView = null;
			if (inSelectCtrl != 0) {
				mSelectorView = g_activity.findViewById(inSelectCtrl);
				assert mSelectorView != null;
			}
			// Display of Selector
			mSelectorTextButtonView = null;
			if (inSelectButtonText != 0) {
				mSelectorTextButtonView = g_activity.findViewById(inSelectButtonText);
				assert mSelectorTextButtonView != null;
			}
			mSelectorImageButtonView = null;
			if (inSelectButtonImage != 0) {
				mSelectorImageButtonView = g_activity.findViewById(inSelectButtonImage);
				assert mSelectorImageButtonView != null;
			}
		}

		// 設定プロパティがカメラ機からグラブ
		void update() {
			// mfEnableCamera is true only when a camera exists and reports connected.
			EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();
			if (eosCam != null) {
				if (eosCam.isConnected()) {
					mfEnableCamera = true;
				} else {
					mfEnableCamera = false;
				}
			} else {
				mfEnableCamera = false;
			}
			// プロパティ有効＝機種により有無・カメラ接続有無
			if (mfEnableCamera) {
				if (g_activity.getLayoutType_fuzzy() != PropertyTable.e_UILayoutType.G15S1_DUKE_test) {
					update_sub_switchCase(eosCam);
				} else {
					update_sub_switchCase__debug(eosCam);
				}
			} else {
				// 特別な処理
				mProperty = null;
				mDispInfo = null;
				mnPropertyValue = -1;
			}
		}

		/**
		 * For IDs 1026, 1029 and 1030 the debug layout reads the strobe property and drops any
		 * display info. Unlisted IDs fall through to the normal mapping.
		 */
		void update_sub_switchCase__debug(EOSCamera in_eosCam) {
			switch (mnPropertyID) {
			case 256:
			case 262:
			case 1024:
			case 1027:
			case 1028:
			case 1031:
			case 1294:
				mProperty = in_eosCam.getDCStrobe();
				break;

			case 1026:
			case 1029:
			case 1030:
				mProperty = in_eosCam.getDCStrobe();
				mDispInfo = null;
				break;

			default:
				update_sub_switchCase(in_eosCam);
				break;
			}
		}
		/**
		 * Only the 1026, 1029, 1030 and default cases assign mDispInfo; other cases keep whatever
		 * it held before. IDs 1034 and 8 fill mnPropertyValue instead of mProperty.
		 */
		void update_sub_switchCase(EOSCamera in_eosCam) {
			switch (mnPropertyID) {
			// プロパティタイプのあるもの
			case 256:
				mProperty = in_eosCam.getImageQuality();
				break;
			case 1024:
				mProperty = in_eosCam.getAEMode();
				break;
			case 1025:
				mProperty = in_eosCam.getDriveMode();
				break;
			case 1026:
				mProperty = in_eosCam.getISO();
				mDispInfo = in_eosCam.getISODisp();
				break;
			case 262:
				mProperty = in_eosCam.getWB();
				break;
			case 1027:
				mProperty = in_eosCam.getMeteringMode();
				break;
			case 1028:
				mProperty = in_eosCam.getEvfAfMode();
				break;
			case 1029:
				mProperty = in_eosCam.getAv();
				mDispInfo = in_eosCam.getAvDisp();
				break;
			case 1030:
				mProperty = in_eosCam.getTv();
				mDispInfo = in_eosCam.getTvDisp();
				break;
			case 1031:
				mProperty = in_eosCam.getExpComp();
				break;

			case 16778752:
				mProperty = in_eosCam.getDCZoom();
				break;
			case 16778753:
				mProperty = in_eosCam.getDCStrobe();
				break;

			// プロパティでない(＝固定値)
			case 1034:
				mnPropertyValue = in_eosCam.getAvailableShots();
				break;
			case 8:
				mnPropertyValue = in_eosCam.getBatteryLevel();
				break;
			case 1294:
				mProperty = in_eosCam.getEvfAfMode();
				break;

			default:
				mProperty = null;
				mDispInfo = null;
				mnPropertyValue = -1;
				break;
			}
		}

		void displayControl() {
			// プロパティ有効＝機種により有無・カメラ接続有無
			boolean fExist;

			boolean fExistList;
			fExistList = false;
			int nAvailCount;
			nAvailCount = 0;

			// Runs once; each break jumps straight to the visibility step with fExist already
			// decided.
			do {

				// Type 0 is a fixed value with no property object, shown whenever the camera is
				// connected.
				if (mnPropertyType == 0) {

					fExist = mfEnableCamera;

				} else {

					if (mProperty == null) {
						fExist = false;
						break;
					} else {
						fExist = mfEnableCamera;
					}
					// 通常 & カメラ接続有
					if (fExist) {
						nAvailCount = EOSPropUtil.getAvailListCount(mProperty, -1);
						if (nAvailCount <= 0) {
							fExistList = false;
						} else {
							fExistList = true;
						}

						// In layouts below G15S1_DUKE, and always for 1031, an empty available
						// list hides the whole entry. Otherwise the entry stays visible with its
						// selector off.
						if ((g_activity.getLayoutType_fuzzy().asInt() < PropertyTable.e_UILayoutType.G15S1_DUKE.asInt()) ||
							  (mnPropertyID == 1031)) {
							// 一覧リストの１個＝値がない＝ボタンとしての活性NOT→のみの場合→機能タイトル画像ふくめて表示ナシ
							if (!fExistList) {
								// Value無し　動作ナシ
								fExist = false;
								// log
								if (RC4CW.isDEBUG()){
									RC4CW.putLogCat(String.format(" --- Property#displayControl() - AvailList が空のため表示キャンセル  propID=0x%04x\n", mnPropertyID));
								}
								break;
							}
						}
					}
				}

				// サポート関数かを確認
				if (fExist) {
					final EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();
					if (eosCam != null) {
						// A property the camera reports as unavailable is hidden even when it has
						// values.
						if (!eosCam.getIsPropertiesAvailable(mnPropertyID)) {
							// サポート外の機能は無視
							fExist = false;
						}
					}
				}

			} while (false);  // 一度きりの分岐用

			// プロパティ有効＝機種により有無・カメラ接続有無
			if (!fExist) {
				// View GONE or INVISIBLE
				if (mIconView != null) {
					mIconView.setVisibility(m_nHide);
				}
				if (mDispView != null) {
					mDispView.setVisibility(m_nHide);
				}
				mfSelectorDisplay = false;
				if (mSelectorView != null) {
					mSelectorView.setVisibility(View.GONE);
				}
				return;
			}

			// View VISIBLE
			if (mIconView != null) {
				mIconView.setVisibility(View.VISIBLE);
			}
			if (mDispView != null) {
				mDispView.setVisibility(View.VISIBLE);
			}

			// AvailableValue有り＝セレクターコントロール
			mfSelectorDisplay = fExistList;
			if (mSelectorView != null) {
				// G14S1 shows the selector whenever values exist. Other layouts show it only on
				// the current selector page and append its ID to maPropertySelectorList, which is
				// not cleared here.
				if (g_activity.getLayoutType() == PropertyTable.e_UILayoutType.G14S1) {
					mSelectorView.setVisibility(fExistList ? View.VISIBLE : View.GONE);
				} else {
					int nVisibility;
					nVisibility = (fExistList && (mnSelectorPage == g_activity.mnPropertySelectorPage)) ? View.VISIBLE : View.GONE;
					mSelectorView.setVisibility(nVisibility);
					if (nVisibility == View.VISIBLE) {
						g_activity.maPropertySelectorList.add(mnPropertyID);
					}
				}
			}

//#----
			int nSelectValue;
			if (mnPropertyType == 0) {
				nSelectValue = mnPropertyValue;
			} else {
				nSelectValue = EOSPropUtil.getData_asInt(mProperty, -1);
			}

//#----
			int nDispValue;
			// A display value from mDispInfo takes precedence over the raw property value.
			nDispValue = ((mDispInfo != null) ? mDispInfo.getValue() : nSelectValue);
			if (g_activity.getLayoutType_fuzzy() == PropertyTable.e_UILayoutType.G15S1_DUKE_test) {
				// Here the selected value is used as an index 0 to 3 into the debug table. Any
				// other value throws ArrayIndexOutOfBoundsException.
				nSelectValue = displayControl_sub__debug_convertValue(mnPropertyID, nSelectValue);
				nDispValue = nSelectValue;
			}

			int nDispPropertyID;
			if (g_activity.getLayoutType_fuzzy() == PropertyTable.e_UILayoutType.G15S1_DUKE_test) {
				nDispPropertyID = mnPropertyID;
			} else {
				nDispPropertyID = ((mProperty != null) ? mProperty.getPropertyID() : mnPropertyID);
			}

//#----
			if ((mnViewType & 0x01) != 0) {
				// 情報
				if (mDispView != null) {
					if (mnPropertyID == 1034) {
						// For example, a value of 12 is shown as "[ 12 ]".
						String string = String.format("[ %d ]", nDispValue);
						((TextView)mDispView).setText(string);
					} else {
						boolean bDisp;
						// Display info of kind 0 blanks both the label and the selector text.
						bDisp = !((mDispInfo != null) && (mDispInfo.getKind() == 0)) ? true : false;

						String string;
						if (!bDisp) {
							string = "";
						} else {
							string = PropertyTable.getPropertyValueStringLong(nDispPropertyID, nDispValue);
						}
						((TextView)mDispView).setText(string);

						if (mSelectorTextButtonView != null) {
							string = !bDisp ? "" : PropertyTable.getPropertyValueString(nDispPropertyID, nSelectValue);
							((Button)mSelectorTextButtonView).setText(string);
						}
					}
				}
				// セレクター
				if (mSelectorTextButtonView != null) {
					displayControl_sub_btnSetEnabled(mSelectorTextButtonView, nAvailCount);
				}
			}
			if ((mnViewType & 0x02) != 0) {
				// 画像
				if (mDispView != null) {
					if (mnPropertyID == 256) {
						PropertyTable.assignImageQualityBitmap(mDispView, nDispValue);
					} else {
						ImageView imgView = (ImageView)mDispView;
						int resID = PropertyTable.getPropertyValueImage(nDispPropertyID, nDispValue);
						imgView.setImageResource(resID);
					}
				}
				// セレクター
				if (mSelectorImageButtonView != null) {
					displayControl_sub_btnSetEnabled(mSelectorImageButtonView, nAvailCount);
					final ImageButton imgBtn = (ImageButton)mSelectorImageButtonView;
					imgBtn.setImageResource(PropertyTable.getPropertyValueImage4Selector(nDispPropertyID, nSelectValue));
				}
			}
		}

		private int displayControl_sub__debug_convertValue(int in_nPropID, int in_nValue) {
			final int nConvValue[][] = {
				// IMAGE
				{
					6553619,
					23334675,
					40108560,
					1113871,
				},
				// ISO
				{
					0x00,
					0x48,
					0x68,
					0x88,
				},
				// Metering Mode
				{
					1, 3, 4, 5,
				},

				// Av
				{
					0x00,
					0x1c,
					0x3c,
					0x70,
				},
				// Tv
				{
					12, 29, 53, 104,
				},
				// ExposureComp
				{
					0x00,
					0x05,
					0x2b,
					0xD0,
				},
			};

			switch (in_nPropID) {
			// PROPERTY
			case 256:
				in_nValue = nConvValue[0][in_nValue];
				break;
			case 1026:
				in_nValue = nConvValue[1][in_nValue];
				break;
			case 1027:
				in_nValue = nConvValue[2][in_nValue];
				break;
			case 1029:
				in_nValue = nConvValue[3][in_nValue];
				break;
			case 1030:
				in_nValue = nConvValue[4][in_nValue];
				break;
			case 1031:
				in_nValue = nConvValue[5][in_nValue];
				break;
			default:
				break;
			}
			return (in_nValue);
		}

		private void displayControl_sub_btnSetEnabled(View in_view, int in_nAvailCount) {
			// A selector is enabled only with two or more choices; a count of 0 or 1 disables it.
			final boolean bEnable = ((in_nAvailCount <= 1) ? false : true);
			in_view.setEnabled(bEnable);
		}

	}

//#########################################################################
	// SurfaceViewクラス
	private class LivePreviewSurface extends SurfaceView
							implements SurfaceHolder.Callback, Runnable {
		private Thread mMainThread;
		private volatile Boolean mfThreadLoop;
		private RectF mBorderRect;
		private float mDrawAngleAdd;
		private MyEvent mKey;

		private float startX;
		private float startY;

		private final int TOUCH_STAT_NONE;			// 未タッチ
		private final int TOUCH_STAT_SINGLE_DOWN;	// タッチされている
		private final int TOUCH_STAT_SINGLE_TAP;	// タップを検知
		private final int TOUCH_STAT_DOUBLE_TAP;	// ダブルタップを検知

	}

//=============================================================================
// データ
//=============================================================================

	private int mnPropertySelectorPage;
	private List<Integer> maPropertySelectorList;

}

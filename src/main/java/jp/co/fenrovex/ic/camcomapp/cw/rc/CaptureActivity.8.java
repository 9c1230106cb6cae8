package jp.co.fenrovex.ic.camcomapp.cw.rc;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSDispInfo;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSItem;
import java.util.ArrayList;
import java.util.List;

import norverix.c_sharp.CSManualResetEvent;

/**
 * リモートキャプチャ画面
 */
public abstract class CaptureActivity extends Activity
	implements EOSEventListener, PictureViewSlideView.IPictureViewSlideView, CaptureReleaseButton.ICaptureReleaseButton {

	private ForDC_TheApp m_app;

	/** レイアウトタイプ */
	private PropertyTable.e_UILayoutType m_layoutType;

	/**
	 * リモート撮影ボタン押下制御(右)フラグ
	 */
	Integer mnReleaseMode;

	/**
	 * リモート撮影ボタン押下制御（左）フラグ(Bulb撮影用)
	 */
	Integer mnBulbMode;

	private Handler mHandler;

	PictureViewSlideView mSlideView;

	TextView m_textView4SelfTimerInfo;
	private TextView m_textView4BulbTimerCount;
	Runnable4SelfTimer m_runnable4SelfTimer;

	AsyncReleaseTask mAsyncReleaseTask;
	AsyncDownloadRequestTask mAsyncDownloadRequestTask;
	AsyncDecodeImageTask mAsyncDecodeImageTask;

	// カメラオブジェクト
	private EOSCamera m_eosCam;

	// onResume回数
	private int m_nCount4onResume;

	// リリースボタン押下中フラグ
	private boolean mfReleaseButtonPushed;

	// サムネイル画像（再）ダウンロードスレッド関連
	Boolean mfDownloadThumbnailThread;
	private Thread mDownloadThumbnailThread;
	List<EOSItem> mDownloadThumbnailList;
	private CSManualResetEvent m_eventObj4ThumbDLCmpl;
	private CSManualResetEvent m_eventObj4ThumbDLEmpty;
	Object cancelObject;

	/**
	 * Activity 終了要求（接続中はライブビューを終了してから閉じる）
	 */
	private void requestFinish() {

		if (m_app.isCameraConnected() && !m_app.isCameraInManualCleaning()) {
			EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();
			// If these conditions fail while connected, nothing happens and the activity stays
			// open.
			if ((eosCam.getTypeOfCamera() != EOSCamera.EOSCameraType.EOS_CAMERA_DC || m_nCount4onResume != 0)
					&& eosCam.getDispInfoState() != 7 && mAsyncReleaseTask == null) {
				boolean isCameraSync;
				if (eosCam.getTypeOfCameraAppSyncUse() == EOSCamera.EOSCameraAppSyncUseType.EOS_CAMERA_APP_CONCURRENT_USE) {
					isCameraSync = true;
				} else {
					isCameraSync = false;
				}
				// Finishing waits until live view has stopped. Error 129 leaves the activity open,
				// and any other error shifts to camera shutdown before finishing.
				eosCam.liveView(false, getLiveViewRemoteState(), isCameraSync, false, new EOSCamera.EOSCompleteOperation() {
					@Override
					public void handleComplete(EOSError eosError) {
						if (eosError.getErrorID() == 0) {
							m_nCount4onResume = 0;
							CaptureActivity.this.finish();
						} else if (eosError.getErrorID() != 129) {
							RC4CW.getInstance().shiftStateCameraShutdown();
							CaptureActivity.this.finish();
						}
					}
				});
			}
		} else {
			finish();
		}
	}

	/**
	 * ライブビューモードをサスペンドに設定
	 */
	private void setLiveViewModeSuspend() {

		if (m_app.isCameraConnected()) {
			EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();
			EOSData.EOSLiveViewState lvState = eosCam.getLiveViewState();
			// No command is sent when there is no remote state or the mode is already 2.
			if (lvState != null && lvState.getRemoteState() != 0 && lvState.getLiveViewMode() != 2) {
				eosCam.setLiveViewMode(2);
			}
		}
	}

	/**
	 * ライブビューモードを通常に設定
	 */
	private void setLiveViewModeNormal() {

		boolean bSetMode = false;
		EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();
		if (eosCam != null) {
			// A camera object that is no longer connected, or that has no live view state, is
			// still set to mode 0.
			if (!m_app.isCameraConnected()) {
				bSetMode = true;
			} else {
				EOSData.EOSLiveViewState lvState = eosCam.getLiveViewState();
				if (lvState == null) {
					bSetMode = true;
				} else if (lvState.getRemoteState() != 0 && lvState.getLiveViewMode() != 0) {
					bSetMode = true;
				}
			}
		}
		if (bSetMode) {
			eosCam.setLiveViewMode(0);
		}
	}

	private void updateDispInfo4SelfTimer() {

		if (m_textView4SelfTimerInfo != null) {
			m_runnable4SelfTimer.updateTimer();
		}
	}

	private void updateDispInfo4SelfTimer__15s1duke(EOSEvent inEvent, EOSEvent.EventID in_eventID) {

		if (m_textView4SelfTimerInfo == null) {
			return;
		}

		switch (in_eventID) {
		case EOS_EVENT_DISP_INFO_CHANGED:
			if (m_app.isCameraConnected()) {
				EOSDispInfo dispInfo = (EOSDispInfo) inEvent.getEventArg();
				if (dispInfo.getType() == 7) {
					int distStatus = EOSCore.getInstance().getConnectedCamera().getDispInfoState();
					if (distStatus == 6) {
						// 経過時間を 分:秒 で表示
						if (m_textView4BulbTimerCount != null) {
							// Seconds shown as mm:ss, for example 125 gives "02:05". Past 99
							// minutes the minutes field widens to three digits.
							int nVal = dispInfo.getValue();
							m_textView4BulbTimerCount.setText(String.format("%02d:%02d",
									Integer.valueOf(nVal / 60), Integer.valueOf(nVal % 60)));
						}
						// In state 6 the self-timer is not updated.
						break;
					}
					if (distStatus == 7) {
						m_runnable4SelfTimer.updateTimer();
					}
				}
			}
			break;
		case EOS_EVENT_DISPSTATE_CHANGED:
			{
				updateDispInfo4SelfTimer();
				int distStatus = EOSCore.getInstance().getConnectedCamera().getDispInfoState();
				if (distStatus != 7 && m_textView4BulbTimerCount != null) {
					m_textView4BulbTimerCount.setText("");
				}
				break;
			}
		default:
			break;
		}
	}

	private class AsyncDownloadRequestTask extends AsyncTask<Void, Void, EOSError> {
		List<EOSItem> mEosItemList = new ArrayList<EOSItem>();
		volatile EOSItem mRequestEosItem = null;
		volatile Boolean mfLoop = true;

		AsyncDownloadRequestTask(EOSItem iEosItem) {
			request_decode(iEosItem);
		}

		void request_decode(EOSItem iEosItem) {
			synchronized (mEosItemList) {
				mEosItemList.add(iEosItem);
			}
		}

		EOSError downloadEosCamera(final EOSItem eosItem, final EOSCamera.EOSCompleteOperation inOperation) {
			EOSError error;
			EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();

			synchronized (cancelObject) {
				// A cancel failure skips the download and is reported to inOperation below.
				error = eosCam.downloadCancelAll(EOSCamera.EOSCancelTarget.EOS_CANCEL_TARGET_IMAGE, true, null);
			}
			if (error.getErrorID() == 0) {
				boolean isSupportItem;

				synchronized (cancelObject) {
					if (m_app.getEosItemSupportStatus(eosItem) == 1) {
						isSupportItem = true;
					} else {
						isSupportItem = false;
					}
				}
				if ((isSupportItem == true) && (eosCam.getIsSupportMPF() == true)) {
					error = eosCam.downloadMPF(eosItem, false, new EOSCamera.EOSCompleteOperation() {
						@Override
						public void handleComplete(EOSError inError) {

							myHandleComplete(eosItem, inOperation, inError);
						}
					}, null);
				} else {
					// An unsupported item, or a camera without MPF support, completes at once with
					// the cancel result.
					inOperation.handleComplete(error);
				}
			}
			// A synchronous failure, including a null result, is reported to inOperation here.
			if ((error == null) || (error.getErrorID() != 0)) {
				inOperation.handleComplete(error);
			}
			return error;
		}

		void myHandleComplete(final EOSItem eosItem, final EOSCamera.EOSCompleteOperation inOperation, final EOSError inError) {

			if (m_app.needRetryDownloadError(inError.getErrorID()) == true) {
				// A retryable error is re-queued after 2000 ms only if this item is still the
				// current request.
				if (eosItem == mRequestEosItem) {
					// This runs first so mRequestEosItem is cleared before the re-request.
					// Otherwise the equality check in doInBackground_main would skip the retry.
					inOperation.handleComplete(inError);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							request_decode(eosItem);
						}
					}, 2000);
				}
			} else {
				inOperation.handleComplete(inError);
			}
		}

		@Override
		protected EOSError doInBackground(Void... arg0) {

			// Polls the request list every 1 ms until mfLoop is cleared.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			while (mfLoop) {
				if (mEosItemList.size() > 0) {
					doInBackground_main();
				}
				try {
					Thread.sleep(1);
				} catch (Exception ex) {
					RC4CW.putExceptionLog("\u2605 \u4f8b\u5916\u3092\u63e1\u308a\u3064\u3076\u3057 \u2605", ex);
				}
			}
			return null;
		}
		private void doInBackground_main() {
			EOSItem eosItem;

			// サムネイルのダウンロードが終わるのを待つ
			do {
				try {
					if (m_eventObj4ThumbDLEmpty.waitOne(100)) break;
				} catch (InterruptedException ex) {
					RC4CW.putExceptionLog("\u2605 \u4f8b\u5916\u3092\u63e1\u308a\u3064\u3076\u3057 \u2605", ex);
				}
			} while (!isEmptyDownloadThumbnailList());

			// 最後の一つを取得
			synchronized (mEosItemList) {
				if (mEosItemList.size() > 0) {
					eosItem = mEosItemList.get(mEosItemList.size() - 1);
				} else {
					eosItem = null;
				}
				mEosItemList.clear();
			}

			if (eosItem == null) return;
			// Skips an item whose download is already in flight.
			if (mRequestEosItem == eosItem) return;

			// カメラの切断を確認
			if (!m_app.isCameraConnected()) return;

			// カメラの状態確認
			EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();
			int nDistState = eosCam.getDispInfoState();
			if (nDistState == 4) return;

			mRequestEosItem = eosItem;
			downloadEosCamera(mRequestEosItem, new EOSCamera.EOSCompleteOperation() {
				@Override
				public void handleComplete(EOSError arg0) {
					mRequestEosItem = null;
				}
			});
		}

		@Override
		protected void onPostExecute(EOSError eosError) {
			mAsyncDownloadRequestTask = null;
		}

	}

	/**
	 * サムネイル画像（再）ダウンロード スレッド生成
	 */
	private void createDownloadThumbnailThread() {

		clearDownloadThumbnailList();

		mfDownloadThumbnailThread = true;
		mDownloadThumbnailThread = new Thread(new Runnable() {
			@Override
			public void run() {

				// The camera is read once when the thread starts. A camera connected later is not
				// seen until the thread is created again.
				EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();

				while (mfDownloadThumbnailThread) {
					final EOSItem eosItem = takeDownloadThumbnailList();

					if (eosItem == null) {
						try {
							Thread.sleep(1);
						} catch (Exception ex) {
							RC4CW.putExceptionLog("\u2605 \u4f8b\u5916\u3092\u63e1\u308a\u3064\u3076\u3057 \u2605", ex);
						}
						continue;
					}

					// This lock is held through the whole wait below. downloadEosCamera's
					// cancel-all and support check therefore block until the current thumbnail
					// finishes or is dropped.
					synchronized (cancelObject) {
						EOSError eosError;

						if (eosCam == null) {
							// カメラの接続なし
							dropDownloadThumbnailList();
							continue;
						} else if (eosCam.isConnected() != true) {
							// カメラの切断を確認
							dropDownloadThumbnailList();
							continue;
						} else if (eosItem.getThumbnailPath() != null) {
							// 既にダウンロード済みのサムネイル画像
							dropDownloadThumbnailList();
							continue;
						} else if (eosItem.getDownloadStateThumbnail() != EOSItem.DownloadState.EOS_DOWNLOAD_STATE_NONE) {
							// 次のサムネイル画像へ
							dropDownloadThumbnailList();
							continue;
						}
						// ダウンロード成功もしくはエラーを待つ
						m_eventObj4ThumbDLCmpl.reset();

						// サムネイル画像（再）ダウンロード
						eosError = eosCam.downloadThumbnail(eosItem, false, new EOSCamera.EOSCompleteOperation() {

							@Override
							public void handleComplete(EOSError eosError) {

								switch (eosError.getErrorID()) {
								// For 129 the item is not dropped. It stays at the head and is
								// taken again on the next pass.
								case 129:
									m_eventObj4ThumbDLCmpl.set();
									break;
								default:
									// 次のサムネイル画像へ
									dropDownloadThumbnailList();
									break;
								}
							}
						});
						if (eosError.getErrorID() != 0) {

							switch (eosError.getErrorID()) {
							case 129:
								m_eventObj4ThumbDLCmpl.set();
								break;
							default:
								// 次のサムネイル画像へ
								dropDownloadThumbnailList();
								break;
							}
							continue;
						}

						// ダウンロード成功もしくはエラーを待つ
						do {
							try {
								if (m_eventObj4ThumbDLCmpl.waitOne(100)) break;
							} catch (InterruptedException ex) {
								RC4CW.putExceptionLog("\u2605 \u4f8b\u5916\u3092\u63e1\u308a\u3064\u3076\u3057 \u2605", ex);
							}
						} while (!isEmptyDownloadThumbnailList());
					}
				}
			}
		});
		mDownloadThumbnailThread.start();
	}


	/**
	 * サムネイル画像（再）ダウンロード スレッド停止
	 */
	private void joinDownloadThumbnailThread() {

		clearDownloadThumbnailList();

		// This only lowers the flag. The thread leaves at its next loop check, and this method
		// does not wait for that.
		mfDownloadThumbnailThread = false;
		mDownloadThumbnailThread = null;
	}

	private PropertyTable.e_UILayoutType getLayoutType_fuzzy() {

		return m_layoutType;
	}

	/**
	 * UILayout を取得
	 */
	private PropertyTable.e_UILayoutType getLayoutType() {

		PropertyTable.e_UILayoutType ret;

		// 代入
		switch (m_layoutType) {
		case G15S1_DUKE_test:
			ret = PropertyTable.e_UILayoutType.G15S1_DUKE;
			break;
		default:
			ret = m_layoutType;
			break;
		}
		return ret;
	}

	private class Runnable4SelfTimer implements Runnable {

		private static final int DEF_BLINK_INTERVAL = 400;

		private boolean m_bDisp;
		private boolean m_bActive;
		private String m_strSelfTimer;
		private long m_nNextTick;

		public Runnable4SelfTimer() {

			super();

			m_bDisp = false;
			m_bActive = false;
			m_strSelfTimer = null;
		}

		public void updateTimer() {

			if (m_bActive == false) {
				// アクティブとする
				m_bActive = true;

				// 初期設定
				m_bDisp = true;
				m_nNextTick = System.currentTimeMillis();
				if (m_strSelfTimer == null) {
					m_strSelfTimer = CaptureActivity.this.getResources().getString(R.string.msg_capture_selftimer);
				}

				// 実行
				run();
			} else {
				// While already active and in state 7, the posted chain keeps blinking. Otherwise
				// run() is called at once to stop without waiting for the next tick.
				EOSCamera eosCam = m_eosCam;
				int nDispStat;

				if (eosCam == null) {
					// アプリ起動直後などの状態
					nDispStat = 1;
				} else {
					nDispStat = eosCam.getDispInfoState();
				}

				// ｾﾙﾌﾀｲﾏｰ カウント中でない場合
				if (nDispStat != 7) {
					// 実行
					run();
				}
			}
		}

		@Override
		public void run() {

			// 指定されたオブジェクトを Runnable キューから削除する
			CaptureActivity.this.mHandler.removeCallbacks(CaptureActivity.this.m_runnable4SelfTimer);

			EOSCamera eosCam = m_eosCam;
			int nDispStat;

			if (eosCam == null) {
				// アプリ起動直後などの状態
				nDispStat = 1;
			} else {
				nDispStat = eosCam.getDispInfoState();
			}

			// A null camera counts as state 1, which ends the blinking.
			if (nDispStat == 7) {
				// 期待呼び出し時刻
				long nScheduleTick = m_nNextTick;

				// 実際の呼び出し時刻
				long nActualTick = System.currentTimeMillis();

				// 次回の待ち時間
				long nInterval = DEF_BLINK_INTERVAL - (nActualTick - nScheduleTick);

				// 次回の期待呼び出し時刻
				m_nNextTick = nActualTick + nInterval;

				// 呼び出しリクエスト
				CaptureActivity.this.mHandler.postDelayed(CaptureActivity.this.m_runnable4SelfTimer, nInterval);
			} else {
				// 非アクティブとする
				m_bActive = false;
				m_bDisp = false;
			}

			// テキスト点滅
			blinkText();
		}

		private void blinkText() {

			if (m_bDisp) {
				// ﾃｷｽﾄに値を設定
				CaptureActivity.this.m_textView4SelfTimerInfo.setText(m_strSelfTimer);

				// 表示
				CaptureActivity.this.m_textView4SelfTimerInfo.setVisibility(View.VISIBLE);

				m_bDisp = false;
			} else {
				// 非表示
				CaptureActivity.this.m_textView4SelfTimerInfo.setVisibility(View.GONE);

				// ﾃｷｽﾄをクリア
				CaptureActivity.this.m_textView4SelfTimerInfo.setText("");

				m_bDisp = true;
			}
		}
	}

	/**
	 * カメラがバルブモードか
	 */
	private boolean isBulbMode() {

		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if (camera == null) {
			return false;
		} else if (camera.getIsBulbMode() == false) {
			return false;
		} else {
			return true;
		}
	}

	private boolean isBulbing() {

		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if (camera == null) {
			return false;
		} else if (camera.getIsBulbMode() == false) {
			return false;
		} else {
			// Bulbing means bulb mode with display state 6.
			if (camera.getDispInfoState() == 6) {
				return true;
			} else {
				return false;
			}
		}
	}

	private boolean is1stOnResume() {

		boolean ret;

		if (m_nCount4onResume == 1) {
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	private int getStat4ReleaseMode() {

		int ret;

		// This relies on the asInt order of layouts. Every layout below G15S1_DUKE_test always
		// reads 0 here and false in getStat4ReleaseBlackout.
		if (getLayoutType_fuzzy().asInt() < PropertyTable.e_UILayoutType.G15S1_DUKE_test.asInt()) {
			ret = 0;
		} else {
			ret = mnReleaseMode;
		}
		return ret;
	}

	private void setStat4ReleaseMode(int in_nMode) {

		mnReleaseMode = in_nMode;
	}

	private int getStat4BulbMode() {

		int ret;

		ret = mnBulbMode;
		return ret;
	}

	private void setStat4BulbMode(int in_nMode) {

		mnBulbMode = in_nMode;
	}

	/**
	 * カメラからUSB電源供給を外してくださいアラート［OK］ボタンリスナー
	 *
	 */
	private class AlertOkListener4USBCharging implements DialogInterface.OnClickListener {

		public AlertOkListener4USBCharging() {

			super();
		}

		/*---------------------------*
		 * DialogInterface.OnClickListener
		 *---------------------------*/
		/**
		 * [OK]ボタンが押下された時に通る
		 */
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {

			// Activity 終了
			requestFinish();
		}
	}

	private boolean getStat4ReleaseBlackout() {

		boolean ret;

		if (getLayoutType_fuzzy().asInt() < PropertyTable.e_UILayoutType.G15S1_DUKE_test.asInt()) {
			ret = false;
		} else {
			ret = mfReleaseButtonPushed;
		}
		return ret;
	}
	private void setStat4ReleaseBlackout(boolean in_bBlackOut) {

		mfReleaseButtonPushed = in_bBlackOut;
	}

	/** 画像デコードTask */
	private class AsyncDecodeImageTask extends AsyncTask<Void, Void, Bitmap> {

		EOSItem mDecodeEosItem;
		List<EOSItem> mEosItemList = new ArrayList<EOSItem>();

		AsyncDecodeImageTask(EOSItem iEosItem) {

			request_decode(iEosItem);
		}

		void request_decode(EOSItem iEosItem) {

			synchronized (mEosItemList) {
				mEosItemList.add(iEosItem);
			}
		}

		@Override
		protected Bitmap doInBackground(Void... arg0) {

			Bitmap bmpReturn = null;

			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

			// Drains until no new request arrived during a decode. Only the last item is decoded,
			// and the previous bitmap is recycled when a newer one replaces it.
			while (mEosItemList.size() > 0) {
				synchronized (mEosItemList) {
					mDecodeEosItem = mEosItemList.size() > 0 ? mEosItemList.get(mEosItemList.size() - 1) : null;
					mEosItemList.clear();
				}

				if (mDecodeEosItem != null) {
					if (mDecodeEosItem.getMpfPath() != null) {
						if (bmpReturn != null) {
							bmpReturn.recycle();
						}
						bmpReturn = eosItemDecodeResizeImage(mDecodeEosItem);
					}
				}
			}
			return bmpReturn;
		}

		@Override
		protected void onPostExecute(Bitmap iBitmap) {

			mAsyncDecodeImageTask = null;
			if (iBitmap != null) {
				// The bitmap is shown only if its item is still the preview item.
				if (eosItemIsPreviewDisplayItem(mDecodeEosItem)) {
					mSlideView.set_Image(0, iBitmap, true);
				}
			}
			mDecodeEosItem = null;
		}
	}

	private void addDownloadThumbnailList(EOSItem eosItem) {

		if (eosItem == null) return;

		synchronized (mDownloadThumbnailList) {
			if (mDownloadThumbnailList.indexOf(eosItem) != -1) return;

			// While the head item is in flight (completion event not signalled), a new item goes
			// right behind it at index 1, so it runs next without displacing the current download.
			// Duplicates are ignored.
			int nIndex = 0;
			if (mDownloadThumbnailList.isEmpty()) {
				nIndex = 0;
			} else if (m_eventObj4ThumbDLCmpl.isSignal() != true) {
				nIndex = 1;
			}
			mDownloadThumbnailList.add(nIndex, eosItem);
			m_eventObj4ThumbDLEmpty.reset();
		}
	}

	private boolean isEmptyDownloadThumbnailList() {

		synchronized (mDownloadThumbnailList) {
			return mDownloadThumbnailList.isEmpty();
		}
	}

	private EOSItem takeDownloadThumbnailList() {

		synchronized (mDownloadThumbnailList) {
			if (mDownloadThumbnailList.isEmpty()) {
				return null;
			}
			// The head is only peeked. It stays at index 0 until dropDownloadThumbnailList removes
			// it, and the reset marks it as in flight for addDownloadThumbnailList.
			EOSItem eosItem = mDownloadThumbnailList.get(0);
			m_eventObj4ThumbDLCmpl.reset();
			return eosItem;
		}
	}

	private void dropDownloadThumbnailList() {

		synchronized (mDownloadThumbnailList) {
			if (!mDownloadThumbnailList.isEmpty()) {
				// Every path that drops sets the completion event, which releases the wait loop in
				// the thumbnail thread.
				mDownloadThumbnailList.remove(0);
				if (mDownloadThumbnailList.isEmpty()) {
					m_eventObj4ThumbDLEmpty.set();
				}
			}
			m_eventObj4ThumbDLCmpl.set();
		}
	}

	private void clearDownloadThumbnailList() {

		synchronized (mDownloadThumbnailList) {
			mDownloadThumbnailList.clear();
			m_eventObj4ThumbDLEmpty.set();
			m_eventObj4ThumbDLCmpl.set();
		}
	}
}

package jp.co.fenrovex.ic.eos.eosremote;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCamera.EOSCancelTarget;
import com.fenrovex.eos.EOSCamera.EOSCompleteOperation;
import com.fenrovex.eos.EOSCamera.EOSShootType;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSItem;
import java.util.ArrayList;
import java.util.List;

public class CaptureActivity extends Activity
						implements 	EOSEventListener,
									PictureViewSlideView.PictureViewSlideViewI,
									CaptureReleaseButton.CaptureReleaseButtonI,
									PowerZoomSettingView.PowerZoomSettingListener {
	
	private Handler mHandler;
	
	public enum AutoFocusMode {
		AF_MODE_NONE,
		AF_MODE_AUTO_FOCUS
	}

	private AutoFocusMode	mCurrentAfMode;	// 現在のAF状態
	private AutoFocusMode	mRequestAfMode;	// 撮影時の設定状態
	
	
	
	
	/**
	 * Request/current pairs: the request is set before the camera call; on success it becomes
	 * current, on failure the request rolls back to current.
	 */
	private EOSCamera.EOSShootType mRequestShootType;
	private EOSCamera.EOSShootType mCurrentShootType;
	


	/**
	 * Unboxed with intValue() in the release task, so these must be set before a release starts.
	 */
	Integer mnReleaseMode;
	Integer mnBulbMode;
	Integer mnDispProperty;
	
	boolean mfReleaseButtonPushed;
	
	Object cancelObject;
	List<EOSItem> mDownloadThumbnailList;
	boolean			isRecOK;
	
	AsyncReleaseTask		mAsyncReleaseTask;
	
	public class AsyncReleaseTask extends AsyncTask<Boolean, Void, EOSError> {
		// 1=1st release, 2=2nd release, 3=rec
		private int			mnReleaseSw;
		/**
		 * Volatile because the UI thread and completion callbacks write these while the worker
		 * thread polls them.
		 */
		private volatile boolean mfShootInSw1;
		
		private volatile boolean	mfButtonDown = true;
		private volatile boolean	mfMoveInSw1;
		private volatile boolean	mfReleaseSw2;

		
		public AsyncReleaseTask(int inReleaseSw) {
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
			// The worker runs at minimum priority, since its 1 ms polling would otherwise compete
			// with the UI thread.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			
			if ( mnReleaseSw == 1) {
				error = releaseSw1();
			} else if ( mnReleaseSw == 2) {
				error = releaseSw2();
			} else if ( mnReleaseSw == 3) {
				error = releaseRec();
			}
			
			try {
				Thread.sleep(1);
			} catch (Exception e) {
				// 処理なし
			}
			return error;
		}
		
		@Override
		protected void onPostExecute(EOSError result) {
			
			// Clearing the reference lets a new release task be created.
			mAsyncReleaseTask = null;;
		}
		
		void setMoveInSw1(Boolean ifMoveIn) {
			mfMoveInSw1 = ifMoveIn;
		}
		
		void setReleaseSw2(Boolean ifReleaseSw2) {
			mfReleaseSw2 = ifReleaseSw2;
		}
		
		//----------------------------------------------------------------
		
		EOSError releaseSw1() {
			
			mfShootInSw1 = false;
			
			if ( EOSCore.getInstance().getConnectedCamera() != null) {
				if ( EOSCore.getInstance().getConnectedCamera().getLiveViewState().getRemoteState() == 0) {
					// LiveView OFF
					
					mRequestShootType = EOSCamera.EOSShootType.EOS_SHOOT_TYPE_HALFWAY;
					EOSCore.getInstance().getConnectedCamera().shooting(mRequestShootType, true, false, new EOSCompleteOperation() {
						
						@Override
						public void handleComplete(EOSError error) {
							if ( error.getErrorID() == 0) {
								mCurrentShootType = mRequestShootType;
							} else {
								mRequestShootType = mCurrentShootType;
								
								// Any error other than 36097 clears the button-down flag so the
								// loop below exits; with 36097 the loop keeps waiting for the
								// button.
								if ( error.getErrorID() != 36097) {
									buttonUp();
								}
							}
						}
					});
				} else {
					// LiveView ON
					
					mRequestAfMode = AutoFocusMode.AF_MODE_AUTO_FOCUS;
					EOSCore.getInstance().getConnectedCamera().autofocus(1, false,
							new EOSCompleteOperation() {
						
						@Override
						public void handleComplete(EOSError error) {
							if ( error.getErrorID() == 0) {
								mCurrentAfMode = mRequestAfMode;
							} else {
								mRequestAfMode = mCurrentAfMode;
								
								if ( error.getErrorID() != 36097) {
									buttonUp();
								}
							}
						}
					});
				}
			}
			
			if ( EOSCore.getInstance().getConnectedCamera() != null) {
				// Polls every 1 ms while the shutter is held, while a full press is active, or
				// while the second-release flag is set. It escalates to a full press once the
				// finger moves in or the second release is requested, and returns to OFF when the
				// button is released or both flags drop.
				while ( 	mfButtonDown
						||	mfShootInSw1
						||	mfReleaseSw2) {
					
					if ( 	mfButtonDown
						&&	mfShootInSw1 == false
						&&	(	mfMoveInSw1
						||		mfReleaseSw2)) {
						
						// シャッター全押し
						
						mfShootInSw1 = true;
						mRequestShootType = EOSShootType.EOS_SHOOT_TYPE_COMPLETELY;
						EOSCore.getInstance().getConnectedCamera().shooting(mRequestShootType, false, false, new EOSCompleteOperation() {
							
							@Override
							public void handleComplete(EOSError error) {
								int nErrorID = error.getErrorID();
								
								if ( nErrorID == 0) {
									mCurrentShootType = mRequestShootType;
									if ( isSelfTimerDriveMode() == false &&
											isMirrorUpShooting() == false) {
										mfReleaseButtonPushed = true;
									}
								} else {
									mRequestShootType = mCurrentShootType;
									if ( mfReleaseButtonPushed == true) {
										// Error 129 leaves mfReleaseButtonPushed as it was; every
										// other error clears it.
										if ( nErrorID != 129) {
											mfReleaseButtonPushed = false;
										}
									}
									releaseCancel();
									
									buttonUp();
								}
								
								// バルブ撮影・ミラーアップ撮影でバルブ中でなければレリーズ操作を復帰する
								if ( mnBulbMode.intValue() == 0 && isBulbMode() && isMirrorUpShooting() && !isBulbing()) {
									recoveryReleaseOperation();
									buttonUp();
								}
								mLivePreview.updateLivePreview();
							}
						});
						
						// Returns while the camera is still fully pressed, skipping the
						// releaseCancel at the end, so a bulb exposure without a bulb timer stays
						// open until releaseSw2 ends it.
						if (	mnBulbMode.intValue() == 0
							&&	isBulbMode()
							&& !isBulbTimer()) {
							// バルブ撮影でバルブタイマー以外の時はreleaseSw1の処理を終了
							return null;
						}
						
					} else if (	mfButtonDown == false
							|| (	mfShootInSw1
							&	(	mfMoveInSw1 == false
							&		mfReleaseSw2 == false))
								)
								 {
						mfShootInSw1 = false;
						
						// シャッターOFF
						mRequestShootType = EOSCamera.EOSShootType.EOS_SHOOT_TYPE_OFF;
						EOSCore.getInstance().getConnectedCamera().shooting(mRequestShootType, true, false, new EOSCompleteOperation() {
							
							@Override
							public void handleComplete(EOSError error) {
								if ( error.getErrorID() == 0) {
									mCurrentShootType = mRequestShootType;
								} else {
									mRequestShootType = mCurrentShootType;
								}
							}
						});
					}
					
					try {
						Thread.sleep(1);
					} catch (Exception e) {
						// 処理なし
					}
				}
			}
			
			if ( EOSCore.getInstance().getConnectedCamera() != null) {
				releaseCancel();
			}
			
			return null;
		}
		
		//----------------------------------------------------------------
		
		EOSError releaseSw2() {
			// A second release during a bulb exposure without a bulb timer only ends the exposure;
			// it does not shoot again.
			if ( 	isBulbing()
				&&	mnBulbMode.intValue() == 0
				&& !isBulbTimer()) {
				// バルブ中でバルブタイマー以外の場合、レリーズを解除して終了
				releaseCancel();
				buttonUp();
				
			} else {
				
				// 通常の撮影処理
				Boolean fAutoFocus = true;
				
				// AF is skipped when release mode is 1, or when it is 0 and the display property
				// is 3.
				if ( 	mnReleaseMode.intValue() == 1
					||	(	mnReleaseMode.intValue() == 0
					&&		mnDispProperty.intValue() == 3)) {
					// AF Off
					fAutoFocus = false;
				}

				mRequestShootType = EOSCamera.EOSShootType.EOS_SHOOT_TYPE_COMPLETELY;
				EOSCore.getInstance().getConnectedCamera().shooting(mRequestShootType, fAutoFocus, false, new EOSCompleteOperation() {
					
					@Override
					public void handleComplete(EOSError error) {
						int nErrorID = error.getErrorID();
						
						if ( nErrorID == 0) {
							mCurrentShootType = mRequestShootType;
							if ( isSelfTimerDriveMode() == false &&
									isMirrorUpShooting() == false) {
								CaptureActivity.this.mfReleaseButtonPushed = true;
							}
						} else {
							mRequestShootType = mCurrentShootType;
							if ( CaptureActivity.this.mfReleaseButtonPushed == true) {
								if ( nErrorID != 129) {
									CaptureActivity.this.mfReleaseButtonPushed = false;
								}
							}
							
							buttonUp();
						}
						
						if (	mnBulbMode.intValue() == 0
							&&	isBulbMode()
							&&	isMirrorUpShooting()
							&& !isBulbing()) {
							// バルブ撮影・ミラーアップ撮影でバルブ中でなければレリーズ操作を復帰する
							recoveryReleaseOperation();
							buttonUp();
						}						
						mLivePreview.updateLivePreview();
					}
				});
				
				// Same bulb exception: return without waiting for button up, so the next second
				// release takes the isBulbing branch above and ends the exposure.
				if (	mnBulbMode.intValue() == 0
					&&	isBulbMode()
					&&	isBulbTimer() == false) {
					// バルブ撮影でバルブタイマー以外の時はボタンの解除を待たずに終了
					return null;
				}
				
				// Busy-waits until buttonUp() is called from the UI side or from a failed
				// completion callback.
				while ( mfButtonDown) {
					try {
						Thread.sleep(1);
					} catch (Exception e) {
						// 処理なし
					}
				}
				
				recoveryReleaseOperation();
				buttonUp();
			}
			
			return null;
		}
		
		//----------------------------------------------------------------
		
		EOSError releaseRec() {
			if ( isRecOK) {
				int nRecType = 0;
				
				// Record state 4 means recording, so type 0 is sent to stop it; otherwise type 4
				// starts it. isRecOK blocks further start presses for 1000 ms.
				if ( EOSCore.getInstance().getConnectedCamera().getRecord() != 4) {
					// 動画撮影中以外の時
					nRecType = 4;
					
					isRecOK = false;
					try {
						mHandler.postDelayed(new Runnable() { public void run() { isRecOK = true; } }, 1000);
					} catch (Exception e) {
						isRecOK = true;
						return null;
					}
					startRecCount();
				}
				
				EOSCore.getInstance().getConnectedCamera().record(nRecType, false, new EOSCompleteOperation() {
					
					@Override
					public void handleComplete(EOSError error) {
						if ( error.getErrorID() != 0) {
							stopRecCount();
							buttonUp();
						}
					}
				});
			}
			return null;
		}
	}
	
	//----------------------------------------------------------------

	
	AsyncDownloadRequestTask mAsyncDownloadRequestTask;
	
	public class AsyncDownloadRequestTask extends AsyncTask<Void, Void, EOSError> {
		
		List<EOSItem> mEosItemList = new ArrayList<EOSItem>();
		volatile EOSItem mRequestEosItem = null;
		volatile Boolean mfLoop = true;
		
		void request_decode(EOSItem eosItem) {
			synchronized (mEosItemList) {
				mEosItemList.add(eosItem);
			}
		}
		
		AsyncDownloadRequestTask(EOSItem eosItem) {
			request_decode(eosItem);
		}
		
		EOSError downloadEosCamera(final EOSItem eosItem, final EOSCompleteOperation inOperation) {
			
			EOSError error = null;
			synchronized ( cancelObject) {
				// Pending image downloads are cancelled first; if this fails, only the error check
				// below runs and reports to the caller.
				error = EOSCore.getInstance().getConnectedCamera().downloadCancelAll(EOSCancelTarget.EOS_CANCEL_TARGET_IMAGE, true, null);
			}
			if ( error.getErrorID() == 0) {
				boolean isSupportItem = false;
				synchronized ( cancelObject) {
					if (((TheApp)getApplication()).getEosItemSupportStatus(eosItem) == 1) {
						isSupportItem = true;
					}
				}
				String strExt;
				boolean isRaw = false;
				
				if ( isSupportItem) {
					strExt = eosItem.getItemName();
					// A .CR2 extension, in any letter case and anywhere in the name, marks RAW,
					// for which only the preview is fetched.
					isRaw = strExt.matches(".*\\.[cC][rR]2.*");
					if ( isRaw) {
						// RAW画像はプレビューを取得する
						error = EOSCore.getInstance().getConnectedCamera().downloadPreview(eosItem, false, new EOSCompleteOperation() {
							
							@Override
							public void handleComplete(EOSError error) {
								myHandleComplete(eosItem, inOperation, error);
							}
						});
					} else if ( EOSCore.getInstance().getConnectedCamera().getIsSupportMPF()) {
						// MPF画像表示
						error = EOSCore.getInstance().getConnectedCamera().downloadMPF(eosItem, false, new EOSCompleteOperation() {
							@Override
							public void handleComplete(EOSError error) {
								myHandleComplete(eosItem, inOperation, error);
							}
						},
						null);
					} else if (	EOSCore.getInstance().getConnectedCamera().getIsSupportResizeDownload() == true &&
								eosItem.getIsOtherCamera() == false &&
								eosItem.getIsTrimming() == false &&
								EOSCore.getInstance().getConnectedCamera().isUsbConnected() == false) {
						
						// リサイズ画像表示
						error = EOSCore.getInstance().getConnectedCamera().downloadResizeImage(eosItem, new EOSCompleteOperation() {
							
							@Override
							public void handleComplete(EOSError error) {
								myHandleComplete(eosItem, inOperation, error);
							}
						});
						// A null result means no resize image is available, so the full image is
						// downloaded instead.
						if (error == null) {
							// リサイズ画像を取得できない場合は通常のダウンロード処理を行う
							error = EOSCore.getInstance().getConnectedCamera().downloadImage(eosItem, false, null,
									new EOSCompleteOperation() {
		
								@Override
								public void handleComplete(EOSError error) {
									myHandleComplete(eosItem, inOperation, error);
								}
							},
							null);
						}
					} else {
						error = EOSCore.getInstance().getConnectedCamera().downloadImage(eosItem, false, null,
							new EOSCompleteOperation() {

							@Override
							public void handleComplete(EOSError error) {
								myHandleComplete(eosItem, inOperation, error);
							}
						},
						null);
					}
				} else {
					// 非対応の画像
					inOperation.handleComplete(error);
				}
			}
			if (error == null || error.getErrorID() != 0) {
				// 各ダウンロード処理内でエラーになった時
				inOperation.handleComplete(error);
			}
			
			return error;
		}
		
		void myHandleComplete(EOSItem eosItem, EOSCompleteOperation inOperation, EOSError error) {
			if (((TheApp)getApplication()).needRetryDownloadError(error.getErrorID())) {
				// リトライするエラーの時
				if (eosItem == mRequestEosItem) {
					inOperation.handleComplete(error);
					
					// 少し時間をあけて、もう一度同じ画像のダウンロードを試みる
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							request_decode(eosItem);
						}
					},
					2000);
				}
			} else {
				// リトライしないエラーの時
				inOperation.handleComplete(error);
			}
		}
		
		@Override
		protected EOSError doInBackground(Void... params) {
			
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			
			for (;;) {
				if (mfLoop == false) {
					break;
				}
				
				// Size is read without the lock as a cheap check and read again under the lock
				// below.
				if ( mEosItemList.size() > 0) {
					
					// サムネイルダウンロード中は処理を待つ
					while ( mDownloadThumbnailList.size() > 0) {
						try {
							Thread.sleep(1);
						} catch (Exception e) {
							// 処理なし
						}
					}
					
					final EOSItem eosItem;
					synchronized (mEosItemList) {
						if ( mEosItemList.size() > 0) {
							// Only the newest request is downloaded; older queued items are
							// dropped.
							eosItem = mEosItemList.get(mEosItemList.size()-1);
						} else {
							eosItem = null;
						}
						mEosItemList.clear();
					}
					// Skips a request for the item already being downloaded, and skips while
					// display info state is 4.
					if ( eosItem != null &&
							mRequestEosItem != eosItem &&
							((TheApp)getApplication()).isCameraConnected() &&
							EOSCore.getInstance().getConnectedCamera().getDispInfoState() != 4) {
						mRequestEosItem = eosItem;
						downloadEosCamera( mRequestEosItem, new EOSCompleteOperation() {
							
							@Override
							public void handleComplete(EOSError error) {
								mRequestEosItem = null;
							}
						});
					}
				}
				
				try {
					Thread.sleep(1);
				} catch (Exception e) {
					// 処理なし
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(EOSError result) {
			mAsyncDownloadRequestTask = null;
		}
	}
	
	
	LivePreviewSurface	mLivePreview;
}

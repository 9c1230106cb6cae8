package jp.co.fenrovex.ic.eos.eosremote;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSItem;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class CaptureActivity extends Activity implements
		EOSEventListener,
		PictureViewSlideView.PictureViewSlideViewI,
		CaptureReleaseButton.CaptureReleaseButtonI,
		PowerZoomSettingView.PowerZoomSettingListener {

	// Layout関係
	private Handler mHandler;
	
	private View mfCmdIndicatorView;

	// 動画撮影スイッチ状態
	private boolean m_bMovieSw;
	
	List<EOSItem> mEOSItemList;
	int           mnSelectItemIndex;


	Object cancelObject;
	

	/* サムネイルダウンロード処理用スレッド関係変数 */
	private Thread mDownloadThumbnailThread;
	Boolean mfDownloadThumbnailThread;
	List<EOSItem> mDownloadThumbnailList;
	volatile boolean mIsDownloadFinished;
	
	// Preview表示状態・サムネイル表示状態
	Integer mnDispLivePreview;
	Integer mnDispThumbnaile;
	
	// 実行中のレリーズタスク（非nullの間は終了要求を受け付けない）
	AsyncReleaseTask mAsyncReleaseTask;

	// LiveView開始要求中かどうか
	boolean mIsTryingLiveViewOn;

	
	// 実行中の接続カメラ操作コマンドが所属するセッションIDを表す変数
	private static AtomicInteger g_atomIntRCSessionID = new AtomicInteger();
	
	
	//-------------------------------------------------------------------------
	
	
	// EOSItem の画像ファイルを、カメラのリサイズサイズに合わせて縮小・回転した Bitmap として返す。
	Bitmap DecodeResizeImage(EOSItem iEosItem) {
		Bitmap bmpReturn = null;
		
		// デコード開始
		String decodeFilePath = getImageFilePathByCamera(iEosItem);
		if( decodeFilePath != null ) {
			
			// 画像サイズのみ取得する
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(decodeFilePath, options);
			if( options.outWidth > 0 && options.outHeight > 0 ) {
				
				// 画素数[横][縦]
				int nCameraTypeOfResizeSizeWi = EOSCore.getInstance().getConnectedCamera().getTypeOfResizeSize();
				// A target height is set only for widths 1920 (1280) and 2304 (1536). Any other
				// width leaves it at 0.
				int nCameraTypeOfResizeSizeHi = 0;
				if( nCameraTypeOfResizeSizeWi == 1920 ) {
					nCameraTypeOfResizeSizeHi = 1280;
				}
				else if( nCameraTypeOfResizeSizeWi == 2304 ) {
					nCameraTypeOfResizeSizeHi = 1536;
				}
				
				// 縦横比を保った縮小後の解像度をセットする。(読み込み画像が望む解像度より小さい場合は拡大しない)
				int owi = options.outWidth;
				int ohi = options.outHeight;
				int dwi = Math.min(nCameraTypeOfResizeSizeWi, options.outWidth);
				int dhi = Math.min(nCameraTypeOfResizeSizeHi, options.outHeight);
				// Fit the source into the target box keeping the aspect ratio, comparing cross
				// products to avoid division. Example: 4000x3000 into 1920x1280 gives 4000*1280 <
				// 3000*1920, so the height stays 1280 and the width becomes 4000*1280/3000 = 1706.
				if( (owi * dhi) > (ohi * dwi) ) {
					dhi = (ohi * dwi) / owi;
				} else {
					dwi = (owi * dhi) / ohi;
				}
				options.inJustDecodeBounds = false;
				float dSampleSize = Math.max((float) options.outWidth / (float) dwi, (float) options.outHeight / (float) dhi);
				// Ratios up to 1.01, 2.01 and 4.01 map to sample sizes 1, 2 and 4; anything larger
				// maps to 8. The 0.01 slack keeps an exact 2:1 source at 2. Rounding up can make
				// the decoded bitmap smaller than the target; the clamp further down handles that.
				options.inSampleSize = (dSampleSize < 1.01) ? 1 : ((dSampleSize < 2.01) ? 2 : ((dSampleSize < 4.01) ? 4 : 8)) ;
				try {
					bmpReturn = BitmapFactory.decodeFile(decodeFilePath, options);
				} catch (OutOfMemoryError e) {
					// Each OutOfMemoryError doubles the sample size, for at most two retries (8
					// can reach 32). If all three attempts fail, bmpReturn stays null and the
					// method returns null.
					try {
						options.inSampleSize *= 2;
						bmpReturn = BitmapFactory.decodeFile(decodeFilePath, options);
					} catch (OutOfMemoryError eo) {
						try {
							options.inSampleSize *= 2;
							bmpReturn = BitmapFactory.decodeFile(decodeFilePath, options);
						} catch (OutOfMemoryError eo2) {
							eo2.printStackTrace();
						}
					}
				}

				
				// サンプリングでは指定サイズぴったりにならないため、回転・出力サイズ変更のリサイズ処理を行う
				int rotate = 0;
				switch( iEosItem.getOrientation() ) {
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
				default:
					rotate = 0;
					break;
				}
				
				if( bmpReturn != null ) {
					owi = bmpReturn.getWidth();
					ohi = bmpReturn.getHeight();
					// Clamping to the decoded size means the image is never enlarged. Resizing is
					// skipped when there is no rotation and the size already matches.
					dwi = Math.min(dwi, owi);
					dhi = Math.min(dhi, ohi);
					if( rotate != 0 || dwi != owi || dhi != ohi ) { // 回転・リサイズ処理あり
						// 一時ファイルに書き出して読み直す
						String dstPath = new String( Environment.getExternalStorageDirectory().getPath() + "/eosremote" + ".jpg" );
		
						int err = MyUtilLib.resizeBitmap(bmpReturn, dstPath, dwi, dhi, bmpReturn.getWidth(), bmpReturn.getHeight(), rotate);
						if( err == 0 ) {
							// リサイズ成功の場合、bmpReturn (Bitmap) を新しい画像に差し替える
							bmpReturn.recycle();
							options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							// A bounds-only decode returns null, so bmpReturn is null from here on
							// unless the full decode below succeeds. When err != 0, the unresized
							// bitmap is kept instead.
							bmpReturn = BitmapFactory.decodeFile(dstPath, options);
							if( options.outWidth > 0 && options.outHeight > 0 ) {
								options.inJustDecodeBounds = false;
								try {
									options.inSampleSize = 1;
									bmpReturn = BitmapFactory.decodeFile(dstPath, options);
								} catch (OutOfMemoryError e) {
									try {
										options.inSampleSize *= 2;
										bmpReturn = BitmapFactory.decodeFile(dstPath, options);
									} catch (OutOfMemoryError eo) {
										eo.printStackTrace();
									}
								}
							}
						}
						// The temporary file is deleted whether or not resizing succeeded.
						File file = new File(dstPath);
						file.delete();
					}
				}
			}
		}
		return bmpReturn;
	}
	
	// EOSItemのサムネイルを向きに合わせて回転したBitmapを返す。
	// 回転した場合は元のBitmapをすぐに解放する。
	Bitmap getItemThumbnail(EOSItem eosItem, Bitmap  iThumb) {
		Bitmap bmpReturn = null;
		
		Bitmap bitmapOrg = iThumb;
		if( bitmapOrg == null ) {
			try {
				bitmapOrg = BitmapFactory.decodeFile(eosItem.getThumbnailPath());
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		
		if( bitmapOrg != null ) {
			Matrix matrix = new Matrix();
			switch( eosItem.getOrientation() ) {
			case ExifInterface.ORIENTATION_ROTATE_180:		matrix.postRotate(180) ;	break;
			case ExifInterface.ORIENTATION_ROTATE_90:		matrix.postRotate(90) ;		break;
			case ExifInterface.ORIENTATION_ROTATE_270:		matrix.postRotate(270) ;	break;
			default:										matrix.postRotate(0) ;		break;
			}
			if( eosItem.getOrientation() == ExifInterface.ORIENTATION_ROTATE_180
					|| eosItem.getOrientation() == ExifInterface.ORIENTATION_ROTATE_90
					|| eosItem.getOrientation() == ExifInterface.ORIENTATION_ROTATE_270 ) {
			
				bmpReturn = Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, true);
				bitmapOrg.recycle();
			}
			else {
				bmpReturn = bitmapOrg;
			}
		}
		
		return bmpReturn;
	}

	
	
	//--------------------------------------------------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------------------------------------------------
	
	// カメラ側でLiveViewが終了していればプレビュー表示をOFFに切り替える
	void checkLiveViewStatus() {
		int nDispLivePreview = mnDispLivePreview;
		
		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if( ((TheApp)getApplication()).isCameraConnected() && camera != null ) {
			// This only switches the preview off when the camera has ended LiveView remotely; it
			// never switches it on.
			if( mnDispLivePreview == 1 && camera.getLiveViewState().getRemoteState() == 0 ) {
				nDispLivePreview = 0;
			}
		}
		if( mnDispLivePreview != nDispLivePreview ) {
			// The current session ID is taken here so that a later session change can cancel the
			// switch.
			int nRCSessionID = g_atomIntRCSessionID.get();
			if (ER4CC.isDEBUG()){
				ER4CC.putLogCat(String.format(" CaptureActivity#checkLiveViewStatus(イベント受信時)| switchLivePreview()要求  dispON=%d\n", nDispLivePreview));
			}
			switchLivePreview(nDispLivePreview, false, nRCSessionID);
		}
	}

	boolean isPreviewDisplayItem(EOSItem iEosItem) {
		boolean fDisplayed = false;
		
		if (mnDispThumbnaile == 2) {
			int nIndex = ((TheApp) getApplication()).indexOfEOSItem(mEOSItemList, iEosItem);
			if (nIndex != -1) {
				if (nIndex == mnSelectItemIndex) {
					fDisplayed = true;
				}
			}
		}
		return fDisplayed;
	}
	
	
	//----------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------

	// LiveViewの終了を要求する (BUSYの場合はリトライ指定時のみ再要求する)
	void requestLvFinish(boolean ifRetry, final int in_nRCSessionID4Cmd) {
		requestLvFinish__putLog_request(ifRetry, in_nRCSessionID4Cmd);

		if( EOSCore.getInstance().getConnectedCamera() == null ) {
			requestLvFinish__putLog_camNotFound_requestCancel(ifRetry, in_nRCSessionID4Cmd);
		}
		else if( ! isSameSession(in_nRCSessionID4Cmd) ) {
			requestLvFinish__putLog_sessionChanged_requestCancel(ifRetry, in_nRCSessionID4Cmd);
		}
		else {

			// In movie mode no LiveView-off request is sent.
			if( ! isMovieMode() ) { //静止画

				// カメラとアプリの同時使用の場合のみ YieldUI する
				boolean IsYieldUI = ( EOSCore.getInstance().getConnectedCamera().getTypeOfCameraAppSyncUse() ==
						EOSCamera.EOSCameraAppSyncUseType.EOS_CAMERA_APP_CONCURRENT_USE ) ? true : false;
				
				// Liveview OFF
				mIsTryingLiveViewOn = false;
				EOSCore.getInstance().getConnectedCamera().liveView(false,
						getLiveViewRemoteState(),
						IsYieldUI,
						false,
						new EOSCamera.EOSCompleteOperation() {
							
							@Override
							public void handleComplete(EOSError eosError) {
								if( eosError.getErrorID() == 0 ) {
									// liveViewOFF成功
									putLog_noError(eosError);
								}
								else if( eosError.getErrorID() == 129 ) {
									// liveViewOFF失敗 - デバイスビジー エラー - BUSY の場合のみリトライする
									if( ! ifRetry ) {
										// リトライを指定せず呼び出された場合
										putLog_busyError_noRetry(eosError);
									}
									else if( ! isSameSession(in_nRCSessionID4Cmd) ) {
										// セッションが異なる状態になっている場合
										putLog_busyError_sessionChanged_retryCancel(eosError);
									}
									else {
										// 2000ms後にリトライさせる
										putLog_busyError_postRetry(eosError);
										mHandler.postDelayed(new Runnable() {
											@Override
											public void run()
											{
												requestLvFinish(true, in_nRCSessionID4Cmd);
											}
										}, 2000);
									}
								}
								else {
									// その他のエラーはリトライしない
									putLog_otherError_noRetry(eosError);
								}
							}
							
							private void putLog_noError(EOSError eosError) {
								if(ER4CC.isDEBUG()){
									String strLog = String.format("■requestLvFinish() - [成功]ライブプレビューの表示を切る"
											+ " - [CmdSessionID, NowSessionID]=(%d, %d)\n",
											in_nRCSessionID4Cmd,
											g_atomIntRCSessionID.get() );
									ER4CC.putLogCat(strLog);
								}
							}
							private void putLog_busyError_noRetry(EOSError eosError) {
								if(ER4CC.isDEBUG()){
									String strLog = String.format("■requestLvFinish() - [BUSYエラー]リトライなし"
											+ " - [CmdSessionID, NowSessionID]=(%d, %d)\n",
											in_nRCSessionID4Cmd,
											g_atomIntRCSessionID.get() );
									ER4CC.putLogCat(strLog);
								}
							}
							private void putLog_busyError_sessionChanged_retryCancel(EOSError eosError) {
								if(ER4CC.isDEBUG()){
									String strLog = String.format("■requestLvFinish() - [BUSYエラー]セッションIDが変化したのでリトライ中止"
											+ " - [CmdSessionID, NowSessionID]=(%d, %d)\n",
											in_nRCSessionID4Cmd,
											g_atomIntRCSessionID.get() );
									ER4CC.putLogCat(strLog);
								}
							}
							private void putLog_busyError_postRetry(EOSError eosError) {
								if(ER4CC.isDEBUG()){
									String strLog = String.format("■requestLvFinish() - [BUSYエラー]リトライ(postDelayed(2000ms))"
											+ " - [CmdSessionID, NowSessionID]=(%d, %d)\n",
											in_nRCSessionID4Cmd,
											g_atomIntRCSessionID.get() );
									ER4CC.putLogCat(strLog);
								}
							}
							private void putLog_otherError_noRetry(EOSError eosError) {
								if(ER4CC.isDEBUG()){
									String strLog = String.format("■requestLvFinish() - [想定外エラー(0x%08x)]リトライなし"
											+ " - [CmdSessionID, NowSessionID]=(%d, %d)\n",
											eosError.getErrorID(),
											in_nRCSessionID4Cmd,
											g_atomIntRCSessionID.get() );
									ER4CC.putLogCat(strLog);
								}
							}
						} );
			}
		}
	} //requestLvFinish()
	
	private void requestLvFinish__putLog_request(boolean ifRetry, int in_nRCSessionID4Cmd) {
		if(ER4CC.isDEBUG()){
			String strLog = String.format("■requestLvFinish() - LiveView 終了要求"
					+ " - retry=%b, [CmdSessionID, NowSessionID]=(%d, %d)\n",
					ifRetry,
					in_nRCSessionID4Cmd,
					g_atomIntRCSessionID.get() );
			ER4CC.putLogCat(strLog);
		}
	}

	private void requestLvFinish__putLog_camNotFound_requestCancel(boolean ifRetry, int in_nRCSessionID4Cmd) {
		if(ER4CC.isDEBUG()){
			String strLog = String.format("■requestLvFinish() - 接続中のカメラが存在しないのでリクエスト中止"
					+ " - retry=%b, [CmdSessionID, NowSessionID]=(%d, %d)\n",
					ifRetry,
					in_nRCSessionID4Cmd,
					g_atomIntRCSessionID.get() );
			ER4CC.putLogCat(strLog);
		}
	}

	private void requestLvFinish__putLog_sessionChanged_requestCancel(boolean ifRetry, int in_nRCSessionID4Cmd) {
		if(ER4CC.isDEBUG()){
			String strLog = String.format("■requestLvFinish() - セッションIDが変化したのでリクエスト中止"
					+ " - retry=%b, [CmdSessionID, NowSessionID]=(%d, %d)\n",
					ifRetry,
					in_nRCSessionID4Cmd,
					g_atomIntRCSessionID.get() );
			ER4CC.putLogCat(strLog);
		}
	}

	// LiveView・動画撮影を終了してから finish(); する
	void requestFinish() {
		if( ! ((TheApp)getApplication()).isCameraConnected() || ((TheApp)getApplication()).isCameraInManualCleaning() ) {
			finish();	// カメラ未接続またはクリーニング中は直ちにfinishする
		}
		else if( EOSCore.getInstance().getConnectedCamera().getDispInfoState() != 7
				&& mAsyncReleaseTask == null ) {	// 撮影中でない
			
			if( ! isMovieMode() ) { //静止画

				// カメラとアプリの同時使用の場合のみ YieldUI する
				boolean IsYieldUI = ( EOSCore.getInstance().getConnectedCamera().getTypeOfCameraAppSyncUse() ==
						EOSCamera.EOSCameraAppSyncUseType.EOS_CAMERA_APP_CONCURRENT_USE ) ? true : false;
				
				// Liveview OFF
				mIsTryingLiveViewOn = false;
				EOSCore.getInstance().getConnectedCamera().liveView(false,
						getLiveViewRemoteState(),
						IsYieldUI,
						false,
						new EOSCamera.EOSCompleteOperation() {
							
							// finish() runs only when LiveView-off succeeds. On any error the
							// activity stays open.
							@Override
							public void handleComplete(EOSError eosError) {
								if( eosError.getErrorID() == 0 ) {
									// liveViewOFF成功
									closeOptionLayout();
									finish();
								}
							}
						} );
			}
			else {
				// [動画]
				if(m_bMovieSw){
					// In movie mode, finish() does not wait for the movie switch to complete.
					switchMovieSw(false);
				}

				closeOptionLayout();	//念のため閉じておく
				finish();
			}
		}
	}


	void addDownloadThumbnailList(EOSItem eosItem) {
		
		// Duplicates are skipped. New items go to the front, so the most recently requested
		// thumbnail is fetched first.
		if( mDownloadThumbnailList.indexOf(eosItem) == -1 ) {
			mDownloadThumbnailList.add(0, eosItem);
		}
	}
	
	void createDownloadThumbnailThread() {
		
		mDownloadThumbnailList.clear();
		mfDownloadThumbnailThread = true;
		mDownloadThumbnailThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				while( mfDownloadThumbnailThread ) {
					
					if( mDownloadThumbnailList.size() > 0 ) {
						final EOSItem eosItem = mDownloadThumbnailList.get(0);
						mDownloadThumbnailList.remove(0);
						
						// The cancelObject lock is held across the whole download and its wait, so
						// code synchronizing on it blocks until the current thumbnail finishes.
						synchronized(cancelObject) {
							// Only items with no thumbnail path and download state NONE are
							// fetched.
							if( eosItem != null &&
									EOSCore.getInstance().getConnectedCamera() != null
									&& eosItem.getThumbnailPath() == null
									&& eosItem.getDownloadStateThumbnail() == EOSItem.DownloadState.EOS_DOWNLOAD_STATE_NONE ) {
								mIsDownloadFinished = false;
								EOSError eosError = EOSCore.getInstance().getConnectedCamera().downloadThumbnail(eosItem, false,
										new EOSCamera.EOSCompleteOperation() {
											
											@Override
											public void handleComplete(EOSError eosError) {
												// BUSYの場合は再度キューに積む
												if( eosError.getErrorID() == 129 ) {
													addDownloadThumbnailList(eosItem);
												}
												mIsDownloadFinished = true;
											}
										});
								// If the request itself fails, the callback may not fire, so set
								// the flag here or the wait loop below would never end. A BUSY
								// item is queued again.
								if( eosError.getErrorID() != 0 ) {
									mIsDownloadFinished = true;
									if( eosError.getErrorID() == 129 ) {
										addDownloadThumbnailList(eosItem);
									}
								}
								// ダウンロード完了を待つ
								while( ! mIsDownloadFinished ) {
									try {
										Thread.sleep(10);
									} catch (InterruptedException e) {
									}
								}
							}
						}
					} else {
						try {
							// An empty queue is polled every 1 ms.
							Thread.sleep(1);
						} catch (Exception e) {
						}
					}
				}
			}
		});
		mDownloadThumbnailThread.start();
	}

	void joinDownloadThumbnailThread() {
		
		mDownloadThumbnailList.clear();
		// Clearing the flag ends the loop after the item in progress. The thread is not waited
		// for.
		mfDownloadThumbnailThread = false;
		mDownloadThumbnailThread = null;
	}
	
	void setLiveViewModeSuspend() {

		// A mode is sent only while remote LiveView is on and the mode differs, which avoids
		// redundant commands.
		if( ((TheApp)getApplication()).isCameraConnected() &&
			EOSCore.getInstance().getConnectedCamera().getLiveViewState().getRemoteState() != 0 &&
			EOSCore.getInstance().getConnectedCamera().getLiveViewState().getLiveViewMode() != 2 ) {
			
			EOSCore.getInstance().getConnectedCamera().setLiveViewMode(2);
		}
	}

	void setLiveViewModeNormal() {

		if( ((TheApp)getApplication()).isCameraConnected() &&
			EOSCore.getInstance().getConnectedCamera().getLiveViewState().getRemoteState() != 0 &&
			EOSCore.getInstance().getConnectedCamera().getLiveViewState().getLiveViewMode() != 0 ) {
			
			EOSCore.getInstance().getConnectedCamera().setLiveViewMode(0);
		}
	}

	// レンズを駆動し、コマンド表示をフェードアウトさせる
	void driveLens(int inLensDirection, int inStep) {
		
		if( ((TheApp)getApplication()).isCameraConnected() ) {
			EOSCore.getInstance().getConnectedCamera().driveLens(inLensDirection, inStep, false, new EOSCamera.EOSCompleteOperation() {
				@Override
				public void handleComplete(EOSError eosError) {
				}
			});
		}
		
		// The indicator fades out even when no camera is connected and no lens command was sent.
		mHandler.post(new Runnable() {
			@Override
			public void run()
			{
				final AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
				animation.setDuration(500);
				CaptureActivity.this.mfCmdIndicatorView.startAnimation(animation);
				animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// Drop the finished animation so the view does not keep a reference to it.
						CaptureActivity.this.mfCmdIndicatorView.setAnimation(null);
					}
				});
			}
		});
	}

	
	// 画面の対角サイズ(インチ)を返す
	float GetDisplayInch() {
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Example: 1080x1920 pixels at 440 dpi gives 2.45 and 4.36 inches, so the diagonal is
		// about 5.0 inches.
		float wi = (float) dm.widthPixels / (float) dm.xdpi;
		float hi = (float) dm.heightPixels / (float) dm.ydpi;
		float di = (float) Math.sqrt(wi * wi + hi * hi);
		
		return di;
	}
	
	
	// デコードする画像ファイルのパスを返す (RAW以外でカメラがMPF対応ならMPFのパス)
	String getImageFilePathByCamera(EOSItem eosItem){
		
		String imageFilePath;
		
		// The pattern matches ".cr2" in any letter case anywhere in the name, not only as the
		// extension.
		boolean isRaw = eosItem.getItemName().matches(".*\\.[cC][rR]2.*");	// 注意！：".cr2"
		if( ! isRaw &&
			EOSCore.getInstance().getConnectedCamera().getIsSupportMPF() ) {
			
			imageFilePath = eosItem.getMpfPath();
		}
		else {
			imageFilePath = eosItem.getImagePath();
		}
		
		return imageFilePath;
	}
	
}

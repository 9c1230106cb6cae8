/*
 * Shows the progress of images pushed from a camera: a preview thumbnail with an overlay, a
 * progress bar and a "receiving / transcoding (n / total)" label. In onResume it registers itself
 * with PushEventNotifier. The notifier's callbacks (pushStart, receptionTotalCount,
 * receptionThumbnail, receptionOriginal, pushEnd) write shared state into CmnUtil: the during-push
 * flag, index, progress, save counts and push path. The view is then redrawn from that state,
 * partly through runnables posted to handlerPush. The reception callbacks do nothing unless the
 * during-push flag is set; pushStart sets it and pushEnd clears it. When a push ends while app
 * status is on, or when neither flag is set, control passes to PushSingleImageActivity, or to the
 * splash screen if no thumbnails exist.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.fenrovex.ic.camcomapp.cw.R;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraStatusType;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataType;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PushEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PushReceptionListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PushStartEndListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ReceptionThumbnailData;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.share.util.ImageOverView;
import jp.co.fenrovex.ic.camcomapp.share.util.ViewEventListener;

/**
 * 画像受信状態画面 アクティビティクラス
 */
public class PushReceptionActivity extends BaseActivity
						      			 implements PushStartEndListener, PushReceptionListener, ViewEventListener {

	// デバッグ用
	private static boolean DEBUG = CmnUtil.getLogStatus();
	private static String TAG = PushReceptionActivity.class.getSimpleName();

	// カメラ情報
	private static CameraInfo cameraInfo = CameraInfo.getInstance();

	// Activityが戻るフラグ
	private static boolean homeFlg;

	// Handler(UI Threadでの実行用)
	private final Handler handlerPush = new Handler();

	// 画像受信中文字列
	private static String rp;
	// トランスコード中文字列
	private static String rpTranscode;

	// 各種パーツ
	// プレビュー画像
	private ImageView img_picture;
	// 小メーター
	private ProgressBar prg_wait;
	// 受信中・トランスコード中文字列
	private TextView txt_reception;
	// ProgressBar
	private ProgressBar prg_reception;
	// 画像Over
	private ImageOverView img_over;

	// 受信途中のサムネイルデータ
	private ReceptionThumbnailData currentReceptionThumbnailData;
	private ReceptionThumbnailData getCurrentReceptionThumbnailData() {
		return currentReceptionThumbnailData;
	}
	private void setCurrentReceptionThumbnailData(ReceptionThumbnailData currentReceptionThumbnailData) {
		this.currentReceptionThumbnailData = currentReceptionThumbnailData;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (DEBUG) {
			Log.v(TAG, "onCreate");
		}
		CmnUtil.setApplicationContext(this.getApplicationContext());

		setContentView(R.layout.push_reception);
		CmnInfo cmnInfo = CmnInfo.getInstance();
		if (!cmnInfo.isTabletDevice()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// 設定値画面からのリターンなら
		if (getIntent().getBooleanExtra("PUSH_WAIT_ACTIVITY", false)) {
			if(DEBUG) {
				Log.i(TAG, "onCreate() PUSH_WAIT_ACTIVITY is false");
			}
			// This is the return-from-settings path: SettingActivity is reopened with the same
			// extra. homeFlg is cleared first so that the coming onPause leaves app status on. The
			// view fields are not bound on this path.
			homeFlg = false;
			Intent intent = new Intent(this, SettingActivity.class);
			intent.putExtra("PUSH_WAIT_ACTIVITY", true);
			this.startActivity(intent);
			// Below API 14 this activity is finished instead of being kept under the new one.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				this.finish();
			}
		} else if(CmnUtil.getAppStatus() || CmnUtil.getDuringPush()) {
			// The camera must be running before the progress views are set up.
			if (cameraInfo.getStatus() == CameraStatusType.RUN) {	// カメラ電源 ON
				CmnUtil.setAppStatus(true);

				// The view fields are bound only in this branch, and onResume,
				// onConfigurationChanged and the callbacks use them.
				img_picture = (ImageView)findViewById(R.id.img_picture);
				prg_wait = (ProgressBar)findViewById(R.id.prg_wait);
				txt_reception = (TextView)findViewById(R.id.txt_reception);
				prg_reception = (ProgressBar)findViewById(R.id.prg_reception);
				img_over = (ImageOverView)findViewById(R.id.img_picture_over);
				setCurrentReceptionThumbnailData(null);
				
				// App status is on but no push is in progress, so the images are already saved and
				// a success dialog is shown at once.
				if (CmnUtil.getAppStatus() && !CmnUtil.getDuringPush()) {
					// 保存完了ダイアログを表示する
					CmnUtil.showSaveEnd(this, false, false, false, CmnUtil.SaveResultStatus.SUCCESS);
				}
			} else {	// カメラ電源OFF
				if (DEBUG) {
					Log.i(TAG, "onCreate() not run camera status");
				}
				setCurrentReceptionThumbnailData(null);
				// The camera is not running, so the splash screen is opened with mode 1.
				SplashBaseActivity.showSplashBaseActivity(this, 1);
			}
		} else {
			if (DEBUG) {
				Log.i(TAG, "onCreate() during push");
			}
			// 一度も画像を受信せずにAppStatus=FALSEになった場合はPushSingleImageActivityを呼び出す
			showPushSingleImageActivity(null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (DEBUG) {
			Log.v(TAG, "onResume");
		}

		if (CmnUtil.getAppStatus() || CmnUtil.getDuringPush()) {
			// Activity内で使用するコンテキストセット
			CmnUtil.setContext(this);

			try {
				// The spinners are shown only when the settings screen is not active.
				if (!CmnUtil.getSettingStatus()) {
					prg_wait.setVisibility(View.VISIBLE);
					prg_reception.setVisibility(View.VISIBLE);
				}
	
				rp = getResources().getString(R.string.PushImage_UILabel_ReceiveImageOnNow);
				rpTranscode = getResources().getString(R.string.Common_UILabel_TranscodeOnNow);
	
				// A push may have advanced while the screen was paused, so the bar and label are
				// rebuilt from the CmnUtil values.
				if (CmnUtil.getDuringPush()) {
					updateProgressState();
				}

				// From here on, leaving through onPause counts as a real exit and clears app
				// status.
				homeFlg = true;
				
				if (cameraInfo.getStatus() == CameraStatusType.RUN) {	// カメラ電源 ON
					CmnUtil.setAppStatus(true);
				}

				// リスナー登録
				PushEventNotifier.getInstance().setPushReceptionListener(this);
				PushEventNotifier.getInstance().setPushStartEndListener(this);
				// onPause recycled the previous preview bitmap, so the kept thumbnail is redrawn
				// by decoding the file at the stored push path again.
				updateProgressThumbnail(getCurrentReceptionThumbnailData());
			
			} catch (Exception e) {
				// Any failure is only logged and the screen stays as it is.
				e.printStackTrace();
				if (DEBUG) {
					Log.e(TAG, "onResume exception message=" + e.getLocalizedMessage());
				}
			}
		} else {
			if (DEBUG) {
				Log.i(TAG, "onResume() during push");
			}
			// 一度も画像を受信せずにAppStatus=FALSEになった場合はPushSingleImageActivityを呼び出す
			showPushSingleImageActivity(null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (DEBUG) {
			Log.v(TAG, "onPause() homeFlg=" + homeFlg);
		}

		// App status is cleared only when onResume armed homeFlg and no in-class navigation reset
		// it.
		if (homeFlg) {
			CmnUtil.setAppStatus(false);
		}
		
		// The preview bitmap is recycled on every pause; onResume decodes it again.
		clearPreviewPicture();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (DEBUG) {
			Log.v(TAG, "onConfigurationChanged");
		}

		// The image is resized for the new display size only when one is currently shown.
		if (img_picture.getVisibility() == View.VISIBLE
			  && img_picture.getDrawable() != null) {
			adjustImageViewSize();
		}
	}

	@Override
	protected boolean isPushKeepActivity() {

		return false;
	}
	
	/**
	 * プレビュー画像をクリアする
	 */
	private void clearPreviewPicture() {
		if (img_picture != null) {
			Drawable image = img_picture.getDrawable();
		
			if (null != image) {
				// The cast relies on the drawable having been set through setImageBitmap, which is
				// how updateProgressThumbnail sets it.
				Bitmap currentBmp = ((BitmapDrawable)image).getBitmap();
	
				if (currentBmp != null) {
					// After recycle the bitmap can no longer be drawn, so the drawable is also
					// detached from the view.
					currentBmp.recycle();
				}
				img_picture.setImageDrawable(null);
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true consumes the event. Back is consumed only on key-up; key-down still
		// reaches super. The search key and a long-press of MENU are always consumed.
		boolean result = false;

		// 戻るキー、検索キーは無効
		// MENUキー長押しは無効
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)||
		    ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS &&
					event.getKeyCode() == KeyEvent.KEYCODE_MENU) ||
					event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {

			result = true;
		} else {
			result = super.dispatchKeyEvent(event);
		}

		return result;
	}
	
	/* (非 Javadoc)
	 * CameraEventListener.disconnect()
	 */
	@Override
	public void disconnect() {
		// The base class handles the disconnect first; here only the save counters are zeroed.
		super.disconnect();

		if (DEBUG) {
			Log.v(TAG, "disconnect");
		}

		try {
			CmnUtil.resetSaveCount();

		} catch (Exception e) {
			e.printStackTrace();
			if (DEBUG) {
				Log.e(TAG, "disconnect exception message=" + e.getLocalizedMessage());
			}
		}
	}

	/* (非 Javadoc)
	 * CameraEventListener.noticeDisconnect()
	 */
	@Override
	public void noticeDisconnect() {
		// ダイアログ表示しないので何もしない
		if (DEBUG) {
			Log.v(TAG, "noticeDisconnect");
		}
	}

	/* (非 Javadoc)
	 * PushStartEndListener.pushStart()
	 */
	@Override
	public void pushStart() {

		if (DEBUG) {
			Log.v(TAG, "pushStart");
		}

		try {
			// カメラの画像転送ステータス判定
			if (CmnUtil.getBlockCameraStatus()) {
				if (DEBUG) {
					Log.i(TAG, "block push !!");
				}
				return;
			} else {
				// Setting the during-push flag is what opens the gate for the reception callbacks.
				// When the camera status is blocked, the method returns early and the flag keeps
				// its previous value.
				CmnUtil.setDuringPush(true);
				CmnUtil.resetSaveCount();
				CmnUtil.setNoSaveChange(false);
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (DEBUG) {
				Log.e(TAG, "pushStart exception message=" + e.getLocalizedMessage());
			}
		}
	}

	/* (非 Javadoc)
	 * PushStartEndListener.pushEnd(int, int, boolean)
	 */
	@Override
	public void pushEnd(int total, int index, boolean endFlag) {

		if (DEBUG) {
			Log.v(TAG, "pushEnd(Total:" + total + ", Index:" + index + ", EndFlag:" + endFlag + ")");
		}

		try {
			// カメラの画像転送ステータス判定
			if (!CmnUtil.getDuringPush()) {
				if (DEBUG) {
					Log.i(TAG, "duringPush==false !!");
				}
			} else {
				// The flag is cleared before any UI work so that late reception callbacks are
				// dropped.
				CmnUtil.setDuringPush(false);

				// A copy is made because the anonymous Runnable can capture only final or
				// effectively final locals.
				final boolean fEndFlag = endFlag;

				handlerPush.post(new Runnable() {
					@Override
					public void run() {
						// The bar is filled to its max so it shows complete whatever the last
						// progress value was.
						int max = prg_reception.getMax();

						prg_reception.setProgress(max);

						// 保存完了ダイアログを表示する
						if (!CmnUtil.getAppStatus()) {
							// With app status off, a final push shows the success dialog, and a
							// non-final push only resets the counters.
							if (fEndFlag) {
								CmnUtil.showSaveEnd(PushReceptionActivity.this, false, false, true, CmnUtil.SaveResultStatus.SUCCESS);
							} else {
								CmnUtil.resetSaveCount();
							}
						}
						
						prg_wait.setVisibility(View.INVISIBLE);
						prg_reception.setVisibility(View.INVISIBLE);
					}
				});

				// This check runs now on the calling thread, not inside the posted runnable. With
				// app status on, a non-final push resets the counters and control moves to the
				// single-image screen.
				if (CmnUtil.getAppStatus()) {
					if (!fEndFlag) {
						CmnUtil.resetSaveCount();
					}
					showPushSingleImageActivity(null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (DEBUG) {
				Log.e(TAG, "pushEnd exception message=" + e.getLocalizedMessage());
			}
		}
	}

	/* (非 Javadoc)
	 * PushReceptionListener.receptionThumbnail(int, int, ReceptionThumbnailData, String)
	 */
	@Override
	public void receptionThumbnail(int number, int index, ReceptionThumbnailData thumbnailData, String path) {

		if (DEBUG) {
			Log.v(TAG, "receptionThumbnail(number:"+ number 
					+ ", index:" + index
					+ ", type:" + thumbnailData.getType() 
					+ ", originalWidth:" + thumbnailData.getOriginalWidth()
					+ ", originalHeight:" + thumbnailData.getOriginalHeight()
					+ ", geotag:" + thumbnailData.isGeotag()
					+ ", captureTime:" + thumbnailData.getCaptureTime()
					+ ", path:" + path + ")");
		}

		try {
			// 画像受信中以外の場合は何もしない
			if (!CmnUtil.getDuringPush()) {
				if (DEBUG) {
					Log.i(TAG, "duringPush==false !!");
				}
				return;
			}

			// サムネイルパスが取得できなかった場合は動画エラーの可能性あり
			boolean isSuccess = true;
			// A null or empty thumbnail path counts as a failed save; for a movie this marks a
			// possible movie error.
			if (path == null || path.equals("")) {
				isSuccess = false;
			}

			// 動画サムネイルの種別
			boolean isMovie = false;
			if (thumbnailData.getType() == DataType.MOVIE_DATA
					|| thumbnailData.getType() == DataType.MP4_DATA) {
				isMovie = true;
			}
			// The total and the success or error tally are updated before the preview so that the
			// counters stay in step with every thumbnail received.
			CmnUtil.setTotalSaveCount(number);
			CmnUtil.updateErrorSaveCount(isSuccess, isMovie);

			// The path is stored in CmnUtil, not in this object, so updateProgressThumbnail and a
			// later onResume read it from there.
			CmnUtil.setPushPath(path);

			if (DEBUG) {
				Log.v(TAG, "receptionThumbnail geotag=" + thumbnailData.isGeotag());
			}
			setCurrentReceptionThumbnailData(thumbnailData);
			
			updateProgressThumbnail(getCurrentReceptionThumbnailData());
			
		} catch (Exception e) {
			e.printStackTrace();
			if (DEBUG) {
				Log.e(TAG, "receptionThumbnail exception message=" + e.getLocalizedMessage());
			}
		}
	}

	/* (非 Javadoc)
	 * PushReceptionListener.receptionOriginal(int, int, int, int, boolean, String)
	 */
	@Override
	public void receptionOriginal(int number, int index, int total, int progress, boolean preparing, String path) {

		if (DEBUG) {
			Log.v(TAG, "receptionOriginal(number:"+ number
					+ ", index:" + index
					+ ", total:" + total
					+ ", progress:" + progress
					+ ", path:" + path + ")");
		}

		try {
			// 画像受信中以外の場合は何もしない
			if (!CmnUtil.getDuringPush()) {
				if (DEBUG) {
					Log.i(TAG, "duringPush==false !!");
				}
				return;
			}

			//画像INDEX変更チェック(DL中⇒変換中に変更の場合に表示文字列戻し)
			int pushIndex = CmnUtil.getPushIndex();
			// When the image index changes, the phase is reset to NEUTRAL before
			// updateGettingPhase runs. This returns the label from the transcoding text to the
			// start state for the new image.
			if(pushIndex != index) {
				gettingPhase = GettingPhase.NEUTRAL;
			}

			updateGettingPhase(preparing);

			// The index is stored only after the comparison above, so the next call compares
			// against this image.
			CmnUtil.setPushIndex(index);
			CmnUtil.setPushProgress(progress);
			CmnUtil.setTotalSaveCount(number);

			// The redraw is posted to handlerPush rather than run directly.
			handlerPush.post(new Runnable() {
				@Override
				public void run() {
					updateProgressState();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			if (DEBUG) {
				Log.e(TAG, "receptionOriginal exception message=" + e.getLocalizedMessage());
			}
		}
	}

	/* (非 Javadoc)
	 * PushReceptionListener.receptionTotalCount(int, int)
	 */
	@Override
	public void receptionTotalCount(int number, int index) {

		if (DEBUG) {
			Log.v(TAG, "receptionTotalCount(number:" + number
					+ ", index:" + index + ")");
		}

		try {
			// 画像受信中以外の場合は何もしない
			if (!CmnUtil.getDuringPush()) {
				if (DEBUG) {
					Log.i(TAG, "duringPush==false !!");
				}
				return;
			}

			// A new batch starts: index and progress are zeroed, the counters reset and the new
			// total stored.
			CmnUtil.setPushIndex(0);
			CmnUtil.setPushProgress(0);
			CmnUtil.resetSaveCount();
			CmnUtil.setTotalSaveCount(number);
			gettingPhase = GettingPhase.NEUTRAL;
			
			// With index 0 this sets the bar's max but leaves the label text unchanged, because
			// updateProgressState writes text only for an index above 0.
			updateProgressState();	// 受信枚数(1/4等の表示)を更新

		} catch (Exception e) {
			e.printStackTrace();
			if (DEBUG) {
				Log.e(TAG, "receptionTotalCount exception message=" + e.getLocalizedMessage());
			}
		}
	}

	/**
	 * サムネイル画像を更新する
	 * @param thumbnailData 受信途中のサムネイルデータ
	 */
	private void updateProgressThumbnail(ReceptionThumbnailData thumbnailData) {
		if (thumbnailData == null) {
			if (DEBUG) {
				Log.v(TAG, "updateProgressThumbnail : thumbnailData is null.");
			}
			return;
		}
		
		// The path comes from CmnUtil, not from thumbnailData; a null or empty path leaves the
		// current preview as it is.
		String path = CmnUtil.getPushPath();
		if (path == null || path.equals("")) {
			return;
		}

		// 画像が壊れている場合
		if ("Push Image Broken".equals(path)) {
			// 画像を壊れたデータに置き換える
			Bitmap brokenBmp = CmnUtil.getResourcesBitmap(
					getResources(), R.drawable.acwcm_14, true);
			// The path "Push Image Broken" marks a broken image, and a bundled bitmap is shown
			// instead. The overlay gets that bitmap's size as both display and original size, -1.0
			// as capture time and flag 0.
			img_picture.setImageBitmap(brokenBmp);
			
			// オーバーレイ位置を表示
			img_over.invalidateOver(
					brokenBmp.getWidth(), brokenBmp.getHeight(),
					brokenBmp.getWidth(), brokenBmp.getHeight(),
					-1.0,
					0);
			adjustImageViewSize();
			return;
		}

		// Bitmapデータ取得
		Bitmap bitmap;
		bitmap = BitmapFactory.decodeFile(path);
		// If decoding fails, the method returns before clearing, so the previous preview stays
		// visible.
		if (bitmap == null) {
			return;
		}
		// The old bitmap is recycled only after the new one has decoded.
		clearPreviewPicture();
		img_picture.setImageBitmap(bitmap);

		// オーバーシュート領域位置調整
		if (DEBUG) {
			Log.v(TAG, "updateProgressThumbnail geotag=" + thumbnailData.isGeotag());
		}
		int    overViewFlg      = 0;
		double capturedDatetime = thumbnailData.getCaptureTime () ;
		// The overlay gets both the decoded thumbnail size and the original image size, along with
		// the capture time.
		img_over.invalidateOver(bitmap.getWidth(),
								bitmap.getHeight(),
								thumbnailData.getOriginalWidth(),
								thumbnailData.getOriginalHeight(),
								capturedDatetime,
								overViewFlg);
		adjustImageViewSize();
	}

	private void adjustImageViewSize(){
		Drawable img = img_picture.getDrawable();
		if (img == null) {
			return;
		}

		int imgWidth = img.getMinimumWidth();
		int imgHeight = img.getMinimumHeight();
		// A zero dimension would make the scale division below divide by zero, so the method
		// returns.
		if (imgWidth == 0 || imgHeight == 0) {
			return;
		}

		WindowManager w = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display dp = w.getDefaultDisplay();
		int baseWidth = dp.getWidth();
		int baseHeight = dp.getHeight();

		// ステータスバーの高さを省く
		int statusBarHeight = CmnUtil.getStatusBarHeight();
		// テキストバーの高さを省く
		int textBarHeight = txt_reception.getHeight();
		// プログレスバーの高さを省く
		int progressBarHeight = prg_reception.getHeight();

		// ドロップシャドウの分を省く
		Resources resources = getResources();
		int dropRadius = resources.getDimensionPixelSize(R.dimen.dropShadow);
		int padding = dropRadius * 2;
		// The space left for the image is the display height minus the status bar, the label, the
		// progress bar and a drop shadow on both sides (radius × 2).
		baseHeight = baseHeight - statusBarHeight - textBarHeight - progressBarHeight - padding;

		if (baseWidth == 0 || baseHeight == 0) {
			return;
		}

		int dispWidth;
		int dispHeight;
		// The aspect ratios are compared by cross-multiplying, with no division. Example: a
		// 1080×1500 area with a 640×480 image gives 518400 < 960000. The image is width-limited,
		// so it is shown at 1080 × (1080·480/640) = 1080×810.
		if (baseWidth * imgHeight < baseHeight * imgWidth) {
			dispWidth = baseWidth;
			dispHeight = (baseWidth * imgHeight) / imgWidth;
		} else {
			dispHeight = baseHeight;
			dispWidth = (baseHeight * imgWidth) / imgHeight;
		}

		// The image is centred at the computed size; these layout params assume the parent is a
		// FrameLayout.
		FrameLayout.LayoutParams imageLayout = new FrameLayout.LayoutParams(dispWidth, dispHeight, Gravity.CENTER);
		img_picture.setBackgroundColor(getResources().getColor(R.color.SingleBackground));
		img_picture.setLayoutParams(imageLayout);

		img_picture.setVisibility(View.VISIBLE);
		img_picture.invalidate();
	}

	@Override
	public void viewDrawnNotify(View aView) {
		// Before layout, getHeight on the label and the bar returns 0. Resizing again once a view
		// has been drawn uses their real heights.
		adjustImageViewSize();
	}

	/**
	 * 受信中&変換中プログレス表示を更新する
	 */
	private void updateProgressState() {
		// The index is the numerator and the total save count the denominator; a total of 0 means
		// nothing to show yet.
		int molecule = CmnUtil.getPushIndex();
		int progress = CmnUtil.getPushProgress();
		int denominator = CmnUtil.getTotalSaveCount();

		if (denominator == 0) {
			if (DEBUG) {
				Log.i(TAG, "updateProgressState() denominator = 0");
			}
			return;
		}

		// Each image gets 100 units of the bar. For example, 4 images give max 400, and progress
		// 250 fills it to 62.5%.
		prg_reception.setMax(denominator*100);
		prg_reception.setProgress(progress);

		// The label is written only for an index above 0. NEUTRAL gives just " ( 2 / 4 )",
		// TRANSCORDING puts the transcoding text before the count, and any other phase the
		// receiving text.
		if (molecule > 0) {
			//変換・DL文字列判定
			String dispMessage;
			if (gettingPhase == GettingPhase.NEUTRAL) {
				dispMessage = "";
			} else if (gettingPhase == GettingPhase.TRANSCORDING) {
				dispMessage = rpTranscode;
			} else {
				dispMessage = rp;
			}
			dispMessage += " ( " + molecule + " / " + denominator + " )";

			txt_reception.setText(dispMessage);
		}
	}

	/**
	 * Push時受信時のプレビュー画像表示画面
	 */
	public void showPushSingleImageActivity( View v ) {
		if (DEBUG) {
			Log.v(TAG, "showPushSingleImageActivity");
		}

		// ステータスバーの高さを取得
		CmnUtil.setStatusBarHeight(this);

		// The preview position is the last thumbnail, size − 1; an empty list gives -1 and leads
		// to the splash screen with mode 3.
		int lastPosition = DataManager.getInstance().pushThumpathList.size();
		lastPosition--;
		PushSingleImageActivity.setPreviewPosition(lastPosition);

		// Cleared so that the pause caused by this navigation does not turn app status off.
		homeFlg = false;
		// 取り込みデータが一つも無い場合はSplashActivity
		if (lastPosition < 0) {
			SplashBaseActivity.showSplashBaseActivity(this, 3);
		} else {
			Intent intent = new Intent(this, PushSingleImageActivity.class);
			this.startActivity(intent);		
		}
		
		// Android 4.0未満ならActivity終了
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) { // 4.0      = API ver. 14
			this.finish();
		}
		// The kept thumbnail is dropped so that a later onResume does not redraw a stale preview.
		setCurrentReceptionThumbnailData(null);
	}

	@Override
	public RequestCommand.RequestSrcType getRequestSrcType() {

		// Tags commands from this screen with the PUSHRECEPTION source type.
		return RequestCommand.RequestSrcType.PUSHRECEPTION;
	}
}

package jp.co.fenrovex.ic.eos.eosremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSItem;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.fenrovex.ic.camcomapp.share.util.ToastUtil;

public class CaptureActivity extends Activity implements EOSEventListener, PictureViewSlideView.PictureViewSlideViewI, CaptureReleaseButton.CaptureReleaseButtonI, PowerZoomSettingView.PowerZoomSettingListener {

  /** Activityの状態フラグ(フォアグランドの場合はtrue) */
  static boolean mIsForeground = false;

  /** RC連携デバッグ用カウント：onResume() */
  private int m_nCount4onResume = 0;

  /** RC連携デバッグ用セッションID */
  private static AtomicInteger g_atomIntRCSessionID = new AtomicInteger();

  /** 共有データオブジェクトへの参照。 */
  private TheApp m_app = null;
  /** 画面回転ロックメニュー操作用。 */
  private TextView m_textView4MenuItem_rotateLock;
  /** ナビゲーションメニュー操作用。 */
  private View m_view4NaviMenu;

  /** 内部状態保存用：動画撮影。 */
  private boolean   m_bMovieSw      = false;
  /** 内部状態保存用：ライブビュー。(0以外:ON) */
  private int       m_nSaveDispLivePreview;

  /** メッセージダイアログ。 */
  private AlertDialog m_alertDialog;

  /** PV用スライドビュー。 */
  PictureViewSlideView mSlideView;

  /** PowerZoom設定View */
  PowerZoomSettingView mPzView;

  /** リモートライブビュー表示状態。 */
  Integer   mnDispLivePreview;
  /** リモートレリーズモード設定値（キー: "keyRemoteHalfRelease"）。 */
  Integer   mnReleaseMode;
  /** リモートプレビューエリアサイズ設定値（キー: "keyRemotePreviewAreaSize"）。 */
  Integer   mnPreviewAreaSize;
  /** リモートプレビュー情報表示設定値（キー: "keyRemoteDispInformation"）。 */
  Integer   mnDispInformation;
  /** リモートサムネイル表示設定値。 */
  Integer   mnDispThumbnaile;
  /** リモート設定表示／非表示設定値。 */
  Integer   mnDispProperty;
  /** リモート設定表示／非表示タイプ設定値。 */
  Integer   mnDispPropertyType;
  /** リモートプレビュー回転設定値。 */
  Integer   mnPreviewRotateAngle;
  /** リモート画面回転ロック設定値（キー: "keyRemoteRoateLock"）。 */
  Integer   mnRoateLock;
  /** リモートBulbモード設定値（キー: "keyRemoteBulbLongtap"）。 */
  Integer   mnBulbMode;
  /** リモート動画撮影モード設定値。 */
  Integer   mnMovieMode;

  /** コンフィグチェンジ処理用 */
  private boolean m_bConfigurationChangedNow = false;

  /** 設定画面への遷移(メニューから) フラグ */
  private boolean m_bTransision2SettingActivity;

  /** レリーズボタン押下フラグ */
  boolean mfReleaseButtonPushed;
  /** 動画スイッチロックフラグ */
  boolean mIsLockMovieSw;
  /** シャッター幕の状態遷移チェック用 */
  int     mPreDistStatus;
  /** onResume中フラグ */
  private boolean m_bResume = false;
  /** バックグラウンド遷移フラグ */
  boolean mIsBackground = false;

  /** リモートレリーズ＆Bulbモードタスク用オブジェクト。 */
  AsyncReleaseTask mAsyncReleaseTask;
  /** リモートサムネイル取得スレッド用オブジェクト。 */
  AsyncDownloadRequestTask mAsyncDownloadRequestTask;
  /** サムネイル保持用リスト。 */
  List<EOSItem> mEOSItemList;

  /** プロパティコントロール管理マップ。キーはプロパティID */
  Map<Integer, PropertyControl> mPropCtrlMap;
  /** ライブ表示の On/Off 切替可否 */
  boolean mCanUserSwitchLVOnOff;
  /** 動画モード対応フラグ */
  boolean isSupportedMovieMode;
  /** 電池・撮影可能枚数更新フラグ */
  boolean mIsUpdateLimitStatus;
  /** ライブビューON接続処理中フラグ */
  boolean mIsTryingLiveViewOn;

  private boolean m_isExecMovieSw = false;

  @Override
  protected void onResume()
  {
    String strDbgHeader = "";
    super.onResume();

    m_nCount4onResume ++;     // 1スタート

    // 最初に宣言
    m_bResume = true;

    // RC連携デバッグ用セッションID更新(onResume()の時のみ)
    int nRCSessionID = g_atomIntRCSessionID.incrementAndGet();

    // foreground を表す
    mIsForeground = true;

    if (ER4CC.isDEBUG()) {

      ToastUtil.showToast(this, String.format("RCSessionID = %d", nRCSessionID), Toast.LENGTH_LONG, false);

      strDbgHeader = String.format("[ERRC画面]onResume(RCSessionID=%d, count=%d)", nRCSessionID, m_nCount4onResume);
      String strLog = ER4CC.getDbgStr_isCameraConnected();
      ER4CC.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
    }

    TheApp app = (TheApp) getApplication();
    app.notifyActivityResumed();

    // 初期化
    mnPreviewAreaSize  = Integer.valueOf(0);
    mnPreviewRotateAngle = Integer.valueOf(0);
    mnRoateLock  = Integer.valueOf(0);
    mnDispLivePreview  = Integer.valueOf(0);
    m_isExecMovieSw = false;

    mnDispInformation  = Integer.valueOf(1);
    mnDispThumbnaile = Integer.valueOf(0);
    mnDispProperty = Integer.valueOf(0);
    mnDispPropertyType = Integer.valueOf(0);
    mnReleaseMode = Integer.valueOf(1);
    mnMovieMode = Integer.valueOf(0);
    mnBulbMode = Integer.valueOf(0);
    mIsBackground = false;

    // 動画撮影対応判定
    if (((TheApp) getApplication()).isCameraConnected()) {
      // When no camera is connected these flags keep whatever value they had from the previous
      // resume.
      isSupportedMovieMode = isSupportMovieMode();
    }
    // ライブビューのステータスを読み込む
    if (((TheApp) getApplication()).isCameraConnected()) {
      // Any remote state other than 0 is stored as 1, so mnDispLivePreview is only ever 0 or 1
      // here.
      mnDispLivePreview = Integer.valueOf((EOSCore.getInstance().getConnectedCamera().getLiveViewState().getRemoteState() == 0) ? 0 : 1);
    }
    if (((TheApp) getApplication()).isCameraConnected()) {
      mCanUserSwitchLVOnOff = EOSCore.getInstance().getConnectedCamera().getTypeOfUserHadlingLvOnOff() == 1;
    }

    // Cleared on every resume, so the next pause counts as background unless the menu sets this
    // again.
    m_bTransision2SettingActivity = false;

    // サムネイルダウンロードスレッド生成
    createDownloadThumbnailThread();

    // mEOSItemList must already exist. When it is empty the button is built with no thumbnail.
    if (mEOSItemList.size() <= 0) {
      // ホームボタン作成
      createThumbButtonImage(null);
    }

    // 「遠隔撮影＞エリア・操作設定」の設定値を反映
    SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    {
      // The preference reads overwrite the defaults set above. Only rotate angle, thumbnail,
      // property display and movie mode keep their reset values.
      Boolean fPrefHalfRelease = sPref.getBoolean("keyRemoteHalfRelease", false);
      mnReleaseMode = Integer.valueOf((fPrefHalfRelease) ? 1 : 0);
      Boolean fPrefBulbLongtap = sPref.getBoolean("keyRemoteBulbLongtap", false);
      mnBulbMode = Integer.valueOf((fPrefBulbLongtap) ? 1 : 0);
    }

    // 「リモートライブ動作設定」の設定値を反映
    {
      mnPreviewAreaSize = Integer.valueOf(sPref.getInt("keyRemotePreviewAreaSize", 0));
      // 「表示＞プレビュー情報」の設定値を反映
      mnDispInformation = Integer.valueOf(sPref.getInt("keyRemoteDispInformation", 1));
      // 「表示＞回転ロック」の設定値を反映
      mnRoateLock = Integer.valueOf(sPref.getInt("keyRemoteRoateLock", 0));
    }
    if (((TheApp) getApplication()).isCameraConnected() && !((TheApp) getApplication()).isCameraInManualCleaning()) {

      Boolean fPreffLivePreview = false;

      // The first resume takes live view from the auto-start preference. Later resumes restore the
      // state saved in onPause, so returning from settings or background brings back what the user
      // had.
      if (is1stOnResume()) {
        // 「遠隔撮影＞リモートライブ設定」の設定値を反映
        fPreffLivePreview = sPref.getBoolean("keyRemoteLivePreviewAutoStart", true);
        m_bMovieSw = false;
        mIsUpdateLimitStatus = true;
        if (!fPreffLivePreview && !isMovieMode()) {
          checkLiveView4Pza();
        }
      } else {
        fPreffLivePreview = (m_nSaveDispLivePreview == 0) ? false : true;
        closePowerZoomSettingView();
      }
      // These overrides run after the choice above, so movie mode or a camera whose live view the
      // user cannot switch always starts live view, whatever the preference or saved state.
      if (isMovieMode())
        fPreffLivePreview = true;  // 動画撮影時はLV表示強制
      
      // ユーザーがLiveView開始／終了を操作できない
      if (!mCanUserSwitchLVOnOff) {
        // ライブビュー開始を強制
        fPreffLivePreview = true;
      }

      if (ER4CC.isDEBUG()) {
        ER4CC.putLogCat(String.format(" CaptureActivity#onResume()| switchLivePreview()要求  RCSessionID=%d, dispON=%d\n", nRCSessionID, (fPreffLivePreview) ? 1 : 0));
      }
      // The session ID is passed so the request can be matched with this resume in the debug log.
      switchLivePreview(fPreffLivePreview ? 1 : 0, true, nRCSessionID);

      // レイアウトを再読込する
      loadLayout();

      // The value is kept in mPreDistStatus for later shutter state transition checks. States 4 to
      // 6 count as the release button held and lock the movie switch. Every other state clears
      // both flags.
      mPreDistStatus = EOSCore.getInstance().getConnectedCamera().getDispInfoState();
      switch (mPreDistStatus) {
      case 4:
      case 5:
      case 6:
        mfReleaseButtonPushed = true;
        mIsLockMovieSw = true;
        break;
      default:
        mfReleaseButtonPushed = false;
        mIsLockMovieSw = false;
        break;
      }

      updateMovieModeSwitch();   // ERRC/GUI

    } else {
      if (ER4CC.isDEBUG()) {
        boolean bConnected = m_app.isCameraConnected();
        String strCleaning = (bConnected) ? Boolean.toString(m_app.isCameraInManualCleaning()) : "(---)";
        ER4CC.putLogCat(String.format("[requestFinish()要求]onResume()内  isCameraConnected=%b, isCameraInManualCleaning=%s\n", bConnected, strCleaning));
      }
      // checkMovRecording below still runs after the finish request.
      requestFinish();    // 未接続またはクリーニング中は終了
    }

    checkMovRecording();

    if (ER4CC.isDEBUG()) {
      String strLog = String.format("end  %s", ER4CC.getDbgStr_isCameraConnected());
      ER4CC.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
    }
  }

  @Override
  protected void onPause()
  {
    String strDbgHeader = "";

    // RC連携デバッグ用セッションID取得
    int nRCSessionID = g_atomIntRCSessionID.incrementAndGet();

    if (ER4CC.isDEBUG()) {
      strDbgHeader = String.format("[ERRC画面]onPause(RCSessionID=%d)", nRCSessionID);
      ER4CC.putLogCat(String.format("%s\n", strDbgHeader));
    }

    if (mPzView != null) {
      mPzView.cancelZoom();
    }

    // Going to settings from the menu is not treated as leaving for the background, so live view
    // and movie state are left as they are for that pause.
    if (!m_bTransision2SettingActivity) {
      mIsBackground = true;
    }

    m_bResume = false;

    // background を表す
    mIsForeground = false;

    // リモートBulbモードタスククローズ
    if (mAsyncReleaseTask != null) {
      mAsyncReleaseTask.buttonUp();
    }

    // リモートサムネイル取得スレッドクローズ要求(通知)
    if (mAsyncDownloadRequestTask != null) {
      // The loop flag is cleared before the join below so the thumbnail thread can leave its loop.
      mAsyncDownloadRequestTask.mfLoop = false;
    }

    // サムネイルダウンロードスレッド終了させる
    joinDownloadThumbnailThread();

    // 状態保存
    m_nSaveDispLivePreview = mnDispLivePreview;

    // A live view start still in progress counts as on, so the next resume restarts it even though
    // mnDispLivePreview was not yet 1.
    if (mIsTryingLiveViewOn) {
      m_nSaveDispLivePreview = 1;
    }

    // バックグランドに抜ける場合、LVオフで更新
    if (mIsBackground) {

      // When the movie switch is on, live view was forced on for movie mode, so the saved state
      // falls back to the auto-start preference instead of that forced value.
      if (isMovieMode()) {
        if (m_bMovieSw) {
          // 動画中止(通常レリーズへ)
          switchMovieSw(false);

          // 起動時設定値を使う
          SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
          Boolean fPreffLivePreview = sPref.getBoolean("keyRemoteLivePreviewAutoStart", true);
          m_nSaveDispLivePreview = fPreffLivePreview ? 1 : 0;
        }
      }
      // NEW_LEO cameras are always suspended, as is movie mode with the switch off. Only the
      // remaining cases switch live view off directly.
      if (((TheApp) getApplication()).isCameraConnected()
          &&  EOSCore.getInstance().getConnectedCamera().getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_NEW_LEO) {
        setLiveViewModeSuspend();
      } else if (isMovieMode() && !m_bMovieSw) {
        setLiveViewModeSuspend();
      } else {
        // GUI && ERRC
        if (ER4CC.isDEBUG()) {
          ER4CC.putLogCat(String.format(" CaptureActivity#onPause()| switchLivePreview()要求  RCSessionID=%d, dispON=%d\n", nRCSessionID, 0));
        }
        switchLivePreview(0, false, nRCSessionID);
      }
    }

    // 「表示」の設定値を保存
    SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    SharedPreferences.Editor editor = sPref.edit();
    editor.putInt("keyRemotePreviewAreaSize", mnPreviewAreaSize);
    editor.putInt("keyRemoteDispInformation", mnDispInformation);
    editor.putInt("keyRemoteRoateLock", mnRoateLock);
    editor.commit();

    // ビットマップを開放する
    mSlideView.clear();

    TheApp app = (TheApp) getApplication();
    app.notifyActivityPaused();

    // super.onPause is called only after live view, threads and bitmaps have been handled.
    super.onPause();

    if (ER4CC.isDEBUG()) {
      String strLog = "end";
      ER4CC.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
    }
  }

  @Override
  protected void onDestroy()
  {
    String strDbgHeader = "";

    int nRCSessionID = g_atomIntRCSessionID.get();

    if (ER4CC.isDEBUG()) {
      strDbgHeader = "[ERRC画面]onDestroy()";
      ER4CC.putLogCat(String.format("%s\n", strDbgHeader));
    }

    closePowerZoomSettingView();

    // メッセージダイアログ破棄。
    if (m_alertDialog != null) {
      if (m_alertDialog.isShowing()) {
        m_alertDialog.dismiss();
      }
      m_alertDialog = null;
    }

    // ライブビュー表示を閉じる
    if (((TheApp) getApplication()).isCameraConnected()
        &&  EOSCore.getInstance().getConnectedCamera().getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_NEW_LEO) {

      if (ER4CC.isDEBUG()) {
        ER4CC.putLogCat(String.format(" CaptureActivity#onDestroy()| switchLivePreview()要求  RCSessionID=%d, dispON=%d\n", nRCSessionID, 0));
      }
      // Only NEW_LEO cameras close live view here. Other types were handled in onPause.
      switchLivePreview(0, false, nRCSessionID);
      requestLvFinish(true, nRCSessionID);
    }

    // SDKの終了
    ((TheApp) getApplication()).ExitEDSDK(this);

    super.onDestroy();

    if (ER4CC.isDEBUG()) {
      String strLog = "end";
      ER4CC.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {

    super.onConfigurationChanged(newConfig);

    String strDbgHeader = "";

    // コンフィグチェンジ名乗り
    m_bConfigurationChangedNow = true;

    if (ER4CC.isDEBUG()) {
      strDbgHeader = "[ERRC画面]onConfigurationChanged()";
      ER4CC.putLogCat(String.format("%s\n", strDbgHeader));
    }

    // 横　or 縦遷移なら、画面再設定
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

      // Open property panels are hidden before the relayout so none is left pointing at the old
      // layout.
      if(mnDispProperty != 0){
        // 設定系表示遷移にあるときは、すべて非表示に
        mnDispProperty = 0;
        mnDispPropertyType = 0;
      }

      if (ER4CC.isDEBUG()) {
        String strLog = "画面レイアウト更新";
        ER4CC.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
      }
      // PowerZoomSettingViewが開いている場合は閉じる
      closePowerZoomSettingView();
      // レイアウト再設定
      loadLayout();
    }

    if (ER4CC.isDEBUG()) {
      String strLog = "end";
      ER4CC.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
    }

    // コンフィグチェンジ終了
    m_bConfigurationChangedNow = false;
  }

  /**
   * 画面回転ロックの制御を行う処理
   */
  void lockScreenRotation() {
    // 0 unlocks, 1 locks portrait, 2 locks landscape. Any other nonzero value leaves the requested
    // orientation unchanged but still shows the unlock menu label.
    if (mnRoateLock == 0) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
      m_textView4MenuItem_rotateLock.setText(R.string.Menu_Multi_RotateLockOn);
    } else {
      if (mnRoateLock == 1) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      } else if (mnRoateLock == 2) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      }
      m_textView4MenuItem_rotateLock.setText(R.string.Menu_Multi_RotateLockOff);
    }
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    boolean fResult = false;

    boolean down = false;

    // Only ACTION_DOWN of the back key is handled. The matching ACTION_UP goes to super.
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      down = true;
    }

    switch (event.getKeyCode()) {

    case KeyEvent.KEYCODE_BACK:
      if (down) {

        if (ER4CC.isDEBUG()) {
          ER4CC.putLogCat(String.format("[requestFinish()要求]戻るボタン押下\n"));
        }
        // Returning false without calling super drops the back key while a movie is recording with
        // the movie switch off, so the activity does not close mid-recording.
        if ((false== m_bMovieSw) && isRecordingMovie()) {
          return false;
        }

        // Back pressed while not resumed is consumed and ignored.
        if (!m_bResume) {
          return true;
        }
        // ナビメニュー表示中は閉じる
        if (m_view4NaviMenu.getVisibility() == View.VISIBLE) {
          setVisibility4MenuFilter(false);    // ERRC/GUI
          m_view4NaviMenu.setVisibility(View.GONE);

          return true;
        }

        requestFinish();    // ERRC/GUI

        if (ER4CC.isDEBUG()) {
          ER4CC.putLogCat(String.format("[requestFinish()要求]戻るボタン押下 end\n"));
        }
        fResult = true;
      }

      break;


    default:
      break;
    }

    // Only keys not handled above reach the default handling.
    if (!fResult) {
      fResult = super.dispatchKeyEvent(event);
    }

    return fResult;
  }

  /**
   * エリアサイズ固定のロジック
   * @param ibmpSrc
   * @param inDestWidth
   * @param inDestHeight
   * @return
   */
  Bitmap createFitBitmap(Bitmap ibmpSrc, int inDestWidth, int inDestHeight) {


    int wi, hi;
    // Keeps the source aspect ratio: one side takes the destination size and the other is scaled
    // by integer division, so 400x300 fitted to height 200 gives 266x200. The source width and
    // height must be nonzero.
    if (ibmpSrc.getWidth() * inDestWidth < ibmpSrc.getHeight() * inDestHeight) {
      wi = inDestWidth;
      hi = ibmpSrc.getHeight() * inDestWidth / ibmpSrc.getWidth();
    } else {
      hi = inDestHeight;
      wi = ibmpSrc.getWidth() * inDestHeight / ibmpSrc.getHeight();
    }
    return Bitmap.createScaledBitmap(ibmpSrc, wi, hi, false);
  }



  /**
   * メインボタン作成
   * @param ibmpThumb
   */
  void createThumbButtonImage(Bitmap ibmpThumb) {
    createThumbButtonImage_fromCWRC(ibmpThumb);   // ERRC / Thmbthread

  }

  /**
   * 各種プロパティコントロール定義。
   */
  void initPropertyControlInfo() {
    PropertyControl entry = null;
    // Each entry is put into the map before its views are added. The same object is then changed,
    // so the map holds the additions. A repeated property ID would replace the earlier entry.
    entry = new PropertyControl(1034, 0); mPropCtrlMap.put(entry.mnPropertyID, entry);     // Info view
    entry.addInfoView(1, R.id.capture_property_available_shots_text, 0);

    entry = new PropertyControl(8, 0); mPropCtrlMap.put(entry.mnPropertyID, entry);     // Info view
    entry.addInfoView(2, R.id.capture_property_battery_level_image, 0);

    entry = new PropertyControl(1024, 1); mPropCtrlMap.put(entry.mnPropertyID, entry);  // SlctList + InfoView
    entry.addInfoView(2, R.id.capture_property_ae_mode_image, 0);

    entry = new PropertyControl(16778277, 0); mPropCtrlMap.put(entry.mnPropertyID, entry);     // Info view
    entry.addInfoView(2, R.id.capture_property_ae_mode_movie_image, 0);

    entry = new PropertyControl(1025, 1); mPropCtrlMap.put(entry.mnPropertyID, entry);  // SlctList + InfoView
    entry.addInfoView(2, R.id.capture_property_drive_mode_image, 0);
    entry.addSelecter(1, R.id.capture_property_drivemode_button, 0, R.id.capture_property_drivemode_button);

    entry = new PropertyControl(1028, 1); mPropCtrlMap.put(entry.mnPropertyID, entry);  // SlctList + InfoView
    entry.addInfoView(2, R.id.capture_property_af_mode_image, 0);

    entry = new PropertyControl(1294, 1); mPropCtrlMap.put(entry.mnPropertyID, entry);  // SlctList
    entry.addInfoView(2, 0, 0);
    entry.addSelecter(1, R.id.capture_property_evfafmode_button, 0, R.id.capture_property_evfafmode_button);

    entry = new PropertyControl(256, 1); mPropCtrlMap.put(entry.mnPropertyID, entry);  // SlctList
    entry.addInfoView(2, R.id.capture_property_imageq_quality_layout, 0);

    entry = new PropertyControl(262, 1); mPropCtrlMap.put(entry.mnPropertyID, entry);  // SlctList + InfoView
    entry.addInfoView(2, R.id.capture_property_wb_image, 0);

    entry = new PropertyControl(1027, 1); mPropCtrlMap.put(entry.mnPropertyID, entry);  // SlctList + InfoView
    entry.addInfoView(2, R.id.capture_property_metering_mode_image, 0);

    entry = new PropertyControl(1030, 1); mPropCtrlMap.put(entry.mnPropertyID, entry);  // SlctList & TextView
    entry.addInfoView(1, R.id.capture_property_tv_text, 0);
    entry.addSelecter(0, R.id.capture_property_tv_button_framelayout, R.id.capture_property_tv_button, 0);

    entry = new PropertyControl(1029, 1); mPropCtrlMap.put(entry.mnPropertyID, entry);  // SlctList & TextView
    entry.addInfoView(1, R.id.capture_property_av_text, 0);
    entry.addSelecter(0, R.id.capture_property_av_button_framelayout, R.id.capture_property_av_button, 0);

    entry = new PropertyControl(1031, 1); mPropCtrlMap.put(entry.mnPropertyID, entry);  // SlctList & TextView
    entry.addInfoView(1, R.id.capture_property_exp_text, R.id.capture_property_exp_image);
    entry.addSelecter(0, R.id.capture_property_exp_button_framelayout, R.id.capture_property_exp_button, 0);

    entry = new PropertyControl(1026, 1); mPropCtrlMap.put(entry.mnPropertyID, entry);  // SlctList & TextView
    entry.addInfoView(1, R.id.capture_property_iso_text, R.id.capture_property_iso_image);
    entry.addSelecter(0, R.id.capture_property_iso_button_framelayout, R.id.capture_property_iso_button, 0);

    entry = new PropertyControl(16778261, 0); mPropCtrlMap.put(entry.mnPropertyID, entry);     // Info view
    entry.addInfoView(2, R.id.capture_property_temp_status_image, 0);

    entry = new PropertyControl(536870913, 0); mPropCtrlMap.put(entry.mnPropertyID, entry);     // Info view
    entry.addInfoView(2, R.id.capture_property_movie_size_image, 0);

    entry = new PropertyControl(536870914, 0); mPropCtrlMap.put(entry.mnPropertyID, entry);     // Info view
    entry.addInfoView(2, R.id.capture_property_movie_framerate_image, 0);

    entry = new PropertyControl(536870915, 0); mPropCtrlMap.put(entry.mnPropertyID, entry);     // Info view
    entry.addInfoView(2, R.id.capture_property_movie_structure_image, 0);

    entry = new PropertyControl(536870916, 0); mPropCtrlMap.put(entry.mnPropertyID, entry);     // Info view
    entry.addInfoView(2, R.id.capture_property_movie_container_image, 0);
  }

  /** 全プロパティコントロールの表示を更新する。*/
  void updateCameraPropertyInfo() {
    // Entries are updated in the map's key order, not in the order they were defined.
    Iterator<Integer> iter = this.mPropCtrlMap.keySet().iterator();
    while(iter.hasNext()) {
      Integer key = iter.next();
      this.mPropCtrlMap.get(key).update();
    }
  }

}

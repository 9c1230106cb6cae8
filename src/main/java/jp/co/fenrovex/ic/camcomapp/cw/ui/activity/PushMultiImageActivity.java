/*
 * Shows the thumbnails received during a push (image save) session as a grid, and reacts to push
 * events while that grid is on screen. onCreate checks the camera state and either hands off to
 * the splash screen or builds the grid. The grid's ImageAdapter reads file paths from
 * DataManager.pushThumpathList and metadata from pushImageList at the same position. onResume
 * registers this activity with PushEventNotifier; pushStart, the three reception callbacks and
 * pushEnd then update save counters kept in CmnUtil, and each of them is gated by CmnUtil's
 * during-push flag. The static homeFlg and backPushEndFlg link onPause, onResume and pushEnd: they
 * decide whether the app counts as in the foreground and whether to jump to PushReceptionActivity.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.fenrovex.ic.camcomapp.cw.R;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraStatusType;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataType;
import jp.co.fenrovex.ic.camcomapp.cw.data.PushImageObject;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PushEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PushReceptionListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PushStartEndListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ReceptionThumbnailData;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.share.util.DestinationFlag;
import jp.co.fenrovex.ic.camcomapp.share.util.ToastUtil;

/**
 ************************************************************************************************
 * 画像保存モードの表示情報を保持するアクティビティークラス
 ************************************************************************************************
 */
public class PushMultiImageActivity extends BaseActivity
implements PushStartEndListener, PushReceptionListener {
    
   /**
    ********************************************************************************************
    * 画像保存モードの表示位置を指定するキー
    ********************************************************************************************
    */
    public static final String EXTRA_DISPLAYEDINDEX = "EXTRA_DISPLAYEDINDEX";
    
   /**
    ********************************************************************************************
    * Debug
    ********************************************************************************************
    */
    private static boolean DEBUG = CmnUtil.getLogStatus();
    
   /**
    ********************************************************************************************
    * String TAG
    ********************************************************************************************
    */
    private static String TAG = "PushMultiImageActivity";
    
   /**
    ********************************************************************************************
    * イメージ枚数表記(表示用)
    ********************************************************************************************
    */
    private static String str_imageCount;
    
   /*********************************************************************************************
    * HOMEボタン押下モードを保持する
    *********************************************************************************************/
    private static boolean homeFlg = false;
    
    /**
     * Set true by pushEnd when a push finishes while app status is false, so the next onResume
     * opens PushReceptionActivity even though the during-push flag is already cleared by then.
     * onPause and the foreground branch of pushEnd clear it. Being static, it keeps its value
     * across instances of this activity.
     */
    private static boolean backPushEndFlg = false;   
    
    /**
    *********************************************************************************************
    * カメラ情報
    *********************************************************************************************
    */
   private static CameraInfo cameraInfo = CameraInfo.getInstance();
   
   /**
    * True while the last grid item is visible, as computed in onScroll; it gates the count toast
    * shown after a fling and the one shown in onResume.
    */
   private boolean countToastShowFlag = false;
   /**
    * Becomes true on the first fling and stays true until onCreate or an orientation change resets
    * it. After one fling, therefore, every idle state reached at the bottom of the grid shows the
    * count toast.
    */
   private boolean scrollFlingFlag = false;
   private GridView gridView;
   
   /**
    * Created with the activity, so pushEnd can post the save-end display onto this handler's
    * thread queue instead of running it inline.
    */
   private final Handler handlerPush = new Handler();
    
   /**
    ********************************************************************************************
    * @brief アクティビティ生成時の処理。
    * @param savedInstanceState 保存状態
    * @return なし
    ********************************************************************************************
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       if (DEBUG) Log.v(TAG, "onCreate");
       
       CmnUtil.setApplicationContext(getApplicationContext());
       // The grid is built when the camera is running, when the last status was MULTI, or when the
       // last status was SINGLE with more than one thumbnail path. For example, SINGLE with
       // exactly one path goes to the splash screen instead. On that path no layout is set and
       // gridView stays unassigned.
       if ((cameraInfo.getStatus() != CameraStatusType.RUN) &&
           (CameraInfo.getLastStatus() != CameraInfo.CameraStatus.MULTI) &&
           ((CameraInfo.getLastStatus() != CameraInfo.CameraStatus.SINGLE) ||
           (DataManager.getInstance().pushThumpathList.size() <= 1))) {
           if (DEBUG) Log.i(TAG, "onCreate() not run camera status");
           SplashBaseActivity.showSplashBaseActivity(this, 1);
       } else {
           // Marks the app as in the foreground in CmnUtil. pushStart, pushEnd and onResume read
           // this flag to choose between switching screens and handling the push in the
           // background.
           CmnUtil.setAppStatus(true);
           
           setContentView(R.layout.push_multiimage);
           
           boolean isTablet = CmnInfo.getInstance().isTabletDevice();
           // Phones are locked to portrait; tablets keep the default orientation behaviour, which
           // is why onConfigurationChanged has to handle rotations.
           if (!isTablet) {
               setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
           }
           
           // Hides the top bar's main button and shows its back button in its place.
           findViewById(R.id.topbar_button).setVisibility(View.INVISIBLE);
           findViewById(R.id.topbar_back_button).setVisibility(View.VISIBLE);
           
           // Reset on creation so the first idle state after opening does not show a toast unless
           // the user has flung since.
           scrollFlingFlag = false;
           try {
               // グリッドに画像を表示
               gridView = (GridView)findViewById(R.id.thumbnailGrid);
               // The adapter is attached before setLayoutGridView runs, but getView only executes
               // when the grid is laid out after onCreate returns. So dropShadowBitmap already
               // exists when the first cell is built.
               gridView.setAdapter(new ImageAdapter(this));
               setLayoutGridView();
               gridView.setOnItemClickListener(gridViewItemClickListener);
               gridView.setOnScrollListener(new AbsListView.OnScrollListener(){
                   @Override
                   public void onScrollStateChanged(AbsListView view, int scrollState) {
                       switch (scrollState) {
                       case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                           // The toast appears when a scroll settles at the bottom after at least
                           // one fling. For example, with 40 thumbnails, flinging to the end and
                           // stopping shows the count label followed by 40.
                           if(scrollFlingFlag && countToastShowFlag){
                               ToastUtil.showToast(
                                       PushMultiImageActivity.this, str_imageCount + " " + gridView.getCount(), Toast.LENGTH_SHORT, false);
                           }
                           break;
                       case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                           // 動作なし
                           break;
                       case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                           // Only a fling arms the toast; a slow touch scroll to the bottom does
                           // not.
                           scrollFlingFlag = true;
                           break;
                       }
                   }

                   @Override
                   public void onScroll(AbsListView view, int firstVisibleItem,
                           int visibleItemCount, int totalItemCount) {
                       // The last item is visible when the first visible index plus the number of
                       // visible items reaches the total. For example, 24 + 16 == 40 with 40 items
                       // sets the flag. An empty grid gives 0 + 0 == 0, so the flag is true there
                       // too.
                       if(totalItemCount == (firstVisibleItem + visibleItemCount)){
                           countToastShowFlag = true;
                       }else{
                           countToastShowFlag = false;
                       }
                   }
               });

               // Selecting the position equal to the item count moves the grid toward its last
               // thumbnail when it opens.
               gridView.setSelection(gridView.getCount());
               
               // Defaults to 0 when the starting intent has no extras or lacks
               // EXTRA_DISPLAYEDINDEX. The Back key and onBack pass this index to
               // PushSingleImageActivity.
               displayedIndexInPushMulti = 0;
               Intent intent = getIntent();
               if (intent != null) {
                   Bundle extra = intent.getExtras();
                   if (extra != null) {
                       displayedIndexInPushMulti = extra.getInt(EXTRA_DISPLAYEDINDEX, 0);
                   }
               }
               // イメージ枚数表示Toast
               str_imageCount = getString(R.string.PullImage_UILabel_ImageCount);
                   // str_imageCount is static and set just above; the scroll listener and onResume
                   // reuse it. The count toast is shown once on every creation, regardless of
                   // scroll position.
                   ToastUtil.showToast(this, str_imageCount + " " + gridView.getCount(), Toast.LENGTH_SHORT, false);

               // App status was set to true just above, so in practice this depends on whether a
               // push is running. With no push in progress, the save result is shown immediately
               // with SUCCESS.
               if (CmnUtil.getAppStatus() && !CmnUtil.getDuringPush()) {
                   CmnUtil.showSaveEnd(this, false, false, 
                           false, CmnUtil.SaveResultStatus.SUCCESS);
               }
           } catch (Exception ex) {
               // Any failure while building the grid is logged and swallowed, and the activity
               // stays on screen with whatever setup completed before the exception.
               ex.printStackTrace();
               if (DEBUG) Log.e(TAG, "onCreate exception message=" + ex.getLocalizedMessage());
           }
       }
   }
   
   /**
    ********************************************************************************************
    * @brief アクティビティレジューム(再開)時の処理。
    * @param なし
    * @return なし
    ********************************************************************************************
    */
   @Override
   protected void onResume() {
       super.onResume();
       if (DEBUG) Log.v(TAG, "onResume");
       
       // App status is false here after onPause ran with homeFlg still true. If a push is running,
       // or ended while in that state (backPushEndFlg), PushReceptionActivity replaces this screen
       // instead of this screen resuming.
       if (!CmnUtil.getAppStatus() && (CmnUtil.getDuringPush() || backPushEndFlg)) {
           if (DEBUG) Log.i(TAG, "onResume() during push");
           showPushReceptionActivity();
       } else {
           // Points CmnUtil at this activity as its current context before any of the calls below
           // use it.
           CmnUtil.setContext(this);
           CmnUtil.setSettingStatus(false);
           
           // With homeFlg true, the next onPause is treated as leaving the app and clears app
           // status. showPushSingleImageActivity, showPushReceptionActivity and noticeDisconnect
           // clear it first, so switching screens inside the app keeps app status true.
           homeFlg = true;
           
           try {
               // App status is restored only when the camera is running or last in MULTI mode;
               // otherwise it keeps the false value onPause left.
               if ((cameraInfo.getStatus() == CameraStatusType.RUN) ||
                    (CameraInfo.getLastStatus() == CameraInfo.CameraStatus.MULTI)) {
				   // マルチカメラ状態チェック
                   CmnUtil.setAppStatus(true);
               }
               // Registration happens on every resume, after the redirect check above, so push
               // callbacks are directed to this resumed instance.
               PushEventNotifier.getInstance().setPushReceptionListener(this);
               PushEventNotifier.getInstance().setPushStartEndListener(this);

               // Repeats the count toast on return if the grid was left scrolled to the bottom and
               // the app is in the foreground.
               if(countToastShowFlag && CmnUtil.getAppStatus()){
                   ToastUtil.showToast(
                           this, str_imageCount + " " + gridView.getCount(), Toast.LENGTH_SHORT, false);
               }
               
               // ファイル保存の変化
               CmnUtil.setNoSaveChange(false);
               // The no-save-change flag is cleared first and checked after existsAllDirectory. If
               // the flag is true again, the device named in cameraInfo is passed to
               // ImageLinkUtil.setDeviceDisappeared, and the method returns without updating the
               // top bar.
               CmnUtil.existsAllDirectory();
               
               if (CmnUtil.getNoSaveChange()) {
                   if (DEBUG) Log.i(TAG, "onResume() no save change");
                   ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                   return;
               }
           } catch (Exception ex) {
               // An exception here is logged, and the top bar update below still runs because that
               // call sits outside the try block.
               ex.printStackTrace();
               if (DEBUG) Log.e(TAG, "onResume exception message=" + ex.getLocalizedMessage());
           }
           // topbar更新
           updateTopBar();
       }
   }
   
   /**
    ********************************************************************************************
    * @brief アクティビティポーズ(停止)時の処理。
    * @param なし
    * @return なし
    ********************************************************************************************
    */
   @Override
   protected void onPause() {
       super.onPause();
       if (DEBUG) Log.v(TAG, "onPause() homeFlg=" + homeFlg);
       
       // Cleared on each pause. A pushEnd arriving after this pause, while app status is false, is
       // what sets it for the next onResume.
       backPushEndFlg = false;
       // homeFlg still true means no in-app navigation cleared it, so this pause counts as the app
       // going to the background and app status becomes false.
       if (homeFlg == true) {
           CmnUtil.setAppStatus(false);
       }
   }

    /**
     ********************************************************************************************
     * @brief orientation切り替え後
     * @param newConfig Configuration
     * @return なし
     *******************************************************************************************
     */
   @Override
   public void onConfigurationChanged(Configuration newConfig) {
       // currentOrientation comes from the superclass. A rotation resets the fling flag, so no
       // toast appears on the next idle state until the user flings again.
       if (newConfig.orientation != currentOrientation) {
           scrollFlingFlag = false;
       }
       
       super.onConfigurationChanged(newConfig);
   }
   
   /**
    ********************************************************************************************
    * @brief キーイベントの検知
    * @param event キーイベント
    * @return 処理状態
    *******************************************************************************************
    */
   @Override
   public boolean dispatchKeyEvent(KeyEvent event) {
       // Back is handled on key-up. It reopens the single-image view at the displayed index and
       // returns false without calling the superclass dispatch, so the default back handling does
       // not run.
       if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
           showPushSingleImageActivity(displayedIndexInPushMulti);
           return false;
       } else if ((((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS) && (event.getKeyCode() == KeyEvent.KEYCODE_MENU)) ||
           (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
           // A long-pressed Menu key and every Search key event are swallowed by returning true,
           // without further dispatch.
           return true;
       }
       return super.dispatchKeyEvent(event);
   }
   
   /**
    ********************************************************************************************
    * @brief app復帰時activity作成の判定
    * @param なし
    * @return true:制御を任せる。  false:自身で実装する
    ********************************************************************************************
    */
   @Override
   protected boolean isPushKeepActivity() {
       return true;
   }
   
    /**
     ********************************************************************************************
     * CAMERA状態の切断の通知
     * @param なし
     * @return なし
     *******************************************************************************************
     */
    @Override
    public void noticeDisconnect() {
        if (DEBUG) Log.v(TAG, "noticeDisconnect");
        
        // homeFlg is cleared so the onPause that follows finish keeps app status. The splash
        // screen is launched only while the app is in the foreground, and this activity finishes
        // in either case.
        homeFlg = false;
        if (CmnUtil.getAppStatus()) {
            SplashBaseActivity.showSplashBaseActivity(this, 2);
        }
        finish();
    }
    
   /**
    ********************************************************************************************
    * 画像保存開始の通知
    * @param なし
    * @return なし
    *******************************************************************************************
    */
   @Override
   public void pushStart() {
       if (DEBUG) Log.v(TAG, "pushStart");
       try {
           // While the camera status is blocked, the start is ignored and during-push is not set
           // here. Unless it was already set, the reception callbacks and pushEnd then return
           // early.
           if (CmnUtil.getBlockCameraStatus()) {
               if (DEBUG) Log.i(TAG, "block push !!");
               return;
           }
           // During-push is set first, so the callbacks that follow are accepted. The save
           // counters and the no-save-change flag are cleared so the new push starts from zero,
           // and the status bar height is measured from this activity.
           CmnUtil.setDuringPush(true);
           CmnUtil.setNoSaveChange(false);
           CmnUtil.resetSaveCount();
           CmnUtil.setStatusBarHeight(this);
           // In the background, only CmnUtil state is prepared; onResume later sees during-push
           // set and opens the reception screen.
           if (CmnUtil.getAppStatus()) {
               showPushReceptionActivity();
           }
       } catch (Exception ex) {
           ex.printStackTrace();
           if (DEBUG) Log.e(TAG, "pushStart exception message=" + ex.getLocalizedMessage());
       }
   }

   /**
    ********************************************************************************************
    * 画像保存完了の通知
    * @param total 合計
    * @param index インデックス
    * @param endFlag 画像保存最終インデックスに達したかどうか
    * @return なし
    *******************************************************************************************
    */
   @Override
   public void pushEnd(final int total, final int index, final boolean endFlag) {
       if (DEBUG) Log.v(TAG, "pushEnd(Total:" + total + ", Index:" + index + ", EndFlag:" + endFlag + ")");
       try {
           // 状態チェック
           if (!CmnUtil.getDuringPush()) {
               if (DEBUG) Log.i(TAG, "duringPush==false !!");
               return;
           }
           CmnUtil.setDuringPush(false);
           
           // In the background, a final item posts the save-end display with its fourth argument
           // true; any other end resets the counters. Either way, backPushEndFlg makes the next
           // onResume open PushReceptionActivity.
           if (!CmnUtil.getAppStatus()) {
               if (endFlag) {
                   handlerPush.post(new Runnable() {
                       @Override
                       public void run() {
                           CmnUtil.showSaveEnd(PushMultiImageActivity.this, false, false,
                                   true, CmnUtil.SaveResultStatus.SUCCESS);
                       }});
               } else {
                   // 状態をリセット
                   CmnUtil.resetSaveCount();
               }
               // backで戻ったpushMode
               backPushEndFlg = true;
           } else {
               // In the foreground, counters are reset and no save-end display is posted from this
               // activity.
               CmnUtil.resetSaveCount();
               backPushEndFlg = false;
           }
       } catch (Exception ex) {
           ex.printStackTrace();
           if (DEBUG) Log.e(TAG, "pushEnd exception message=" + ex.getLocalizedMessage());
       }
   }
   
   /**
    ********************************************************************************************
    * 保存中のサムネイル取得の通知
    * 画像1枚に対して、サムネイル取得でのみ呼ばれる
    * @param number 保存枚数
    * @param index  インデックス
    * @param thumbnailData サムネイルデータ
    * @param path 画像ファイルの保存先パス
    * @return なし
    *******************************************************************************************
    */
   @Override
   public void receptionThumbnail(final int number, final int index, final ReceptionThumbnailData thumbnailData, final String path){
       if (DEBUG) Log.v(TAG, "receptionThumbnail(number:" + number + ", index:" + index + 
               ", type:" + thumbnailData.getType() + ", originalWidth:" + thumbnailData.getOriginalWidth() + 
               ", originailHeight:" + thumbnailData.getOriginalHeight() + ", geotag:" + thumbnailData.isGeotag() + 
               ", captureTime:" + thumbnailData.getCaptureTime() + ", path:" + path + ")");
       try {
           // 状態チェック
           if (!CmnUtil.getDuringPush()) {
               if (DEBUG) Log.i(TAG, "duringPush==false !!");
               return;
           }
           
           // エラーカウントを調べる
           boolean okFlag = true;
           // A null or empty path counts as a failed save. Of the movie types, only MOVIE_DATA and
           // MP4_DATA are flagged as movies here, and that flag is passed to updateErrorSaveCount
           // with the result.
           if (path == null || path.equals("")) {
               okFlag = false;
           }
           boolean isMovie = false;
           if ((thumbnailData.getType() == DataType.MOVIE_DATA) || thumbnailData.getType() == DataType.MP4_DATA) {
               isMovie = true;
           }
           // number overwrites the total on every thumbnail callback, so the value from the latest
           // callback wins.
           CmnUtil.setTotalSaveCount(number);
           CmnUtil.updateErrorSaveCount(okFlag, isMovie);
           CmnUtil.setPushPath(path);
       } catch (Exception ex) {
           ex.printStackTrace();
           if (DEBUG) Log.e(TAG, "receptionThumbnail exception message=" + ex.getLocalizedMessage());
       }
   }

   /**
    ********************************************************************************************
    * オリジナル画像取得中の通知
    * 進捗状況中に、何度も呼ばれる
    * @param number 保存枚数
    * @param index インデックス
    * @param total 取得進捗状況
    * @param progress 取得進捗状況(%)
    * @param preparing 受信準備中かどうか
    * @param path 画像ファイルの保存先パス
    * @return なし
    *******************************************************************************************
    */
   @Override
   public void receptionOriginal(final int number, final int index, final int total, final int progress, final boolean preparing, final String path) {
       if (DEBUG) Log.v(TAG, "receptionOriginal(number:" + number + ", index:" + index + ", total:" + total +
               ", progress:" + progress + ", path:" + path + ")");
       try {
           // 状態チェック
           if (!CmnUtil.getDuringPush()) {
               if (DEBUG) Log.i(TAG, "duringPush==false !!");
               return;
           }
           // Progress callbacks overwrite index, percent and total in CmnUtil on each call;
           // nothing is accumulated here.
           CmnUtil.setPushIndex(index);
           CmnUtil.setPushProgress(progress);
           CmnUtil.setTotalSaveCount(number);
       } catch (Exception ex) {
           ex.printStackTrace();
           if (DEBUG) Log.e(TAG, "receptionOriginal exception message=" + ex.getLocalizedMessage());
       }
   }

   /**
    ********************************************************************************************
    * 取得画像のトータル数の通知
    * @param number 保存枚数
    * @param index インデックス
    * @return なし
    ********************************************************************************************
    */
   @Override
   public void receptionTotalCount(int number, int index) {
       if (DEBUG) Log.v(TAG, "receptionTotalCount(number:" + number + ", index:" + index + ")");
       try {
           // 状態チェック
           if (!CmnUtil.getDuringPush()) {
               if (DEBUG) Log.i(TAG, "duringPush==false !!");
               return;
           }
           
           // A new total restarts progress and clears the save counters before the total is
           // recorded. For example, number 5 leaves total 5, index 0 and progress 0.
           CmnUtil.setPushIndex(0);
           CmnUtil.setPushProgress(0);
           CmnUtil.resetSaveCount();
           CmnUtil.setTotalSaveCount(number);
       } catch (Exception ex) {
           ex.printStackTrace();
           if (DEBUG) Log.e(TAG, "receptionTotalCount exception message=" + ex.getLocalizedMessage());
       }
   }
   
   /**
    ********************************************************************************************
    * @brief Gridのレイアウト設定
    * @param なし
    * @return なし
    ********************************************************************************************
    */
   private void setLayoutGridView() {
       Resources res = getResources();
       int thumbnailWidth;
       int thumbnailHeight;
       // Phones and tablets use different shadow dimensions, converted to whole pixels for this
       // display.
       if (!CmnInfo.getInstance().isTabletDevice()) {
           thumbnailWidth = res.getDimensionPixelSize(R.dimen.thumbnailShadowWidth);
           thumbnailHeight = res.getDimensionPixelSize(R.dimen.thumbnailShadowHeight);
       } else {
           thumbnailWidth = res.getDimensionPixelSize(R.dimen.thumbnailShadowWidth_tablet);
           thumbnailHeight = res.getDimensionPixelSize(R.dimen.thumbnailShadowHeight_tablet);
       }
       int dropRadius = res.getDimensionPixelSize(R.dimen.thumbnailDropRadius);
       // Any previous shadow bitmap is recycled before a new one is made, so repeated calls do not
       // hold two bitmaps.
       if (dropShadowBitmap != null) {
           dropShadowBitmap.recycle();
           dropShadowBitmap = null;
       }
       int dropColorId = res.getColor(R.color.PullMultiDropShadow);
       // createDropShadowBitmap is inherited. The resulting bitmap is shared by every grid cell
       // inflated afterwards and is not copied per cell.
       dropShadowBitmap = createDropShadowBitmap(thumbnailWidth, thumbnailHeight,
           dropRadius, dropColorId);
   }

  /**
   ********************************************************************************************
   * @brief 画像保存ボタン押下時の動作。子画面(画像保存通信中)を表示する
   * @param view View
   * @return なし
   ********************************************************************************************
   */
   public void showPushWaitActivity(final View view){
       if (DEBUG) Log.v(TAG, "showPushWaitActivity");
       // The view argument is not read; only the splash screen is launched.
       SplashBaseActivity.showSplashBaseActivity(this, 3);
   }
   
   /**
    ********************************************************************************************
    * @brief 画像表示ボタン押下の動作。画像表示モードへ変更する
    * @param position 表示する画像の位置
    * @return なし
    ********************************************************************************************
    */
   public void showPushSingleImageActivity(int position){
       if (DEBUG) Log.v(TAG, "showPushSingleImageActivity(position:" + position + ")");
       try {
           // The position is stored on PushSingleImageActivity before it starts, since the intent
           // carries no extras. homeFlg is cleared so this activity's onPause keeps app status
           // true across the switch.
           PushSingleImageActivity.setPreviewPosition(position);
           
           homeFlg = false;
           Intent intent = new Intent(this, PushSingleImageActivity.class);
           startActivity(intent);
           // Finishing removes this grid from the back stack, so returning to it means starting it
           // again through its intent.
           finish();
       } catch (Exception ex) {
           ex.printStackTrace();
           if (DEBUG) Log.e(TAG, "showPushSingleImageActivity exception message=" + ex.getLocalizedMessage());
       }
   }
   
   /**
    ********************************************************************************************
    * @brief 子画面(画像保存中)を表示する
    * @param なし
    * @return なし
    ********************************************************************************************
    */
   private void showPushReceptionActivity() {
       // Clears homeFlg for the same reason as showPushSingleImageActivity, so moving to the
       // reception screen does not mark the app as backgrounded.
       homeFlg = false;
       Intent intent = new Intent(this, PushReceptionActivity.class);
       startActivity(intent);
       finish();

   }
   
   /**
    ********************************************************************************************
    * @brief 画像保存枚数の表示情報の更新を行う
    * @param なし
    * @return なし
    ********************************************************************************************
    */
   private void updateTopBar() {
       // イメージ枚数の表示
       TextView topText = (TextView)findViewById(R.id.topbar_text);
       if (topText != null) {
           // The top bar counts pushImageList, while the grid counts pushThumpathList; getView
           // assumes both lists line up by position.
           int count = DataManager.getInstance().pushImageList.size();
           topText.setText(getString(R.string.PushImage_NavigationBar_SaveImageCount) + " " + count);           
       }
   }

  /**
   ********************************************************************************************
   * @brief 各画像をクリックしたときの動作(リスナ)。クリックした画像の詳細が表示される。
   ********************************************************************************************
   */
   private AdapterView.OnItemClickListener gridViewItemClickListener = new AdapterView.OnItemClickListener(){
       @Override
       public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
           if (DEBUG) Log.v(TAG, "gridViewItemClickListener.onItemClick(position:" + position + ", id:" + id + ")");
           try {
               // The tapped grid position becomes the preview position in the single-image view.
               showPushSingleImageActivity(position);
           } catch (Exception ex) {
               ex.printStackTrace();
               if (DEBUG) Log.e(TAG, "gridViewItemClickListener.onItemClick exception message=" + ex.getLocalizedMessage());
           }
       }
   };
   
   private Bitmap dropShadowBitmap;        // 影付き画像保持
   private int displayedIndexInPushMulti = 0;

   /**
    ********************************************************************************************
    * @brief 戻るボタン押下の動作。画像表示モードへ変更する
    * @param view View
    * @return なし
    ********************************************************************************************
    */
   public void onBack(View view) {
       // Goes to the same target as the Back key: the single view at the index received in
       // EXTRA_DISPLAYEDINDEX, or 0.
       showPushSingleImageActivity(displayedIndexInPushMulti);
   }

   /**
    ********************************************************************************************
    * @brief リクエスト発行元識別子の取得
    * @param なし
    * @return リクエスト発行元識別子
    ********************************************************************************************
    */
   @Override
   public RequestCommand.RequestSrcType getRequestSrcType() {
       // Tags requests issued from this screen as PUSHMULTI.
       return RequestCommand.RequestSrcType.PUSHMULTI;
   }
    /*************************
    ** インナークラス宣言
    *************************/

   /**
    ********************************************************************************************
    * GridView用のAdapter
    ********************************************************************************************
    */
   public class ImageAdapter extends BaseAdapter {

    /**
     ********************************************************************************************
     * LayoutInflaterオブジェクト
     ********************************************************************************************
     */
      private LayoutInflater inflater;
      
    /**
     ********************************************************************************************
     * @brief コンストラクタ
     * @param c Context
     * @return ImageAdapter
     ********************************************************************************************
     */
      public ImageAdapter(final Context c) {
         // The inflater is fetched once and reused for every new grid cell.
         inflater = (LayoutInflater) c.
         getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      }

    /**
     ********************************************************************************************
     * @brief ImageAdapter内の画像枚数を取得する
     * @param なし
     * @return int 取得されたイメージコレクションのサイズ
     ********************************************************************************************
     */
      @Override
      public int getCount() {
         // The count is read from DataManager on each call; the adapter keeps no copy, so list
         // changes show on the next layout.
         return DataManager.getInstance().pushThumpathList.size();
      }

    /**
     ********************************************************************************************
     * @brief ImageAdapterで属性を取得する。当クラスでは使用しない
     * @param position 要素
     * @return 位置
     ********************************************************************************************
     */
      @Override
      public Object getItem(final int position) {
         // Items are identified by position only; getView reads its data straight from
         // DataManager.
         return position;
      }

    /**
     ********************************************************************************************
     * @brief ImageAdapterで要素のIDを取得する。当クラスでは使用しない
     * @param position 要素
     * @return 要素のID
     ********************************************************************************************
     */
      @Override
      public long getItemId(final int position) {
         return position;
      }

    /**
     ********************************************************************************************
     * @brief 画像取得
     * @param position 要素
     * @param convertView View(コンテンツ)
     * @param parent AdapterView(描画親ビュー)
     * @return 取得した画像
     ********************************************************************************************
     */
      @Override
      public View getView(final int position, final View convertView, final ViewGroup parent) {
          if (DEBUG) Log.v(TAG, "ImageAdapter getView");
          // Starts as the recycled view, so after an exception the recycled view, or a partly
          // filled new one, is returned as it stands.
          View viewToEdit = convertView;
          try {
              ViewHolder holder;
              // A new cell has its child views looked up once and cached in a ViewHolder tag. The
              // shadow bitmap is set only here, so recycled cells keep the bitmap they were built
              // with.
              if (convertView == null) {
                  viewToEdit = inflater.inflate(R.layout.push_multiimage_griditem, null);
                  holder = new ViewHolder();
                  holder.img_base = (ImageView)viewToEdit.findViewById(R.id.img_base);
                  holder.img_base.setImageBitmap(dropShadowBitmap);

                  holder.img_picture = (ImageView)viewToEdit.findViewById(R.id.img_picture);
                  
                  // 位置情報表示アイコン
                  holder.img_location = (ImageView)viewToEdit.findViewById(R.id.img_location);
                  
                  // 動画 icon
                  holder.img_movie = (ImageView)viewToEdit.findViewById(R.id.img_movie);
                  holder.img_movie_base = (TextView)viewToEdit.findViewById(R.id.img_movie_base);
                  holder.resolutionIconView = (ImageView)viewToEdit.findViewById(R.id.img_resolution);
                  
                  // 影付きビュー
                  holder.dropShadowView = (DropShadowView)viewToEdit.findViewById(R.id.img_drop_shadow);

                  viewToEdit.setTag(holder);
              } else {
                  holder = (ViewHolder)viewToEdit.getTag();
              }
              
              // Gridに表示するアイテムとして、画像をセット
              Bitmap bmp = BitmapFactory.decodeFile(DataManager.getInstance().pushThumpathList.get(position));
              // A thumbnail file that fails to decode falls back to a bundled drawable, so the
              // cell never keeps a stale picture from recycling.
              if (bmp == null) {
                  bmp = CmnUtil.getResourcesBitmap(getResources(), R.drawable.acwcm_13, true);
              }
              holder.img_picture.setImageBitmap(bmp);
              
              // The location icon is shown when the build is not for China and the entry at the
              // same position in pushImageList is geotagged. Otherwise it is hidden, which also
              // resets recycled cells.
              if (!DestinationFlag.isForChina(getApplicationContext()) &&
                      DataManager.getInstance().pushImageList.get(position).isGeotag()) {
                  if (DEBUG) Log.v(TAG, "ImageAdapter Location info");
                  holder.img_location.setVisibility(View.VISIBLE);
              } else {
                  if (DEBUG) Log.v(TAG, "ImageAdapter No Location info");
                  holder.img_location.setVisibility(View.INVISIBLE);
              }
              
              PushImageObject imgObj = DataManager.getInstance().pushImageList.get(position);
              // Four data types count as movies. AVI and MP4 get their own badges, while
              // MOVIE_DATA and MOVTHM_DATA share the MOV badge.
              if((imgObj.getDataType() == DataType.MOVIE_DATA) || 
                 (imgObj.getDataType() == DataType.AVI_DATA) ||
                 (imgObj.getDataType() == DataType.MOVTHM_DATA) ||
                 (imgObj.getDataType() == DataType.MP4_DATA)){
                  if (DEBUG) Log.v(TAG, "ImageAdapter movie file");
                  if (imgObj.getDataType() == DataType.AVI_DATA) {
                      holder.img_movie.setImageResource(R.drawable.item_movie_avi);
                  } else if (imgObj.getDataType() == DataType.MP4_DATA) {
                      holder.img_movie.setImageResource(R.drawable.item_movie_mp4);
                  } else {
                      holder.img_movie.setImageResource(R.drawable.item_movie_mov);
                  }
                  
                  holder.img_movie.setVisibility(View.VISIBLE);
                  holder.img_movie_base.setVisibility(View.VISIBLE);

                  // The movie overlay shows the capture time in the format CmnUtil produces.
                  String timeStr = CmnUtil.getFormattedCaptureTime(imgObj.getCaptureTime());
                  holder.img_movie_base.setText(timeStr);

                  int videoWidth = imgObj.getOriginalWidth();
                  // The resolution badge is chosen from the original width. A null result hides
                  // the badge view rather than leaving an old one from a recycled cell.
                  Bitmap resoIcon = CmnUtil.getMovieResolutionBitmap(getApplicationContext(), videoWidth);
                  if (resoIcon != null) {
                      holder.resolutionIconView.setVisibility(View.VISIBLE);
                      holder.resolutionIconView.setImageBitmap(resoIcon);
                  } else {
                      holder.resolutionIconView.setVisibility(View.INVISIBLE);
                  }
              } else {
                  if (DEBUG) Log.v(TAG, "ImageAdapter image file");
                  // Still images hide every movie overlay, so a recycled movie cell shows none of
                  // them.
                  holder.img_movie.setVisibility(View.INVISIBLE);
                  holder.img_movie_base.setVisibility(View.INVISIBLE);

                  holder.resolutionIconView.setVisibility(View.INVISIBLE);
              }
              

              return viewToEdit;
          } catch (Exception ex) {
              ex.printStackTrace();
              if (DEBUG) Log.e(TAG, "ImageAdapter.getView exception message=" + ex.getLocalizedMessage());
          }
          return viewToEdit;
      }
   }

    /**
     ********************************************************************************************
     * @brief ViewHolder
     ********************************************************************************************
     */
   static class ViewHolder {
       /**
        * Filled once per inflated cell in getView and stored as that cell's tag.
        */
       ImageView img_base;             // 影付き背景
       ImageView img_picture;          // サムネイル画像
       ImageView img_location;         // 位置情報あり
       ImageView img_movie;            // 動画あり
       TextView img_movie_base;        // 動画の時間表示
       ImageView resolutionIconView;   // 解像度アイコン
       DropShadowView dropShadowView;  // 影付き板
   }
}

package jp.co.fenrovex.ic.eos.eosremote;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSItem;
import com.fenrovex.eos.EOSProperty;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.fenrovex.ic.camcomapp.share.util.ToastUtil;

// メインとなる撮影画面
public class CaptureActivity
        extends Activity
            implements EOSEventListener,
            PictureViewSlideView.PictureViewSlideViewI,
            CaptureReleaseButton.CaptureReleaseButtonI,
            PowerZoomSettingView.PowerZoomSettingListener {

    /**
     * Static, so every instance of the activity shares it; the BUSY retry writes it to the debug
     * log.
     */
    static boolean mIsForeground = false;        // フォアグラウンド状態か否か

    // 通信セッションID
    private static AtomicInteger g_atomIntRCSessionID = new AtomicInteger();

    // ローカル下位画面
    PictureViewSlideView mSlideView;

    // ↓常に存在する画面部品群↓
    Integer mnDispLivePreview;              // ライブビュー表示状態
    /**
     * Carries the retries: live view ON after 2000 ms, AF off after 200 ms, release recovery with
     * no delay.
     */
    private Handler mHandler; // ハンドラ
    boolean mIsLockMovieSw;                 // 動画スイッチの無効状態

    // ↓非同期タスク↓
    AsyncReleaseTask mAsyncReleaseTask;                 // リリースタスク
    AsyncDownloadRequestTask mAsyncDownloadRequestTask; // ダウンロードリクエストタスク
    AsyncDecodeImageTask mAsyncDecodeImageTask;         // デコードタスク

    // ↓アイテム関連↓
    List<EOSItem> mEOSItemList;     // アイテムリスト
    /**
     * request() does nothing unless this is within 0..size-1; e.g. -1 or an index past the list
     * end is ignored.
     */
    int mnSelectItemIndex;

    LivePreviewSurface mLivePreview;    // ライブビュー

    // リリース操作
    private EOSCamera.EOSShootType mRequestShootType;   // 要求するリリース状態
    /**
     * Request and current differ only while a change is pending; current is updated only when the
     * camera reports success.
     */
    private EOSCamera.EOSShootType mCurrentShootType;   // 現在のリリース状態

    // オートフォーカス操作
    public enum AutoFocusMode {
        AF_MODE_NONE,           // AFしない状態
        AF_MODE_AUTO_FOCUS      // AFする状態
    }
    /**
     * Same request/current pairing as the release state, set by autofocusOff().
     */
    private AutoFocusMode mRequestAfMode;           // 要求するAF状態
    private AutoFocusMode mCurrentAfMode;           // 現在のAF状態

    // 動画系対応
    boolean isSupportedMovieMode =false;


    /**
     * Set just before liveView is sent and cleared when the session check fails, either before
     * sending or on a BUSY reply.
     */
    boolean mIsTryingLiveViewOn;    // ライブビューのオンを試行中か否かのフラグ


    // エラー表示処理
    void displayCameraEventError(int ieosErrorID) {
        // 初期化
        String message = null;      // 表示メッセージ

        // Unlisted IDs leave message null and nothing is shown; listed IDs are also silent once
        // the camera is disconnected.
        switch(ieosErrorID){
            // BUSY
            case 129:
                if ( ((TheApp)getApplication()).isCameraConnected() ) {
                    message = getResources().getString(R.string.msg_camera_busy);
                }
                break;
            // オートフォーカス失敗
            case 36097:
                if ( ((TheApp)getApplication()).isCameraConnected() ) {
                    message = getResources().getString(R.string.msg_capture_focus_failure);
                }
                break;
            // 撮影失敗
            case 36098:
            // These six IDs all show the same capture-failed message.
            case 36102:
            case 36103:
            case 36104:
            case 36105:
            case 36106:
                if ( ((TheApp)getApplication()).isCameraConnected() ) {
                    message = getResources().getString(R.string.msg_capture_failed);
                }
                break;
            // キャンセル 処理しない分岐
            default:
                if (!((TheApp) getApplication()).isEOSErrorCancelError(ieosErrorID)) {
                }
                break;

        }

        // Shown at the top centre, 64 scaled by scrDPI below the top edge.
        if( message != null ){
            ToastUtil.showToast( this,
                    message,
                    Toast.LENGTH_SHORT,
                    Gravity.TOP|Gravity.CENTER_HORIZONTAL,
                    0,
                    MyUtilLib.scrDPI(64) );
        }
    }

    // ライブビューのリモートの状態を取得
    int getLiveViewRemoteState() {
        int state;

        // Called from switchLivePreview after isCameraConnected() has returned true.
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        // Returns 2 for USB and 8 for any other connection; the value goes straight to liveView().
        if( camera.isUsbConnected() ) {
            // USB接続の場合
            state = 2;
        } else {
            // ワイヤレスの場合
            state = 8;
        }

        return state;
    }


    // ライブビューのON／OFF
    void switchLivePreview( int inSwitch, // ON/OFF
                            final boolean doRetry,  // リトライを有効にするか否か
                            final int in_nRCSessionID4Cmd ) {   // 通信を開始する時点のセッションID(通信完了時に比較して変わってなければそのまま実行を継続させる)

        // Without a connection no command is sent; the preview is only redrawn, if it exists.
        if ( ((TheApp)getApplication()).isCameraConnected() ) {
            EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

            boolean isCameraSync = false;
            // Passed to liveView() as true only for the concurrent-use type.
            if( camera.getTypeOfCameraAppSyncUse() == EOSCamera.EOSCameraAppSyncUseType.EOS_CAMERA_APP_CONCURRENT_USE ){
                isCameraSync = true;
            }

            // Any inSwitch other than 1, e.g. 0 or 2, takes the OFF branch; a NEW_LEO camera drops
            // an ON request when mnDispLivePreview is already 1, other types resend it every time.
            if ( inSwitch == 1 ) {  // ON
                // ニューLeoの場合は既に表示されている場合当メソッドは無視
                if ( (camera.getTypeOfCamera() != EOSCamera.EOSCameraType.EOS_CAMERA_NEW_LEO)
                        || (mnDispLivePreview.intValue() != inSwitch) ) {
                    // セッションが変わっていれば中止
                    if( !isSameSession( in_nRCSessionID4Cmd ) ) {
                        // A request whose captured session ID no longer matches is abandoned
                        // before anything is sent, and the trying flag is cleared.
                        mIsTryingLiveViewOn = false;
                        return;
                    }

                    // The local preview mode is set before the camera is asked, so the preview
                    // runs in normal or suspended mode even if liveView later fails.
                    if( !checkDigitalZoom() && isCandleLightMode() ){
                        // キャンドルライトモード
                        mLivePreview.stopLivePreviewUpdate();
                        setLiveViewModeSuspend();
                    }else{
                        // 通常モード
                        mLivePreview.startLivePreviewUpdate();
                        setLiveViewModeNormal();
                    }

                    // ON試行中
                    mIsTryingLiveViewOn = true;

                    // ライブビューON
                    camera.liveView(true, getLiveViewRemoteState(), isCameraSync, false,
                            new EOSCamera.EOSCompleteOperation() {
                                // Any error ID other than 0 and BUSY ends the attempt here with no
                                // retry.
                                @Override
                                public void handleComplete(EOSError eosError) {
                                    // 結果を確認
                                    if (eosError.getErrorID() == 0) {
                                        // 成功
                                        if (ER4CC.isDEBUG()) {
                                            ER4CC.putLogCat(String.format(" CaptureActivity#switchLivePreview()| DISP_ON-成功  doRetry=%b\n", doRetry));
                                        }
                                    } else if (eosError.getErrorID() == 129) {
                                        // BUSYの場合はリトライ
                                        if (ER4CC.isDEBUG()) {
                                            ER4CC.putLogCat(String.format(" CaptureActivity#switchLivePreview()| DISP_ON-BUSYエラー  doRetry=%b, mIsForeground=%b\n", doRetry, mIsForeground));
                                        }

                                        // The reply arrives later, so the session is checked
                                        // again; with doRetry the whole switch re-runs after 2000
                                        // ms with the same session ID, repeating while the camera
                                        // answers BUSY and the session is unchanged.
                                        if( !isSameSession( in_nRCSessionID4Cmd ) ) {
                                            mIsTryingLiveViewOn = false;
                                        } else if( doRetry ) {
                                            // ライブビューON
                                            mHandler.postDelayed(
                                                    new Runnable()
                                                    {
                                                        public void run()
                                                        {
                                                            if (ER4CC.isDEBUG()) {
                                                                ER4CC.putLogCat(String.format(" CaptureActivity#switchLivePreview()| switchLivePreview()リトライ  dispON=%d\n", 1));
                                                            }

                                                            // Re-entering the method re-checks the connection,
                                                            // the NEW_LEO skip and the session before sending
                                                            // again.
                                                            switchLivePreview( 1, doRetry, in_nRCSessionID4Cmd );
                                                        }
                                                    },
                                                    2000L
                                            );
                                        }
                                    }
                                }
                            });
                }

            } else {                 // OFF
                // ライブビュー終了要求
                requestLvFinish(true, g_atomIntRCSessionID.get() );
            }
        } else {
            // 未接続の場合はライブビューの表示だけ更新
            if ( mLivePreview != null ) {
                mLivePreview.updateLivePreview();
            }
        }
    }

    // EOSErrorの通知（処理なし）
    void toastEOSError( EOSError eosError, String strMessage ){
    }

    /**
     * Uses the last item of the list; an empty list clears the button image, while a non-empty
     * list with no connected camera leaves the button unchanged.
     */
    void updateThumbButton(){

        // 撮影枚数を確認
        if( mEOSItemList.size() > 0 ) {
            // 未接続の場合は処理しない
            if (EOSCore.getInstance().getConnectedCamera() == null ||
                    !EOSCore.getInstance().getConnectedCamera().isConnected()) {
                return;
            }

            EOSItem eosItem = mEOSItemList.get(mEOSItemList.size()-1);

            // データ保持する変数からBitmap取得
            AdditionalItemParameter param = ((TheApp)getApplication()).getItemParam(eosItem);
            Bitmap bmpThumb = param.getThumb();
            // Lookup order is the bitmap cached in the item parameter, then the local thumbnail
            // file (cached after reading), then a download request; when only a download is queued
            // the button is not updated now.
            if (bmpThumb == null) {
                // ローカル内にファイルが保存されているか確認
                String thumbPath = eosItem.getThumbnailPath();

                if ( thumbPath == null ) {
                    // 動画アイテム以外はサムネイルのダウンロードを要求
                    if( eosItem.getItemSupport() != 2 ) {
                        // Items whose getItemSupport() is 2 never get a thumbnail download
                        // request.
                        addDownloadThumbnailList(eosItem);
                    }
                } else {
                    bmpThumb = getItemThumbnail(eosItem, null);
                    param.setThumb(bmpThumb);
                }
            }

            // bmpThumb取得できたか確認
            if ( bmpThumb != null ) {
                // ボタン用画像生成
                createThumbButtonImage(bmpThumb);
                // 画像変更
                updateThumbButtonImage();
            }
        }else{
            // 表示無し
            createThumbButtonImage(null);
            // 画像変更
            updateThumbButtonImage();
        }
    }


    // 要求
    @Override
    public void request( int i_nImageIndex, int i_nImageType ) {

        if( (mnSelectItemIndex >= 0) && (mnSelectItemIndex < mEOSItemList.size()) ) {
            EOSItem eosItem = mEOSItemList.get( mnSelectItemIndex );

            // 対象ImageがBitmap設定済みか確認
            if ( !mSlideView.is_setBitmap(i_nImageIndex) ) {
                // データ保持する変数からBitmap取得
                AdditionalItemParameter param = ((TheApp) getApplication()).getItemParam(eosItem);
                Bitmap bmpThumb = param.getThumb();
                if (bmpThumb == null) {

                    // ローカル内にファイルが保存されているか確認
                    String thumbPath = eosItem.getThumbnailPath();

                    if (thumbPath == null) {
                        // 動画アイテム以外はサムネイルのダウンロードを要求
                        if( eosItem.getItemSupport() != 2 ) {
                            addDownloadThumbnailList(eosItem);
                        }
                    } else {
                        bmpThumb = getItemThumbnail(eosItem, null);
                        param.setThumb(bmpThumb);
                    }
                }
                boolean isFitZoom = (eosItem.getItemSupport() != 2);
                // The slot is first cleared with null, then given the thumbnail if one was found;
                // items with support type 2 are not fit-zoomed.
                mSlideView.set_Image(i_nImageIndex, null, isFitZoom);
                if (bmpThumb != null) {
                    mSlideView.set_Image(i_nImageIndex, bmpThumb, isFitZoom);
                }
            }

            // ローカルに画像が保存されているか確認
            String decodeImageFilePath = getImageFilePathByCamera( eosItem );

            // At most one download task and one decode task are started here; later items are
            // handed to the running task through request_decode instead of starting another.
            if ( decodeImageFilePath == null ) {
                // 保存されていない場合ダウンロードをリクエスト
                if ( mAsyncDownloadRequestTask == null ) {
                    // Taskがない場合には生成
                    mAsyncDownloadRequestTask = new AsyncDownloadRequestTask(eosItem);
                    mAsyncDownloadRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                } else {
                    // ダウンロードをリクエスト
                    mAsyncDownloadRequestTask.request_decode(eosItem);
                }
            } else {
                // ローカルに画像が保存されている場合は画像を構築
                if ( mAsyncDecodeImageTask == null ) {
                    // Taskがない場合には生成
                    mAsyncDecodeImageTask = new AsyncDecodeImageTask(eosItem);
                    mAsyncDecodeImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                } else {
                    // 画像構築をリクエスト
                    mAsyncDecodeImageTask.request_decode(eosItem);
                }
            }
        }
    }



    // PictureViewSlideViewI ////////////////////////////////////////

    @Override
    public boolean isCreativeShotItem(int pos) {
        return false;
    }

    @Override
    public int getCreativeShotChildnum(int pos) { return 0; }

    @Override
    public Bitmap getCreativeShotChildBmp(int pos, int childPos) { return null; }

    @Override
    public void notify_SlideView() {

    }



    // スクロールやタップ等のイベント
    @Override
    public void notify_TouchEvent( int i_nEventMode, PointF iPoint ) {
        // Mode 1 is tap AF, 2 switches zoom, 3 moves the enlarged area; all need mnDispLivePreview
        // to be 1 and a non-null point.
        switch (i_nEventMode) {
            case 1:
                // タップ位置でAF
                if (mnDispLivePreview.intValue() == 1) {
                    if (iPoint != null) {
                        if (mLivePreview.getZoom() == 1) {

                            EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
                            if (camera != null) {

                                EOSProperty evfAFModeProperty = camera.getEvfAfMode();
                                EOSProperty afModeProperty = camera.getAFMode();

                                // If either AF property is missing the tap is ignored.
                                if (evfAFModeProperty != null && afModeProperty != null) {
                                    int evfAFMode = (int)evfAFModeProperty.getData();
                                    int afMode = (int)afModeProperty.getData();
                                    EOSCamera.EOSCameraType cameraType = camera.getTypeOfCamera();

                                    // AFモードとカメラ種別によってタッチAFかAF枠位置設定かを切り替える
                                    if ((afMode != 3) && (evfAFMode == 2 || evfAFMode == 3)
                                            || (cameraType == EOSCamera.EOSCameraType.EOS_CAMERA_NEW_LEO) ) {

                                        // タッチAF対応カメラ
                                        if (camera.getIsSupportTouchAFPosition()) {
                                            // タッチAF
                                            camera.setTouchAFPosition((int) iPoint.x, (int) iPoint.y, false, null);
                                        }
                                    } else {
                                        // AF枠位置設定
                                        EOSData.EOSPoint eosPoint = EOSData.EOSPoint.newInstancePoint((int) iPoint.x, (int) iPoint.y);
                                        EOSProperty eosProperty = EOSProperty.newInstanceProperty(1288, EOSProperty.EOSDataType.EOS_DATA_TYPE_POINT, eosPoint);
                                        camera.setPropertyData(eosProperty, false, null);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case 2:
                // ズームの切り替え
                if (mnDispLivePreview.intValue() == 1 && iPoint != null) {
                    // カメラに設定
                    if (mLivePreview.getZoom() == 1) {
                        // At view zoom 1, 5 is written only when isEnableZoom() allows it; at any
                        // other zoom, 1 is written without that check.
                        if (isEnableZoom()) {
                            EOSProperty eosPropertyInt = EOSProperty.newInstanceProperty(1287,
                                    EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32,
                                    Integer.valueOf(5));
                            EOSCore.getInstance().getConnectedCamera().setPropertyData(eosPropertyInt, false, null);
                        }
                    } else {
                        EOSProperty eosPropertyInt = EOSProperty.newInstanceProperty(1287,
                                EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32,
                                Integer.valueOf(1));
                        EOSCore.getInstance().getConnectedCamera().setPropertyData(eosPropertyInt, false, null);
                    }
                }
                break;
            case 3:
                // 拡大表示中の位置移動
                if (mnDispLivePreview.intValue() == 1) {
                    if (iPoint != null) {
                        // Moving happens only at zoom 5 or 10; other zoom values ignore the drag.
                        if (mLivePreview.getZoom() == 5 || mLivePreview.getZoom() == 10) {
                            EOSData.EOSPoint eosPoint = EOSData.EOSPoint.newInstancePoint((int)iPoint.x, (int)iPoint.y);
                            EOSProperty eosProperty = EOSProperty.newInstanceProperty(1288, EOSProperty.EOSDataType.EOS_DATA_TYPE_POINT, eosPoint);
                            EOSCore.getInstance().getConnectedCamera().setPropertyData(eosProperty, false, null);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }


    // リリース状態のリカバリ処理
    void recoveryReleaseOperation() {

        // On a synchronous or asynchronous failure the request is rolled back and this method is
        // posted again with no delay, repeating until the camera reports success or
        // isCameraConnected() turns false.
        if (((TheApp) getApplication()).isCameraConnected() ) {
            // リリース状態をOFFに要求
            mRequestShootType = EOSCamera.EOSShootType.EOS_SHOOT_TYPE_OFF;

            // リリース状態更新
            EOSError evfError = EOSCore.getInstance().getConnectedCamera().
                    shooting(mRequestShootType, true, false,
                            new EOSCamera.EOSCompleteOperation() {
                                @Override
                                public void handleComplete(EOSError eosError) {
                                    // 結果を確認
                                    if (eosError.getErrorID() == 0) {
                                        // 変更先の状態を保存
                                        mCurrentShootType = mRequestShootType;
                                    } else {
                                        // 変更前の状態に戻す
                                        mRequestShootType = mCurrentShootType;

                                        mHandler.post( new Runnable() {
                                            @Override
                                            public void run() {
                                                // レリーズ状態をリトライ
                                                recoveryReleaseOperation();
                                            }
                                        } );
                                        return;
                                    }
                                }
                            } );

            // evfError is the immediate result of shooting(); nonzero means the command was not
            // accepted, and it is retried the same way as an async failure.
            if (evfError.getErrorID() != 0) {
                // レリーズの状態変更に失敗
                mHandler.post( new Runnable() {
                    @Override
                    public void run() {
                        // レリーズ状態をリトライ
                        recoveryReleaseOperation();
                    }
                });
            }
        }
    }


    // リリース状態のキャンセル(off)
    private void releaseCancel() {
        // リリース状態がOFFでなければ戻す
        if (mRequestShootType != EOSCamera.EOSShootType.EOS_SHOOT_TYPE_OFF ||
                mCurrentShootType != EOSCamera.EOSShootType.EOS_SHOOT_TYPE_OFF) {
            // Both request and current are checked so that a change still pending is also turned
            // back to OFF.
            recoveryReleaseOperation();
        }

        // AF中であれば終了
        if (mRequestAfMode == AutoFocusMode.AF_MODE_AUTO_FOCUS ||
                mCurrentAfMode == AutoFocusMode.AF_MODE_AUTO_FOCUS) {
            autofocusOff();
        }
    }


    // オートフォーカスを終了する
    private void autofocusOff(){
        if( EOSCore.getInstance().getConnectedCamera() != null ){
            // The request is set before the command; success copies it to current, failure
            // restores it from current; only BUSY is retried, after 200 ms, and other errors give
            // up.
            mRequestAfMode = AutoFocusMode.AF_MODE_NONE;

            EOSCore.getInstance().getConnectedCamera().autofocus( 0, false,
                    new EOSCamera.EOSCompleteOperation() {
                        @Override
                        public void handleComplete( EOSError eosError ) {
                            // AFモードの結果を確認
                            if ( eosError.getErrorID() == 0 ) {
                                mCurrentAfMode = mRequestAfMode;
                            }else{
                                mRequestAfMode = mCurrentAfMode;
                                // ビジー状態の場合はリトライ
                                if(eosError.getErrorID() == 129 ){
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            autofocusOff();
                                        }
                                    }, 200L);
                                }
                            }

                        }
                    });
        }
    }




    // リリースボタンの操作
    @Override
    public void notify_ReleaseButton( final int i_nKey, int i_nEventMode ) {
        // All button events are ignored while disconnected.
        if (!((TheApp) getApplication()).isCameraConnected() ) {
            return;
        }

        if( i_nKey == 1 ) {
            // ↓静止画ボタン↓
            switch( i_nEventMode ) {
                case 1000:
                    // リリースタスクがない場合には生成
                    if ( mAsyncReleaseTask == null ) {
                        // Task type 1 is the still button, 3 the movie button in movie mode, 2 the
                        // movie button otherwise; a press while a still task exists is ignored.
                        mAsyncReleaseTask = new AsyncReleaseTask( 1 );
                        if ( mAsyncReleaseTask != null )
                            mAsyncReleaseTask.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null );
                    }
                    break;
                case 1001:
                    if ( mAsyncReleaseTask != null ) {
                        mAsyncReleaseTask.buttonUp();
                    }
                    break;
                case 1002:
                    if ( mAsyncReleaseTask != null )
                        mAsyncReleaseTask.setMoveInSw1( true );
                    break;
                case 1003:
                    if ( mAsyncReleaseTask != null )
                        mAsyncReleaseTask.setMoveInSw1( false );
                    break;

                default:
                    break;
            }
        } else if( i_nKey == 2 ) {
            // ↓動画ボタン↓
            boolean isMovieMode = false;
            EOSProperty eosProp = EOSCore.getInstance().getConnectedCamera().getEvfMode();
            if( eosProp != null ) {
                // Movie mode needs evfMode 2 and isSupportedMovieMode; a missing EVF mode property
                // counts as not movie mode.
                int evfMode = (int)eosProp.getData();
                if( evfMode == 2 ){
                    isMovieMode = isSupportedMovieMode;
                }
            }

            if (isMovieMode == true) {
                switch (i_nEventMode) {
                    // Only press is handled in movie mode; a press while a task runs calls
                    // buttonUp, so presses alternate start and stop.
                    case 1000:
                        // リリースタスクがない場合には生成
                        if (mAsyncReleaseTask == null) {
                            mAsyncReleaseTask = new AsyncReleaseTask(3);
                            if (mAsyncReleaseTask != null)
                                mAsyncReleaseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
                        } else {
                            // リリースタスクが動作中の場合はボタンアップ
                            mAsyncReleaseTask.buttonUp();
                        }
                        break;

                    default:
                        break;
                }
            } else {
                switch (i_nEventMode) {
                    case 1000:
                        // リリースタスクがない場合には生成
                        if (mAsyncReleaseTask == null) {
                            // The movie switch is locked before the task starts.
                            mIsLockMovieSw = true;
                            updateMovieModeSwitch();

                            mAsyncReleaseTask = new AsyncReleaseTask(2);
                            if (mAsyncReleaseTask != null)
                                mAsyncReleaseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
                        } else {
                            // リリースタスクが動作中の場合
                            if( mAsyncReleaseTask.mnReleaseSw == 1 ){
                                // While the task reports SW1 as 1, press sets SW2 and release
                                // clears it; release at any other SW1 value ends the task.
                                mAsyncReleaseTask.setReleaseSw2( true );
                            }
                        }
                        break;
                    case 1001:
                        if( mAsyncReleaseTask != null ) {
                            if( mAsyncReleaseTask.mnReleaseSw == 1 ){
                                mAsyncReleaseTask.setReleaseSw2( false );
                            }else {
                                // SW1動作していない場合はタスク終了
                                mAsyncReleaseTask.buttonUp();
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        }
   }

}

package jp.co.fenrovex.ic.eos.eosremote;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSDispInfo;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSItem;
import com.fenrovex.eos.EOSProperty;
import com.fenrovex.eos.EOSStorageInfo;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class CaptureActivity
    extends Activity
    implements EOSEventListener,
    PictureViewSlideView.PictureViewSlideViewI, CaptureReleaseButton.CaptureReleaseButtonI,
    PowerZoomSettingView.PowerZoomSettingListener
{
    /**
     * This counter is static, so its value is shared by every instance of this activity. Its
     * current value is passed to each switchLivePreview call.
     */
    private static AtomicInteger g_atomIntRCSessionID = new AtomicInteger();

    ThumbnailGalleryAdapter mThumbnailGalleryAdapter;
    // ギャラリーに表示しているアイテムリスト
    List<EOSItem> mEOSItemList;
    // 選択状態（スライド表示）になっているアイテムのリスト上のインデックス
    int mnSelectItemIndex;
    // スライド表示
    PictureViewSlideView mSlideView;
    // 非同期デコード処理タスク
    AsyncDecodeImageTask mAsyncDecodeImageTask;

    LivePreviewSurface mLivePreview;

    // サムネイル／スライドボタン表示状態
    // 0:表示されていない
    // 1:サムネイル表示状態
    // 2:スライド表示状態
    Integer mnDispThumbnaile;

    // 電子ダイヤルの表示種別
    // 2:プロパティスライダー
    // 3:MF
    Integer mnDispProperty;
    // 電子ダイヤルに表示しているプロパティID
    Integer mnDispPropertyType;
    // ライブビューOnOff状態
    Integer mnDispLivePreview;
    // ムービーSWの状態
    private boolean m_bMovieSw;
    // ムービモードのOnOff状態
    Integer mnMovieMode;

    // レリーズボタンが押されている状態かどうか
    boolean mfReleaseButtonPushed = false;
    // ムービーSWの操作を実行中
    private boolean m_isExecMovieSw;
    // 撮影中のためムービーSWをロックしている
    boolean mIsLockMovieSw;
    // 前回のカメラの表示状態
    int mPreDistStatus;
    // パワーズームのリミット状態を更新する必要がある
    boolean mIsUpdateLimitStatus;
    // ライブビューを表示しようとしている
    boolean mIsTryingLiveViewOn;
    // ムービーモードに対応しているか
    boolean isSupportedMovieMode;
    // 現在のストレージID
    int mCurrentStorage;
    // メインハンドラ
    private Handler mHandler;

    boolean mIsBackground;
    PowerZoomSettingView mPzView;
    private int m_nSaveDispLivePreview;
    private boolean mIsBulbing;

    // EOSからのイベント通知
    @Override
    public void handleEvent(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent)
    {
        // --------------------------------------------------------------------------------------------------------
        // ＜以下の場合は画面を終了させる＞
        // １）カメラが切断された場合
        // ２）手動センサークリーニングが開始された場合
        if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_CAMERA_DISCONNECTED) 
        {
            if (ER4CC.isDEBUG())
            {
                ER4CC.putLogCat(String.format("[requestFinish()要求]カメラの切断イベント\n"));
            }
            requestFinish();
        }
        else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DISPSTATE_CHANGED)
        {
            // For event argument 24, finish() is called directly rather than through
            // requestFinish(). The rest of this method still runs for the same event afterwards.
            if ((Integer)inEvent.getEventArg() == 24) {
                if (ER4CC.isDEBUG())
                {
                    ER4CC.putLogCat(String.format("[finish()要求]DISPSTATE_CHANGEDイベント - 手動センサークリーニング時\n"));
                }
                finish();
            }
        }
        // --------------------------------------------------------------------------------------------------------

        // Property通知
        if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_PROPERTY_CHANGED
            || inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_PROPERTY_AVAILLIST_CHANGED)
        {
            EOSProperty eosProperty;

            if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_PROPERTY_CHANGED) {
                eosProperty = (EOSProperty) inEvent.getEventArg();
                if (eosProperty != null)
                {
                    // 撮影操作ダイヤルのモード変更
                    if (eosProperty.getPropertyID() == 1296)
                    {
                        if (isSupportedMovieMode) {
                            int recType = (int) ((Integer) eosProperty.getData());
                            // Only recType 4 maps to movie mode 1, and every other value gives 0.
                            // A camera without movie-mode support always gets 0.
                            mnMovieMode = (recType == 4) ? 1 : 0;

                            if (mnMovieMode == 1) {
                                startRecCount();
                            }
                            else {
                                stopRecCount();
                            }
                        } else {
                            mnMovieMode = 0;
                        }

                        updateMenu4CameraStatus();
                        updateServoAfButton();
                    }
                    // ライブビュー状態の変更
                    else if (eosProperty.getPropertyID() == 1280)
                    {
                        if (mPzView != null) {
                            mPzView.cancelZoom();
                        }

                        // ムービーモードでカメラ側のみライブビュー中の場合、ライブビューを開始する。
                        if (((EOSData.EOSLiveViewState) eosProperty.getData()).getCameraState() == 1
                                && ((EOSData.EOSLiveViewState) eosProperty.getData()).getRemoteState() == 0
                                && isMovieMode() && !mIsBackground) {
                            if (mnDispLivePreview == 0) {
                                switchLivePreview(1, false, g_atomIntRCSessionID.get());
                            }
                        }

                        // Any non-zero remote state means the pending live-view start has taken
                        // effect, so the trying flag is dropped.
                        if (((EOSData.EOSLiveViewState) eosProperty.getData()).getRemoteState() != 0) {
                            mIsTryingLiveViewOn = false;
                        }
                        updateLiveViewState(isLiveViewStateOn() ? 1 : 0);

                        // ライブビュー状態をチェック
                        checkLiveViewStatus();

                        // スライド表示中はライブビューを一時停止する
                        if (mnDispThumbnaile == 2) {
                            setLiveViewModeSuspend();
                        }

                        // パワーズームのリミット状態を更新
                        if (mIsUpdateLimitStatus && mPzView != null) {
                            mPzView.updateLimitStatus();
                            mIsUpdateLimitStatus = false;
                        }

                        checkHighTemp4Pza();
                        checkZoomLock4Pza();
                        updatePowerZoomSettingViewVisibility();
                    }
                    // ムービーSWの状態の変更
                    else if (eosProperty.getPropertyID() == 16778274)
                    {
                        // m_bMovieSw becomes true only when the camera reports 1 while a
                        // movie-switch operation from this screen is pending. m_isExecMovieSw is
                        // cleared either way, so a value of 1 that arrives without a pending
                        // operation leaves the switch off.
                        if (((Integer) eosProperty.getData()).intValue() == 1 && m_isExecMovieSw) {
                            m_bMovieSw = true;
                        }
                        else {
                            m_bMovieSw = false;
                        }
                        m_isExecMovieSw = false;
                        updateControl4MovieMode();

                        if (((Integer) eosProperty.getData()).intValue() == 1) {
                            if (EOSCore.getInstance().getConnectedCamera().getLensStatus() == 1) {
                                if (!mIsBackground) {
                                    if (mnDispLivePreview == 0) {
                                        switchLivePreview(1, false, g_atomIntRCSessionID.get());
                                    }
                                }
                            }
                        } else {
                            if (EOSCore.getInstance().getConnectedCamera().getLensStatus() == 1) {
                                SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                Boolean fPreffLivePreview = sPref.getBoolean("keyRemoteLivePreviewAutoStart", true);
                                // While in the background, live view is not switched. The
                                // auto-start preference is saved in m_nSaveDispLivePreview
                                // instead. The preference is treated as true when it has never
                                // been set.
                                if (mIsBackground) {
                                    if (fPreffLivePreview == true) {
                                        m_nSaveDispLivePreview = 1;
                                    } else {
                                        m_nSaveDispLivePreview = 0;
                                    }
                                } else {
                                    if (fPreffLivePreview == true) {
                                        switchLivePreview(1, true, g_atomIntRCSessionID.get());
                                    }
                                }
                            }
                        }
                        updateControl4MovieMode();
                    }
                    // デジタルズーム関連の変更通知
                    else if (eosProperty.getPropertyID() == 16778275)
                    {
                        // The live preview is only updated while checkDigitalZoom() returns true.
                        // Otherwise updates stop and the view mode is suspended.
                        if (checkDigitalZoom())
                        {
                            mLivePreview.startLivePreviewUpdate();
                            setLiveViewModeNormal();
                        }
                        else
                        {
                            mLivePreview.stopLivePreviewUpdate();
                            setLiveViewModeSuspend();
                        }
                        checkMovRecording();
                        updatePowerZoomSettingViewVisibility();

                        updateMenu4CameraStatus();
                    }
                    // 値が0の場合はムービーSWを解除し、それ以外はムービーモードならライブビューを開始する
                    else if (eosProperty.getPropertyID() == 1046)
                    {
                        // A value of 0 always closes the power zoom setting view, and turns the
                        // movie switch off if it is on.
                        if (((Integer) eosProperty.getData()).intValue() == 0)
                        {
                            if( m_bMovieSw == true ) {
                                switchMovieSw(false);
                            }
                            closePowerZoomSettingView();
                        } else {
                            EOSProperty eosEvfModeProperty = EOSCore.getInstance().getConnectedCamera().getEvfMode();
                            boolean fMovieMode = false;
                            // Movie mode here needs evf mode 2 and movie-mode support. A missing
                            // evf property counts as not movie mode.
                            if (eosEvfModeProperty != null &&
                                    (int) (Integer) eosEvfModeProperty.getData() == 2) {
                                fMovieMode = isSupportedMovieMode;
                            }
                            if (fMovieMode) {
                                if (!mIsBackground) {
                                    if (mnDispLivePreview == 0) {
                                        switchLivePreview(1, false, g_atomIntRCSessionID.get());
                                    }
                                } else {
                                    // In the background, the live-view request is only recorded in
                                    // m_nSaveDispLivePreview, not performed.
                                    m_nSaveDispLivePreview = 1;
                                }
                            }
                        }
                        updateControl4MovieMode();
                        updateServoAfButton();
                    }
                    // 値が3の場合はムービーSWとライブビューを停止する
                    else if (eosProperty.getPropertyID() == 16778261) {
                        // Only value 3 stops the movie switch and live view. Other values refresh
                        // the movie controls only while the switch is off.
                        if ((int) (Integer) eosProperty.getData() == 3) {
                            if (m_bMovieSw == true) {
                                switchMovieSw(false);
                            }
                            updateControl4MovieMode();
                            if (mnDispLivePreview == 1) {
                                switchLivePreview(0, false, g_atomIntRCSessionID.get());
                            }
                        } else if (m_bMovieSw == false) {
                            updateControl4MovieMode();
                        }
                    }
                    // ムービーモード以外では、ライブビューの自動開始／停止を判断する
                    else if (eosProperty.getPropertyID() == 1024) {
                        if (!isMovieMode()) {
                            // In candle light mode, live view is stopped rather than auto-started.
                            if (isCandleLightMode() == true) {
                                if (mnDispLivePreview == 1) {
                                    switchLivePreview(0, false, g_atomIntRCSessionID.get());
                                }
                            } else {
                                if (EOSCore.getInstance().getConnectedCamera().getLensStatus() == 1) {
                                    // Auto-start is considered only while the remote side of live
                                    // view is off. An active remote view is left alone.
                                    if (EOSCore.getInstance().getConnectedCamera().getLiveViewState().getRemoteState() == 0) {
                                        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                        Boolean fPreffLivePreview = sPref.getBoolean("keyRemoteLivePreviewAutoStart", true);
                                        if (mIsBackground) {
                                            if (fPreffLivePreview == true) {
                                                m_nSaveDispLivePreview = 1;
                                            } else {
                                                m_nSaveDispLivePreview = 0;
                                            }
                                        } else {
                                            if (fPreffLivePreview == true) {
                                                if (mnDispLivePreview == 0) {
                                                    switchLivePreview(1, false, g_atomIntRCSessionID.get());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            updateMenu4CameraStatus();
                        }
                    }
                    else if (eosProperty.getPropertyID() == 1024) {
                        if (isMovieMode()) {
                            updateServoAfButton();
                        }
                    }
                    else if (eosProperty.getPropertyID() == 12) {
                        int storageID = getCurrentStorageID();
                        // The thumbnail list is cleared only when the storage ID really changes.
                        // Reporting the same storage again keeps the list.
                        if (storageID != mCurrentStorage) {
                            mCurrentStorage = storageID;
                            clearThumbnailList();
                        }
                    }
                    else if (eosProperty.getPropertyID() == 16778302) {
                        updateServoAfButton();
                    }
                }
            }
            // These refreshes run for every property event, including ones whose argument is null.
            updateCameraPropertyInfo();
            displayCameraPropertyInfo();
            updateReleaseSw();

            if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_PROPERTY_AVAILLIST_CHANGED
                || inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_PROPERTY_CHANGED) 
            {
                eosProperty = (EOSProperty) inEvent.getEventArg();
                if (eosProperty != null)
                {
                    // 現在設定しているリストの有効性が変わったかどうかを監視する
                    if (mnDispProperty == 2 && mnDispPropertyType == eosProperty.getPropertyID())
                    {
                        if (eosProperty.getAvailList() != null && eosProperty.getAvailList().size() > 0) {
                            dispPropertySlider(eosProperty.getPropertyID());
                        } else {
                            closeOptionLayout();
                        }
                    }
                    // MF表示状態の変更がある場合
                    else if (mnDispProperty == 3
                             && (findViewById(R.id.capture_property_mfset_button)
                                    .getVisibility() != View.VISIBLE))
                    {
                        closeOptionLayout();
                    }
                }
            }
        }
        else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DISP_INFO_CHANGED)
        {
            updateCameraPropertyInfo();
            displayCameraPropertyInfo();
        }
        else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DISPSTATE_CHANGED)
        {
            updateCameraPropertyInfo();
            displayCameraPropertyInfo();
        }
        
        // 画面メッセージ表示
        if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DISP_INFO_CHANGED )
        {
            if ( ((TheApp) this.getApplication()).isCameraConnected() )
            {
                EOSDispInfo dispInfo = (EOSDispInfo)inEvent.getEventArg();
                if ( dispInfo.getType() == 7 )
                {
                    int distStatus = EOSCore.getInstance().getConnectedCamera().getDispInfoState();
                    // The timer text depends on the display state. In state 6, a value of 125
                    // shows as "02:05". In state 7, it shows as "125".
                    if ( distStatus == 6 ) {
                        ((TextView)findViewById(R.id.capture_property_timer_text)).setText(
                                String.format("%02d:%02d", dispInfo.getValue() / 60,
                                        dispInfo.getValue() % 60));
                    } else if ( distStatus == 7 ) {
                        ((TextView)findViewById(R.id.capture_property_timer_text)).setText(
                                String.format("%d", dispInfo.getValue()));
                    }
                }
            }
        }
        else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DISPSTATE_CHANGED)
        {
            Integer distStatus = (Integer)inEvent.getEventArg();
            // The timer text is kept while a movie is recording or the state is 7, and cleared in
            // every other state.
            if (isRecordingMovie() || distStatus == 7) {
                ;
            } else {
                ((TextView) findViewById(R.id.capture_property_timer_text)).setText("");
            }
        }

        // アイテムの追加
        if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_ITEM_ADDED)
        {
            if ( EOSCore.getInstance().getConnectedCamera() != null )
            {
                boolean fIgnore;
                EOSItem eosItem = (EOSItem) inEvent.getEventArg();
                // Items on any storage other than the current one are ignored.
                if (eosItem != null && eosItem.getStorageId() == mCurrentStorage)
                {
                    fIgnore = false;
                    // The pattern matches ".cr2" in any letter case anywhere in the name. Such an
                    // item is dropped when checkCameraSettingContainRawQuality returns true for
                    // the camera's current image quality.
                    if (eosItem.getItemName().matches(".*\\.[cC][rR]2.*")) {
                        int quality = (int)(Integer)EOSCore.getInstance().getConnectedCamera().getImageQuality().getData();
                        fIgnore = ((TheApp)getApplication()).checkCameraSettingContainRawQuality(quality);
                    }
                    if (fIgnore == false) {
                        mEOSItemList.add(eosItem);

                        mThumbnailGalleryAdapter.notifyDataSetChanged();
                        ((Gallery) findViewById(R.id.capture_thumbnail_gallery)).invalidate();

                        // 新しいアイテムが追加された場合、
                        // サムネイルギャラリーのカレントアイテムも追加したアイテムにする
                        Gallery gallery = (Gallery) findViewById(R.id.capture_thumbnail_gallery);
                        // New items are appended, so the last index always selects the one just
                        // added.
                        gallery.setSelection(mEOSItemList.size() - 1);

                        // スライド
                        if (mnDispThumbnaile == 2) {
                            // In slide view, the selection jumps to the new item as well.
                            mnSelectItemIndex = mEOSItemList.size() - 1;
                            mSlideView.set_Image(0, null, true);
                            mSlideView.notifyDataSetChanged();
                        }
                        // The thumbnail button is refreshed 200 ms later through mHandler, after
                        // the gallery has been notified.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateThumbButton();
                            }
                        }, 200);
                    }
                }
            }
        }
        // アイテムの削除
        else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_ITEM_REMOVED)
        {
            EOSItem eosItem = (EOSItem) inEvent.getEventArg();

            if (eosItem != null && eosItem.getStorageId() == mCurrentStorage) {
                int nIndex = ((TheApp) this.getApplication()).indexOfEOSItem(mEOSItemList, eosItem);
                if (nIndex != -1) {

                    // スライド表示状態で削除されたファイルのプレビュー表示の場合は
                    // サムネイル表示状態にする。
                    if (isPreviewDisplayItem(mEOSItemList.get(nIndex))) {
                        mnDispThumbnaile = 1;
                        displayOptionLayout();
                    }

                    mEOSItemList.remove(nIndex);

                    // Only a removal before the selection shifts it down. For example, with 5
                    // items and index 3 selected, removing index 1 leaves 4 items and the
                    // selection becomes 2. A removal at or after the selection leaves the index
                    // unchanged. An empty list gives -1.
                    if (mnSelectItemIndex != -1) {
                        if (nIndex < mnSelectItemIndex) {
                            mnSelectItemIndex = mEOSItemList.size() == 0 ? -1
                                    : Math.max(0, Math.min(mnSelectItemIndex - 1, mEOSItemList.size() - 1));
                        }
                    }

                    mThumbnailGalleryAdapter.notifyDataSetChanged();
                    ((Gallery) findViewById(R.id.capture_thumbnail_gallery)).invalidate();

                    // 表示可能なアイテムが無くなった場合はウインドウを閉じる
                    if (mEOSItemList.size() == 0 && mnDispThumbnaile != 0) {
                        mnDispThumbnaile = 0;
                        displayOptionLayout();
                    }

                    updateThumbButton();
                }
            }
        }
        // フォーマットが実行された場合
        else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_STORAGE_FORMATED)
        {
            EOSStorageInfo storageInfo = (EOSStorageInfo)inEvent.getEventArg();
            // A format of any storage other than the current one leaves the thumbnails in place.
            if (storageInfo != null && storageInfo.getStorageId() == mCurrentStorage) {
                clearThumbnailList();
            }
        }
        // アイテム内容が変更された場合
        else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_ITEM_CONTENT_CHANGED)
        {
            EOSItem eosItem = (EOSItem)inEvent.getEventArg();
            if( eosItem != null )
            {
                // The event's item is swapped for the equal entry in the list, so the parameter
                // lookup and thumbnail reload act on the instance the gallery holds. With no equal
                // entry, the event's own object is used.
                for (EOSItem entryItem : mEOSItemList) {
                    if( entryItem.equals(eosItem) ) {
                        eosItem = entryItem;
                        break;
                    }
                }
                AdditionalItemParameter param = ((TheApp) this.getApplication()).getItemParam(eosItem);
                if( param != null ) {
                    // The cached thumbnail is dropped so the stale image is not shown while the
                    // new one is fetched.
                    param.setThumb(null);
                }
                // Items whose support value is 2 get no new thumbnail request.
                if (eosItem.getItemSupport() != 2) {
                    // サムネイルを再取得する
                    addDownloadThumbnailList(eosItem);
                }
            }
        }

        // サムネイル取得完了時に画像をUIへ反映させる。
        if( inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DOWNLOAD_THUMBNAIL )
        {
            EOSData.EOSDownloadThumbnail downloadThumbnail = (EOSData.EOSDownloadThumbnail)inEvent.getEventArg();
            if( downloadThumbnail != null ) {
                Bitmap bitmapThumb = downloadThumbnail.getImage();
                if (bitmapThumb != null) {
                    EOSItem eosItem = downloadThumbnail.getItem();

                    AdditionalItemParameter param = ((TheApp) this.getApplication()).getItemParam(eosItem);
                    // 表示用のサムネイル画像を取得して保持する
                    bitmapThumb = getItemThumbnail(eosItem, bitmapThumb);
                    param.setThumb(bitmapThumb);
                }
                // The gallery is notified even when the download carried no bitmap.
                mThumbnailGalleryAdapter.notifyDataSetChanged();
                ((Gallery) findViewById(R.id.capture_thumbnail_gallery)).invalidate();

                // The slide view is refreshed only when the updated item is the one it is showing.
                if (isPreviewDisplayItem(downloadThumbnail.getItem())) mSlideView.notifyDataSetChanged();

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateThumbButton();
                    }
                }, 200);
            }
        }
        if(EOSEvent.EventID.EOS_EVENT_DOWNLOAD_IMAGE == inEvent.getEventID()
           || EOSEvent.EventID.EOS_EVENT_DOWNLOAD_MPF == inEvent.getEventID())
        {
            EOSItem eosItem = (EOSItem)inEvent.getEventArg();
            if( eosItem != null ) {
                // Only one decode task is created. Later downloads are handed to the running task
                // through request_decode rather than starting new tasks.
                if (mAsyncDecodeImageTask == null) {
                    mAsyncDecodeImageTask = new AsyncDecodeImageTask(eosItem);
                    mAsyncDecodeImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                } else {
                    mAsyncDecodeImageTask.request_decode(eosItem);
                }
            }
        }

        if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DISPSTATE_CHANGED)
        {
            if (((TheApp)this.getApplication()).isCameraConnected())
            {
                int distStatus = EOSCore.getInstance().getConnectedCamera().getDispInfoState();
                // 表示状態の遷移に応じて、スライド表示中は最新のアイテムを再度デコードして再表示させる。
                if ((distStatus != 4 && mPreDistStatus == 4)
                    || (distStatus == 3 && mPreDistStatus == 2)) {
                    if( mnDispThumbnaile == 2 && mEOSItemList.size() > 0 )
                    {
                        EOSItem eosItem = mEOSItemList.get(mEOSItemList.size()-1);
                        if( eosItem != null ) {
                            if (mAsyncDecodeImageTask == null) {
                                mAsyncDecodeImageTask = new AsyncDecodeImageTask(eosItem);
                                mAsyncDecodeImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                            } else {
                                mAsyncDecodeImageTask.request_decode(eosItem);
                            }
                        }
                    }
                }
                // The previous state must be stored only after the transition test above, because
                // that test compares the new state with the old one.
                mPreDistStatus=distStatus;

                // バルブ撮影中の状態を更新する
                if (isBulbMode()) {
                    // During bulb, state 6 marks exposure as running. State 2 cancels the release
                    // only if state 6 was seen first. State 1 always cancels and resets the flag.
                    switch (distStatus) {
                        case 1:
                            releaseCancel();
                            mIsBulbing = false;
                            break;
                        case 2:
                            if (mIsBulbing) {
                                releaseCancel();
                                mIsBulbing = false;
                            }
                            break;
                        case 6:
                            mIsBulbing = true;
                            break;
                    }
                    updateReleaseSw();
                }
                // 表示状態からレリーズボタンの押下状態とムービーSWのロックを更新する
                switch (mPreDistStatus) {
                    case 1:
                        mIsLockMovieSw = false;
                        // 以下の処理も適応させるためbreakはしない

                    case 2:
                    case 3:
                        mfReleaseButtonPushed = false;
                        break;

                    case 4:
                    case 5:
                    case 6:
                        mfReleaseButtonPushed = true;
                        mIsLockMovieSw = true;
                        break;

                    case 8:
                        mfReleaseButtonPushed = false;
                        break;

                    default:
                        break;
                }
                mLivePreview.updateLivePreview();
                updateMovieModeSwitch();
            }
        }

        // ライブビュー更新
        if( inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_LIVE_VIEW_UPDATE )
        {
            EOSData.EOSLiveViewData evfData = (EOSData.EOSLiveViewData)inEvent.getEventArg();
            // Frames that arrive before the preview surface exists, or without data, are dropped.
            if( evfData != null && mLivePreview != null ) {
                mLivePreview.setLivePreview(evfData);
            }
        }

        // パワーズーム状態の変更通知
        if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_POWERZOOM_INFO_CHANGED) {
            // Both branches call displayOptionLayout, so the layout follows the power zoom view
            // being opened or closed.
            if (isDispPowerZoom()) {
                dispPowerZoomSettingView();
                displayOptionLayout();
                checkHighTemp4Pza();
                checkZoomLock4Pza();
            } else {
                closePowerZoomSettingView();
                displayOptionLayout();
            }
        }

        // エラー通知
        if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_CAMERA_ERROR)
        {
            EOSError eosError = (EOSError)inEvent.getEventArg();
            displayCameraEventError(eosError.getErrorID());
        }
    }

}

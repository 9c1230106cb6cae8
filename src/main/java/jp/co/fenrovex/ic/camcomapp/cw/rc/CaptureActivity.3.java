package jp.co.fenrovex.ic.camcomapp.cw.rc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.Toast;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSItem;
import com.fenrovex.eos.EOSProperty;
import java.util.List;
import java.util.Map;

import jp.co.fenrovex.ic.camcomapp.cw.rc.aesdk_util.EOSPropUtil;
import jp.co.fenrovex.ic.camcomapp.share.util.ToastUtil;
import jp.co.fenrovex.ic.eos.eosremote.ForDC_MyUtilLib;

/**
 * Capture screen driven by camera events. Every EOS event passes through handleEvent, which can
 * call several sub-handlers for one event.
 */
public abstract class CaptureActivity extends Activity implements EOSEventListener
            , PictureViewSlideView.IPictureViewSlideView
            , CaptureReleaseButton.ICaptureReleaseButton
{
    // ****************************************************************
    // inner class
    // ****************************************************************

    // "cannot transfer"  OK button listener
    private class AlertOkListener4USBCharging implements DialogInterface.OnClickListener {
        public AlertOkListener4USBCharging() {	// nop
        }
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            requestFinish();
        }
    }

    // ****************************************************************
    // member variables
    // ****************************************************************

    Context mContext;
    private Handler mHandler;
    int mPreDistStatus;
    private CaptureReleaseButton mReleaseButton;
    PictureViewSlideView mSlideView;
    ThumbnailGalleryAdapter mThumbnailGalleryAdapter;
    private AlertDialog m_alertDialog;
    private ForDC_TheApp m_app;
    private boolean m_bResumeMain;
    private boolean m_bTransision2SettingActivity;
    private TextView m_textView4BulbTimerCount;
    TextView m_textView4SelfTimerInfo;
    private View m_view4NaviMenu;
    Integer mnBulbMode;
    Integer mnDispProperty;
    Integer mnDispSliderPropID;
    Integer mnDispThumbnaile;
    Integer mnRoateLock;
    AsyncDecodeImageTask mAsyncDecodeImageTask;
    List<EOSItem> mEOSItemList;
    int mnSelectItemIndex;
    LivePreviewSurface mLivePreview;
    @SuppressLint("UseSparseArrays")
    Map<Integer, PropertyControl> mPropCtrlMap;


    // ****************************************************************
    // #EventListener
    // ****************************************************************

    @Override
    public void  handleEvent(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent) {

        EOSEvent.EventID eventID = inEvent.getEventID();


        // 切断イベント
        if (eventID == EOSEvent.EventID.EOS_EVENT_CAMERA_DISCONNECTED) {
            if(  RC4CW.isDEBUG() ) {
                RC4CW.putLogCat(
                        String.format("[requestFinish()要求]カメラの切断イベント\n"));
            }
            requestFinish();
        }

        // 動画DISPLAYのステータス変化受信
        else if( eventID == EOSEvent.EventID.EOS_EVENT_DISPSTATE_CHANGED ){
            Integer dispStatus =  (Integer) inEvent.getEventArg();

            // 手動センサークリーニング時
            if( dispStatus.intValue() == 24 )
            {
                if( RC4CW.isDEBUG() )
                {
                    RC4CW.putLogCat( String.format("[finish()要求]DISPSTATE_CHANGEDイベント - 手動センサークリーニング時\n") );
                }
                finish();
            }
        }


        // 情報変更 ---
        if( eventID == EOSEvent.EventID.EOS_EVENT_PROPERTY_CHANGED
                || eventID == EOSEvent.EventID.EOS_EVENT_PROPERTY_AVAILLIST_CHANGED
                ){
            handleEvent__EVENT_PROPERTY_CHANGED_or_PROPERTY_AVAILLIST_CHANGED(inEventType,inObject,inEvent
                    ,eventID);
        }
        else if( eventID == EOSEvent.EventID.EOS_EVENT_DISP_INFO_CHANGED
                || eventID == EOSEvent.EventID.EOS_EVENT_DISPSTATE_CHANGED
                ){
            updateCameraPropertyInfo();
            displayCameraPropertyInfo();
        }

        // 撮影タイマー変更受信
        handleEvent__EVENT_SelfTimer(inEventType,inObject,inEvent, eventID);


        // アイテム追加
        if( eventID == EOSEvent.EventID.EOS_EVENT_ITEM_ADDED ){
            handleEvent__EVENT_ITEM_ADDED(inEventType,inObject,inEvent);
        }

        // サムネイル画像ダウンロード
        if( eventID == EOSEvent.EventID.EOS_EVENT_DOWNLOAD_THUMBNAIL ){
            handleEvent__EVENT_DOWNLOAD_THUMBNAIL(inEventType,inObject,inEvent);
        }

        // MPF（Multi-Picture Format）ダウンロード
        if( eventID == EOSEvent.EventID.EOS_EVENT_DOWNLOAD_MPF ){
            handleEvent__EVENT_DOWNLOAD_MPF(inEventType,inObject,inEvent);
        }


        // DISPSTATE変化
        if( eventID == EOSEvent.EventID.EOS_EVENT_DISPSTATE_CHANGED ){
            handleEvent__EVENT_DISPSTATE_CHANGED(inEventType, inObject, inEvent);
        }


        // ライブビュー更新
        if(  eventID == EOSEvent.EventID.EOS_EVENT_LIVE_VIEW_UPDATE
                ){
            handleEvent__EOS_EVENT_LIVE_VIEW_UPDATE(inEventType, inObject, inEvent);
        }


        // カメラエラー
        if( eventID == EOSEvent.EventID.EOS_EVENT_CAMERA_ERROR ){
            handleEvent__EVENT_CAMERA_ERROR(inEventType,inObject,inEvent);
        }
    }

    private void handleEvent__EVENT_PROPERTY_CHANGED_or_PROPERTY_AVAILLIST_CHANGED(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent
            ,EOSEvent.EventID in_eventID
    ){
        EOSProperty eosProperty = (EOSProperty) inEvent.getEventArg();
        if( eosProperty != null ){
            int nPropID = eosProperty.getPropertyID();

            if( RC4CW.isDEBUG() ){
                handleEvent__EPC_or_PAC_sub__putDebugLog(inEvent, nPropID);
            }

            // 撮影モード変更
            if(    (in_eventID == EOSEvent.EventID.EOS_EVENT_PROPERTY_CHANGED )
                && (nPropID == 16778756)
                ){
                handleEvent__EVENT_PROPERTY_CHANGED_sub__ChangeCameraMode(eosProperty);
            }
            else {

                updateCameraPropertyInfo();
                displayCameraPropertyInfo();

                // シャッターボタンの有効化／無効化
                updateReleaseSw();

                // ズーム用スライダーの場合は、専用処理
                if( nPropID == 16778752) {
                    dispPropertyZoomSlider();
                }
                else {
                    switch( mnDispProperty.intValue() ){
                        case 2:
                        case 3:{

                            // 表示対象のプロパティならスライダーを表示しなおす
                            if( handleEvent__EPC_or_PAC_sub__checkDispPropID(nPropID) ){

                                int availListCount = EOSPropUtil.getAvailListCount(eosProperty,-1);
                                // With one candidate or none there is nothing to slide through.
                                // The display state is reset to the values below and the option
                                // layout is rebuilt instead of the slider.
                                if( availListCount <= 1 ){
                                    // 対象のプロパティが選択候補が1つしか存在しないとき

                                    mnDispThumbnaile = 0;
                                    mnDispProperty   = 1;
                                    mnDispSliderPropID = 65535;
                                    displayOptionLayout();
                                }
                                else{
                                    dispPropertySlider(nPropID);

                                    dispPropertyParameterSelector(nPropID);
                                }

                            }

                }break;

                default:break;
            }	// switch( mnDispProperty.intValue() ){... }
            }	// else
            }


        }	// if{...}
    }

    private void handleEvent__EVENT_PROPERTY_CHANGED_sub__ChangeCameraMode(EOSProperty in_eosProperty) {
        // The dialog reference is never cleared here, so later mode changes never show a second
        // dialog while this activity lives.
        if(  m_alertDialog == null	// 初回の時のみ
                ){
            // エラーメッセージ
            m_alertDialog
                    = m_app.displayAlertDialog4USBCharging(  mContext
                    , this
                    , null
                    , new AlertOkListener4USBCharging()
                    , in_eosProperty
            );
        }
    }

    private void handleEvent__EPC_or_PAC_sub__putDebugLog(EOSEvent inEvent, int in_nPropID){
        RC4CW.putLogCat4EOSEvent(inEvent, "CaptureActivity#handleEvent()");

        // チェック
        PropertyControl propCtr = mPropCtrlMap.get(Integer.valueOf(in_nPropID));
        if( propCtr == null ){
            String strLog
                    = String.format("[WARNING]mPropCtrlMapが未初期化!!  nPropID=0x%08x\n", in_nPropID);
            RC4CW.putLogCat(strLog);
            RC4CW.putLogCat(" " +strLog);
            RC4CW.putLogCat("  " +strLog);
        }
    }


    /**
     * The result decides whether a property event redraws the open slider. In the G15S1_DUKE_test
     * layout, the open slider's key is looked up in mPropCtrlMap and compared by its actual
     * property ID. An entry whose actual ID differs returns false. A matching entry, or no entry
     * at all, returns true. Other layouts compare the event's ID directly with mnDispSliderPropID.
     */
    private boolean handleEvent__EPC_or_PAC_sub__checkDispPropID(int in_nPropID) {

        boolean bRet = false;


        // mPropCtrlMapで表示中のプロパティを探し、実際のプロパティIDを参照する
        if( getLayoutType_fuzzy() == PropertyTable.e_UILayoutType.G15S1_DUKE_test ){

            for( Map.Entry<Integer, PropertyControl> mapEntry : mPropCtrlMap.entrySet() ){
                PropertyControl propCtrl= mapEntry.getValue();
                if( propCtrl.mnPropertyID == mnDispSliderPropID.intValue() ){
                    int nDispActualPropID = propCtrl.mProperty.getPropertyID();

                    if( nDispActualPropID != in_nPropID ){
                        return bRet;
                    }

                    break;
                }
            }	// for(...){...}

            // 該当するプロパティが見つからない場合も表示対象とする
            return true;

        }


        if( mnDispSliderPropID.intValue() == in_nPropID ){
            bRet = true;
        }
        return bRet;
    }




    private void handleEvent__EVENT_SelfTimer(EOSEvent.EventType    inEventType
            , Object            inObject
            , EOSEvent          inEvent
            ,EOSEvent.EventID in_eventID
    ){

        // Pre-15S layouts refresh the self-timer text only on DISPSTATE_CHANGED. 15S-and-later
        // layouts pass every event through, because this handler is called for every event ID, not
        // only timer ones.
        if(   getLayoutType_fuzzy().asInt() < PropertyTable.e_UILayoutType.G15S1_DUKE.asInt()  // 15Sより前の機種
                ){
            if( in_eventID == EOSEvent.EventID.EOS_EVENT_DISPSTATE_CHANGED  // DISPSTATE_CHANGEDイベント受信
                    ){
                updateDispInfo4SelfTimer();
            }

        } else {	// 15S以降の機種

            updateDispInfo4SelfTimer__15s1duke(inEvent, in_eventID);

        }

    }



    private void handleEvent__EVENT_ITEM_ADDED(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent){

        if( EOSCore.getInstance().getConnectedCamera() == null ){
            return;
        }

        EOSItem eosItem =  (EOSItem) inEvent.getEventArg();
        if( eosItem != null ){
            boolean fIgnore = false;
            // CR2(RAW)
            if( eosItem.getItemName().matches(".*\\.[cC][rR]2.*") ){ // cr2
                int quality = EOSPropUtil.getData_asInt(EOSCore.getInstance().getConnectedCamera().getImageQuality(), -1);
                // A RAW item is dropped when the quality check returns true. If no quality can be
                // read, -1 is what gets checked.
                fIgnore = m_app.checkCameraSettingContainRawQuality(quality);
            }

            if( fIgnore == false ){
                // アイテムを配列に追加
                mEOSItemList.add(eosItem);

                // 再描画
                mThumbnailGalleryAdapter.notifyDataSetChanged();
                Gallery gallery = (Gallery)findViewById(R.id.capture_thumbnail_gallery);
                gallery.invalidate();

                // PictureViewSlideView用
                // 撮影直後ならスライドを追加
                gallery = (Gallery)findViewById(R.id.capture_thumbnail_gallery);
                // The gallery jumps to the newest item. In slide mode (2) the selected index moves
                // to it as well, and slide 0 is cleared so it is redrawn from the new item.
                gallery.setSelection(mEOSItemList.size() - 1);
                if( mnDispThumbnaile.intValue() == 2 ) {
                    mnSelectItemIndex = mEOSItemList.size()-1;
                    mSlideView.set_Image(0, null, true);
                    mSlideView.notifyDataSetChanged();
                }


                // サムネイルボタン表示更新
                Runnable task = new Runnable() {
                    @Override public void run() {
                        updateThumbButton();
                    }};
                // The thumbnail button refresh runs on the handler 200 ms later rather than
                // inline. Each added item posts its own refresh, so a burst of items gives one
                // refresh per item.
                mHandler.postDelayed(task, 200);
            }
        }   // if( eosItem != null ){...}
    }

    private void handleEvent__EVENT_ITEM_REMOVED(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent){}

    private void handleEvent__EVENT_STORAGE_FORMATED(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent){}

    private void handleEvent__EVENT_ITEM_CONTENT_CHANGED(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent){}


    private void handleEvent__EVENT_DOWNLOAD_THUMBNAIL(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent
    ){
        EOSData.EOSDownloadThumbnail downloadThumbnail =  (EOSData.EOSDownloadThumbnail) inEvent.getEventArg();
        if( downloadThumbnail != null ){
            Bitmap bitmapThumb = downloadThumbnail.getImage();
            if( bitmapThumb != null ){
                EOSItem eosItem = downloadThumbnail.getItem();

                // アイテムパラメータ取得
                AdditionalItemParameter param = m_app.getItemParam(eosItem);

                // 取得したpreviewImageをUI表示用に加工
                bitmapThumb = getItemThumbnail( eosItem, bitmapThumb );

                // パラメータに保持
                param.setThumb(bitmapThumb);
            }

            // 再描画
            mThumbnailGalleryAdapter.notifyDataSetChanged();
            Gallery gallery = (Gallery)findViewById(R.id.capture_thumbnail_gallery);
            gallery.invalidate();

            // スライドビューを更新
            if( eosItemIsPreviewDisplayItem(downloadThumbnail.getItem()) ) {
                mSlideView.notifyDataSetChanged();
            }

            // サムネイルボタン表示更新
            Runnable task = new Runnable() {
                @Override public void run() {
                    updateThumbButton();
                }};
            mHandler.postDelayed(task, 200);

        }   // if( downloadThumbnail != null ){...}

    }


    // MPF（Multi-Picture Format）ダウンロード
    private void handleEvent__EVENT_DOWNLOAD_MPF(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent){

        EOSItem eosItem =  (EOSItem) inEvent.getEventArg();
        if( eosItem != null ) {

            // Only one decode task is ever created. Later MPF events are handed to the running
            // task through request_decode instead of starting new ones. The thread-pool executor
            // keeps it from waiting behind other AsyncTasks on the default serial executor.
            if( mAsyncDecodeImageTask == null ) {
                mAsyncDecodeImageTask = new AsyncDecodeImageTask(eosItem);
                mAsyncDecodeImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            }
            else{
                mAsyncDecodeImageTask.request_decode(eosItem);
            }
        }

    }


    // DISPSTATE変化
    private void handleEvent__EVENT_DISPSTATE_CHANGED(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent){

        if( m_app.isCameraConnected() ){

            int distStatus = EOSCore.getInstance().getConnectedCamera().getDispInfoState();
            // The state is cached before the bulb handling, so the switch below works on the same
            // reading that decided the cancel.
            mPreDistStatus = distStatus;

            // 現在の撮影モードがバルブ時の場合
            if( isBulbMode() ){

                // DISP変化 -> キャンセル
                switch (distStatus){
                    // In bulb mode, state 1 cancels the running release.
                    case 1:
                        releaseCancel();
                        break;

                    default:
                        break;
                }	// switch (distStatus){... }

                if( mnBulbMode.intValue() == 0 ) {
                    updateReleaseSw();
                }
            }

            // States 1-3 and 8 clear the release blackout, and 4-6 set it; each of these also
            // redraws the live preview. Any other state leaves the blackout and the preview as
            // they were.
            switch (mPreDistStatus){
                case 1:
                case 2:
                case 3:
                    setStat4ReleaseBlackout(false);

                    mLivePreview.updateLivePreview();
                    break;

                case 4:
                case 5:
                case 6: {
                    setStat4ReleaseBlackout(true);

                    mLivePreview.updateLivePreview();
                    break;
                }
                case 8:

                    setStat4ReleaseBlackout(false);

                    mLivePreview.updateLivePreview();
                    break;

                default:
                    break;
            }
        }
    }



    // ライブビュー更新
    private void handleEvent__EOS_EVENT_LIVE_VIEW_UPDATE(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent){
        EOSData.EOSLiveViewData efvData =  (EOSData.EOSLiveViewData) inEvent.getEventArg();
        // Frames that arrive before the preview surface exists are dropped.
        if( efvData != null
                && mLivePreview != null
                ){
            mLivePreview.setLivePreview(efvData);
        }	// if( efvData != null ){...}
    }


    // カメラエラー
    private void handleEvent__EVENT_CAMERA_ERROR(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent){

        EOSError eosError =  (EOSError) inEvent.getEventArg();
        displayCameraEventError(eosError.getErrorID() );

    }




    // ****************************************************************
    // Implements
    // ****************************************************************

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        boolean consumed = true;

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                // The back key's ACTION_DOWN is consumed here and never passed to super, even when
                // m_bResumeMain is false. With the menu open, the first press only closes it, and
                // a second press ends the screen.
                case KeyEvent.KEYCODE_BACK: {

                    if(  RC4CW.isDEBUG() ) {
                        RC4CW.putLogCat(
                                String.format("[requestFinish()要求]戻るボタン押下\n"));
                    }
                    if( m_bResumeMain ){

                        if( m_view4NaviMenu.getVisibility() == View.VISIBLE ){
                            setVisibility4MenuFilter(false);
                            m_view4NaviMenu.setVisibility(View.GONE);
                        }
                        else{
                            requestFinish();

                            if(  RC4CW.isDEBUG() ) {
                                RC4CW.putLogCat(
                                        String.format("[requestFinish()要求]戻るボタン押下 end\n"));
                            }
                        }
                    }
                    break;
                }


                default:
                    consumed = super.dispatchKeyEvent(event);
                    break;
            }
        } else {
            // Every non-down action, including back's ACTION_UP, goes to the default handling.
            consumed = super.dispatchKeyEvent(event);
        }
        return consumed;
    }


    /**
     * Runs on every focus change, including each return from another window or dialog, so the menu
     * layout is re-adjusted each time.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        if( RC4CW.isDEBUG() )
        {
            putDebugLog_viewSize("2nd");
        }


        updateMenu_layoutAdjuster();
    }


    private void clickedMultiMenu_sub__naviMenu(){

        // The layout is adjusted before the menu becomes visible, so it never shows at stale
        // sizes.
        if ( m_view4NaviMenu.getVisibility() == View.GONE){

            updateMenu_layoutAdjuster__sub();	// サイズ調整

            m_view4NaviMenu.setVisibility(View.VISIBLE);
            setVisibility4MenuFilter(true);
        }
        else{
            m_view4NaviMenu.setVisibility(View.GONE);
            setVisibility4MenuFilter(false);
        }
    }

    ///////////////////////
    private void clickedMultiMenu_sub__menuItem4RotateLock(){

        // 回転ロック
        if( mnRoateLock.intValue() != 0 ){
            mnRoateLock = 0;
        }
        else{
            Configuration config = getResources().getConfiguration();
            if( config.orientation == Configuration.ORIENTATION_PORTRAIT ){
                mnRoateLock = 1;
            }
            else if( config.orientation == Configuration.ORIENTATION_LANDSCAPE ){
                mnRoateLock = 2;
            }
        }
        lockScreenRotation();
    }

    private void clickedMultiMenu_sub__menuItem4Setting(){

        Intent intent = new Intent(this, RemoteSettingActivity.class);
        startActivity(intent);
        // Set after startActivity so that further menu taps are ignored while the new screen
        // opens.
        m_bTransision2SettingActivity = true;

    }

    // マルチメニュー部品がクリックされたときのハンドラ
    public void clickedMultiMenu(View view){

        // メニューボタン取得
        int viewId = view.getId();



        // 設定画面へ遷移中は何もしない
        if( isTransision2SettingActivity() ){
            return;
        }

        // メニューボタン
        if( viewId == R.id.capture_menu_button ){
            clickedMultiMenu_sub__naviMenu();
        }
        else{
            m_view4NaviMenu.setVisibility(View.GONE);

            if( viewId == R.id.cw_rc__topbar_menu_rotate_lock ){

                setVisibility4MenuFilter(false);
                clickedMultiMenu_sub__menuItem4RotateLock();
            }
            else if( viewId == R.id.cw_rc__topbar_menu_setting_show ){
                clickedMultiMenu_sub__menuItem4Setting();
            }
            else{
                setVisibility4MenuFilter(false);
            }
        }
    }


    private boolean m_bSupported_SyncStartRecMode;

    // ****************************************************************
    // method
    // ****************************************************************



    // ********* HELPER *********

    private void toastEOSError(EOSError eosError, String strMessage){
        if( RC4CW.isDEBUG() ){
        }
    }

    private void displayCameraEventError(int ieosErrorID){

        String errorMessage = null;
        // Busy, focus and capture-failure messages are shown only while the camera is still
        // connected. Cancel errors and unlisted IDs never produce a user message. Unlisted IDs
        // show a debug toast only in debug builds.
        switch( ieosErrorID ){

            // カメラ動作時エラー(EOS_EVENT_CAMERA_ERROR)
            case 129://カメラビジー
                if( m_app.isCameraConnected() ){
                    errorMessage = getResources().getString(R.string.msg_camera_busy);
                }
                break;

            case 36097://ピント合わせエラー
                if( m_app.isCameraConnected() ){
                    errorMessage = getResources().getString(R.string.msg_capture_focus_failure);
                }
                break;


            case 36098:
            case 36102:
            case 36103:
            case 36104:
            case 36105:
            case 36106:
                if( m_app.isCameraConnected() ){
                    errorMessage = getResources().getString(R.string.msg_capture_failed);
                }
                break;


            default:
            {
                if( m_app.isEOSErrorCancelError(ieosErrorID) == true ){
                    // ユーザのキャンセルによる撮影キャンセル
                }
                else if(  RC4CW.isDEBUG() ){
                    TheApp.myToastDebugMessage(this, String.format("EOS_EVENT_CAMERA_ERROR(0x%08x)", ieosErrorID));
                }
            }
        }	//  switch( ieosErrorID ){

        // メッセージを表示
        if( errorMessage != null ){
            // The toast is placed at the top centre, 64 dp down.
            ToastUtil.showToast(this, errorMessage, Toast.LENGTH_SHORT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, ForDC_MyUtilLib.scrDPI(64));
        }

    }








    ////
    private void loadLayout(){

        // 画面回転状態
        Resources res = getResources();
        Configuration config = res.getConfiguration();


        // ************************
        // 画面構築
        // ************************
        // デバッグ表示
        ForDC_CustomLayout.set__DebugLogFlag(true);

        resetThumbGallery();

        loadLayout_tablet(res, config);


        // セルフタイマー用 ---
        m_textView4SelfTimerInfo = (TextView) findViewById( R.id.capture_property_timer_text );
        // A missing self-timer view is logged only in debug builds, and the initial timer text is
        // then skipped.
        if( m_textView4SelfTimerInfo == null ){
            if(  RC4CW.isDEBUG() ){
                String strLog = "[ERROR]セルフタイマー用情報表示項目が存在しない  res=R.id.capture_property_timer_text";
                RC4CW.putLogCat(
                        String.format("%s\n", strLog));
            }
        }
        else{
            updateDispInfo4SelfTimer();
        }

        // Layouts before 15S have no bulb timer count view, so the field stays null for them.
        if( getLayoutType_fuzzy().asInt() < PropertyTable.e_UILayoutType.G15S1_DUKE.asInt() ){
            m_textView4BulbTimerCount = null;
        }
        else{
            m_textView4BulbTimerCount = (TextView) findViewById( R.id.capture_property_timer_count_text );
            if( m_textView4BulbTimerCount == null ){
                if(  RC4CW.isDEBUG() ){
                    String strLog = "[ERROR]バルブ(bulb)撮影タイマー用表示項目が存在しない  res=R.id.capture_property_timer_count_text";
                    RC4CW.putLogCat(
                            String.format("%s\n", strLog));
                }
            }
        }

        // 親から削除（removeView）してから貼り付ける
        if( mSlideView.getParent() != null ){
            FrameLayout pframeLayout = (FrameLayout) (FrameLayout) mSlideView.getParent();
            pframeLayout.removeView(mSlideView);
        }



        // 絵柄設定
        mSlideView.set_MaxPage(1);
        mSlideView.set_SelectImageIndex(0);

        // 画面セット(PictureView)
        FrameLayout frameLayout = (FrameLayout) findViewById( R.id.capture_pictureview_frame_layout );
        // Index 0 places the slide view below the frame's other children, filling the frame.
        frameLayout.addView(mSlideView, 0,
                new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        // 親から削除（removeView）してから貼り付ける
        if( mReleaseButton.getParent() != null ){
            FrameLayout pframeLayout = (FrameLayout) (FrameLayout) mReleaseButton.getParent();
            pframeLayout.removeView(mReleaseButton);
        }

        // 画面セット(ReleaseButton)
        frameLayout = (FrameLayout) findViewById( R.id.capture_release_sw_layout );
        // The release button is fixed at 80 x 122 dp.
        frameLayout.addView(mReleaseButton, 0,
                new ViewGroup.LayoutParams( ForDC_MyUtilLib.scrDPI(80), ForDC_MyUtilLib.scrDPI(120+2) ));


        //////////////////////////////
        // デバッグ用UI
        loadLayout_debugUI();




        // ************************
        // 初期化
        // ************************

        // シャッター有効、無効
        updateReleaseSw();


        // UI初期化 ---
        initLayout();




        // ************************
        // 表示
        // ************************
        displayOptionLayout();

        lockScreenRotation();

        // プロパティ関連 ---
        initPropertyControlInfo();
        // カメラのプロパティ表示更新
        updateCameraPropertyInfo();
        // カメラオペレーション表示更新
        displayCameraPropertyInfo();

        // The zoom slider is shown on load only when sync-start rec mode is supported.
        if( m_bSupported_SyncStartRecMode ){

            // 動画ズーム用スライダー
            dispPropertyZoomSlider();

        }   // if( m_bSupported_SyncStartRecMode ){...}



        mThumbnailGalleryAdapter.notifyDataSetChanged();    // 画像をリセット

        // ***********************
        // スライドViewを初期化
        mSlideView.notifyDataSetChanged();

        // ****************
        // LivePreview更新
        mLivePreview.updateLivePreview();

    }   // private void loadLayout(){...}

}

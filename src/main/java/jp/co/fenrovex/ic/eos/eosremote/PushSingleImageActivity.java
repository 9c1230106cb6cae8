/*
 * Shows the items chosen for pushing one at a time in a swipeable slide view, with a top bar
 * (position counter, close and multi-view buttons) and a bottom bar of format, resolution and
 * geotag icons. onCreate takes the path, item and transcode lists from the DataManager singleton
 * and selects the last entry; onResume rebuilds the slide view and bars each time the screen comes
 * to the front. The slide view calls back request() for each page, which sets a thumbnail at once
 * and, for stills, queues a background decode that replaces it later. Camera events, the Back key
 * and results from the multi-image screen can close the screen with finish() and a result code of
 * 101, 200 or 201. Every such exit first sets mIsTransAnotherActivity, so onPause shuts the SDK
 * down and the next onResume starts it again.
 */
package jp.co.fenrovex.ic.eos.eosremote;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrovex.ALIPL.ALIPL;
import com.fenrovex.ALIPL.ALIPLError;
import com.fenrovex.ALIPL.IALIPLExifData;
import com.fenrovex.ALIPL.IALIPLParser;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSItem;
import com.fenrovex.eos.EOSProperty;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.camcomapp.share.util.PtpPropUtil;
import jp.co.fenrovex.ic.camcomapp.share.util.ToastUtil;
import jp.co.fenrovex.ic.eos.eosremote.aesdk_util.EOSItemUtil;

/**
 * Receives camera events through EOSEventListener, and implements PictureViewSlideViewI so the
 * slide view can ask for page images and report taps and finished swipes.
 */
public class PushSingleImageActivity extends Activity implements EOSEventListener, PictureViewSlideView.PictureViewSlideViewI
{
    static final String TAG = "PushSingleImageActivity";

    final int DISP_THUMB_LIST = 0;           //!< サムネイル一覧表示
    final int DISP_THUMB_GRID = 1;           //!< サムネイルグリッド表示

    /**
     * All four heights are 48 and are passed through MyUtilLib.scrDPI before use as margins, so
     * portrait and landscape currently give the same margin.
     */
    final int TITLE_BAR_HEIGHT_PORT = 48;    // top bar height (portrait)
    final int TITLE_BAR_HEIGHT_LAND = 48;    // top bar height (landscape)
    final int TOOL_BAR_HEIGHT_PORT  = 48;    // bottom bar height (portrait)
    final int TOOL_BAR_HEIGHT_LAND  = 48;    // bottom bar height (landscape)
    /**
     * Used only when a tap toggles the bars; onResume sets the margins directly, without
     * animation.
     */
    final int TOOLBAR_ANIM_TIME = 120;      //ツールバーを表示・消去する際のアニメーション時間(ミリ秒)

    /**
     * The decode task that may still accept requests; the UI thread replaces it only once the old
     * task has stopped taking requests, and onPostExecute clears it if it still points to that
     * task.
     */
    volatile AsyncDecodeResizeImage mAsyncDecodeResizeImage = null;

    // フィールド変数
    /** 画像表示エリア */
    PictureViewSlideView mSlideView;    // 画像スライド/リサイズビューの定義
    /** カメラ操作クラス */
    EOSCamera mCamera = null;
    /** データ管理クラス */
    DataManager dataManager = null;
    /** 転送選択された写真データのフルパスリスト*/
    private ArrayList<String> mPushObjpathList = null;
    /** 転送選択された写真EOSItemリスト*/
    private List<EOSItem> mEosItemList = null;

    /**
     * Index-aligned with the path and item lists; UpdateInformationPanel unboxes the entry at the
     * current position to choose how a movie's resolution icon is found.
     */
    private ArrayList<Boolean> mpushItemTranscodeList = null;

    /** ツールパネルを表示しているか否かの区分値(true:表示 false:非表示) */
    Boolean mfDisplayToolsPanel = false;
    /** フルスクリーン時の詳細情報表示フラグ (true:表示 false:非表示) */
    Boolean mfDisplayInfoPanel = false;

    /**
     * Set just before each finish() or launch of another screen; onPause reads it once, clears it
     * and exits the SDK, so the screen leaves the camera session whenever it is left.
     */
    private boolean mIsTransAnotherActivity = false;
    /**
     * True after onCreate and after each onPause that exited the SDK; onResume calls InitEDSDK
     * only while it is set, so an ordinary pause and resume does not re-initialise.
     */
    private boolean mIsNeedInitialize = false;
    //マルチ表示画面への遷移フラグ
    private boolean mIsTransitionToPushMulti = false;

    /** NFCファンクション **/
    private NfcAdapter mNfcAdapter = null;
    /**
     * Rebuilt on every onResume and used to enable NFC foreground dispatch for this screen.
     */
    private PendingIntent mPendingIntent = null;

    // UI component
    private TextView topBarText = null;
    private ImageButton closeBtn = null;
    private ImageButton pushMultiBtn = null;
    private ImageView formatIcon = null;
    private ImageView formatIconFs = null;
    private  ImageView resolutionIcon = null;
    private  ImageView resolutionIconFs = null;

    /**
     * 画像選択画面表示時の処理を行う。
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Lifecycle order: onCreate builds views once, onResume (run after onCreate and on each
        // return) attaches the slide view, and onPause clears it.
        super.onCreate(savedInstanceState);

        // 画面の設定
        setContentView(R.layout.push_singleimage);

        // Shared singleton; the selected position stored here is also read by the decode task and
        // by the counter and info panel.
        dataManager = DataManager.getInstance();

        // The three lists are indexed with the same position throughout this class, so they must
        // have matching lengths.
        mPushObjpathList = dataManager.getPushObjPathList();
        mEosItemList = dataManager.getEosItemList();
        mpushItemTranscodeList = dataManager.getPushObjTranscodeList();

        // 選択したポジションを格納
        dataManager.setCurrentPosition(mPushObjpathList.size() - 1);

        // view ui initialize & setup
        // topbar
        topBarText = (TextView) findViewById(R.id.topbar_text);
        // Button fields are kept so onResume can make them visible again on each return.
        closeBtn = (ImageButton) findViewById(R.id.topbar_x_back);
        pushMultiBtn = (ImageButton) findViewById(R.id.topbar_pushmulti_back);

        // bottombar
        formatIcon = (ImageView) findViewById(R.id.pushsingle_icon_format_for_single);
        formatIconFs = (ImageView) findViewById(R.id.pushsingle_icon_format_for_fullsc);
        resolutionIcon = (ImageView) findViewById(R.id.pushsingle_icon_movresolution_for_single);
        resolutionIconFs = (ImageView) findViewById(R.id.pushsingle_icon_movresolution_for_fullsc);

        // Created once and re-attached on every onResume; the activity passed in implements the
        // slide view's callback interface, so request, notify_TouchEvent and notify_SlideView come
        // back here.
        mSlideView = new PictureViewSlideView(this, this, null, 0);
        // Makes the first onResume start the SDK.
        mIsNeedInitialize = true;
    }

    /**
     * 選択画面に遷移した際の処理を行う。
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reached on the first resume and after any pause that called ExitEDSDK.
        if (mIsNeedInitialize) {
            mIsNeedInitialize = false;
            ((TheApp)getApplication()).InitEDSDK(this);
        }

        ((TheApp) getApplication()).notifyActivityResumed();
        // finish() does not return early, so the rest of onResume, including NFC setup, still runs
        // before the activity is destroyed.
        if(!((TheApp)getApplication()).isCameraConnected() || ((TheApp)getApplication()).isCameraInManualCleaning())
        {
            // カメラ接続していない、もしくは手動クリーニング中はホーム画面に戻る
            mIsTransAnotherActivity = true;
            finish();
        }

        //初期化
        mIsTransitionToPushMulti = false;

        // Bar buttons are shown and all info icons hidden; UpdateInformationPanel later shows only
        // the icons that fit the current item.
        closeBtn.setVisibility(View.VISIBLE);
        pushMultiBtn.setVisibility(View.VISIBLE);
        formatIcon.setVisibility(View.GONE);
        resolutionIcon.setVisibility(View.GONE);
        formatIconFs.setVisibility(View.GONE);
        resolutionIconFs.setVisibility(View.GONE);

        // 通常画像・詳細画像の非表示
        findViewById(R.id.img_picture).setVisibility(View.GONE);
        findViewById(R.id.img_picture_over).setVisibility(View.GONE);
        findViewById(R.id.pushsingle_icon_geotag_for_single).setVisibility(View.GONE);
        findViewById(R.id.pushsingle_icon_geotag_for_fullsc).setVisibility(View.GONE);
        // ツールバー
        findViewById(R.id.topbar_button).setVisibility(View.GONE);
        // 前後ボタンの非表示
        findViewById(R.id.pushsingle_btn_previous).setVisibility(View.GONE);
        findViewById(R.id.pushsingle_btn_next).setVisibility(View.GONE);

        // 選択したポジションを取得
        int currentPosition = dataManager.getCurrentPosition();

        // データの初期化（クリア）
        if(mSlideView.getParent() != null)
        {
            // The slide view outlives each resume, so it is detached from its old FrameLayout
            // first; adding a view that still has a parent throws IllegalStateException.
            FrameLayout prevLayout = (FrameLayout)mSlideView.getParent();
            prevLayout.removeView(mSlideView);
        }

        // スライドビューの設定
        mSlideView.set_MaxPage(mPushObjpathList.size());
        // Page count and selected index are set before the view is attached and refreshed, since
        // onPause cleared its contents.
        mSlideView.set_SelectImageIndex(currentPosition);

        FrameLayout layout = (FrameLayout)findViewById(R.id.push_single_image);
        // Index 0 puts the slide view at the bottom of the FrameLayout's drawing order, so the
        // bars in the layout draw over it.
        layout.addView(mSlideView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mSlideView.setVisibility(View.VISIBLE);

        mSlideView.notifyDataSetChanged();                                                          //Slideの更新を反映

        // 初期状態はツールパネル表示
        mfDisplayToolsPanel = true;

        // With the panel flag true, top and bottom margins become the bar heights, 48 each before
        // scrDPI conversion.
        resetSlideViewMarginWithOrientation(mfDisplayToolsPanel);

        // The counter is 1-based: position 0 of 5 items shows "1 / 5".
        topBarText.setText(currentPosition + 1 + " / " + mPushObjpathList.size());

        UpdateInformationPanel();

        {   //nfc initialize
            // getDefaultAdapter returns null on devices with no NFC hardware; the value is handed
            // on to the TheApp helpers unchanged.
            mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
            mPendingIntent = TheApp.initializeForegroundDispatch(this, mNfcAdapter);
            // Paired with the disable call in onPause, since NFC foreground dispatch may only be
            // active while the activity is resumed.
            TheApp.enableForegroundDispatch(this, mNfcAdapter, mPendingIntent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // A tag read while this screen is open only leads to a toast, and only when a camera is
        // already connected.
        if (intent.getAction().equals(NfcAdapter.ACTION_NDEF_DISCOVERED)) {
            showErrMessage();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Drops the slide view's images on every pause; onResume sets the page count again and
        // refreshes.
        mSlideView.clear();

        // Only exits that set the flag leave the SDK; mIsNeedInitialize makes the next onResume
        // call InitEDSDK.
        if( mIsTransAnotherActivity ){
            mIsTransAnotherActivity = false;
            mIsNeedInitialize = true;
            ((TheApp)getApplication()).ExitEDSDK(this);
        }
        ((TheApp) getApplication()).notifyActivityPaused();

        {   //nfc finalize
            // Ends the foreground dispatch enabled in onResume.
            TheApp.disableForegroundDispatch(this, mNfcAdapter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // マルチ画像への遷移時
        if (requestCode == dataManager.REQ_TO_MULTI)
        {
            // リクエストがシングルに戻るのではない時
            if(resultCode != dataManager.RSP_TO_SINGLE)
            {
                // RSP_TO_SINGLE falls through and onResume redraws this screen; RSP_TO_DOWNLOAD
                // finishes without setResult, so the caller gets the last result set here,
                // RESULT_OK from UpdateInformationPanel when a valid item was shown.
                if(resultCode == dataManager.RSP_TO_DOWNLOAD)
                {
                    mIsTransAnotherActivity = true;
                    finish();
                }
                else if(resultCode == 101) //finish this and pushwaitActivity
                {
                    mIsTransAnotherActivity = true;
                    // Code 101 is passed up unchanged so the caller can close as well.
                    setResult(101);
                    finish();
                }
                else if(resultCode == 200) //FORE GROUND PUSHING
                {
                    // showDownloadViewActivity re-emits 200 or 201, so the caller sees the same
                    // choice the multi-image screen made.
                    showDownloadViewActivity(true);
                }
                else if(resultCode == 201) //BACK GROUND PUSHING
                {
                    showDownloadViewActivity(false);
                }
            }
        }
    }
    /**
     * キーイベントを処理するためのメソッド
     * @param event
     * @return boolean
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if(((event.getKeyCode() == KeyEvent.KEYCODE_BACK) ))
        {
            switch( event.getAction() )
            {
                case KeyEvent.ACTION_DOWN:
                    // Swallowing the down event in NFC mode stops the framework from tracking the
                    // key, so Back does nothing on release.
                    if(PtpPropUtil.getSelectMode() == PtpPropUtil.SelectMode.NFC_MODE)
                    {
                        return true;
                    }
                    break;
                case KeyEvent.ACTION_UP:
                    // In push mode Back acts on release: if getTouchTranceState() is false it
                    // switches the camera to push mode and finishes with 101. Returning false
                    // either way skips super, so the default Back handling never runs.
                    if(PtpPropUtil.getSelectMode() == PtpPropUtil.SelectMode.PUSH_MODE)
                    {
                        if(EOSCore.getInstance().getConnectedCamera().getTouchTranceState() == false)
                        {
                            // Same property write as the push-mode branch of showPushWaitActivity:
                            // EOS_PropID_PushMode set to 1 as a UINT32.
                            EOSCore.getInstance().getConnectedCamera().setPropertyData(EOSProperty.newInstanceProperty( EOSProperty.EOS_PropID_PushMode,
                                    EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32, 1 ), true, null);
                            mIsTransAnotherActivity = true;
                            setResult(101);
                            finish();
                        }
                        return false;
                    }
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /* (非 Javadoc)
     *
     * このメソッドをオーバーライドします。
     *
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Nothing is recomputed here; the bar heights read the current orientation each time
        // margins are set.
        super.onConfigurationChanged(newConfig);
    }

    /**
     * EOSイベントリスナークラスのメソッド。<br />
     * 各種EOSイベントを処理する。
     * @param inEventType アダプターから通知されるイベントタイプ
     * @param inObject 通知されるオブジェクト
     * @param inEvent 通知されるEOSカメラ用イベント
     */
    @Override
    public void handleEvent( EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent ) {
        // Disconnection closes the screen with the flag set, so onPause also exits the SDK.
        if( inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_CAMERA_DISCONNECTED )
        {
            mIsTransAnotherActivity = true;
            finish();
        }
        else if( inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DISPSTATE_CHANGED )
        {
            Integer dispStatus = (Integer)inEvent.getEventArg();
            // The display-state argument is unboxed from Integer; a value of 24 closes the screen
            // the same way as a disconnect.
            if( dispStatus.intValue() == 24 )
            {
                mIsTransAnotherActivity = true;
                finish();
            }
        }
        else if( inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_ITEM_REQUEST_IMPORT )
        {
            // The slide view is hidden at once. In the foreground the screen closes with 200;
            // otherwise it closes with 201 and this same event is forwarded to
            // DownloadWorker.handleEvent after setDirectEosEventReceive(false).
            mSlideView.setVisibility(View.INVISIBLE);
            if (TheApp.isForeground()) {
                showDownloadViewActivity(true);
            }else{//in case the application is in background, start download in background
                showDownloadViewActivity(false);
                DownloadWorker.getInstance().setDirectEosEventReceive(false);
                DownloadWorker.getInstance().handleEvent(inEventType, inObject, inEvent);
            }
        }
        else if((    (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DOWNLOAD_THUMBNAIL)
                || (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DOWNLOAD_IMAGE)
                || (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_ITEM_CONTENT_CHANGED)
                || (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_ITEM_REMOVED)
                || (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_STORAGE_FORMATED)
                || (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_CAMERA_ERROR)))
        {
        }
        else if( inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_REQUEST_PUSH_MODE )
        {
            // Only an argument of 0 acts; the cast sits inside the try, so a null or non-Integer
            // argument is caught and its stack trace printed.
            try {
                int nNotify = (((Integer) inEvent.getEventArg()).intValue());
                if (nNotify == 0x00000000) {
                    showPushWaitActivity(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /************************************************************************************************************/

    //
    //! @brief      フルスクリーンボタンタップ
    //
    //  @param(in)  なし
    //
    //  @return     なし
    //
    //　フルスクリーンON/OFFを切り替える
    void ToggleDisplayToolsPanel()
    {
        // Flips the shared flag, then animates both bars toward it over 120 ms.
        mfDisplayToolsPanel = !mfDisplayToolsPanel;
        ChangeDisplayToolsPanel(mfDisplayToolsPanel, TOOLBAR_ANIM_TIME);
    }

    //
    //! @brief      詳細情報欄表時/非表示
    //
    //  @param(in)  ifDisplay 表示する場合は true, 非表示にする場合は false
    //  @param(in)  inDelay アニメーション時間
    //
    //  @return     なし
    //
    void ChangeDisplayInfoPanel(Boolean ifDisplay, int inDelay)
    {
        int     nDuration  = inDelay;                            // アニメーション時間

        // 詳細情報欄
        View infoLayout = findViewById(R.id.pushsingle_bottom_bar);

        // 状態が変わらない時は終了
        if( ifDisplay.booleanValue() == infoLayout.isShown() )
            return;


        // コントロールパネル（ボトムバー）マージン
        FrameLayout.LayoutParams infoLayoutParam = (FrameLayout.LayoutParams) infoLayout.getLayoutParams();

        // Offsets are pixel deltas from the bar's laid-out position; positive Y moves it down.
        int     nFromY     = 0, nToY = 0;

        // Hiding slides from 0 down to bottomMargin and showing slides back from bottomMargin to
        // 0; with a margin of 96 px, hiding moves 0 to 96.
        if( infoLayout.isShown() )
        {
            nFromY      = 0;
            nToY        = infoLayoutParam.bottomMargin;
         }
        else
        {
            nFromY      = infoLayoutParam.bottomMargin;
            nToY        = 0;
         }

        TranslateAnimation animationT = new TranslateAnimation(Animation.ABSOLUTE, 0,
                                                Animation.ABSOLUTE, 0,
                                                Animation.ABSOLUTE, nFromY,
                                                Animation.ABSOLUTE, nToY);
        animationT.setDuration(nDuration);

        // Alpha runs alongside the slide: 1 to 0 when hiding, 0 to 1 when showing.
        float   nFromA     = 0, nToA = 0;

        if( infoLayout.isShown() )
        {
            nFromA      = 1.0f;
            nToA        = 0.0f;
        }
        else
        {
            nFromA      = 0.0f;
            nToA        = 1.0f;
        }

        AlphaAnimation  animationA = new AlphaAnimation(nFromA, nToA);
        animationA.setDuration(nDuration);

        // AnimationSet(false) lets each child keep its own interpolator; both share the same
        // duration.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(animationT);
        animationSet.addAnimation(animationA);

        // isShown() is read again after the animation starts, so the new visibility is always the
        // opposite of the state before the call.
        infoLayout.startAnimation(animationSet);

        // 表示の切りかえ
        infoLayout.setVisibility(infoLayout.isShown()? View.GONE : View.VISIBLE);
    }


    //
    //! @brief      ツールパネル表時/非表示(アニメーション付き)
    //
    //  @param(in)  ifDisplay 表示する場合は true, 非表示にする場合は false
    //  @param(in)  inDelay アニメーション時間
    //
    //  @return     なし
    //
    void ChangeDisplayToolsPanel(Boolean ifDisplay, int inDelay)
    {
        int     nDuration  = inDelay;   // アニメーション時間
        // Starts all zero; each side is set only when its bar changes state here, otherwise that
        // side stays 0.
        RectF   rcMargin   = new RectF(0.0f, 0.0f, 0.0f, 0.0f);

        // コントロールパネル（ツールバー）
        View toolsLayout  = findViewById(R.id.topbar);
        View infoLayout   = findViewById(R.id.pushsingle_bottom_bar);

        int     nFromY     = 0, nToY = 0;

        // 状態が変わる時のみ切りかえ
        if( ifDisplay.booleanValue() != toolsLayout.isShown() )
        {
            // Hiding slides the top bar up by its own height and leaves the top margin at 0; with
            // a 144 px bar, Y goes from 0 to -144.
            if( toolsLayout.isShown() )
            {
                nFromY      = 0;
                nToY        = -toolsLayout.getHeight();
                rcMargin.top= 0;
             }
            else
            {
                nFromY      = -toolsLayout.getHeight();
                nToY        = 0;
                // Showing restores the top margin to the converted default height rather than the
                // bar's measured height.
                rcMargin.top= MyUtilLib.scrDPI( getTopBarDefaultHeight() );
             }

            TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0,
                                                    Animation.ABSOLUTE, 0,
                                                    Animation.ABSOLUTE, nFromY,
                                                    Animation.ABSOLUTE, nToY);
            animation.setDuration(nDuration);

            toolsLayout.startAnimation(animation);

            // 表示の切りかえ
            toolsLayout.setVisibility(toolsLayout.isShown() ? View.GONE : View.VISIBLE);
        }

        // The bottom bar works like the top one but slides down, so its offsets are positive.
        if( ifDisplay.booleanValue() != infoLayout.isShown() )
        {
            if( infoLayout.isShown() )
            {
                nFromY      = 0;
                nToY        = infoLayout.getHeight();
                rcMargin.bottom= 0;
            }
            else
            {
                nFromY      = infoLayout.getHeight();
                nToY        = 0;
                rcMargin.bottom= MyUtilLib.scrDPI( getBottomBarDefaultHeight() );
            }

            TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0,
                                                    Animation.ABSOLUTE, 0,
                                                    Animation.ABSOLUTE, nFromY,
                                                    Animation.ABSOLUTE, nToY);
            animation.setDuration(nDuration);

            infoLayout.startAnimation(animation);

            infoLayout.setVisibility(infoLayout.isShown()? View.GONE: View.VISIBLE);
        }

        // リスト領域も連動
        mSlideView.setMargin(rcMargin);
    }

    @Override
    public void request(int i_nImageIndex, int i_nImageType) {
        // An index outside the item list, or no connected camera, makes the request a silent
        // no-op.
        if( (i_nImageIndex >= 0) && (i_nImageIndex < mEosItemList.size()) )
        {
            if(EOSCore.getInstance().getConnectedCamera() != null)
            {
                if(EOSCore.getInstance().getConnectedCamera().isConnected())
                {
                    EOSItem eosItem = mEosItemList.get(i_nImageIndex);
                    String imgPath = mPushObjpathList.get(i_nImageIndex);
                    // 対応フォーマット判定のためAdditionalItemParameterインスタンス内のitemSupportを参照
                    AdditionalItemParameter param = ((TheApp) getApplication()).getItemParam(eosItem);
                    boolean isSupportedItem;
                    // An item-support value of 2 marks the item as unsupported; any other value
                    // counts as supported.
                    if (eosItem.getItemSupport() != 2) {
                        isSupportedItem = true;
                    } else {
                        isSupportedItem = false;
                    }

                    // Type 0 wants only the thumbnail, taken from the cached param first and
                    // otherwise from TheApp.getItemThumbnail.
                    if( i_nImageType == 0 )
                    {
                        Bitmap bmpThumb = param.getThumb();
                        if( bmpThumb == null )
                        {
                            bmpThumb = ((TheApp) getApplication()).getItemThumbnail(eosItem);
                        }
                        mSlideView.set_Image(i_nImageIndex, bmpThumb, isSupportedItem);
                    }
                    else if( i_nImageType == 1 )
                    {
                        // 画像が未設定、非対応、または静止画以外の場合はサムネイルを設定する
                        if(  !mSlideView.is_setBitmap(i_nImageIndex) || (isSupportedItem == false) || ((eosItem.getItemType() != EOSItem.ItemType.EOS_ITEM_TYPE_STILL)) )
                        {
                            // For type 1 the thumbnail goes in as a placeholder when the page has
                            // no image yet, and always for unsupported items and non-stills, since
                            // non-stills never get a decoded image.
                            Bitmap bmpThumb = null;
                            if(bmpThumb == null)
                            {
                                bmpThumb = param.getThumb();
                            }
                            if( bmpThumb == null )
                            {
                                bmpThumb = ((TheApp) getApplication()).getItemThumbnail(eosItem);
                            }

                            mSlideView.set_Image(i_nImageIndex, bmpThumb, isSupportedItem);
                        }

                        // Stills, unsupported ones included, queue a resize decode; onPostExecute
                        // swaps the result in only if the decoded item is still the selected one.
                        if( eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_STILL )
                        {
                            // 静止画の場合のみリサイズ画像をデコード
                            launchAsyncDecodeResizeImageTask(eosItem, imgPath);
                        }
                    }
                }
            }
        }
    }

    /************************************************************************************************************/

    /**
     * ボタン押下時の処理を行う。(選択画面を抜ける)
     * @param view
     */
    public void showPushWaitActivity(View view){
        //プッシュモードに遷移・アプリの終了
        if(PtpPropUtil.getSelectMode() == PtpPropUtil.SelectMode.NFC_MODE) {
            // NFC mode disconnects the camera and closes; push mode instead switches the camera to
            // push mode and closes with 101.
            requestFinish();
        }else{
            EOSCore.getInstance().getConnectedCamera().setPropertyData(EOSProperty.newInstanceProperty( EOSProperty.EOS_PropID_PushMode,
                    EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32, 1 ), true, null);
            mIsTransAnotherActivity = true;
            setResult(101);
            finish();

        }
    }

    /**
     * マルチ画像選択画面へ遷移のためのインテントを発行する。
     * @param view
     */
    public void showPushMultiImageActivity(View view){
        // The SDK is exited in onPause while the multi-image screen is open and started again on
        // return; onResume clears the transition flag.
        mIsTransAnotherActivity = true;
        mIsTransitionToPushMulti = true;
        Intent intent = new Intent(this, PushMultiImageActivity.class);
        // Its result comes back to onActivityResult under REQ_TO_MULTI.
        startActivityForResult(intent, dataManager.REQ_TO_MULTI);
    }

    /**
     * ダウンロード画面への遷移を結果コードで通知し、画面を終了する。
     */
    public void showDownloadViewActivity(boolean isFore){
        // Code 200 means foreground download and 201 background, the same codes onActivityResult
        // may receive from the multi-image screen.
        mIsTransAnotherActivity = true;
        if (isFore) {
            setResult(200);
        }else{
            setResult(201);
        }
        finish();
    }

    /**
     * スライドビューに対するイベント通知用<br>
     * ※今のところ画像タップ時のみ
     * i_nEventMode:イベントの種類<br>
     * iPoint:画面タップの座標
     */
    @Override
    public void notify_TouchEvent(int i_nEventMode, PointF iPoint) {
        // Mode 1, a tap, toggles both bars; other modes are ignored.
        switch (i_nEventMode) {
        case 1:
            // 表示しているメッセージの切換え
            ToggleDisplayToolsPanel();
            break;
        default:
            // 処理なし
            break;
        }
    }

    /**
     * スライドビューに対するイベント通知用<br>
     * ※今のところスライドが完了したときのみ通知される
     */
    @Override
    public void notify_SlideView() {
        // The slide view's index is stored first because the counter and the info panel both read
        // the position back from dataManager.
        dataManager.setCurrentPosition(mSlideView.get_SelectImageIndex());

        updateTitleText4DispPosition();

        UpdateInformationPanel();
    }

    /**
     * No item here is treated as a creative shot, so it has no children and no child bitmaps.
     */
    @Override
    public boolean isCreativeShotItem(int index) {return false;}

    @Override
    public int getCreativeShotChildnum(int index) {return 0;}

    @Override
    public Bitmap getCreativeShotChildBmp(int index, int childPos) {return null;}

    /************************************************************************************************************/

    /**
     * 切断要求用
     */
    private void requestFinish(){
        //カメラの切断処理
        mCamera = EOSCore.getInstance().getConnectedCamera();

        // Each try unlocks and disconnects. Success clears mCamera and ends the loop;
        // EOS_ERR_INTERBAL_ERROR sets flg, which stays set, so the loop retries while the camera
        // is still connected, at most 5 tries; any other error stops after one try. Example:
        // internal error three times, then OK, gives 4 tries.
        if (mCamera != null && mCamera.isConnected()) {
            int ret = 0, err = 0;
            boolean flg = false;
            do {
                mCamera.unlock(EOSCamera.EOSLockType.EOS_LOCK_TYPE_NOMAL);          // カメラのアンロック
                EOSError eosError = EOSCore.getInstance().disconnectCamera(mCamera, 1);
                err = eosError.getErrorID();
                if(err == EOSError.EOS_ERR_OK) {
                    mCamera = null;
                }else if(err == EOSError.EOS_ERR_INTERBAL_ERROR) {
                    flg = true;
                }
                ret++;
            } while((mCamera != null) && (mCamera.isConnected()) && (ret < 5 && flg == true));
        }

        // The screen closes whatever the disconnect result was.
        mIsTransAnotherActivity = true;
        finish();
    }

    /**
     * 詳細情報の更新（アイコンや文字列）を行う。
     */
    private void UpdateInformationPanel(){
        // Stays -1 when the item or its param is null, and that value is then stored in
        // TheApp.mnPictureTag.
        int nResultTag = -1;
        int currentPosition = dataManager.getCurrentPosition();
        // Same as 0 <= position < size; an out-of-range position skips everything, including
        // setResult.
        if (0 <= currentPosition && currentPosition <= mPushObjpathList.size() - 1) {
            EOSItem eosItem = mEosItemList.get(currentPosition);
            boolean isTranscodeObject = mpushItemTranscodeList.get(currentPosition);
            String imgPath = mPushObjpathList.get(currentPosition);
            if (eosItem != null) {
                AdditionalItemParameter param = ((TheApp) getApplication()).getItemParam(eosItem);
                if (param != null) {
                    //TAGの更新
                    nResultTag = eosItem.getTag();

                    // geotagアイコン
                    boolean deleteGPSInfo = ThumbViewSettingActivity.getDeleteOnPreference_asBoolean(getApplicationContext());
                    // When the GPS-delete preference is on, the geotag icon keeps the GONE state
                    // set in onResume.
                    if( deleteGPSInfo == false ) {
                        ((ImageView)findViewById(R.id.pushsingle_icon_geotag_for_single)).setVisibility(    (eosItem.getGps() != null)? View.VISIBLE: View.GONE);
                    }

                    // These locals refer to the same views as the fields with the same ids.
                    ImageView resolutionIcon = (ImageView) findViewById(R.id.pushsingle_icon_movresolution_for_single);
                    ImageView formatIcon = (ImageView) findViewById(R.id.pushsingle_icon_format_for_single);
                    // Both icons are cleared first so a previous page's icons disappear; only
                    // movies set them again.
                    resolutionIcon.setVisibility(View.GONE);
                    formatIcon.setVisibility(View.GONE);

                    if (eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE)
                    {
                        // MOVIEIconの更新
                        // フォーマット判定：アイテムのファイル名から判定する。
                        if (eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE) {
                            // Checks run in order: a name containing ".mp4" in any case gets the
                            // MP4 icon, else ".avi" gets AVI, and every other name gets the MOV
                            // icon; "MVI_0001.MP4" shows MP4.
                            formatIcon.setImageResource(isMp4(eosItem.getItemName()) ? R.drawable.detail_image_movie_mp4
                                    : (isAvi(eosItem.getItemName()) ? R.drawable.detail_image_movie_avi : R.drawable.detail_image_movie_mov));
                            formatIcon.setVisibility(View.VISIBLE);
                        }

                        // 解像度判定：トランスコードされた映像のみこの処理を行う
                        if( isTranscodeObject ) {
                            // One-element arrays act as out parameters that the ALIPL calls fill
                            // in.
                            IALIPLParser[] parser = {null};
                            IALIPLExifData[] exifData = {null};
                            ALIPLError res;
                            ALIPL.Initialize();
                            res = ALIPL.GetIParse(parser);
                            if (res.IsError()) {
                                // 失敗
                            }
                            // The transcoded file is parsed from its full path, and its Exif width
                            // and height pick the icon.
                            res = parser[0].ParseByALCIOSFromFullPath(imgPath, exifData);
                            if (res.IsError()) {
                                // 失敗
                            }
                            else{
                                // 成功
                                int exifWidth = exifData[0].ImgWidth();
                                int exifHeight = exifData[0].ImgHeight();
                                // Only exact pairs match: 320x240 QVGA, 640x480 VGA, 1280x720 HD,
                                // 1920x1080 Full HD; any other size, such as 1280x960, leaves the
                                // icon hidden.
                                if( exifWidth == 320 && exifHeight == 240){
                                    // QVGAアイコンの表示
                                    resolutionIcon.setImageResource(R.drawable.detail_image_qvga);
                                    resolutionIcon.setVisibility(View.VISIBLE);
                                }
                                else if( exifWidth == 640 && exifHeight == 480){
                                    // VGAアイコンの表示
                                    resolutionIcon.setImageResource(R.drawable.detail_image_vga);
                                    resolutionIcon.setVisibility(View.VISIBLE);
                                }
                                else if( exifWidth == 1280 && exifHeight == 720){
                                    // HDアイコンの表示
                                    resolutionIcon.setImageResource(R.drawable.detail_image_hd);
                                    resolutionIcon.setVisibility(View.VISIBLE);
                                }
                                else if( exifWidth == 1920 && exifHeight == 1080){
                                    // フルHDアイコンの表示
                                    resolutionIcon.setImageResource(R.drawable.detail_image_fullhd);
                                    resolutionIcon.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    // 何もしない
                                }
                            }
                            // Parser cleanup and Uninitialize run whether or not parsing
                            // succeeded, pairing the Initialize above.
                            ALIPL.DestroyIParse(parser);
                            ALIPL.Uninitialize();
                        }
                        else{

                            // Only MP4 and MOV names take the normalised quality code from the
                            // item; AVI names get no resolution icon.
                            if(isMp4(eosItem.getItemName()) || isMov(eosItem.getItemName())) {
                                // 解像度判定：MP4/MOVファイルはアイテム情報から判定する
                                int resolution = EOSItemUtil.getNormalizeMovieImageQuality(eosItem);
                                resolutionIcon.setVisibility(View.GONE);

                                // Each fixed code from EOSItemUtil maps to one icon; any unmatched
                                // code leaves it hidden.
                                if( resolution == -2130706433){
                                    // VGAアイコンの表示
                                    resolutionIcon.setImageResource(R.drawable.detail_image_vga);
                                    resolutionIcon.setVisibility(View.VISIBLE);
                                }
                                else if( resolution == -2113929217){
                                    // QVGAアイコンの表示
                                    resolutionIcon.setImageResource(R.drawable.detail_image_qvga);
                                    resolutionIcon.setVisibility(View.VISIBLE);
                                }
                                else if( resolution == -1979711489){
                                    // HDアイコンの表示
                                    resolutionIcon.setImageResource(R.drawable.detail_image_hd);
                                    resolutionIcon.setVisibility(View.VISIBLE);
                                }
                                else if( resolution == -1895825409){
                                    // フルHDアイコンの表示
                                    resolutionIcon.setImageResource(R.drawable.detail_image_fullhd);
                                    resolutionIcon.setVisibility(View.VISIBLE);
                                }
                                else if( resolution == -1879048193){
                                    // 4Kアイコンの表示
                                    resolutionIcon.setImageResource(R.drawable.detail_image_4k);
                                    resolutionIcon.setVisibility(View.VISIBLE);
                                }
                                else {
                                    // 何もしない
                                }
                            }
                        }
                    }
                }
            }
            ((TheApp)getApplication()).mnPictureTag = nResultTag;
            // RESULT_OK with an empty intent is set on every valid update and stays the result
            // unless a later setResult of 101, 200 or 201 replaces it.
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
        }
    }

    /**
     * スライドビューのマージンをツールバー表示状態に応じて設定する。
     * @param in_IsShowingToolBar 入力：ツールバー表示状態
     */
    private void resetSlideViewMarginWithOrientation(boolean in_IsShowingToolBar){
        // Shown bars give top and bottom margins equal to their converted default heights; hidden
        // bars give zero margins.
        RectF   rcMargin   = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        if( in_IsShowingToolBar )
        {
            rcMargin.set(0, MyUtilLib.scrDPI(getTopBarDefaultHeight()), 0, MyUtilLib.scrDPI(getBottomBarDefaultHeight()));
        }
        else
        {
            rcMargin.set(0, 0, 0, 0);
        }

        mSlideView.setMargin(rcMargin);
    }

    /**
     * 画面方向に応じてトップバーの高さを取得する。
     * @return トップバーの縦サイズ
     */
    private int getTopBarDefaultHeight(){

        // The landscape value is the default and portrait overrides it; both are 48, so the result
        // is the same.
        int     nPx = TITLE_BAR_HEIGHT_LAND;
        Configuration config = getResources().getConfiguration();   // 現在の設定を取得
        if( config.orientation == Configuration.ORIENTATION_PORTRAIT )
        {
            nPx = TITLE_BAR_HEIGHT_PORT;
        }

        return nPx;
    }

    /**
     * 画面方向に応じてボトムバーの高さを取得する。
     * @return 詳細情報バーの縦サイズ
     */
    private int getBottomBarDefaultHeight(){

        // Mirrors the top bar lookup with the bottom bar constants.
        int     nPx = TOOL_BAR_HEIGHT_LAND;
        Configuration config = getResources().getConfiguration();   // 現在の設定を取得
        if( config.orientation == Configuration.ORIENTATION_PORTRAIT )
        {
            nPx = TOOL_BAR_HEIGHT_PORT;
        }

        return nPx;
    }
    /**
     * 指定したアイテムの画像をカメラのリサイズサイズに合わせて縮小・回転して取得する。
     *
     * @param	iEosItem			対象アイテム
     * @param	imgPath			画像ファイルのパス
     * @return	decodeBitmap デコード済みBitmapデータ
     *
     */
    private Bitmap decodeResizeImage(EOSItem iEosItem, String imgPath){

        // Returns null when the path is null, the bounds can't be read, or every decode attempt
        // runs out of memory.
        Bitmap bmpReturn = null;
        if (imgPath != null ) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode returns no bitmap but fills outWidth and outHeight, which the
            // sizing below depends on.
            options.inJustDecodeBounds = true;
            bmpReturn = BitmapFactory.decodeFile(imgPath, options);

            if( 0 < options.outWidth && 0 < options.outHeight )
            {
                //画像生成
                int nCameraTypeOfResizeSizeWi = EOSCore.getInstance().getConnectedCamera().getTypeOfResizeSize();
                // The target height comes from the camera's resize width: 1920 gives 1280, 2304
                // gives 1536, 2736 gives 1824; any other width leaves the height 0.
                int nCameraTypeOfResizeSizeHi = 0;
                if(nCameraTypeOfResizeSizeWi == 1920)
                {
                    nCameraTypeOfResizeSizeHi = 1280;
                }
                else if(nCameraTypeOfResizeSizeWi == 2304)
                {
                    nCameraTypeOfResizeSizeHi = 1536;
                }
                else if(nCameraTypeOfResizeSizeWi == 2736)
                {
                    nCameraTypeOfResizeSizeHi = 1824;
                }

                int owi = options.outWidth;
                int ohi = options.outHeight;
                // Targets are clamped to the source so the image is never scaled up.
                int dwi = Math.min(nCameraTypeOfResizeSizeWi, options.outWidth);
                int dhi = Math.min(nCameraTypeOfResizeSizeHi, options.outHeight);
                // Fits the source aspect ratio inside the target box. Example: a 4000x6000
                // portrait with 1920x1280 targets fails the test, so dwi = 4000*1280/6000 = 853,
                // giving 853x1280.
                if(owi * dhi > ohi * dwi)
                {
                    dhi = ohi * dwi / owi;
                }
                else
                {
                    dwi = owi * dhi / ohi;
                }

                options.inJustDecodeBounds = false;
                // The ratio of source to target; a 6000x4000 source to 1920x1280 gives 3.125.
                float dSampleSize = Math.max((float)options.outWidth / dwi, (float)options.outHeight / dhi);

                //inSampleSize の計算
                options.inSampleSize = dSampleSize < 1.01 ? 1 : dSampleSize < 2.01 ? 2 : dSampleSize < 4.01 ? 4 : 8;
                // Each OutOfMemoryError doubles the sample size, at most twice (4, 8, 16 in the
                // example); if the last try also fails, the result stays null.
                try {
                    bmpReturn = BitmapFactory.decodeFile(imgPath, options);
                }
                catch(OutOfMemoryError e) {
                    try {
                        options.inSampleSize *= 2;
                        bmpReturn = BitmapFactory.decodeFile(imgPath, options);
                    }
                    catch(OutOfMemoryError e2) {
                        try {
                            options.inSampleSize *= 2;
                            bmpReturn = BitmapFactory.decodeFile(imgPath, options);
                        }
                        catch(OutOfMemoryError e3){
                            e3.printStackTrace();
                        }
                    }
                }

                //回転角度
                int rotate = 0;
                //回転角度の設定
                switch (iEosItem.getOrientation()) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate += 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate += 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate += 270;
                    break;
                }

                // bitmap 存在
                if(bmpReturn != null) {
                    // Targets are clamped again to the decoded size; in the 1500x1000 example both
                    // become 1500x1000, so with no rotation the bitmap is returned as decoded.
                    owi = bmpReturn.getWidth();
                    ohi = bmpReturn.getHeight();
                    dwi = Math.min(dwi, owi);
                    dhi = Math.min(dhi, ohi);

                    if( rotate != 0 || dwi != owi || dhi != ohi )
                    {
                        // A fixed file on external storage holds the scaled and rotated copy;
                        // MyUtilLib.resizeBitmap returns 0 on success.
                        String dstPath = new String(Environment.getExternalStorageDirectory().getPath() + "/eosremote.jpg");
                        int err = MyUtilLib.resizeBitmap(bmpReturn, dstPath, dwi, dhi, bmpReturn.getWidth(), bmpReturn.getHeight(), rotate);
                        // On failure the bitmap from the first decode is kept, unrotated.
                        if( err == 0 )
                        {
                            bmpReturn.recycle();

                            // 再度デコード
                            options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            bmpReturn = BitmapFactory.decodeFile(dstPath, options);

                            if( 0 < options.outWidth && 0 < options.outHeight )
                            {
                                options.inJustDecodeBounds = false;
                                try {
                                    // The written copy is already at the target size, so it is
                                    // decoded at full scale, halved once if memory runs out.
                                    options.inSampleSize = 1;   //すでに必要な解像度になっているため1にする。
                                    bmpReturn = BitmapFactory.decodeFile(dstPath, options);
                                }
                                catch(OutOfMemoryError e) {
                                    try {
                                        options.inSampleSize *= 2;  //一応大きいファイルだった場合縮小しておく
                                        bmpReturn = BitmapFactory.decodeFile(dstPath, options);
                                    }
                                    catch(OutOfMemoryError e2){
                                        e2.printStackTrace();
                                    }
                                }
                            }
                        }

                        //回転するのに使用したファイルの削除
                        File file = new File(dstPath);
                        // The temporary file is deleted whether or not the resize succeeded.
                        file.delete();
                    }
                }
            }
        }

        return bmpReturn;
    }

    /**
     * Only one decode task runs at a time. While one is still decoding, new requests join its queue.
     */
    private void launchAsyncDecodeResizeImageTask(EOSItem inEosItem, String inImgPath) {
        // If the current task is still looping, the request joins its queue; otherwise a new task
        // starts on the shared thread pool and replaces the field.
        if (mAsyncDecodeResizeImage == null
                || !mAsyncDecodeResizeImage.request_decode_if_running(inEosItem, inImgPath)) {
            mAsyncDecodeResizeImage = new AsyncDecodeResizeImage(inEosItem, inImgPath);
            mAsyncDecodeResizeImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        }
    }

    public class AsyncDecodeResizeImage extends AsyncTask<Void, Void, Bitmap> {
        /**
         * These lists hold pending requests and, unlike the outer field of the same name, serve as
         * the lock for all queue access.
         */
        List<EOSItem> mEosItemList = new ArrayList<EOSItem>();
        List<String> mImgPathList = new ArrayList<String>();
        EOSItem mDecodeEosItem;
        String mDecodeImgPath;
        /**
         * Set under the lock when the loop finds the queue empty; after that the task takes no
         * more requests, so none can be left unprocessed.
         */
        private boolean mLoopEnded = false;

        AsyncDecodeResizeImage(EOSItem iEosItem, String iImgPath) {
            request_decode(iEosItem, iImgPath);
        }

        void request_decode(EOSItem iEosItem, String iImgPath) {
            synchronized (mEosItemList) {
                mEosItemList.add(iEosItem);
                mImgPathList.add(iImgPath);
            }
        }

        /**
         * The check and the add share one lock with has_pending_request, so a request either joins
         * before the loop's final check or is refused.
         */
        private boolean request_decode_if_running(EOSItem iEosItem, String iImgPath) {
            synchronized (mEosItemList) {
                if (mLoopEnded) {
                    return false;
                }
                request_decode(iEosItem, iImgPath);
                return true;
            }
        }

        /**
         * Records the empty state and the answer under one lock, so the loop's exit and the
         * refusal of new requests agree.
         */
        private boolean has_pending_request() {
            synchronized (mEosItemList) {
                mLoopEnded = mEosItemList.isEmpty();
                return !mLoopEnded;
            }
        }

        @Override
        protected Bitmap doInBackground(Void... arg0) {
            Bitmap bmpReturn = null;

            // Lowest priority so decoding yields to the UI thread.
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
            while (has_pending_request()) {
                synchronized (mEosItemList) {
                    // Only the newest request is taken and the rest dropped: if pages 3, 4 and 5
                    // are queued while page 2 decodes, only page 5 is decoded next.
                    mDecodeEosItem = (mEosItemList.size() > 0) ? mEosItemList.get(mEosItemList.size() - 1) : null;
                    mDecodeImgPath = (mImgPathList.size() > 0) ? mImgPathList.get(mImgPathList.size() - 1) : null;
                    mEosItemList.clear();
                    mImgPathList.clear();
                }

                if ((mDecodeEosItem != null) && (mDecodeImgPath != null)){
                    // Each earlier bitmap is recycled before the next decode, so only the last one
                    // decoded is returned.
                    if (bmpReturn != null) {
                        bmpReturn.recycle();
                    }
                    bmpReturn = decodeResizeImage(mDecodeEosItem, mDecodeImgPath);
                }
            }
            return bmpReturn;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread; the bitmap is shown only if the selected item's ID still
            // equals the decoded item's ID, and is recycled when the position is -1.
            if (result != null && dataManager != null) {
                int position = dataManager.getCurrentPosition();
                if (position != -1) {
                    if (mSlideView != null
                            && dataManager.getEosItemList() != null
                            && dataManager.getEosItemList().size() > position) {
                        EOSItem item = dataManager.getEosItemList().get(position);
                        if(item.getItemID() == mDecodeEosItem.getItemID()) {
                            mSlideView.set_Image(position, result, true);
                        }
                    }
                }
                else {
                    result.recycle();
                }
            }
            // Cleared only if no newer task has replaced this one, so a newer task's reference is
            // kept.
            if (mAsyncDecodeResizeImage == this) {
                mAsyncDecodeResizeImage = null;
            }
            mDecodeEosItem = null;
        }
    };

    /**
     * 指定位置を更新する。
     *
     */
    private void updateTitleText4DispPosition()
    {
        String strTitle = "";
        int nCount = mPushObjpathList.size();

        // An empty list gives a blank title instead of "1 / 0".
        if( nCount <= 0 )
            strTitle = "";
        else
            strTitle = String.format("%d / %d",  dataManager.getCurrentPosition() + 1, nCount );

        topBarText.setText(strTitle);
    }

    private void showErrMessage(){
        // The toast appears only while a camera is connected.
        EOSCamera eos = EOSCore.getInstance().getConnectedCamera();
        if(eos != null && eos.isConnected()) {
            String text = getString(R.string.Message_UIAlert_CameraConectedNfcTouch);
            ToastUtil.showToast(this, text, Toast.LENGTH_LONG, true);
        }
    }

    boolean isMp4(String strFilePath)
    {
        // The extension check matches anywhere in the name, in any letter case, so "clip.mp4.bak"
        // also counts as MP4; the other helpers work the same way.
        return strFilePath.matches(".*\\.[mM][pP]4.*");
    }

    boolean isAvi(String strFilePath)
    {
        return strFilePath.matches(".*\\.[aA][vV][iI].*");
    }

    boolean isJpeg(String strFilePath)
    {
        return strFilePath.matches(".*\\.[jJ][pP][gG].*");
    }

    boolean isCrw(String strFilePath)
    {
        return strFilePath.matches(".*\\.[cC][rR][wW].*");
    }

    // 拡張子(MOV)が付くファイル名かを判断する
    boolean isMov(String FilePath) {

        return FilePath.matches(".*\\.[mM][oO][vV].*");
    }
}

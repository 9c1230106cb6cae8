package jp.co.fenrovex.ic.eos.eosremote;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEventListener;
import java.util.concurrent.atomic.AtomicInteger;
import jp.co.fenrovex.ic.camcomapp.share.view.FileterLayout;

public class CaptureActivity extends Activity implements EOSEventListener, PictureViewSlideView.PictureViewSlideViewI,
                                                         CaptureReleaseButton.CaptureReleaseButtonI,
                                                         PowerZoomSettingView.PowerZoomSettingListener
{
    /**
     * True only when the given ID equals the current value of the shared counter, so an ID
     * captured before the counter changed no longer matches.
     */
    private static boolean isSameSession(int in_nRCSessionID)
    {
        return ((in_nRCSessionID == g_atomIntRCSessionID.get()));
    }
    /**
     * live preview surface.
     */
    LivePreviewSurface mLivePreview;

    AppMainPreferenceSlideSwitch mMovieModeSw;

    /**
     * バックグランド中かどうか<br>
     * 
     * true:  バックグランド中<br>
     * false: フォアグランド中<br>
     */
    boolean mIsBackground;

    /**
     * ハンドラ<br>
     */
    private Handler mHandler;

    /** パワーズーム対応バージョンか否か */
    boolean mIsSupportedVersion4Pza;


    /**
     * Static, so the session ID is shared by every instance of this activity and outlives a
     * recreation after a configuration change.
     */
    private static AtomicInteger g_atomIntRCSessionID = new AtomicInteger();

    /** 動画フラグ */
    private boolean m_bMovieSw;

    /** 動画SW実行中フラグ */
    private boolean m_isExecMovieSw;

    /** View:ナビメニュー。 */
    private View m_view4NaviMenu;
    /** View:ナビメニュー、フィルタ */
    private FileterLayout m_filter4Menu;
    /** Text:メニュー項目 回転ロック **/
    private TextView m_textView4MenuItem_rotateLock;
    /** Text:メニュー項目 設定 */
    private TextView m_textView4MenuItem_setting;
    /** Text:メニュー項目 画質設定 */
    private TextView m_textView4MenuItem_qualitySetting;
    /** Text:メニュー項目 記録先設定 */
    private TextView m_textView4MenuItem_recordingSetting;

    /** ナビメニュー、フィルタ表示状態保持用 */
    private boolean m_bLastDispMenuFilter;
    /** 設定画面へ遷移したか否か */
    private boolean m_bTransision2SettingActivity;

    /** 設定値　プロパティ表示 */
    Integer mnDispProperty;
    /** 設定値　サムネイル表示 */
    Integer mnDispThumbnaile;
    private int m_nSaveDispLivePreview;
    /** 設定値　画面回転ロック(0:解除, 1:縦, 2:横) */
    Integer mnRoateLock;

    /** 設定値　ライブビュー表示 */
    Integer mnDispLivePreview;
    /** 設定値　プレビューエリアサイズ設定 */
    Integer mnPreviewAreaSize;
    /** コンフィグレーション変更中フラグ */
    private boolean m_bConfigurationChangedNow;
    /** OnResumeの呼び出し回数 */
    private int m_nCount4onResume;

    /** パワーズーム設定用領域 */
    PowerZoomSettingView mPzView;

    Bitmap mThumbButtonBitmapNormal, mThumbButtonBitmapPush;
    Bitmap mThumbButtonBitmapNormalOn, mThumbButtonBitmapPushOn;


    @Override
    public void onRestart() {
    	super.onRestart();

		String strDbgHeader = "";
		int nRCSessionID = g_atomIntRCSessionID.get();
		if (ER4CC.isDEBUG())
		{
			strDbgHeader = String.format("[ERRC画面]onRestart(RCSessionID=%d)", nRCSessionID);
			ER4CC.putLogCat(String.format("%s\n", strDbgHeader));
		}

		if (ER4CC.isDEBUG())
		{
			String strLog = "end";
			ER4CC.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
		}
	}

    @Override
    public void onStart() {
        super.onStart();

		String strDbgHeader = "";
		int nRCSessionID = g_atomIntRCSessionID.get();
		if (ER4CC.isDEBUG())
		{
			strDbgHeader = String.format("[ERRC画面]onStart(RCSessionID=%d)", nRCSessionID);
			ER4CC.putLogCat(String.format("%s\n", strDbgHeader));
		}

		if (ER4CC.isDEBUG())
		{
			String strLog = "end";
			ER4CC.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
		}
    }

    /**
     *  Moves to background from foreground.
     *
     */
	@Override
    public void onUserLeaveHint() {
		super.onUserLeaveHint();

		String strDbgHeader = "";
		int nRCSessionID = g_atomIntRCSessionID.get();
		if (ER4CC.isDEBUG())
		{
			strDbgHeader = String.format("[ERRC画面]onUserLeaveHint(RCSessionID=%d)", nRCSessionID);
			ER4CC.putLogCat(String.format("%s\n", strDbgHeader));
		}

		if (ER4CC.isDEBUG())
		{
			String strLog = "end";
			ER4CC.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
		}
    }

    @Override
    public void onStop() {
        super.onStop();

		String strDbgHeader = "";
		int nRCSessionID = g_atomIntRCSessionID.get();
		if (ER4CC.isDEBUG())
		{
			strDbgHeader = String.format("[ERRC画面]onStop(RCSessionID=%d)", nRCSessionID);
			ER4CC.putLogCat(String.format("%s\n", strDbgHeader));
		}

        // The flag makes this block run once per move to the background. A second onStop while
        // still flagged does not stop the movie switch or the live view again.
        if(!mIsBackground) {
            mIsBackground = true;

            // Leaving in movie mode with the switch on turns the switch off. It also records
            // whether live view should come back, from "keyRemoteLivePreviewAutoStart" (default
            // true): 1 if set, 0 if not.
            if(isMovieMode() && m_bMovieSw) {
                switchMovieSw(false);
                Boolean fPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("keyRemoteLivePreviewAutoStart", true);
                if (fPref)
                    m_nSaveDispLivePreview = 1;
                else
                    m_nSaveDispLivePreview = 0;
            }

            // Order matters. A connected NEW_LEO camera always suspends live view, whatever the
            // movie state. The connection check comes first, so getConnectedCamera is never called
            // while disconnected.
            if(((TheApp)getApplication()).isCameraConnected()
                    && EOSCore.getInstance().getConnectedCamera().getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_NEW_LEO)
            {
				setLiveViewModeSuspend();
            }
            else if(isMovieMode() && !m_bMovieSw)
            {
                // (動画モードで動画停止＆LIVE中の場合)
                setLiveViewModeSuspend();
            }
            else
            {
                // Only this path turns live preview off, tagged with the session ID read at the
                // start of onStop.
                switchLivePreview(0, false, nRCSessionID);
            }
        }


		if (ER4CC.isDEBUG())
		{
			String strLog = "end";
			ER4CC.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
		}
    }


    @Override
    public void onWindowFocusChanged (boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        updateMenu_layoutAdjuster();
    }


    public void clickedMultiMenu(View view)
    {
        int nResId = view.getId();

        // クリック多重起動防止
        if (m_bTransision2SettingActivity) {
            return;
        }

        if (R.id.capture_menu_button == nResId) {
            clickedMultiMenu_sub__naviMenu();
        } else {
            // Every item except the menu button closes the menu frame. Only rotate lock and
            // unknown IDs also clear the filter. The three settings items leave it as it is.
            m_view4NaviMenu.setVisibility(View.GONE);
            if (R.id.er_rc__topbar_menu_rotate_lock == nResId) {
                // メニューを消灯する。
                setVisibility4MenuFilter(false);
                clickedMultiMenu_sub__menuItem4RotateLock();
            } else if (R.id.er_rc__topbar_menu_quality_setting_show == nResId) {
                clickedMultiMenu_sub__menuItem4QualitySetting();
            } else if (R.id.er_rc__topbar_menu_recording_setting_show == nResId) {
                clickedMultiMenu_sub__menuItem4RecordingSetting();
            } else if (R.id.er_rc__topbar_menu_setting_show == nResId) {
                clickedMultiMenu_sub__menuItem4Setting();
            }
            else {
                // メニューを消灯する。
                setVisibility4MenuFilter(false);
            }
        }
    }


    // ナビメニュー表示ボタンです。
    private void clickedMultiMenu_sub__naviMenu()
    {
        if (View.GONE == m_view4NaviMenu.getVisibility()) {
            // メニューサイズを調整する。
            updateMenu_layoutAdjuster__sub();

            m_view4NaviMenu.setVisibility(View.VISIBLE);
            // メニュー以外の場所は暗くする。
            setVisibility4MenuFilter(true);
        } else {
            m_view4NaviMenu.setVisibility(View.GONE);
            // メニュー以外の場所を明るくする。
            setVisibility4MenuFilter(false);
        }

    }


    // 回転ロック
    private void clickedMultiMenu_sub__menuItem4RotateLock()
    {
        // A non-zero lock toggles back to 0 (unlocked). Otherwise the lock follows the current
        // orientation: 1 for portrait, 2 for landscape. For any other orientation the value stays
        // 0, yet lockScreenRotation still runs.
        if (0 != mnRoateLock.intValue()) {
            mnRoateLock = 0;
        } else {
            Configuration config = getResources().getConfiguration();
            if(config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                mnRoateLock = 1;
            } else if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
               	mnRoateLock = 2;
            }
        }
        lockScreenRotation();
    }


    //画像のクオリティー設定ボタンです。
    private void clickedMultiMenu_sub__menuItem4QualitySetting()
    {
        Intent intent = new Intent(this, QualitySettingActivity.class);
        startActivity(intent);
        m_bTransision2SettingActivity = true;
    }


    //動画設定ボタンです。
    private void clickedMultiMenu_sub__menuItem4RecordingSetting()
    {
        Intent intent = new Intent(this, RecordingSettingActivity.class);
        startActivity(intent);

        m_bTransision2SettingActivity = true;
    }

    //設定ボタンです。
    private void clickedMultiMenu_sub__menuItem4Setting()
    {
		Intent intent = new Intent(this, RemoteSettingActivity.class);
		startActivity(intent);
		m_bTransision2SettingActivity = true;
    }

    private void initMenu() {
        m_view4NaviMenu = findViewById(R.id.topbar_menu_frame);
        m_filter4Menu = (FileterLayout) findViewById(R.id.topbar_menu_layout);
        View view4MenuList = findViewById(R.id.er_rc__topbar_menu_layout);


        boolean bInitMenuFilterVisible = false;

        // The filter is restored only across a configuration change, and only if no settings
        // screen was opened. In every other case it starts hidden.
        if (m_bConfigurationChangedNow) {
            // ConfigurationChange時は、表示状態を復帰させる。
            if (false == m_bTransision2SettingActivity) {
                bInitMenuFilterVisible = m_bLastDispMenuFilter;
            }
        }
        setVisibility4MenuFilter(bInitMenuFilterVisible);
        view4MenuList.setVisibility(View.VISIBLE);

        // 画面回転ロック
        m_textView4MenuItem_rotateLock	     	= (TextView)findViewById(R.id.er_rc__topbar_menu_rotate_lock);
        // 設定
        m_textView4MenuItem_setting             = (TextView)findViewById(R.id.er_rc__topbar_menu_setting_show);
        // 画像の画質設定
        m_textView4MenuItem_qualitySetting      = (TextView)findViewById(R.id.er_rc__topbar_menu_quality_setting_show);
        // 動画設定
        m_textView4MenuItem_recordingSetting    = (TextView)findViewById(R.id.er_rc__topbar_menu_recording_setting_show);

        updateMenu();
    }


    // メニュー更新を行う。
    private void updateMenu() {
        // メニュー非表示。
        m_view4NaviMenu.setVisibility(View.GONE);

        // Posted rather than run inline. After rotation the views are not laid out yet, so
        // getWidth in the margin step would still give 0.
        if(m_bConfigurationChangedNow)
        {
            // 回転後の位置を計算させるためにHandlerに送り出す。
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    updateMenu_layoutAdjuster();
                    updatePowerZoomSettingViewVisibility();
                }
            });
        }
    }


    // メニュー位置合わせ
    private void updateMenu_layoutAdjuster() {
        updateMenu_layoutAdjuster__sub();

        // 移動後、
        if (false == m_bTransision2SettingActivity) {
            if (false == getVisibility4MenuFilter()) {
                // フィルタが非表示なら、メニュー非表示。
                m_view4NaviMenu.setVisibility(View.GONE);
            } else {
                // フィルタが暗いなら、メニュー表示。
                m_view4NaviMenu.setVisibility(View.VISIBLE);
            }
        }
    }


    // メニュー位置合わせ（サブ処理）
    private void updateMenu_layoutAdjuster__sub() {
        ViewGroup.MarginLayoutParams naviMenuParams =
                        	(ViewGroup.MarginLayoutParams)m_view4NaviMenu.getLayoutParams();
        ViewGroup naviBar = (ViewGroup)findViewById(R.id.linearLayoutTitle);
        ViewGroup.MarginLayoutParams naviBarParams =
                            (ViewGroup.MarginLayoutParams)naviBar.getLayoutParams();
        // The menu sits just below the navi bar: bar height plus menuItemListTopMargin.
        naviMenuParams.topMargin = naviBarParams.height + getResources().getDimensionPixelSize(R.dimen.menuItemListTopMargin);

        Configuration cfg = getResources().getConfiguration();
        // Outside portrait, the right margin is rebuilt from 0, because the helper adds with +=.
        // Example: release area 120px, separator 4px and dimen 8px give 0 + 128 + 12 = 140. In
        // portrait the previous rightMargin is kept.
        if(cfg.orientation != Configuration.ORIENTATION_PORTRAIT)
        {
            naviMenuParams.rightMargin = 0;
            updateMenu_layoutAdjuster__sub_addMargin(naviMenuParams, R.id.capture_release_area_layout);
            updateMenu_layoutAdjuster__sub_addMargin(naviMenuParams, R.id.capture_control_separator_tile);
        }
        m_view4NaviMenu.setLayoutParams(naviMenuParams);
    }


    private void updateMenu_layoutAdjuster__sub_addMargin(ViewGroup.MarginLayoutParams in_naviMenuParams, int nResID)
    {
        View view = findViewById(nResID);
        // A missing view adds nothing. A view not yet laid out has width 0 and still adds the
        // dimen.
        if (null != view) {
            in_naviMenuParams.rightMargin += view.getWidth() + getResources().getDimensionPixelSize(R.dimen.menuItemListRightMargin);
        }
    }


    private void putDebugLog_viewSize(String in_strPrefix)
    {
        putDebugLog_viewSize__sub(in_strPrefix, "ナビバー",  R.id.linearLayoutTitle );
        putDebugLog_viewSize__sub(in_strPrefix, "撮影パネル",  R.id.capture_release_area_layout );
    }

    private void putDebugLog_viewSize__sub(String in_strPrefix, String in_strResName, int in_nResID)
    {
        String strTag = "ER:CaptureActivity";
        View view = findViewById(in_nResID);
        if (null == view) {
            // (ビューが無い場合。)
            Log.i(strTag, String.format("[%s:%s](view null)", in_strPrefix, in_strResName));
        } else {
            ViewGroup.MarginLayoutParams viewParams =
                                    (ViewGroup.MarginLayoutParams)view.getLayoutParams();

            // (ビューの情報を出力する。)
            String strWH = "";
            if (null == viewParams) {
                strWH = "(null)";
            } else {
                strWH = String.format("%3d, %3d", viewParams.width, viewParams.height);
            }
            Log.i(strTag, String.format("[%s:%s]\nView(w,h)=%3d, %3d\nLParam(w,h)=%s", in_strPrefix, in_strResName,
                                            view.getWidth(), view.getHeight(), strWH));
        }
    }

    private boolean isDispNaviMenu()
    {
        boolean bRet = true;
        // Outside the foreground this always returns true, whatever the menu's visibility.
        if (TheApp.isForeground() && View.VISIBLE != m_view4NaviMenu.getVisibility()) {
            // (フォアグラウンドでメニューが表示されていない場合、非表示。)
            bRet = false;
        }
        return bRet;
    }


    // フィルタ表示状態取得
    private boolean getVisibility4MenuFilter()
    {
        // The filter counts as shown while it does not pass touches through, so it blocks taps
        // outside the menu.
        return false == m_filter4Menu.isTouchThrow() ;
    }


    // フィルタ表示状態設定
    private void setVisibility4MenuFilter(boolean in_bVisibility) {
        if (in_bVisibility) {
            m_filter4Menu.setTouchThrow(false);
        } else {
            m_filter4Menu.setTouchThrow(true);
        }
        // Remembered so that initMenu can bring back the same state after a configuration change.
        m_bLastDispMenuFilter = in_bVisibility;
    }


    private void createThumbButtonImage_fromCWRC(Bitmap ibmpThumb) {

        ImageButton imgBtn = (ImageButton) findViewById(R.id.capture_thumbnail_button);
        int nViewW, nViewH;
        if (null == imgBtn) {
            nViewW = 0;
            nViewH = 0;
        } else {
            nViewW = imgBtn.getWidth();
            nViewH = imgBtn.getHeight();
        }
        // With a missing button or zero size (before layout), all four bitmaps are cleared instead
        // of drawn. Bitmap.createBitmap rejects a width or height of 0.
        if (0 < nViewW && 0 < nViewH) {

            Bitmap arrbmp[] = new Bitmap[2];
            Point wh4View = new Point(nViewW, nViewH);
            // Two sets are built. One uses the preview frame with no shading. The other uses the
            // sub2 frame with a black overlay of alpha 0x80. If a build fails, that pair keeps its
            // previous bitmaps.
            if (createThumbButtonImage_makeBitmap(wh4View, ibmpThumb, R.drawable.btn_preview, R.drawable.btn_preview_on, 0x00, arrbmp)) {
                mThumbButtonBitmapNormal = arrbmp[0];
                mThumbButtonBitmapPush = arrbmp[1];
            }
            if (createThumbButtonImage_makeBitmap(wh4View, ibmpThumb, R.drawable.btn_sub2, R.drawable.btn_sub2_on, 0x80, arrbmp)) {
                mThumbButtonBitmapNormalOn = arrbmp[0];
                mThumbButtonBitmapPushOn = arrbmp[1];
            }
        } else {
            mThumbButtonBitmapNormal = null;
            mThumbButtonBitmapNormalOn = null;
            mThumbButtonBitmapPush = null;
            mThumbButtonBitmapPushOn = null;
        }
    }


    private boolean createThumbButtonImage_makeBitmap(Point in_wh4View, Bitmap in_bmpThumb, int in_nResID4NormaIcon, int in_nResID4OnIcon, int in_nFilterAlphaBase, Bitmap[] out_arrbmp)
    {
        boolean bRet = false;
        int nViewW = in_wh4View.x;
        int nViewH = in_wh4View.y;
        // The output array needs at least two slots: [0] normal, [1] pushed. With fewer, nothing
        // is drawn and false is returned.
        if (null != out_arrbmp && 2 <= out_arrbmp.length) {
            Bitmap bmp4Normal = null;
            Bitmap bmp4On = null;
            bmp4Normal = Bitmap.createBitmap(nViewW, nViewH, Bitmap.Config.ARGB_8888);
            if (null != bmp4Normal) {
                Canvas canvas = new Canvas(bmp4Normal);
                Resources res = super.getResources();
                Bitmap bmp4Frame = BitmapFactory.decodeResource(res, in_nResID4NormaIcon);
                if (null != bmp4Frame) {
                    Rect rectFrameBmp = new Rect(0, 0, bmp4Frame.getWidth(), bmp4Frame.getHeight());
                    RectF rectView = new RectF(0, 0, nViewW, nViewH);
                    canvas.drawBitmap(bmp4Frame, rectFrameBmp, rectView, null);
                    if (null != in_bmpThumb) {
                        // 収まるように拡縮させつつ中身を入れる。
                        int nThumbW = in_bmpThumb.getWidth();
                        int nThumbH = in_bmpThumb.getHeight();
                        RectF rectThumb    = new RectF(0, 0, nThumbW, nThumbH);
                        RectF rectViewInBox = new RectF(0, 0, nViewW, nViewH);
                        // The thumbnail box shrinks by scrDPI(6) on each side. CENTER keeps the
                        // aspect ratio. Example: a 200x100 thumbnail in an 80x80 box scales by 0.4
                        // to 80x40, centred with 20 above and below.
                        rectViewInBox.inset(MyUtilLib.scrDPI(6), MyUtilLib.scrDPI(6));
                        Matrix matrix = new Matrix();
                        matrix.setRectToRect(rectThumb, rectViewInBox, Matrix.ScaleToFit.CENTER);
                        canvas.drawBitmap(in_bmpThumb, matrix, null);
                        if (0 < in_nFilterAlphaBase) {
                            createThumbButtonImage_makeBitmap_drawFilter(matrix, nThumbW, nThumbH, in_nFilterAlphaBase, canvas);
                        }

                        bmp4On = Bitmap.createBitmap(nViewW, nViewH, Bitmap.Config.ARGB_8888);
                        Canvas canvasPush = new Canvas(bmp4On);
                        // (プッシュ用)
                        bmp4Frame = BitmapFactory.decodeResource(res, in_nResID4OnIcon);
                        // Returning here gives false and leaves out_arrbmp untouched, so the
                        // caller keeps its old bitmaps.
                        if (null == bmp4Frame) {
                            return bRet;
                        }
                        canvasPush.drawBitmap(bmp4Frame, rectFrameBmp, rectView, null);
                        canvasPush.drawBitmap(in_bmpThumb, matrix, null);
                        if (0 < in_nFilterAlphaBase) {
                            createThumbButtonImage_makeBitmap_drawFilter(matrix, nThumbW, nThumbH, in_nFilterAlphaBase, canvasPush);
                        }
                    }
                    bRet = true;

                    // Without a thumbnail no pushed image is drawn, and both slots hold the same
                    // bitmap object.
                    if (null == bmp4On) {
                        bmp4On = bmp4Normal;
                    }
                    out_arrbmp[0] = bmp4Normal;
                    out_arrbmp[1] = bmp4On;
                }
            }
        }
        return bRet;
    }

    private void createThumbButtonImage_makeBitmap_drawFilter(Matrix in_matrix, int in_nThumbW, int in_nThumbH, int in_nFilterAlpha, Canvas io_canvas)
    {
        Paint paint = new Paint();
        paint.setARGB(in_nFilterAlpha, 0x00, 0x00, 0x00);
        RectF rectBitmap = new RectF(0, 0, in_nThumbW, in_nThumbH);
        // The shade is mapped through the same matrix as the thumbnail, so it darkens only the
        // picture, not the frame.
        in_matrix.mapRect(rectBitmap);
        io_canvas.drawRect(rectBitmap, paint);
    }

    private void loadTabletJudgmentData() {
        // タブレット端末ならプレビューエリアサイズを小とする。
        MyUtilLib.analyzeDevice(this);

        // Tablets force preview area size 1. On other devices mnPreviewAreaSize is left unchanged.
        if (MyUtilLib.isTabletDevice()) {
            mnPreviewAreaSize = 1;
        }

    }


    /**
     * True only when the counter is exactly 1; 0 or any later count gives false.
     */
    private boolean is1stOnResume() {
        final int nVal4onResume1st = 1;
        boolean bRet = true;
        if (nVal4onResume1st != m_nCount4onResume) {
            bRet = false;
        }
        return bRet;
    }


    /**
     * live preview on/off.
     *
     */
    private void updateLiveViewState(int in_nDispOnOff) {
        // Candle light mode forces live preview to 0, whatever value is passed in.
        if(isCandleLightMode()) {
            mnDispLivePreview = 0;
        }
        else {
            mnDispLivePreview = in_nDispOnOff;
        }

        if(mLivePreview != null)  {
            mLivePreview.updateLivePreview();
        }

    }


    /**
     * switch movie this sw.
     *
     * @param in_bOnOff   : on/off
     */
    private void switchMovieSw(boolean in_bOnOff) {

		boolean isSwitch = true;

		TheApp myApp = (TheApp)getApplication();
		if(myApp.isCameraConnected()) {
    		// 下記の場合は切り替えない。
    		EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();
            // Lens status 0 and temperature status 3 block only switching on from off (m_bMovieSw
            // false). Releasing or a switch still in progress blocks either direction.
            if (eosCam.getLensStatus() == 0 && !m_bMovieSw) {
            	isSwitch = false;
            }
            if(eosCam.getTempStatus() == 3 && !m_bMovieSw) {
            	isSwitch = false;
            }
            if (isReleasing(eosCam.getDispInfoState())) {
                isSwitch = false;
            }
            if(m_isExecMovieSw) {
                isSwitch = false;
            }
            // When the switch is refused, the on-screen switch goes back to the camera's current
            // mode, so it never shows a state that was not applied.
            if (!isSwitch) {
            	// スイッチ表示を現在のモードに戻す。
            	if (isMovieMode()) {
                    mMovieModeSw.setSwitch(1);
            	} else {
                    mMovieModeSw.setSwitch(0);
            	}
            } else {
                // Set before the asynchronous call so that further taps are refused. In this
                // callback only the error path clears it and restores the switch.
                m_isExecMovieSw = true;
		        // エラー時はスイッチ表示を元に戻す。
                eosCam.movieSw(in_bOnOff, false,  new EOSCamera.EOSCompleteOperation(){
                    @Override
                    public void handleComplete(EOSError error){
                        if (error.getErrorID() != 0) {
                            if (isMovieMode()) {
                        		mMovieModeSw.setSwitch(1);
                        	} else {
                        		mMovieModeSw.setSwitch(0);
                        	}
                            m_isExecMovieSw = false;
                        }
                    }
                });
            }
    	} else {
    		// With no camera connected, both flags are reset and no camera call is made.
    		m_bMovieSw = false;
            m_isExecMovieSw = false;
    	}
    }


    private void updatePowerZoomSettingViewVisibility()
    {
        // All of this is skipped unless the version supports power zoom, the view exists and
        // isDispPowerZoom is true. updateLayout always runs after enabled.
        if (mIsSupportedVersion4Pza && null != mPzView && isDispPowerZoom()) {
            if (isEnablePowerZoom()) {
                // (プロパティとサムネイルが共に非表示の場合)
                if (mnDispProperty.intValue() == 0 && mnDispThumbnaile.intValue() == 0) {
                    // 15 when property and thumbnail displays are both 0, 12 when either is shown.
                    // 0 is used when power zoom is not enabled.
                    mPzView.enabled(15);
                } else {
                    mPzView.enabled(12);
                }
            } else {
                mPzView.enabled(0);
            }
            mPzView.updateLayout();
        }
    }

}

package jp.co.fenrovex.ic.eos.eosremote;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSDispInfo;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSProperty;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CaptureActivity extends Activity
                             implements EOSEventListener,
                                        PictureViewSlideView.PictureViewSlideViewI,
                                        CaptureReleaseButton.CaptureReleaseButtonI,
                                        PowerZoomSettingView.PowerZoomSettingListener {

    /**
     * Used to repost the blink refresh.
     */
    private Handler mHandler;

    boolean                mCanUserSwitchLVOnOff;
    
    int    mnPropertySelectorPage;
    List<Integer>          maPropertySelectorList;

    // スレッド間の待ち合わせ用イベント
    class MyEvent {
        Object mLock = new Object();

        // SetEvent() が呼ばれるまで待機する
        void WaitEvent() {
            synchronized (mLock) {
                try {
                    // wait() may also return without any SetEvent (a spurious wakeup). An
                    // interrupt is only logged and the method returns as if signalled, so callers
                    // must tolerate a pass with no new data.
                    mLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return;
            }
        }

        // 待機中のスレッドを1つ起こす
        void SetEvent() {
            synchronized (mLock) {
                // notify() wakes at most one waiting thread and is not remembered. A SetEvent made
                // while no thread is inside WaitEvent wakes nobody, and the next WaitEvent blocks
                // until a later SetEvent.
                mLock.notify();
                return;
            }
        }
    }

    
    ////////////////////////////////////////////////////////////////////
    // プロパティ操作クラス
    //
    class PropertyControl {
        EOSProperty     mProperty;
        EOSDispInfo     mDispInfo;
        Integer         mnPropertyID;
        Integer         mnPropertyType;
        Integer         mnPropertyValue;
        Integer         mnViewType;
        Integer         mnSelectorPage;
        Boolean         mfEnableCamera;
        Boolean         mfSelectorDisplay;
        
        View            mDispView;
        View            mSelectorView;
        View            mSelectorTextButtonView;
        View            mSelectorImageButtonView;
        View            mIconView;
        
        Boolean         mfBlink;
        
        // コンストラクタ
        PropertyControl(int inPropertyID, int inPropertyType) {
            mnPropertyID = inPropertyID;
            mnPropertyType = inPropertyType;
            mfBlink = false;
            // Starts with no views bound. Zero IDs leave every view field null, and displayControl
            // skips null views. Selector page -1 is stored as given.
            addInfoView(0,
                        0,
                        0);
            addSelecter(                  -1,
                        0,
                        0,
                        0);
        }

        // View追加
        void addInfoView(int inViewType, int inViewCtrl, int inViewIcon) {
            mnViewType = inViewType;
            
            mDispView = null;
            // A view ID of 0 means no view. The assert is checked only when assertions are
            // enabled, so a wrong ID otherwise leaves the field null.
            if (inViewCtrl != 0) {
                mDispView = findViewById(inViewCtrl);
                assert(null != mDispView);
            }
            
            mIconView = null;
            if (inViewIcon != 0) {
                mIconView = findViewById(inViewIcon);
                assert(null != mIconView);
            }
        }
        
        // セレクター追加
        void addSelecter(int inSelectPage, int inSelectCtrl, int inSelectButtonText, int inSelectButtonImage) {
            mfSelectorDisplay = false;
            // Each call resets mfSelectorDisplay to false until the next displayControl.
            mnSelectorPage = inSelectPage;
            
            mSelectorView = null;
            if (inSelectCtrl != 0) {
                mSelectorView = findViewById(inSelectCtrl);
                assert(null != mSelectorView);
            }
            
            mSelectorTextButtonView = null;
            if (inSelectButtonText != 0) {
                mSelectorTextButtonView = findViewById(inSelectButtonText);
                assert(null != mSelectorTextButtonView);
            }

            mSelectorImageButtonView = null;
            if (inSelectButtonImage != 0) {
                mSelectorImageButtonView = findViewById(inSelectButtonImage);
                assert(null != mSelectorImageButtonView);
            }
        }
        
        // カメラ情報からプロパティを更新
        void update() {
            
            //-------------------------------------------
            // カメラ情報取得
            //-------------------------------------------
            EOSCamera camera;
            camera = EOSCore.getInstance().getConnectedCamera();
            
            // カメラが有効かチェック
            mfEnableCamera = (null != camera) && camera.isConnected();
            
            // 各プロパティの取得
            if (mfEnableCamera) {
                // Each control has one fixed ID, so only its own case ever writes these fields.
                // Fields a case does not set keep their previous value until a disconnect or an
                // unsupported movie mode resets them.
                switch (mnPropertyID) {
                    // バッテリ
                    case 8:
                        mnPropertyValue = camera.getBatteryLevel();
                        break;
                    // AEMode
                    case 1024:
                        mProperty = camera.getAEMode();
                        break;
                    // Tv
                    case 1030:
                        mProperty = camera.getTv();
                        mDispInfo = camera.getTvDisp();
                        break;
                    // Av
                    case 1029:
                        mProperty = camera.getAv();
                        mDispInfo = camera.getAvDisp();
                        break;
                    // MeteringMode
                    case 1027:
                        mProperty = camera.getMeteringMode();
                        break;
                    // AFMode
                    case 1028:
                        mProperty = camera.getAFMode();
                        // Without user LiveView switching, the EVF AF mode is always used.
                        // Otherwise the still AF mode is read first only to get afMode. The EVF
                        // mode replaces it while LiveView is on, unless afMode is 3.
                        if ( mCanUserSwitchLVOnOff == false)
                        {
                            mProperty = camera.getEvfAfMode();
                        }
                        else
                        {
                            int     afMode = ((Integer)mProperty.getData());
                            
                            if ((false != camera.getLiveViewState().getIsLiveView()) && (afMode != 3)){
                                mProperty = camera.getEvfAfMode();
                            }
                            else
                            {
                                mProperty = camera.getAFMode();
                            }
                        }
                        break;
                    // ExpComp
                    case 1031:
                        mProperty = camera.getExpComp();
                        break;
                    // DriveMode
                    case 1025:
                        mProperty = camera.getDriveMode();
                        // DriveMode sets both the property and the plain value.
                        mnPropertyValue = (Integer) camera.getDriveMode().getData();
                        break;
                    // 残り枚数
                    case 1034:
                        mnPropertyValue = camera.getAvailableShots();
                        break;
                    // AEModeの値(動画対応時のみ)
                    case 16778277:
                        // When movie mode is unsupported, movie-only properties report -1 and drop
                        // cached data, the same as a disconnected camera.
                        if (isSupportMovieMode()) {
                            mnPropertyValue = (Integer) camera.getAEMode().getData();
                        }
                        else {
                            mnPropertyValue = -1;
                            mProperty = null;
                            mDispInfo = null;
                        }
                        break;
                    // 動画サイズ
                    case 536870913:
                        if (isSupportMovieMode()) {
                            mnPropertyValue = ( (EOSData.EOSMovieParam)camera.getMovieSetting().getData() ).getSize();
                        }
                        else {
                            mnPropertyValue = -1;
                            mProperty = null;
                            mDispInfo = null;
                        }
                        break;
                    // フレームレート
                    case 536870914:
                        if (isSupportMovieMode()) {
                            mnPropertyValue = ( (EOSData.EOSMovieParam)camera.getMovieSetting().getData() ).getFramerate();
                        }
                        else {
                            mnPropertyValue = -1;
                            mProperty = null;
                            mDispInfo = null;
                        }
                        break;
                    // 動作品質
                    case 536870915:
                        if (isSupportMovieMode()) {
                            mnPropertyValue = ( (EOSData.EOSMovieParam)camera.getMovieSetting().getData() ).getStructure();
                            if( mnPropertyValue == 3 ){
                                // Structure 3 is combined with quality into one code. For example,
                                // quality 2 gives 3 + 2*10 = 23.
                                mnPropertyValue = mnPropertyValue + ( ( (EOSData.EOSMovieParam)camera.getMovieSetting().getData() ).getQuality() ) * 10;
                            }
                        }
                        else {
                            mnPropertyValue = -1;
                            mProperty = null;
                            mDispInfo = null;
                        }
                        break;
                    // ファイル形式
                    case 536870916:
                        if (isSupportMovieMode()) {
                            mnPropertyValue = ( (EOSData.EOSMovieParam)camera.getMovieSetting().getData() ).getContainer();
                        }
                        else {
                            mnPropertyValue = -1;
                            mProperty = null;
                            mDispInfo = null;
                        }
                        break;
                    // 画質(JPEG)
                    case 256:
                        mProperty = camera.getImageQuality();
                        break;
                    case 16778261:
                        mnPropertyValue = camera.getTempStatus();
                        break;
                    case 1294:
                        mProperty = camera.getEvfAfMode();
                        break;
                    case 262:
                        mProperty = camera.getWB();
                        break;
                    case 16778279:
                        mProperty = camera.getMovieSoundRecord();
                        break;
                    case 16778281:
                        mProperty = camera.getWindCut();
                        break;
                    case 16778303:
                        mProperty = camera.getAttenuator();
                        break;
                    case 1026:
                        mProperty = camera.getISO();
                        mDispInfo = camera.getISODisp();
                        break;
                    default:
                        mnPropertyValue = -1;
                        mProperty = null;
                        mDispInfo = null;
                        break;
                }
            }
            // カメラ未接続の場合、キャッシュクリア
            else {
                mnPropertyValue = -1;
                mProperty = null;
                mDispInfo = null;
            }
        }
        
        // プロパティ反映
        void displayControl() {
            //-------------------------------------------
            // カメラ情報に接続有効性チェック
            //-------------------------------------------
            Boolean fExist = false;
            Boolean fExistList = false;
            // Type 0 is a plain value, shown whenever the camera is connected. Type 1 needs a
            // property with non-null data. Any other type is never shown.
            if (mnPropertyType == 0) {
                fExist = mfEnableCamera;
            } else if (mnPropertyType == 1) {
                fExist = ((null != mProperty) && (null != mProperty.getData())) ? mfEnableCamera:false;
                if (fExist) {
                    // The selector counts as available only with a non-empty list of choices.
                    fExistList = ((null != mProperty.getAvailList()) && (mProperty.getAvailList().size() > 0));
                }
                
                // 露出補正
                if (mnPropertyID == 1031) {
                    // Exposure compensation is hidden entirely, not just its selector, when there
                    // are no choices.
                    if (false == fExistList) {
                        // 選択肢リストがない場合は表示しない
                        fExist = false;  // 表示しない
                        
                        if (ER4CC.isDEBUG()) {
                            ER4CC.putLogCat(String.format(" --- Property#displayControl() - AvailList が空のため表示キャンセル  propID=0x%04x\n", mnPropertyID));
                        }
                    }
                }
            }
            
            if (false == fExist) {
                //-------------------------------------------
                // 非表示
                //-------------------------------------------
                // dispView
                if (null != mIconView) {
                    mIconView.setVisibility(View.INVISIBLE);
                }
                if (null != mDispView) {
                    mDispView.setVisibility(View.INVISIBLE);
                }
                
                // selector
                mfSelectorDisplay = false;
                if (null != mSelectorView) {
                    mSelectorView.setVisibility(View.GONE);
                }
                
            } else {
                //-------------------------------------------
                // 表示
                //-------------------------------------------
                
                // dispView
                if (null != mIconView) {
                    mIconView.setVisibility(View.VISIBLE);
                }
                if (null != mDispView) {
                    mDispView.setVisibility(View.VISIBLE);
                }
                
                // selector
                mfSelectorDisplay = fExistList;
                if (null != mSelectorView) {
                    int nVisibility = View.GONE;
                    // The selector is shown only when it has choices and belongs to the current
                    // selector page. Its ID is then appended to maPropertySelectorList, which this
                    // method never clears.
                    if (fExistList && (mnSelectorPage == mnPropertySelectorPage)) {
                        nVisibility = View.VISIBLE;
                    }
                    mSelectorView.setVisibility(nVisibility);
                    if (View.VISIBLE == nVisibility) {
                        maPropertySelectorList.add(mnPropertyID);
                    }
                }
                
                int nSelectValue = 0;
                if (mnPropertyType == 0) {
                    nSelectValue = mnPropertyValue;
                } else {
                    nSelectValue = (Integer)mProperty.getData();
                }
                
                // A display value (Tv, Av, ISO) takes precedence over the raw selected value. The
                // raw value remains what the selector button shows.
                int nDispValue = 0;
                if (null != mDispInfo) {
                    nDispValue = mDispInfo.getValue();
                } else {
                    nDispValue = nSelectValue;
                }
                
                // The ID of the property actually fetched. For AFMode (1028), update() may have
                // stored the EVF AF mode property, so table lookups must use that ID rather than
                // mnPropertyID.
                int nDispPropertyID = 0;
                if (null != mProperty) {
                    nDispPropertyID = mProperty.getPropertyID();
                } else {
                    nDispPropertyID = mnPropertyID;
                }
                
                if (mnViewType == 1) {
                    mfBlink = false;
                    
                    if (null != mDispView) {
                        // テキスト表示コントロール
                        
                        // ブリンク状態の反映
                        if (null != mDispInfo) {
                            // 表示状態 : 非表示
                            if (mDispInfo.getKind() == 0) {
                                ((TextView) mDispView).setTextColor(0x00000000);
                            } else {
                                ((TextView) mDispView).setTextColor(0xFFFFFFFF);
                            }
                            
                            // 表示状態 : ブリンク
                            if (mDispInfo.getKind() == 2) {
                                mfBlink = true;
                            }
                        }
                        
                        // 表示値のセット
                        // 撮影可能枚数
                        if (mnPropertyID == 1034) {
                            // LiveView状態取得
                            EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
                            EOSProperty property = camera.getEvfMode();
                            boolean bLiveView = false;
                            // EVF mode 2 counts as LiveView here. The shot count is hidden only
                            // when movie mode is also supported.
                            if ((null != property) && (((Integer)property.getData()).intValue() == 2)) {
                                // 動画対応時のLiveView中は撮影可能枚数を非表示とする
                                if (isSupportMovieMode()) {
                                    bLiveView = true;
                                }
                            }
                            
                            if (bLiveView) {
                                ((TextView) mDispView).setVisibility(View.GONE);
                            }
                            else {
                                if (nDispValue == -1) {
                                    ((TextView) mDispView).setVisibility(View.GONE);    // 非表示
                                }
                                // For example, 123 gives "[ 123 ]".
                                String strValue = String.format("[ %d ]",
                                                                nDispValue);
                                ((TextView) mDispView).setText(strValue);
                            }
                        } else {
                        
                            boolean fDispOff = false;
                            if ((null != mDispInfo) && (mDispInfo.getKind() == 0)) {
                                fDispOff = true;
                            }
                            // Kind 0 shows an empty string instead of looking the value up.
                            String strValue = fDispOff? "" : PropertyTable.getPropertyValueStringLong( nDispPropertyID, nDispValue );
                            ((TextView) mDispView).setText(strValue);
                            
                            //プロパティ表示なしなら、ISOアイコンも表示なし
                            if ((mnPropertyID == 1026) && fDispOff) {
                                if( mIconView != null ){
                                    mIconView.setVisibility(View.INVISIBLE);
                                }
                                if (null != mDispView) {
                                    mDispView.setVisibility(View.INVISIBLE);
                                }
                            }
                            
                            // セレクター側の表示値を更新(テキスト表示タイプのみ)
                            if (null != mSelectorTextButtonView) {
                                String strButtonText;
                                strButtonText = PropertyTable.getPropertyValueString(nDispPropertyID, nSelectValue);
                                ((Button)mSelectorTextButtonView).setText(strButtonText);
                            }
                        }
                        updateBlinkStatus();
                    }
                } else if (mnViewType == 2) {
                    // 画像表示コントロール(毎回、表示切替を行なう)
                    if (null != mDispView) {
                        boolean fDouga = false;
                        if (isSupportMovieMode()) {
                            EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
                            EOSProperty fixedMovie = camera.getFixedMovie();
                            // Fixed movie data 1 hides still-only items and reduces image quality
                            // to its summary form.
                            if ((null != fixedMovie) && (((Integer)fixedMovie.getData()) == 1)) {
                                fDouga = true;
                            }
                        }
                        
                        if (fDouga) {
                            switch (mnPropertyID) {
                            // 動画固定中はこちらの項目は非表示
                            case 1024:
                            case 1025:
                            case 1027:
                                ((ImageView) mDispView).setVisibility(View.GONE);
                                break;
                            // 動画固定中は画質JPEGを詳細表示しない
                            case 256:
                                // -1 requests the reduced image-quality display instead of the
                                // current value.
                                PropertyTable.assignImageQualityBitmap( mDispView, -1);
                                break;
                            default:
                                ((ImageView) mDispView).setVisibility(View.VISIBLE);
                            
                                int nID = PropertyTable.getPropertyValueImage( nDispPropertyID, nDispValue );
                                ((ImageView) mDispView).setImageResource(nID);
                                break;
                            }
                        }
                        else {
                            switch (mnPropertyID) {
                                // 動画専用プロパティの場合は動画モード時のみ表示
                                case 16778277:
                                case 536870913:
                                case 536870914:
                                case 536870915:
                                case 536870916:
                                    ((ImageView) mDispView).setVisibility(View.GONE);
                                    break;
                                case 256:
                                    PropertyTable.assignImageQualityBitmap( mDispView, nDispValue);
                                    break;
                                default:
                                    ((ImageView) mDispView).setVisibility(View.VISIBLE);
                                
                                    int nID = PropertyTable.getPropertyValueImage( nDispPropertyID, nDispValue );
                                    ((ImageView) mDispView).setImageResource(nID);
                                    break;
                            }
                        }
                    }
                    
                    // セレクター側の表示値を更新(画像ボタンのみ)
                    if (null != mSelectorImageButtonView) {
                        int nImageID = PropertyTable.getPropertyValueButtonImage(nDispPropertyID, nSelectValue);
                        ((ImageButton)mSelectorImageButtonView).setImageResource(nImageID);
                    }
                }
            }
        }
        
        void updateBlinkStatus() {
            if (null != mDispView) {
                if (false == mfBlink) {
                    // After blinking stops, a view left INVISIBLE by the last phase is made
                    // visible again. A GONE view is left alone.
                    if (((TextView) mDispView).getVisibility() == View.INVISIBLE) {
                        ((TextView) mDispView).setVisibility(View.VISIBLE);
                    }
                }
                else {
                    int nVisibility;
                    
                    // 250ミリ秒ごとに表示/非表示を切り替える
                    int nCnt = (int)((System.currentTimeMillis()/125L/2L) % 2L);
                    if (0 == nCnt) {
                        // 非表示
                        nVisibility = View.INVISIBLE;
                    } else {
                        // 表示
                        nVisibility = View.VISIBLE;
                    }
                    // A view hidden with GONE by displayControl is never brought back by the
                    // blink. Visibility is set only when it actually changes.
                    if ((((TextView)mDispView).getVisibility() != View.GONE) && (((TextView)mDispView).getVisibility() != nVisibility)) {
                        ((TextView)mDispView).setVisibility(nVisibility);
                    }
                    // Reposts every 125/4L = 31 ms (an int divided by a long), well inside the 250
                    // ms phase, so each flip shows within about 31 ms. The chain ends only when a
                    // run finds mfBlink false.
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            updateBlinkStatus();
                        }
                    }, 125 / 4L);
                }
            }
        }
    }
    
    // 主にスレッドと描画をつかさどります。
    class LivePreviewSurface extends SurfaceView implements SurfaceHolder.Callback ,Runnable {
        
        private MyEvent mKey = new MyEvent();
        
        private Thread mMainThread;
        private volatile Boolean mfThreadLoop;
        
        // 全体枠
        RectF mBorderRect = new RectF();
        
        // 焦点の描画回転アングル
        private float mDrawAngleAdd = 0;

        // 表示画像
        Bitmap mBitmap = null;
        
        // ピント情報
        EOSData.EOSFocusInfoData mFocusInfoData = null;
        
        // 表示画像描画位置
        RectF mrcDrawImage = new RectF();

        PictureViewSlideView.PictureViewSlideViewI mListener = null;
        
        //--------------------------------------------
        // 動画情報
        //--------------------------------------------
        Framerate mFramerate = new Framerate();
        
        //--------------------------------------------
        // LiveView用情報
        //--------------------------------------------
        Bitmap mLvBitmap = null;
        int[]  mLvPixels = null;
        private final Lock mLvDataLock = new ReentrantLock();
        EOSData.EOSLiveViewData mEOSLiveViewData = null;
        
        // 焦点の色
        final int PATH_SHADOW_BLACK = 0;
        final int PATH_SHADOW_DARKGRAY = 1;
        final int PATH_SHADOW_GRAY = 2;
        final int PATH_WHITE = 3;
        final int PATH_GRAY = 4;
        final int PATH_DARK_GRAY = 5;
        final int PATH_BLUE = 6;
        final int PATH_GREEN = 7;
        final int PATH_ORANGE = 8;
        /**
         * PATH_MAX is one past the last color index, giving nine colors numbered 0 to 8.
         */
        final int PATH_MAX = 9;
        
        //--------------------------------------------
        // イベント押下座標の保持用
        //--------------------------------------------
        private class EventRrcord {
            float  x, y;
            long   time;
            
            private EventRrcord(float ix, float iy, long iTime) {
                set(ix, iy, iTime);
            }
            public void set(float ix, float iy, long iTime) {
                x = ix; y = iy; time = iTime;
            }
            float getX() { return x; }
            float getY() { return y; }
            long getEventTime() { return time; }
            
            // src を元に、dist に指定した距離で指定時間内にタッチしていること。
            boolean isNear(EventRrcord src, float dist, long nearTime ) {
                // Every bound is inclusive. With dist 10, offsets of 10 on x and y still count as
                // near, while 10.5 does not.
                if(Math.abs(src.getX() - getX()) > dist)
                    return false;
                else if(Math.abs(src.getY() - getY()) > dist)
                    return false;
                else if(Math.abs(src.getEventTime() - getEventTime()) > nearTime)
                    return false;
                /* 距離・時間ともに近いので、近いと判断する。 */
                return true;
            }
        }
        /**
         * Three slots that start as null entries.
         */
        private EventRrcord[] aEventRrcord = new EventRrcord[3];
        private volatile int mnMotionEventCount = 0;


        // モード
        final int MODE_NONE = 0;
        final int MODE_SINGLE = 1;
        final int MODE_DOUBLE = 2;
        int          mnMode = MODE_NONE;

        // Zoom Parameters
        int          mnZoom;
        Rect                  mrcZoomRect;
        Rect                  mrcClipRect;

        // Rectに対する表示座標領域
        RectF              mrcCoordinate;
        
        // Drag領域
        int          mnZoomDrag;
        float mdZoomDragX;
        float mdZoomDragY;

        // ピント合焦サイン
        boolean mIsClear;
        
        int errCount;

        MyMathVector baseVector = new MyMathVector();
        int    first = 0;
        int    second = 1;
        float speedX = 0;
        float speedY = 0;
        
        private SurfaceHolder mSurfaceHolder;

        public LivePreviewSurface(Context context) {
            super(context);
            mSurfaceHolder = getHolder();
            getHolder().addCallback(this);
            // Requests 32-bit RGBA pixels for the surface.
            getHolder().setFormat(PixelFormat.RGBA_8888);

            // The context must implement PictureViewSlideViewI, or this cast throws.
            this.mListener = (PictureViewSlideView.PictureViewSlideViewI)context;
            
            mBitmap = null;
            mFocusInfoData = null;

            // -1 means no zoom level has been set yet. Rectangles stay null until then.
            this.mnZoom = -1;
            this.mrcZoomRect = null;
            this.mrcClipRect = null;
            this.mrcCoordinate = null;
            this.mnZoomDrag = 0;
            this.mdZoomDragX = 0.0f;
            this.mdZoomDragY = 0.0f;

            this.mIsClear = false;
            this.errCount = 0;
        }
        
        @Override
        public void run() {
            // mfThreadLoop is volatile so the worker sees the false written by surfaceDestroyed on
            // another thread. Each wake-up runs exactly one decode followed by one draw, always in
            // that order.
            while (mfThreadLoop) {
                mKey.WaitEvent();
                doDecode();
                doDraw();
            }
        }
        
        void updateLivePreview() {
            mKey.SetEvent();
        }

        @Override
        public void surfaceChanged(
                SurfaceHolder holder,
                int format,
                int width,
                int height) {
            // The border always matches the current surface size and is redrawn at once.
            mBorderRect = new RectF(0,0,width,height);
            doDraw();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The flag is set before start() so run() never reads the unset Boolean or a false
            // left over from the previous surface.
            mfThreadLoop = true;
            mMainThread = new Thread(this);
            mMainThread.start();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Clear the loop flag before waking the worker. If the worker woke with the flag still
            // true, run() would decode, draw and block in WaitEvent again, and the join() below
            // would never return.
            mfThreadLoop = false;
            updateLivePreview();
            try {
                // Blocks until the worker finishes its current doDecode/doDraw pass and leaves
                // run(), so nothing is still drawing from the bitmap recycled below.
                mMainThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mMainThread = null;
            if( mLvBitmap != null ){
                // Recycling happens only after the join, under the bitmap's own monitor. mBitmap
                // is dropped at the same moment, so neither field is left referring to a recycled
                // bitmap.
                synchronized (mLvBitmap) {
                    mLvBitmap.recycle();
                    mLvBitmap = null;
                    mBitmap = null;
                }
            }
            mLvPixels = null;
        }
    }
}

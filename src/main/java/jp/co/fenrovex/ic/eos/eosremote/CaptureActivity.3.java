package jp.co.fenrovex.ic.eos.eosremote;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import com.fenrovex.eos.EOSEventListener;
import java.util.Map;

//ライブビュー画面
public class CaptureActivity extends Activity
        implements EOSEventListener, PictureViewSlideView.PictureViewSlideViewI,
        CaptureReleaseButton.CaptureReleaseButtonI, PowerZoomSettingView.PowerZoomSettingListener
{
    //変数
    PowerZoomSettingView mPzView; // パワーズーム設定画面
    PictureViewSlideView mSlideView; // 画像ビューア用スライドビュー
    ThumbnailGalleryAdapter mThumbnailGalleryAdapter;    // サムネイルギャラリー用アダプタ
    LivePreviewSurface mLivePreview;
    Map<Integer, PropertyControl> mPropCtrlMap; // プロパティコントロールのためのマップ
    Bitmap mThumbButtonBitmapNormal; // サムネイル参照ボタンの通常時画像
    Bitmap mThumbButtonBitmapNormalOn; // サムネイル参照ボタンの通常時画像(ON)
    Bitmap mThumbButtonBitmapPush; // サムネイル参照ボタンのプッシュ時画像
    Bitmap mThumbButtonBitmapPushOn; // サムネイル参照ボタンのプッシュ時画像(ON)
    // レリーズボタン
    CaptureReleaseButton mReleaseButton;

    /**
     * This is unboxed in comparisons, so it must not be null. 0 selects the standard size, and any
     * other value the wide size.
     */
    Integer mnPreviewAreaSize;   // プレビューエリアのサイズ
    /**
     * 0 hides the gallery, any other value shows it, and 2 also switches to the picture viewer.
     * This is unboxed, so null throws.
     */
    Integer mnDispThumbnaile;    // サムネイルギャラリーの表示状態
    /**
     * 0 shows no panel, 1 the selector, 2 the slider and 3 manual focus. This is unboxed, so null
     * throws.
     */
    Integer mnDispProperty;      // プロパティの表示状態
    /**
     * 0 shows only the top-left overlay. Any other value adds top-right and bottom, and 2 also
     * adds the left overlay.
     */
    Integer mnDispInformation;   // 撮影情報の表示状態
    int mnPropertySelectorPage;  // プロパティコントロールのセレクタの現在のページ
    /**
     * This is -1 whenever the live view is shown.
     */
    int mnSelectItemIndex;       // サムネイル表示でスライドさせているインデックス
    boolean mfMFButtonEnable = false;    // MFボタン有効フラグ

    /**
     *  横向きでのレイアウト変更
     */
    void resizeLayoutForLandscape(Boolean ifAnimation)
    {
        // 画像ビューアのみリサイズ
        FrameLayout thumbnailLayout = (FrameLayout) findViewById(R.id.capture_thumbnail_layout);
        FrameLayout.LayoutParams thumbnailParam = (FrameLayout.LayoutParams)thumbnailLayout.getLayoutParams();

        FrameLayout pictureviewLayout = (FrameLayout) findViewById(R.id.capture_pictureview_layout);
        FrameLayout.LayoutParams pictureviewParam = (FrameLayout.LayoutParams)pictureviewLayout.getLayoutParams();

        // パワーズーム設定画面の表示/非表示切替
        if (isDispPowerZoom()) {
            dispPowerZoomSettingView();
        }

        // mPzView is tested again after the call above. Without a view, the picture viewer keeps
        // clearing the thumbnail gallery height.
        if ( (isDispPowerZoom() == true) && (mPzView != null) ) {
            // PowerZoom表示時はレイアウトのマージン削除
            pictureviewParam.bottomMargin = 0;
        } else {
            // The picture viewer's bottom margin equals the thumbnail height, so the viewer ends
            // above the gallery.
            pictureviewParam.bottomMargin = thumbnailParam.height;
        }
        pictureviewLayout.setLayoutParams(pictureviewParam);
    }
	
    /**
     * 縦向きでのレイアウト変更
     */
    void resizeLayoutForPortrait(Boolean ifAnimation)
    {
        int nLvAreaUpDownVisibility = View.VISIBLE;
        if( MyUtilLib.isTabletDevice()) {
        	// タブレットの場合は、LV表示エリアのみのUIなのでアップ・ダウン切り替えは非表示
        	nLvAreaUpDownVisibility = View.GONE;
        }

        FrameLayout controlLayout = (FrameLayout) findViewById(R.id.capture_control_layout);
        LinearLayout.LayoutParams controlParam = (LinearLayout.LayoutParams)controlLayout.getLayoutParams();

        LinearLayout infoButton = (LinearLayout) findViewById(R.id.capture_information_layout_bottom);
        FrameLayout.LayoutParams infoParam = (FrameLayout.LayoutParams)infoButton.getLayoutParams();

        FrameLayout optionLayout = (FrameLayout) findViewById(R.id.capture_option_layout);
        FrameLayout.LayoutParams optionParam = (FrameLayout.LayoutParams)optionLayout.getLayoutParams();

        LinearLayout mfSettingLayout = (LinearLayout) findViewById(R.id.capture_mfsetting_layout);
        FrameLayout.LayoutParams mfSettingParam = (FrameLayout.LayoutParams)mfSettingLayout.getLayoutParams();

        FrameLayout mfIndicatorLayout = (FrameLayout) findViewById(R.id.capture_mf_indicator_layout);
        FrameLayout.LayoutParams mfIndicatorParam = (FrameLayout.LayoutParams)mfIndicatorLayout.getLayoutParams();
        
        LinearLayout mfIndicatorMarkLayout = (LinearLayout) findViewById(R.id.mf_indicator_mark);
        FrameLayout.LayoutParams mfIndicatorMarkParam = (FrameLayout.LayoutParams)mfIndicatorMarkLayout.getLayoutParams();
        
        FrameLayout thumbnailLayout = (FrameLayout) findViewById(R.id.capture_thumbnail_layout);
        FrameLayout.LayoutParams thumbnailParam = (FrameLayout.LayoutParams)thumbnailLayout.getLayoutParams();

        FrameLayout pictureviewLayout = (FrameLayout) findViewById(R.id.capture_pictureview_layout);
        FrameLayout.LayoutParams pictureviewParam = (FrameLayout.LayoutParams)pictureviewLayout.getLayoutParams();

        View separatorView = findViewById(R.id.capture_control_separator_tile);
        LinearLayout.LayoutParams separatorParam = (LinearLayout.LayoutParams)separatorView.getLayoutParams();

        FrameLayout upButtonLayout = (FrameLayout) findViewById(R.id.capture_areasize_up_button_layout);
        FrameLayout.LayoutParams upButtonParam = (FrameLayout.LayoutParams)upButtonLayout.getLayoutParams();

        FrameLayout releaseAreaLayout = (FrameLayout) findViewById(R.id.capture_release_area_layout);
        FrameLayout.LayoutParams releaseAreaParam = (FrameLayout.LayoutParams)releaseAreaLayout.getLayoutParams();

        //パワーズーム設定画面の表示/非表示切替
        if (isDispPowerZoom()) {
            dispPowerZoomSettingView ();
        }

        // mnPreviewAreaSize is an Integer and is unboxed here, so null throws
        // NullPointerException. 0 selects the standard control area, and any other value selects
        // the wide one.
        if(mnPreviewAreaSize==0){
            controlParam.height = m_nDimen4LVAreaStandard;
            // In the standard size the release area follows the release button's own height. In
            // the wide size it fills the control height.
            releaseAreaParam.height = mReleaseButton.getBackHeight();
            infoParam.bottomMargin = MyUtilLib.scrDPI(3);
            optionParam.bottomMargin = 0;
            mfSettingParam.height = MyUtilLib.scrDPI(112);
            mfIndicatorParam.height = MyUtilLib.scrDPI(72);
            mfIndicatorMarkParam.topMargin = MyUtilLib.scrDPI(8);
            pictureviewParam.topMargin = MyUtilLib.scrDPI(48);
            pictureviewParam.bottomMargin = controlParam.height + separatorParam.height;
            // The standard size offers only the down button and the wide size only the up button.
            // On tablets both stay hidden.
            findViewById(R.id.capture_areasize_up_button_layout).setVisibility(View.GONE);
            findViewById(R.id.capture_areasize_down_button_layout).setVisibility(nLvAreaUpDownVisibility);
        }else{
            controlParam.height = m_nDimen4LVAreaWide;
            releaseAreaParam.height = controlParam.height;
            infoParam.bottomMargin = ((MyUtilLib.isTabletDevice()) ? MyUtilLib.scrDPI(3) : MyUtilLib.scrDPI(20));
            mfSettingParam.height = MyUtilLib.scrDPI(131);
            mfIndicatorParam.height = MyUtilLib.scrDPI(86);
            if (mnDispProperty == 3) {
                // With the MF panel shown, the option layout sits scrDPI(19) lower so it overlaps
                // the control area.
                optionParam.bottomMargin = controlParam.height + separatorParam.height - MyUtilLib.scrDPI(19);
            }
            else{
                optionParam.bottomMargin = controlParam.height + separatorParam.height;
            }
            upButtonParam.bottomMargin = controlParam.height + separatorParam.height;
            pictureviewParam.topMargin = MyUtilLib.scrDPI(48);
            // In the wide size the picture viewer also clears the thumbnail gallery, which sits
            // above the controls.
            pictureviewParam.bottomMargin = controlParam.height + thumbnailParam.height + separatorParam.height;
            // When power zoom is shown, the up button is hidden and the separator height is
            // removed from both margins.
            if( (mPzView != null) && (isDispPowerZoom() == true) ) {
                // PowerZoom表示時はアップ・ダウンボタン非表示
                nLvAreaUpDownVisibility = View.GONE;
                pictureviewParam.bottomMargin -= separatorParam.height;
                optionParam.bottomMargin -= separatorParam.height;
            }
            findViewById(R.id.capture_areasize_up_button_layout).setVisibility(nLvAreaUpDownVisibility);
            findViewById(R.id.capture_areasize_down_button_layout).setVisibility(View.GONE);
        }
        pictureviewLayout.setLayoutParams(pictureviewParam);
        controlLayout.setLayoutParams(controlParam);
        infoButton.setLayoutParams(infoParam);
        optionLayout.setLayoutParams(optionParam);
        mfSettingLayout.setLayoutParams(mfSettingParam);
        mfIndicatorLayout.setLayoutParams(mfIndicatorParam);
        mfIndicatorMarkLayout.setLayoutParams(mfIndicatorMarkParam);
        upButtonLayout.setLayoutParams(upButtonParam);
        releaseAreaLayout.setLayoutParams(releaseAreaParam);
    }

    /**
     *  サムネイルボタンのイメージ更新
     */
    void updateThumbButtonImage()
    {
        // サムネイルボタンのイメージを更新
        if ( mThumbButtonBitmapNormal != null ) {
            StateListDrawable stateDrawable = new StateListDrawable();

            int icon_thumb = 0;
            // Any nonzero mnDispThumbnaile selects the ON bitmaps and the return icon. Only 0 uses
            // the normal set.
            if ( mnDispThumbnaile == 0 ) icon_thumb = 0;
            else icon_thumb = R.drawable.set_return;
            if (icon_thumb == 0) {
                // StateListDrawable uses the first state set that matches. Pressed and focused
                // must therefore come before the enabled entry, or an enabled button would never
                // show the push image.
                stateDrawable.addState(new int[]{android.R.attr.state_pressed},
                        new BitmapDrawable(mThumbButtonBitmapPush));
                stateDrawable.addState(new int[]{android.R.attr.state_focused},
                        new BitmapDrawable(mThumbButtonBitmapPush));
                stateDrawable.addState(new int[]{android.R.attr.state_enabled},
                        new BitmapDrawable(mThumbButtonBitmapNormal));
                ((ImageButton) findViewById(R.id.capture_thumbnail_button)).setImageResource(R.drawable.toolbaricon_back);
            } else {
                stateDrawable.addState(new int[]{android.R.attr.state_pressed},
                        new BitmapDrawable(mThumbButtonBitmapPushOn));
                stateDrawable.addState(new int[]{android.R.attr.state_focused},
                        new BitmapDrawable(mThumbButtonBitmapPushOn));
                stateDrawable.addState(new int[]{android.R.attr.state_enabled},
                        new BitmapDrawable(mThumbButtonBitmapNormalOn));
                ((ImageButton) findViewById(R.id.capture_thumbnail_button)).setImageResource(icon_thumb);
            }
            ((ImageButton) findViewById(R.id.capture_thumbnail_button)).setBackgroundDrawable(stateDrawable);
        }
    }

    /**
     *  オプション画面の表示状態更新
     */
    void displayOptionLayout()
    {
        // The resize methods read mnPreviewAreaSize, mnDispProperty and the power zoom state.
        // Those must be set before this call.
        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            resizeLayoutForPortrait(false);
        } else {
            resizeLayoutForLandscape(false);
        }

        // サムネイルギャラリーの表示/非表示
        int nVisibility = View.GONE;
        // nHeight is overwritten by each visible panel in the order thumbnail, selector, slider,
        // MF. The last visible one sets the option layout height. For example, with
        // mnDispThumbnaile 1 and mnDispProperty 2, the slider height wins over the gallery height.
        int nHeight = 0;
        if (mnDispThumbnaile == 0) {
            nVisibility = View.GONE;
        } else {
            nVisibility = View.VISIBLE;
        }
        if ( findViewById(R.id.capture_thumbnail_layout).getVisibility() != nVisibility ) {
            findViewById(R.id.capture_thumbnail_layout).setVisibility(nVisibility);
        }
        if ( nVisibility != View.GONE ) {
            nHeight = findViewById(R.id.capture_thumbnail_layout).getLayoutParams().height;
        }

        // プロパティセレクタの表示/非表示
        if ( mnDispProperty == 1 ) {
            nVisibility = View.VISIBLE;
        } else {
            nVisibility = View.GONE;
        }
        if ( findViewById(R.id.capture_property_select_layout).getVisibility() != nVisibility ) {
            findViewById(R.id.capture_property_select_layout).setVisibility(nVisibility);
        }
        if ( nVisibility != View.GONE ) {
            nHeight = findViewById(R.id.capture_property_select_layout).getLayoutParams().height;
        }
        // nVisibility is reused here for the prev and next buttons. The slider section assigns it
        // again before reading it.
        if (nVisibility == View.VISIBLE) {
            if (isEnablePropertyCtrlSelector(20)) {
                nVisibility = View.VISIBLE;
            } else {
                nVisibility = View.GONE;
            }
            if (findViewById(R.id.capture_property_prev_button).getVisibility() != nVisibility) {
                findViewById(R.id.capture_property_prev_button).setVisibility(nVisibility);
            }
            if (findViewById(R.id.capture_property_next_button).getVisibility() != nVisibility) {
                findViewById(R.id.capture_property_next_button).setVisibility(nVisibility);
            }
        }

        // MFボタンと、TV,ISO,EXPのダイアル間の幅調整
        if ( (config.orientation == Configuration.ORIENTATION_PORTRAIT) &&
                (mPropCtrlMap != null) ) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            float  screenWidth = (float) dm.widthPixels;
            if (isEnablePropertyCtrlSelector(20)) {
                // When the selector paging is enabled, scrDPI(44) is taken off each side of the
                // screen width. That room is kept for the prev and next buttons.
                screenWidth -= MyUtilLib.scrDPI(44) * 2;
            }

            float buttonsWidth = 0f;
            float nTextSize;
            int nCount = 0;
            nTextSize = 13;

            // The MF button counts toward the row width only on selector page 0, and only while it
            // is enabled.
            if( mnPropertySelectorPage == 0 ) {
                if( mfMFButtonEnable )
                    nCount++;
            }
            for (Map.Entry<Integer, PropertyControl> entry : mPropCtrlMap.entrySet()) {
                // A property is counted only if it has a page other than -1, is flagged for
                // display and sits on the current page.
                if ((entry.getValue().mnSelectorPage != -1) &&
                        (entry.getValue().mfSelectorDisplay) &&
                        ((int) entry.getValue().mnSelectorPage == mnPropertySelectorPage) ) {
                    // プロパティの数をカウント
                    nCount++;
                }
            }

            // Each counted button reserves scrDPI(54). For example, MF enabled on page 0 plus
            // three matching properties gives 4 * scrDPI(54).
            buttonsWidth = MyUtilLib.scrDPI(54)*nCount;
            LinearLayout linearLayout;
            linearLayout = (LinearLayout) findViewById(R.id.capture_property_select_button_layout);
            ViewGroup.LayoutParams lp = linearLayout.getLayoutParams();
            lp.width = (int) buttonsWidth;

            // If the buttons overflow, the row is clamped to the available width and the text
            // drops from 13 to 10 dip. The ISO listener may shrink it further.
            if( buttonsWidth > screenWidth )
            {
                lp.width = (int) screenWidth;
                nTextSize = 10;
            }
            linearLayout.setLayoutParams(lp);

            ((Button) findViewById(R.id.capture_property_tv_button)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, nTextSize);
            ((Button) findViewById(R.id.capture_property_iso_button)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, nTextSize);
            ((Button) findViewById(R.id.capture_property_exp_button)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, nTextSize);

            // ISOボタンのテキストが1行に収まるまで縮小
            ViewTreeObserver viewTreeObserver = ((Button) findViewById(R.id.capture_property_iso_button)).getViewTreeObserver();
            // This listener stays registered until the ISO button lays out on one line. Each
            // layout pass with more than one line shrinks the text by one pixel, and that change
            // brings on another pass. A line count of 0 leaves the listener in place. Every call
            // of displayOptionLayout in portrait adds a further listener.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Button button = (Button) findViewById(R.id.capture_property_iso_button);
                    int line = button.getLineCount();
                    if (line > 1) {
                        // getTextSize returns pixels, so the smaller size is set in
                        // COMPLEX_UNIT_PX. Using DIP here would scale the value a second time.
                        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, button.getTextSize() - 1);
                    } else if (line == 1) {
                        button.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }

        // プロパティスライダーの表示/非表示
        if ( mnDispProperty == 2 ) {
            nVisibility = View.VISIBLE;
        } else {
            nVisibility = View.GONE;
        }
        if ( findViewById(R.id.capture_property_slider).getVisibility() != nVisibility ) {
            findViewById(R.id.capture_property_slider).setVisibility(nVisibility);
        }
        if ( nVisibility != View.GONE ) {
            nHeight = findViewById(R.id.capture_property_slider).getLayoutParams().height;
        }
        if (nVisibility == View.VISIBLE) {
            if (isEnablePropertyCtrlSelector(21)) {
                nVisibility = View.VISIBLE;
            } else {
                nVisibility = View.GONE;
            }
            if (findViewById(R.id.capture_property_slider_updown_layout).getVisibility() != nVisibility) {
                findViewById(R.id.capture_property_slider_updown_layout).setVisibility(nVisibility);
            }
        }

        // マニュアルフォーカスの表示/非表示
        if ( mnDispProperty == 3 ) {
            nVisibility = View.VISIBLE;
        } else {
            nVisibility = View.GONE;
        }
        if ( findViewById(R.id.capture_mf_layout).getVisibility() != nVisibility ) {
            findViewById(R.id.capture_mf_layout).setVisibility(nVisibility);
        }
        if ( nVisibility != View.GONE ) {
            nHeight = findViewById(R.id.capture_mf_layout).getLayoutParams().height;
        }

        // オプションの表示/非表示
        if ( (mnDispThumbnaile == 0) && (mnDispProperty == 0) ) {
            nVisibility = View.GONE;
        } else {
            nVisibility = View.VISIBLE;
        }
        if ( findViewById(R.id.capture_option_layout).getVisibility() != nVisibility ) {
            findViewById(R.id.capture_option_layout).setVisibility(nVisibility);
        }
        if ( nVisibility != View.GONE ) {
            FrameLayout optionFrame = (FrameLayout) findViewById(R.id.capture_option_layout);
            FrameLayout.LayoutParams optionParam = (FrameLayout.LayoutParams) optionFrame.getLayoutParams();
            // The option layout takes the height of the last visible panel. It is 0 if none of the
            // four panels is visible.
            optionParam.height = nHeight;
            optionFrame.setLayoutParams(optionParam);
        }

        // サムネイルボタンのイメージを更新
        updateThumbButtonImage();

        // ライブビューと画像ビューアの切替
        if ( mnDispThumbnaile == 2 ) {
            mLivePreview.setVisibility(View.INVISIBLE);
            findViewById(R.id.capture_pictureview_layout).setVisibility(View.VISIBLE);
            mSlideView.setVisibility(View.VISIBLE);
            setLiveViewModeSuspend();
        } else {
            // Leaving the viewer resets the slide index to -1.
            mnSelectItemIndex = -1;
            mLivePreview.setVisibility(View.VISIBLE);
            findViewById(R.id.capture_pictureview_layout).setVisibility(View.INVISIBLE);
            mSlideView.setVisibility(View.INVISIBLE);
            setLiveViewModeNormal();
        }

        // プロパティボタンを更新
        if ( mnDispProperty == 0 ) {
            ((ImageButton) findViewById(R.id.capture_property_button)).setImageResource(R.drawable.setup);
            ((ImageButton) findViewById(R.id.capture_property_button)).setBackgroundResource(R.drawable.common_ctrl_btnbase_normal_selector);
        } else {
            ((ImageButton) findViewById(R.id.capture_property_button)).setImageResource(R.drawable.set_return);
            ((ImageButton) findViewById(R.id.capture_property_button)).setBackgroundResource(R.drawable.common_ctrl_btnbase_on_selector);
        }

        // マニュアルフォーカス表示時のオプション背景削除
        if ( mnDispProperty == 3 ) {
            ((FrameLayout) findViewById(R.id.capture_option_layout)).setBackgroundResource(0);
        } else {
            ((FrameLayout) findViewById(R.id.capture_option_layout)).setBackgroundColor(m_nCol4CaptureOptionLayout);
        }
        
        // 撮影情報の表示/非表示
        int nVisibilityTL = View.GONE;
        int nVisibilityTR = View.GONE;
        int nVisibilityC = View.GONE;
        int nVisibilityBottom = View.GONE;
        // In picture viewer mode every information overlay is hidden. Otherwise top-left is always
        // shown, top-right and bottom need mnDispInformation other than 0, and the left overlay
        // needs exactly 2. The right overlay is always hidden.
        if ( mnDispThumbnaile != 2 ) {
            nVisibilityTL = View.VISIBLE;
        }
        if ( (mnDispThumbnaile != 2) && (mnDispInformation != 0) ) {
            nVisibilityTR = View.VISIBLE;
        }
        if ( (mnDispThumbnaile != 2) && (mnDispInformation == 2) ) {
            nVisibilityC = View.VISIBLE;
        }
        if ( (mnDispThumbnaile != 2) && (mnDispInformation != 0) ) {
            nVisibilityBottom = View.VISIBLE;
        }
        findViewById(R.id.capture_information_layout_top_left).setVisibility(nVisibilityTL);
        findViewById(R.id.capture_information_layout_top_right).setVisibility(nVisibilityTR);
        findViewById(R.id.capture_information_layout_left).setVisibility(nVisibilityC);
        findViewById(R.id.capture_information_layout_right).setVisibility(View.GONE);
        findViewById(R.id.capture_information_layout_bottom).setVisibility(nVisibilityBottom);

        // サムネイルギャラリーを更新
        mThumbnailGalleryAdapter.notifyDataSetChanged();
        ((Gallery)findViewById(R.id.capture_thumbnail_gallery)).invalidate();

        //動画モード時の表示設定
        updatePowerZoomSettingViewVisibility();
        // The audio view and movie controls are refreshed only in movie mode, after the power zoom
        // view visibility has been updated.
        if(isSupportMovieMode())
        {
            ((AudioInfoView)findViewById(R.id.capture_information_layout_audio)).IsLiveViewDisp = true;
			((AudioInfoView)findViewById(R.id.capture_information_layout_audio)).updateView();
            updateControl4MovieMode();
        }
    }

    // オプション画面の背景色、LV表示エリアの高さ
    private int m_nCol4CaptureOptionLayout;
    /**
     * This is the control area height used when mnPreviewAreaSize is 0.
     */
    private int m_nDimen4LVAreaStandard;
    /**
     * This is the control area height used for any other mnPreviewAreaSize.
     */
    private int m_nDimen4LVAreaWide;
}

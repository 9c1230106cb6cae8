package jp.co.fenrovex.ic.camcomapp.cw.rc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSProperty;
import java.util.Map;

import jp.co.fenrovex.ic.camcomapp.cw.rc.aesdk_util.EOSPropUtil;
import jp.co.fenrovex.ic.camcomapp.cw.rc.uiparts_capture_setting.ForDC_ParameterSelector;
import jp.co.fenrovex.ic.camcomapp.cw.rc.uiparts_zoom.ForDC_ZoomSlider;
import jp.co.fenrovex.ic.camcomapp.share.view.FileterLayout;
import jp.co.fenrovex.ic.eos.eosremote.ForDC_MyUtilLib;

/**
 * Base capture screen. It keeps the display mode for the property controls, zoom slider, thumbnail
 * button and top menu, and reacts to camera events, picture slide view callbacks and release
 * button callbacks.
 */
public abstract class CaptureActivity extends Activity implements EOSEventListener,
        PictureViewSlideView.IPictureViewSlideView,
        CaptureReleaseButton.ICaptureReleaseButton {

    private ForDC_TheApp m_app;
    private boolean      m_bResumeMain;

	///// Main Screen /////
    private boolean  m_bTransision2SettingActivity;
    private boolean  m_bConfigurationChangedMainNow;

    private FileterLayout   m_filter4Menu;
    private View    m_view4NaviMenu;
    private boolean m_bLastDispMenuFilter;

    private TextView    m_textView4MenuItem_rotateLock;
    private TextView    m_textView4MenuItem_setting;

    private Handler     mHandler;

	///// Capture Button /////
    Integer mnDispThumbnaile;    // サムネイル中

    Bitmap mThumbButtonBitmapNormal;
    Bitmap mThumbButtonBitmapNormalOn;
    Bitmap mThumbButtonBitmapPush;
    Bitmap mThumbButtonBitmapPushOn;

    ////// property control ////////
    @SuppressLint("UseSparseArrays")
    Map<Integer, PropertyControl> mPropCtrlMap;

    /**
     * 1 = property select bar, 2 = parameter button row, 3 = property slider.
     */
    Integer mnDispProperty;  // 属性表示状態の切り替え

    private int mnPropertySelectorPage;
                                // パラメータセレクターで表示しているページ
                                // プロパティ選択時に「Tv→ISO」など必要に応じてセットされる

    // パラメータセレクタ
    ForDC_ParameterSelector m_parameterSelector;
    LinearLayout            m_layout4CaptureParam;
    LinearLayout.LayoutParams m_layoutParam4ParameterBtn;
    int     m_nTargetPropValue;
    int     m_nPaddLR4ParameterBtn;
    int     m_nPaddTB4ParameterBtn;

    // ズームスライダ
    ForDC_ZoomSlider  m_zoomSlider;

    Integer mnDispSliderPropID;

    private void displayOptionLayout_sub__14s1() {
        PropertyTable.e_UILayoutType layoutType = getLayoutType();
        int  nVisibility  = View.GONE;

        if (layoutType == PropertyTable.e_UILayoutType.G14S1) {
            if (mnDispProperty == 1) {
                nVisibility = View.VISIBLE;
            }
        }

        View view = findViewById(R.id.cw_rc__capture_property_select_layout);
        if (view.getVisibility() != nVisibility) {
            view.setVisibility(nVisibility);
        }

        if (m_layout4CaptureParam != null) {
            if (mnDispProperty == 2) {
                nVisibility = View.VISIBLE;
            } else {
                nVisibility = View.GONE;
            }

            if (m_layout4CaptureParam.getVisibility() != nVisibility) {
                m_layout4CaptureParam.setVisibility(nVisibility);
            }
        }
    }

    private void displayOptionLayout_sub__15s1duke() {
        Configuration config = getResources().getConfiguration();

        PropertyTable.e_UILayoutType layoutType = getLayoutType();
        int  nVisibility;

        // Layout types are compared by asInt(). G15S1_DUKE and later use the property select bar
        // and slider (mode 1 and 3). G14S1 and earlier use the parameter button row (mode 2).
        if (layoutType.asInt() >= PropertyTable.e_UILayoutType.G15S1_DUKE.asInt()) {
            if (mnDispProperty == 1) {
                nVisibility = View.VISIBLE;
            } else {
                nVisibility = View.GONE;
            }
        } else {
            nVisibility = View.GONE;
        }

        View view = findViewById(R.id.capture_property_select_layout);
        if (view.getVisibility() != nVisibility) {
            view.setVisibility(nVisibility);
        }

        // The prev and next arrows are updated only while the select bar is shown; when it is
        // hidden they keep their last state.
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

        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
	        if (mPropCtrlMap != null) {
	            DisplayMetrics dm = new DisplayMetrics();
	            getWindowManager().getDefaultDisplay().getMetrics(dm);

	            float screenWidth = dm.widthPixels;
	            // 前後ボタンの分の幅を差し引く
	            if (isEnablePropertyCtrlSelector(20)) {
	                // Room for the two arrow buttons, 44 each. With 3 buttons on the page, the row
	                // asks for 3 × scrDPI(54). If that is wider than the width minus 2 ×
	                // scrDPI(44), the row is clamped to the remaining width and the text shrinks
	                // from 13 to 10 dip.
	                screenWidth -= (float) (ForDC_MyUtilLib.scrDPI(44) * 2);
	            }

	            int nCount = 0;
	            for (Map.Entry<Integer, PropertyControl> entry : mPropCtrlMap.entrySet()) {
	                // Counts only controls that are assigned to a page (not -1), are flagged for
	                // display, and sit on the page currently shown.
	                if ((entry.getValue().mnSelectorPage != -1) &&
	                    (entry.getValue().mfSelectorDisplay) &&
	                    (entry.getValue().mnSelectorPage == mnPropertySelectorPage)) {
	                    nCount++;
	                }
	            }

	            float buttonsWidth = ForDC_MyUtilLib.scrDPI(54) * nCount;

	            // プロパティテーブルの表示ボタン群のサイズを調整
	            float nTextSize = 13f;
	            LinearLayout linearLayout = (LinearLayout)findViewById(R.id.capture_property_select_button_layout);
                ViewGroup.LayoutParams lp = linearLayout.getLayoutParams();
	            // The width is always set to the computed row width first, so a row that shrinks
	            // on a later call does not keep an earlier, wider value.
	            lp.width = (int)buttonsWidth;
	            if (buttonsWidth > screenWidth) {
                    lp.width = (int)screenWidth;
                    nTextSize = 10f;
	            }
                linearLayout.setLayoutParams(lp);

	            ((Button)findViewById(R.id.capture_property_tv_button)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, nTextSize);
	            ((Button)findViewById(R.id.capture_property_iso_button)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, nTextSize);
	            ((Button)findViewById(R.id.capture_property_exp_button)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, nTextSize);
	        }
        }

        if (mnDispProperty == 3) {
            nVisibility = View.VISIBLE;
        } else {
            nVisibility = View.GONE;
        }

        view = findViewById(R.id.capture_property_slider);
        if (view.getVisibility() != nVisibility) {
            view.setVisibility(nVisibility);
        }

        // The up/down controls follow selector 21, but only while the slider itself is visible.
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

    }

    public void dispPropertyParameterSelector() {
        // Does nothing while mnDispSliderPropID is 65535 or the layout is newer than G14S1.
        // Because the field is an Integer, it must be non-null here, or unboxing throws.
        if (mnDispSliderPropID != 65535) {
            if (getLayoutType().asInt() <= PropertyTable.e_UILayoutType.G14S1.asInt()) {
                dispPropertyParameterSelector(mnDispSliderPropID);
            }
        }
    }

    /**
     * Requires inPropID to have an entry in mPropCtrlMap, since the entry is dereferenced without
     * a null check. Sets mode 2 and takes the property's current value as the highlighted one
     * before building the buttons, so the selection is correct on first display.
     */
    private void dispPropertyParameterSelector(int inPropID) {
        if (inPropID != 65535) {
            if (getLayoutType().asInt() <= PropertyTable.e_UILayoutType.G14S1.asInt()) {
                mnDispThumbnaile = 0;
                mnDispProperty = 2;
                mnDispSliderPropID = inPropID;

                PropertyControl propCtr = mPropCtrlMap.get(inPropID);
                m_nTargetPropValue = EOSPropUtil.getData_asInt(propCtr.mProperty, -1);

                dispPropertyParameterSelector_makeUI();

                displayOptionLayout();
            }
        }
    }

    /**
     * Buttons are only ever added, never removed. Surplus buttons from a property with a longer
     * list are hidden with GONE and reused later. Each visible button carries its list value as
     * its tag, and the click listener reads the value back from that tag.
     */
    private void dispPropertyParameterSelector_makeUI() {
        if (mnDispSliderPropID != 65535) {
            if (getLayoutType().asInt() <= PropertyTable.e_UILayoutType.G14S1.asInt()) {
                int nPropID = mnDispSliderPropID;
                PropertyControl propCtr = mPropCtrlMap.get(nPropID);
                EOSProperty eosProp = propCtr.mProperty;

                // ボタンを増減
                int nCount4Avail = EOSPropUtil.getAvailListCount(eosProp, -1);
                int nCount4Btn   = m_layout4CaptureParam.getChildCount();
                int nCount4NewBtn = nCount4Avail - nCount4Btn;

                // A negative difference means there are more buttons than values. Nothing is
                // removed; the extra buttons are set GONE below.
                if (nCount4NewBtn >= 0) {
                    for (; nCount4NewBtn > 0; nCount4NewBtn--) {
                        ImageButton imgBtn = new ImageButton(this);

                        imgBtn.setBackgroundResource(
                                R.drawable.cwrc_for_dc__set_base_parameter_button);

                        imgBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imgBtn.setPadding(m_nPaddLR4ParameterBtn, m_nPaddTB4ParameterBtn,
                                          m_nPaddLR4ParameterBtn, m_nPaddTB4ParameterBtn);
                        m_layout4CaptureParam.addView(imgBtn, m_layoutParam4ParameterBtn);
                    }
                }

                int nTargetValue = m_nTargetPropValue;

                // 表示設定
                nCount4Btn   = m_layout4CaptureParam.getChildCount();
                for (int i = 0; i < nCount4Btn; i++) {
                    ImageButton imgBtn = (ImageButton)m_layout4CaptureParam.getChildAt(i);

                    int nVisible;
                    if (i < nCount4Avail) {
                        nVisible = View.VISIBLE;
                    } else {
                        nVisible = View.GONE;
                    }

                    imgBtn.setVisibility(nVisible);

                    if (nVisible != View.GONE) {
                        // イメージ表示
                        int nListValue = EOSPropUtil.getAvailDataAtIndex_asInt(eosProp, i, -1);
                        int nResID = PropertyTable.getPropertyValueImage4Selector(nPropID, nListValue);

                        imgBtn.setImageResource(nResID);
                        imgBtn.setTag(Integer.valueOf(nListValue));

                        boolean bSelect;
                        if (nListValue == nTargetValue) {
                            bSelect = true;
                        } else {
                            bSelect = false;
                        }
                        imgBtn.setSelected(bSelect);

                        imgBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Reads mnDispSliderPropID at click time rather than the nPropID
                                // of this build, so the click acts on whichever property is shown
                                // now.
                                if (mnDispSliderPropID != 65535) {
                                    PropertyControl propCtr =
                                               mPropCtrlMap.get(mnDispSliderPropID);
                                    EOSProperty eosProp = propCtr.mProperty;
                                    int nPropValue = (Integer)view.getTag();
                                    m_nTargetPropValue = nPropValue;

                                    // 選択状態を変更
                                    dispPropertyParameterSelector_makeUI();

                                    // プロパティ変更
                                    ForDC_AsyncUpdateOperation.execAsyncPropValueChange(
                                            nPropValue, eosProp, m_parameterSelector);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Only updates the selected state; images and tags stay as they are. The tag is read before
     * the index check, so every child must already be tagged. makeUI guarantees this, because it
     * adds buttons only up to the available count and tags all of them in the same pass.
     */
    private void dispPropertyParameterSelector_resetSelected() {
        int nPropID = mnDispSliderPropID;

        // 表示更新
        PropertyControl propCtr = mPropCtrlMap.get(nPropID);
        int nCount4Avail= EOSPropUtil.getAvailListCount(propCtr.mProperty, -1);

        int nTargetValue = m_nTargetPropValue;

        // 表示設定
        int nCount4Btn   = m_layout4CaptureParam.getChildCount();
        for (int i = 0; i < nCount4Btn; i++) {
            ImageButton imgBtn = (ImageButton)m_layout4CaptureParam.getChildAt(i);

            // イメージ表示
            int nListValue = ((Integer)imgBtn.getTag()).intValue();
            if (i < nCount4Avail) {
                boolean bSelect;
                if (nListValue == nTargetValue) {
                    bSelect = true;
                } else {
                    bSelect = false;
                }
                imgBtn.setSelected(bSelect);
            }
        }
    }

    /**
     * The layout is switched to slider mode before the property is attached. A missing map entry
     * leaves the slider shown with its previous property.
     */
    private void dispPropertySlider(int inPropID) {
        if (inPropID != 65535) {
            if (getLayoutType().asInt() >= PropertyTable.e_UILayoutType.G15S1_DUKE.asInt()) {
                mnDispThumbnaile = 0;
                mnDispProperty = 3;
                mnDispSliderPropID = inPropID;

                displayOptionLayout();

                PropertyControl propCtr = mPropCtrlMap.get(inPropID);
                if (propCtr != null) {

                    ((CapturePropertySlider)findViewById(R.id.capture_property_slider))
                            .setProperty(propCtr.mProperty);
                }
            }
        }
    }

    private void dispPropertyZoomSlider() {
        // The zoom slider is refreshed only while a camera is connected and not in manual
        // cleaning, and only if the map holds that entry.
        if (m_app.isCameraConnected() && m_app.isCameraInManualCleaning() == false) {
            PropertyControl propCtr = mPropCtrlMap.get(16778752);
            if (propCtr != null) {
                m_zoomSlider.updateEOSProperty(propCtr.mProperty);
            }
        }
    }

    private void initMenu() {
        m_view4NaviMenu = findViewById(R.id.topbar_menu_frame);
        m_filter4Menu   = (FileterLayout)findViewById(R.id.topbar_menu_layout);

        View view4MenuList;
        {
            view4MenuList   = findViewById(R.id.cw_rc__topbar_menu_layout);

            boolean  bVisibility;
            // The menu filter starts hidden on a fresh creation. After a configuration change it
            // is restored from m_bLastDispMenuFilter, unless a move to the setting activity is in
            // progress.
            if (! m_bConfigurationChangedMainNow) {
                bVisibility = false;
            } else if (isTransision2SettingActivity()) {
                bVisibility = false;
            } else {
                bVisibility = m_bLastDispMenuFilter;
            }
            setVisibility4MenuFilter(bVisibility);

            view4MenuList.setVisibility(View.VISIBLE);
        }

        m_textView4MenuItem_rotateLock = (TextView)findViewById(R.id.cw_rc__topbar_menu_rotate_lock);
        m_textView4MenuItem_setting = (TextView)findViewById(R.id.cw_rc__topbar_menu_setting_show);

        // 詳細設定メニューは、従来どおりの非表示で
        if (getLayoutType().asInt() < PropertyTable.e_UILayoutType.G15S1_DUKE.asInt()) {
            m_textView4MenuItem_setting.setVisibility(View.GONE);
        }

        updateMenu();

    }

    private void updateMenu() {
        m_view4NaviMenu.setVisibility(View.GONE);

        if (RC4CW.isDEBUG()) {
            putDebugLog_viewSize("1st");
        }

        // The adjustment is posted, not run inline, because it reads view widths, which stay 0
        // until the view has been laid out. Without a configuration change the menu just stays
        // GONE.
        if (m_bConfigurationChangedMainNow) {
          // レイアウト調整は post して後から実行する
          mHandler.post(new Runnable(){
              @Override
              public void run() {
                  if (RC4CW.isDEBUG()) {
                      putDebugLog_viewSize("post");
                  }
                  updateMenu_layoutAdjuster();
              }
          });
        }
    }

    private void updateMenu_layoutAdjuster() {
        updateMenu_layoutAdjuster__sub();

        // While moving to the setting activity, the menu stays GONE whatever the filter state is.
        if (! isTransision2SettingActivity()) {
            if (getVisibility4MenuFilter() == false) {
                m_view4NaviMenu.setVisibility(View.GONE);
            } else {
                m_view4NaviMenu.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateMenu_layoutAdjuster__sub() {
        ViewGroup.MarginLayoutParams naviMenuParams =
            (ViewGroup.MarginLayoutParams)m_view4NaviMenu.getLayoutParams();

        ViewGroup naviBar = (ViewGroup)findViewById(R.id.linearLayoutTitle);
        ViewGroup.MarginLayoutParams naviBarParams =
            (ViewGroup.MarginLayoutParams)naviBar.getLayoutParams();
        // The menu is placed below the title bar plus a fixed top margin.
        naviMenuParams.topMargin = naviBarParams.height;
        naviMenuParams.topMargin += getResources().getDimensionPixelSize(
                R.dimen.menuItemListTopMargin);

        Configuration cfg = getResources().getConfiguration();
        if (cfg.orientation != Configuration.ORIENTATION_PORTRAIT) {

            // Reset before adding, so repeated adjustments do not accumulate margin. In portrait
            // the right margin is left as it is.
            naviMenuParams.rightMargin = 0;

            updateMenu_layoutAdjuster__sub_addMargin(naviMenuParams,
                R.id.capture_control_side_layout);
        }

        m_view4NaviMenu.setLayoutParams(naviMenuParams);
    }

    private void updateMenu_layoutAdjuster__sub_addMargin(
            ViewGroup.MarginLayoutParams in_naviMenuParams, int nResID) {
        View view = findViewById(nResID);
        if (view != null) {
            in_naviMenuParams.rightMargin += view.getWidth();
            in_naviMenuParams.rightMargin += 
                getResources().getDimensionPixelSize(R.dimen.menuItemListRightMargin);
        }
    }

    private void putDebugLog_viewSize(String in_strPrefix) {
        putDebugLog_viewSize__sub(in_strPrefix, "ナビバー", R.id.linearLayoutTitle);
        putDebugLog_viewSize__sub(in_strPrefix, "撮影パネルエリア", R.id.capture_control_side_layout);
        putDebugLog_viewSize__sub(in_strPrefix, "撮影パネル本体", R.id.capture_control_layout);
    }

    private void putDebugLog_viewSize__sub(
            String in_strPrefix, String in_strResName, int in_nResID) {
        String strTag = "CW_RC:CaptureActivity";

        View    view = findViewById(in_nResID);
        if (view == null) {
            Log.i(strTag, String.format("[%s:%s](view null)", in_strPrefix, in_strResName));
        } else {
            ViewGroup.MarginLayoutParams viewParams =
                        (ViewGroup.MarginLayoutParams)view.getLayoutParams();

            String strWH;
            if (viewParams == null) {
                strWH = "(null)";
            } else {
                strWH = String.format("%3d, %3d", viewParams.width, viewParams.height);
            }

            Log.i(strTag, String.format("[%s:%s]\nView(w,h)=%3d, %3d\nLParam(w,h)=%s",
                    in_strPrefix, in_strResName, view.getWidth(), view.getHeight(), strWH));
        }
    }

    private boolean isDispNaviMenu() {
        boolean bRet = true;

        // Before the main screen has resumed this always reports true.
        if (m_bResumeMain && (m_view4NaviMenu.getVisibility() != View.VISIBLE)) {
            bRet = false;
        }
        return bRet;
    }

    protected boolean isTransision2SettingActivity() {
        return m_bTransision2SettingActivity;
    }

    /**
     * Visibility is modelled through touch-throw: a visible filter takes touches, and a hidden one
     * passes them through.
     */
    private boolean getVisibility4MenuFilter() {
        return (! m_filter4Menu.isTouchThrow());
    }
    private void setVisibility4MenuFilter(boolean in_bVisibility) {
        if (in_bVisibility) {
            m_filter4Menu.setTouchThrow(false);
        } else {
            m_filter4Menu.setTouchThrow(true);
        }
        // Remembered so that initMenu can restore the state after a configuration change.
        m_bLastDispMenuFilter = in_bVisibility;
    }

    private void resetThumbGallery() {
        Gallery gallery = (Gallery)findViewById(R.id.capture_thumbnail_gallery);
        // The adapter is detached only when one is set.
        if (gallery != null && gallery.getAdapter() != null) {
            gallery.setAdapter(null);
        }
    }

    private void createThumbButtonImage(Bitmap ibmpThumb) {
		ImageButton imgBtn =
		    (ImageButton)findViewById(R.id.capture_thumbnail_button);

		int nViewW, nViewH;
		if (imgBtn == null) {
		    nViewW = nViewH = 0;
		} else {
            nViewW = imgBtn.getWidth();
            nViewH = imgBtn.getHeight();
		}

		// The button is missing or not yet measured, so all four bitmaps are cleared rather than
		// built at size 0.
		if ((nViewW <= 0) || (nViewH <= 0)) {
	           mThumbButtonBitmapNormal = null;
	           mThumbButtonBitmapNormalOn = null;
	           mThumbButtonBitmapPush = null;
	           mThumbButtonBitmapPushOn = null;
		} else {
	        // Shared by both builds; slot 0 receives the normal image and slot 1 the pushed image.
	        // If a build fails, the matching fields keep their previous bitmaps.
	        Bitmap[]  arrbmp = new Bitmap[2];
            Point     wh4View = new Point(nViewW, nViewH);

            {
               // ///////// 通常表示時のサムネイル画像 /////////////////
               int nResID_Back, nResID_On;
               int nAlpha;

               nResID_Back = R.drawable.cwrc_common_thumb_btnbase_normal;
               nResID_On   = R.drawable.cwrc_common_thumb_btnbase_on;
               nAlpha      = 0x00;

               if (createThumbButtonImage_makeBitmap(wh4View, ibmpThumb,
                       nResID_Back, nResID_On, nAlpha, arrbmp)) {
                  mThumbButtonBitmapNormal = arrbmp[0];
                  mThumbButtonBitmapPush = arrbmp[1];
               }
            }
            {
               // ///////// システムメニュー表示時のサムネイル画像 ////////////
               int nResID_Back, nResID_On;
               // The system-menu variant is built at alpha 0x80, while the normal variant uses
               // 0x00.
               final int nAlpha = 0x80;    // 半透明時

               nResID_Back = R.drawable.cwrc_common_ctrl_btnbase_back_normal;
               nResID_On   = R.drawable.cwrc_common_ctrl_btnbase_back_on;

               if (createThumbButtonImage_makeBitmap(wh4View, ibmpThumb,
                          nResID_Back, nResID_On, nAlpha, arrbmp)) {
                     mThumbButtonBitmapNormalOn = arrbmp[0];
                     mThumbButtonBitmapPushOn = arrbmp[1];
               }
            }
		}

    }

}

package jp.co.fenrovex.ic.camcomapp.cw.rc;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSItem;
import java.util.List;
import jp.co.fenrovex.ic.camcomapp.cw.rc.debug.LVFpsLabel;
import jp.co.fenrovex.ic.camcomapp.cw.rc.debug.ZoomValueLabel;
import jp.co.fenrovex.ic.camcomapp.cw.rc.uiparts_capture_setting.ForDC_ParameterSelector;
import jp.co.fenrovex.ic.eos.eosremote.ForDC_MyUtilLib;

// This file shows one section of the CaptureActivity class: the layout loading, debug
// label setup, and click/touch wiring for the capture screen controls. Members declared
// elsewhere in the class that this section uses:
//   private void _initLayout__15s1duke()
//   private void _initLayout__zoomSlider()
//   private void _initLayout__debugButton()
//   private void resizeLayoutForPortrait()
//   private void resizeLayoutForLandscape()
//   private boolean isEnablePropertyCtrlSelector(int nMode)
//   private void displayOptionLayout()
//   public void dispPropertyParameterSelector()
//   private void dispPropertyParameterSelector(int inPropID)
//   private void initMenu()
//   private void requestFinish()
//   private PropertyTable.e_UILayoutType getLayoutType()
//   private class LivePreviewSurface extends SurfaceView implements SurfaceHolder.Callback, Runnable
//   private class ThumbnailGalleryAdapter extends BaseAdapter
public abstract class CaptureActivity extends Activity implements
EOSEventListener, PictureViewSlideView.IPictureViewSlideView, CaptureReleaseButton.ICaptureReleaseButton
{
	Context mContext;
	PictureViewSlideView mSlideView;
	ThumbnailGalleryAdapter mThumbnailGalleryAdapter;
	private ForDC_TheApp m_app;
	private int[] m_arrLayoutAdjuster_navibar_area_height;
	private int[] m_arrLayoutAdjuster_navibar_area_paddingTop;
	private int[] m_arrLayoutAdjuster_overlayinfoBottom_area_marginBottom;
	private int[] m_arrLayoutAdjuster_overlayinfoBottom_area_marginLeft;
	private int[] m_arrLayoutAdjuster_overlayinfoCenter__timerCountTextTextSize;
	private int[] m_arrLayoutAdjuster_overlayinfoCenter__timerTextPaddingLR;
	private int[] m_arrLayoutAdjuster_overlayinfoCenter__timerTextPaddingTB;
	private int[] m_arrLayoutAdjuster_overlayinfoCenter__timerTextTextSize;
	private int[] m_arrLayoutAdjuster_overlayinfoLeft_area_paddingLeft;
	private int[] m_arrLayoutAdjuster_overlayinfoTop_area_paddingLeft;
	private int[] m_arrLayoutAdjuster_propSelectBtnMargin;
	private int[] m_arrLayoutAdjuster_zoomSlider_seekBarWidth;
	private boolean m_bSupported_TouchAF;
	LinearLayout m_layout4CaptureParam;
	LinearLayout.LayoutParams m_layoutParam4ParameterBtn;
	private PropertyTable.e_UILayoutType m_layoutType;
	private LVFpsLabel m_lvfpsLabel;
	private int m_nModelID;
	private int m_nNowLayoutIndex;
	int m_nPaddLR4ParameterBtn;
	int m_nPaddTB4ParameterBtn;
	ForDC_ParameterSelector m_parameterSelector;
	private TextView m_textView4BulbTimerCount;
	TextView m_textView4SelfTimerInfo;
	private ViewGroup m_vgDebugDisp;
	private ZoomValueLabel m_zoomValueLabel;
	Integer mnDispInformation;
	Integer mnDispProperty;
	Integer mnDispSliderPropID;
	Integer mnDispThumbnaile;
	List<EOSItem> mEOSItemList;
	int mnSelectItemIndex;
	LivePreviewSurface mLivePreview;
	private Gallery m_gallery4Thumb;

	private void loadLayout_tablet(Resources res, Configuration config)
	{
		int nTopLayoutID;
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			nTopLayoutID = R.layout.rctop_portrait;
		} else {
			nTopLayoutID = R.layout.rctop_landscape;
		}
		setContentView(nTopLayoutID);

		ForDC_MyUtilLib.analyzeDevice(this);

		// applyLayout, loadArray and the resize methods all run after setContentView, because they
		// work on views of the layout just set.
		ForDC_CustomLayout.applyLayout(this, config.orientation);

		// レイアウト調整に使う配列をロード
		loadArray(res, config);

		// レイアウト調整
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			resizeLayoutForPortrait();
		} else {
			resizeLayoutForLandscape();
		}
	}
	private void loadLayout_debugUI() {
		{
			// for TEST (本画面)に表示する LVFPS/ZOOM値
			if (RC4CW.isDEBUG())
			{
				ViewGroup vg =
					(ViewGroup)findViewById(R.id.capture_information_layout_left);
				m_lvfpsLabel = new LVFpsLabel(vg, this);
				m_zoomValueLabel = new ZoomValueLabel(vg, this);
				// 一応、FL値を描画
				m_zoomValueLabel.redraw( EOSCore.getInstance().getConnectedCamera().getDCZoom() );
			}
		}

		int nVisibility;
		{
			// デバッグ用の表示
			if (RC4CW.isDEBUG()==false) {
				nVisibility = View.GONE;
			} else {
				nVisibility = View.VISIBLE;

				// model IDテキスト更新
				{
					TextView modelIdText =
						(TextView)findViewById(R.id.dbgdsp__model_id_text);
					if (modelIdText!=null) {
						modelIdText.setText( String.format("ModelID:0x%08x", m_nModelID) );
					}
				}
				{
					TextView layoutTypeText =
						(TextView)findViewById(R.id.dbgdsp__layout_type_text);
					if (layoutTypeText!=null) {
						layoutTypeText.setText( String.format("Layout:%s", m_layoutType) );
					}
				}
				{
					TextView capabilityText =
						(TextView)findViewById(R.id.dbgdsp__capability_text);
					if (capabilityText!=null)
					{
						StringBuilder strBld = new StringBuilder(1000);
						// A comma is written only when an entry precedes, and "---" is shown when
						// no capability is listed.
						if (m_bSupported_TouchAF) {
							if (strBld.length() > 0) { strBld.append(","); }
							strBld.append("TouchAF");
						}
						if (strBld.length() == 0) { strBld.append("---"); }
						capabilityText.setText(
							String.format("CAP:%s", strBld.toString() ) );
					}
				}
			}
			// デバッグ表示領域の表示・非表示
			ViewGroup vg = (ViewGroup)findViewById(R.id.debug_disp_layout);
			m_vgDebugDisp = vg;
			// The debug area may be absent from the current layout, so it is null-checked; it is
			// hidden unless isDEBUG() is true.
			if (m_vgDebugDisp!=null) {
				m_vgDebugDisp.setVisibility( nVisibility );
			}
		}
	}
	/**
	 * Every array read here is indexed by m_nNowLayoutIndex, 0 to 3, so each resource array needs
	 * at least four entries, or the adjusters throw ArrayIndexOutOfBoundsException.
	 */
	private void loadArray(Resources in_res, Configuration in_config)
	{
		// レイアウト用の配列をロード
		{
			m_arrLayoutAdjuster_navibar_area_paddingTop =
				in_res.getIntArray(R.array.arr_layout_adjuster__navibar__area_paddingTop);
			ForDC_MyUtilLib.scrDPI_intArray(m_arrLayoutAdjuster_navibar_area_paddingTop);

			m_arrLayoutAdjuster_navibar_area_height =
				in_res.getIntArray(R.array.arr_layout_adjuster__navibar__area_height);
			ForDC_MyUtilLib.scrDPI_intArray(m_arrLayoutAdjuster_navibar_area_height);

			// The two text-size arrays skip scrDPI_intArray because setTextSize applies its own
			// unit scaling (sp for the plain call, dip where COMPLEX_UNIT_DIP is given).
			m_arrLayoutAdjuster_overlayinfoCenter__timerTextTextSize =
				in_res.getIntArray(R.array.arr_layout_adjuster__overlayinfo_center__timer_text_textSize);

			m_arrLayoutAdjuster_overlayinfoCenter__timerTextPaddingTB =
				in_res.getIntArray(R.array.arr_layout_adjuster__overlayinfo_center__timer_text_paddingTB);
			ForDC_MyUtilLib.scrDPI_intArray(m_arrLayoutAdjuster_overlayinfoCenter__timerTextPaddingTB);

			m_arrLayoutAdjuster_overlayinfoCenter__timerTextPaddingLR =
				in_res.getIntArray(R.array.arr_layout_adjuster__overlayinfo_center__timer_text_paddingLR);
			ForDC_MyUtilLib.scrDPI_intArray(m_arrLayoutAdjuster_overlayinfoCenter__timerTextPaddingLR);

			m_arrLayoutAdjuster_overlayinfoTop_area_paddingLeft =
				in_res.getIntArray(R.array.arr_layout_adjuster__overlayinfo_top__area_paddingLeft);
			ForDC_MyUtilLib.scrDPI_intArray(m_arrLayoutAdjuster_overlayinfoTop_area_paddingLeft);

			m_arrLayoutAdjuster_overlayinfoLeft_area_paddingLeft =
				in_res.getIntArray(R.array.arr_layout_adjuster__overlayinfo_left__area_paddingLeft);
			ForDC_MyUtilLib.scrDPI_intArray(m_arrLayoutAdjuster_overlayinfoLeft_area_paddingLeft);

			m_arrLayoutAdjuster_overlayinfoBottom_area_marginLeft =
				in_res.getIntArray(R.array.arr_layout_adjuster__overlayinfo_bottom__area_marginLeft);
			ForDC_MyUtilLib.scrDPI_intArray(m_arrLayoutAdjuster_overlayinfoBottom_area_marginLeft);

			m_arrLayoutAdjuster_overlayinfoBottom_area_marginBottom =
				in_res.getIntArray(R.array.arr_layout_adjuster__overlayinfo_bottom__area_marginBottom);
			ForDC_MyUtilLib.scrDPI_intArray(m_arrLayoutAdjuster_overlayinfoBottom_area_marginBottom);

			m_arrLayoutAdjuster_overlayinfoCenter__timerCountTextTextSize =
				in_res.getIntArray(R.array.arr_layout_adjuster__overlayinfo_center__timer_count_text_textSize);

			m_arrLayoutAdjuster_zoomSlider_seekBarWidth =
				in_res.getIntArray(R.array.arr_layout_adjuster__zoom_seekbar_width);
			ForDC_MyUtilLib.scrDPI_intArray(m_arrLayoutAdjuster_zoomSlider_seekBarWidth);

			// ボタン類の隙間
			m_arrLayoutAdjuster_propSelectBtnMargin =
				in_res.getIntArray(R.array.arr_layout_adjuster__prop_select_btn_margin);
			ForDC_MyUtilLib.scrDPI_intArray(m_arrLayoutAdjuster_propSelectBtnMargin);
		}

		// 現在のレイアウトのインデックスを取得
		if (ForDC_MyUtilLib.isTabletDevice() == false)
		{
			// スマホモードです
			if (in_config.orientation == Configuration.ORIENTATION_PORTRAIT) {
				m_nNowLayoutIndex = 0;
			} else {
				m_nNowLayoutIndex = 1;
			}
		} else {
			// タブレットモードです
			if (in_config.orientation == Configuration.ORIENTATION_PORTRAIT) {
				m_nNowLayoutIndex = 2;
			} else {
				m_nNowLayoutIndex = 3;
			}
		}
	}

	private void initLayout()
	{
		// ホームボタン
		findViewById(R.id.capture_home_button)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (RC4CW.isDEBUG()) {
					RC4CW.putLogCat(String.format("[requestFinish()要求]ホームボタン押下\n"));
				}

				requestFinish();
		    }
		});

		// 情報表示ボタン
		findViewById(R.id.capture_disp_info_button)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Cycles 0 to 2 to 1 and back to 0; any other value restarts at 0. A null
				// mnDispInformation throws on unboxing.
				switch (mnDispInformation)
				{
				case 0:
					mnDispInformation = 2;
					break;
				case 2:
					mnDispInformation = 1;
					break;
				default:
					mnDispInformation = 0;
					break;
				}
				displayOptionLayout();
			}
		});

		// 各表示領域のレイアウト調整
		_initLayout__layoutAdjuster_navibarArea();
		_initLayout__layoutAdjuster_overlayinfoCenterArea();
		_initLayout__layoutAdjuster_overlayinfoTopArea();
		_initLayout__layoutAdjuster_overlayinfoLeftArea();
		_initLayout__layoutAdjuster_overlayinfoBottomArea();

		// 本画面左下のサムネールボタンのイベントハンドラ
		findViewById(R.id.capture_thumbnail_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 0でない場合のみ対応とする
				if (mEOSItemList.size()>0)
				{
					// プロパティ設定を [OFF]へ
					mnDispProperty = 0;
					mnDispSliderPropID  = 65535;
					// サムネール表示を切り替え
					int nDV = (mnDispThumbnaile==0) ?1 :0;
					mnDispThumbnaile = nDV;

					displayOptionLayout();
				}
			}
		});

		// 本画面下部の真ん中のボタン
		((Button)findViewById(R.id.capture_pictureview_close_button))
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// サムネイルVIEWモードなら閉じる＝サムネイルモードへ
				if (mnDispThumbnaile==2)
				{
					mnDispProperty = 0;
					mnDispSliderPropID  = 65535;
					mnDispThumbnaile = 1;

					displayOptionLayout();
				}
			}
		});

		// 設定ボタンのイベントハンドラ
		findViewById(R.id.capture_property_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 設定SliderViewの有効・無効状態を取得
				Boolean fEnable = isEnablePropertyCtrlSelector(0);
				if (fEnable==true)
				{
					// 表示モードは設定項目モード
					mnDispThumbnaile = 0;

					// 0 or 2 opens the selector as 1; 1 or any other value closes it to 0.
					// Thumbnail display is forced to 0 first.
					switch (mnDispProperty)
					{
					case 0:
					case 2:
						// 設定SliderViewの表示状態を反転
						mnDispProperty = 1;
						break;
					default:
						mnDispProperty = 0;
						break;
					}

					mnDispSliderPropID = 65535;

					// 設定項目ボタンの表示内容を更新
					displayOptionLayout();
				}
			}
		});

		{
			// 14s1系レイアウトのボタンと関連処理の初期化
			_initLayout__14s1();

			// 15s,1duke系のボタンと関連処理の初期化
			_initLayout__15s1duke();
		}

		// ライブビューの配置
		if (mLivePreview.getParent() !=null)
		{
			FrameLayout fl =
				(FrameLayout)mLivePreview.getParent();
			fl.removeView(mLivePreview);
		}
		FrameLayout.LayoutParams param =
			new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		((FrameLayout)findViewById(R.id.capture_livepreview_layout))
			.addView(mLivePreview, 0, param);

		// メニューの初期化
		initMenu();

		{
			m_app.displayUIBlockFilter(this);
		}

		// サムネイル領域の設定
		{
			Gallery gallery = ((Gallery)findViewById(R.id.capture_thumbnail_gallery));

			// 以前のGalleryを解放してから保持し直す
			if (RC4CW.DEF_BRANCH_CanonCC100AndroidBetaAPL052)
			{
				// Under this flag the previous gallery is released before the new one is kept, so
				// only one is held at a time.
				if (m_gallery4Thumb!=null)
				{
					RC4CW.releaseGallery(m_gallery4Thumb);
				}
				m_gallery4Thumb = gallery;
			}

			gallery.setAdapter(mThumbnailGalleryAdapter);
			gallery.setSpacing(ForDC_MyUtilLib.scrDPI(6));
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(
					AdapterView<?> parent, View view, int position, long id)
				{
					// Tapping the item already selected does nothing; the switch to mode 2 happens
					// before the index changes, and the slide image is cleared so it is rebuilt
					// for the new item.
					if (mnSelectItemIndex != position)
					{
						// サムネイルVIEWモードへ切り替え
						if (mnDispThumbnaile != 2)
						{
							mnDispThumbnaile = 2;
							displayOptionLayout();
						}

						mnSelectItemIndex = position;
						mThumbnailGalleryAdapter .notifyDataSetChanged();
						((Gallery)findViewById(R.id.capture_thumbnail_gallery)).invalidate();

						mSlideView.set_Image( 0, null, true );
						mSlideView.notifyDataSetChanged();
					}
				}
			});
		}

		// ズームスライダーの設定初期化
		{
			_initLayout__zoomSlider();
		}

		// デバッグボタンの初期化
		{
			_initLayout__debugButton();
		}
	}
	private void _initLayout__layoutAdjuster_navibarArea()
	{
		final View view = findViewById(R.id.linearLayoutTitle);
		// 上パディングのみ配列の値にする（0.5単位の値を整数に丸める）
		{
			// Only the top padding is replaced; the other three sides keep the values from the
			// layout XML.
			int nPaddBottom = view.getPaddingBottom();
			int nPaddLeft = view.getPaddingLeft();
			int nPaddRight = view.getPaddingRight();
			int nPaddTop = m_arrLayoutAdjuster_navibar_area_paddingTop[m_nNowLayoutIndex];
			{
				// With int input this rounding leaves a non-negative value unchanged (7 gives 15 /
				// 2 = 7); only a negative value moves, one step toward zero (-3 gives -5 / 2 =
				// -2). The same formula recurs in the other adjusters below.
				nPaddTop = (nPaddTop * 2 + 1) / 2;
			}
			view.setPadding(nPaddLeft, nPaddTop, nPaddRight, nPaddBottom);
		}
		// 高さは単に指定する
		{
			ViewGroup.MarginLayoutParams layoutParam =
				(ViewGroup.MarginLayoutParams)view.getLayoutParams();
			// Height is set directly in pixels, scaled by scrDPI_intArray in loadArray.
			int nHeight = m_arrLayoutAdjuster_navibar_area_height[m_nNowLayoutIndex];
			nHeight = (nHeight * 2 + 1) / 2;
			layoutParam.height = nHeight;
			view.setLayoutParams(layoutParam);
		}
	}
	private void _initLayout__layoutAdjuster_overlayinfoCenterArea()
	{
		// セルフタイマー表示テキスト
		{
			TextView textView = m_textView4SelfTimerInfo;

			int nTextSize = m_arrLayoutAdjuster_overlayinfoCenter__timerTextTextSize[m_nNowLayoutIndex];
			int nPaddingTB = m_arrLayoutAdjuster_overlayinfoCenter__timerTextPaddingTB[m_nNowLayoutIndex];
			int nPaddingLR = m_arrLayoutAdjuster_overlayinfoCenter__timerTextPaddingLR[m_nNowLayoutIndex];

			{
				nPaddingTB = (nPaddingTB      * 2 + 1) / 2;
				nPaddingLR = (nPaddingLR      * 2 + 1) / 2;
			}

			// setTextSize(int) treats the value as sp.
			textView.setTextSize(nTextSize);
			textView.setPadding(nPaddingLR, nPaddingTB, nPaddingLR, nPaddingTB);
		}
	}
	private void _initLayout__layoutAdjuster_overlayinfoTopArea()
	{
		// [i] android:id="@+id/capture_information_layout_top"
		{
			ViewGroup vg =
				(ViewGroup)findViewById(R.id.capture_information_layout_top);
			int nPaddTop    = vg.getPaddingTop();
			int nPaddBottom = vg.getPaddingBottom();
			int nPaddRight  = vg.getPaddingRight();
			int nPaddLeft   = m_arrLayoutAdjuster_overlayinfoTop_area_paddingLeft[m_nNowLayoutIndex];
			{
				nPaddLeft   = (nPaddLeft * 2 + 1) / 2;
			}
			vg.setPadding(nPaddLeft, nPaddTop, nPaddRight, nPaddBottom);
		}
		// Bulb撮影のタイムカウント表示
		{
			TextView textView = m_textView4BulbTimerCount;
			// The bulb counter view may be absent, so size is set only when it exists; the value
			// is applied in dip.
			if (textView!=null)
			{
				int nTextSize = m_arrLayoutAdjuster_overlayinfoCenter__timerCountTextTextSize[m_nNowLayoutIndex];
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (nTextSize * 2 + 1) / 2);
			}
		}
	}
	private void _initLayout__layoutAdjuster_overlayinfoLeftArea()
	{
		// [i] android:id="@+id/capture_information_layout_left"
		{
			ViewGroup vg =
				(ViewGroup)findViewById(R.id.capture_information_layout_left);
			int nPaddTop    = vg.getPaddingTop();
			int nPaddBottom = vg.getPaddingBottom();
			int nPaddRight  = vg.getPaddingRight();
			int nPaddLeft   = m_arrLayoutAdjuster_overlayinfoLeft_area_paddingLeft[m_nNowLayoutIndex];
			{
				nPaddLeft   = (nPaddLeft * 2 + 1) / 2;
			}
			vg.setPadding(nPaddLeft, nPaddTop, nPaddRight, nPaddBottom);
		}
	}
	private void _initLayout__layoutAdjuster_overlayinfoBottomArea()
	{
		// [i] android:id="@+id/capture_information_layout_bottom"
		{
			View view = findViewById(R.id.capture_information_layout_bottom);
			ViewGroup.MarginLayoutParams layoutParam =
				(ViewGroup.MarginLayoutParams)view.getLayoutParams();
			int nMargin = m_arrLayoutAdjuster_overlayinfoBottom_area_marginLeft[m_nNowLayoutIndex];
			{
				nMargin = (nMargin * 2 + 1) / 2;
			}

			// Only left and bottom margins come from the arrays; the other margins keep their
			// layout values.
			layoutParam.leftMargin = nMargin;

			nMargin = m_arrLayoutAdjuster_overlayinfoBottom_area_marginBottom[m_nNowLayoutIndex];
			{
				nMargin = (nMargin * 2 + 1) / 2;
			}

			layoutParam.bottomMargin = nMargin;

			view.setLayoutParams(layoutParam);
		}
	}
	private void _initLayout__layoutAdjuster_propSelectBtn(int in_nResID4PropSelectBtn)
	{
		final View view = findViewById(in_nResID4PropSelectBtn);
		ViewGroup.MarginLayoutParams layoutParam =
			(ViewGroup.MarginLayoutParams)view.getLayoutParams();
		int nMargin = m_arrLayoutAdjuster_propSelectBtnMargin[m_nNowLayoutIndex];
		// 左右に同じだけ。
		{
			// The total margin is split between both sides, rounding up: 5 gives 3 per side, so
			// the pair spans 6.
			layoutParam.leftMargin  = (nMargin + 1) / 2;
			layoutParam.rightMargin = (nMargin + 1) / 2;
		}
	}
	private void _initLayout__14s1()
	{
		// Only layout types whose asInt() is at most G14S1 get these controls and the parameter
		// selector; for others m_layout4CaptureParam and m_parameterSelector are not set here.
		if (getLayoutType().asInt() <= PropertyTable.e_UILayoutType.G14S1.asInt())
		{
			// 選択レイアウトへのタッチが下に抜けないようにする
			((LinearLayout)findViewById(R.id.cw_rc__capture_property_select_layout))
			.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// true:イベントの後続処理を止めます(後続は実行されない)
					return true;
				}
			});

			m_layout4CaptureParam =
				(LinearLayout)findViewById(R.id.cw_rc__capture_property_parameter_select_layout);
			m_layout4CaptureParam.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// true:イベントの後続処理を止めます(後続は実行されない)
					return true;
				}
			});
			// モードボタン用のパラメータ
			m_layoutParam4ParameterBtn = new LinearLayout.LayoutParams(
				ForDC_MyUtilLib.scrDPI(42), ForDC_MyUtilLib.scrDPI(40));
			{
				int nMargin =
					m_arrLayoutAdjuster_propSelectBtnMargin[m_nNowLayoutIndex];
				m_layoutParam4ParameterBtn.leftMargin  = (nMargin + 1) / 2;
				m_layoutParam4ParameterBtn.rightMargin = (nMargin + 1) / 2;
			}
			m_layoutParam4ParameterBtn.gravity = Gravity.CENTER;
			// ボタン画像のパディング指定
			m_nPaddTB4ParameterBtn =
				(ForDC_MyUtilLib.scrDPI(14)+1)/2;
			m_nPaddLR4ParameterBtn =
				(ForDC_MyUtilLib.scrDPI(14)+1)/2;
			// モード（セルフタイマー・ストロボ）選択ボタン（capture_property_select_layout）の制御
			// セルフタイマーボタン
			((ImageButton)findViewById(R.id.cw_rc__capture_property_self_timer_image_button))
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// セルフタイマー
					dispPropertyParameterSelector(1025);
				}
			});
			// ストロボボタン
			((ImageButton)findViewById(R.id.cw_rc__capture_property_strobe_image_button))
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ストロボ
					dispPropertyParameterSelector(16778753);
				}
			});

			// モード（セルフタイマー・ストロボ）選択ボタンのレイアウト
			{
				_initLayout__layoutAdjuster_propSelectBtn(
					R.id.cw_rc__capture_property_self_timer_button_framelayout );
				_initLayout__layoutAdjuster_propSelectBtn(
					R.id.cw_rc__capture_property_strobe_button_framelayout );
			}

			// パラメータSelectorの作成
			m_parameterSelector = new ForDC_ParameterSelector(mContext);
		}
	}
}

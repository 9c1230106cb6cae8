/*
 * Wraps an AudioMeterPanel with dB scale labels and L and R labels, switching through the
 * IsDispHeader flag between a full layout with a header and a compact live-view layout. updateView
 * applies the background, label colors, text sizes and header visibility, then tells the panel
 * which meter mode to draw. On each size change, it has the panel recompute its grid and uses that
 * grid to place the labels over the matching chip columns and rows. Enabled state is pushed down
 * to the panel so that both dim together.
 */
package jp.co.fenrovex.ic.eos.eosremote;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

//------------------------------------------------------------
// オーディオメーターのView
//------------------------------------------------------------
public class AudioMeterView extends LinearLayout {

	//============================================================
	// 定数
	//============================================================
	private static final Point Pos_dB_LabelStart = new Point(0, 1);		//< dB

	/**
	 * Column positions in panel grid units: the -40, -12 and 0 labels line up with panel columns
	 * 1, 14 and 21. These are the first level chip and the columns where the medium and high color
	 * bands begin.
	 */
	private static final Point Pos_40_LabelStart = new Point(1, 1);		//< -40
	private static final Point Pos_12_LabelStart = new Point(14, 1);				//< -12
	private static final Point Pos_0_LabelStart = new Point(21, 1);					//< 0

	/**
	 * Label rows in grid units; onSizeChanged shifts them by +1 and +2 in live-view mode.
	 */
	private static final Point Pos_L_LabelStart = new Point(0, 1);					//< L
	private static final Point Pos_R_LabelStart = new Point(0, 5);					//< R

	private static final Point Pos_AudioMeterStart = new Point(2, 0);	// AudioMeterの表示開始位置

	//============================================================
	// メンバー変数
	//============================================================
	//----------------------------------------------------------
	// システム共通
	//----------------------------------------------------------
	private Context mContext;

	//----------------------------------------------------------
	// 画面共通
	//----------------------------------------------------------
	public boolean IsDispHeader;			// Header表示かどうかフラグ

	//----------------------------------------------------------
	// 画面固有
	//----------------------------------------------------------
	private TextView vDBLabel;			// dBラベル
	private TextView v40Label;			// 40表示ラベル
	private TextView v12Label;			// 12表示ラベル
	private TextView v0Label;			// 0表示ラベル

	private TextView vLLabel;			// Lラベル
	private TextView vRLabel;			// Rラベル

	private AudioMeterPanel vAudioMeterPanel;	// Meterパネル

	/**
	 * Header mode uses an opaque dark background and live-view mode a transparent one; disabled
	 * text is grey in both modes.
	 */
	private static int Color_Background = Color.argb(255,45,45,45);
	private static int Color_Header_Text = Color.argb(255,150,150,150);
	private static int Color_Meter_Text = Color.argb(255,255,255,255);
	private static int Color_LvBackground = Color.argb(0, 0, 0, 0);
	private static int Color_LvMeter_Text = Color.argb(255, 255, 255, 255);
	private static int Color_Disable_Text = Color.argb(255,101,101,101);

	//============================================================
	// インタフェース メソッド
	//============================================================
	//----------------------------------------------------------
	// インスタンス化
	//----------------------------------------------------------
	public AudioMeterView(Context context) {
		super(context);

		// メンバー初期化
		initAudioMeterView(context);
	}

	public AudioMeterView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// メンバー初期化
		initAudioMeterView(context);
	}

	public AudioMeterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// メンバー初期化
		initAudioMeterView(context);
	}

	//============================================================
	// privateメソッド
	//============================================================
	//----------------------------------------------------------
	// 初期化
	//----------------------------------------------------------
	/**
	* 初期化します。
	*/
	private void initAudioMeterView(Context context) {

		//----------------------------------------------------------
		// コンテキスト変数を設置
		//----------------------------------------------------------
		mContext = context;

		//----------------------------------------------------------
		// メンバー変数を初期化
		//----------------------------------------------------------
		IsDispHeader = true;				// Header表示

		//----------------------------------------------------------
		// Viewの設定
		//----------------------------------------------------------
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root, the inflated root's layout_* attributes are dropped, and addView then
		// applies default LinearLayout params.
		View view = inflater.inflate( R.layout.audio_meter_view, null );
		addView(view);

		//----------------------------------------------------------
		// 各viewの取得
		//----------------------------------------------------------
		vDBLabel = (TextView) findViewById(R.id.v_txtDbLabel);
		v40Label = (TextView) findViewById(R.id.v_txt40Label);
		v12Label = (TextView) findViewById(R.id.v_txt12Label);
		v0Label = (TextView) findViewById(R.id.v_txt0Label);

		vLLabel = (TextView) findViewById(R.id.v_txtLLabel);
		vRLabel = (TextView) findViewById(R.id.v_txtRLabel);

		// The labels and the panel come from the inflated layout; updateView, setEnabled and
		// onSizeChanged use them without null checks.
		vAudioMeterPanel = (AudioMeterPanel) findViewById(R.id.v_cstAudioMeterPanel);

	}

	//----------------------------------------------------------
	// Enabled 切り替え
	//----------------------------------------------------------
	/**
	 *  非敏感をビューに通知されたときのメソッド
	 *
	 *  @param inEnabled  敏感/非敏感を指定します。trueで敏感に、falseで非敏感になります。
	 */
	@Override
	public void setEnabled(boolean inEnabled) {
		// レイアウトに適用
		super.setEnabled(inEnabled);

		// 「Enable」状態を変更
		vAudioMeterPanel.setEnabled(inEnabled);

		// 再描画
		updateView();
	}

	//----------------------------------------------------------
	// 表示イメージの更新
	//----------------------------------------------------------
	/**
	 * 対象のパネルを再描画します。
	 */
	public void updateView() {

		// 対象パネルの再描画
		int bkColor = Color_Background;						// 背景
		int headerTextColor = Color_Header_Text;			// Header色
		int lrTextColor = Color_Meter_Text;					// L,R文字色
		int headerVisibility = View.VISIBLE;		// 表示/非表示の設定
		// TextView.setTextSize(float) takes scaled pixels, so the L and R labels are 18 sp in
		// header mode and 8 sp in live-view mode.
		float textSize = 18;												// L,R文字サイズ
		// The two states combine independently: live-view mode sets the background, the L and R
		// color and the text size, then the disabled state overrides both text colors with grey.
		if (!IsDispHeader) {
			bkColor = Color_LvBackground;								// 背景
			lrTextColor = Color_LvMeter_Text;							// L,R文字色
			// GONE rather than INVISIBLE, so the hidden header labels take no layout space.
			headerVisibility = View.GONE;							// 表示/非表示の設定
			textSize = 8;												// L,R文字サイズ
		}
		if (!isEnabled()) {		// 非敏感の場合
			headerTextColor = Color_Disable_Text;						// Header色
			lrTextColor = Color_Disable_Text;							// L,R文字色
		}

		// Headerの設定
		vDBLabel.setVisibility(headerVisibility);
		v40Label.setVisibility(headerVisibility);
		v12Label.setVisibility(headerVisibility);
		v0Label.setVisibility(headerVisibility);

		// 画面の設定
		setBackgroundColor(bkColor);

		// 文字色の設定
		vDBLabel.setTextColor(headerTextColor);
		v40Label.setTextColor(headerTextColor);
		v12Label.setTextColor(headerTextColor);
		v0Label.setTextColor(headerTextColor);

		vLLabel.setTextColor(lrTextColor);
		vRLabel.setTextColor(lrTextColor);

		// 文字サイズの設定
		vLLabel.setTextSize(textSize);
		vRLabel.setTextSize(textSize);

		//----------------------------------------------------------
    	// メーターパネルの更新
    	//----------------------------------------------------------
		if (IsDispHeader) {
			// The panel's mode is set from IsDispHeader on every call, so updateView is where a
			// change to that flag reaches the panel.
			vAudioMeterPanel.updateView(AudioMeterPanel.MeterType.FullMode);
		} else {
			vAudioMeterPanel.updateView(AudioMeterPanel.MeterType.SimpleMode);
		}

	}

	//----------------------------------------------------------
	// サイズ変更
	//----------------------------------------------------------
	/**
	 * メーターパネルのサイズ変更に合わせて表示を調整する
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		// メーターパネル
		vAudioMeterPanel.updateChipSize(w, h);
		// updateChipSize receives this view's whole size, not the panel's own size; the grid it
		// computes is read back from the panel's public fields.
		float gridWidth = vAudioMeterPanel.gridWidth;
		float gridHeight = vAudioMeterPanel.gridHeight;

		//----------------------------------------------------------
		// 表示エリアのセッティング
		//----------------------------------------------------------
		// メーターパネルの有効性を確認
		if (gridWidth == 0 || gridHeight == 0) {
			// A zero width leaves the grid at 0, so the labels are not moved until a nonzero size
			// arrives.
			return;
		}

		//----------------------------------------------------------
		// 各パネル部の位置を取得
		//----------------------------------------------------------
		FrameLayout.LayoutParams param40 = (FrameLayout.LayoutParams)v40Label.getLayoutParams();
		// These casts require each label and the panel to sit directly inside a FrameLayout in the
		// inflated layout; otherwise a ClassCastException is thrown.
		FrameLayout.LayoutParams param12 = (FrameLayout.LayoutParams)v12Label.getLayoutParams();
		FrameLayout.LayoutParams param0 = (FrameLayout.LayoutParams)v0Label.getLayoutParams();
		FrameLayout.LayoutParams paramL = (FrameLayout.LayoutParams)vLLabel.getLayoutParams();
		FrameLayout.LayoutParams paramR = (FrameLayout.LayoutParams)vRLabel.getLayoutParams();
		FrameLayout.LayoutParams paramMeter = (FrameLayout.LayoutParams)vAudioMeterPanel.getLayoutParams();

		//----------------------------------------------------------
		// Viewの設定(SizeはPanelに合わせる)
		//----------------------------------------------------------
		// Labelの位置を調整
		param40.leftMargin = (int)(gridWidth * Pos_40_LabelStart.x);			// left
		// The margins are truncated to whole pixels. At grid 20, the -40, -12 and 0 labels get
		// left margins of 20, 280 and 420.
		param12.leftMargin = (int)(gridWidth * Pos_12_LabelStart.x);			// left
		param0.leftMargin = (int)(gridWidth * Pos_0_LabelStart.x);				// left

		paramL.topMargin = (int)(gridHeight * Pos_L_LabelStart.y);		// top
		paramR.topMargin = (int)(gridHeight * Pos_R_LabelStart.y);		// top

		// The live-view offsets use the flag as it stands at this size change, so a later flag
		// change moves the L and R labels only after the next size change.
		if (!IsDispHeader) {
			// Liveviewの場合縦サイズを調整
			paramL.topMargin = (int)(gridHeight * (Pos_L_LabelStart.y + 1));		// top
			paramR.topMargin = (int)(gridHeight * (Pos_R_LabelStart.y + 2));		// top
		}

		// Viewに各設定を適用
		v40Label.setLayoutParams(param40);
		v12Label.setLayoutParams(param12);
		v0Label.setLayoutParams(param0);

		vLLabel.setLayoutParams(paramL);
		vRLabel.setLayoutParams(paramR);

		// Reapplying the panel's unchanged params requests another layout pass, as the label
		// updates above do.
		vAudioMeterPanel.setLayoutParams(paramMeter);

	}

}

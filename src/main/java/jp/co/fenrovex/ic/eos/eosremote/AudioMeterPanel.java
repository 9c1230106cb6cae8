/*
 * Draws a two-channel (L and R) audio level meter as a grid of small filled rectangles, called
 * chips. Live-view frames arrive as camera events carrying audio levels and peaks; while the view
 * is enabled, each frame is stored and triggers a redraw. The geometry comes from updateChipSize,
 * which must run with a nonzero width before anything is drawn. The colors come from updateColors,
 * which picks a palette from the display mode (full with header, or simple for the live-view
 * overlay) and from the enabled state. Each draw paints a fixed row of scale marks, then 21 chips
 * per channel, lit up to the scaled level plus one chip at the scaled peak.
 */
package jp.co.fenrovex.ic.eos.eosremote;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventBroadcaster;
import com.fenrovex.eos.EOSEventListener;

//------------------------------------------------------------
// オーディオメーターパネルのView
//------------------------------------------------------------
public class AudioMeterPanel extends View implements EOSEventListener {

	//============================================================
	// 内部クラス
	//============================================================
	//----------------------------------------------------------
	// 列挙
	//----------------------------------------------------------
	public enum MeterType {
		/**
		 * Unknown is the starting mode. Chip sizes treat it like FullMode, while updateColors,
		 * which setEnabled can reach while the mode is still Unknown, gives it the transparent
		 * background and the live-view palette.
		 */
		FullMode,
		SimpleMode,
		Unknown,
	}

	//============================================================
	// 定数
	//============================================================
	public static final int Max_Decibel = 40;                        // 最大デシベル(表示上)
	public static final int Count_Chip_Blank = 2;                    // 余白部のChip数
	/**
	 * With Max_Decibel at 40, these come to 14, 21 and 22. In onDraw's loop over i = 1 to 21,
	 * chips 1 to 13 get the low color, 14 to 20 the medium color, and 21 the high color.
	 */
	public static final int Count_Chip_LowVolume = Max_Decibel - 26; // 12未満のChip数
	public static final int Count_Chip_MediumVolume = Max_Decibel - 19;// 0未満のChip数
	public static final int Count_Chip_HighVolume = Max_Decibel - 18;	//< 0以上のChip数

	/**
	 * The chip width is 16/21 of a grid cell in full mode and 2/3 in simple mode; the height then
	 * follows as 10/16 or 2/2 of that width.
	 */
	public static final int Rate_Chip_Width = 16;                     // LabelSize の場合：Chip 幅比率
	public static final int Rate_Chip_Height = 10;                    // LabelSize の場合：Chip 高さ比率
	public static final int Rate_Chip_Margin = 5;                     // LabelSize の場合：Chip 間隔比率

	public static final int Rate_LvChip_Width = 2;                    // LiveViewSize の場合：Chip 幅比率
	public static final int Rate_LvChip_Height = 2;                   // LiveViewSize の場合：Chip 高さ比率
	public static final int Rate_LvChip_Margin = 1;                   // LiveViewSize の場合：Chip 間隔比率

	/**
	 * The header marks sit in row 1 at columns 0, 14 and 21; 14 and 21 are the columns where the
	 * medium and high colors begin.
	 */
	private static final Point Pos_Low_ChipStart = new Point(0, 1);		//< Low 表示位置
	private static final Point Pos_Medium_ChipStart = new Point(Count_Chip_LowVolume, 1);	//< Medium 表示位置
	private static final Point Pos_High_ChipStart = new Point(Count_Chip_MediumVolume, 1);	//< High 表示位置

	/**
	 * Rows 3 and 7 in full mode, moved by onDraw to rows 4 and 9 in simple mode. Each channel's
	 * level chips fill columns 1 to 21, after its label chip at column 0.
	 */
	private static final Point Pos_L_ChipStart = new Point(0, 3);		//< L 表示位置
	private static final Point Pos_R_ChipStart = new Point(0, 7);		//< R 表示位置

	//============================================================
	// メンバー変数
	//============================================================
	//----------------------------------------------------------
	// システム共通
	//----------------------------------------------------------
	private Context mContext;				        	// 本クラスで操作するContext
	private Path mDrawPath;								// Drawingツール

	//----------------------------------------------------------
	// 画面共通
	//----------------------------------------------------------
	public float gridWidth;                           // 表示部のグリッド幅
	/**
	 * These are public so AudioMeterView can read the grid after updateChipSize and place its
	 * labels on it; both stay 0 until then.
	 */
	public float gridHeight;                          // 表示部のグリッド高さ

	//----------------------------------------------------------
	// 画面固有
	//----------------------------------------------------------
	private Paint mDrawPaint;                         // Drawingツール
	/**
	 * The drawn width of one chip; the gap to the next column is gridWidth minus this value.
	 */
	private float mChipWidth;                         // 最小表示部の幅
	private float mChipHeight;                        // 最小表示部の高さ
	private int mMarkColor;                           // 帯色
	private int mPeekColor;                           // Peek色
	private int mNoneColor;                           // 無音色
	private int mLowColor;                            // ローボリューム色
	private int mMediumColor;                         // ミドルボリューム色
	private int mHighColor;                           // ハイボリューム色
	private MeterType mDispType;

	/**
	 * Holds the last frame received while enabled. It is null until the first one arrives, and
	 * while null every level chip is drawn in the none color.
	 */
	private EOSData.EOSLiveViewData mEvfData;			// ライブビュー画像

	/**
	 * Full-mode palette: an opaque dark background and grey for unlit chips.
	 */
	private static int Color_Background = Color.argb(255,45,45,45);
	private static int Color_Chip_None = Color.argb(255, 101, 101, 101);
	private static int Color_Chip_LowVolume = Color.argb(255, 240, 240, 240);
	private static int Color_Chip_MediumVolume = Color.argb(255, 228, 168, 98);
	private static int Color_Chip_HighVolume = Color.argb(255, 213, 79, 35);
	private static int Color_Chip_Peak = Color.argb(255, 50,185, 99);

	/**
	 * Live-view palette: the background and unlit chips have alpha 0, so only lit chips show over
	 * the image.
	 */
	private static int Color_LvBackground = Color.argb(0, 0, 0, 0);
	private static int Color_LvChip_None = Color.argb(0, 0, 0, 0);
	private static int Color_LvChip_LowVolume = Color.argb(255, 255, 255, 255);
	private static int Color_LvChip_MediumVolume = Color.argb(255, 230, 210, 0);
	private static int Color_LvChip_HighVolume = Color.argb(255, 255, 43, 0);

	//============================================================
	// インターフェース メソッド
	//============================================================
	//----------------------------------------------------------
	// インスタンス化
	//----------------------------------------------------------
	public AudioMeterPanel(Context context) {
		super(context);
		
		// メンバー初期化
		initAudioMeterPanel(context);
	}

	public AudioMeterPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// メンバー初期化
		initAudioMeterPanel(context);
	}

	public AudioMeterPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// メンバー初期化
		initAudioMeterPanel(context);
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
	private void initAudioMeterPanel(Context context) {
		
		//----------------------------------------------------------
		// メンバー変数を初期化
		//----------------------------------------------------------
		gridWidth = 0;
		gridHeight = 0;
		mChipWidth = 0;
		mChipHeight = 0;
		// Starting as Unknown means live-view events trigger no redraw until a caller passes a
		// real mode to updateView.
		mDispType = MeterType.Unknown;
		mDrawPath = new Path();										// Drawingツール
		mDrawPaint = new Paint();									// Drawingツール
		
		//----------------------------------------------------------
		// Viewの設定
		//----------------------------------------------------------
		// コンテキスト変数を設置
		mContext = context;
		
		// 背景を初期化
		setBackgroundColor(Color_Background);
		// The initial colors are the full-mode enabled palette, matching the background set above,
		// until updateColors first runs.
		mMarkColor = Color_Chip_LowVolume;
		mPeekColor = Color_Chip_Peak;
		mNoneColor = Color_Chip_None;
		mLowColor = Color_Chip_LowVolume;
		mMediumColor = Color_Chip_MediumVolume;
		mHighColor = Color_Chip_HighVolume;

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		//----------------------------------------------------------
		// カメライベントを通知するオブジェクトにヴューのイベントリスナを追加
		//----------------------------------------------------------
		EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CAMERA_EVENT, this);
	}

	@Override
	protected void onDetachedFromWindow() {
		// This class registers only in onAttachedToWindow, so it receives events only while
		// attached.
		EOSEventBroadcaster.getInstance().removeEventListener(this);
		super.onDetachedFromWindow();
	}

	//----------------------------------------------------------
	// ヴューのイベントリスナ
	//----------------------------------------------------------
	/**
	* ヴューのイベントリスナ
	*/
	@Override
	public void handleEvent(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent) {
		switch (inEvent.getEventID()) {
		case EOS_EVENT_LIVE_VIEW_UPDATE:
		{
			// While disabled the frame is dropped, so the stored data stays at the last frame
			// received before disabling.
			if (isEnabled()) { // Enableの場合のみライブビュー更新
				// The event argument must be an EOSLiveViewData or null; a null one makes onDraw
				// treat both channels as silent.
				mEvfData = (EOSData.EOSLiveViewData)inEvent.getEventArg();
				updateView(mDispType);
			}
		}
		break;
		}
	}

	//----------------------------------------------------------
	// 録音設定の判定
	//----------------------------------------------------------
	/**
	* <pre>
	*  取得する録音ステータスがあるかをカメラの設定値で判定し返します。
	*  カメラが録音に対応している場合はtrue, それ以外はfalseを返します。
	* </pre>
	*/
	private boolean isSupportMovieMode() {
		// 処理開始
    	boolean bRet = false;
    	EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
    	if (camera == null) {

    		return bRet;
    	}
    	
    	if (camera.getIsSupportWifiMovie() == false) {
    		
    		// ムービーモード(Wi-Fi)に対応していなければ false
    		return bRet;
    	}
    	
    	// 処理終了
		bRet = true;
		return bRet;
	}

	//----------------------------------------------------------
	// 表示イメージの更新
	//----------------------------------------------------------
	/**
	* オーディオメーターのイメージを更新します
	*/
	public void updateView(MeterType inType) {
		if (isSupportMovieMode() == false) {
			// 録音表示に対応していなければ更新しない
			return;
		}
		
		// The mode is stored even when it is Unknown, so later live-view events, which replay
		// mDispType, also return here.
		mDispType = inType;
		if (mDispType == MeterType.Unknown) {
			return;
		}

		//----------------------------------------------------------
    	// カラーの更新
    	//----------------------------------------------------------
		updateColors();
		
		// イメージの再描画
		invalidate();
	}

	//----------------------------------------------------------
	// チップサイズの更新
	//----------------------------------------------------------
    /*
	Size :
	  LabelSize
		   gridWidth = Horizontal Width / Max Horizontal Grid;
		   ChipW = gridWidth * (Rate_Chip_Width / (Rate_Chip_Width + Rate_Chip_Margin));
		   ChipH = ChipW * (Rate_Chip_Height / Rate_Chip_Width);
		   gridHeight = ChipH;
	  LvSize
		   gridWidth = Horizontal Width / Max Horizontal Grid;
		   ChipW = gridWidth * (Rate_LvChip_Width / (Rate_LvChip_Width + Rate_LvChip_Margin));
		   ChipH = ChipW * (Rate_LvChip_Height / Rate_LvChip_Width);
		   gridHeight = ChipH;
	  inLeft
	 	   gridWidth * Column
	  inTop
		   ChipHeight * Rows
	  inRight
		   gridWidth * Column + ChipWidth
	  inBottom
		   ChipHeight * Rows + ChipHeight
	 */
	public void updateChipSize(float width, float height) {
		// The width is split into 24 grid columns. At width 480 the grid is 20 px, so full-mode
		// chips are about 15.2 by 9.5 and simple-mode chips about 13.3 square.
		float count = 24;				// 余白と表示領域のCount数

		// The rates are copied into floats so that a ratio such as 16/(16+5) is not truncated to 0
		// by integer division.
		float rateWidth = Rate_Chip_Width;
		float rateHeight = Rate_Chip_Height;
		float rateMargin = Rate_Chip_Margin;
		// Sizes follow the mode current at this call; a later updateView with another mode does
		// not recompute them.
		if (mDispType == MeterType.SimpleMode) {
			rateWidth = Rate_LvChip_Width;
			rateHeight = Rate_LvChip_Height;
			rateMargin = Rate_LvChip_Margin;
		}

		gridWidth = width / count;										// グリッドの幅(空白を除く)
		mChipWidth = gridWidth * (rateWidth / (rateWidth + rateMargin));
		mChipHeight = mChipWidth * (rateHeight / rateWidth);
		// 高さは幅から決定
		gridHeight = mChipHeight;												// グリッドの高さ
    }

	//----------------------------------------------------------
	// カラーの更新
	//----------------------------------------------------------
	/**
	* 表示イメージのカラーを更新します
	*/
	public void updateColors() {
		// 背景を初期化
		if (mDispType == MeterType.FullMode) {
			setBackgroundColor(Color_Background);
		} else {
			setBackgroundColor(Color_LvBackground);
		}
		
		// 敏感/非敏感の設定
		if (!isEnabled()) {		// 非敏感の場合
			// すべて非表示
			mMarkColor = Color_Chip_None;
			// When disabled, every chip, including the marks and the peak, gets the same grey, so
			// the meter shows no level.
			mPeekColor = Color_Chip_None;
			mNoneColor = Color_Chip_None;
			mLowColor = Color_Chip_None;
			mMediumColor = Color_Chip_None;
			mHighColor = Color_Chip_None;
		} else {
			// ヘッダ部
			mMarkColor = Color_Chip_LowVolume;
			mPeekColor = Color_Chip_Peak;

			// 表示部
			if (mDispType == MeterType.FullMode) {
				mNoneColor = Color_Chip_None;
				mLowColor = Color_Chip_LowVolume;
				mMediumColor = Color_Chip_MediumVolume;
				mHighColor = Color_Chip_HighVolume;
			} else {
				// The simple-mode none color is fully transparent, so unlit chips vanish over the
				// live view.
				mNoneColor = Color_LvChip_None;
				mLowColor = Color_LvChip_LowVolume;
				mMediumColor = Color_LvChip_MediumVolume;
				mHighColor = Color_LvChip_HighVolume;
			}
		}
	}

	//----------------------------------------------------------
	// Enabled 切り替え
	//----------------------------------------------------------
	/**
	* 非敏感をビューに通知されたときのメソッド
	*
	* @param inEnabled 敏感/非敏感を指定します。trueで敏感に、falseで非敏感になります。
	*/
	@Override
	public void setEnabled(boolean inEnabled) {
		// Colors are recomputed and a redraw requested on every enabled change, even when no new
		// live-view frame has arrived.
		super.setEnabled(inEnabled);
		// カラーの更新
		updateColors();
		invalidate();	// 再描画
	}

	//----------------------------------------------------------
	// 再描画要請を受け取るメソッド
	//----------------------------------------------------------
	/**
	* 再描画要請を受け取るメソッド
	*
	* @param inCanvas Canvasオブジェクトが渡されます。
	*/
	@Override
	protected void onDraw(Canvas inCanvas) {
		Point lowStartPos = Pos_Low_ChipStart;					// Low 表示位置
		Point medStartPos = Pos_Medium_ChipStart;		    // Medium 表示位置
		Point higStartPos = Pos_High_ChipStart;				// High 表示位置

		Point lStartPos = Pos_L_ChipStart;					    // L 表示位置
		Point rStartPos = Pos_R_ChipStart;				    // R 表示位置
		// Simple mode moves L down one row and R down two, matching the +1 and +2 row shifts
		// AudioMeterView applies to its L and R labels.
		if (mDispType == MeterType.SimpleMode) {
			lStartPos = new Point(Pos_L_ChipStart.x, Pos_L_ChipStart.y + 1);
			rStartPos = new Point(Pos_R_ChipStart.x, Pos_R_ChipStart.y + 2);
		}

		// The header marks are drawn in row 1 in both modes.
		drawChip(inCanvas, lowStartPos, mMarkColor);			// 目盛りの表示(Low)
		drawChip(inCanvas, medStartPos, mPeekColor);			// 目盛りの表示(Peek)
		drawChip(inCanvas, higStartPos, mMarkColor);			// 目盛りの表示(High)

		drawChip(inCanvas, new Point(lStartPos.x, lStartPos.y), mMarkColor);		// 目盛りの表示(L)
		drawChip(inCanvas, new Point(rStartPos.x, rStartPos.y), mMarkColor);    	// 目盛りの表示(R)

		// レベル表示の取得
        int levelL = 0;
        int levelR = 0;
        int peakL = 0;
        int peakR = 0;
       	if (mEvfData != null && mEvfData.getAudio() != null) {
       		// Adding Max_Decibel moves each level and peak so that a reading of -40 becomes 0 and
       		// a reading of 0 becomes 40. With no audio data, all four stay 0.
       		levelL = mEvfData.getAudio().getLevelL() + Max_Decibel;
       		levelR = mEvfData.getAudio().getLevelR() + Max_Decibel;
       		peakL = mEvfData.getAudio().getPeakL() + Max_Decibel;
       		peakR = mEvfData.getAudio().getPeakR() + Max_Decibel;
		}

        // ChipをLoopしてキャンパスに色を塗る
        int lCnt = Max_Decibel - 19;
        for (int i = 1; i <= lCnt; i++) {				// Margin以外をLoop
			// Chip色を設定
        	int color = mNoneColor;						// 未取得
			// 音量のChipで色を決定する
			if (i < levelL * lCnt / Max_Decibel || i == peakL * lCnt / Max_Decibel) {					// Peek、未取得を除く表示部
				// 音量の範囲ごとで色を決定
				if (i < Count_Chip_LowVolume) {						// Low
					color = mLowColor;
				} else if (i < Count_Chip_MediumVolume) {			// Medium
					color = mMediumColor;
				} else {											// High
					color = mHighColor;
				}
			}
        	// Loopに合わせて色を指定する
			drawChip(inCanvas, new Point(lStartPos.x + i, lStartPos.y), color);		    // Chipの表示(L)
		}
        // ChipをLoopしてキャンパスに色を塗る
        int rCnt = Max_Decibel - 19;
        for (int i = 1; i <= rCnt; i++) {				// Margin以外をLoop
			// Chip色を設定
        	int color = mNoneColor;						// 未取得
			// 音量のChipで色を決定する
			if (i < levelR * rCnt / Max_Decibel || i == peakR * rCnt / Max_Decibel) {					// Peek、未取得を除く表示部
				// 音量の範囲ごとで色を決定
				if (i < Count_Chip_LowVolume) {						// Low
					color = mLowColor;
				} else if (i < Count_Chip_MediumVolume) {			// Medium
					color = mMediumColor;
				} else {											// High
					color = mHighColor;
				}
			}
        	// Loopに合わせて色を指定する
			drawChip(inCanvas, new Point(rStartPos.x + i, rStartPos.y), color);		    // Chipの表示(R)
		}

	}

	//----------------------------------------------------------
	// 目盛りの描画
	//----------------------------------------------------------
	/**
	* 目盛りを描画します
	*
	* @param inCanvas 表示先のCanvasオブジェクトを指定します。
	* @param inStart 目盛り左上位置(グリッド単位)を指定します。
	* @param inColor 目盛りの色を指定します。
	*/
	private void drawChip(Canvas inCanvas, Point inStart, int inColor  ) {

		// 表示量の更新(有効値がある場合)
		if (gridWidth != 0 && mChipWidth != 0 && mChipHeight != 0) {

			//----------------------------------------------------------
			// Chipの色を設定
			//----------------------------------------------------------
			mDrawPaint.reset();
			// Chips are skipped while any size is 0, that is, before updateChipSize has run with a
			// nonzero width. The shared Paint is reset first so no setting from the previous chip
			// carries over.
			mDrawPaint.setAntiAlias(true);									// Anti-Alias
			mDrawPaint.setColor(inColor);									// 指定色で表示
			// The left edge is column times gridWidth and the top is row times chip height, so
			// rows touch vertically while columns are separated by gridWidth minus mChipWidth. At
			// grid 20 in full mode, column 5 spans x 100 to about 115.2.
			mDrawPaint.setStyle(Paint.Style.FILL_AND_STROKE);				// スタイルをFillして描く
			
			// 描画先絶対座標を求めて矩形を描画
			inCanvas.drawRect(
					(gridWidth * inStart.x), 
					(mChipHeight * inStart.y), 
					(gridWidth * inStart.x) + mChipWidth,
					(mChipHeight * inStart.y) + mChipHeight,
					mDrawPaint);
		}
	}
}

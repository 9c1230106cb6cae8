/*
 * Shows the camera's movie sound-recording state as three status icons and an embedded audio level
 * meter. It listens for camera events and, when the record mode, wind cut or attenuator property
 * changes, updateView re-reads those properties from the connected camera and sets each icon's
 * image and visibility. It then passes the IsLiveViewDisp flag to the meter as the inverse of its
 * header flag and refreshes the meter. Nothing is touched unless a camera is connected and reports
 * Wi-Fi movie support.
 */
package jp.co.fenrovex.ic.eos.eosremote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventBroadcaster;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSProperty;

//------------------------------------------------------------
// 音声情報画面のView
//------------------------------------------------------------
@SuppressLint("InflateParams")
public class AudioInfoView extends LinearLayout implements EOSEventListener {

	//============================================================
	// メンバー変数
	//============================================================
	//----------------------------------------------------------
	// システム共通
	//----------------------------------------------------------
	protected Context mContext;				// 本クラスで操作するContext

	//----------------------------------------------------------
	// 画面共通
	//----------------------------------------------------------
	public boolean IsLiveViewDisp;			// LiveView表示かどうかフラグ

	//----------------------------------------------------------
	// 画面固有
	//----------------------------------------------------------
	private ImageView vImgSoundRec;			// 音声レベル表示の状態アイコンのイメージ
	private ImageView vImgWindCut;			// WindCutの状態アイコンのイメージ
	private ImageView vImgAttenuator;		// Attenuatorの状態アイコンのイメージ

	/**
	 * updateView shows or hides this container according to the record mode; vAudioPanel below is
	 * refreshed separately at the end of updateView.
	 */
	private LinearLayout vAudioView;		// 音声レベル表示 View
	private AudioMeterView vAudioPanel;		// 音声レベル表示 Panel
	
	//============================================================
	// インタフェース メソッド
	//============================================================
	//----------------------------------------------------------
	// インスタンス化
	//----------------------------------------------------------
	public AudioInfoView(Context context) {
		super(context);
		
		// All three constructors run the same init, so the view behaves the same whether it is
		// built in code or inflated from XML.
		initAudioInfoView(context);
	}

	public AudioInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initAudioInfoView(context);
	}

	public AudioInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initAudioInfoView(context);
	}

	//============================================================
	// privateメソッド
	//============================================================
	//----------------------------------------------------------
	// 画面共通
	//----------------------------------------------------------
	/**
	* 初期化します。
	*/
	private void initAudioInfoView(Context context) {
		//----------------------------------------------------------
		// コンテキスト変数を設置
		//----------------------------------------------------------
		mContext = context;
		
		//----------------------------------------------------------
		// メンバー変数を初期化
		//----------------------------------------------------------
		// LiveView非表示で初期化
		IsLiveViewDisp = false;
		
		//----------------------------------------------------------
		// Viewの設定
		//----------------------------------------------------------
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root, the layout_* attributes on the inflated root are dropped, and addView
		// then gives the tree default LinearLayout params.
		View view = inflater.inflate( R.layout.audio_info_view, null );
		// The tree must be added before the lookups below, because findViewById searches only this
		// view's own children.
		addView(view);
		
		//----------------------------------------------------------
		// 各viewの取得
		//----------------------------------------------------------
		// imageを取得
		vImgSoundRec = (ImageView)findViewById(R.id.v_imgSoundRec);
		vImgWindCut = (ImageView)findViewById(R.id.v_imgWindCut);
		vImgAttenuator = (ImageView)findViewById(R.id.v_imgAttenuator);

		// AudioMeterViewコントロールの取得
		vAudioView = (LinearLayout)findViewById(R.id.v_viewAudioMeter);
		vAudioPanel = (AudioMeterView)findViewById(R.id.v_cstAudioMeter);

		//----------------------------------------------------------
		// カメライベントを通知するオブジェクトにヴューのイベントリスナを追加
		//----------------------------------------------------------
		EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CAMERA_EVENT, this);
	}

	//----------------------------------------------------------
	// ウィンドウへの追加・削除時のイベントリスナ登録・解除
	//----------------------------------------------------------
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registers again on each attach, pairing with the removal in onDetachedFromWindow, so a
		// view that is detached and reattached keeps receiving camera events.
		EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CAMERA_EVENT, this);
	}

	@Override
	protected void onDetachedFromWindow() {
		// After this removal, updateView runs only on explicit calls until the view is attached
		// again.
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
		EOSProperty inProperty;
		
		// Receives every EOS_CAMERA_EVENT until the view leaves its window (registered in
		// initAudioInfoView and onAttachedToWindow); other event IDs fall through. inEvent is
		// dereferenced without a null check.
		switch (inEvent.getEventID()) {
		case EOS_EVENT_PROPERTY_CHANGED:
		{
			// The event argument is cast to EOSProperty; a null argument skips every update.
			inProperty = (EOSProperty)inEvent.getEventArg();
			if (inProperty != null) {
				switch (inProperty.getPropertyID()) {
				 
				// Each of the three cases runs the whole updateView, which re-reads all three
				// audio properties, not just the one that changed.
				case EOSProperty.EOS_PropID_MovieSoundRecord:     // 音声関連プロパティ 更新
					updateView();
					break;
				case EOSProperty.EOS_PropID_WindCut:     // 音声関連プロパティ 更新
					updateView();
					break;
				case EOSProperty.EOS_PropID_Attenuator:     // 音声関連プロパティ 更新
					updateView();
					break;
				}
			}
		}
		break;
			
		case EOS_EVENT_PROPERTY_AVAILLIST_CHANGED:
		{
			inProperty = (EOSProperty)inEvent.getEventArg();
			if (inProperty != null) {
				switch (inProperty.getPropertyID()) {
				// Only WindCut's available-list change is handled, since updateView hides that
				// icon whenever its list is empty.
				case EOSProperty.EOS_PropID_WindCut:     // 音声関連プロパティのAvailable値 更新
					updateView();
					break;
				}
			}
		}
		break;
		}
	}

	//----------------------------------------------------------
	// 音声レベル表示モードの判定
	//----------------------------------------------------------
	/**
	* <pre>
	*  取得する音声レベル表示があるかをカメラの設定値で判定し返します。
	*  カメラが音声レベル表示に対応している場合はtrue, それ以外はfalseを返します。
	* </pre>
	*/
	private boolean isSupportMovieMode() {
    	// The result becomes true only when a camera is connected and reports Wi-Fi movie support;
    	// every earlier return leaves it false.
    	boolean bRet = false;	// 戻り値

		//----------------------------------------------------------
    	// プロパティの取得
		//----------------------------------------------------------
        // 接続中のカメラオブジェクトを取得
    	EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
    	
    	if(camera == null) { 
    		return bRet;
    	}
    	
    	if (!camera.getIsSupportWifiMovie()) {
			// ムービーモード(Wi-Fi)に対応していなければ false
    		return bRet;
		}
		bRet = true;
		
		return bRet;
	}

	//----------------------------------------------------------
	// 表示イメージの更新
	//----------------------------------------------------------
	/**
	* 音声レベル表示の表示内容を更新します
	*/
	public void updateView() {
		// An unsupported or absent camera returns before any view is touched, so the icons and
		// meter keep whatever state they last had.
		if (isSupportMovieMode() == false) {
			return;
		}
		
		// The camera is fetched again because isSupportMovieMode does not return it; this null
		// check covers a disconnect between the two calls.
		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if (camera == null) {
			return;
		}

		//----------------------------------------------------------
    	// 録音状態の表示
		//----------------------------------------------------------
		// 録音状態のプロパティ値を設定
		EOSProperty tempProp = null;
		tempProp = camera.getMovieSoundRecord();
		// プロパティ値から変換
		int value;
		if ( tempProp != null ) {
			// getData() must hold a non-null Integer here, because unboxing it into an int throws
			// otherwise.
			value = (Integer)tempProp.getData();			
			// 1 shows the off icon and hides the meter, 2 hides both, and 3 and 4 show their own
			// icon and the meter. Any other value leaves both views as they were.
			switch ( value ) {
			// 収録OFF
			case 1:
				vImgSoundRec.setImageResource( R.drawable.movie_soundrecord_off );		// アイコン差し替え
				vImgSoundRec.setVisibility(View.VISIBLE);                        // 表示
				vAudioView.setVisibility(View.INVISIBLE);                        // 音声レベル非表示
				break;
			// アイコン非表示
			case 2:
				vImgSoundRec.setVisibility(View.INVISIBLE);                     // 非表示
				vAudioView.setVisibility(View.INVISIBLE);                        // 音声レベル非表示
				break;
			// 手動収録
			case 3:
				vImgSoundRec.setImageResource( R.drawable.movie_soundrecord_manual );	// アイコン差し替え
				vImgSoundRec.setVisibility(View.VISIBLE);                        // 表示
				vAudioView.setVisibility(View.VISIBLE);                          // 音声レベル表示
				break;
			// ライン入力
			case 4:
				vImgSoundRec.setImageResource( R.drawable.movie_soundrecord_linein );	// アイコン差し替え
				vImgSoundRec.setVisibility(View.VISIBLE);                        // 表示
				vAudioView.setVisibility(View.VISIBLE);                          // 音声レベル表示
				break;
			default:
				break;
			}
		}
		// 各アイコンの表示非表示を設定
		if ( tempProp == null || ( (Integer)tempProp.getData() ).intValue() == 1 ) {
			// 録音OFF(または録音状態が取得できない)の場合は非敏感
			vImgWindCut.setVisibility(View.INVISIBLE);		// WindCut
			vImgAttenuator.setVisibility(View.INVISIBLE);	// Attenuator
		}
		else {
			// 録音ONの場合は敏感
			
			//----------------------------------------------------------
	    	// WindCutのアイコン状態表示
			//----------------------------------------------------------
			// WindCutのプロパティ値を設定
			tempProp = camera.getWindCut();
			// This branch is reached for every record value except 1, including 2, where the
			// record icon itself is hidden. With no available WindCut values, the icon is hidden
			// whatever its current value.
			if ((tempProp == null) || (tempProp.getAvailListCount() <= 0)) {	// Available値なし
				vImgWindCut.setVisibility(View.INVISIBLE);					// 非表示
			}
			else {
				// プロパティ値から変換
				value = ( (Integer)tempProp.getData() ).intValue();
				
				// 0 hides the icon and 1 shows it; any other value keeps the previous visibility
				// and image.
				switch ( value ) {
                // WindCut:OFF
				case 0:
					vImgWindCut.setVisibility(View.INVISIBLE);		// 非表示						
					break;
				// WindCut:ON
				case 1:
					vImgWindCut.setImageResource( R.drawable.movie_sound_windcut );	// アイコン差し替え
					vImgWindCut.setVisibility(View.VISIBLE);		// 表示						
					break;
				default:
					break;
				}
			}

			//----------------------------------------------------------
	    	// Attenuatorのアイコン状態表示
			//----------------------------------------------------------
			// Attenuatorのプロパティ値を設定
			tempProp = camera.getAttenuator();
			// Unlike WindCut, the Attenuator's available list is not checked; only a null property
			// hides the icon.
			if (tempProp != null) {
				// プロパティ値から変換
				value = ((Integer) tempProp.getData()).intValue();
				
				switch ( value ) {
				// Attenuator:無効
				case 0:
					vImgAttenuator.setVisibility(View.INVISIBLE);		// 非表示				
					break;
				// Attenuator:有効
				case 1:
					vImgAttenuator.setImageResource( R.drawable.movie_sound_attenuator );	// アイコン差し替え
					vImgAttenuator.setVisibility(View.VISIBLE);		// 表示						
					break;
				default:
					break;
				}
			} else {			
				vImgAttenuator.setVisibility(View.INVISIBLE);		// 非表示
			}
			
		} // 録音ONの場合
		
		//----------------------------------------------------------
		// 音声レベル表示のHeaderを非表示
		//----------------------------------------------------------
		if (IsLiveViewDisp) {
			// The meter header shows only outside live view, so a change to IsLiveViewDisp reaches
			// the meter only on the next updateView call.
			vAudioPanel.IsDispHeader = false;
		} else {
			vAudioPanel.IsDispHeader = true;
		}
		// This refresh runs even when the record mode has hidden vAudioView, so the meter's colors
		// and mode stay current for when it is shown again.
		vAudioPanel.updateView();
	}
}

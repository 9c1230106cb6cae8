package jp.co.fenrovex.ic.eos.eosremote;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSItem;
import com.fenrovex.eos.EOSProperty;
import java.util.List;
import java.util.Map;

public class CaptureActivity extends Activity implements EOSEventListener, PictureViewSlideView.PictureViewSlideViewI, CaptureReleaseButton.CaptureReleaseButtonI, PowerZoomSettingView.PowerZoomSettingListener
{
	ThumbnailGalleryAdapter	mThumbnailGalleryAdapter = null;

	LivePreviewSurface	mLivePreview = null;
	PictureViewSlideView	mSlideView = null;
	List<Integer>	maPropertySelectorList;

	AppMainPreferenceSlideSwitch	mMovieModeSw;
	private	boolean	m_bMovieSw = false;

	/**
	 * Set by updateMFButtonVisibility from camera state only, independent of the selector page.
	 */
	boolean	mfMFButtonEnable;
	private	View	mfCmdIndicatorView;
	private View	MFIndicatorMark;

	// options display
	Integer	mnDispInformation;		//	0:not display 1:LV data 2:Cont data
	Integer	mnDispProperty;			//	0:not display 1:Property selector 2:Property slider 3:ManualFocus setting
	Integer	mnDispThumbnaile;		//	0:not display 1:Thumbnail 2:PictureView
	/**
	 * Records which resize button was last pressed.
	 */
	Integer	mnPreviewAreaSize;		//	0:set by up button 1:set by down button

	int mnPropertySelectorPage;
	Integer	mnDispPropertyType;		//	property ID shown in the slider

	List<EOSItem>	mEOSItemList;
	int		mnSelectItemIndex = 0;

	Map<Integer, PropertyControl>	mPropCtrlMap; 

	private Map<Integer, Integer>	relatedBalloon;

	/**
	 * relatedBalloon, mLivePreview, mEOSItemList and the adapter must be set before this runs, as
	 * it uses them directly.
	 */
	void InitLayout()
	{
		((ImageButton) findViewById(R.id.capture_home_button)).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				if (ER4CC.isDEBUG()) {
					ER4CC.putLogCat(String.format(

							"[requestFinish()要求]ホームボタン押下\n"));
				}

				// Home finishes the activity unless a movie is recording while m_bMovieSw is
				// false.
				if (m_bMovieSw || !isRecordingMovie())
					requestFinish();
			}
		});
		((ImageButton) findViewById(R.id.capture_livepreview_button)).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				switchRemoteLiveView();
			}
		});
		((ImageButton) findViewById(R.id.capture_movie_servo_af_button)).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				switchServoAf();
			}
		});

		mMovieModeSw = new AppMainPreferenceSlideSwitch(this);
		mMovieModeSw.bmpSw =        BitmapFactory.decodeResource(this.getResources(), R.drawable.switch_knob);
		mMovieModeSw.bmpOff =       BitmapFactory.decodeResource(this.getResources(), R.drawable.switch_back);
		mMovieModeSw.bmpOn =        BitmapFactory.decodeResource(this.getResources(), R.drawable.switch_back);
		mMovieModeSw.bmpSwDisable =   BitmapFactory.decodeResource(this.getResources(), R.drawable.switch_knob_disable);
		mMovieModeSw.bmpOffDisable =  BitmapFactory.decodeResource(this.getResources(), R.drawable.switch_back_disable);
		mMovieModeSw.bmpOnDisable =   BitmapFactory.decodeResource(this.getResources(), R.drawable.switch_back_disable);
		mMovieModeSw.setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				if ((mMovieModeSw == null) || !mMovieModeSw.isEnabled())
					return;

				// While a movie is recording, the switch is snapped back to the camera's current
				// mode, so the user cannot change it.
				if (isRecordingMovie())
				{
					mMovieModeSw.setSwitch((isMovieMode()) ? 1 : 0);
				}
				else
				{
					// The switch has already moved by the time this runs, so its current value is
					// the mode being requested.
					switchMovieSw((((AppMainPreferenceSlideSwitch)v).getSwitch() != 0) ? true : false);
				}
			}
		});

		// mMovieModeSwのレイアウト設定
		FrameLayout baseMovieModeView = (FrameLayout)findViewById(R.id.capture_moviemode_sw);
		LinearLayout.LayoutParams movieSwLayoutParams = (android.widget.LinearLayout.LayoutParams)baseMovieModeView.getLayoutParams();
		mMovieModeSw.setLayoutParams(movieSwLayoutParams);
		// mMovieModeSwを配置して、元を削除
		LinearLayout movieSwLayout = (LinearLayout)findViewById(R.id.capture_moviemode_sw_view);
		movieSwLayout.addView(mMovieModeSw);
		// The switch is added before the placeholder is removed; it takes the placeholder's layout
		// params, which were read before removal.
		movieSwLayout.removeView(findViewById(R.id.capture_moviemode_sw));
		// Reusing the placeholder's id makes later lookups of capture_moviemode_sw return the
		// switch. Setting it after the removal keeps the lookup above pointing at the placeholder.
		mMovieModeSw.setId(R.id.capture_moviemode_sw);

		((LinearLayout) findViewById(R.id.capture_moviemode_sw_layout)).setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View view, MotionEvent event)
			{
				if ((mMovieModeSw == null) || !mMovieModeSw.isEnabled())
					return true;

				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:		// 離れた際のイベント
						// Same rule as the click handler: no mode change while recording, only a
						// resync of the knob.
						if (isRecordingMovie())
						{
							mMovieModeSw.setSwitch(isMovieMode() ? 1 : 0);
						}
						else
						{
							// The row touch toggles: a switch at 1 passes false and any other
							// value passes true, unlike the click handler, which passes the value
							// the switch already holds after its own click.
							switchMovieSw((mMovieModeSw.getSwitch() != 1) ? true : false);
						}
						break;
					default:
						// スイッチの縦方向の中心に合わせて渡す
						event.setLocation(event.getX(), mMovieModeSw.getHeight() / 2);
						mMovieModeSw.dispatchTouchEvent(event);
						break;
				}
				// Every event is consumed, including those on a disabled switch, so nothing
				// beneath the row reacts.
				return true;
			}
		});

		((ImageButton) findViewById(R.id.capture_areasize_button_up)).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				// Taps are ignored while the button's layout is hidden.
				if(!findViewById(R.id.capture_areasize_up_button_layout).isShown())
					return;

				mnPreviewAreaSize = 0;
				resizeLayoutForPortrait(true);
				updateReleaseSw();
				displayOptionLayout();
			}
		});

		((ImageButton) findViewById(R.id.capture_areasize_button_down)).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				if(!findViewById(R.id.capture_areasize_down_button_layout).isShown())
					return;

				mnPreviewAreaSize = 1;
				resizeLayoutForPortrait(true);
				updateReleaseSw();
				displayOptionLayout();
			}
		});

		((ImageButton) findViewById(R.id.capture_information_button)).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				// Cycles 0 to 2, 2 to 1 and 1 back to 0, so successive taps go 0, 2, 1, 0 rather
				// than counting upward.
				mnDispInformation = (mnDispInformation != 2) ? (mnDispInformation == 1) ? 0: 2: 1;
				displayOptionLayout();
			}
		});

		((ImageButton) findViewById(R.id.capture_thumbnail_button)).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				// The thumbnail strip toggles only when there are items, and it closes any
				// property panel.
				if (mEOSItemList.size() > 0) {
					mnDispProperty = 0;
					mnDispPropertyType = 0;
					mnDispThumbnaile = (mnDispThumbnaile == 0) ? 1 : 0;
					displayOptionLayout();
				}
			}
		});

		((Button) findViewById(R.id.capture_pictureview_close_button)).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				// Only the picture view closes back to the thumbnail strip; in other states this
				// does nothing.
				if (mnDispThumbnaile == 2) {
					mnDispProperty = 0;
					mnDispPropertyType = 0;
					mnDispThumbnaile = 1;
					displayOptionLayout();
				}
			}
		});

		((ImageButton) findViewById(R.id.capture_property_button)).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				boolean fEnable = isEnablePropertyCtrlSelector(0);
				if (fEnable) {
					mnDispThumbnaile = 0;
					// Opening the selector hides thumbnails; pressing again closes it.
					mnDispProperty = (mnDispProperty != 0) ? 0 : 1;
					mnDispPropertyType = 0;
					displayOptionLayout();
				}
			}
		});

		((LinearLayout) findViewById(R.id.capture_property_select_layout)).setOnTouchListener(new OnTouchListener(){
			// Consumes touches so they do not reach views beneath the selector.
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
		findViewById(R.id.capture_mf_background_layout).setOnTouchListener(new OnTouchListener(){	//	mf_background_layout
			// Consumes touches so they do not reach views beneath the MF panel.
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
		((Button) findViewById(R.id.capture_property_tv_button)).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				dispPropertySlider(1030);
			}
		});
		((Button) findViewById(R.id.capture_property_av_button)).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				dispPropertySlider(1029);
			}
		});
		((Button) findViewById(R.id.capture_property_exp_button)).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				dispPropertySlider(1031);
			}
		});
		((Button) findViewById(R.id.capture_property_iso_button)).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				dispPropertySlider(1026);
			}
		});		//	プロパティセレクターのMFボタン
		((ImageButton) findViewById(R.id.capture_property_mfset_button)).setOnClickListener(new OnClickListener(){	//	MF setting button
			public void onClick(View v) 
			{
				displayMFSetting();
			}
		});
		((ImageButton) findViewById(R.id.capture_property_drivemode_button)).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				dispPropertySlider(1025);
			}
		});
		((ImageButton) findViewById(R.id.capture_property_evfafmode_button)).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				dispPropertySlider(1294);
			}
		});

		((ImageButton) findViewById(R.id.capture_property_prev_button)).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				isEnablePropertyCtrlSelector(12);
				displayOptionLayout();
			}
		});
		((ImageButton) findViewById(R.id.capture_property_next_button)).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				isEnablePropertyCtrlSelector(13);
				displayOptionLayout();
			}
		});

		((ImageButton) findViewById(R.id.capture_property_slider_prev_button)).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				if (maPropertySelectorList.size() > 1) {
					int	nIndex = maPropertySelectorList.indexOf(mnDispPropertyType);
					if (nIndex != -1) {
						// Wraps forward, so with 4 entries index 3 goes to 0. Fewer than 2
						// entries, or a current type missing from the list, leaves the slider as
						// is.
						if (nIndex == maPropertySelectorList.size() - 1) {
							nIndex = 0;
						} else {
							nIndex++;
						}
						dispPropertySlider(maPropertySelectorList.get(nIndex));
					}
				}
			}
		});
		((ImageButton) findViewById(R.id.capture_property_slider_next_button)).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				if (maPropertySelectorList.size() > 1) {
					int	nIndex = maPropertySelectorList.indexOf(mnDispPropertyType);
					if (nIndex != -1) {
						// Wraps backward, so with 4 entries index 0 goes to 3.
						if (nIndex == 0) {
							nIndex = maPropertySelectorList.size() - 1;
						} else {
							nIndex--;
						}
						dispPropertySlider(maPropertySelectorList.get(nIndex));
					}
				}
			}
		});

		// mf option関連
		mfCmdIndicatorView = findViewById(R.id.capture_mf_cmd_send);
		MFIndicatorMark = findViewById(R.id.mf_indicator_mark);
		mfCmdIndicatorView.setVisibility(View.INVISIBLE);
		MFIndicatorMark.setVisibility(View.INVISIBLE);

		findViewById(R.id.capture_mf_near1_baloon).setVisibility(View.INVISIBLE);
		findViewById(R.id.capture_mf_near2_baloon).setVisibility(View.INVISIBLE);
		findViewById(R.id.capture_mf_near3_baloon).setVisibility(View.INVISIBLE);
		findViewById(R.id.capture_mf_far1_baloon).setVisibility(View.INVISIBLE);
		findViewById(R.id.capture_mf_far2_baloon).setVisibility(View.INVISIBLE);
		findViewById(R.id.capture_mf_far3_baloon).setVisibility(View.INVISIBLE);

		// Maps each MF button id to the id of its balloon; cleared first so repeated layout setup
		// starts from the same six entries.
		relatedBalloon.clear();
		relatedBalloon.put(R.id.capture_mf_near1_button, R.id.capture_mf_near1_baloon);
		relatedBalloon.put(R.id.capture_mf_near2_button, R.id.capture_mf_near2_baloon);
		relatedBalloon.put(R.id.capture_mf_near3_button, R.id.capture_mf_near3_baloon);
		relatedBalloon.put(R.id.capture_mf_far1_button, R.id.capture_mf_far1_baloon);
		relatedBalloon.put(R.id.capture_mf_far2_button, R.id.capture_mf_far2_baloon);
		relatedBalloon.put(R.id.capture_mf_far3_button, R.id.capture_mf_far3_baloon);

		((ImageButton) findViewById(R.id.capture_mf_near1_button)).setOnTouchListener(new DriveLensButtonTouchListener());
		((ImageButton) findViewById(R.id.capture_mf_near2_button)).setOnTouchListener(new DriveLensButtonTouchListener());
		((ImageButton) findViewById(R.id.capture_mf_near3_button)).setOnTouchListener(new DriveLensButtonTouchListener());
		((ImageButton) findViewById(R.id.capture_mf_far1_button)).setOnTouchListener(new DriveLensButtonTouchListener());
		((ImageButton) findViewById(R.id.capture_mf_far2_button)).setOnTouchListener(new DriveLensButtonTouchListener());
		((ImageButton) findViewById(R.id.capture_mf_far3_button)).setOnTouchListener(new DriveLensButtonTouchListener());

		// The preview view can be reused across layouts, and a View with a parent cannot be added
		// again, so it is detached first. Index 0 puts it beneath the overlay controls.
		if (mLivePreview.getParent() != null)
			((FrameLayout) mLivePreview.getParent()).removeView(mLivePreview);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		((FrameLayout) findViewById(R.id.capture_livepreview_layout)).addView(mLivePreview, 0, param);

		initMenu();

		findViewById(R.id.capture_property_movie_recording).setVisibility(View.INVISIBLE);
		//	mThumbnailの初期化
		Gallery gallery = (Gallery)findViewById(R.id.capture_thumbnail_gallery);
		gallery.setAdapter(mThumbnailGalleryAdapter);
		gallery.setSpacing(MyUtilLib.scrDPI(6));
		gallery.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Tapping the thumbnail that is already selected does nothing.
				if (mnSelectItemIndex != position) {
					if (mnDispThumbnaile != 2) {	//	ピクチャービューアが表示されていなければ表示する。
						mnDispThumbnaile = 2;
						displayOptionLayout();
					}

					mnSelectItemIndex = position;
					mThumbnailGalleryAdapter.notifyDataSetChanged();
					((Gallery)findViewById(R.id.capture_thumbnail_gallery)).invalidate();
					// Clears the slide view before it is notified, so the previous picture is not
					// shown for the new index.
					mSlideView.set_Image(0, null, true);	//	一旦クリアする
					mSlideView.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * When no camera is connected, the button is made visible and the flag stays false.
	 */
	void updateMFButtonVisibility()
	{
		int oldVisibility = findViewById(R.id.capture_property_mfset_button).getVisibility();
		int newVisibility = View.VISIBLE;
		mfMFButtonEnable = false;

		// カメラ接続中のみ判定する
		if (((TheApp)getApplication()).isCameraConnected()) {

			EOSProperty afModeProperty = EOSCore.getInstance().getConnectedCamera().getAFMode();
			int	nAfModeProperty = (afModeProperty != null && afModeProperty.getData() != null) ? ((Integer)afModeProperty.getData()).intValue() : 0;
			boolean	fIsMovieMode = false;
			EOSProperty EvfModeProperty = EOSCore.getInstance().getConnectedCamera().getEvfMode();
			// EvfModeが2ならムービーモード
			if (EvfModeProperty != null && ((Integer)EvfModeProperty.getData()).intValue() == 2)
				fIsMovieMode = true;

			int	nContinuousAf = 0;
			EOSProperty continuousAfProperty = EOSCore.getInstance().getConnectedCamera().getContinuousAf();
			if (continuousAfProperty != null && continuousAfProperty.getData() != null) 
				nContinuousAf = ((Integer)continuousAfProperty.getData()).intValue();

			int nMovieServoAf = 0;
			EOSProperty movieServoAfProperty = EOSCore.getInstance().getConnectedCamera().getMmovieServoAf();
			if (movieServoAfProperty != null && movieServoAfProperty.getData() != null)
				nMovieServoAf = ((Integer)movieServoAfProperty.getData()).intValue();

			// MFボタンを隠す条件
			// - リモートLVがOFF
			// - AFモードが3
			// - ムービー以外でcontinuous AFが有効
			// - ムービーでMovieServoAfが有効
			if (	(EOSCore.getInstance().getConnectedCamera().getLiveViewState().getRemoteState() == 0) ||
					(nAfModeProperty == 3) ||
					(!fIsMovieMode && nContinuousAf == 1) ||
					(fIsMovieMode && nMovieServoAf == 1) ) {
				newVisibility = View.GONE;
				
			} 
			// The flag holds only the camera conditions; the page check below can hide the button
			// without clearing it.
			mfMFButtonEnable = (newVisibility != View.GONE);

			// The button is shown only on selector page 0.
			if (mnPropertySelectorPage != 0) {
				newVisibility = View.GONE;
			}
		}

		// 設定が状態変化した場合にだけ変更
		if (oldVisibility != newVisibility)
			findViewById(R.id.capture_property_mfset_button).setVisibility(newVisibility);
	}

	void displayMFSetting()
	{
			mnDispThumbnaile = 0;
			mnDispProperty = 3;
			displayOptionLayout();
	}

	void dispPropertySlider(int inPropertyType)
	{
		PropertyControl	propCtr = mPropCtrlMap.get(inPropertyType);
		// The slider opens only for a property with at least one available value; otherwise the
		// display state is left as it was.
		if ((propCtr != null) && (propCtr.mProperty != null) && propCtr.mProperty.getAvailListCount() != 0) {
			mnDispThumbnaile = 0;
			mnDispProperty = 2;
			mnDispPropertyType = inPropertyType;

			displayOptionLayout();

			((CapturePropertySlider)findViewById(R.id.capture_property_slider)).setProperty(propCtr.mProperty);
		}
	}

}

package jp.co.fenrovex.ic.camcomapp.cw.rc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEventListener;
import java.util.List;
import java.util.Map;
import jp.co.fenrovex.ic.camcomapp.cw.rc.uiparts_zoom.ForDC_ZoomSlider;
import jp.co.fenrovex.ic.eos.eosremote.ForDC_MyUtilLib;

public abstract class CaptureActivity extends Activity implements EOSEventListener
				,PictureViewSlideView.IPictureViewSlideView ,CaptureReleaseButton.ICaptureReleaseButton
{
	//------------------------------------------------------------------------------
	// Data Member defines
	//------------------------------------------------------------------------------
	//---------------------
	// Member
	//---------------------
	private ForDC_TheApp			m_app = null;
	private Handler					mHandler;

	// liveview
	LivePreviewSurface				mLivePreview;

	// [PropertyControl]
 	@SuppressLint("UseSparseArrays")
	Map<Integer, PropertyControl>	mPropCtrlMap;

	private int						mnPropertySelectorPage;
	private List<Integer>			maPropertySelectorList;

	Integer							mnDispSliderPropID;

	ForDC_ZoomSlider				m_zoomSlider;
	private int []					m_arrLayoutAdjuster_zoomSlider_seekBarWidth;

	// Thumbnail Gallery
	ThumbnailGalleryAdapter			mThumbnailGalleryAdapter;

	// Pictureview SlideView
	PictureViewSlideView			mSlideView;

	Integer							mnDispProperty;
	Integer							mnDispInformation;
	Integer							mnPreviewAreaSize;
	Integer							mnRoateLock;
	Integer							mnBulbMode;
	Integer							mnDispThumbnaile;
	Integer							mnDispLivePreview;

	int								mnSelectItemIndex;

	// view
	private CaptureReleaseButton	mReleaseButton = null;

	private TextView				m_textView4MenuItem_rotateLock;

	// debug display
	private ViewGroup				m_vgDebugDisp;
	ToggleButton					m_toggleBtn4DbgLog;
	boolean							m_bDbgLogStat = false;

	//---------------------
	// Layout Parameter
	//---------------------
	private int						m_nNowLayoutIndex;


	//------------------------------------------------------------------------------
	// _initLayout__15s1duke
	//------------------------------------------------------------------------------
	private void _initLayout__15s1duke(){
		// Layout types are ordered, so every type from G15S1_DUKE upward gets these listeners.
		if( getLayoutType().asInt() < PropertyTable.e_UILayoutType.G15S1_DUKE.asInt() ){
			// not for G14.
			return;
		}

		// Block Touch event for under-layout UI.
		LinearLayout ll = (LinearLayout)findViewById( R.id.capture_property_select_layout );
		// Consuming every touch stops it from reaching the views underneath this layout.
		ll.setOnTouchListener(
			new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;	// for noDispatch
				}
			}
		);

		// +++  setListener  +++

		((Button)findViewById( R.id.capture_property_tv_button ))	// Tv
				.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispPropertySlider( 1030 );
			} } );

		((Button)findViewById( R.id.capture_property_av_button ))	// Av
				.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispPropertySlider( 1029 );
			} } );

		((Button)findViewById( R.id.capture_property_exp_button ))	// EvCompe
				.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispPropertySlider( 1031 );
			} } );

		((Button)findViewById( R.id.capture_property_iso_button ))	// ISO Sensitive
				.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispPropertySlider( 1026 );
			} } );

		((ImageButton)findViewById( R.id.capture_property_drivemode_button ))	// Drive-Mode & Timer-Function
				.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispPropertySlider( 1025 );
			} } );

		((ImageButton)findViewById( R.id.capture_property_evfafmode_button ))	// EVF:AF-Mode
				.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispPropertySlider( 1294 );
			} } );

		((ImageButton)findViewById( R.id.capture_property_strobe_button ))	// Strobe
				.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispPropertySlider( 16778753 );
			} } );

		((ImageButton)findViewById( R.id.capture_property_prev_button ))	// Prev-Page
				.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mode decides the page change, so prev and next reach the same page flip.
				isEnablePropertyCtrlSelector( 12 );	// change page
				displayOptionLayout();
			} } );

		((ImageButton)findViewById( R.id.capture_property_next_button ))	// Next-Page
				.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isEnablePropertyCtrlSelector( 13 );	// change page
				displayOptionLayout();
			} } );

		((ImageButton)findViewById( R.id.capture_property_slider_prev_button ))	// Prev-Prop
				.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With one entry or none there is nothing to step to. A slider property missing
				// from the list (indexOf gives -1) also does nothing.
				if (maPropertySelectorList.size() > 1) {

					int nIndex = maPropertySelectorList.indexOf( mnDispSliderPropID );

					if (nIndex != -1) {

						// Steps to the following entry and wraps from the last entry to the first.
						if (nIndex == maPropertySelectorList.size() - 1) {
							nIndex = 0;
						}
						else {
							nIndex++;
						}

						dispPropertySlider( maPropertySelectorList.get( nIndex ) );
					}
				}
			} } );

		((ImageButton)findViewById( R.id.capture_property_slider_next_button ))	// Next-Prop
				.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (maPropertySelectorList.size() > 1) {

					int nIndex = maPropertySelectorList.indexOf( mnDispSliderPropID );

					if (nIndex != -1) {

						// Steps to the preceding entry and wraps from the first entry to the last.
						if (nIndex == 0) {
							nIndex = maPropertySelectorList.size() - 1;
						}
						else {
							nIndex--;
						}

						dispPropertySlider( maPropertySelectorList.get( nIndex ) );
					}
				}
			} } );

		//---
	}


	//------------------------------------------------------------------------------
	// _initLayout__zoomSlider()
	//------------------------------------------------------------------------------
	private void _initLayout__zoomSlider() {
		// [Zoom Slider]Widgets
		int o_nRid = 0;
		o_nRid = R.id.rcuiparts_zoom;

		View viewTmp = findViewById( o_nRid );
		// If the view is missing or of another type, m_zoomSlider is not assigned and no layout
		// adjustment is made.
		if (  null == viewTmp
		   || !( viewTmp instanceof ForDC_ZoomSlider )
		) {
			return;
		}

		m_zoomSlider = (ForDC_ZoomSlider) viewTmp;

		//-------------------------
		// Layout Adjust
		//-------------------------
		// seek_bar Original-Width (for Code)
		int nWidth = m_arrLayoutAdjuster_zoomSlider_seekBarWidth[ m_nNowLayoutIndex ] ;
		nWidth = (nWidth * 2 + 1) / 2;
		m_zoomSlider.setLayout_seekBarWidth( nWidth );

		dispPropertyZoomSlider();
	}

	private void _initLayout__debugButton(){
		_initLayout__debugButton__logOnOff();
	}

	private void _initLayout__debugButton__logOnOff(){
		View viewTmp = findViewById( R.id.for_dc__capture_debug_button );
		if (  null == viewTmp
			|| !( viewTmp instanceof ToggleButton )
				) {
			return;
		}
		// m_bDbgLogStat lives in the activity, so a rebuilt layout picks up the last state chosen.
		m_toggleBtn4DbgLog = (ToggleButton) viewTmp;
		// The initial state is set before the listener is attached, so it triggers no callback.
		// The call below applies it explicitly.
		m_toggleBtn4DbgLog.setChecked( m_bDbgLogStat );
		m_toggleBtn4DbgLog.setOnCheckedChangeListener( new ToggleButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				m_bDbgLogStat = isChecked;
				_initLayout__debugButton__logOnOff_sub();
			}
		} );

		_initLayout__debugButton__logOnOff_sub();
	}

	private void _initLayout__debugButton__logOnOff_sub(){
		int		nPutLogFlag;
		if(m_bDbgLogStat){
			// Logging on passes this fixed flag set. Logging off passes no flags.
			nPutLogFlag = 0xfffffeff;
		}else{
			nPutLogFlag = 0x00000000;	// NONE
		}
		RC4CW.setOpt_debugLog( m_bDbgLogStat, nPutLogFlag );
		return;
	}

 	private void resizeLayoutForPortrait() {
	}

	private void resizeLayoutForLandscape() {

		// リリーズボタン
		FrameLayout layout4RelSw = (FrameLayout) findViewById(R.id.capture_release_sw_layout);
		FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) layout4RelSw.getLayoutParams();

		// Viewの再配置
		int iLayoutGravity;
		int iMargin4Top;
		if (ForDC_MyUtilLib.isTabletDevice()) {

			iLayoutGravity    = Gravity.CENTER;
			iMargin4Top       = ForDC_MyUtilLib.scrDPI( 0 );

		}
		else {

			// On non-tablets the existing gravity and margin are kept as they are.
			iLayoutGravity    = layoutParam.gravity;
			iMargin4Top       = layoutParam.topMargin;
		}

		layoutParam.gravity   = iLayoutGravity;
		layoutParam.topMargin = iMargin4Top;

	}

	private void lockScreenRotation() {

		// 0 releases the lock. 1 locks to portrait and 2 to landscape. Any other value keeps the
		// previous request, but the menu text still reads "off".
		if (mnRoateLock == 0) {

			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );
			m_textView4MenuItem_rotateLock.setText( R.string.Menu_Multi_RotateLockOn );
		}
		else {

			if (mnRoateLock == 1) {
				setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
			}
			else if (mnRoateLock == 2) {
				setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
			}
			m_textView4MenuItem_rotateLock.setText( R.string.Menu_Multi_RotateLockOff );
		}
	}

	//----------------------------------------------------------------------------
	// ライブビューのリモート状態の取得
	//----------------------------------------------------------------------------
	private int getLiveViewRemoteState(){
	    int nRemateState = 8;
        // This needs a connected camera. A USB connection selects 2 and any other connection keeps
        // 8.
        if ( EOSCore.getInstance().getConnectedCamera().isUsbConnected() ) {
        	nRemateState = 2;
        }
        return nRemateState;
	}

	//------------------------------------------------------------------------------
	// switchLivePreview
	//------------------------------------------------------------------------------
	private void switchLivePreview(
			int inSwitch, final boolean doRetry, final int in_nRCSessionID4Cmd
	) {


		// A lost connection forces the preview off and clears mnDispLivePreview, whatever inSwitch
		// asks for. A later request to turn it on then starts from the off state.
		if ( !m_app.isCameraConnected() ) {
			mnDispLivePreview = 0;
			if ( null != mLivePreview ) {
				mLivePreview.updateLivePreview();	// OFF
			}
		}
		else if ( mnDispLivePreview != inSwitch ) {

			if ( 1 == inSwitch ) {

				if( !isSameSession( in_nRCSessionID4Cmd ) ){
					return;
				}

				// liveview
				EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();
				boolean isCameraSync = false;
				// Concurrent app use is the only sync type that sets the sync flag for liveView.
				if( EOSCamera.EOSCameraAppSyncUseType.EOS_CAMERA_APP_CONCURRENT_USE == eosCam.getTypeOfCameraAppSyncUse() ){
					isCameraSync = true;
				}

				eosCam.liveView(
						true, getLiveViewRemoteState(), isCameraSync, false
						, new EOSCamera.EOSCompleteOperation() {

							@Override
							public void handleComplete(EOSError eosError) {
								// mnDispLivePreview is set only on success. A retry therefore
								// still sees a state that differs from inSwitch and reissues the
								// request.
								if ( eosError.getErrorID() == 0 ) {
									mnDispLivePreview = 1;
									mLivePreview.updateLivePreview();	// ON
								}
								else if ( eosError.getErrorID() == 129 ) {
									// Each retry reposts itself with the same arguments every 2000
									// ms. It stops only on success, on another error, or once the
									// session no longer matches.
									if( !isSameSession( in_nRCSessionID4Cmd ) ){
										// nothing to do.
									}else
									if( doRetry ){
										// retry.
										mHandler.postDelayed(
											new Runnable(){
												@Override
												public void run(){
													switchLivePreview(1, doRetry, in_nRCSessionID4Cmd);
												}
											}
											, 2000L
										);
									}
								}
							}
						}
				);
			}
			else{
				requestLvFinish( true, in_nRCSessionID4Cmd );
			}
		}
	}

	//------------------------------------------------------------------------------
	// initPropertyControlInfo
	//------------------------------------------------------------------------------
	private void initPropertyControlInfo(){

		// NOT First-Time.
		if ( mPropCtrlMap.size() > 0 ) {
			for (Map.Entry<Integer, PropertyControl> mapEntry : mPropCtrlMap.entrySet()) {
				PropertyControl entry = mapEntry.getValue();
				entry.refreshCache();
			}
			return;
		}

		// First-Time.
		DATA4PropCtrl arrDATA4PropCtrl[];

		if( getLayoutType() == PropertyTable.e_UILayoutType.G14S1 ){
			// g_arrDATA4PropCtrl__14sにて対応プロパティのみ取得
			arrDATA4PropCtrl = g_arrDATA4PropCtrl__14s1;
		}else{
			arrDATA4PropCtrl = g_arrDATA4PropCtrl__15s1duke;
		}

		int nCount = arrDATA4PropCtrl.length;
		for ( int i=0; i < nCount; i++ ) {
			DATA4PropCtrl data = arrDATA4PropCtrl[i];

			PropertyControl entry = data.createPropertyControl();		// Property:Constructor
			// Entries are keyed by property ID, so a duplicate ID in the table replaces the
			// earlier control.
			mPropCtrlMap.put( data.m_nPropID, entry );
		}
		return;
	}

	//------------------------------------------------------------------------------
	// updateCameraPropertyInfo
	//------------------------------------------------------------------------------
	private void updateCameraPropertyInfo(){

		for ( Map.Entry<Integer, PropertyControl> mapEntry : mPropCtrlMap.entrySet() ) {
			PropertyControl entry = mapEntry.getValue();
			entry.update();
		}
	}

	//------------------------------------------------------------------------------
	// updateReleaseSw
	//------------------------------------------------------------------------------
	private void updateReleaseSw()
	{
		Configuration config = getResources().getConfiguration();

		if ( mReleaseButton != null ) {

			int nDirect;
			int nButton;

			if ( config.orientation == Configuration.ORIENTATION_PORTRAIT ) {

				nDirect = 0;
				nButton = 0;

				if (mnPreviewAreaSize != 0) {
					nDirect = 1;
				}

				if (getStat4ReleaseMode() != 0) {
					nButton = 1;
				}
			}
			else {
				// Landscape
				nDirect = 2;		// 鉛直
				nButton = 0;

				if (getStat4ReleaseMode() != 0) {
					nButton = 1;
				}
			}

			// add Bulbing State.
			if ( (mnBulbMode == 0) && isBulbing() ) {
				nButton = 3;
			}

			// boxの縦横比
			mReleaseButton.setMode( nDirect, nButton );

			// boxの縦横を入れ替える
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mReleaseButton.getLayoutParams();
			if(lp != null)
			{
				lp.width  = mReleaseButton.getBackWidth();
				lp.height = mReleaseButton.getBackHeight();
				mReleaseButton.setLayoutParams( lp );
			}

			// ReleaseSw
			lp = (FrameLayout.LayoutParams) findViewById( R.id.capture_release_sw_layout ).getLayoutParams();
			lp.width  = FrameLayout.LayoutParams.WRAP_CONTENT;
			lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
			// Reset on every call so that a margin set for the portrait island does not carry over
			// into other modes.
			lp.rightMargin = 0;

			// 縦箱で、指でタッチする島型のとき、島をサムネイルボタンに突っ付ける
			if ( (nDirect == 1) && (nButton == 1) ) {

				// Half the gap between back width and back height. For example, a width of 200 and
				// a height of 120 give a margin of 40.
				lp.rightMargin = (mReleaseButton.getBackWidth() - mReleaseButton.getBackHeight()) / 2;
			}

			findViewById( R.id.capture_release_sw_layout ).setLayoutParams( lp );
		}
	}

	//------------------------------------------------------------------------------
	// isEnablePropertyCtrlSelector
	//------------------------------------------------------------------------------
	private boolean isEnablePropertyCtrlSelector(int nMode ) {

		if( getLayoutType() == PropertyTable.e_UILayoutType.G14S1 ){
			return isEnablePropertyCtrlSelector__14s1();
		}else{
			return isEnablePropertyCtrlSelector__15s1duke( nMode );
		}
	}

	/////////////////////
	// G14 (Page-Nothing)
	private boolean isEnablePropertyCtrlSelector__14s1() {

		boolean fEnable = false;

		if (mPropCtrlMap != null) {

			for (Map.Entry<Integer, PropertyControl> mapEntry : mPropCtrlMap.entrySet()) {

				PropertyControl propCtrl = mapEntry.getValue();
				if ( propCtrl.mSelectorView != null ){
					if( propCtrl.mSelectorView.getVisibility() == View.VISIBLE ){
						fEnable = true;
						break;
					}
				}
			}
		}

		return fEnable;
	}


	/////////////////////////
	// G15 Duke
	private boolean isEnablePropertyCtrlSelector__15s1duke( int nMode ) {

		// With no map, and for any mode not listed below, this returns true and leaves the page
		// unchanged.
		boolean fEnable = true;
		int     nPage0Count = 0;
		int     nPage1Count = 0;

		if (mPropCtrlMap != null) {
			// Property-Loop
			for ( Map.Entry<Integer, PropertyControl> entry : mPropCtrlMap.entrySet() ) {

				PropertyControl propCtrl = entry.getValue();

				// Only controls on page 0 or 1 that are marked for display are counted.
				// Integer.MIN_VALUE marks a control with no page.
				if ( (propCtrl.mnSelectorPage != Integer.MIN_VALUE) && (propCtrl.mfSelectorDisplay) ) {

					if ( propCtrl.mnSelectorPage == 0 ) {
						nPage0Count++;
					}
					else if ( propCtrl.mnSelectorPage == 1 ) {
						nPage1Count++;
					}
				}
			}
			// Property-Loop

			int nNextPage = mnPropertySelectorPage;

			if ( nMode == 0 ) {	// check exist:any page, first page preferred

				if ( nPage0Count > 0 ) {
					nNextPage = 0;
				}
				else if ( nPage1Count > 0 ) {
					nNextPage = 1;
				}
				else {
					fEnable = false;
				}
			}
			else if ( nMode == 10 ) {	// check exist:current-page ( called from displayCameraPropertyInfo() )

				if ( (mnPropertySelectorPage == 0) && (nPage0Count == 0) ) {
					fEnable = false;
				}
				else if ( (mnPropertySelectorPage == 1) && (nPage1Count == 0) ) {
					fEnable = false;
				}
			}
			else if ( nMode == 11 ) {	// check exist:current-page & auto change page

				if ( (nPage0Count == 0) && (nPage1Count == 0) ) {
					fEnable = false;
				}
				else {
					if ( (mnPropertySelectorPage == 0) && (nPage0Count == 0) ) {
						nNextPage = 1;
					}
					else if ( (mnPropertySelectorPage == 1) && (nPage1Count == 0) ) {
						nNextPage = 0;
					}
				}
			}
			else if ( (nMode == 12) || (nMode == 13) ) {	// change page ( called from onClick )

				if ( (mnPropertySelectorPage == 0) && (nPage1Count > 0) ) {
					nNextPage = 1;
				}
				else if ( (mnPropertySelectorPage == 1) && (nPage0Count > 0) ) {
					nNextPage = 0;
				}
			}
			else if ( nMode == 20 ) {	// is two or more pages ?

				// Each page counts once if it holds at least one control. For example, 3 controls
				// on page 0 and none on page 1 give 1 page, so the result is false.
				int nPageCount = (nPage0Count > 0 ? 1 : 0) + (nPage1Count > 0 ? 1 : 0);
				if ( nPageCount >= 2 ) {
					fEnable = true;
				}
				else {
					fEnable = false;
				}
			}
			else if( nMode == 21 ){		// is multi(plural) Ctrl.s in current-page?

				if( mnPropertySelectorPage==0 && nPage0Count<=1 ){
					fEnable = false;
				}else
				if( mnPropertySelectorPage==1 && nPage1Count<=1 ){
					fEnable = false;
				}
			}

			// The page changes only when the mode left fEnable true. displayCameraPropertyInfo
			// calls back in with mode 10, which never changes the page, so this cannot recurse
			// further.
			if ( fEnable && (nNextPage != -1) && (nNextPage != mnPropertySelectorPage) ) {

				mnPropertySelectorPage = nNextPage;
				displayCameraPropertyInfo();
			}
		}

		return fEnable;
	}

	//------------------------------------------------------------------------------
	// displayCameraPropertyInfo
	//------------------------------------------------------------------------------
	private void displayCameraPropertyInfo() {

		// The selector list is emptied before the controls redraw, and the prev/next handlers read
		// it afterwards.
		maPropertySelectorList.clear();

		// CameraInfo
		EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();

		int nVisibility = View.GONE;
		if ( (eosCam != null) && eosCam.isConnected() ) {
			nVisibility = View.VISIBLE;
		}
		findViewById(R.id.capture_information_layout).setVisibility(nVisibility);

		for ( Map.Entry<Integer, PropertyControl> mapEntry : mPropCtrlMap.entrySet() ) {
			PropertyControl entry = mapEntry.getValue();
			entry.displayControl();
		}

		if ( mnDispProperty != 0 ) {

			// Mode 10 only checks the current page and never switches it.
			Boolean fEnable = isEnablePropertyCtrlSelector( 10 );

			// With nothing selectable on the current page, the thumbnail and property panels are
			// closed together.
			if ( !fEnable ) {
				mnDispThumbnaile = 0;	// overwrite
				mnDispProperty   = 0;
				mnDispSliderPropID = 0xFFFF;
			}

			displayOptionLayout();
		}
	}


	//------------------------------------------------------------------------------
	// displayOptionLayout
	//------------------------------------------------------------------------------
	private void displayOptionLayout(){
		int nVisibility;

		// Gallery or PictureView
		nVisibility = mnDispThumbnaile == 0 ? View.INVISIBLE : View.VISIBLE;
		View view = findViewById( R.id.capture_thumbnail_layout );
		// Visibility is set only when it differs from the current value.
		if ( view.getVisibility() != nVisibility ) {
			view.setVisibility(nVisibility);
		}

		displayOptionLayout_sub__14s1();

		displayOptionLayout_sub__15s1duke();

		// Option
		nVisibility = (mnDispThumbnaile == 0 && mnDispProperty == 0 ? View.INVISIBLE : View.VISIBLE);
		view = findViewById( R.id.capture_option_layout );
		if ( view.getVisibility() != nVisibility ) {
			view.setVisibility( nVisibility );
		}

		updateThumbButtonImage();

		view = findViewById( R.id.capture_pictureview_layout );
		// Mode 2 puts the picture view in place of the live preview and suspends live view. Every
		// other mode restores the preview and clears the selected item.
		if ( mnDispThumbnaile == 2 ) {
			mLivePreview.setVisibility( View.INVISIBLE );	// hidden
			view.setVisibility( View.VISIBLE );
			mSlideView.setVisibility( View.VISIBLE );		// view

			setLiveViewModeSuspend();

		}else{
			mnSelectItemIndex = -1;

			mLivePreview.setVisibility( View.VISIBLE );		// view
			view.setVisibility( View.INVISIBLE );
			mSlideView.setVisibility( View.INVISIBLE );		// hidden

	 		setLiveViewModeNormal();
		}

		// Property, SetupMenu Button
		ImageButton imgBtn = (ImageButton) findViewById( R.id.capture_property_button );

		if ( mnDispProperty == 0 ) {
			imgBtn.setImageResource( R.drawable.setup );
			imgBtn.setBackgroundResource( R.drawable.cwrc_common_ctrl_btnbase_selector );
		}
		else {
			imgBtn.setImageResource( R.drawable.set_return );
			imgBtn.setBackgroundResource( R.drawable.cwrc_common_ctrl_btnbase_back_selector  );
		}

		int nVisibilityTL;
		int nVisibilityTR;
		int nVisibilityC;
		int nVisibilityB;

		nVisibilityTL = (mnDispThumbnaile == 2 ? View.GONE : View.VISIBLE);
		// Information panels are hidden in picture view. Mode 2 of mnDispInformation also shows
		// the left column, and the right panel is always hidden.
		nVisibilityTR = ((mnDispThumbnaile != 2) && (mnDispInformation != 0) ? View.VISIBLE : View.GONE);
		nVisibilityC  = ((mnDispThumbnaile != 2) && (mnDispInformation == 2) ? View.VISIBLE : View.GONE);
		nVisibilityB  = ((mnDispThumbnaile != 2) && (mnDispInformation != 0) ? View.VISIBLE : View.GONE);

		findViewById( R.id.capture_information_layout_top_left ).setVisibility( nVisibilityTL );
		findViewById( R.id.capture_information_layout_top_right ).setVisibility( nVisibilityTR );
		findViewById( R.id.capture_information_layout_left ).setVisibility( nVisibilityC );
		findViewById( R.id.capture_information_layout_right ).setVisibility( View.GONE );
		findViewById( R.id.capture_information_layout_bottom ).setVisibility( nVisibilityB );

		//---------------------
		// debug Display
		//---------------------
		if(RC4CW.isDEBUG()){
			int i = ( mnDispInformation == 0
					? View.GONE : View.VISIBLE );
			m_vgDebugDisp.setVisibility( i );
		}

		mThumbnailGalleryAdapter.notifyDataSetChanged();

		((Gallery)findViewById( R.id.capture_thumbnail_gallery )).invalidate();
	}

}

/*
 * Shows one camera capture property as a picker and writes the user's choice back to the connected
 * camera. The picker is either a Gallery slider whose cells are slices of one pre-drawn strip
 * bitmap, or a row of up to ten image buttons in a horizontal scroll view. setProperty is the
 * entry point. When the property id or its available-value list changes, it rebuilds three
 * parallel lists, picks the picker type and cell width, and redraws; otherwise it only moves the
 * selection to the incoming value. Each user action goes through execAsyncPositionChange, which
 * feeds one shared AsyncUpdateOperation that waits while a finger is on the gallery and for 200 ms
 * of quiet before onPostExecute sends the value to the camera; if the camera reports an error,
 * refrectCameraProperty resets the picker from mEOSProperty.
 */
package jp.co.fenrovex.ic.camcomapp.cw.rc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSProperty;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.camcomapp.cw.rc.aesdk_util.EOSPropUtil;
import jp.co.fenrovex.ic.eos.eosremote.ForDC_MyUtilLib;

//---------------------------------------------------------
//スライドメニュークラス
//---------------------------------------------------------
public class CapturePropertySlider extends FrameLayout {
	/**
	 * Values of mnSelectorType: the slider is used for Tv, Av, exposure compensation and ISO, and
	 * the icon row for the other cases listed in setProperty's switch.
	 */
	final int ITEM_SELECT_SLIDER	= 0;
	final int ITEM_SELECT_ICON		= 1;
	/**
	 * Quiet period: the background wait in AsyncUpdateOperation ends only after this many
	 * milliseconds pass with no call to updateCurrentTime.
	 */
	private final int CAMERA_ACCESS_DELAY_MS = 200;
	
	Context mContext;
	
	/**
	 * The ten icon-mode buttons, indexed like maItemValueList; icon mode shows at most ten values
	 * because its loops stop at 10.
	 */
	int[] ids = {
			R.id.ImageButton00, R.id.ImageButton01, R.id.ImageButton02, R.id.ImageButton03
			, R.id.ImageButton04, R.id.ImageButton05, R.id.ImageButton06, R.id.ImageButton07
			, R.id.ImageButton08, R.id.ImageButton09	
			};
	
	/**
	 * Bound to the thread that builds this view, so runnables posted from the camera completion
	 * callback and the delayed scroll in selectItemSlider run on that thread's looper.
	 */
	private Handler mHandler;
	
	SliderGalleryAdapter mSliderGalleryAdapter;
	
	/**
	 * Id of the property on screen, set to 0 by clear(); isSliderChanged compares it with the
	 * incoming id to decide on a full rebuild.
	 */
	Integer mnPropertyId;
	EOSProperty mEOSProperty;
	
	// バーのアイテム間隔
	final int ITEM_WIDTH_TV = 20;
	final int ITEM_WIDTH_AV = 18;
	final int ITEM_WIDTH_EXP = 24;
	final int ITEM_WIDTH_ISO = 36;

	
	// 実際に使用されるアイテム間隔
	int mnItemWidth = 0;

	
	/**
	 * Parallel lists filled together in setProperty; at index i they hold the camera value, the
	 * label drawn under tick i on the strip (empty gives a grey unlabelled tick) and the caption
	 * text for selection i.
	 */
	List<Integer> maItemValueList;
	List<String> maItemShortStringList;
	List<String> maItemLongStringList;
	
	/**
	 * All slider cells side by side, each scrDPI(mnItemWidth) wide; null when there are no items
	 * or the width is 0, and getView then leaves the cells blank.
	 */
	Bitmap mSliderBitmap;
	
	/**
	 * Index into maItemValueList; in icon mode it can be -1 when the camera's value is not in the
	 * list.
	 */
	int mnSelect;
	int mnSelectorType = ITEM_SELECT_SLIDER;		// 0:スライダー型 1:アイコン型
	
	/**
	 * At most one pending write at a time; started by execAsyncPositionChange and cleared by
	 * onPostExecute, onCancelled or setProperty.
	 */
	AsyncUpdateOperation asyncUpdateOperation = null;
	
	//-----------------------------------------------------
	// スライドメニュー用アイテム
	//-----------------------------------------------------
	public class SliderGalleryAdapter extends BaseAdapter {

		// コンストラクタ
		public SliderGalleryAdapter() {
		}


		// Galleryアイテムの数
		@Override
		public int getCount() {
			// Zero before the first setProperty or after clear(), which leaves the gallery empty.
			return maItemValueList.size();
		}

		/**
		 * Returns the long label that updateSelectText shows as the caption; the index must lie
		 * inside the list.
		 */
		@Override
		public Object getItem(int position) {
			// ロングバージョンを表示
			return maItemLongStringList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Must match the cell width used in createSliderBackBitmap, or the slices taken below
			// would not line up with the ticks.
			int wi = ForDC_MyUtilLib.scrDPI(mnItemWidth);
			int hi = ForDC_MyUtilLib.scrDPI(46); 
			
			if(convertView == null)
			{
				convertView = new View(mContext);
				convertView.setLayoutParams(new Gallery.LayoutParams( wi, hi));
			}
			
			// A fresh bitmap is made on every call, so a recycled view never keeps a stale slice.
			Bitmap bmpBackground = Bitmap.createBitmap(wi, hi, Bitmap.Config.ARGB_8888);
			
			if(bmpBackground != null)
			{
		        if(mSliderBitmap != null)
		        {
		        	Canvas canvas = new Canvas(bmpBackground); 
			        
			        Rect rcSrc = new Rect(0, 0, wi, hi);
			        Rect rcDst = new Rect(0, 0, wi, hi);

			        // Cell n starts at n*wi in the strip; for example, position 3 with wi 40
			        // copies x 120 to 160.
			        rcSrc.offset(wi * position, 0);
			        
			        canvas.drawBitmap(mSliderBitmap, rcSrc, rcDst, null);
		        }
		        
		        // With no strip, the new transparent bitmap still becomes the background, giving a
		        // blank cell.
		        convertView.setBackgroundDrawable(new BitmapDrawable(bmpBackground));
			}

			return convertView;
		}
		
	}
	
	//-----------------------------------------------------
	// スライドバーのクリックイベントからのカメラ操作完了待ちキュー
	//-----------------------------------------------------
	public class AsyncUpdateOperation extends AsyncTask<Integer, Void, Void> {
		
		/**
		 * Mode 1 means a finger is down on the gallery and holds the task open, and 2 marks the
		 * release; mnParam is the target index, with -1 meaning none yet.
		 */
		volatile int mnMode;			// 0:そのまま 1:直接操作 2:操作終了
		volatile int mnParam;
		/**
		 * Time of the last update; the quiet period is counted from here.
		 */
		volatile long nStartTime;

		AsyncUpdateOperation()
		{
			// This call only clears mnParam and stamps the time; the assignments below then set
			// all three fields explicitly.
			updateCurrentTime(0,-1);
			
			mnMode = 0;
			mnParam = -1;
			nStartTime = System.currentTimeMillis();
		}
		
	    @Override
	    protected Void doInBackground(Integer... params) {
	    	// Polls every 10 ms and ends only when no finger is down, a target is set and 200 ms
	    	// have passed since the last update; a selection at t=0 followed by another at t=150
	    	// moves the end to t=350.
	    	while(!isCancelled() && 
	    			((mnMode == 1) || (mnParam == -1) || (System.currentTimeMillis() < (nStartTime + CAMERA_ACCESS_DELAY_MS)))
	    			)
	    	{
	    		try 
	    		{
	    			// cancel(true) interrupts this sleep; the exception is swallowed and
	    			// isCancelled() then ends the loop.
	    			Thread.sleep(10L);
	    		}
	    		catch(Exception e)
	    		{
	    			
	    		}
	    	}
	    	return null;
	    }

	    /**
	     * An nMode of 0 keeps the mode and an nParam of -999 keeps the target, so a caller can
	     * change one field alone; every call resets the timestamp, restarting the quiet period.
	     */
	    void updateCurrentTime(int nMode, int nParam)
	    {
			if(nMode != 0 )
			{
				mnMode = nMode;
			}
			if(nParam != -999)
			{
				mnParam = nParam;
			}
			nStartTime = System.currentTimeMillis();
	    }
	    
	    @Override
	    protected void onCancelled()
	    {
			// Clears the shared reference only if it still points here, so a newer task started in
			// the meantime is not lost.
			if(asyncUpdateOperation == this)
			{
				asyncUpdateOperation = null;
			}

			mnParam = -1;
			nStartTime = System.currentTimeMillis();
	    }

	    @Override
	    protected void onPostExecute(Void v) { 	
	    	// Cleared first so the next user action starts a new task.
	    	asyncUpdateOperation = null;
	    	
	    	// A value of -1 means no target was recorded, so nothing is applied.
	    	if(mnParam != -1)
	    	{
	    		mnSelect = mnParam;

	    		//ずれを補正
	    		if(((Gallery)findViewById(R.id.capture_property_slider_gallery)).getSelectedItemPosition() != mnParam)
	    		{
	    			updateSelectText(mnSelect);
	    			if(((Gallery)findViewById(R.id.capture_property_slider_gallery)).getSelectedItemPosition() != mnSelect)
	    			{
	    				((Gallery)findViewById(R.id.capture_property_slider_gallery)).setSelection(mnSelect);
	    			}
	    		}

				// カメラへユーザー操作(プロパティ変更)を反映
				if(EOSCore.getInstance().getConnectedCamera() != null
						&& EOSCore.getInstance().getConnectedCamera().isConnected())
				{
					// The Integer.MIN_VALUE passed in is also rejected here, as are counts of zero
					// or less, and mnSelect must fall inside the camera's list before that list is
					// indexed.
					int nCount = EOSPropUtil.getAvailListCount(mEOSProperty, Integer.MIN_VALUE);
					if(nCount != Integer.MIN_VALUE && nCount > 0 && mnSelect < nCount)
					{
						Object selectObject = mEOSProperty.getAvailList().get(mnSelect);
						int nValue = EOSPropUtil.getData_asInt(mEOSProperty, Integer.MIN_VALUE);
						// Writes only when the chosen value differs from the property's current
						// data, so re-selecting the value the property already holds sends
						// nothing.
						if(selectObject != null && nValue != ((Integer)selectObject).intValue())
						{
							// Sent as a UINT32 with the same property id; on a non-zero error id
							// the callback posts refrectCameraProperty to mHandler, so the picker
							// returns to the value in mEOSProperty.
							EOSCore.getInstance().getConnectedCamera().setPropertyData(
								EOSProperty.newInstanceProperty(mEOSProperty.getPropertyID(),
									EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32, selectObject), false
								, new EOSCamera.EOSCompleteOperation() {
								@Override
								public void handleComplete(EOSError error) {
									int	nID = error.getErrorID();
									
									if(nID != 0) {
										mHandler.post(new Runnable() {
											public void run()
											{
												refrectCameraProperty();
											}
										});
									}
								}
								});
						}
					}
				}
	    	}
	    }
	}

	// コンストラクタ
	// ＜引数＞
	//  context : コンテキスト
	//  attrs   : 属性
	public CapturePropertySlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		
        mContext = context;
        
        mHandler = new Handler();
        mSliderGalleryAdapter = new SliderGalleryAdapter();
        
        mnPropertyId = 0; 
        mEOSProperty = null;

        maItemValueList = new ArrayList<Integer>();
        maItemShortStringList = new ArrayList<String>();
        maItemLongStringList = new ArrayList<String>();
        
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // レイアウトのｲﾝﾌﾚｰﾄｳ(記述されたレイアウトを本来のﾃﾞｻﾞｲﾝﾋﾞｭｰとしてｲﾝｽﾀﾝｽ化)
        View layout = inflater.inflate(R.layout.cw_rc__capture_property_slider , null);
        addView(layout);	

        // タッチイベントを下に通さない
        FrameLayout information = (FrameLayout)layout.findViewById(R.id.capture_property_slider_info_layout);
        information.setOnTouchListener(new View.OnTouchListener() {
        	@Override
        	public boolean onTouch(View v, MotionEvent event) {
        		return true;
        	}
		});

        // Kept in m_gallery4Slider so that onDetachedFromWindow can release it.
        Gallery gallery = (Gallery)layout.findViewById(R.id.capture_property_slider_gallery);
        m_gallery4Slider = gallery;
        
        // No gap between cells, so adjacent strip slices join into one continuous bar.
        gallery.setSpacing(0);
        gallery.setAnimationDuration(10);
        gallery.setAdapter(mSliderGalleryAdapter);
        
        // 選択カーソル更新
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View view, int nPos, long id) {
				// The caption follows the gallery at once, while the camera write waits in the
				// async task.
				updateSelectText(nPos);

				// 一時的にフラグをセットした後に処理する
				execAsyncPositionChange(0, nPos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
        	
        });
        
        gallery.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Down (mode 1, target -1) holds any pending write and drops its target; up or
				// cancel (mode 2, -999) releases the hold, so only a selection made after the
				// press gets sent.
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						execAsyncPositionChange(1, -1);
						break;
						
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						execAsyncPositionChange(2, -999);
						break;
				}
				
				// Returning false lets the Gallery still handle the scroll and fling.
				return false;
			}
		});
        
        mnViewWidth = 0;
        ViewTreeObserver viewTreeObserver = this.getViewTreeObserver();
        // Both branches keep a reference to the listener, so onDetachedFromWindow can remove it.
        if(! RC4CW.DEF_BRANCH_CC100AndroidBetaAPL052)
        {
	        viewTreeObserver.addOnGlobalLayoutListener(m_listener4GlobalLayout = new ViewTreeObserver.OnGlobalLayoutListener()
	        {
				@Override
				public void onGlobalLayout()
				{
					// 複数回コールされることがあるので、初回のみ処理
					if(mnViewWidth <= 0 && getWidth() > 0)
					{
						mnViewWidth = getWidth();
						int nViewWidth = getWidth();
						int nSettingScreenWidth = ForDC_MyUtilLib.scrDPI(52);
						// Example: a width of 1080 with scrDPI(52) equal to 156 gives each side
						// text view (1080-156)/2 = 462, leaving exactly scrDPI(52) between them.
						int nViewWidthHalf = (nViewWidth - nSettingScreenWidth) / 2;
		            	
		        		// 左
				        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)findViewById(R.id.TextView01).getLayoutParams();
			        	lp.width = nViewWidthHalf;
			        	findViewById(R.id.TextView01).setLayoutParams(lp);

		            	// 右
		        		lp = (LinearLayout.LayoutParams)findViewById(R.id.TextView02).getLayoutParams();
			        	lp.width = nViewWidthHalf;
			        	findViewById(R.id.TextView02).setLayoutParams(lp);
			        	
					}
				}
	        });
        }
        else
        {
	        m_listener4GlobalLayout =
	        		new ViewTreeObserver.OnGlobalLayoutListener()
	        {
				@Override
				public void onGlobalLayout()
				{
					// 複数回コールされることがあるので、初回のみ処理
					if(mnViewWidth <= 0 && getWidth() > 0)
					{
						mnViewWidth = getWidth();
						int nViewWidth = getWidth();
						int nSettingScreenWidth = ForDC_MyUtilLib.scrDPI(52);
						// Same sizing as the other branch: the two side views split whatever width
						// is left after scrDPI(52).
						int nViewWidthHalf = (nViewWidth - nSettingScreenWidth) / 2;
		            	
		        		// 左
				        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)findViewById(R.id.TextView01).getLayoutParams();
			        	lp.width = nViewWidthHalf;
			        	findViewById(R.id.TextView01).setLayoutParams(lp);

		            	// 右
		        		lp = (LinearLayout.LayoutParams)findViewById(R.id.TextView02).getLayoutParams();
			        	lp.width = nViewWidthHalf;
			        	findViewById(R.id.TextView02).setLayoutParams(lp);
			        	
					}
				}
	        };
	        viewTreeObserver.addOnGlobalLayoutListener(m_listener4GlobalLayout);
        }
	}
	private Gallery m_gallery4Slider;
    private ViewTreeObserver.OnGlobalLayoutListener m_listener4GlobalLayout;
	/**
	 * Width recorded at the first layout with a non-zero width; once it is set, later layout
	 * callbacks do nothing.
	 */
	int mnViewWidth = 0x0;

	
    /**
     * Starts the shared task only if none is pending, then applies nMode and inPosition to it;
     * THREAD_POOL_EXECUTOR lets it run alongside other AsyncTasks instead of queuing on the
     * default serial executor.
     */
    void execAsyncPositionChange(int nMode, int inPosition)
    {
        if(asyncUpdateOperation == null)
        {
        	asyncUpdateOperation = new AsyncUpdateOperation();
        	asyncUpdateOperation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Integer[])null);
        }
        asyncUpdateOperation.updateCurrentTime(nMode, inPosition);
    }
	
	/**
	 * For a label L the caption reads [ L ]; inSelect must be a valid index, because getItem reads
	 * the list directly.
	 */
	void updateSelectText(int inSelect)
    {
		String strText = (String)mSliderGalleryAdapter.getItem(inSelect);
        if(strText != null)
        {
        	((TextView)findViewById(R.id.capture_property_slider_item_text)).setText("[ " +strText + " ]");
        }
    }
	
	/**
	 * Empties the lists and the stored property; mnSelect, mnSelectorType and mnItemWidth keep
	 * their values.
	 */
	void clear()
	{
		mEOSProperty = null;
		mnPropertyId = 0;
		maItemValueList.clear();
		maItemShortStringList.clear();
		maItemLongStringList.clear();

	}

	/**
	 * Asks for a full rebuild when the id differs, when the available count differs from the list
	 * size, or when any value differs at the same index; the same values in a new order also count
	 * as a change.
	 */
	boolean isSliderChanged(EOSProperty iProperty)
	{
		boolean bChanged = false;

		if(mnPropertyId != iProperty.getPropertyID())
		{
			bChanged = true;
		}
		else
		{
			int nCount = EOSPropUtil.getAvailListCount(iProperty, Integer.MIN_VALUE);
			if(maItemValueList == null || maItemValueList.size() != nCount)
			{
				bChanged = true;
			}
			else
			{
				ArrayList<Object> lstAvail = iProperty.getAvailList();
				
				for(int i=0 ; i<nCount ; i++)
				{
					if(!maItemValueList.get(i).equals((Integer)lstAvail.get(i)))
					{
						bChanged = true;
						break;
					}
				}
			}
		}

		return bChanged;
	}
	
	void setProperty(EOSProperty iProperty)
	{
		// スライダーの更新発生を判定
		if(isSliderChanged(iProperty) )
		{
			// 非同期更新を停止
			if(asyncUpdateOperation != null)
			{
				// The target is cleared before cancel(true), so nothing from this task gets
				// applied; the cancel also interrupts its sleep.
				asyncUpdateOperation.mnParam = -1;
				asyncUpdateOperation.cancel(true);
				asyncUpdateOperation = null;
			}
			
			// リストをクリア
			clear();
		
			// 変更を記憶
			mEOSProperty = iProperty;
			mnPropertyId = iProperty.getPropertyID();
			
			// アイテムを作成
			int nCount = EOSPropUtil.getAvailListCount(iProperty, Integer.MIN_VALUE);
			int nValue = EOSPropUtil.getData_asInt(iProperty, Integer.MIN_VALUE);
			
			for(int i=0 ; i<nCount ; i++)
			{
				int nAvailValue = EOSPropUtil.getAvailDataAtIndex_asInt(iProperty, i,  Integer.MIN_VALUE);
				maItemValueList.add(nAvailValue);
				maItemShortStringList.add(PropertyTable.getPropertyValueSliderString(mnPropertyId, nAvailValue));
				maItemLongStringList.add(PropertyTable.getPropertyValueStringLong(mnPropertyId, nAvailValue));
				
				// mnSelect ends on the last index whose value equals the current data; if no value
				// matches, it keeps its previous value and is clamped below.
				if(nValue == nAvailValue)
				{
					mnSelect = i;
				}
			}
			
			// Clamps into range: with 5 items a leftover 7 becomes 4, and an empty list gives
			// max(0, -1) = 0.
			mnSelect = Math.max(0, Math.min(maItemValueList.size() -1, mnSelect));
			
			// スライドメニューか、アイテムフォーカスかを作成
			int resId = 0;
			mnSelectorType = ITEM_SELECT_SLIDER;
			
			switch(mnPropertyId)
			{
				case EOSProperty.EOS_PropID_Tv:
					resId = R.drawable.set_tv;
					mnItemWidth = ITEM_WIDTH_TV;
					break;
				case EOSProperty.EOS_PropID_Av:
					resId = R.drawable.set_av;
					mnItemWidth = ITEM_WIDTH_AV;
					break;
				case EOSProperty.EOS_PropID_ExposureCompensation:
					resId = R.drawable.set_comp;
					mnItemWidth = ITEM_WIDTH_EXP;
					break;
				case EOSProperty.EOS_PropID_ISOSpeed:
					resId = R.drawable.set_iso;
					mnItemWidth = ITEM_WIDTH_ISO;
					break;
				case EOSProperty.EOS_PropID_DriveMode:
				case EOSProperty.EOS_PropID_AFMode:
				case EOSProperty.EOS_PropID_Evf_AFMode:
				case 16778753:
					resId = R.drawable.set_iso;
					// Icon cells store scrDPI(52) directly, the same step that selectItemSlider
					// uses for scroll offsets.
					mnItemWidth = ForDC_MyUtilLib.scrDPI(52);
					mnSelectorType = ITEM_SELECT_ICON;
					break;
				default:
					assert(false);
					// Any other id gets no image and a width of 0, so createSliderBackBitmap
					// leaves no strip.
					resId = 0;
					mnItemWidth = 0;
					break;
			}

			((ImageView)findViewById(R.id.capture_property_slider_item_image)).setImageResource(resId);
			
			if(mnSelectorType == ITEM_SELECT_SLIDER)
			{
				findViewById(R.id.capture_property_slider_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.capture_property_item_layout).setVisibility(View.INVISIBLE);

				// バーイメージを更新
				createSliderBackBitmap();
				// With an empty list mnSelect is 0 but is not a valid index, so the caption is
				// skipped.
				if(mnSelect < maItemValueList.size())
				{
					updateSelectText(mnSelect);
				}
								
				if(asyncUpdateOperation == null)
				{
					((Gallery)findViewById(R.id.capture_property_slider_gallery)).setSelection(mnSelect);
				}
				
				// Makes the gallery request its cells again, which now slice the new strip.
				mSliderGalleryAdapter.notifyDataSetChanged();
			}
			else if(mnSelectorType == ITEM_SELECT_ICON)
			{
				findViewById(R.id.capture_property_slider_layout).setVisibility(View.INVISIBLE);
				
				// サイズが確定している場合のみ表示する
				if(findViewById(R.id.capture_property_item_layout).getMeasuredWidth() != 0)
				{
					findViewById(R.id.capture_property_item_layout).setVisibility(View.VISIBLE);
				}
				
				// Buttons past nCount are set to GONE, so the row holds only real choices.
				for(int i=0 ; i<10  ; i++)
				{
					ImageButton imgaeButton = (ImageButton)findViewById(ids[i]);
					if(i < nCount)
					{
						imgaeButton.setVisibility(View.VISIBLE);
						
						// nValue is reused here for the value of button i; the camera's current
						// value is not read after this point.
						nValue = EOSPropUtil.getAvailDataAtIndex_asInt(iProperty, i, Integer.MIN_VALUE);	
						int resID = PropertyTable.getPropertyValueSliderButtonImage(mnPropertyId, nValue);
						imgaeButton.setImageResource(resID);
						
						final int position = i;
						imgaeButton.setOnClickListener(new View.OnClickListener(){
							
							@Override
							public void onClick(View v) {
								// Highlights the button first, then schedules the camera write the
								// same way a gallery selection does.
								selectItemSlider(position);

								// 一時的にフラグをセットした後に処理する
								execAsyncPositionChange(0, position);
								}
						});
					}
					else
					{
						// 使わないボタンは非表示にする
						imgaeButton.setVisibility(View.GONE);
					}
				}
				
				// 選択中のアイテムにフォーカス
				selectItemSlider(mnSelect);
			}
		}
		else
		{
			if(mnSelectorType == ITEM_SELECT_SLIDER)
			{
				Integer aInt = (Integer)iProperty.getData();
				// indexOf returns -1 when the value is not in the list, and then nothing is
				// scheduled.
				Integer nValue = maItemValueList.indexOf(aInt);
				
				if((nValue != -1) && (((Gallery)findViewById(R.id.capture_property_slider_gallery)).getSelectedItemPosition() != nValue))
				{
					// Scheduled with mode 0, so a finger held on the gallery still delays it;
					// onPostExecute then moves the gallery to this index.
					execAsyncPositionChange(0, nValue);
				}
			}
			else if(mnSelectorType == ITEM_SELECT_ICON)
			{
				// Gives -1 when the value is missing, which leaves every button unhighlighted.
				mnSelect = maItemValueList.indexOf((Integer)iProperty.getData());
				selectItemSlider(mnSelect);
			}
		}
	}
	
	void createSliderBackBitmap()
	{
		// Draws every tick and label once into mSliderBitmap, which getView then cuts into cells;
		// it needs the lists and mnItemWidth already set for the new property.
		int nCount = maItemValueList.size();
		int wi = ForDC_MyUtilLib.scrDPI(mnItemWidth);
		int hi = ForDC_MyUtilLib.scrDPI(46); 

		// Without items or item width there is no strip, because Bitmap.createBitmap rejects a zero width.
		if(nCount <= 0 || wi <= 0)
		{
			mSliderBitmap = null;
			return;
		}
		// One cell of width wi per item, in list order, to match the slices in getView.
		mSliderBitmap = Bitmap.createBitmap(wi*nCount, hi, Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(mSliderBitmap); 
		
		canvas.drawColor(Color.argb(0, 0, 0, 0));
		
		for(int i=0 ; i<nCount ; i++)
		{
			// Cell i starts at x = i*wi; with wi 40, the third item (i=2) is drawn at 80.
			this.drawSingleItem(canvas, i, i*wi, 0, wi, hi, nCount);
		}
		
	}
	
	void drawSingleItem(Canvas canvas, int position, int px, int py, int wi, int hi, int nTotal)
	{
		// Each cell gets a vertical tick at its center, running from scrDPI(24) to scrDPI(4) above
		// the bottom; a non-empty short label adds a bold centered label above the tick.
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		
		if(maItemShortStringList.get(position).isEmpty() == true)
		{
			// 表示文字列のない項目はグレーで描画
			paint.setColor(Color.rgb(128, 128, 128));
			paint.setStrokeWidth(2);
		}
		else
		{
			paint.setColor(Color.rgb(255, 255, 255));
			paint.setStrokeWidth(3);
		
			Paint paintText = new Paint();
			paintText.setAntiAlias(true);
			paintText.setTextSize(ForDC_MyUtilLib.scrDPI(12)); 
			paintText.setTypeface(Typeface.DEFAULT_BOLD);
			paintText.setTextAlign(Paint.Align.CENTER);
			
			paintText.setColor(Color.rgb(255, 255, 255));
	
			Paint.FontMetrics fontMetrics = paintText.getFontMetrics();
			
			float text_wi = paintText.measureText(maItemShortStringList.get(position));
			float draw_px = wi/2.0f;
			// ascent is negative, so the baseline sits above the top of the tick by the font's
			// ascent and the text clears the tick.
			float draw_py = py + hi - ForDC_MyUtilLib.scrDPI(24) + fontMetrics.ascent;
			
			// Only the outer labels are clamped: with wi 40 and a label 50 wide, the last one is
			// centered at 15 instead of 20 so it ends at 40, and the first at 25 so it starts at
			// 0.
			if(position == nTotal -1)
			{
				if(draw_px+text_wi/2.0f > wi)
				{
					//　右端の値はオーバーしないようにする
					draw_px =(float) wi - (text_wi/2.0f);
				}
			}

			if(position == 0)
			{
				if(draw_px-text_wi/2.0f < 0)
				{
					//左端
					draw_px = text_wi/2.0f;
				}
			}
	
			canvas.drawText(maItemShortStringList.get(position), px + draw_px, draw_py, paintText);
		}
	
		canvas.drawLine(px + wi/2, py + hi - ForDC_MyUtilLib.scrDPI(24), px + wi/2, py + hi - ForDC_MyUtilLib.scrDPI(4), paint);
	}
	
	//------------------------------------------------
	// UI側のプロパティ表示を撮影モデル側に合わせる
	//------------------------------------------------
	void refrectCameraProperty()
	{
		// Resyncs from the stored mEOSProperty. mnSelect becomes the first index that matches its
		// current data, or stays unchanged if none matches, and then the caption and gallery, or
		// the icon highlight, are set directly.
		int nCount = EOSPropUtil.getAvailListCount(mEOSProperty, Integer.MIN_VALUE);
		int nValue = EOSPropUtil.getData_asInt(mEOSProperty, Integer.MIN_VALUE);
		
		for(int i=0 ; i<nCount ; i++)
		{
			int nAvailValue = EOSPropUtil.getAvailDataAtIndex_asInt(mEOSProperty, i, Integer.MIN_VALUE);
			
			if(nValue == nAvailValue)
			{
				mnSelect = i;
				break;
			}
		}
		
		if(mnSelectorType == ITEM_SELECT_SLIDER)
		{
			updateSelectText(mnSelect);
			((Gallery)findViewById(R.id.capture_property_slider_gallery)).setSelection(mnSelect);
		}
		else if(mnSelectorType == ITEM_SELECT_ICON)
		{
			selectItemSlider(mnSelect);
		}
		
	}

	// ICON型選択肢のフォーカス指定
	void selectItemSlider(int nSelect)
	{
		// Only the first min(10, list size) buttons are styled; INVISIBLE ones are skipped, but
		// GONE ones are not.
		for(int i=0 ; i<10 ; i++)
		{
			if(i < maItemValueList.size())
			{
				ImageButton imgaeButton = (ImageButton)findViewById(ids[i]);
				if(imgaeButton.getVisibility() != View.INVISIBLE)
				{
					if(i == nSelect)
					{
						imgaeButton.setBackgroundResource(R.drawable.set_btnslide_btn_selected_selector);
					}
					else
					{
						imgaeButton.setBackgroundResource(R.drawable.set_btnslide_btn_base_selector);
					}
				}
			}
		}
		
		HorizontalScrollView scrollView = (HorizontalScrollView)findViewById(R.id.horizontalScrollView1);
		// Before its first measure the scroll view has no width, so the scroll is retried after
		// 100 ms; that runnable reads mnSelect at run time rather than nSelect, and it also forces
		// the item row visible.
		if(scrollView.getMeasuredWidth() == 0)
		{
			mHandler.postDelayed(new Runnable() {
				public void run()
				{
					// ひとまず表示するようにしてみる
					findViewById(R.id.capture_property_item_layout).setVisibility(View.VISIBLE);
					((HorizontalScrollView)findViewById(R.id.horizontalScrollView1)).scrollTo(ForDC_MyUtilLib.scrDPI(52)*mnSelect, 0);
					
				}
			}, 100);
		}
		else
		{
			// Each icon cell is scrDPI(52) wide, so index 3 scrolls to 3*scrDPI(52).
			scrollView.smoothScrollTo(ForDC_MyUtilLib.scrDPI(52)*nSelect, 0);
		}
	}

	@Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        // Releases the gallery in this branch; the stored layout listener is removed in both.
        if(RC4CW.DEF_BRANCH_CC100AndroidBetaAPL052)
        {
			// リソースの解放
			if (m_gallery4Slider != null)
			{
				// The reference is dropped after release, so a second detach skips this step.
				RC4CW.releaseGallery(m_gallery4Slider);
				m_gallery4Slider = null;
			}
		}

		// リスナーの開放
		ViewTreeObserver viewTreeObserver = this.getViewTreeObserver();
		viewTreeObserver.removeGlobalOnLayoutListener(m_listener4GlobalLayout);
		m_listener4GlobalLayout = null;
		
	}
	
}

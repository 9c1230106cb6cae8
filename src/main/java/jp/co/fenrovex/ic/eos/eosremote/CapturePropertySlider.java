/*
 * A camera-setting picker that shows the camera's allowed values for one property and sends the
 * user's choice back to the connected camera. setProperty fills three parallel lists from the
 * property's available values. For Tv, Av, exposure compensation and ISO it shows a Gallery whose
 * cells are slices of one pre-drawn strip bitmap with ticks and labels. For drive mode and the two
 * AF modes it shows up to ten image buttons in a horizontal scroll view. Gallery picks, touches
 * and button clicks all go through execAsyncPositionChange, which feeds one shared
 * AsyncUpdateOperation that waits for the finger to lift and input to settle before writing the
 * value to the camera.
 */
package jp.co.fenrovex.ic.eos.eosremote;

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

public class CapturePropertySlider extends FrameLayout
{
	/**
	 * Display modes held in mnSelectorType: a scrolling tick-and-label strip, or a row of image
	 * buttons.
	 */
	final int ITEM_SELECT_SLIDER = 0;
	final int ITEM_SELECT_ICON = 1;
	private final int CAMERA_ACCESS_DELAY_MS = 200;
	/**
	 * Slider cell widths in dp for each property; each passes through MyUtilLib.scrDPI before use.
	 */
	final int ITEM_WIDTH_TV= 30;
	final int ITEM_WIDTH_AV = 18;
	final int ITEM_WIDTH_EXP = 24;
	final int ITEM_WIDTH_ISO = 40;

	//-----------------------------------------------------------------------
	//
	//	Member Variable
	//
	//-----------------------------------------------------------------------
	jp.co.fenrovex.ic.eos.eosremote.CapturePropertySlider.AsyncUpdateOperation asyncUpdateOperation;
	jp.co.fenrovex.ic.eos.eosremote.CapturePropertySlider.SliderGalleryAdapter mSliderGalleryAdapter;

	// Activity管理
	Context mContext;

	// ハンドラー
	private Handler mHandler;

	// カメラから取得した各プロパティのリスト
	Integer mnPropertyId;
	EOSProperty mEOSProperty;

	/**
	 * Parallel lists: index i in each matches index i of the property's available list, which is
	 * also the Gallery position and the button index.
	 */
	List<Integer> maItemValueList;
	List<String> maItemShortStringList;
	List<String> maItemLongStringList;

	/**
	 * Whole slider strip, one cell per value laid side by side; the adapter cuts each cell out of
	 * it.
	 */
	Bitmap mSliderBitmap;

	int mnSelectorType;
	/**
	 * Index of the chosen value in maItemValueList.
	 */
	int mnSelect;

	/**
	 * For icon properties this holds the already scaled MyUtilLib.scrDPI(52), but the Gallery is
	 * hidden in that mode.
	 */
	int mnItemWidth;

	/**
	 * Stays 0 until the first layout that reports a non-zero width.
	 */
	int mnViewWidth;

	//-----------------------------------------------------------------------
	//
	//	Constructor
	//
	//-----------------------------------------------------------------------
	public CapturePropertySlider(Context iContext, AttributeSet iAttributeSet)
	{
		super(iContext, iAttributeSet);

		asyncUpdateOperation = null;

		mContext = iContext;
		mHandler = new Handler();
		mSliderGalleryAdapter = new SliderGalleryAdapter();
		mnPropertyId = 0;
		mEOSProperty = null;
		maItemValueList = new ArrayList<Integer>();
		maItemShortStringList =  new ArrayList<String>();
		maItemLongStringList =  new ArrayList<String>();

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.capture_property_slider, null);

		addView(view);

		Gallery gallery = (Gallery)view.findViewById(R.id.capture_property_slider_gallery);

		// Zero spacing makes adjacent cells join into one continuous scale; the short animation
		// makes setSelection jumps almost instant.
		gallery.setSpacing(0);
		gallery.setAnimationDuration(10);

		gallery.setAdapter(mSliderGalleryAdapter);

		gallery.setOnItemSelectedListener(new Gallery.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> arg0, View view, int position, long id)
			{
				// The header text follows the Gallery at once, but the camera write waits for the
				// async task.
				updateSelectText(position);
				execAsyncPositionChange(0, position);
			}
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});

		gallery.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					{
						// Mode 1 marks the finger as down, so the task keeps waiting however long
						// the drag lasts; -1 clears any pending position.
						execAsyncPositionChange(1, -1);
					}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					{
						// Mode 2 releases the hold; -999 keeps whatever position onItemSelected
						// last set.
						execAsyncPositionChange(2, -999);
					}
						break;
				}

				// Returning false lets the Gallery still handle the gesture itself.
				return (false);
			}
		});

		// デバイスのサイズ
		mnViewWidth = 0;

		ViewTreeObserver viewTreeObserver = getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout()
			{
				// Runs once, at the first layout with a real width; later layouts are ignored.
				if(mnViewWidth <= 0 && getWidth() > 0)
				{
					mnViewWidth = getWidth();

					int nSliderCntWidth = getWidth();
					int nSliderItemWidth = MyUtilLib.scrDPI( 52 );
					// The side spacers let the first and last cells reach the centre; e.g. a 480
					// px view with scrDPI(52) giving 104 leaves 188 px on each side.
					int nSliderAddWidth = (nSliderCntWidth-nSliderItemWidth)/2;

					LinearLayout.LayoutParams lpL = (LinearLayout.LayoutParams)findViewById(R.id.TextView01).getLayoutParams();
					lpL.width = nSliderAddWidth;
					findViewById(R.id.TextView01).setLayoutParams( lpL );

					LinearLayout.LayoutParams lpR = (LinearLayout.LayoutParams)findViewById(R.id.TextView02).getLayoutParams();
					lpR.width = nSliderAddWidth;
					findViewById(R.id.TextView02).setLayoutParams( lpR );

				}
			}
		});
	}

	//-----------------------------------------------------------------------
	//
	//	Class AsyncOperation
	//
	//-----------------------------------------------------------------------
	public class AsyncUpdateOperation extends AsyncTask<Integer, Void, Void>
	{
		/**
		 * Volatile because the main thread writes these fields while the background loop reads
		 * them.
		 */
		volatile long nStartTime;
		volatile int mnMode;
		volatile int mnParam;

		//-----------------------------------------------------------------------
		//
		//	コンストラクタ
		//
		//-----------------------------------------------------------------------
		AsyncUpdateOperation()
		{
			// With mode 0, mnMode is left as is and only mnParam becomes -1; the following lines
			// then set every field explicitly.
			updateCurrentTime(0, -1);
			mnMode = 0;
			mnParam = -1;
			nStartTime = System.currentTimeMillis();

		}
		//-----------------------------------------------------------------------
		//
		//	非同期処理
		//
		//-----------------------------------------------------------------------
		protected Void doInBackground(Integer ... params)
		{
			// Keeps waiting while the finger is down, while no position is pending, or until 200
			// ms have passed since the latest update; cancel ends it at once.
			while((!isCancelled()) && ( (mnMode == 1) || (mnParam==-1) || (System.currentTimeMillis()<nStartTime+200) ))
			{
				try
				{
					Thread.sleep(10);
				}
				catch (Exception e)
				{
				}
			}

			return( null );
		}
		//-----------------------------------------------------------------------
		//
		//	現在時刻更新
		//
		//-----------------------------------------------------------------------
		void updateCurrentTime(int nMode, int nParam)
		{
			// 0 and -999 mean leave unchanged, so a call can update just the mode or just the
			// position.
			if(0!=nMode) mnMode = nMode;
			if(-999!=nParam) mnParam = nParam;

			// Every call restarts the 200 ms quiet period, so only the last position in a burst of
			// events is applied.
			nStartTime = System.currentTimeMillis();
		}

		//-----------------------------------------------------------------------
		//
		//	非同期処理キャンセル
		//
		//-----------------------------------------------------------------------
		@Override
		protected void onCancelled()
		{
			// Dropping the reference lets the next execAsyncPositionChange start a fresh task. A
			// newer task started after this one was cancelled keeps its reference.
			if(asyncUpdateOperation == this)
			{
				asyncUpdateOperation = null;
			}
			// Clearing the position means a cancelled task never applies an index.
			mnParam = -1;
			nStartTime = System.currentTimeMillis();
		}

		//-----------------------------------------------------------------------
		//
		//	非同期処理終了　メインスレッド
		//
		//-----------------------------------------------------------------------
		@Override
		protected void onPostExecute(Void param)
		{
			// Clearing the reference lets the next selection start a new task.
			asyncUpdateOperation = null;

			// -1 means nothing was picked while the task ran, so neither the view nor the camera
			// is touched.
			if(-1!=mnParam)
			{
				mnSelect = mnParam;

				// The Gallery may already sit at this position if the user scrolled there, so it
				// is moved only when it differs.
				if(((Gallery)findViewById(R.id.capture_property_slider_gallery)).getSelectedItemPosition() != mnParam )
				{
					
					updateSelectText(mnSelect);

					if(((Gallery)findViewById(R.id.capture_property_slider_gallery)).getSelectedItemPosition() != mnSelect)
					{
						((Gallery)findViewById(R.id.capture_property_slider_gallery)).setSelection(mnSelect);
					}
				}

				// プロパティ変更
				if( (EOSCore.getInstance().getConnectedCamera() != null ) && EOSCore.getInstance().getConnectedCamera().isConnected())
				{
					// Writes only when a camera is connected and the index is inside the available
					// list.
					if( (mEOSProperty.getAvailList() != null) && (mEOSProperty.getAvailList().size() > 0 ) )
					{
						if(mnSelect < mEOSProperty.getAvailList().size())
						{
							// 現在のデータと異なる場合のみ更新
							Object Object = mEOSProperty.getAvailList().get(mnSelect);
							if(Object != null )
							{
								// Skips the write when the camera already holds this value; e.g.
								// choosing the value already set sends nothing.
								if( ((Integer)mEOSProperty.getData()).intValue()!=((Integer)Object).intValue()) // 値が異なる場合
								{
									// プロパティ変更
									EOSProperty tEOSProperty = EOSProperty.newInstanceProperty(mEOSProperty.getPropertyID(), EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32, Object);
									EOSCore.getInstance().getConnectedCamera().setPropertyData(tEOSProperty,
										false, new EOSCamera.EOSCompleteOperation()
									{
										// デバイス状態変更
										public void handleComplete(EOSError error)
										{
											// On failure the view is reset to the stored
											// property's value, posted to mHandler so it runs on
											// the thread that built this view.
											if(error.getErrorID()!=EOSError.EOS_ERR_OK)
											{
												mHandler.post(new Runnable()
												{
													public void run()
													{
														refrectCameraProperty();
													}
												});
											}
										}
									});
								}
								else
								{
									// 現在のまま
								}
							}
						}
					}
				}
			}
		}
	}


	//-----------------------------------------------------------------------
	//
	//	Supoort method
	//
	//-----------------------------------------------------------------------
	void execAsyncPositionChange(int nMode, int mInPosition)
	{
		// At most one task runs at a time; later calls only update its mode, position and timer.
		if(asyncUpdateOperation==null)
		{
			asyncUpdateOperation = new AsyncUpdateOperation();
			asyncUpdateOperation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Integer[]) null);
		}

		asyncUpdateOperation.updateCurrentTime(nMode, mInPosition);
	}

	void updateSelectText( int inSelect )
	{
		// getItem returns the long label; ArrayList.get throws if inSelect is outside the list.
		String strText  = (String)mSliderGalleryAdapter.getItem(inSelect);

		if(strText!=null)
		{
			((TextView)findViewById(R.id.capture_property_slider_item_text)).setText("[ "+strText+" ]");
		}
	}

	//-----------------------------------------------------------------------
	//
	//	各プロパティのリストの解放
	//
	//-----------------------------------------------------------------------
	void clear()
	{
		// Resets mnPropertyId to 0, so the next isSliderChanged call sees a different ID unless
		// the property's ID is also 0.
		mEOSProperty = null;
		mnPropertyId = 0;
		maItemValueList.clear();
		maItemShortStringList.clear();
		maItemLongStringList.clear();
	}

	//----------------------------------------------------------------------------
	//
	//	Function: isSliderChanged
	//
	//----------------------------------------------------------------------------
	boolean isSliderChanged(EOSProperty iProperty)
	{
		boolean bReturn;

		// A different property ID, a different list length, or any value differing at the same
		// index counts as a change.
		if(mnPropertyId!=iProperty.getPropertyID())
		{
			bReturn = true;
		}
		else
		{
			if((maItemValueList==null)||(maItemValueList.size()!=iProperty.getAvailList().size()))
			{
				bReturn = true;
			}
			else
			{
				for(int i=0;i<iProperty.getAvailList().size();i++)
				{
					// Returns at the first mismatch; e.g. lists [1,2,3] and [1,5,3] differ at
					// index 1.
					if(!maItemValueList.get(i).equals((Integer)iProperty.getAvailList().get(i)))
					{
						return(true);
					}
				}

				bReturn = false;
			}
		}

		return(bReturn);

	}

	//-----------------------------------------------------------------------
	//
	//	プロパティ変更
	//
	//-----------------------------------------------------------------------
	void setProperty( EOSProperty iProperty )
	{
		// ギャラリーに設定されるプロパティリストが変更されたかのチェック
		if(isSliderChanged(iProperty))		// プロパティの再設定
		{
			// The pending position is cleared before cancelling so an index into the old list is
			// never applied to the new one. The reference is dropped here, so onCancelled leaves
			// any newer task in place.
			if(asyncUpdateOperation!=null)
			{
				asyncUpdateOperation.mnParam = -1;
				asyncUpdateOperation.cancel(true);
				asyncUpdateOperation = null;
			}

			// データのクリア
			clear();

			// 設定されているEOSPropertyの保存
			mEOSProperty = iProperty;
			// The property and lists are replaced only after the old task is stopped, so no old
			// index reaches the new list.
			mnPropertyId = (Integer)iProperty.getPropertyID();

			// プロパティIDに応じて配列にデータを設定する
			int i;
			for( i=0; i<iProperty.getAvailList().size(); i++)
			{
				maItemValueList.add(((Integer)iProperty.getAvailList().get(i)).intValue());
				maItemShortStringList.add(PropertyTable.getPropertyValueSliderString(iProperty.getPropertyID(), (Integer)iProperty.getAvailList().get(i) ));
				maItemLongStringList.add(PropertyTable.getPropertyValueStringLong(iProperty.getPropertyID(), (Integer)iProperty.getAvailList().get(i) ));
				// If the current value is not in the list, mnSelect keeps its previous value and
				// is only clamped below.
				if(((Integer)iProperty.getData()).intValue()==((Integer)iProperty.getAvailList().get(i)).intValue())
				{
					mnSelect = i;
				}
			}

			// Clamps to 0 to size-1; an empty list gives max(0, min(-1, x)) = 0.
			mnSelect = Math.max( 0, Math.min( maItemValueList.size()-1, mnSelect ) );

			int nID = 0;

			mnSelectorType = ITEM_SELECT_SLIDER;

			// Chooses the icon, the cell width and the display mode from the property ID.
			switch(iProperty.getPropertyID())
			{
				case EOSProperty.EOS_PropID_Tv: 	nID = R.drawable.set_tv; 	mnItemWidth = ITEM_WIDTH_TV; break;
				case EOSProperty.EOS_PropID_Av: 	nID = R.drawable.set_av; 	mnItemWidth = ITEM_WIDTH_AV; break;
				case EOSProperty.EOS_PropID_ExposureCompensation: nID = R.drawable.set_comp; mnItemWidth = ITEM_WIDTH_EXP; break;
				case EOSProperty.EOS_PropID_DriveMode:
				case EOSProperty.EOS_PropID_AFMode:
				case EOSProperty.EOS_PropID_Evf_AFMode:
					nID = R.drawable.set_iso; mnItemWidth = MyUtilLib.scrDPI(52);
					mnSelectorType = ITEM_SELECT_ICON;
				break;
				case EOSProperty.EOS_PropID_ISOSpeed:	nID = R.drawable.set_iso;	mnItemWidth = ITEM_WIDTH_ISO; break;
				default:
					assert(false);
					nID = 0;
					mnItemWidth = 0;
				break;
			}

			((ImageView)findViewById(R.id.capture_property_slider_item_image)).setImageResource(nID);

			if(mnSelectorType == ITEM_SELECT_SLIDER)
			{
				findViewById(R.id.capture_property_slider_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.capture_property_item_layout).setVisibility(View.INVISIBLE);

				createSliderBackBitmap();

				// Checks the index is in range before updateSelectText.
				if(mnSelect < maItemValueList.size())
				{
					updateSelectText(mnSelect);
				}

				// Gallery Selection
				if( asyncUpdateOperation == null )
				{
					((Gallery)findViewById(R.id.capture_property_slider_gallery)).setSelection(mnSelect);
				}

				// プロパティに応じてAdapterを更新
				mSliderGalleryAdapter.notifyDataSetChanged();
			}
			else
			if(mnSelectorType == ITEM_SELECT_ICON)
			{
				findViewById(R.id.capture_property_slider_layout).setVisibility(View.INVISIBLE);
				// The row is shown only once it has been measured; otherwise the delayed runnable
				// in selectItemSlider shows it.
				if(findViewById(R.id.capture_property_item_layout).getMeasuredWidth() != 0)
				{
					findViewById(R.id.capture_property_item_layout).setVisibility(View.VISIBLE);
				}

				// Only ten buttons exist, so values past the tenth get no button.
				for (i = 0; i < 10; i++)
				{
					ImageButton imgaeButton = (ImageButton) findViewById(ids[i]);

					if (i < iProperty.getAvailList().size())
					{
						imgaeButton.setVisibility(View.VISIBLE);

						int resID = PropertyTable.getPropertyValueButtonImage(iProperty.getPropertyID(),
								(Integer) iProperty.getAvailList().get(i));

						imgaeButton.setImageResource(resID);

						// Copied to a final local so each click listener keeps its own index.
						final int position = i;

						imgaeButton.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// The highlight changes at once, while the camera write goes
								// through the same delayed task as the slider.
								selectItemSlider(position);

								// プロパティ変更
								execAsyncPositionChange(0, position);
							}
						});
					}
					else
					{
						// GONE removes unused buttons from the row, so they take no space in the
						// scroll.
						imgaeButton.setVisibility(View.GONE);
					}
				}

				selectItemSlider(mnSelect);
			}
		}
		else
		{
			// Same list as before, so the stored indexes stay valid and only the selection is
			// moved.
			if(mnSelectorType == ITEM_SELECT_SLIDER)
			{
				// indexOf returns -1 for a value not in the list, which the task treats as no
				// pending position.
				if( ((Gallery)findViewById(R.id.capture_property_slider_gallery) ).getSelectedItemPosition() != maItemValueList.indexOf((Integer)iProperty.getData()) )
				{
					execAsyncPositionChange(0, maItemValueList.indexOf((Integer)iProperty.getData()));
				}
			}
			else
			if(mnSelectorType == ITEM_SELECT_ICON)
			{
				// With -1, no button is highlighted.
				mnSelect = maItemValueList.indexOf((Integer)iProperty.getData());
				selectItemSlider(mnSelect);
			}
		}
	}

	void createSliderBackBitmap()
	{
		int i,nCount;

		// With an empty list no new bitmap is made and any previous strip is kept.
		nCount = maItemValueList.size();

		int px,py,wi,hi;
		wi = MyUtilLib.scrDPI(mnItemWidth);
		hi = MyUtilLib.scrDPI(46);

		if(nCount>0)
		{
			// One row, nCount cells wide; e.g. 20 Tv values give a strip 20 × scrDPI(30) wide and
			// scrDPI(46) high.
			mSliderBitmap = Bitmap.createBitmap(wi * nCount, hi, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(mSliderBitmap);
			canvas.drawColor(Color.argb(0,0,0,0));

			for(i=0;i<nCount;i++)
			{
				px = i*wi;py = 0;
				drawSingleItem(canvas, i, px, py, wi, hi, nCount);
			}
		}
	}

	void drawSingleItem( Canvas canvas, int position, int px, int py, int wi, int hi, int nTotal )
	{
		Paint pFrameWork = new Paint();
		pFrameWork.setStyle(Paint.Style.STROKE);

		// An empty short label gives a thin grey tick only, and a labelled value gives a thicker
		// white tick with text.
		if(maItemShortStringList.get(position).isEmpty())
		{
			pFrameWork.setColor(Color.rgb(128,128,128));
			pFrameWork.setStrokeWidth(2);
		}
		else
		{
			pFrameWork.setColor(Color.rgb(255,255,255));
			pFrameWork.setStrokeWidth(3);

			Paint textPaint = new Paint();
			textPaint.setAntiAlias(true);
			textPaint.setTextSize(MyUtilLib.scrDPI(12));
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setColor(Color.rgb(255,255,255));

			Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();

			float text_wi = textPaint.measureText( maItemShortStringList.get(position) );

			float draw_px = wi/2.0f;

			// The last label is pulled left to stay inside its cell; e.g. wi 60, text 80: 30+40 >
			// 60, so the centre becomes 20.
			if( position==(nTotal-1) )
			{
				if( (( text_wi/2 + draw_px ) > wi) )
				{
					draw_px = wi - text_wi/2;
				}
			}

			// The first label is pushed right; e.g. wi 60, text 80: 30-40 < 0, so the centre
			// becomes 40 and the text starts at 0.
			if( position==0 )
			{
				if( ( draw_px - text_wi/2 ) < 0.0f )
				{
					 draw_px = text_wi/2;
				}
			}

			// Ascent is negative, so the baseline lands above the tick's top at hi minus
			// scrDPI(24).
			canvas.drawText(maItemShortStringList.get(position), px + draw_px, py + hi - MyUtilLib.scrDPI(24) + fontMetrics.ascent, textPaint);
		}

		// The tick runs down the cell's centre, from scrDPI(24) to scrDPI(4) above the bottom.
		canvas.drawLine(wi/2+px, py+hi-MyUtilLib.scrDPI(24), wi/2+px, py+hi-MyUtilLib.scrDPI(4), pFrameWork );
	}

	//-----------------------------------------------------------------------
	//
	//	カメラプロパティを読み直し
	//
	//-----------------------------------------------------------------------
	void refrectCameraProperty()
	{
		int i = 0;
		// Finds the stored property's current value in its list; if none matches, mnSelect is
		// unchanged.
		for (i = 0; i < mEOSProperty.getAvailList().size(); i++)
		{
			if (((Integer) mEOSProperty.getData()).intValue() == ((Integer) mEOSProperty.getAvailList()
				.get(i)).intValue())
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
		else
		if(mnSelectorType == ITEM_SELECT_ICON)
		{
			selectItemSlider(mnSelect);
		}
	}

	//-----------------------------------------------------------------------
	//
	//	IDに応じたボタンの再選択
	//
	//-----------------------------------------------------------------------
	void selectItemSlider(int nSelect)
	{
		int i;
		// Sets the selected background on button nSelect and the base background on the others
		// that hold a value.
		for (i = 0; i < 10; i++)
		{
			if (i < maItemValueList.size())
			{
				ImageButton imgaeButton = (ImageButton) findViewById(ids[i]);

				if (imgaeButton.getVisibility() != View.INVISIBLE)
				{
					if (i == nSelect)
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

		HorizontalScrollView scrollView = ((HorizontalScrollView) findViewById(R.id.horizontalScrollView1));

		// An unmeasured scroll view cannot scroll yet, so the scroll is retried 100 ms later.
		if(scrollView.getMeasuredWidth() == 0)
		{
			// 未計測の場合はレイアウト後に表示してスクロール
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run()
				{
					// Reads mnSelect when the runnable runs, not the nSelect argument, and jumps
					// there without animation.
					findViewById(R.id.capture_property_item_layout).setVisibility(View.VISIBLE);
					((HorizontalScrollView) findViewById(R.id.horizontalScrollView1)).scrollTo( MyUtilLib.scrDPI(52)*mnSelect, 0);
				}
			},100);
		}
		else
		{
			// Scrolls so the chosen button's left edge sits at the left, at scrDPI(52) per button.
			scrollView.smoothScrollTo(MyUtilLib.scrDPI(52)*nSelect, 0);
		}
	}

	/**
	 * Button index i shows available value i; the length ten sets the limit on icon choices.
	 */
	int[] ids =
	{
		R.id.ImageButton00,
		R.id.ImageButton01,
		R.id.ImageButton02,
		R.id.ImageButton03,
		R.id.ImageButton04,
		R.id.ImageButton05,
		R.id.ImageButton06,
		R.id.ImageButton07,
		R.id.ImageButton08,
		R.id.ImageButton09
	};

	//-----------------------------------------------------------------------
	//
	//	BaseAdapter
	//
	//-----------------------------------------------------------------------
	public class SliderGalleryAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// One Gallery cell per available value.
			return maItemValueList.size();
		}
		@Override
		public Object getItem(int position)
		{
			// Returns the long label, which updateSelectText shows in the header.
			return maItemLongStringList.get(position);
		}
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Cell size matches the strip drawn by createSliderBackBitmap, so slices line up with
			// its ticks.
			int wi = MyUtilLib.scrDPI(mnItemWidth);
			int hi = MyUtilLib.scrDPI(46);

			if( convertView == null )
			{
				convertView = new View(mContext);
				convertView.setLayoutParams(new Gallery.LayoutParams(wi, hi));
			}

			// A new bitmap is made on every call, even when convertView is reused.
			Bitmap mBitmap = Bitmap.createBitmap(wi, hi, Bitmap.Config.ARGB_8888);

			if(mBitmap != null)
			{
				if(mSliderBitmap!=null)
				{
					Canvas canvas = new Canvas(mBitmap);

					Rect rcSrc = new Rect(0,0,wi,hi);
					Rect rcDst = new Rect(0,0,wi,hi);

					// Shifts the source window to this cell; e.g. position 3 with wi 60 copies x
					// 180 to 240 of the strip.
					rcSrc.offset(wi*position, 0);

					canvas.drawBitmap(mSliderBitmap, rcSrc, rcDst, null );
				}

				// With no strip yet, the cell gets a blank transparent background.
				convertView.setBackgroundDrawable(new BitmapDrawable(mBitmap));
			}

			return (convertView);
		}
	}

}

package jp.co.fenrovex.ic.eos.eosremote;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSItem;
import com.fenrovex.eos.EOSItemDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.fenrovex.ic.camcomapp.share.dialog.DialogManager;
import jp.co.fenrovex.ic.camcomapp.share.util.ToastUtil;

public class ThumbViewActivity
    extends Activity implements EOSEventListener {
	
	private static boolean DEBUG = false;
	private static String TAG = "ThumbViewActivity";
	
    private boolean mIsTransAnotherActivity;
    private boolean m_bTransision2SettingActivity;
    
    private boolean mIsEnableTap = true;
    
    private DialogManager mDialogManager;
    private Context mContext;
    
	// Multi View
    private int mnGhostGroupId;
    /**
     * Set to -1 unless a creative-shot group was opened.
     */
    private int mnGhostIndex;

    /**
     * One pending request to show the item at the given group and index in a view.
     */
    class ThumbListEntry {
    	ThumbItemView mItemView;
    	int mnGroup;
    	int mnItemIndex;
    	int	mnItemCount;
    	
    	ThumbListEntry(ThumbItemView iItemView, int inGroup, int	inItemIndex, int	inItemCount) {
    		mItemView = iItemView;
    		mnGroup = inGroup;
    		mnItemIndex = inItemIndex;
    		mnItemCount = inItemCount;
    	}
    };
    /**
     * Drops any pending entry for the same view before appending, so a view has at most one queued
     * binding and the newest request replaces older ones.
     */
    void registEntry(ThumbListEntry inEntry) {
    	synchronized(mRegistList) {
    		for (int i = 0; i < mRegistList.size(); i ++) {
        		if (mRegistList.get(i).mItemView == inEntry.mItemView) {
        			mRegistList.remove(i);
        			i --;
        		}
        	}
        	mRegistList.add(inEntry);
    	}
    }
    
    Object drawLock = new Object();
    ExpandableListView mThumbListView;
    private Handler mHandler = null;
    int mnRowItemCount;
    int mnSpacerOffset;
    int mnEdgeOffset;
    int mnItemSize;
    
    /**
     * 0 is the list layout; any other value is the grid layout.
     */
    int mnDispListType = 1;
    int mnSortType = 0;		// 0:Date 1:Folder 2:Rating
    /**
     * 1 matches the down button and left segment, 0 the up button and right segment.
     */
    int mnSortOrder = 1;

    List<Map<String, Object>>   mListEx = new ArrayList<Map<String, Object>>();

    private View m_view4NaviMenu;
    
	// Share Mode
    Map<EOSItem, Integer> mShareGroupListEx = new HashMap<EOSItem, Integer>();
	/**
	 * 0 opens items on tap. 1 and 2 select items: 1 refuses items that cannot be deleted, and 2
	 * refuses items that cannot be saved.
	 */
	int		mnShareMode = 0;
	int		mnShareCount = 0;
	int		mnShareModeByResult = 0;
	
	// Thumb rearrangement
	List<ThumbListEntry> mRegistList = new ArrayList<ThumbListEntry>();
	
    // Down Load Task
    volatile AsyncDownloadOperation mSaveToTask = null;
    
    /**
     * Each call binds at most one view. It takes the view of the oldest entry, removes every entry
     * for that view and keeps the last one seen, which is the newest request.
     */
    void threadFunc() {
    	ThumbItemView itemView;
    	int	nGroup;
    	int	nItemIndex;
    	int	nItemCount;
    	ThumbListEntry entry = null;
    	synchronized(mRegistList) {
    		if (mRegistList != null && mRegistList.size() > 0) {
    			entry = mRegistList.get(0);
    	    	for (int i = 0; i < mRegistList.size(); i ++) {
            		if (mRegistList.get(i).mItemView == entry.mItemView) {
            			entry = mRegistList.get(i);
            			mRegistList.remove(i);
            			i --;
            		}
            	}
    		}
    	}
    	if (entry != null) {
	    	itemView = entry.mItemView;
	    	nGroup = entry.mnGroup;
	    	nItemIndex = entry.mnItemIndex;
	    	nItemCount = entry.mnItemCount;
	    	
	    	// Binding runs outside the mRegistList lock so registEntry is not blocked while the
	    	// view loads its item.
	    	itemView.setItem(nGroup, nItemIndex, nItemCount);
	    	// postInvalidate() is used because this may run off the UI thread, where invalidate()
	    	// is not allowed.
	    	itemView.postInvalidate();
    	} else {
    		try {
				// Sleeps briefly when nothing is queued so a caller looping on this method does
				// not spin at full CPU.
				Thread.sleep(1);
			} catch (InterruptedException e) {
				System.out.println(e);
			}
    	}
    }

    //==================================================================================================
    // Utility
	Bitmap getItemThumbnail(EOSItem eosItem, Bitmap iThumb)
	{
		Bitmap	oThumb;
		Bitmap	bitmapOrg;
		Matrix	matrix;

		oThumb = null;
		bitmapOrg = iThumb;
		
		// Without a thumbnail path the result is null even when iThumb was supplied.
		if ( eosItem.getThumbnailPath() == null ) {
			oThumb = null;
		} else {
			// A supplied bitmap is used as-is. Otherwise the file is decoded, and an out-of-memory
			// failure yields a null result instead of crashing.
			if ( bitmapOrg == null ) {
				try {
					bitmapOrg = BitmapFactory.decodeFile(eosItem.getThumbnailPath());
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					bitmapOrg = null;
				}
			}
			if ( bitmapOrg != null ) {
				matrix = new Matrix();
				// Orientation 6 turns 90 degrees, 8 turns 270 and 3 turns 180. Any other value
				// leaves the image unrotated.
				switch (eosItem.getOrientation()) {
				case 6:
					matrix.postRotate(90f);
					break;
				case 8:
					matrix.postRotate(270f);
					break;
				case 3:
					matrix.postRotate(180f);
					break;
				default:
					matrix.postRotate(0f);
					break;
				}
				if ( eosItem.getOrientation() == 3 || 
					 eosItem.getOrientation() == 6 ||
					 eosItem.getOrientation() == 8 ) {
					oThumb = Bitmap.createBitmap(bitmapOrg, 0, 0,
							bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix,
							true);
					// The source bitmap is recycled once the rotated copy exists, including a
					// bitmap passed in as iThumb. The caller must not use iThumb after a rotated
					// result is returned.
					bitmapOrg.recycle();
				} else {
					oThumb = bitmapOrg;
				}
			}
		}
		return oThumb;
	}

	void clickedItem(View view, int inGroup, int inItem) {
		EOSItem	eosItem;
		eosItem = getEOSItem(inGroup, inItem);
		if (eosItem != null) {
			// Mode 0 opens the item. Any other mode toggles selection and keeps mnShareCount equal
			// to the number of items switched on.
			if (mnShareMode == 0) {
				if (eosItem.getItemSupport() != 2) {
					StartNextViewActivity(inGroup, inItem);
				}
			} else {
				AdditionalItemParameter param = ((TheApp)getApplication()).getItemParam(eosItem);
				if ( param != null ) {
					if ( param.getSelect() == AdditionalItemParameter.SW_PARAM_OFF ) {
						// An item can be selected only once its thumbnail has loaded, or when its
						// support value is 2.
						if ( param.getThumb() != null || eosItem.getItemSupport() == 2 ) {
							StringBuffer dispFileType = new StringBuffer();
		    				((TheApp)getApplication()).getFileTypeDescription(eosItem, dispFileType);
		    				String fileExtension = new String(dispFileType);
		    				// In mode 2, non-MP4 movies, items with support value 2 and CRW files
		    				// are refused with alert 1 before any selection change.
		    				if ( mnShareMode == 2
		    						&&  (((eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE) && !isMp4(eosItem)) 
		    								|| (eosItem.getItemSupport() == 2)
		    								|| fileExtension.equalsIgnoreCase("CRW"))) {
		    					TheApp.displayAlertDialog(this, 1);
		    				}
		    				else if ( mnShareMode == 2 && isRaw(eosItem.getItemName())
		    						&& false == EOSCore.getInstance().getConnectedCamera().getIsSupportRawSave()
		    						) {
		    					// RAW(CR2) : Not support save
		    					TheApp.displayAlertDialog(this, 3);
		    				}
		    				else if ( isCreativeShot( eosItem ) ) {
		    					showGroupThumbActionView( eosItem );
		    				}
			        		// Check Protect
			        		else if (( mnShareMode == 1 ) && ( !((TheApp)getApplication()).canDeleteEOSItem(eosItem) )) {
			        			TheApp.displayAlertDialog(this,
			        					((TheApp)getApplication()).getAlertTypeForCannotDeleteEOSItem(eosItem));
			        		}
			        		else{
								param.setSelect( AdditionalItemParameter.SW_PARAM_ON );
								// The first selection switches the delete and save buttons to
								// their active look. The matching reset runs when the count drops
								// back to 0.
								if (mnShareCount == 0) {
									// Each background change is bracketed by save and restore,
									// because setBackgroundResource can replace the button's
									// padding with the drawable's.
									saveButtonParams(R.id.btn_thumb_delete);
									((Button)findViewById(R.id.btn_thumb_delete)).setBackgroundResource(R.drawable.rating_btn_red2_selector);
									((Button)findViewById(R.id.btn_thumb_delete)).setTextColor(Color.rgb(255, 255, 255));
									restoreButtonParams(R.id.btn_thumb_delete);
									
									saveButtonParams(R.id.btn_thumb_download);
									((Button)findViewById(R.id.btn_thumb_download)).setBackgroundResource(R.drawable.save_btn_selector);
									((Button)findViewById(R.id.btn_thumb_download)).setTextColor(Color.rgb(255, 255, 255));
									restoreButtonParams(R.id.btn_thumb_download);
								}
								mnShareCount ++;
							}
						}
					} else if ( param.getSelect() == AdditionalItemParameter.SW_PARAM_ON ) {
						if ( isCreativeShot( eosItem ) ) {
							showGroupThumbActionView( eosItem );
						}
						else {
							param.setSelect( AdditionalItemParameter.SW_PARAM_OFF );
							mnShareCount --;
							if (mnShareCount == 0) {
								saveButtonParams(R.id.btn_thumb_delete);
								((Button)findViewById(R.id.btn_thumb_delete)).setBackgroundResource(R.drawable.rating_btn_red2_non);
								((Button)findViewById(R.id.btn_thumb_delete)).setTextColor(Color.rgb((int)91, (int)91, (int)91));
								restoreButtonParams(R.id.btn_thumb_delete);
								
								saveButtonParams(R.id.btn_thumb_download);
								((Button)findViewById(R.id.btn_thumb_download)).setBackgroundResource(R.drawable.save_btn_non);
								((Button)findViewById(R.id.btn_thumb_download)).setTextColor(Color.rgb((int)91, (int)91, (int)91));
								restoreButtonParams(R.id.btn_thumb_download);
							}
						}
					}
	            	updateTitleText4ShareMode();
					view.invalidate();
				}
			}
		}
	}
	
    // GroupImageが利用可能か？
    boolean isCreativeShot( EOSItem iItem )
    {
    	boolean bRet = false;
         
        if( (EOSCore.getInstance().getConnectedCamera() != null) && (EOSCore.getInstance().getConnectedCamera().getIsSupportCreativeShot() == true) )
        {
        	if(    iItem.getGroupType() != null  
        	    && EOSItem.EOSGroupType.EOS_GROUP_TYPE_CREATIVE_SHOT.name().equals( iItem.getGroupType().name() ) )
        	{
                EOSItemDatabase itemDb = EOSCore.getInstance().getConnectedCamera().getCameraItemDatabase();
                List<EOSItem> itemList = itemDb.getItemListGroup(iItem.getGroupID());
           	
            	// A group holding a single item is treated as an ordinary item.
            	if(( itemList != null ) && ( itemList.size() > 1 ))
            	{
                    bRet = true;
            	}
        	}
        }
    	
    	return bRet;
    }
    
    // GroupImage表示画面を開く
    private void showGroupThumbActionView( EOSItem iItem ){
    	
        // Taps are disabled after launching, so a second tap cannot start the screen twice before
        // the result returns.
        if( mIsEnableTap ){
        
            mIsTransAnotherActivity = true;
            // Remembers the mode in effect when the group screen was opened.
            mnShareModeByResult = mnShareMode;
            
            ((TheApp)getApplication()).mnPictureTag = iItem.getTag();
            Intent intent = new Intent(this, ThumbGroupActivity.class);
            
            intent.putExtra("ThumbViewShareMode", mnShareMode);
            startActivityForResult(intent, 1);
            
            enableTap(false);   
        }
    }

//***********************************************************************************************
// Transition Next Activity
//***********************************************************************************************
    void StartNextViewActivity(int inGroupIndex, int inItemIndex) {
		Intent intent;
		if (!((TheApp) getApplication()).isCameraConnected())
			return;
		EOSItem item = getEOSItem(inGroupIndex, inItemIndex);
		// Nothing opens while a dialog manager exists.
		if (item == null || mDialogManager != null)
			return;

		AdditionalItemParameter param = ((TheApp) getApplication())
				.getItemParam(item);
		if (param != null) {

			if (mIsEnableTap) {
				mIsTransAnotherActivity = true;
		        ((TheApp)getApplication()).mnPictureTag = item.getTag();
		        
				if ( isCreativeShot( item ) )
		        {
		            intent = new Intent(this, ThumbGroupActivity.class);
					mnGhostGroupId = inGroupIndex;
					mnGhostIndex = inItemIndex;
		        } else {
					intent = new Intent(this, PictureViewActivity.class);
					// -1 marks that the opened item is not a creative-shot group.
					mnGhostGroupId = -1;
					mnGhostIndex = -1;
		        }
		        
		        if (DEBUG) {
					Log.w(TAG, "StartNextViewActivity --- Group Pos : " + mnGhostGroupId + " / Child Pos : " + mnGhostIndex);
		        }
		        
		        startActivityForResult(intent, 1);
		        enableTap(false);
			}
		}
	}

    private void showToast(final String msg) {
        mHandler.post(new Runnable() {
            public void run() {
                EOSCamera m_camera = EOSCore.getInstance().getConnectedCamera();
                // The camera is checked again when the runnable runs, because it may disconnect
                // between post and run.
                if (m_camera == null ||  false == m_camera.isConnected())
                    return;
                ToastUtil.showToast(mContext, msg, 1, true);
            }
        });
    }  

	private void updateShareGroupListEx() {
    	
        if(((TheApp)getApplication()).isCameraConnected()  && (mShareGroupListEx.size() > 0) ) {
    		
    		List<EOSItem> removeList = new ArrayList<EOSItem>();
    		
            for( EOSItem parentItem : mShareGroupListEx.keySet() ) {
            	
                EOSItemDatabase itemDb = EOSCore.getInstance().getConnectedCamera().getCameraItemDatabase();
                List<EOSItem> itemList = itemDb.getItemListGroup(parentItem.getGroupID());
                
                int nSelectItemCount = 0;
                for( EOSItem eosItem : itemList ) {
            		AdditionalItemParameter param = ((TheApp)getApplication()).getItemParam( eosItem );
                	if ( param != null ) {
                		if ( param.getSelect() == AdditionalItemParameter.SW_PARAM_ON ) {
                			nSelectItemCount ++;
                		}
                	}
                }

                // Empty groups are collected first and removed after the loop, since removing from
                // the map while iterating its key set would throw ConcurrentModificationException.
                if( nSelectItemCount == 0 )
                {
                	removeList.add(parentItem);
                }

                mShareGroupListEx.put(parentItem, nSelectItemCount);
            }
            
            if( removeList.size() > 0 )
            {
                for( EOSItem removeItem : removeList )
                {
                	mShareGroupListEx.remove(removeItem);
                }
            }
        }
    }
    
    void ensureVisible(int inGroup, int inChild) {
    	if (mThumbListView != null) {
			// Converts a child index into a row index. For example, 4 items per row and child 9
			// give row 2, so child row 1 is selected. Rows before 1 select the group header
			// instead.
			int iSource = inChild / mnRowItemCount;
			if (iSource < 1) {
				mThumbListView.setSelectedGroup(inGroup);
			} else {
				mThumbListView.setSelectedChild(inGroup, iSource - 1, true);
			}
    	}
    }
	
    void displaySortDialog() {
		final Dialog dialog = new Dialog(this,R.style.NoTitleDialog);
		
		int resId = 0;

		dialog.setContentView(R.layout.picture_view_sort_dialog);
		if (mnSortOrder == 1) {
			resId = R.drawable.segment_select_left;
		} else {
			resId = R.drawable.segment_select_right;
		}
		
		((ImageView)dialog.findViewById(R.id.sort_order_segment_image)).setImageResource(resId);
		dialog.findViewById(R.id.sort_order_segment_image).setTag(Integer.valueOf(mnSortOrder));
		
		RadioGroup rgType = (RadioGroup)dialog.findViewById(R.id.radioTypeGroup);

		EOSCamera eosCamera = EOSCore.getInstance().getConnectedCamera();
		if (eosCamera != null) {
			if (!eosCamera.getIsSupportSetRating()) {
				dialog.findViewById(R.id.radioTypeRating).setVisibility(View.GONE);
			}
		}
		
		rgType.check((mnSortType == 1) ? R.id.radioTypeFolder : ((mnSortType == 2) ? R.id.radioTypeRating : R.id.radioTypeDate));
		((ImageButton)dialog.findViewById(R.id.order_down_imagebutton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.findViewById(R.id.sort_order_segment_image).setTag(Integer.valueOf(1));
				((ImageView)dialog.findViewById(R.id.sort_order_segment_image)).setImageResource(R.drawable.segment_select_left);
			}
		});
		((ImageButton)dialog.findViewById(R.id.order_up_imagebutton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.findViewById(R.id.sort_order_segment_image).setTag(Integer.valueOf(0));
				((ImageView)dialog.findViewById(R.id.sort_order_segment_image)).setImageResource(R.drawable.segment_select_right);
			}
		});
		((Button)dialog.findViewById(R.id.dialog_ok_button)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RadioGroup rgType = (RadioGroup)dialog.findViewById(R.id.radioTypeGroup);
				// The tag holds the chosen order: 1 for the down button and left segment, 0 for
				// the up button and right segment.
				int nNewOrder = ((Integer)dialog.findViewById(R.id.sort_order_segment_image).getTag()).intValue();
				int nNewType = ((rgType.getCheckedRadioButtonId() == R.id.radioTypeFolder) ? 1 : 
								((rgType.getCheckedRadioButtonId() == R.id.radioTypeRating) ? 2 :
								0));
				// The list is rebuilt only when the type or order actually changed.
				if ((mnSortOrder != nNewOrder) || (mnSortType != nNewType)) {
					mnSortOrder = nNewOrder;
					mnSortType = nNewType;
					updateListView();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
    }
    int getListIetmCount() {
    	int nItemCount = 0;
    	// Sums the "ItemList" sizes of every group. Groups without a list add nothing, and an
    	// empty list gives 0.
    	if (mListEx != null && mListEx.size() > 0) {
	    	for (Map<String, Object> map : mListEx) {
	    		@SuppressWarnings("unchecked")
				List<EOSItem> listChildren = (List<EOSItem>)map.get("ItemList");
	    		if (listChildren != null) {
		    		nItemCount += listChildren.size();
	    		}
	    	}
    	}
    	return nItemCount;
    }
    public int copyFile(EOSItem srcEosItem, File srcPath, File destPath) {
    	int err = ((TheApp)getApplication()).copyFile(srcEosItem, srcPath, destPath, new TheApp.copyFileIF() {
			@Override
			public boolean isCancel() {
				// Reports not cancelled while no save task exists.
				return mSaveToTask != null ? mSaveToTask.mfCancel.booleanValue() : false;
			}
		});
    	return err;
    }
    
	//***********************************************************************************************
	// File Check Utility
	//***********************************************************************************************
		boolean isMp4(String fileName) {
			// The pattern matches the extension anywhere in the name, not only at the end, and
			// ignores letter case. For example, "a.MP4.tmp" matches.
			return fileName.matches(".*\\.[mM][pP]4.*");
		}
		boolean isMp4(EOSItem item) {
			return item.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE && isMp4(item.getItemName());
		}
		boolean isAvi(String fileName) {
			return fileName.matches(".*\\.[aA][vV][iI].*");
		}
		boolean isAvi(EOSItem item) {
			return item.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE && isAvi(item.getItemName());
		}
		boolean isJpeg(String fileName) {
			return fileName.matches(".*\\.[jJ][pP][gG].*");
		}
		boolean isRaw(String fileName) {
			return fileName.matches(".*\\.[cC][rR]2.*");
		}
		boolean isCrw(String fileName) {
			return fileName.matches(".*\\.[cC][rR][wW].*");
		}
		boolean isMov(String fileName) {
			return fileName.matches(".*\\.[mM][oO][vV].*");
		}
		boolean isMov(EOSItem item) {
			return item.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE && isMov(item.getItemName());
		}

//***********************************************************************************************
// Button Listener
//***********************************************************************************************
    public void clickedMultiMenu(View view) {
    	
        int view_id = view.getId();
        
        // 設定画面へ遷移中は無視する
        if( true == m_bTransision2SettingActivity )
        {
            return;
        }
        else if( view_id == R.id.btn_menu)
        {
        	clickedMultiMenu_sub__naviMenu();
        }
        else
        {
            // Any item other than the menu button closes the navigation menu first.
            m_view4NaviMenu.setVisibility(View.GONE);

            if( view_id == R.id.er_multi__topbar_menu_view_change)
            {
            	// フィルタ設定メニュー：非表示
            	// View Change メニュー：表示
            	setVisibility4MenuFilter(false);
            	clickedMultiMenu_sub__menuItem4ViewChange();
            }
            else if( view_id == R.id.er_multi__topbar_menu_sort)
            {
            	// フィルタ設定メニュー：非表示
            	// Sort メニュー：表示
            	setVisibility4MenuFilter(false);
            	clickedMultiMenu_sub__menuItem4Sort();
            }
            else if( view_id == R.id.er_multi__topbar_menu_jump)
            {
            	// フィルタ設定メニュー：非表示
            	// Jump メニュー：表示
            	setVisibility4MenuFilter(false);
            	clickedMultiMenu_sub__menuItem4Jump();
            }
            else if( view_id == R.id.er_multi__topbar_menu_setting_show)
            {
            	// 設定メニュー：表示
            	clickedMultiMenu_sub__menuItem4Setting();
            }
            else
            {
            	setVisibility4MenuFilter(false);
            }
        }
    }
//***********************************************************************************************
// Internal Functions
//***********************************************************************************************
    private int getRowItemCount() {
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        int nScreenWidth = disp.getWidth();
        int nRowCount;
        
    	Resources res = getResources();
        if ( mnDispListType == 0 ) {
            int nItemWidth;
            int nEdgeOffset;
            int nSpacerOffset;
            nItemWidth = res.getDimensionPixelSize(R.dimen.ER_Multi_List_Block_Size);
            nEdgeOffset = res.getDimensionPixelSize(R.dimen.ER_Multi_List_Block_Margin);
            nSpacerOffset = res.getDimensionPixelSize(R.dimen.ER_Multi_List_Block_Padding);
            // List mode ignores margin and padding when counting columns. The unused remainder is
            // spread out later in setMultiViewLayoutParams.
            nRowCount =  (int)((nScreenWidth) / nItemWidth);
        } else {
            int nItemWidth;
            int nEdgeOffset;
            int nSpacerOffset;
            nItemWidth = res.getDimensionPixelSize(R.dimen.ER_Multi_Grid_Thumbnail_Size);
            nEdgeOffset = res.getDimensionPixelSize(R.dimen.ER_Multi_Grid_Thumbnail_Margin);
            nSpacerOffset = res.getDimensionPixelSize(R.dimen.ER_Multi_Grid_Thumbnail_Padding);
            // Each grid cell is the item plus padding on both sides, fitted between the two edge
            // margins. For example, (1080 - 16) / (8 + 200) = 5.
            nRowCount = ((nScreenWidth - nEdgeOffset * 2) / ((nSpacerOffset * 2) + nItemWidth));
        }
        return nRowCount;
    }
    private void setMultiViewLayoutParams() {
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        int nScreenWidth = disp.getWidth();
        
        int nItemWidth;
        int nEdgeOffset;
        int nSpacerOffset;
        int nSpacerExtra;
        int nEdgeExtra;
        
        int nRowItemCount;
        
    	Resources res = getResources();
    	
        // アイテムの列数を設定
        nRowItemCount = getRowItemCount();
        // getRowItemCount() returns 0 when one item is wider than the screen. Clamping to 1 keeps
        // the divisions below and in ensureVisible from dividing by zero.
        if(nRowItemCount == 0){
        	nRowItemCount = 1;
        }
        
        // 画面横幅に対する表示サイズを設定
        if ( mnDispListType == 0 ) {
        	// リスト型の場合
            nItemWidth = res.getDimensionPixelSize(R.dimen.ER_Multi_List_Block_Size);
            nEdgeOffset = res.getDimensionPixelSize(R.dimen.ER_Multi_List_Block_Margin);
            nSpacerOffset = res.getDimensionPixelSize(R.dimen.ER_Multi_List_Block_Padding);
        	// 画面幅の余りを列数で割った値をパディングに加える
            nSpacerExtra = (nScreenWidth % nItemWidth) / nRowItemCount;
            nEdgeExtra = 0;
        } else {
        	// グリッド型の場合
            nItemWidth = res.getDimensionPixelSize(R.dimen.ER_Multi_Grid_Thumbnail_Size);
            nEdgeOffset = res.getDimensionPixelSize(R.dimen.ER_Multi_Grid_Thumbnail_Margin);
            nSpacerOffset = res.getDimensionPixelSize(R.dimen.ER_Multi_Grid_Thumbnail_Padding);
        	// 画面幅の余りをパディングとマージンに分配する
            nSpacerExtra = (((nScreenWidth - nEdgeOffset * 2) % ((nSpacerOffset * 2) + nItemWidth))) / (nRowItemCount * 2);
            // Worked grid example: width 1080, margin 8, padding 4, size 200 gives 5 columns and a
            // leftover of 1064 % 208 = 24. The padding gains 24 / 10 = 2 and the margin gains (24
            // % 10) / 2 = 2, so 5 * (200 + 2 * 6) + 2 * 10 = 1080 fills the width exactly.
            nEdgeExtra = (((nScreenWidth - nEdgeOffset * 2) % ((nSpacerOffset * 2) + nItemWidth))) % (nRowItemCount * 2) / 2;
        }
        // All four values are published under drawLock, so code holding the same lock never sees a
        // column count paired with offsets from another layout.
        synchronized (drawLock) {
        	mnRowItemCount = nRowItemCount;
        	mnSpacerOffset = nSpacerOffset + nSpacerExtra;
        	mnEdgeOffset = nEdgeOffset + nEdgeExtra;
        	mnItemSize = nItemWidth;
		}
    }
}

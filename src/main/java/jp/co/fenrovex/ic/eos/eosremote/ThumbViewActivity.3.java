package jp.co.fenrovex.ic.eos.eosremote;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSItem;
import com.fenrovex.eos.EOSItemDatabase;
import com.fenrovex.eos.EOSProperty;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.fenrovex.ic.camcomapp.share.dialog.DialogManager;
import jp.co.fenrovex.ic.camcomapp.share.util.LocaleUtil;

/**
 * Shows the camera's items as expandable groups of thumbnail rows, grouped by date, folder or
 * rating, and reacts to camera events.
 */
public class ThumbViewActivity extends Activity implements EOSEventListener {
    
    /**
     * Static, so the wait dialog is shared across every instance of this activity.
     */
    private static Dialog mWaitDialog = null;
    private DialogManager mDialogManager;
    private boolean mIsTransAnotherActivity;
    private boolean mIsTranscodeEnd;
    private int mItemPos;
    
    ExpandableListView mThumbListView = null;
    ThumbListViewAdapter mThumbListViewAdapter = null;
    
    private EOSItem mTranscodeOutItem;

    private View m_view4MenuBtn;
    private View m_view4NaviMenu;

    int mnRowItemCount;
    int mnSortType = 0;
    int mnSortOrder = 1;
    List<Map<String, Object>> mListEx = new ArrayList<>();
    Map<EOSItem, Integer> mShareGroupListEx = new HashMap<>();
    int mnShareMode = 0;
    int mnShareCount = 0;
    Boolean mfAsyncLinkOperation = false;
    int mnShareModeByResult = 0;
    List<ThumbListEntry> mRegistList = new ArrayList<>();
    List<EOSItem> mItemDecodeList = new ArrayList<>();
    /**
     * Volatile because it is read from the camera event callback as well as from the code that
     * starts the task.
     */
    volatile AsyncDownloadOperation mSaveToTask = null;

    /**
     * removeDialog discards the cached dialog, so that the next showDialog builds it again with
     * the new Bundle instead of reusing the old one.
     */
    private void myShowDialog(int inDialogID, Bundle inData) {
        removeDialog(inDialogID);
        showDialog(inDialogID, inData);
    }
    
    /***
     * Handles the back key: leaves share mode or closes the navi menu.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // hide navi menu etc
        if (event.getAction() == (KeyEvent.ACTION_DOWN)) {
            switch ( event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
				// In share mode, Back only returns to normal mode and is consumed. The activity
				// stays open.
				if(mnShareMode != 0)	{
					mnShareMode = 0;
					layoutShareMode();
					return true;
				} else {
		            // While the app is not in the foreground, Back is consumed and does nothing.
		            if (!TheApp.isForeground()) {
		                return true;
		            }
					if (m_view4NaviMenu.getVisibility() == View.VISIBLE) {
					    // 4メニュー開いた状態でBackが押された場合は表示していた4メニューを非表示にする
					    setVisibility4MenuFilter(false);
					    m_view4NaviMenu.setVisibility(View.GONE);
					    return true;
					}
					// Set before the default handling finishes the activity, so that camera events
					// arriving meanwhile are ignored.
					mIsTransAnotherActivity = true;
				}
				break;
            }
        }
        return super.dispatchKeyEvent(event);
    }
    
    private void stopSaveToTaskForDisconnectedEvenrt() {
        if(null == mSaveToTask) {
            return;
        }
        // Cancelling alone is not enough. The loop below polls every 10 ms, blocking this thread,
        // until the task reports that its background work has run to the end. Interrupts are
        // swallowed, so the wait continues anyway. Only then are post-processing and cancel(true)
        // run.
        if (mSaveToTask.getStatus() != AsyncTask.Status.FINISHED) {
            mSaveToTask.downloadCancelClickedProcedure();

            // doInBackgroundProc()が最後まで実行されるまで待つ
            while (false == mSaveToTask.isFinishDoInBackgroundProc()) {
                try {
                    Thread.sleep(10);
                }
                catch (InterruptedException ex) {
                    // Intentionally ignored.
                }
            }
            mSaveToTask.executePostProcessing(19);
            mSaveToTask.cancel(true);
        }        
    }
    
    /**
     * 
     * implements from EOSEventListener#handleEvent() method.
     */
    @Override
    public void handleEvent(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent) {

        // 他画面へ遷移中は処理しない
        if(mIsTransAnotherActivity) {
            return;
        }
        if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_CAMERA_DISCONNECTED) {
			// DISCONNECTEDを受け取ったときは、カメラとの接続の切断を行う
            stopSaveToTaskForDisconnectedEvenrt();

            mIsTransAnotherActivity = true;
            finish();
            ((TheApp) getApplication()).ExitEDSDK(this);
        }
        else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DISPSTATE_CHANGED) {
            // 終了要求が来た
            Integer dispStatus = (Integer) inEvent.getEventArg();
            // Only this display state closes the screen. Any other value is ignored.
            if (dispStatus.intValue() == 24) {
                mIsTransAnotherActivity = true;
                finish();
                ((TheApp) getApplication()).ExitEDSDK(this);
            }
        } else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DATABASE_INIT_COMPLETE || 
                   inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DATABASE_TARGET_CHANGED || 
                   inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DATABASE_INFO_CHANGED || 
                   inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_ITEM_ADDED || 
                   inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_ITEM_REMOVED || 
                   inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_STORAGE_FORMATED) {
            // While an async link operation runs, database change events do not rebuild the list.
            // The rebuild then waits for a later event.
            if(mfAsyncLinkOperation) {
                return;
            }
            if(((TheApp) getApplication()).isCameraConnected()
                    && EOSCore.getInstance().getConnectedCamera().getCameraItemDatabase() != null) {
                EOSCore.getInstance().getConnectedCamera().getCameraItemDatabase().setFilterNotifyChangeInfo(16);
            }
            updateListView();

			// ListViewの更新終了
			if ((inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DATABASE_INIT_COMPLETE || 
				inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DATABASE_TARGET_CHANGED) && 
				mWaitDialog != null) {
				mWaitDialog.dismiss();
				mWaitDialog = null;
			}

        } else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DOWNLOAD_THUMBNAIL) {
            EOSData.EOSDownloadThumbnail outBmp = (EOSData.EOSDownloadThumbnail) inEvent.getEventArg();
            if (outBmp == null)
                return;
            Bitmap bitmap = outBmp.getImage();
        
            // The thumbnail is cached only when a bitmap came back and the item's orientation
            // value is 1. Other thumbnails are not stored in the item parameters.
            if (bitmap != null && outBmp.getItem().getOrientation() == 1) {
                AdditionalItemParameter aParam = ((TheApp) getApplication()).getItemParam(outBmp.getItem());
                if (aParam != null) {
                    aParam.setThumb(bitmap);
                }
            }
        
            // Uses the list's own lock. Duplicates are detected through indexOfEOSItem, so an item
            // is queued at most once.
            synchronized (mItemDecodeList) {
                if (((TheApp) getApplication()).indexOfEOSItem(mItemDecodeList, outBmp.getItem()) == -1) {
                    mItemDecodeList.add(outBmp.getItem());
                }
            }
        
        } else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_ITEM_CONTENT_CHANGED) {
            EOSItem item = ((EOSItem) inEvent.getEventArg());
            if (item == null)
                return;
            
            // Drops both the cached thumbnail and the camera-side image cache, so that the changed
            // item is loaded again.
            AdditionalItemParameter aParam = ((TheApp) getApplication()).getItemParam(item);
            if (aParam != null) {
                aParam.setThumb(null);
            }
            EOSCore.getInstance().getConnectedCamera().deleteCacheItem(item, EOSCamera.EOSDeleteTarget.EOS_DELETE_TARGET_IMAGE);
                
            // Sort type 2 groups by rating, so a content change can move the item to another group
            // and needs a full rebuild. The other groupings only need a redraw.
            if(mnSortType == 2) {
                updateListView();
            } else if (mThumbListViewAdapter != null) {
                mThumbListViewAdapter.notifyDataSetChanged();
            }
        } else if(inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_PROPERTY_CHANGED) {
            EOSProperty eosProperty = (EOSProperty) inEvent.getEventArg();
            // 動画記録に切り替わった場合はトップへ戻る
            if ((eosProperty != null) && (eosProperty.getPropertyID() == 1296)
                    && (EOSCore.getInstance().getConnectedCamera().getIsSupportWifiMovie())
                    && (((Integer) eosProperty.getData()).intValue() == 4)
                    && (mDialogManager == null)) {
                mDialogManager = new DialogManager(new DialogManager.DialogListener() {
                    @Override
                    public void onOpenDialog() {
                        // do nothing
                    }
                    @Override
                    public boolean onCloseDialog(DialogManager.DialogResult result) {
						((TheApp) getApplication()).ClearParamSelectAll();
						setResult(100);
						mIsTransAnotherActivity = true;
						finish();
                        mDialogManager = null;
                        return false;
                    }
                });
                String title = getString(R.string.Message_UIAlert_MovieRecordingReturnToTop);
                mDialogManager.create(this, null, title, null, R.string.Common_AnyCtrl_OK, 0, true);
            }
        } else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_TRANSCODE_PROGRESS) {
            
            if(mSaveToTask != null) {
                EOSData.DCTrascodeProgress transcdPG = (EOSData.DCTrascodeProgress)inEvent.getEventArg();
                // The progress is credited to the entry at mItemPos in the task's item list, so
                // mItemPos must index that list.
                mSaveToTask.setTranscodeProgressXferRate(transcdPG.getPercent(), (EOSItem)mSaveToTask.maEosItem.get(mItemPos));
                // Only a report of exactly 100 percent marks the end of the transcode and records
                // its output item.
                if(transcdPG.getPercent() == 100){
                    mIsTranscodeEnd = true;
                    mTranscodeOutItem = transcdPG.getTranscodeItem();
                }
            }
          
        }
        
    }

    /**
     * Returns false when the row holding the item lies outside the visible range of the list.
     */
    boolean checkRedrawListView(EOSItem eosItem) {
        // The result stays true when the item is null, is not found in mListEx, or the first or
        // last visible position does not resolve to a group. So unknown cases are treated as
        // visible.
        boolean fReturn = true;
        if (eosItem != null) {
            long packedF = mThumbListView.getExpandableListPosition(mThumbListView.getFirstVisiblePosition());
            int groupF = ExpandableListView.getPackedPositionGroup(packedF);
            int childF = ExpandableListView.getPackedPositionChild(packedF);
            // A group header row packs child -1. It is counted as row 0 of that group so that the
            // row comparison below still works.
            if (groupF != -1 && childF == -1) {
                childF = 0;
            }
            long packedL = mThumbListView.getExpandableListPosition(mThumbListView.getLastVisiblePosition());
            int groupL = ExpandableListView.getPackedPositionGroup(packedL);
            int childL = ExpandableListView.getPackedPositionChild(packedL);
            if (groupL != -1 && childL == -1) {
                childL = 0;
            }
            int nGroup = 0;
            int nIndex = -1;
            if (mListEx != null) {
                for (Map<String, Object> mapEntry : mListEx) {
                    List<EOSItem> itemList = (List<EOSItem>) mapEntry.get("ItemList");
                    if (itemList != null) {
                        for (EOSItem itemEntry : itemList) {
                            if (eosItem.equals(itemEntry)) {
                                // 行番号に変換
                                nIndex = itemList.indexOf(itemEntry);
                                // Converts an item index to a grid row. For example, index 7 with
                                // 3 items per row gives row 2. mnRowItemCount must be nonzero
                                // here.
                                nIndex /= mnRowItemCount;
                                break;
                            }
                        }
                        if (nIndex != -1) {
                            break;
                        }
                    }
                    // The break above skips this increment, so on a match nGroup is the index of
                    // the group holding the item.
                    nGroup++;
                }
            }
            if (nIndex != -1 && groupF != -1 && groupL != -1) {
                if (nGroup >= groupF && nGroup <= groupL) {
                    // && binds tighter than ||. The item is off-screen if it lies in the first
                    // visible group above childF, or in the last visible group below childL.
                    if (nGroup == groupF && nIndex < childF || nGroup == groupL && nIndex > childL) {
                        fReturn = false;
                    }
                } else {
                    fReturn = false;
                }
            }
        }
        return fReturn;
    }

    void layoutShareMode() {
        if (mnShareMode == 0) {
            findViewById(R.id.btn_return_back).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_download).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
            m_view4MenuBtn.setVisibility(View.VISIBLE);
            findViewById(R.id.margin_view_4_normal_mode__l).setVisibility(View.VISIBLE);
            findViewById(R.id.margin_view_4_normal_mode__r).setVisibility(View.VISIBLE);
            findViewById(R.id.margin_view_4_action_mode).setVisibility(View.GONE);
            findViewById(R.id.btn_thumb_cancel).setVisibility(View.GONE);
            findViewById(R.id.btn_thumb_delete).setVisibility(View.GONE);
            findViewById(R.id.btn_thumb_download).setVisibility(View.GONE);
            if (((TheApp) getApplication()).isCameraConnected()) {
                String strTitle = EOSCore.getInstance().getConnectedCamera().getCameraNickName();
                ((TextView) findViewById(R.id.textTitle)).setText(strTitle);
            }
        } else {
            findViewById(R.id.btn_return_back).setVisibility(View.GONE);
            findViewById(R.id.btn_download).setVisibility(View.GONE);
            findViewById(R.id.btn_delete).setVisibility(View.GONE);
            m_view4MenuBtn.setVisibility(View.GONE);
            findViewById(R.id.margin_view_4_normal_mode__l).setVisibility(View.GONE);
            findViewById(R.id.margin_view_4_normal_mode__r).setVisibility(View.GONE);
            findViewById(R.id.margin_view_4_action_mode).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_thumb_cancel).setVisibility(View.VISIBLE);
            // Mode 1 shows only the delete action and mode 2 shows only the download action. Each
            // restyle sits between saveButtonParams and restoreButtonParams; keep new button
            // changes inside that pair.
            if (mnShareMode == 1) {
                saveButtonParams(R.id.btn_thumb_delete);
                ((Button) findViewById(R.id.btn_thumb_delete)).setBackgroundResource(R.drawable.rating_btn_red2_non);
                ((Button) findViewById(R.id.btn_thumb_delete)).setTextColor(Color.rgb(91, 91, 91));
                ((Button) findViewById(R.id.btn_thumb_delete)).setVisibility(View.VISIBLE);
                restoreButtonParams(R.id.btn_thumb_delete);
                saveButtonParams(R.id.btn_thumb_download);
                ((Button) findViewById(R.id.btn_thumb_download)).setBackgroundResource(R.drawable.save_btn_non);
                ((Button) findViewById(R.id.btn_thumb_download)).setTextColor(Color.rgb(91, 91, 91));
                ((Button) findViewById(R.id.btn_thumb_download)).setVisibility(View.GONE);
                restoreButtonParams(R.id.btn_thumb_download);
            } else if (mnShareMode == 2) {
                saveButtonParams(R.id.btn_thumb_delete);
                ((Button) findViewById(R.id.btn_thumb_delete)).setBackgroundResource(R.drawable.rating_btn_red2_non);
                ((Button) findViewById(R.id.btn_thumb_delete)).setTextColor(Color.rgb(91, 91, 91));
                ((Button) findViewById(R.id.btn_thumb_delete)).setVisibility(View.GONE);
                restoreButtonParams(R.id.btn_thumb_delete);
                saveButtonParams(R.id.btn_thumb_download);
                ((Button) findViewById(R.id.btn_thumb_download)).setBackgroundResource(R.drawable.save_btn_non);
                ((Button) findViewById(R.id.btn_thumb_download)).setTextColor(Color.rgb(91, 91, 91));
                ((Button) findViewById(R.id.btn_thumb_download)).setVisibility(View.VISIBLE);
                restoreButtonParams(R.id.btn_thumb_download);
            }
            updateTitleText4ShareMode();
        }
        // The selection and share counters survive a mode change only when mnShareModeByResult is
        // nonzero.
        if (mnShareModeByResult == 0) {
            ((TheApp) getApplication()).ClearParamSelectAll();
            mShareGroupListEx.clear();
            mnShareCount = 0;
        }
        if (mThumbListViewAdapter != null) {
            mThumbListViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null for a negative or out-of-range group, or for an entry without an item list.
     */
    List<EOSItem> getEOSItemList(int inGroup) {
        List<EOSItem> listEntry = null;
        if (mListEx != null && inGroup >= 0 && inGroup < mListEx.size()) {
            Map<String, Object> mapEntry = mListEx.get(inGroup);
            if (mapEntry != null) {
                listEntry = (List<EOSItem>) mapEntry.get("ItemList");
            }
        }
        return listEntry;
    }

    /**
     * Returns null when the group or the index is out of range.
     */
    EOSItem getEOSItem(int inGroup, int inIndex) {
        EOSItem eosItem = null;
        List<EOSItem> listEntry = getEOSItemList(inGroup);
        if (listEntry != null && inIndex >= 0 && inIndex < listEntry.size()) {
            eosItem = listEntry.get(inIndex);
        }
        return eosItem;
    }

    /**
     * Builds a new group list and swaps it in whole. When no camera is connected, the list ends up
     * empty.
     */
    void updateListView() {
        List<Map<String, Object>> listEx = new ArrayList<>();
        if (((TheApp) getApplication()).isCameraConnected()) {
            EnumSet<EOSItemDatabase.GroupFilter> groupFilter = EnumSet.of(EOSItemDatabase.GroupFilter.EOS_GROUP_FILTER_RAW_AND_JPEG);
            if (EOSCore.getInstance().getConnectedCamera().getIsSupportCreativeShot()) {
                // The creative-shot filter replaces the RAW and JPEG filter; the two are never
                // combined.
                groupFilter = EnumSet.of(EOSItemDatabase.GroupFilter.EOS_GROUP_FILTER_CREATIVE_SHOT);
            }
            if (EOSCore.getInstance().getConnectedCamera() != null) {
                EOSItemDatabase database = EOSCore.getInstance().getConnectedCamera().getCameraItemDatabase();
                if (database != null) {
                    switch (mnSortType) {
                        case 0:
                            {
                                // 撮影日ごとのグループ
                                EOSItemDatabase.EOSItemDatabaseInfo info = database.getDatabaseInfo(EOSItemDatabase.DatabaseInfoType.EOS_DATABASE_INFO_DATE_YEAR_MONTH_DAY,
                                        mnSortOrder == 0 ? EOSItemDatabase.DatabaseOrder.EOS_ORDER_LOW_TO_HIGH
                                        : EOSItemDatabase.DatabaseOrder.EOS_ORDER_HIGH_TO_LOW);
                                List<Object> mList = info.getInfoList();
                                for (Object obj : mList) {
                                    EOSItemDatabase.EOSDateInfo folderInfo = (EOSItemDatabase.EOSDateInfo) obj;
                                    Map<String, Object> listEntry = new HashMap<>();
                                    List<EOSItem> itemList = database.getItemListDate(folderInfo.getYear(),
                                            folderInfo.getMonth(), folderInfo.getDay(), groupFilter);
                                    // Both sorts run on the same list, with file number last.
                                    // Swapping the two calls changes the resulting order.
                                    database.sortItemListDate(mnSortOrder == 0
                                            ? EOSItemDatabase.DatabaseOrder.EOS_ORDER_LOW_TO_HIGH
                                            : EOSItemDatabase.DatabaseOrder.EOS_ORDER_HIGH_TO_LOW, itemList);
                                    database.sortItemListFileNumber(mnSortOrder == 0
                                            ? EOSItemDatabase.DatabaseOrder.EOS_ORDER_LOW_TO_HIGH
                                            : EOSItemDatabase.DatabaseOrder.EOS_ORDER_HIGH_TO_LOW, itemList);
                                    // The year is padded to four digits and the month and day to
                                    // two, before the date is localised.
                                    String strDate = String.format("%04d/%02d/%02d",
                                            Integer.valueOf(folderInfo.getYear()),
                                            Integer.valueOf(folderInfo.getMonth()),
                                            Integer.valueOf(folderInfo.getDay()));
                                    strDate = LocaleUtil.getLocaledCaptureDate_dateOnly(strDate);
                                    listEntry.put("Title", strDate);
                                    listEntry.put("ItemList", itemList);
                                    listEx.add(listEntry);
                                }
                                break;
                            }
                        case 1:
                            {
                                // フォルダごとのグループ
                                EOSItemDatabase.EOSItemDatabaseInfo info = database.getDatabaseInfo(EOSItemDatabase.DatabaseInfoType.EOS_DATABASE_INFO_DIRECTORY,
                                        mnSortOrder == 0 ? EOSItemDatabase.DatabaseOrder.EOS_ORDER_LOW_TO_HIGH
                                        : EOSItemDatabase.DatabaseOrder.EOS_ORDER_HIGH_TO_LOW);
                                List<Object> mList = info.getInfoList();
                                for (Object obj : mList) {
                                    EOSItemDatabase.EOSFolderInfo folderInfo = (EOSItemDatabase.EOSFolderInfo) obj;
                                    Map<String, Object> listData = new HashMap<>();
                                    List<EOSItem> itemList = database.getItemListFolder(folderInfo.getName(),
                                            groupFilter);
                                    database.sortItemListFileNumber(mnSortOrder == 0
                                            ? EOSItemDatabase.DatabaseOrder.EOS_ORDER_LOW_TO_HIGH
                                            : EOSItemDatabase.DatabaseOrder.EOS_ORDER_HIGH_TO_LOW, itemList);
                                    listData.put("Title", folderInfo.getName());
                                    listData.put("ItemList", itemList);
                                    listEx.add(listData);
                                }
                                break;
                            }
                        case 2:
                            {
                                // レーティングごとのグループ
                                EOSItemDatabase.EOSItemDatabaseInfo info = database.getDatabaseInfo(EOSItemDatabase.DatabaseInfoType.EOS_DATABASE_INFO_RATING,
                                        mnSortOrder == 0 ? EOSItemDatabase.DatabaseOrder.EOS_ORDER_LOW_TO_HIGH
                                        : EOSItemDatabase.DatabaseOrder.EOS_ORDER_HIGH_TO_LOW);
                                List<Object> mList = info.getInfoList();
                                for (Object obj : mList) {
                                    EOSItemDatabase.EOSRatingInfo ratingInfo = (EOSItemDatabase.EOSRatingInfo) obj;
                                    int n_res_id;
                                    switch (ratingInfo.getRating()) {
                                        case EOS_RATING_VALUE_NONE:
                                            n_res_id = R.string.rarting_0;
                                            break;
                                        case EOS_RATING_VALUE_1:
                                            n_res_id = R.string.rarting_1;
                                            break;
                                        case EOS_RATING_VALUE_2:
                                            n_res_id = R.string.rarting_2;
                                            break;
                                        case EOS_RATING_VALUE_3:
                                            n_res_id = R.string.rarting_3;
                                            break;
                                        case EOS_RATING_VALUE_4:
                                            n_res_id = R.string.rarting_4;
                                            break;
                                        case EOS_RATING_VALUE_5:
                                            n_res_id = R.string.rarting_5;
                                            break;
                                        // An unlisted rating is titled as no rating.
                                        default:
                                            n_res_id = R.string.rarting_0;
                                            break;
                                    }
                                    Map<String, Object> listData = new HashMap<>();
                                    List<EOSItem> itemList = database.getItemListRating(ratingInfo.getRating(),
                                            groupFilter);
                                    database.sortItemListRating(mnSortOrder == 0
                                            ? EOSItemDatabase.DatabaseOrder.EOS_ORDER_LOW_TO_HIGH
                                            : EOSItemDatabase.DatabaseOrder.EOS_ORDER_HIGH_TO_LOW, itemList);
                                    listData.put("Title", getResources().getString(n_res_id));
                                    listData.put("ItemList", itemList);
                                    listEx.add(listData);
                                }
                                break;
                            }
                        default:
                            break;
                    }
                }
            }
        }
        // 空のグループを除く
        if (mListEx != null) {
            // Groups with an empty item list are removed, and i is stepped back so the next group
            // is not skipped. Groups with a null list are kept.
            for (int i = 0; i < listEx.size(); i++) {
                Map<String, Object> itemGroup = listEx.get(i);
                List<EOSItem> listEntry = (List<EOSItem>) itemGroup.get("ItemList");
                if (listEntry != null && listEntry.size() == 0) {
                    listEx.remove(i);
                    i--;
                }
            }
        }
        // Swapped in only after filtering, so the adapter never sees the empty groups.
        mListEx = listEx;
        // Entries registered against the old list no longer match it, so they are dropped under
        // the list's lock.
        synchronized (mRegistList) {
            mRegistList.clear();
        }
        // The adapter and the list view are used without checks, so this must run only after both
        // are set up.
        mThumbListViewAdapter.notifyDataSetChanged();
        // Every group is expanded again after each rebuild.
        for (int i = 0; i < mListEx.size(); i++) {
            mThumbListView.expandGroup(i);
        }
    }
    
}

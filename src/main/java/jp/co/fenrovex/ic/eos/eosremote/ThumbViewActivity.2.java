package jp.co.fenrovex.ic.eos.eosremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSItem;
import com.fenrovex.eos.EOSStorageInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.fenrovex.ic.camcomapp.share.dialog.DialogManager;
import jp.co.fenrovex.ic.camcomapp.share.dialog.ResizeDialogManager;

/*
 * ThumbViewActivityクラスは、撮影済み画像の一覧表示と選択ができるアクティビティです。
 */
public class ThumbViewActivity extends Activity implements EOSEventListener {

    // private定数
    static private final String STR_ITEM_LIST = "ItemList";

    /**
     * Managed dialog id shared by onCreateDialog() and removeDialog().
     */
    private static final int ALERT_DIALOG_DELETE = 2;

    int mnDispListType = 1;
    int mnDispListLayout = 0;
    int mnSortType = 0; // 2: Rating
    int mnSortOrder = 1;

    List<Map<String, Object>> mListEx = new ArrayList<Map<String, Object>>();
    int mnRowItemCount;
    ExpandableListView mThumbListView;
    int mThumbListPosition;
    ThumbListViewAdapter mThumbListViewAdapter;

    // Boolean flag whether create is now or not.
    private boolean mIsCreateNow;
    /**
     * Set before each finish() so that the next onPause() runs deinit().
     */
    private boolean mIsTransAnotherActivity;

    // selected count per group top item
    Map<EOSItem, Integer> mShareGroupListEx = new HashMap<EOSItem, Integer>();
    int mnShareMode = 0; // 0: normal mode
    int mnShareCount = 0; // count of selected items
    int mnShareModeByResult = 0; // same as mnShareMode but will be reset
    // after onResume()

    private boolean mfNoResizeSave;

    private boolean m_bTransision2SettingActivity;
    // for result from ThumbViewSettingActivity

    private DialogManager mDialogManager;

    // for restoring the list position
    private int mnGhostGroupId;
    private int mnGhostIndex;

    /**
     * Static, so it is shared by all instances of this activity and outlives any one of them until
     * deinit() clears it.
     */
    private static Dialog mWaitDialog;

    private ResizeDialogManager m_resizeDlg = null;

    private Thread mItemRegistThread;
    private volatile boolean mfItemRegistLoop;
    List<ThumbListEntry> mRegistList = new ArrayList<ThumbListEntry>();

    private Thread mItemDecodeThread;
    List<EOSItem> mItemDecodeList = new ArrayList<EOSItem>();


    /**
     * Volatile, so a write from any thread is seen here without locking.
     */
    volatile AsyncDownloadOperation mSaveToTask = null;
    volatile AsyncDeleteOperation mDeleteTask = null;

    private Dialog mAlertDialog = null;

    @Override
    protected void onResume() {
        String strDbgHeader = "";
        super.onResume();
        if (ER4CC.isDEBUG()) {
            strDbgHeader = "ThumbViewActivity#onResume()|";
            String strLog = "start";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }

        // init() runs on the first resume and again after deinit() sets mIsCreateNow.
        if (mIsCreateNow) {
            mIsCreateNow = false;
            init();
        }

        ((TheApp) getApplication()).notifyActivityResumed();

        // リストタイプ、ソートタイプ、オーダーは事前設定をリストア
        // タブレット時にレイアウト優先を無視するように
        SharedPreferences sPref = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        mnDispListType = sPref
                .getInt("keyThumbnailDispListType", 1);

        // Phones follow keyScreenLayoutPriority, where true gives 0 and false gives 1; tablets
        // always use layout 1.
        if (!MyUtilLib.isTabletDevice()) {
            mnDispListLayout = sPref.getBoolean(
                    "keyScreenLayoutPriority", true) ? 0 : 1;
        } else {
            mnDispListLayout = 1;	// タブレット時は一覧
        }

        mnSortType = sPref
                .getInt("keyThumbnailSortType", 0);
        mnSortOrder = sPref
                .getInt("keyThumbnailSortOrder", 1);
        EOSCamera eosCamera = EOSCore.getInstance().getConnectedCamera();
        if(eosCamera != null)
        {
            // Rating sort (2) falls back to sort type 0 on cameras that cannot set ratings, and
            // onPause() saves that fallback.
            if(!eosCamera.getIsSupportSetRating() && (mnSortType == 2))
            {
                mnSortType = 0;
            }
        }

        setMultiViewLayoutParams();

        mfNoResizeSave = ThumbViewSettingActivity.isResize(0,
                getApplicationContext());

        // Returning from the settings screen hides the menu filter once.
        if (m_bTransision2SettingActivity) {
            setVisibility4MenuFilter(false);
            m_bTransision2SettingActivity = false;
        }

        if (((TheApp) getApplication()).isCameraConnected()
                && !((TheApp) getApplication()).isCameraInManualCleaning()) {
            EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

            if (camera != null) {
                if (camera.getCameraItemDatabase() == null) {
                    /*
                     * ストレージ情報をキャッシュする
                     */
                    List<EOSStorageInfo> listEOSStorageInfo = camera.getStorageInfoList();
                    TheApp app = ((TheApp) getApplication());
                    app.setStorageInfoList(listEOSStorageInfo);

                    EOSStorageInfo storage = camera.getCurrentStorageInfo();
                    // With no current storage, or one not in the camera, nothing is built and no
                    // dialog is shown.
                    if (storage != null) {
                        if (storage.isStorageInCamera()) {
                            app.setSelectStorageID(storage.getStorageId());
                            EOSError eosError = camera
                                    .initCameraItemDatabase(storage);
                            // Any non-zero error ends the activity without showing the list.
                            if (eosError.getErrorID() == 0) {
                                // mWaitDialog is static, so one wait dialog is shared by all
                                // instances and is shown at most once while database
                                // initialisation runs. It stays up until deinit() dismisses it.
                                if (mWaitDialog == null) {
                                    mWaitDialog = new Dialog(this,
                                            R.style.NoTitleNoBackDialog);
                                    mWaitDialog
                                            .setContentView(R.layout.dialog_wait);
                                    mWaitDialog.setCancelable(false);
                                    mWaitDialog.show();
                                }
                            } else {
                                mIsTransAnotherActivity = true;
                                finish();
                            }
                        }
                    }
                } else {
                    updateListView();

                    boolean isFind = false;
                    int nGroup = 0;
                    int nResultTag = ((TheApp) getApplication()).mnPictureTag;
                    if (mListEx != null) {
                        if (nResultTag != -1) {
                            for (Map<String, Object> mapEntry : mListEx) {
                                List<EOSItem> itemList = (List<EOSItem>) mapEntry
                                        .get(STR_ITEM_LIST);
                                if (itemList != null) {
                                    for (EOSItem itemEntry : itemList) {
                                        if (itemEntry.getTag() == nResultTag) {
                                            ensureVisible(nGroup, itemList
                                                    .indexOf(itemEntry));
                                            isFind = true;
                                            break;
                                        }
                                    }
                                    if (isFind) {
                                        break;
                                    }
                                }
                                nGroup++;
                            }
                        }

                        // A saved ghost position wins whenever one is set, even after the tagged
                        // item was found. In that case ensureVisible() runs twice, and the ghost
                        // call comes last.
                        if (nResultTag == -1 || !isFind
                                || (mnGhostGroupId > -1 && mnGhostIndex > -1)) {
                            // Clamps to the last group when the saved group no longer exists; for
                            // example, saved group 5 with 3 groups gives group 2. With an empty
                            // list this gives -1, and with no saved position both arguments are
                            // -1.
                            if (mListEx.size() > mnGhostGroupId) {
                                nGroup = mnGhostGroupId;
                            } else {
                                nGroup = mListEx.size() - 1;
                            }
                            ensureVisible(nGroup, mnGhostIndex);
                        }
                    } // if (null != mListEx)
                } // if (camera.getCameraItemDatabase() == null) でない時

                // -1 marks no saved position. It is cleared after every use so a saved position is
                // applied only once.
                mnGhostGroupId = -1;
                mnGhostIndex = -1;

            } // if (null != camera)

            // In share mode the title bar is left as share mode set it.
            if (mnShareMode == 0) // 通常モードのときだけタイトルを更新する
            {
                // タイトルバーの動的変更
                String strTitle = EOSCore.getInstance()
                        .getConnectedCamera().getCameraNickName();
                ((TextView) findViewById(R.id.textTitle)).setText(strTitle);
            }

            enableTap(true);
        } else {
            mIsTransAnotherActivity = true;
            finish();
        }

        ((TheApp) getApplication()).mnPictureTag = -1;

        if (ER4CC.isDEBUG()) {
            String strLog = "ok";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }

        if (ER4CC.isDEBUG()) {
            String strLog = "end";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }

        // A share mode returned from a child activity is applied once and then reset. The delete
        // and download buttons are shown active only when at least one item is selected.
        if (mnShareModeByResult != 0) {
            mnShareMode = mnShareModeByResult;

            layoutShareMode();

            if (mnShareCount > 0) {
                /* Enable */
                saveButtonParams(R.id.btn_thumb_delete);
                ((Button) findViewById(R.id.btn_thumb_delete))
                        .setBackgroundResource(R.drawable.rating_btn_red2_selector);
                ((Button) findViewById(R.id.btn_thumb_delete))
                        .setTextColor(Color.rgb(0xff, 0xff, 0xff));
                restoreButtonParams(R.id.btn_thumb_delete);

                saveButtonParams(R.id.btn_thumb_download);
                ((Button) findViewById(R.id.btn_thumb_download))
                        .setBackgroundResource(R.drawable.save_btn_selector);
                ((Button) findViewById(R.id.btn_thumb_download))
                        .setTextColor(Color.rgb(0xff, 0xff, 0xff));
                restoreButtonParams(R.id.btn_thumb_download);
            } else {
                /* Disable */
                saveButtonParams(R.id.btn_thumb_delete);
                ((Button) findViewById(R.id.btn_thumb_delete))
                        .setBackgroundResource(R.drawable.rating_btn_red2_non);
                ((Button) findViewById(R.id.btn_thumb_delete))
                        .setTextColor(Color.rgb(0x5b, 0x5b, 0x5b));
                restoreButtonParams(R.id.btn_thumb_delete);

                saveButtonParams(R.id.btn_thumb_download);
                ((Button) findViewById(R.id.btn_thumb_download))
                        .setBackgroundResource(R.drawable.save_btn_non);
                ((Button) findViewById(R.id.btn_thumb_download))
                        .setTextColor(Color.rgb(0x5b, 0x5b, 0x5b));
                restoreButtonParams(R.id.btn_thumb_download);
            }

        }

        mnShareModeByResult = 0;

        if ((null != EOSCore.getInstance().getConnectedCamera())
                && (EOSCore.getInstance().getConnectedCamera()
                .getIsSupportWifiMovie())) {
            // When the camera reports record state 4, one dialog is created; mDialogManager stays
            // non-null while it exists, which blocks a second one. Closing it clears the selection
            // and finishes with result 100.
            if (EOSCore.getInstance().getConnectedCamera()
                    .getRecord() == 4) {
                if (mDialogManager == null) {
                    mDialogManager = new DialogManager(
                            new DialogManager.DialogListener() {
                                @Override
                                public void onOpenDialog() {
                                }

                                @Override
                                public boolean onCloseDialog(
                                        DialogManager.DialogResult result) {
                                    ((TheApp) getApplication())
                                            .ClearParamSelectAll();
                                    // 100 is also the result code on which this activity's own
                                    // onActivityResult() finishes.
                                    setResult(100);
                                    mIsTransAnotherActivity = true;
                                    finish();

                                    mDialogManager = null;
                                    return false;
                                }
                            });
                    String title = getString(R.string.Message_UIAlert_MovieRecordingReturnToTop);
                    mDialogManager.create(ThumbViewActivity.this, null,
                            title, null,
                            R.string.Common_AnyCtrl_OK, 0, true);
                }
            }
        }

    }

    @Override
    protected void onPause() {
        String strDbgHeader = "";
        if (ER4CC.isDEBUG()) {
            strDbgHeader = "ThumbViewActivity#onPause()|";
            String strLog = "start";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }

        // リストタイプ、ソートタイプ、オーダーは事前設定をセーブ
        SharedPreferences sPref = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sPref.edit();
        // Only list type, sort type and order are saved; the layout is recomputed from
        // keyScreenLayoutPriority on every resume. commit() writes synchronously, before onPause()
        // continues.
        editor.putInt("keyThumbnailDispListType",
                mnDispListType);
        editor.putInt("keyThumbnailSortType", mnSortType);
        editor.putInt("keyThumbnailSortOrder", mnSortOrder);
        editor.commit();

        // deinit() runs only when the activity is leaving, since every finish() in this class sets
        // mIsTransAnotherActivity first. A plain pause, for example while a child activity is
        // shown, keeps the threads, tasks and list intact.
        if (mIsTransAnotherActivity) {
            mIsTransAnotherActivity = false;
            deinit();
        }

        ((TheApp) getApplication()).notifyActivityPaused();

        if (ER4CC.isDEBUG()) {
            String strLog = "ok";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }

        super.onPause();

        if (ER4CC.isDEBUG()) {
            String strLog = "end";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }
    }

    private void deinit() {
        /* エラーダイアログを非表示 */
        if (null != TheApp.getErrDialog()) {
            TheApp.getErrDialog().dismiss();
        }

        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }

        removeDialog(ALERT_DIALOG_DELETE);

        if (m_resizeDlg != null) {
            if (m_resizeDlg.isShowing())
                m_resizeDlg.dismiss();

            m_resizeDlg = null;
        }

        // The loop flag is cleared and both queues are emptied before either join(), each list
        // under its own monitor. The flag is volatile, so the worker thread sees the change
        // without a lock.
        mfItemRegistLoop = false;
        synchronized (mRegistList) {
            mRegistList.clear();
        }
        synchronized (mItemDecodeList) {
            mItemDecodeList.clear();
        }
        // join() blocks the UI thread until each worker ends, and both threads must exist, so
        // deinit() is only valid after init() has started them; a null thread here throws
        // NullPointerException.
        try {
            mItemRegistThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mItemRegistThread = null;
        try {
            mItemDecodeThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mItemDecodeThread = null;

        if (mSaveToTask != null) {
            // A running save task is told to cancel. This thread then polls every 10 ms until the
            // task reports its background part done. Only then does it run the post-processing
            // here and call cancel(true), so post-processing never overlaps the background work.
            final AsyncTask.Status status = mSaveToTask.getStatus();
            if (status != AsyncTask.Status.FINISHED) {
                mSaveToTask.downloadCancelClickedProcedure();

                /* バックグラウンド処理が終わるまで待つ */
                while (!mSaveToTask.isFinishDoInBackgroundProc()) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }
                }

                mSaveToTask.executePostProcessing(19);
                mSaveToTask.cancel(true);

            }
        }
        // Unlike the save task, the delete task is cancelled and post-processed at once, without
        // waiting for its background part.
        if (mDeleteTask != null) {
            if (mDeleteTask.getStatus() != AsyncTask.Status.FINISHED) {
                mDeleteTask.cancel(true);

                mDeleteTask.executePostProcessing();
            }
        }

        // Pending downloads are cancelled before the cached image data of every listed item is
        // dropped. Both steps run only while the camera is still connected.
        if (((TheApp) getApplication()).isCameraConnected()) {
            // ダウンロードを全てキャンセルする
            EOSCore.getInstance()
                    .getConnectedCamera()
                    .downloadCancelAll(EOSCamera.EOSCancelTarget.EOS_CANCEL_TARGET_ALL, true, null);
        }

        if (((TheApp) getApplication()).isCameraConnected()) {
            if ((mListEx != null)) {
                for (Map<String, Object> map : mListEx) {
                    // get item list
                    List<EOSItem> itemList = (List<EOSItem>) map
                            .get(STR_ITEM_LIST);
                    if (itemList != null) {
                        for (EOSItem itemEntry : itemList) {
                            EOSCore.getInstance()
                                    .getConnectedCamera()
                                    .deleteCacheItem(
                                    itemEntry,
                                    EOSCamera.EOSDeleteTarget.EOS_DELETE_TARGET_IMAGE);
                        }
                    }
                }
            }
        }

        ((TheApp) getApplication()).ExitEDSDK(this);

        if (mnShareMode == 0)
            layoutShareMode();

        // to free memory
        mThumbListView.setAdapter((ExpandableListAdapter) null);
        mThumbListView.setBackgroundColor(getResources().getColor(R.color.CommonBackground));
        mThumbListViewAdapter = null;
        // Makes the next onResume() call init() again, which rebuilds what deinit() tore down.
        mIsCreateNow = true;
    }

    @Override
    public void onRestart() {
        String strDbgHeader = "";
        super.onRestart();
        if (ER4CC.isDEBUG()) {
            strDbgHeader = "ThumbViewActivity#onRestart()|";
            String strLog = "start";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }

        if (ER4CC.isDEBUG()) {
            String strLog = "ok";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }

        if (ER4CC.isDEBUG()) {
            String strLog = "end";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }
    }

    @Override
    public void onStart() {
        String strDbgHeader = "";
        super.onStart();
        if (ER4CC.isDEBUG()) {
            strDbgHeader = "ThumbViewActivity#onStart()|";
            String strLog = "start";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }

        if (ER4CC.isDEBUG()) {
            String strLog = "ok";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }

        if (ER4CC.isDEBUG()) {
            String strLog = "end";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }
    }

    @Override
    public void onUserLeaveHint() {
        String strDbgHeader = "";
        super.onUserLeaveHint();
        if (ER4CC.isDEBUG()) {
            strDbgHeader = "ThumbViewActivity#onUserLeaveHint()|";
            String strLog = "start";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }

        if (ER4CC.isDEBUG()) {
            String strLog = "ok";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }

        if (ER4CC.isDEBUG()) {
            String strLog = "end";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }
    }

    @Override
    public void onStop() {
        String strDbgHeader = "";
        super.onStop();
        if (ER4CC.isDEBUG()) {
            strDbgHeader = "ThumbViewActivity#onStop()|";
            String strLog = "start";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }

        if (ER4CC.isDEBUG()) {
            String strLog = "ok";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }

        if (ER4CC.isDEBUG()) {
            String strLog = "end";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }
    }

    @Override
    protected void onDestroy() {
        String strDbgHeader = "";
        if (ER4CC.isDEBUG()) {
            strDbgHeader = "ThumbViewActivity#onDestroy()|";
            String strLog = "start";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }

        if (ER4CC.isDEBUG()) {
            String strLog = "ok";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }

        super.onDestroy();

        ((TheApp) getApplication()).ExitEDSDK(this);

        if (ER4CC.isDEBUG()) {
            String strLog = "end";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 100 from a child makes this activity finish as well, with deinit() on the
        // following pause.
        if (resultCode == 100) {
            mIsTransAnotherActivity = true;
            finish();
        } else if (resultCode == 102) {
            // Result 102 is expected to carry extras with the group's selected count, its top item
            // id and the share mode.
            Bundle extras = data.getExtras();

            int nSelectedCount = extras
                    .getInt("GroupItemSelectedCount",
                    -1);
            int nGroupTopItemId = extras
                    .getInt("GroupTopItemId", -1);

            // Ids of 0 or below, including -1 when missing, skip the per-group update. Tags are
            // matched across all groups and the first match wins. A selected count of 0 removes
            // the group's entry instead of storing 0.
            if (nGroupTopItemId > 0) {
                EOSItem targetItem = null;
                for (Map<String, Object> map : mListEx) {
                    List<EOSItem> itemList = (List<EOSItem>) map
                            .get(STR_ITEM_LIST);
                    EOSItem item;
                    for (Iterator<EOSItem> iterator = itemList.iterator(); iterator
                            .hasNext();) {
                        item = iterator.next();
                        if (item.getTag() == nGroupTopItemId) {
                            targetItem = item;
                            break;
                        }
                    }
                    if (targetItem != null)
                        break;
                }
                if (nSelectedCount == 0)
                    mShareGroupListEx.remove(targetItem);
                else
                    mShareGroupListEx.put(targetItem, nSelectedCount);
            }

            int nShareModeByResult = extras
                    .getInt("ThumbViewShareMode", -1);

            // A missing or negative share mode is treated as normal mode (0).
            if (nShareModeByResult < 0) {
                mnShareModeByResult = 0;
            } else {
                mnShareModeByResult = nShareModeByResult;
            }

            mnShareCount = ((TheApp) getApplication())
                    .GetParamSelectCount();

        } else {
            //反映される箇所があるので処理
            if (mThumbListViewAdapter != null)
                mThumbListViewAdapter.notifyDataSetInvalidated();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        String strDbgHeader = "";
        super.onConfigurationChanged(newConfig);

        if (ER4CC.isDEBUG()) {
            strDbgHeader = "ThumbViewActivity#onConfigurationChanged()|";
            String strLog = "start";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }

        // 1行あたりの表示数が変わったときだけ再レイアウトする
        if (mnRowItemCount != getRowItemCount()) {
            // 回転前の表示位置を覚えてから再レイアウト
            if (mThumbListView != null) {
                mThumbListPosition = mThumbListView.getFirstVisiblePosition();
            }

            // Converts the first visible flat position, where group rows and child rows are
            // counted together, into a group and an item index. Group i is taken to end before
            // (children of groups 0..i) + i. For example, with 4 items per row, flat position 3 in
            // group 0 gives row 2 and item index 8.
            int settingPos = -1;
            int settingChildIndex = 0;
            int groupCount = 0;
            int groupChildNumAll = 0;
            int childIndex = 0;
            if (mThumbListViewAdapter != null) {
                groupCount = mThumbListViewAdapter.getGroupCount();
                if (groupCount > 0) {
                    for (int i = 0; i < groupCount; i++) {
                        int groupChildCount = mThumbListViewAdapter
                                .getChildrenCount(i);
                        groupChildNumAll += groupChildCount;
                        // これまでの子の数にグループ行の数を加える
                        groupChildCount = groupChildNumAll + i;
                        if (mThumbListPosition < groupChildCount) {
                            if (settingPos < 0) {
                                settingPos = i;
                                childIndex = mThumbListPosition - 1;
                                settingChildIndex = childIndex * mnRowItemCount;
                            }
                        }
                    }

                    // 念のために
                    if (settingPos < 0) {
                        // A position past every group falls back to the last group.
                        settingPos = groupCount - 1;
                    }
                }
            }

            if (mThumbListView != null) {
                final int gi = settingPos;
                final int ci = settingChildIndex;
                final int lastVisiblePos = mThumbListView
                        .getLastVisiblePosition() + 1;
                // True when the row after the last visible one equals the total row count, meaning
                // the final row is on screen. The list is then kept at its end instead of being
                // restored by item.
                final boolean isBottom = (lastVisiblePos == (groupCount + groupChildNumAll)) ? true
                        : false;

                // Runs 100 ms later on the UI thread, after setMultiViewLayoutParams() and the
                // invalidate below. ci / mnRowItemCount uses the row count current at that point,
                // so item index 8 lands on row 2 at 4 per row and on row 1 at 6 per row.
                mThumbListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mThumbListView != null
                                && mThumbListViewAdapter != null) {
                            if (isBottom) { // 最後までスクロールされていれば
                                mThumbListView
                                .setSelectedGroup(mThumbListViewAdapter
                                        .getGroupCount());
                            } else {
                                // If selecting the child fails, only the group is selected.
                                try {
                                    int childPos = ci / mnRowItemCount;
                                    mThumbListView.setSelectedChild(gi,
                                            childPos, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mThumbListView.setSelectedGroup(gi);
                                }
                            }
                        }
                    }
                }, 100);
            }

            // 再レイアウトの前にレイアウトパラメータを更新する
            setMultiViewLayoutParams();
            // ListViewAdapterのレイアウトを改める為にupdate
            if (mThumbListViewAdapter != null)
                mThumbListViewAdapter.notifyDataSetInvalidated();

        }

        if (ER4CC.isDEBUG()) {
            String strLog = "ok";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }

        if (ER4CC.isDEBUG()) {
            String strLog = "end";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }

    }

    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id, Bundle data) {
        Dialog dialog;

        switch(id) {
            case ALERT_DIALOG_DELETE:
                dialog = new AlertDialog.Builder(this)
                        .setMessage(R.string.alert_dialog_delete_picture)
                        .setPositiveButton(R.string.Common_AnyCtrl_OK,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        if (mDeleteTask != null) {
                                            mDeleteTask.mfCancel = false;
                                            mDeleteTask.mfSelectedExecute = true;
                                        }
                                    }
                                }
                        ).setNegativeButton(R.string.Common_AnyCtrl_Cancel, null)
                        .create();
                // Any dismissal, OK or Cancel, clears mfWaitExecute. Only OK sets
                // mfSelectedExecute and clears mfCancel, so Cancel leaves those two flags as they
                // were.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (mDeleteTask != null) {
                            mDeleteTask.mfWaitExecute = false;
                        }
                    }
                });
                break;

            default:
                dialog = null;
                break;
        }

        // Keeps the last dialog built here. The managed copy is dropped by removeDialog() in
        // deinit(), so it is rebuilt next time.
        mAlertDialog = dialog;

        return dialog;
    }
}

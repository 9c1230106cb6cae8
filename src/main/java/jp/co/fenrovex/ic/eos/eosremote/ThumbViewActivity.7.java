package jp.co.fenrovex.ic.eos.eosremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSItem;
import com.fenrovex.eos.EOSItemDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import jp.co.fenrovex.ic.eos.eosremote.ipl_util.IPLUtil;

public class ThumbViewActivity extends Activity implements EOSEventListener {

    public class AsyncDownloadOperation extends AsyncTask<Void, Void, Integer> {

        /**
         * Volatile because completion callbacks write it while the task thread polls it.
         */
        volatile int errThread = 0;
        private boolean isTranscodeObject;
        /**
         * Indexed by mItemPos when a transcode is stopped on cancel.
         */
        private List<EOSItem> maEosItem = new ArrayList<>();

        //操作キャンセル通知用変数
        volatile Boolean mfCancel;
        /**
         * Set true by a completion callback or by a synchronous call error; the wait loops end on
         * it.
         */
        volatile Boolean mfEndOfThread;
        private volatile boolean mIsFinishDoInBackgroundProc = false;
        //リサーチ処理用変数
        private String myDebugString;
        private volatile AlertDialog progressDialog;
        /**
         * Counts only items that finished with no error and no geotag failure.
         */
        private int m_nDownloadedCount;

        public boolean isFinishDoInBackgroundProc() {
            return mIsFinishDoInBackgroundProc;
        }

        /**
         * Returns 0 on success or an app error code. Each stage runs only while nResult is still
         * 0, so the first error wins and later stages are skipped. Type checks and transfers use
         * eosItem; the cached thumbnail, selection and downloaded flags and cache deletion use
         * motoEosItem.
         */
        int downloadItem(int inIndex, EOSItem eosItem, EOSItem motoEosItem, StringBuffer outFilePath) {
            int nResult = 0;
            boolean isFailedDeleteGeoTag = false;

            if (!((TheApp) getApplication()).isExternalStorageAvailableSizeOverRequiredSize(0)) {
                nResult = 22;
            }

            // In transcode mode the bar is not reset here, because the transfer progress below is
            // drawn in the range 50 to 100.
            if (!isTranscodeObject) {
                setXferProgress(0, inIndex, eosItem);
                setProgressXferRate(0); //プログレスバーを初期化
            }

            // 各ファイル処理の開始
            if ((nResult == 0) &&
                    ((eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_STILL) || isMp4(eosItem))) {
                String dstFilePath = null;
                EOSError eosError;

                //サムネイル取得
                if (motoEosItem.getThumbnailPath() == null) {
                    // The thumbnail is fetched only when none is cached and the support value is
                    // not 2. With any value other than 1 the later preparation step fails with 21
                    // anyway.
                    if (eosItem.getItemSupport() != 2) {
                        eosError = EOSCore.getInstance().getConnectedCamera().downloadThumbnail(
                                eosItem, false, new EOSCamera.EOSCompleteOperation() {
                                    @Override
                                    public void handleComplete(EOSError eosError) {
                                        if (eosError.getErrorID() != 0) {
                                            errThread = ((TheApp) getApplication()).convertEOSErrorToAppError(eosError.getErrorID());
                                            if (errThread == 24) {
                                                myDebugString = String.format("Camera downloadThumbnail error(0x%x).", eosError.getErrorID());
                                            }
                                        }
                                        mfEndOfThread = true;
                                    }
                                }
                        );

                        // When the call itself fails, the callback may never fire, so the flag is
                        // set here to let the wait loop below end at once.
                        if (eosError.getErrorID() != 0) {
                            mfEndOfThread = true;
                            nResult = ((TheApp) getApplication()).convertEOSErrorToAppError(eosError.getErrorID());
                            if (nResult == 24) {
                                myDebugString = String.format("Camera downloadThumbnail error(0x%x).", eosError.getErrorID());
                            }
                        }

                        //ダウンロード完了まで待機
                        while (!mfCancel && !mfEndOfThread) {
                            try {
                                Thread.sleep(10);    //10[ms]
                            } catch (InterruptedException ie) {
                            }
                        }

                        // A synchronous error from the call takes precedence over one reported
                        // later through the callback in errThread.
                        if (nResult == 0) {
                            nResult = errThread;
                        }

                        // Cancellation gives code 19 only when no other error was recorded first.
                        if ((nResult == 0) && mfCancel) {
                            nResult = 19;
                        }
                    }
                }

                //ダウンロード準備
                if (nResult == 0) {
                    if (eosItem.getItemSupport() != 1) {
                        nResult = 21;
                    }
                }

                if (nResult == 0) {
                    setXferProgress(1, inIndex, eosItem);
                }

                //保存先を作成
                File saveToDir = null;

                if (nResult == 0) {
                    String saveToParentDirPath = TheApp.createFolderPath(Environment.getExternalStorageDirectory().toString(),
                            ((TheApp) getApplication()).mStrCameraName);
                    if (saveToParentDirPath != null) {
                        //保存先フォルダーが無ければ作成
                        saveToDir = new File(saveToParentDirPath);
                        if (!saveToDir.exists()) {
                            saveToDir.mkdirs();
                            if (!saveToDir.exists()) {
                                nResult = 20;
                            }
                        } else {
                            //フォルダーが存在しても書き込みが不可だとダメ
                            if (!saveToDir.canWrite()) {
                                nResult = 20;
                            }
                        }
                    } else {
                        nResult = 20;
                    }

                    // For MP4 the final path is fixed before the transfer and passed to
                    // downloadImage, so the movie is written straight there. Other types get a
                    // null path and are copied or resized from the camera's image path afterwards.
                    if (saveToDir != null && isMp4(eosItem)) {
                        dstFilePath = new String(TheApp.createDownloadFilePath(saveToDir.getAbsolutePath(), motoEosItem, 1));
                    }
                }

                //カメラ内にあるファイルのダウンロード
                if (nResult == 0) {
                    boolean doNormalDL = false;
                    // Cleared before starting the image transfer so the wait loop below waits for
                    // this transfer's callback and not the thumbnail callback, which already set
                    // it true.
                    mfEndOfThread = false;
                    //「ダウンロード」RAWファイルの時はdownloadPreview()を呼び出す
                    if (isRaw(eosItem.getItemName())) {
                        eosError = EOSCore.getInstance().getConnectedCamera().downloadPreview(
                                eosItem, false, new EOSCamera.EOSCompleteOperation() {
                                    @Override
                                    public void handleComplete(EOSError eosError) {
                                        if (eosError.getErrorID() == 0) {
                                            setProgressXferRate(100); // 100%
                                        } else {
                                            errThread = ((TheApp) getApplication()).convertEOSErrorToAppError(eosError.getErrorID());
                                            if (errThread == 24) {
                                                myDebugString = String.format("Camera downloadPreview error(0x%x).", eosError.getErrorID());
                                            }
                                        }
                                        mfEndOfThread = true;
                                    }
                                }
                        );
                        if (eosError.getErrorID() != 0) {
                            mfEndOfThread = true;
                            nResult = ((TheApp) getApplication()).convertEOSErrorToAppError(eosError.getErrorID());
                            if (nResult == 24) {
                                myDebugString = String.format("Camera downloadPreview error(0x%x).", eosError.getErrorID());
                            }
                        }
                    } else {
                        // エラーが発生せず、リサイズ保存ません時の条件
                        // ファイルがJPEGで、ダウンロードリサイズ処理を行う機種の場合
                        if (!mfNoResizeSave && isJpeg(eosItem.getItemName()) && DownloadResizeInfo.getInstance().isResizableJpegByCamera(eosItem)) {
                            // ダウンロードリサイズ
                            eosError = EOSCore.getInstance().getConnectedCamera().downloadResizeImage(
                                    eosItem, new EOSCamera.EOSCompleteOperation() {
                                        @Override
                                        public void handleComplete(EOSError eosError) {
                                            if (eosError.getErrorID() != 0) {
                                                errThread = ((TheApp) getApplication()).convertEOSErrorToAppError(eosError.getErrorID());
                                                if (errThread == 24) {
                                                    myDebugString = String.format("Camera downloadResizeImage error(0x%x).", eosError.getErrorID());
                                                }
                                            } else {
                                                setProgressXferRate(100); // 100%
                                            }
                                            mfEndOfThread = true;
                                        }
                                    }
                            );

                            if (eosError.getErrorID() != 0) {
                                mfEndOfThread = true;
                                nResult = ((TheApp) getApplication()).convertEOSErrorToAppError(eosError.getErrorID());
                            }
                        } else {
                            // リサイズ不可ファイルか、カメラ内リサイズ保存不可の設定の場合
                            doNormalDL = true;
                        }

                        // 通常ダウンロード
                        if ((nResult == 0) && doNormalDL) {
                            mfEndOfThread = false;
                            String image_path = (dstFilePath == null) ? null : new String(dstFilePath);
                            eosError = EOSCore.getInstance().getConnectedCamera().downloadImage(
                                    eosItem, false, image_path,
                                    new EOSCamera.EOSCompleteOperation() {
                                        @Override
                                        public void handleComplete(EOSError eosError) {
                                            if (eosError.getErrorID() != 0) {
                                                errThread = ((TheApp) getApplication()).convertEOSErrorToAppError(eosError.getErrorID());
                                                if (errThread == 24) {
                                                    myDebugString = String.format("Camera downloadImage error(0x%x).", eosError.getErrorID());
                                                }
                                            }
                                            mfEndOfThread = true;
                                        }
                                    },
                                    new EOSCamera.EOSProgressOperation() {
                                        @Override
                                        public void handleProgress(int inProgress) {
                                            if (!isTranscodeObject) {
                                                setProgressXferRate(inProgress); //プログレスバーの更新
                                            } else {
                                                // In transcode mode the transfer fills the second
                                                // half of the bar. For example, 0 gives 50, 40 gives
                                                // 70 and 100 gives 100; integer division makes 1
                                                // give 50.
                                                int setProgress = 50 + (inProgress / 2);
                                                setProgressXferRate(setProgress);//プログレスバーの更新
                                            }
                                        }
                                    }
                            );

                            if (eosError.getErrorID() != 0) {
                                mfEndOfThread = true;
                                nResult = ((TheApp) getApplication()).convertEOSErrorToAppError(eosError.getErrorID());
                                if (nResult == 24) {
                                    myDebugString = String.format("Camera downloadImage error(0x%x).", eosError.getErrorID());
                                }
                            }
                        }
                    }
                    //ダウンロード完了まで待機
                    while (!mfCancel && !mfEndOfThread) {
                        try {
                            Thread.sleep(10);    //10[ms]
                        } catch (InterruptedException ie) {
                        }
                    }

                    if (nResult == 0) {
                        nResult = errThread;
                    }

                    if ((nResult == 0) && mfCancel) {
                        nResult = 19;
                    }
                }

                //指定パスにダウンロード完了したファイルを移動
                if ((nResult == 0) && (eosItem.getImagePath() != null || isMp4(eosItem))) {
                    setXferProgress(2, inIndex, eosItem);
                    if (nResult == 0) {
                        if (isMp4(eosItem)) {
                            // Geotags are removed from the movie in place at its final path. A
                            // failure does not change nResult here but turns the result into 101
                            // at the end.
                            IPLUtil.deleteGeoTag(motoEosItem, dstFilePath);
                            isFailedDeleteGeoTag = IPLUtil.getResult4DeleteGeoTagFailure();
                        } else {
                            // 他社カメラかそうでないかの判定
                            if (isJpeg(eosItem.getItemName()) && (!eosItem.getIsOtherCamera() || mfNoResizeSave)) {
                                dstFilePath = new String(TheApp.createDownloadFilePath(saveToDir.getAbsolutePath(), eosItem, 1));
                                File srcFile = new File(eosItem.getImagePath());
                                File dstFile = new File(dstFilePath);
                                // JPEGの場合、そのままコピーする
                                nResult = copyFile(eosItem, srcFile, dstFile);
                                isFailedDeleteGeoTag = IPLUtil.getResult4DeleteGeoTagFailure();
                            } else {
                                dstFilePath = new String(TheApp.createDownloadFilePath(saveToDir.getAbsolutePath(), eosItem, 0));
                                //保存先ディレクトリーに画像リサイズファイルを出力
                                String readFilePath;
                                // 「一時ファイル」を作成
                                String dstFilePathTmp = dstFilePath.replaceAll(".JPG", "_tmp");
                                // リサイズ
                                nResult = ((TheApp) getApplication()).saveDecodeResizeImage(eosItem, dstFilePathTmp, false);
                                // Any nonzero result from the resize is reported as 20.
                                if (nResult != 0) {
                                    nResult = 20;
                                }

                                if (nResult == 0) {
                                    readFilePath = eosItem.getImagePath();
                                    File fpDstFilePathTmp = new File(dstFilePathTmp);
                                    // When the resize wrote no temp file, EXIF is written from the
                                    // camera's downloaded image instead.
                                    if (fpDstFilePathTmp.exists()) {
                                        // 一時ファイルが作成されている場合、その「一時ファイル」からEXIFの吐き出しと移動
                                        readFilePath = dstFilePathTmp;
                                    }
                                    // EXIFの書き込み
                                    ((TheApp) getApplication()).writeExifTagWithExifInfo(eosItem, readFilePath, dstFilePath);
                                    // 一時ファイル削除
                                    fpDstFilePathTmp.delete();
                                }
                            }
                        }
                        if (nResult == 0) {
                            //ダウンロード済みフラグを設定。
                            AdditionalItemParameter param;
                            param = ((TheApp) getApplication()).getItemParam(motoEosItem);
                            if (param != null) {
                                param.setDownloadStatus(AdditionalItemParameter.SW_PARAM_ON);
                                ((TheApp) getApplication()).setDownloaded(motoEosItem.getItemID());
                            }
                        }
                        outFilePath.append(dstFilePath);
                    }
                }
                //エラーの場合ファイルは消す
                if (nResult != 0) {
                    if (isMp4(eosItem)) {
                        if (dstFilePath != null) {
                            String strPath = new String(dstFilePath);
                            File file = new File(strPath);
                            file.delete();
                        }
                    }
                }
                // The camera cache for the item is dropped after every still or MP4 attempt,
                // whether it succeeded or failed, as long as the camera is still connected.
                if (((TheApp) getApplication()).isCameraConnected()) {
                    EOSCore.getInstance().getConnectedCamera().deleteCacheItem(motoEosItem, EOSCamera.EOSDeleteTarget.EOS_DELETE_TARGET_IMAGE);
                }
            }
            //ダウンロード完了通知
            if (nResult == 0) {
                setXferProgress(3, inIndex, eosItem);
                AdditionalItemParameter param = ((TheApp) getApplication()).getItemParam(motoEosItem);
                if (!isFailedDeleteGeoTag) {
                    //正常に終了した場合は選択状態を解除する。
                    param.setSelect(AdditionalItemParameter.SW_PARAM_OFF);
                    m_nDownloadedCount++;
                } else {
                    param.setSelect(AdditionalItemParameter.SW_PARAM_ON);
                    nResult = 101;
                }
            }
            return nResult;
        }

        /**
         * AsyncTaskのダウンロードキャンセル時の処理
         */
        void downloadCancelClickedProcedure() {
            //ダウンローディング・ダイアログのキャンセルボタンが押されたとき
            mfCancel = true;
            if (((TheApp) getApplication()).isCameraConnected()) {
                //中断処理
                if (isTranscodeObject) {
                    if (mIsTranscodeEnd == false) {
                        EOSCore.getInstance().getConnectedCamera().stopTranscode(maEosItem.get(mItemPos), true, null);
                        mIsTranscodeEnd = true;
                    } else {
                        EOSCore.getInstance().getConnectedCamera().downloadCancelAll(EOSCamera.EOSCancelTarget.EOS_CANCEL_TARGET_IMAGE, true, null);
                    }
                } else {
                    EOSCore.getInstance().getConnectedCamera().downloadCancelAll(EOSCamera.EOSCancelTarget.EOS_CANCEL_TARGET_IMAGE, true, null);
                }

                updateShareGroupListEx();
            }
            // キャンセルした場合、ダイアログを押下不可にして通信待ちを表示
            if (progressDialog != null) {
                Button cancelButton = progressDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                cancelButton.setEnabled(false);
                progressDialog.findViewById(R.id.downloaddlg_wait_progress).setVisibility(View.VISIBLE);
            }
        }

        /**
         * ダイアログの幅を変更
         */
        private void setDownloadDialogLayout() {
            if (progressDialog != null) {
                Button cancelButton = progressDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                View parent = (View) cancelButton.getParent();
                // Assumes the button's parent uses LinearLayout.LayoutParams; the cast fails for
                // any other layout.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) parent.getLayoutParams();
                lp.width = LinearLayout.LayoutParams.MATCH_PARENT; //ボタン幅を親の幅に合わせる
                parent.setLayoutParams(lp);
            }
        }
    }

    public class AsyncDeleteOperation extends AsyncTask<Void, Void, String> {

        private List<EOSItem> maEosItem;
        //操作キャンセル通知用変数
        volatile Boolean mfCancel;
        volatile Boolean mfWaitExecute, mfSelectedExecute;
        private Dialog waitDialog;
        private volatile boolean isDoneFinishProc = false;   //非同期処理の後始末が完了しているかどうか

        //リサーチ処理用変数
        private String myDebugString;
        private String mstrError = "";

        /**
         * Runs on the creating thread and fixes the list of items to delete. If no camera is
         * connected the list stays empty and doInBackground does nothing.
         */
        public AsyncDeleteOperation() {
            // Set before the early return, so it stays true until executePostProcessing clears it.
            mfAsyncLinkOperation = true;
            maEosItem = new ArrayList<>();

            //キャンセルフラグを初期化
            mfCancel = true;

            mfWaitExecute = true;
            mfSelectedExecute = false;
            myDebugString = "";

            if (EOSCore.getInstance().getConnectedCamera() == null ||
                    EOSCore.getInstance().getConnectedCamera().isConnected() == false) {
                return;
            }

            if (mListEx != null) {
                List<EOSItem> listEntry;
                for (Map<String, Object> map : mListEx) {
                    listEntry = (List<EOSItem>) map.get("ItemList");

                    if (listEntry != null) {
                        for (EOSItem eosItem : listEntry) {
                            AdditionalItemParameter param;
                            param = ((TheApp) getApplication()).getItemParam(eosItem);

                            if (param != null) {
                                if (param.getSelect() == AdditionalItemParameter.SW_PARAM_ON) {
                                    maEosItem.add(eosItem);
                                }
                            }
                            // For an item in a share group, the other selected members of the same
                            // group in the camera database are also queued. The item itself is
                            // removed from that list so it is not added twice.
                            if (mShareGroupListEx != null) {
                                if (mShareGroupListEx.get(eosItem) != null) {
                                    EOSItemDatabase database = EOSCore.getInstance().getConnectedCamera().getCameraItemDatabase();
                                    List<EOSItem> childrenList = database.getItemListGroup(eosItem.getGroupID());
                                    childrenList.remove(eosItem);
                                    for (int pos = 0; pos < childrenList.size(); ++pos) {
                                        EOSItem childItem = childrenList.get(pos);
                                        param = ((TheApp) getApplication()).getItemParam(childItem);
                                        if (param != null) {
                                            if (param.getSelect() == AdditionalItemParameter.SW_PARAM_ON) {
                                                maEosItem.add(childItem);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        private void showProgressDialog() {
            if (maEosItem.size() > 0) {
                waitDialog = new Dialog(ThumbViewActivity.this, R.style.NoTitleNoBackDialog);
                waitDialog.setContentView(R.layout.dialog_wait);
                waitDialog.setCancelable(false);
                waitDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            int nResult = 0;

            // Lowest priority so the long polling waits do not compete with the UI thread.
            Thread.currentThread().setPriority(java.lang.Thread.MIN_PRIORITY);

            if (maEosItem.size() > 0) {

                if (((TheApp) getApplication()).isCameraConnected()) {
                    EOSError eosError = EOSCore.getInstance().getConnectedCamera().lock();
                    if (eosError.getErrorID() != 0) {
                        nResult = 24;
                    } else {
                        mfWaitExecute = true;
                        // The confirmation dialog must be shown on the UI thread. The background
                        // thread then polls every 500 ms until mfWaitExecute is cleared, and
                        // mfSelectedExecute tells whether deletion was chosen.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                myShowDialog(2, null);
                            }
                        });

                        //実行の選択が終わるまで待つ。
                        while (mfWaitExecute) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                            }
                        }

                        if (mfSelectedExecute) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showProgressDialog();
                                }
                            });

                        }
                    }
                }
                //アイテムリストを見て、選択フラグの着いているオブジェクトを削除する
                for (int i = 0; (nResult == 0) && (i < maEosItem.size()); i++) {
                    // Cancel is checked only between items; a delete already sent is not
                    // interrupted.
                    if (mfCancel == true || isCancelled()) {    //キャンセルチェック
                        mfCancel = true;
                        break;
                    }
                    EOSItem eosItem = maEosItem.get(i);
                    // Each item is deleted together with its chain of getGroupItem entries. An
                    // error sets 24 but the rest of the chain is still attempted, and the outer
                    // loop stops after this item.
                    while (eosItem != null) {
                        EOSError eosError = EOSCore.getInstance().getConnectedCamera().deleteItem(eosItem, true, null);
                        if (eosError.getErrorID() != 0) {
                            myDebugString = String.format("Camera delete error(0x%x).", eosError.getErrorID());
                            nResult = 24;
                        }

                        eosItem = eosItem.getGroupItem();
                    }
                }

                // The 0.5 s pause happens only after a complete run with no error and no cancel.
                if ((nResult == 0) && (mfCancel == false)) {
                    //0.5秒間クールタイム
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ie) {
                    }
                }

                if (((TheApp) getApplication()).isCameraConnected()) {
                    //ロック解除
                    EOSCore.getInstance().getConnectedCamera().unlock(EOSCamera.EOSLockType.EOS_LOCK_TYPE_NOMAL);
                }
            }
            return mstrError;
        }

        @Override
        protected void onCancelled() {
            mDeleteTask = null;
        }

        @Override
        protected void onPostExecute(String strError) {
            executePostProcessing();
            mDeleteTask = null;
        }

        /**
         * isDoneFinishProc is set only after a deletion was carried out, so only that path is
         * guarded against running twice.
         */
        public void executePostProcessing() {
            if (!isDoneFinishProc) {
                if (waitDialog != null) {
                    //非同期処理の終了（キャンセル含む）を通知
                    waitDialog.dismiss();
                    waitDialog = null;
                }
                mfAsyncLinkOperation = false;

                //削除実行したとき、選択解除を実行
                if (mfSelectedExecute) {
                    ((TheApp) getApplication()).ClearParamSelectAll();
                    mShareGroupListEx.clear();
                    mnShareCount = 0;
                    //ボタンの色を変更 グレー
                    saveButtonParams(R.id.btn_thumb_delete);
                    ((Button) findViewById(R.id.btn_thumb_delete)).setBackgroundResource(R.drawable.rating_btn_red2_non);
                    ((Button) findViewById(R.id.btn_thumb_delete)).setTextColor(Color.rgb(0x5b, 0x5b, 0x5b));
                    restoreButtonParams(R.id.btn_thumb_delete);
                    saveButtonParams(R.id.btn_thumb_download);
                    ((Button) findViewById(R.id.btn_thumb_download)).setBackgroundResource(R.drawable.save_btn_non);
                    ((Button) findViewById(R.id.btn_thumb_download)).setTextColor(Color.rgb(0x5b, 0x5b, 0x5b));
                    restoreButtonParams(R.id.btn_thumb_download);
                    updateListView();
                    updateTitleText4ShareMode();

                    isDoneFinishProc = true;
                }
                // Share mode is left only when the operation was not cancelled.
                if (!mfCancel) {
                    mnShareMode = 0;

                    layoutShareMode();
                }
            }
        }
    }

    //********************************************************************
    //    Class -  ThumbItemView
    //********************************************************************

    class ThumbItemView extends View {
        class ThumbItemEntry {
            int mnItem;
            int mnItemType;
            Bitmap mbmpThumb;
            Boolean mfSupported;
            RectF mrcThumb;
            String mstrItemName;
            String mstrItemDate;
            String mstrItemAv;
            String mstrItemTv;
            String mstrItemISO;
            String mstrItemExp;
            String mstrItemRaring;
            String mstrItemFormat;
            String mstrItemMovieTime;
        }

        ThumbItemEntry[] mThumbItemEntry;

        int mnViewType;                //data type

        final int ITEM_TYPE_STILL;
        final int ITEM_TYPE_MOVIE;
        final int ITEM_TYPE_OTHER;

        int mnGroup;

        float m_start_px;
        float m_start_py;
        int m_start_item;
    }


    //********************************************************************
    //    Local Variable
    //********************************************************************
    private boolean mfNoResizeSave;
    private int mItemPos;
    private boolean mIsTranscodeEnd;
    private Handler mHandler = null;
    List<Map<String, Object>> mListEx = new ArrayList<>();
    Map<EOSItem, Integer> mShareGroupListEx = new HashMap<>();
    int mnShareMode = 0;            // グループシェアモード
    int mnShareCount = 0;            //ボタンを押したときの選択されたカウント
    Boolean mfAsyncLinkOperation = false;    //非同期で処理中か否か
    volatile AsyncDeleteOperation mDeleteTask = null;
}

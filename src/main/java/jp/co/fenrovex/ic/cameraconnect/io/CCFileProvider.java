/*
 * Saves a downloaded item to device storage, can strip GPS data from the saved file, records the
 * path on the item, and asks the Android media scanner to index the file as MP4 video or JPEG. The
 * single static method reports its outcome in two ways: through its return value and, when one is
 * given, through the SaveCompletion callback. That callback runs synchronously, exactly once, on
 * every exit path, just before the return.
 */
package jp.co.fenrovex.ic.cameraconnect.io;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import jp.co.fenrovex.ic.cameraconnect.common.CCLog;
import jp.co.fenrovex.ic.cameraconnect.common.CCUserSetting;
import jp.co.fenrovex.ic.cameraconnect.download.CCDownloadItem;

public class CCFileProvider {

    /**
     * Receives the same boolean that saveDLImageToDevice returns.
     */
    public interface SaveCompletion {
        public void onResult(boolean isResult);
    }

    /**
     * Returns false when item is null, when CCFile.saveToDevice gives no path, or when context is
     * null, and true otherwise. With a null context the file has already been written and the path
     * set on the item, yet false is still reported and no scan is requested.
     */
    public static boolean saveDLImageToDevice(final CCDownloadItem item, final Context context, final SaveCompletion saveCompletion) {

        boolean isResult = false;

        if (item != null) {

            // 画像保存
            String savePath = CCFile.saveToDevice(item, context);
            // A null path means nothing was written, so the GPS step and the item update are both
            // skipped.
            if (savePath == null) {
                if (saveCompletion != null) {
                    saveCompletion.onResult(isResult);
                }
                return isResult;
            }

            // GPS除去
            CCUserSetting userSetting = CCUserSetting.getInstance();
            // GPS removal works on the copy already written at savePath, and it follows the user
            // setting as read at the time of the call.
            if (userSetting.isDeleteGpsInfo()) {
                CCFile.deleteGpsInfo(savePath);
            }

            // The path is set before scanning, so the item keeps it whatever the scan later does.
            item.setSavePath(savePath);

            String mimeType;
            // The MIME type comes from the camera item: MP4 gives "video/mp4", and anything else
            // gives "image/jpeg".
            if (CCFile.isMp4(item.getEOSItem())) {
                mimeType = new String("video/mp4");
            } else {
                mimeType = new String("image/jpeg");
            }

            // MediaScannerに登録する
            if (savePath != null && context != null) {

                String[] paths = new String[1];
                paths[0] = savePath;
                // 各々のMIMEタイプ
                String[] mimeTypes = new String[1];
                mimeTypes[0] = mimeType;

                // scanFile runs asynchronously and its listener only logs, so true is returned
                // below without waiting for the scan to finish.
                MediaScannerConnection.scanFile(
                        context,
                        paths,
                        mimeTypes,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path,
                                    Uri uri) {
                                String uriStr;
                                // The scan may deliver a null uri, so a placeholder text is logged
                                // in its place.
                                if(uri != null){
                                    uriStr = uri.getPath();
                                } else {
                                    uriStr = "uri is null";
                                }

                                CCLog.out(CCLog.TAG.DLL,"savePath" + path + ",  " + uriStr);
                            }
                        });
            } else {
                if (saveCompletion != null) {
                    saveCompletion.onResult(isResult);
                }
                return isResult;
            }

            isResult = true;
        }

        if (saveCompletion != null) {
            saveCompletion.onResult(isResult);
        }
        return isResult;
    }

}

/*
 * Callback that shows a camera item on the preview screen, with an isEffect flag.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import com.fenrovex.eos.EOSItem;

interface UpdatePreviewCallback {
    /*
     * 通知されたアイテムをプレビュー画面に表示します
     */
    void updatePreview(EOSItem item, boolean isEffect);
}

package jp.co.fenrovex.ic.cameraconnect.capture;

import android.graphics.Bitmap;

/*
 * クイックレビュー画面に関する呼び出しを提供します。
 */
interface UpdateQuickReviewCallback {
    /**
     * 自動転送の状態を更新します
     */
    void updateAutoTransferState();

    /**
     * フロントスクリーンのサムネイルを更新します
     *
     * @param bitmap 展開したサムネイル
     */
    void updateFrontThumbnail(Bitmap bitmap);

    /**
     * プレビュー表示の状態を更新します
     *
     * @param isPreviewed メイン画像のプレビュー中であればtrue
     */
    void updatePreviewDispState(boolean isPreviewed);
}

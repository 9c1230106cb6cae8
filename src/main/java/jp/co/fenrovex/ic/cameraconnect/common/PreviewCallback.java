package jp.co.fenrovex.ic.cameraconnect.common;

/**
 * プレビュー画像処理結果コールバック。
 * <p>
 * {@link PreviewLoadTask} の処理完了後に呼び出される。 <br>
 * callbackは{@link PreviewLoadTask#onPostExecute}で呼び出し後にnullにクリアされる。 <br>
 */
public interface PreviewCallback {

    /**
     * プレビュー画像処理が完了した際に呼び出される。 <br>
     * <p>
     * {@link ResizeResult#bitmap} がnullの場合は読込に失敗している。 <br>
     *
     * @param result {@link ResizeResult} 処理結果（bitmap を含む）
     */
    void onResult(ResizeResult result);
}

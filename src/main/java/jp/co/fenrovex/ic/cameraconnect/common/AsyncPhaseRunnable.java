/*
 * Runs one main-thread step of a BackgroundTask: AsyncTaskRunnable posts phase 0 before the
 * background work and phase 1 after it, and both steps share the task's ready flag and result
 * field.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

/**
 * AsyncPhaseRunnableクラス
 */
public final class AsyncPhaseRunnable implements Runnable {
    public final AsyncTaskRunnable task;
    public final int phase;

    /**
     * コンストラクタ
     * @param runnable      呼び出し元の AsyncTaskRunnable オブジェクトのインスタンス
     * @param phaseNum      実行するフェーズの種類
     */
    public AsyncPhaseRunnable(final AsyncTaskRunnable runnable, final int phaseNum) {
        phase = phaseNum;
        task = runnable;
    }

    /**
     * メインスレッドで各フェーズの処理を実行する
     */
    @Override
    public final void run() {
        switch (phase) {
            // 処理直前
            case 0:
                task.owner.onPreExecute();
                // Set only after onPreExecute returns, so the waiting worker cannot start
                // doInBackground early.
                task.ready = true;
                break;
            // 処理終了後
            case 1:
            default:
                // Every phase other than 0 lands here; stopped picks onCancelled over
                // onPostExecute.
                if (task.owner.stopped) {
                    task.owner.onCancelled();
                }
                else {
                    task.owner.onPostExecute(task.result);
                }

                task.result = null;
                break;
        }
        return;
    }
}

/*
 * Posted retry step that reconnects with a new RetryOnBusy carrying its attempt count.
 */
package app.scene;

/**
 * 지연 재시도 Runnable
 * sceneId 가 그대로일 때만 connectCameraWithNotice 재호출
 */
public final class DelayedRetry implements Runnable {

    public final SceneController session;
    public final int sequence;
    public final int attempts;

    public DelayedRetry(SceneController session, int sequence, int attempts) {
        this.session = session;
        this.sequence = sequence;
        this.attempts = attempts;
    }

    @Override
    public void run() {
        // A changed sceneId means the scene moved on after the retry was scheduled, so the retry
        // is dropped.
        if (session.sceneId == sequence) {
            session.connectCameraWithNotice(new RetryOnBusy(session, attempts, sequence));
        }
    }
}

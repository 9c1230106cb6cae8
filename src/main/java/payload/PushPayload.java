package payload;

import coroutinebase.BaseContinuation;
import app.camera.ui.CollectContinuation;
import app.camera.ui.CollectStep;
import app.camera.ui.ResumeStep;
import app.galvivik.ReportUploader;
import app.galvivik.RequestCallback;

/**
 * A handle on a value; kind 2: a trace context. Kind 20 is the callback of the presigned-URL step
 * of the error-log upload (ReportUploader): when the request is done, the uploader waiting for the
 * URL goes on. As the collecting step of a suspended flow (CollectContinuation), it goes on with
 * the value that the flow collected last.
 */
public final class PushPayload implements RequestCallback, CollectStep {
    public final int kind;
    public final Object value;

    public PushPayload(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public void onComplete() {
        if (this.kind == 20) {
            ((ReportUploader) this.value).urlReady.release();
        }
    }

    @Override
    public Object invokeStep(ResumeStep step, BaseContinuation continuation) {
        Object collected = ((CollectContinuation) continuation).lastValue;
        return step != null ? step.resumeWithValue(collected, continuation) : collected;
    }
}

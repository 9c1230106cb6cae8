/*
 * Continuation bound to one PushPayload. After storing each resumed value, it calls that payload's
 * invokeStep with itself and returns the result.
 */
package app.camera.ui;

import coroutinebase.BaseContinuation;
import payload.PushPayload;

public final class CollectContinuation extends BaseContinuation {
    public final PushPayload stepper;
    public Object lastValue;
    public int stateFlags;
    public flowcore.Flow flowSource;

    public CollectContinuation(PushPayload pushPayload, BaseContinuation baseContinuation) {
        super(baseContinuation);
        this.stepper = pushPayload;
    }

    @Override
    public final Object continueWith(Object obj) {
        this.lastValue = obj;
        // Only the sign bit is added; earlier bits such as 3 stay, giving 0x80000003.
        this.stateFlags |= Integer.MIN_VALUE;
        return this.stepper.invokeStep(null, this);
    }
}

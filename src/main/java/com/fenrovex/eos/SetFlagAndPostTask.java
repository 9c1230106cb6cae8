package com.fenrovex.eos;

public final class SetFlagAndPostTask implements Runnable {
    public final EventListener2 target;

    public SetFlagAndPostTask(EventListener2 listener) {
        this.target = listener;
    }

    @Override
    public final void run() {
        // touchTranceState is set before event 69 goes out, so listeners observe it as true.
        ImageLinkCamera session = target.session;
        session.touchTranceState = true;

        CameraEventTask2 event = new CameraEventTask2(
                69,
                1,
                Integer.valueOf(0)
        );
        EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, this, event);
    }
}

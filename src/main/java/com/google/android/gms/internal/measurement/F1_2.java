package com.google.android.gms.internal.measurement;

import app.core.message.Message2;
import app.core.message.MessageHandler;
import app.core.message.MessageId;
import app.image.TaskHolder;

import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;

/** The message dialog queue seen from the NFC tag view: it hands on to TaskHolder's queue. */
public final class F1_2 {
    private static final F1_2 instance = new F1_2();

    public static F1_2 w() {
        return instance;
    }

    /** Reserves a slot for the message id at the priority; false when it can't be shown. */
    public boolean G(Object messageId, Object priority, Object handler) {
        return TaskHolder.getInstance().addEntry((MessageId) messageId, (CCMessagePriority) priority, (MessageHandler) handler);
    }

    /** Queues the message dialog. */
    public void J(Object message, boolean queue, boolean allowDuplicates, boolean forceShow) {
        TaskHolder.getInstance().enqueueMessage((Message2) message, queue, allowDuplicates, forceShow);
    }
}

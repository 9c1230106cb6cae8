/*
 * Runs one command and reports its outcome to a ResponseCallback. execute resets status and
 * publishes this command as TaskQueue.instance.current while onExecute runs. It skips onExecute
 * when needsMainThread returns true. It then clears that slot and calls finish with the inverse of
 * the running flag. finish either calls the listener on the current thread, or posts an
 * EventRunnable to handler and may then block on this object until done becomes true. handler
 * defaults to one shared Handler on the EOSCore event looper.
 */
package com.fenrovex.eos;

import android.os.Handler;
import android.os.Looper;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicBoolean;

public class AsyncCommand {
    public static final Handler mainHandler;
    public final EnumSet flags;
    public int retryCount;
    public CameraErrorCode status;
    public final AtomicBoolean running;
    public ResponseCallback listener;
    public Boolean finished;
    public Boolean done;
    public Handler handler;
    public EventPollTask task;

    public AsyncCommand(EnumSet flags) {
        this.retryCount = 2;
        this.flags = flags;
        this.status = CameraErrorCode.NO_ERROR;
        this.listener = null;
        this.handler = mainHandler;
        // running starts true, so unless onExecute or another thread clears it, finish takes the
        // handler-posting path.
        this.running = new AtomicBoolean(true);
        this.done = false;
        this.finished = false;
        this.task = null;
    }

    public boolean isCancelable() {
        return false;
    }

    /**
     * Subclasses returning true make execute skip onExecute entirely; this base version always
     * runs it.
     */
    public boolean needsMainThread() {
        return false;
    }

    public void execute() {
        this.status = CameraErrorCode.NO_ERROR;
        TaskQueue queue = TaskQueue.instance;
        synchronized (queue) {
            queue.current = this;
        }
        if (!this.needsMainThread()) {
            this.onExecute();
        }
        synchronized (queue) {
            queue.current = null;
        }
        // A command whose running flag was cleared during onExecute has its listener called
        // synchronously here; otherwise the response goes through the handler.
        this.finish(!this.isRunning());
    }

    /**
     * The default work runs the attached EventPollTask on the calling thread, or does nothing when
     * task is null.
     */
    public void onExecute() {
        EventPollTask task = this.task;
        if (task != null) {
            task.run();
        }
    }

    public boolean isRunning() {
        return this.running.get();
    }

    public void setRunning(boolean isRunning) {
        this.running.set(isRunning);
    }

    public void finish(boolean immediate) {
        if (immediate) {
            ResponseCallback listener = this.listener;
            if (listener != null) {
                listener.onResponse(this);
                return;
            }
        } else if (this.listener != null) {
            // Deliver the response on the handler thread and, if requested, wait until it has been handled
            EventRunnable runnable = new EventRunnable(6, this);
            this.handler.post(runnable);
            boolean waitForDone;
            // finished is read under this object's lock. When it is true, the caller waits until
            // another thread sets done and notifies this object. An InterruptedException ends the
            // wait without any further handling.
            synchronized (this) {
                waitForDone = this.finished;
            }
            if (waitForDone) {
                synchronized (this) {
                    try {
                        while (!this.done) {
                            this.wait();
                        }
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    static {
        // The shared handler is built once, when the class loads, so EOSCore's event looper must
        // already be available before AsyncCommand is first touched.
        Looper looper = EOSCore.getEventLooper();
        mainHandler = new Handler(looper);
    }
}

package com.fenrovex.eos;

import android.os.Handler;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Removes the given commands from the task queue, either on a short-lived
// background thread or on the calling thread
public final class CameraCommandTask extends BaseCameraCommand {
    public final ArrayList commands;
    public final EventRunnable backgroundTask;

    @Override
    public final void execute()
    {
        // runAsync is the inverse of arg.background, so a background request runs on the calling
        // thread.
        boolean async = this.running.get();
        EventRunnable backgroundTask = this.backgroundTask;
        if (async) {
            // Each call uses a new executor. shutdown() lets the queued task finish, and then the
            // thread ends.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(backgroundTask);
            executor.shutdown();
            return;
        }
        backgroundTask.run();
    }

    @Override
    public final void onExecute() {
        try {
            // A SdkException keeps its code as status; any other exception becomes
            // ERROR_COMMON_5.
            TaskQueue.instance.removeCommands(this.commands);
        } catch (SdkException error) {
            status = error.error;
        } catch (Exception e2) {
            status = CameraErrorCode.ERROR_COMMON_5;
        }
    }

    /**
     * Intentionally does nothing; the running state is not tracked for this command.
     */
    @Override
    public final void setRunning(final boolean b) {
    }

    public CameraCommandTask(final BaseCameraCommand.Arg arg) {
        super((EOSCamera)arg.first);
        this.handler = (Handler)arg.observable;
        this.backgroundTask = new EventRunnable(9, this);
        this.commands = (ArrayList)arg.observer;
        this.running.set(!arg.background);
    }
}

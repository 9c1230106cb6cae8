/*
 * Delivers one progress value to a download command's callback, on whatever thread runs the task.
 * kind selects how the command is cast: 0 uses the base type, 1 uses IMLDownloadImageCommand, and
 * any other value uses IMLObjectPushDownloadImageCommand. When the callback is null, nothing
 * happens.
 */
package com.fenrovex.eos;

public final class ImageDownloadTask implements Runnable {
    public final int kind;

    public final EOSDownloadImageCommand command;

    public final int progress;

    public ImageDownloadTask(EOSDownloadImageCommand command, int progress, int kind) {
        this.kind = kind;
        this.command = command;
        this.progress = progress;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                if (this.command.callback != null) {
                    this.command.callback.onProgress(this.progress);
                    return;
                }
                return;
            case 1:
                if (((IMLDownloadImageCommand) this.command).callback != null) {
                    ((IMLDownloadImageCommand) this.command).callback.onProgress(this.progress);
                    return;
                }
                return;
            default:
                EOSDownloadImageCommand pushCommand = (IMLObjectPushDownloadImageCommand) this.command;
                if (pushCommand.callback != null) {
                    try {
                        // Blocks the running thread for 100 ms before reporting. An interruption
                        // is swallowed and the progress is still reported.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                    pushCommand.callback.onProgress(this.progress);
                    return;
                }
                return;
        }
    }
}

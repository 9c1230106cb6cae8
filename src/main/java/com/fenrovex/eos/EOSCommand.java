/*
 * Base unit of work. execute resets the error and the done flag, registers the command as current
 * with EOSCommandProcessor, runs executeCommand unless isCancel is true, clears the current
 * command and then notifies completion. Non-concurrent commands call their completion inline;
 * concurrent ones post it to mHandler (the main looper by default) and may block the executing
 * thread until it has run. Subclasses supply the body and the cancel hooks; the base only runs a
 * given Runnable.
 */
package com.fenrovex.eos;

import android.os.Handler;
import android.os.Looper;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicBoolean;

class EOSCommand {
    /**
     * Default handler shared by every command unless a constructor sets another.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by this object's monitor: execute sets it false, and the posted completion sets it
     * true when waitUntilDone is on.
     */
    protected Boolean mIsDone;
    private Runnable mRunnable;

    public enum EOS_CommandID {
        Command                      ,
        CameraCommand                ,
        SetPropertyCommand           ,
        DownloadEvfCommand           ,
        DownloadImageCommand         ,
        DownloadThumbCommand         ,
        DownloadResizeImageCommand   ,
        DownloadPreviewCommand       ,
        DownloadMpfImageCommand      ,
        DownloadPartialMovieCommand  ,
        DownloadTranscodedBlock      ,
        StartTranscodeCommand        ,
        RequestObjectTransferMaCommand ,
        CommandALL
    }

    /**
     * Kind tags for the command; each constructor path fixes the set.
     */
    protected final EnumSet<EOS_CommandID> mCommandID;

    /**
     * -1 by default; the Runnable constructor sets it to 2.
     */
    protected int mLevel;
    protected EOSError mError;
    protected EOSCommandCompletion mCompletion;
    protected Handler mHandler;
    /**
     * Defaults to true, so completion is posted unless setIsConcurrent(false) is called.
     */
    protected AtomicBoolean mIsConcurrent;
    protected Boolean mWaitUntilDone;

    public EOSCommand(EnumSet<EOS_CommandID> commandID) {
        mCommandID = commandID;
        mLevel = -1;
        mError = EOSError.NOERR;
        mCompletion = null;
        mHandler = sHandler;
        mIsConcurrent = new AtomicBoolean(true);
        mWaitUntilDone = false;
        mIsDone = false;
        mRunnable = null;
    }

    public EOSCommand(Handler handler) {
        this(EnumSet.of(EOS_CommandID.Command));
        mHandler = handler;
    }

    /**
     * Makes the given runnable the command's body and sets the level to 2.
     */
    public EOSCommand(Runnable runnable) {
        this(EnumSet.of(EOS_CommandID.Command));
        mLevel = 2;
        mRunnable = runnable;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public int getLevel() {
        return mLevel;
    }

    public EOSError getError() {
        return mError;
    }

    public void setCompletion(EOSCommandCompletion completion) {
        mCompletion = completion;
    }

    public EOSCommandCompletion getCompletion() {
        return mCompletion;
    }

    public void setIsConcurrent(boolean isConcurrent) {
        mIsConcurrent.set(isConcurrent);
    }

    public boolean isConcurrent() {
        return mIsConcurrent.get();
    }

    public synchronized void setWaitUntilDone(boolean isWait) {
        mWaitUntilDone = isWait;
    }

    public synchronized boolean isWaitUntilDone() {
        return mWaitUntilDone;
    }

    public void execute() {
        mError = EOSError.NOERR;
        synchronized (this) { mIsDone = false; }
        EOSCommandProcessor processor = EOSCommandProcessor.getInstance();
        processor.setCurrentCommand(this);
        // Cancellation is checked only once, before the body runs; completion is still notified
        // for a cancelled command.
        if(isCancel() == false) {
            executeCommand();
        }
        processor.setCurrentCommand(null);
        // Concurrent true gives isRunThread false, so completion is posted; after
        // setIsConcurrent(false) it runs inline on the executing thread.
        notifyCompletion(!isConcurrent());
    }

    /**
     * The inline path never touches mIsDone and never waits. With no completion set, nothing is
     * posted and nothing blocks.
     */
    public void notifyCompletion(boolean isRunThread) {
        if( isRunThread == true ) {
            if( mCompletion != null ) {
                mCompletion.commandCompletion(this);
            }
        } else {
            if( mCompletion != null ) {
                enqueuePostMessage(new Runnable() {
                    @Override
                    public void run() {
                        mCompletion.commandCompletion(EOSCommand.this);
                        if( EOSCommand.this.isWaitUntilDone() ) {
                            synchronized (EOSCommand.this) {
                                mIsDone = true;
                                EOSCommand.this.notifyAll();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * When waitUntilDone is set, this blocks until the posted completion sets mIsDone. It must not
     * run on the handler's own thread, or the posted runnable never gets to run. execute resets
     * mIsDone, so each run waits for its own completion.
     */
    public void enqueuePostMessage(Runnable runnable) {
        mHandler.post(runnable);
        if( isWaitUntilDone() ) {
            synchronized (this) {
                try {
                    // The loop guards against spurious wakeups; an interrupt ends the wait
                    // silently and leaves mIsDone unchanged.
                    while(mIsDone == false) {
                        wait();
                    }
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Base hooks do nothing and isCancel returns false, so execute always runs the body unless a
     * subclass overrides them.
     */
    public void cancel() {

    }

    public boolean tryCancel(Object target) {
        return false;
    }

    public boolean isCancel() {
        return false;
    }

    /**
     * Runs the runnable given to the Runnable constructor, and does nothing when none was given.
     */
    public void executeCommand() {
        if(mRunnable != null ) {
            mRunnable.run();
        }
    }
}

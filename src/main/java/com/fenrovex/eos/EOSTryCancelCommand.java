/*
 * Asks the EOSCommandProcessor singleton to cancel commands that match a list of command IDs and
 * an item. Instances come only from the nested Builder, which fixes whether the work runs on the
 * calling thread or on a new single-thread executor. execute hands mTask to one of these two
 * paths. mTask resets mError, runs executeCommand unless the command has been cancelled, and then
 * calls notifyCompletion, passing whether the run was synchronous.
 */
package com.fenrovex.eos;

import android.os.Handler;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class EOSTryCancelCommand extends EOSCameraCommand
{
    private final EOSItem mItem;
    private final List<EOSCommand.EOS_CommandID> mCommandList;

    /*************************************************************************/

    private EOSTryCancelCommand(Builder builder)
    {
        // The handler goes to the base class. mIsConcurrent is the inverse of execSync, so leaving
        // execSync at its default of false makes the command concurrent.
        super(builder.camera, builder.handler);
        mItem = builder.item;
        mCommandList = builder.commandList;
        mIsConcurrent.set(!builder.execSync);
    }

    /*************************************************************************/

    @Override
    public void executeCommand()
    {
        try
        {
            EOSCommandProcessor cp = EOSCommandProcessor.getInstance();
            // A null item or list is passed on as given; how they are matched is decided inside
            // tryCancelCommand.
            cp.tryCancelCommand(mCommandList, mItem);
        }
        catch (EOSException ex)
        {
            mError = ex.getError();
        }
        catch (Exception ex)
        {
            mError = EOSError.UNKNOWNERROR;
        }
    }

    /*************************************************************************/

    @Override
    public void execute()
    {
        if (this.isConcurrent())
        {
            // Creates a new executor on every call. Calling shutdown right after submitting still
            // lets the queued task run, and the thread ends once the task finishes.
            Executor pool = Executors.newSingleThreadExecutor();
            pool.execute(mTask);
            ((ExecutorService)pool).shutdown();
        }
        else
        {
            // In sync mode the cancel request and the completion notice both run on the caller's
            // thread before execute returns.
            mTask.run();
        }
    }

    /*************************************************************************/

    protected final Runnable mTask = new Runnable()
    {
        @Override
        public void run()
        {
            // Cleared first so that an error from an earlier run is not reported again.
            mError = EOSError.NOERR;

            // A cancelled command skips the work, but completion is still notified.
            if (!isCancel())
            {
                executeCommand();
            }
            // Concurrency is read again here. Because setIsConcurrent is overridden to do nothing,
            // this value still matches the builder's choice.
            boolean isSync = !isConcurrent();
            notifyCompletion(isSync);
        }
    };

    /*************************************************************************/

    @Override
    public void setIsConcurrent(boolean isConcurrent)
    {
        // Concurrency is fixed by the builder; does nothing.
    }

    /*************************************************************************/

    public static class Builder
    {
        private final EOSCamera camera;
        private final Handler handler;
        /**
         * Optional settings; any that are not set stay null or false when build is called.
         */
        private EOSItem item;
        private List<EOSCommand.EOS_CommandID> commandList;
        /**
         * False by default, which makes the built command run on its own thread.
         */
        private boolean execSync;

        /*************************************************************************/

        public Builder(EOSCamera camera, Handler handler)
        {
            this.camera = camera;
            this.handler = handler;
        }

        /*************************************************************************/

        public Builder setItem(EOSItem item)
        {
            this.item = item;
            return this;
        }

        /*************************************************************************/

        public Builder setCommandList(List<EOSCommand.EOS_CommandID> list)
        {
            this.commandList = list;
            return this;
        }

        /*************************************************************************/

        public Builder setExecSync(boolean flag)
        {
            this.execSync = flag;
            return this;
        }

        /*************************************************************************/

        public EOSTryCancelCommand build()
        {
            // Nothing is validated here; the command is built from whatever values were set.
            return new EOSTryCancelCommand(this);
        }

        /*************************************************************************/
    }
}

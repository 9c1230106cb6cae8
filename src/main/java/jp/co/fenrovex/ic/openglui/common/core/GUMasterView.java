/*
 * Drives a native rendering context from a SurfaceView through two background threads, a render
 * thread and an async thread, whose loops are steered by the shared mStatus field. start()
 * launches both threads when the status is PREPARE and then sets RUN; stop() sets PAUSE; destroy()
 * sets DESTROY and joins both threads. Each thread sleeps between passes, and invalidateGL
 * interrupts the sleeps so that status changes, input and new work are picked up at once. The
 * render thread binds the platform, creates the GUContext through the subclass hook and then
 * renders frames; the async thread moves loaded images into the context and runs its async step.
 * Touch and pinch input reaches the context under mUiLock, and the threads only tryLock it, so a
 * thread that finds input holding it retries its pass instead of blocking.
 */
package jp.co.fenrovex.ic.openglui.common.core;

import android.content.Context;
import android.graphics.PixelFormat;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import jp.co.fenrovex.ic.openglui.common.interfaces.GUDelegate;
import jp.co.fenrovex.ic.openglui.common.interfaces.GUOperate;
import jp.co.fenrovex.ic.openglui.common.support.GULogUtil;
import jp.co.fenrovex.ic.openglui.func.list.core.GUListContext;
import jp.co.fenrovex.ic.openglui.helper.GUDisplayConverter;

/**
 * Subclasses supply the GUContext through createGUContext and free it in deleteGUContext; both
 * hooks run on the render thread.
 */
public abstract class GUMasterView extends SurfaceView implements GUOperate {
    /**
     * Static debug switches shared by every instance: DBG_ENTRY logs entry, exit and status,
     * DBG_TOUCH logs input, and DBG_THREAD logs lock regions and pass timing.
     */
    public static boolean DBG_BASE = false;
    public static boolean DBG_TOUCH = false;
    public static boolean DBG_ENTRY = false;
    public static boolean DBG_THREAD = false;

    /**
     * Stores the pixel size of one dp in mScaleFactor, which converts touch positions to dp and is
     * passed to updateScreen. A Thread object can be started only once, so this must run only once
     * per view; start calls it only while the status is PREPARE.
     */
    private void init(@NonNull Context context) {
        mScaleFactor = GUDisplayConverter.calcPxFromDp(context, 1.0f);

        GUNativeReceiver.init();

        // Start thread
        mRenderThread.setName("CCU_Render");
        mRenderThread.start();
        mAsyncThread.setName("CCU_Async");
        mAsyncThread.start();
    }

    /**
     * The callback registered here is removed again in destroy.
     */
    private void initSurfaceHolder() {
        SurfaceHolder holder = getHolder();
        holder.setFormat(PixelFormat.RGBA_8888);
        holder.addCallback(mSurfaceCallback);
    }

    @Override
    public void start() {
        if (DBG_ENTRY) {
            GULogUtil.printDebug(">", null);
        }
        // The async thread holds this lock for its whole pass, so the image lists are cleared and
        // the status changed between async passes rather than during one.
        synchronized (mBtw_main_and_async_Lock) {
            if (mContext != null) {
                mContext.clearFlagsOnRestart();
            }
            // リロードするように全ての読み込み・ロード状態をクリア
            GUImage.clearLoadedImagesArray();
            GUImage.clearImageFromWaitingList();

            // Only PREPARE starts the threads; from PAUSE the threads already exist and only need
            // the status change and a wake-up.
            if (mStatus == Status.PREPARE) {
                init(mAndroidContext);
                if (DBG_ENTRY) {
                    GULogUtil.printDebug("mStatus = " + mStatus, null);
                }
            }

            mStatus = Status.RUN;

            if (DBG_ENTRY) {
                GULogUtil.printDebug("mStatus = " + mStatus, null);
            }
            // The threads may be in their 1,000,000 ms idle sleep, so an interrupt is needed for
            // them to notice RUN.
            invalidateGL();
        }
        if (DBG_ENTRY) {
            GULogUtil.printDebug("<", null);
        }
    }

    @Override
    public void stop() {
        if (DBG_ENTRY) {
            GULogUtil.printDebug(">", null);
        }
        synchronized (mBtw_main_and_async_Lock) {
            // In PAUSE the render thread unbinds the platform, and both threads fall into their
            // long idle sleep until woken.
            mStatus = Status.PAUSE;
            if (DBG_ENTRY) {
                GULogUtil.printDebug("mStatus = " + mStatus, null);
            }
            invalidateGL();
        }
        if (DBG_ENTRY) {
            GULogUtil.printDebug("<", null);
        }
    }

    @Override
    public void destroy() {
        if (DBG_ENTRY) {
            GULogUtil.printDebug(">", null);
        }

        synchronized (mBtw_main_and_async_Lock) {
            // A second call returns here, so the threads are never joined twice.
            if (mStatus == Status.DESTROY) {
                return;
            }
            mStatus = Status.DESTROY;
            // After this a later setDelegate no longer reports initialization.
            mHasInitialized = false;

            SurfaceHolder holder = getHolder();
            holder.removeCallback(mSurfaceCallback);
        }

            // The joins happen outside mBtw_main_and_async_Lock, because the async thread needs
            // that lock to finish its pass; holding it while joining could block both threads
            // forever. The interrupt wakes the thread, and DESTROY makes isAvailable false, so its
            // loop ends. The render thread then tears down the platform and the context before
            // join returns.
            try {
                mRenderThread.interrupt();
                mRenderThread.join();
            } catch (InterruptedException e) {
                GULogUtil.printError("Render スレッドが正常に終了できませんでした。", e);
            }

            try {
                mAsyncThread.interrupt();
                mAsyncThread.join();
            } catch (InterruptedException e) {
                GULogUtil.printError("Async スレッドが正常に終了できませんでした。", e);
            }

        if (DBG_ENTRY) {
            GULogUtil.printDebug("<", null);
        }
    }

    @Override
    public void setDelegate(@Nullable GUDelegate delegate) {
        mDelegate = delegate;

        if (delegate != null && hasInitialized()) {
            delegate.onInitialized();
        }
    }

    @Override
    public boolean hasInitialized() {
        return mHasInitialized;
    }

    /**
     * Both thread loops sleep through sleepUntilTimeOrInterrupt, which swallows the
     * InterruptedException, so an interrupt only cuts the current sleep short. If the thread is
     * not sleeping, its interrupt flag stays set and its next sleep returns at once.
     */
    public void invalidateGL() {
        mRenderThread.interrupt();
        mAsyncThread.interrupt();
    }

    /**
     * PREPARE, RUN and PAUSE count as available; the thread loops end once DEFAULT or DESTROY is
     * seen.
     */
    private boolean isAvailable() {
        boolean isInitialized = (mStatus != Status.DEFAULT);
        boolean notDestroyed = (mStatus != Status.DESTROY);
        return (isInitialized && notDestroyed);
    }

    /**
     * When the calling thread holds the binding it releases it directly. Otherwise it polls every
     * 1 ms until the render thread, woken and no longer in RUN, unbinds in its idle branch.
     */
    private void waitUnbindDevice() {
        if (mPlatform.isBindingThread()) {
            mPlatform.unbind();
        } else {
            while (mPlatform.isBinding()) {
                sleepUntilTimeOrInterrupt(1L);
            }
        }

    }

    /**
     * When the sleep runs its full time, invalidateGL interrupts both threads, this one included,
     * so the other thread wakes and this thread's next sleep returns at once.
     */
    private void sleepUntilTimeOrInterrupt(long milliSec) {
        try {
            Thread.sleep(milliSec);
            invalidateGL(); // 次に描画
        } catch (InterruptedException ignored) {
            // ignored
        }
    }

    /**
     * The first call only records the time. After that the waiting list is cleared once more than
     * 3000 ms have passed: with a first call at 10000, a call at 12000 does nothing, and a call at
     * 13500 clears the list and records 13500.
     */
    private void clearWaitListInterval() {
        if (mContext != null) {
            long currentTime = System.currentTimeMillis();
            if (mlastWaitListClearTime == 0) {
                mlastWaitListClearTime = currentTime;
            } else if (currentTime - mlastWaitListClearTime > mClearWaitListIntervalTime) {
                GUImage.clearImageFromWaitingList();
                invalidateGL();
                mlastWaitListClearTime = currentTime;
            }
        }
    }

    //------------ Callback ---------------

    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            if (DBG_ENTRY) {
                GULogUtil.printDebug(">", null);
            }
            if (DBG_ENTRY) {
                GULogUtil.printDebug("<", null);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (DBG_ENTRY) {
                GULogUtil.printDebug(">", null);
            }

            if (DBG_ENTRY) {
                GULogUtil.printDebug("mStatus = " + mStatus, null);
            }

            // The status is forced to PAUSE so the render thread stops drawing and unbinds.
            // waitUnbindDevice then blocks until it has done so, so handleSurfaceChange runs with
            // no thread bound to the platform. The saved status is restored afterwards.
            Status temp = mStatus;
            mStatus = Status.PAUSE;

            invalidateGL();
            waitUnbindDevice();

            mPlatform.handleSurfaceChange(holder, width, height);

            mStatus = temp;

            // mContext is taken to be a GUListContext here; any other GUContext would make this
            // cast throw.
            if (mContext != null) {
                ((GUListContext) mContext).setForceToCalcLayoutInSingle(true);
            }

            invalidateGL(); // ちゃんと再描画できるように
            if (DBG_ENTRY) {
                GULogUtil.printDebug("<", null);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            if (DBG_ENTRY) {
                GULogUtil.printDebug(">", null);
            }
            // A DESTROY set by destroy() is kept, so the platform is also destroyed below.
            if (mStatus != Status.DESTROY) {
                mStatus = Status.PAUSE;
            }
            invalidateGL();
            waitUnbindDevice();

            mPlatform.handleSurfaceDestroy();

            if (mStatus == Status.DESTROY) {
                mPlatform.destroy();
            }
            if (DBG_ENTRY) {
                GULogUtil.printDebug("<", null);
            }
        }
    };

    //----- private property -------

    private boolean mHasInitialized;

    /**
     * Change in the angle between the two pointers since the previous move, kept within -π..π and
     * passed to touchPinch.
     */
    private float mRadianDelta;
    /**
     * Pointer angle of the previous touch event; it is 0 for events with fewer than two pointers.
     */
    private float mPrevRadian;
    private float mScaleFactor;
    private boolean mIsDuringPinch = false;
    /**
     * Distance in dp, because it is compared with positions divided by mScaleFactor.
     */
    private float mThresholdToMove = 20;
    /**
     * Touch-down position in dp, which move events are measured against.
     */
    private float mPosXonTouchDown;
    private float mPosYonTouchDown;

    /**
     * Lock order is render: main_and_render, render_and_async, then mUiLock; async:
     * render_and_async, mUiLock, then main_and_async. Because both threads hold render_and_async
     * during their passes, the two passes never overlap.
     */
    @NonNull
    protected static final Object mBtw_main_and_async_Lock = new Object();

    @NonNull
    protected static final Object mBtw_render_and_async_Look = new Object();

    @NonNull
    protected static final Object mBtw_main_and_render_Lock = new Object();

    /**
     * The write lock of a fair ReentrantReadWriteLock, used as a plain exclusive lock. Input
     * handlers block on lock(), while both threads use tryLock.
     */
    @NonNull
    protected static final Lock mUiLock = new ReentrantReadWriteLock(true).writeLock();

    @NonNull
    protected final GUPlatform mPlatform = new GUPlatform();

    @NonNull
    protected Status mStatus = Status.DEFAULT;
    @Nullable
    private GUContext mContext;
    /**
     * Passed to postFrontBuffer after every frame.
     */
    protected boolean opacityZeroGL = false;
    private long mlastWaitListClearTime = 0;
    private final long mClearWaitListIntervalTime = 3000;   // wait list を空にするインターバル時間(ms)

    @Nullable
    private GUDelegate mDelegate;

    /**
     * Called on the render thread right after it binds the platform, and its result becomes
     * mContext.
     */
    protected abstract GUContext createGUContext();
    /**
     * Called on the render thread after the platform has been destroyed and unbound, just before
     * mContext is cleared.
     */
    protected abstract void deleteGUContext();

    //------------ Thread ---------------
    @NonNull
    private final Thread mRenderThread = new Thread(new Runnable() {
        @Override
        public void run() {
            // The second loop also ends when the view stops being available, so a destroy during
            // this wait does not hang the thread.
            while (!mPlatform.isValid()) {
                sleepUntilTimeOrInterrupt(10);
            }

            while (!mPlatform.isSurfaceAvailable() && isAvailable()) {
                sleepUntilTimeOrInterrupt(10);
            }

            // From here the render thread is the binding thread, which waitUnbindDevice relies on.
            mPlatform.bind(); // bindContext
            GUNativeReceiver.init();

            // mHasInitialized is set only after the context exists, so setDelegate never reports
            // initialization too early.
            mContext = createGUContext();
            mHasInitialized = true;

            if (mDelegate != null) {
                mDelegate.onInitialized();
            }

            while (isAvailable()) {
                // In any other state the else branch releases the binding, so the surface
                // callbacks waiting in waitUnbindDevice can go on.
                if (mStatus == Status.RUN && mPlatform.isSurfaceAvailable()) {
                    boolean isNeedDrawNext = true;

                    // %%%%%%%%%% START ロック %%%%%%%%%%
                    synchronized (mBtw_main_and_render_Lock) {
                        synchronized (mBtw_render_and_async_Look) {
                            // On failure, continue leaves both synchronized blocks, releasing
                            // their monitors, and the loop tries again.
                            if (!mUiLock.tryLock()) {
                                continue;
                            }

                            if (DBG_THREAD) {
                                GULogUtil.printDebug("Render {{{", null);
                            }
                            long t0;
                            t0 = DBG_THREAD ? System.currentTimeMillis() : 0;

                            // Rebinds when the binding was released during an earlier pause or
                            // surface change.
                            if (!mPlatform.isBindingThread()) {
                                mPlatform.bind();
                            }

                            if (mContext != null) {
                                mContext.updateScreen(mPlatform.getWidth(), mPlatform.getHeight(), mScaleFactor);
                                // render reports whether another frame is wanted; it decides below
                                // both the wake-up and the sleep of 50 ms instead of 1000 ms.
                                isNeedDrawNext = mContext.render();
                            }

                            // mUiLock is released before the buffer is posted, so input waits only
                            // for the context update and render.
                            mUiLock.unlock();

                            if (isNeedDrawNext) {
                                invalidateGL();
                            }
                            mPlatform.postFrontBuffer(opacityZeroGL);

                            if (DBG_THREAD) {
                                GULogUtil.printDebug("Render }}}" + GULogUtil.timeSince(t0), null);
                            }
                        }
                    }

                    sleepUntilTimeOrInterrupt(isNeedDrawNext ? 50 : 1000);

                } else {
                    if (mPlatform.isBinding()) {
                        mPlatform.unbind();
                    }
                    sleepUntilTimeOrInterrupt(1000_000);
                }
            }

            // Runs once the loop ends on DESTROY; clearing mContext stops touch handlers and the
            // async thread from reaching the context.
            mPlatform.destroy();
            mPlatform.unbind(); // unbind
            deleteGUContext();
            mContext = null;
        }
    });

    @NonNull
    private final Thread mAsyncThread = new Thread(new Runnable() {
        @Override
        public void run() {
            // The async pass needs RUN only, not an available surface.
            while (isAvailable()) {
                if (mStatus == Status.RUN) {
                    boolean isNeedDrawNext = true;

                    synchronized (mBtw_render_and_async_Look) {
                        // mUiLock is released after leaving the nested block, so main_and_async is
                        // released first.
                        if (!mUiLock.tryLock()) {
                            continue;
                        }

                        synchronized (mBtw_main_and_async_Lock) {
                            long t0 = System.currentTimeMillis();
                            if (DBG_THREAD) {
                                GULogUtil.printDebug("Async {{{", null);
                            }

                            if (mContext != null) {
                                // Repeats until no more loaded images are stocked, waking the
                                // render thread for each one so it can draw it.
                                while (mContext.stockAndClearLoadedImage()) {
                                    invalidateGL();
                                }
                            }

                            if (mContext != null) {
                                // async reports whether more work is pending, choosing a 15 ms
                                // sleep over 1000 ms below.
                                isNeedDrawNext = mContext.async();
                            }

                            if (DBG_THREAD) {
                                GULogUtil.printDebug("Async }}} " + GULogUtil.timeSince(t0), null);
                            }
                        }
                        mUiLock.unlock();
                    } // ロック END

                    if (isNeedDrawNext) {
                        invalidateGL();
                    }

                    sleepUntilTimeOrInterrupt(isNeedDrawNext ? 15 : 1000);

                } else { // 停止中
                    sleepUntilTimeOrInterrupt(1000_000);
                }
            }
        }
    });

    //------------ UI Event ---------------

    @NonNull
    private final GestureDetector mGestureDetector;
    @NonNull
    private final ScaleGestureDetector mScaleDetector;
    @Nullable
    private Context mAndroidContext;

    /**
     * Field initializers, including the listeners and both threads, run before this body, so the
     * listeners passed here are already set. The threads start later, in start().
     */
    public GUMasterView(Context context) {
        super(context);

        mScaleDetector = new ScaleGestureDetector(context, mScaleListener);
        mGestureDetector = new GestureDetector(context, mGestureListener);

        mAndroidContext = context;

        initSurfaceHolder();
    }

    /**
     * Same setup as the one-argument constructor, for inflation from layout attributes.
     */
    public GUMasterView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mScaleDetector = new ScaleGestureDetector(context, mScaleListener);
        mGestureDetector = new GestureDetector(context, mGestureListener);

        mAndroidContext = context;

        initSurfaceHolder();
    }

    /**
     * Called from mScaleDetector.onTouchEvent before onTouchEvent updates mRadianDelta, so the
     * rotation passed here comes from the previous move event.
     */
    private final ScaleGestureDetector.OnScaleGestureListener mScaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (DBG_TOUCH) {
                GULogUtil.printDebug("> ", null);
            }
            // Blocks, unlike the threads, so pinch input is never dropped.
            mUiLock.lock();
            if (DBG_THREAD) {
                GULogUtil.printDebug("{", null);
            }

            if (mContext != null) {
                float s = detector.getScaleFactor();
                float x = detector.getFocusX();
                float y = detector.getFocusY();
                mContext.touchPinch(s, mRadianDelta, x, y);
            }

            if (DBG_THREAD) {
                GULogUtil.printDebug("}", null);
            }
            mUiLock.unlock();
            if (DBG_TOUCH) {
                GULogUtil.printDebug("<", null);
            }
            invalidateGL();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // pinch Up
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Suppresses touchDown and touchMove; onScaleEnd does not reset it, only ACTION_UP or
            // ACTION_CANCEL does.
            mIsDuringPinch = true;
            return true;
        }
    };

    /**
     * Every handler returns false and only onLongPress logs, so this detector never reaches the
     * context.
     */
    private final GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            // touch Down
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
            if (DBG_TOUCH) {
                GULogUtil.printDebug("onLongPress", null);
            }
        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
            return false;
        }
    };

    /**
     * Returns true for every event so the view keeps receiving the whole gesture; nothing reaches
     * the context while mContext is null.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (DBG_TOUCH) {
            GULogUtil.printDebug("> " + event.getAction(), null);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);

        if (mContext != null) {
            float x, y;
            float radian = 0;

            // Turns the vector between the pointers into an angle. For x=100, y=0, atan gives 0
            // and x>0 gives π; with the pointers swapped, x=-100, y=0 gives 0; for x=-100, y=-100,
            // atan gives π/4, which is negated to -π/4.
            if( event.getPointerCount() == 2 ) {
                x = event.getX(0) - event.getX(1);
                y = event.getY(0) - event.getY(1);
                radian = (float) Math.atan(y / x);
                if ( x > 0) {
                    radian = (float) Math.PI - radian;
                } else {
                    radian *= -1;
                }
            }

            // getAction keeps pointer-index bits for secondary pointer events, so those match none
            // of these cases.
            switch( event.getAction() ) {
                case MotionEvent.ACTION_DOWN:
                    if (mIsDuringPinch == false) {
                        // The position is stored in dp for the move threshold, while touchDown
                        // gets raw pixels.
                        mPosXonTouchDown = event.getX() / mScaleFactor;
                        mPosYonTouchDown = event.getY() / mScaleFactor;

                        mUiLock.lock();
                        if (DBG_THREAD) {
                            GULogUtil.printDebug("{", null);
                        }
                        mContext.touchDown(event.getX(), event.getY());
                        if (DBG_THREAD) {
                            GULogUtil.printDebug("}", null);
                        }
                        mUiLock.unlock();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Example: a previous angle of 3.0 and a current one of -3.0 give -6.0, which
                    // is below -π, so 2π is added and the delta becomes about 0.283.
                    mRadianDelta = radian - mPrevRadian;
                    // -π<= mRadianDelta <=π にするため
                    while( mRadianDelta > Math.PI ) {
                        mRadianDelta -= 2 * Math.PI;
                    }
                    while( mRadianDelta < -Math.PI ) {
                        mRadianDelta += 2 * Math.PI;
                    }
                    // With mScaleFactor 3 and a touch-down at x=300 px (100 dp), a move to 357 px
                    // (119 dp) is not forwarded, while 360 px (120 dp) is. The distance is always
                    // measured from the touch-down point, so every later move past the threshold
                    // is forwarded.
                    if ( mIsDuringPinch == false &&
                            (Math.abs(event.getX() / mScaleFactor - mPosXonTouchDown) >= mThresholdToMove ||
                             Math.abs(event.getY() / mScaleFactor - mPosYonTouchDown) >= mThresholdToMove    )
                            ) {
                        mUiLock.lock();
                        mContext.touchMove(event.getX(), event.getY());
                        mUiLock.unlock();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                // Forwarded even during a pinch, and it resets the pinch state for the next
                // gesture.
                case MotionEvent.ACTION_UP:
                    mUiLock.lock();
                    if (DBG_THREAD) {
                        GULogUtil.printDebug("{", null);
                    }
                    mContext.touchUp();
                    mIsDuringPinch = false;
                    mRadianDelta = 0;
                    if (DBG_THREAD) {
                        GULogUtil.printDebug("}", null);
                    }
                    mUiLock.unlock();
                    break;
            }

            // Stored for every event, so the next move measures its delta from this event.
            mPrevRadian = radian;

            invalidateGL();
        }
        if (DBG_TOUCH) {
            GULogUtil.printDebug("<", null);
        }
        return true;
    }

    //------------ Misc ---------------

    public static String getVersion() {
        // The context's version string with "|30" appended.
        return GUContext.getVersion() + "|30";
    }

    /**
     * DEFAULT is the initial state and counts as unavailable to the threads. start initializes
     * only from PREPARE, RUN draws and runs async work, PAUSE idles the threads, and DESTROY ends
     * them.
     */
    protected enum Status {
        DEFAULT,
        PREPARE,
        RUN,
        PAUSE,
        DESTROY
    }
}

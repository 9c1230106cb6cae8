/*
 * A worker loop runs while state is 1 and EOSCore holds a camera, and on each pass places a new
 * LiveViewDownloader on the shared TaskQueue. Passes are spaced 20 ms apart, or 200 ms on a single
 * core, and evfMode 1 or the paused flag adds a one-second delay first. The loop and the caller
 * methods share state, evfMode and paused under this object's monitor. resetState and refreshState
 * cancel queued camera and live view commands and notify the loop, and stopThread sets state -1
 * and joins the thread. postToHandler runs posted runnables on the main thread under rotating
 * message ids.
 */
package com.fenrovex.eos;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.nio.ByteBuffer;
import java.util.EnumSet;

// Singleton worker that keeps queueing live view download tasks while live view is active
public final class EvfFrameThread implements Runnable {
    public static final EvfFrameThread INSTANCE = new EvfFrameThread();
    /**
     * Read once at class load; fewer than two processors lengthens the pause between passes from
     * 20 ms to 200 ms.
     */
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    public Thread thread;
    /**
     * run treats 1 as active, 0 as waiting and -1 as stop; any other value is handled like 1 for
     * the branch but never blocks.
     */
    public int state;
    /**
     * Copied from the camera's requested live view state by refreshState; 2 stops enqueueing until
     * it changes, 1 delays each pass by a second.
     */
    public int evfMode;
    public boolean paused;
    public final Handler handler;
    /**
     * Next message id to use; starts at 268435456 (0x10000000) and stays within four consecutive
     * ids.
     */
    public int messageCounter;
    public boolean liveViewActive;
    public boolean liveViewReady;
    public ByteBuffer buffer;
    public byte[] data;
    public int bufferOffset;
    public int bufferLength;
    public int reserved1;
    public int reserved2;

    public boolean hasFrame;
    public boolean lensDataStale;

    public static final SDK.ObjectContainer sharedBuffer;
    public static final SDK.ObjectContainer containerSlot1;
    public static final SDK.ObjectContainer containerSlot2;
    public static final SDK.ObjectContainer containerSlot3;
    public static final SDK.ObjectContainer containerSlot4;
    public static final SDK.ObjectContainer containerSlot5;
    public static final SDK.ObjectContainer containerSlot6;
    public static final SDK.ObjectContainer containerSlot7;
    public static final SDK.ObjectContainer containerSlot8;
    public static final SDK.ObjectContainer containerSlot9;
    public static final SDK.ObjectContainer containerSlot10;
    public static final SDK.ObjectContainer containerSlot11;
    public static final SDK.ObjectContainer containerSlot12;
    public static final SDK.ObjectContainer containerSlot13;
    public static final SDK.ObjectContainer containerSlot14;
    public static final SDK.ObjectContainer containerSlot15;
    public static final SDK.ObjectContainer containerSlot16;

    static {
        // A 2097152-byte (2 MiB) array created once and shared by every user of the class.
        sharedBuffer = new SDK.ObjectContainer(new byte[2097152]);
        containerSlot1 = new SDK.ObjectContainer();
        containerSlot2 = new SDK.ObjectContainer();
        containerSlot3 = new SDK.ObjectContainer();
        containerSlot4 = new SDK.ObjectContainer();
        containerSlot5 = new SDK.ObjectContainer();
        containerSlot6 = new SDK.ObjectContainer();
        containerSlot7 = new SDK.ObjectContainer();
        containerSlot8 = new SDK.ObjectContainer();
        containerSlot9 = new SDK.ObjectContainer();
        containerSlot10 = new SDK.ObjectContainer();
        containerSlot11 = new SDK.ObjectContainer();
        containerSlot12 = new SDK.ObjectContainer();
        containerSlot13 = new SDK.ObjectContainer();
        containerSlot14 = new SDK.ObjectContainer();
        containerSlot15 = new SDK.ObjectContainer();
        containerSlot16 = new SDK.ObjectContainer();
    }

    public EvfFrameThread() {
        super();
        this.state = 0;
        this.evfMode = 0;
        this.paused = false;
        // Bound to the main looper, so runnables passed to postToHandler run on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.messageCounter = 268435456;
        this.liveViewActive = false;
        this.liveViewReady = false;
        this.bufferOffset = 0;
        this.bufferLength = 0;
        this.reserved1 = 0;
        this.reserved2 = 0;
        this.hasFrame = false;
        this.lensDataStale = false;
    }

    // Message ids cycle through 268435456..268435459; a pending message with the same id is replaced
    public final void postToHandler(final Runnable runnable) {
        // Locking on the handler keeps two callers from taking the same id or racing the remove
        // and send.
        synchronized (this.handler) {
            final Message message = Message.obtain(this.handler, runnable);
            // Wraps before use: after id 268435459 is taken the counter holds 268435460, and the
            // next call resets it to 268435456.
            if (268435460 <= this.messageCounter) {
                this.messageCounter = 268435456;
            }
            final int messageCounter = this.messageCounter;
            this.messageCounter = messageCounter + 1;
            message.what = messageCounter;
            // A still-pending message with the reused id is dropped, so at most four posted
            // runnables wait at once and a fifth replaces the oldest.
            if (this.handler.hasMessages(messageCounter)) {
                this.handler.removeMessages(message.what);
            }
            this.handler.sendMessage(message);
        }
    }

    // Cancels pending camera and live view commands; frame buffers are cleared
    // unless a live view download is currently running
    public final void resetState() {
        synchronized (this) {
            // Setting 0 sends run into its waiting branch on the next pass.
            this.state = 0;
            final TaskQueue instance = TaskQueue.instance;
            instance.cancelCommands(EnumSet.of(CommandType.CameraCommand, CommandType.DownloadEvfCommand));
            final AsyncCommand current;
            // The current command is read under the queue's own lock, nested inside this object's
            // lock.
            synchronized (instance) {
                current = instance.current;
            }
            if (!(current instanceof LiveViewDownloader)) {
                this.buffer = null;
                this.data = null;
                this.bufferOffset = 0;
                this.bufferLength = 0;
                this.hasFrame = false;
                this.lensDataStale = false;
            }
            // Wakes a loop blocked on evfMode 2, which then exits that wait because state is no
            // longer 1; a loop already waiting on state 0 goes back to waiting.
            this.notify();
        }
    }

    public final void stopThread() {
        if (this.thread != null) {
            synchronized (this) {
                // -1 ends both wait loops in run and the do-while condition, so the thread returns
                // after at most its current sleep.
                this.state = -1;
                this.notify();
            }
            try {
                // Blocks the caller until run returns; if the caller is interrupted, the trace is
                // printed and the thread is dropped anyway.
                this.thread.join();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            this.thread = null;
            // Back to waiting, so a thread that a later init starts runs instead of ending at once.
            synchronized (this) {
                this.state = 0;
            }
        }
    }

    public final void refreshState() {
        synchronized (this) {
            final EOSCamera camera = EOSCore.instance.camera;
            if (null != camera) {
                // Without a camera the previous evfMode is kept.
                this.evfMode = camera.getLiveViewStatus().requestState.get();
            }
            TaskQueue.instance.cancelCommands(EnumSet.of(CommandType.CameraCommand, CommandType.DownloadEvfCommand));
            // Wakes a loop waiting on evfMode 2 so a new mode takes effect at once.
            this.notify();
        }
    }

    // Maps the lens areas from the coordinates of rect to an image of width x height
    public static int[] scaleLensRects(final EOSData.EOSVRLensData lensData, final Rect rect, final int width, final int height) {
        // A zero rect width or height makes the divisions below throw ArithmeticException.
        final int rectWidth = rect.right - rect.left;
        final int rectHeight = rect.bottom - rect.top;
        final int[] array = new int[21];
        array[0] = lensData.lensType;
        array[1] = lensData.lensFormat;
        final Rect c = lensData.primaryRect;
        // Each coordinate is shifted by the rect origin, then multiplied before dividing to keep
        // precision, with the result truncated. Example: rect.left 100, rectWidth 1000, width 500,
        // x 600 gives (600-100)*500/1000 = 250.
        array[2] = (c.left - rect.left) * width / rectWidth;
        array[3] = (c.top - rect.top) * height / rectHeight;
        array[4] = (c.right - c.left) * width / rectWidth;
        array[5] = (c.bottom - c.top) * height / rectHeight;
        final Rect d = lensData.secondaryRect;
        array[6] = (d.left - rect.left) * width / rectWidth;
        array[7] = (d.top - rect.top) * height / rectHeight;
        array[8] = (d.right - d.left) * width / rectWidth;
        array[9] = (d.bottom - d.top) * height / rectHeight;
        // Slots 10 to 13 hold the two points, scaled the same way as the rect corners.
        array[10] = (lensData.primaryPoint.getX() - rect.left) * width / rectWidth;
        array[11] = (lensData.primaryPoint.getY() - rect.top) * height / rectHeight;
        array[12] = (lensData.secondaryPoint.getX() - rect.left) * width / rectWidth;
        array[13] = (lensData.secondaryPoint.getY() - rect.top) * height / rectHeight;
        // Both radii use the horizontal factor only, so unequal x and y scales leave circles
        // scaled by width.
        array[14] = lensData.primaryRadius * width / rectWidth;
        array[15] = lensData.secondaryRadius * width / rectWidth;
        array[16] = lensData.lensState;
        final Rect displayRect = lensData.displayRect;
        // Slots 17 to 20 hold the display rect as x, y, width and height, after the lens state in
        // slot 16.
        array[17] = (displayRect.left - rect.left) * width / rectWidth;
        array[18] = (displayRect.top - rect.top) * height / rectHeight;
        array[19] = (displayRect.right - displayRect.left) * width / rectWidth;
        array[20] = (displayRect.bottom - displayRect.top) * height / rectHeight;
        return array;
    }

    @Override
    public final void run() {
        // An interrupt at any sleep or wait ends the loop and the thread silently.
        try {
            int currentState;
            do {
                int state;
                int evfMode;
                boolean paused;
                // The snapshot is taken under the lock and used outside it, so setters are not
                // blocked during the sleeps below.
                synchronized (this) {
                    state = this.state;
                    evfMode = this.evfMode;
                    paused = this.paused;
                }
                if (state == 1) {
                    final EOSCamera camera = EOSCore.instance.camera;
                    if (null != camera) {
                        if (evfMode != 2) {
                            if (evfMode == 1) {
                                // Delays this pass's download by a second in mode 1; a paused flag
                                // gives the same delay in other modes.
                                Thread.sleep(1000L);
                            } else if (paused) {
                                Thread.sleep(1000L);
                            }
                            final LiveViewDownloader downloader = new LiveViewDownloader(camera, this);
                            // Each pass creates a fresh downloader allowing four retries and
                            // offers it to the queue through enqueueIfAbsent.
                            downloader.retryCount = 4;
                            TaskQueue.instance.enqueueIfAbsent(downloader);
                        } else {
                            synchronized (this) {
                                // Rechecked in a loop so a wakeup with evfMode still 2 and state
                                // still 1 waits again.
                                while (this.evfMode == 2 && this.state == 1) {
                                    this.wait();
                                }
                            }
                        }
                    }
                } else {
                    synchronized (this) {
                        // Waits until another thread changes state and calls notify; stopThread's
                        // -1 also releases it.
                        while (this.state == 0) {
                            this.wait();
                        }
                    }
                }
                // This pause follows every branch, including state 1 with no camera, so the loop
                // never spins without sleeping.
                if (EvfFrameThread.CPU_COUNT < 2) {
                    Thread.sleep(200L);
                } else {
                    Thread.sleep(20L);
                }
                synchronized (this) {
                    // Re-read so a stop requested during this pass ends the loop before the next
                    // one.
                    currentState = this.state;
                }
            } while (currentState != -1);
        } catch (InterruptedException ex) {
        }
    }
}

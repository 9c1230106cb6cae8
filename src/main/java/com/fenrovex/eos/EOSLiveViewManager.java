/*
 * Runs one background thread that, while live view is on, keeps queuing frame downloads from the
 * connected camera and delivers each frame to the main thread as a live-view update event. Callers
 * steer it through state guarded by the instance lock: mLiveViewRun (1 running, 0 paused, -1
 * stopping) and mLiveViewMode. startLiveView, stopLiveView, conditionUpdate and terminate each
 * change that state and call notify to wake the loop. execute must be called first to start the
 * thread. Each download command writes into shared static containers, builds a frame record and
 * posts it through postMessage, which numbers messages in a small rotating cycle.
 */
package com.fenrovex.eos;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.EnumSet;

class EOSLiveViewManager implements Runnable {
    /**
     * Created eagerly at class load; the private constructor leaves getInstance as the only way to
     * reach it.
     */
    private static final EOSLiveViewManager sInstance = new EOSLiveViewManager();
    /**
     * Read once; on a single-core device the loop pauses 200 ms between passes instead of 20 ms.
     */
    private static final int sCPUCoer = Runtime.getRuntime().availableProcessors();

    private Thread mProcessor;
    /**
     * 1 keeps frames flowing, 0 parks the thread and -1 ends it; every read and write happens
     * under this instance's lock.
     */
    private int mLiveViewRun = 0;
    /**
     * Copied from the camera's live-view state by conditionUpdate; 1 adds a one-second pause
     * before each request, and 2 suspends requests until the mode changes.
     */
    private int mLiveViewMode = 0;

    /**
     * Bound to the main looper, so posted frames are handled on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mTransactionID = EOS_LIVEVIEW_MANAGER_MSG_BASE;
    private static final int EOS_LIVEVIEW_MANAGER_MSG_BASE = 0x10000000;
    private static final int EOS_LIVEVIEW_MANAGER_MSG_MAX  = 0x10000004;

    private EOSLiveViewManager() {
    }

    public static EOSLiveViewManager getInstance() {
        return sInstance;
    }

    /**
     * Starts a thread only when none exists; once terminate clears mProcessor, a later call starts
     * a fresh one.
     */
    public void execute() {
        if (mProcessor == null) {
            mProcessor = new Thread(this);
            mProcessor.start();
        }
    }

    public void terminate() {
        if (mProcessor != null) {
            synchronized(this) {
                // Both wait loops and the do-while test for -1, so the thread leaves within one
                // more pass wherever it is.
                mLiveViewRun = -1;
                notify();
            }

            try {
                // Blocks the caller until run returns, which can take over a second if the thread
                // is inside the mode-1 pause.
                mProcessor.join();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

            // Cleared only after the join, so a later execute never starts a second thread while
            // the old one is still running.
            mProcessor = null;
        }
    }

    public void startLiveView() {
        synchronized(this) {
            // Wakes the thread from its paused wait; the next pass sees 1 and starts queuing
            // downloads.
            mLiveViewRun = 1;
            notify();
        }
    }

    public void stopLiveView() {
        synchronized(this) {
            mLiveViewRun = 0;
            // Purges queued commands tagged with the same ID pair that EOSDownloadEvfCommand is
            // built with, so pending downloads are not left behind after the flag drops.
            EOSCommandProcessor.getInstance().removeCommand(EnumSet.of(EOSCommand.EOS_CommandID.CameraCommand, EOSCommand.EOS_CommandID.DownloadEvfCommand));
            notify();
        }
    }

    public void conditionUpdate() {
        synchronized(this) {
            EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
            // Without a connected camera, the previous mode is kept.
            if (camera != null) mLiveViewMode = camera.getLiveViewState().getLiveViewMode();
            // Download commands requested under the old mode are purged before the loop wakes, so
            // the next request follows the new mode.
            EOSCommandProcessor.getInstance().removeCommand(EnumSet.of(EOSCommand.EOS_CommandID.CameraCommand, EOSCommand.EOS_CommandID.DownloadEvfCommand));
            notify();
        }
    }

    private synchronized int getLiveViewRun() {
        return mLiveViewRun;
    }

    @Override
    public void run() {
        try {
            do {
                int liveViewRun;
                int liveViewMode;
                synchronized(this) {
                    // Both values are copied under the lock, and the loop then acts on the copies
                    // so the lock is not held while it sleeps or posts.
                    liveViewRun = mLiveViewRun;
                    liveViewMode = mLiveViewMode;
                }

                if (liveViewRun == 1) {
                    EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
                    // When live view is on but no camera is connected, the pass only sleeps and
                    // tries again.
                    if (camera != null) {
                        // Example: mode 0 posts at once, mode 1 sleeps 1000 ms and then posts, and
                        // mode 2 goes to the wait below instead.
                        if (liveViewMode != 2) {
                            if (liveViewMode == 1) {
                                Thread.sleep(1000);
                            }

                            // One new command per pass; each carries this manager so it can post
                            // its frame back through postMessage.
                            EOSDownloadEvfCommand cmd = new EOSDownloadEvfCommand(camera, this);
                            cmd.setLevel(4);
                            EOSCommandProcessor.getInstance().postCommandIfAbsent(cmd, cmd.getLevel() == 4);
                        } else {
                            // Mode 2: wait until the live view mode changes
                            synchronized(this) {
                                // Loops to survive spurious wakeups. A mode other than 2 or a
                                // terminate (-1) releases it.
                                while(true) {
                                    if (mLiveViewMode != 2 || mLiveViewRun == -1) {
                                        break;
                                    }
                                    this.wait();
                                }
                            }
                        }
                    }
                } else {
                    synchronized(this) {
                        // Parks only while the value is 0, so -1 falls straight through to the
                        // exit check at the bottom of the loop.
                        while (mLiveViewRun == 0) {
                            this.wait();
                        }
                    }
                }

                // Throttles the loop: with run 1 and mode 0, requests are limited to at most about
                // 50 per second on multi-core devices.
                if (sCPUCoer < 2) {
                    Thread.sleep(200);
                } else {
                    Thread.sleep(20);
                }
            } while(getLiveViewRun() != -1);
        } catch (InterruptedException e) {}
    }

    public void postMessage(Runnable task) {
        Message msg;
        // Locks on the handler rather than on this object, so posting never contends with the
        // live-view state lock.
        synchronized(mHandler) {
            msg = Message.obtain(mHandler, task);
            // With BASE 0x10000000 and MAX 0x10000004, what takes 0x10000000 through 0x10000003 in
            // turn; when the counter reaches 0x10000004 this check resets it, so MAX is never used
            // and four IDs rotate.
            if (mTransactionID + 1 > EOS_LIVEVIEW_MANAGER_MSG_MAX) {
                mTransactionID = EOS_LIVEVIEW_MANAGER_MSG_BASE;
            }
            msg.what = mTransactionID++;
            // A still-pending message with the same ID, posted four calls earlier, is dropped, so
            // at most four frames wait in the main queue at once.
            if(mHandler.hasMessages(msg.what)) {
                mHandler.removeMessages(msg.what);
            }
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Output containers shared by every download command and reused for each frame; the image
     * buffer is allocated once at 2 MiB (1024 * 1024 * 2 bytes).
     */
    static SDK.ObjectContainer imageByteOC = new SDK.ObjectContainer(new byte[1024 * 1024 * 2]);
    static SDK.ObjectContainer zoomRectOC = new SDK.ObjectContainer();
    static SDK.ObjectContainer clipRectOC = new SDK.ObjectContainer();
    static SDK.ObjectContainer imageSizeOC = new SDK.ObjectContainer();
    static SDK.ObjectContainer zoomOC = new SDK.ObjectContainer();
    static SDK.ObjectContainer focusInfoOC = new SDK.ObjectContainer();
    static SDK.ObjectContainer pzMaxPosOC = new SDK.ObjectContainer();
    static SDK.ObjectContainer pzMinPosOC = new SDK.ObjectContainer();
    static SDK.ObjectContainer pzCurPosOC = new SDK.ObjectContainer();
    static SDK.ObjectContainer audioOC = new SDK.ObjectContainer();
    static SDK.ObjectContainer dioramaAreaOC = new SDK.ObjectContainer();
    static SDK.ObjectContainer visibleRectOC = new SDK.ObjectContainer();
    /**
     * Fetches one live-view frame with its zoom, power-zoom, focus and audio details and hands it
     * to the main thread, keeping any error in mError.
     */
    static class EOSDownloadEvfCommand extends EOSCameraCommand {
        // <<Constructor>>
        // Renders: Command generation
        public EOSDownloadEvfCommand(EOSCamera camera, EOSLiveViewManager mgr) {
            // Tagged with both IDs that stopLiveView and conditionUpdate pass to removeCommand, so
            // those calls can purge queued instances.
            super(camera, EnumSet.of(EOSCommand.EOS_CommandID.CameraCommand, EOSCommand.EOS_CommandID.DownloadEvfCommand));
            this.mLvManager = mgr;
        }

        // Implementation of virtual processing: EOSCameraCommand
        // Description: Requesting for Getting Live View Image Data
        @Override
        public void executeCommand() {
            try {
                // A zero camera reference skips the download and leaves mError unchanged.
                if(mCamera.getCameraRef() != 0) {

                    // The last five outputs (index pair, lens distance data, VR lens data) are
                    // not used by this older frame.
                    int err = SDK.DownloadLiveViewData(mCamera.getCameraRef(),
                                            imageByteOC, zoomRectOC, clipRectOC, imageSizeOC, zoomOC,
                                            pzMaxPosOC, pzMinPosOC, pzCurPosOC, audioOC,
                                            dioramaAreaOC, visibleRectOC, new SDK.ObjectContainer(), new SDK.ObjectContainer(),
                                            new SDK.ObjectContainer(), new SDK.ObjectContainer(), new SDK.ObjectContainer());
                    // Only code 128 is raised as an error; any other non-zero code just yields no
                    // frame on this pass.
                    EOSException.throwIf_(err == 128, new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_CAMERA, 128));
                    if (err == 0) {
                        byte[] image = (byte[])imageByteOC.getObject();
                        Rect zoomR = zoomRectOC.getObject() != null ? (Rect)zoomRectOC.getObject() : null;
                        Rect clipR = clipRectOC.getObject() != null ? (Rect)clipRectOC.getObject() : null;
                        // Missing outputs fall back to defaults: zoom 1, power-zoom positions 0,
                        // and null rectangles and size.
                        int zoomPos = zoomOC.getObject() != null ? (Integer)zoomOC.getObject() : 1;
                        EOSData.EOSSize coordSys = imageSizeOC.getObject() != null ? new EOSData.EOSSize(((Rect)imageSizeOC.getObject()).width(),  ((Rect)imageSizeOC.getObject()).height()) : null;
                        int pzMax = pzMaxPosOC.getObject() != null ? (Integer)pzMaxPosOC.getObject() : 0;
                        int pzMin = pzMinPosOC.getObject() != null ? (Integer)pzMinPosOC.getObject() : 0;
                        int pzCur = pzCurPosOC.getObject() != null ? (Integer)pzCurPosOC.getObject() : 0;

                        EOSData.EOSAudio audio = null;
                        if (audioOC.getObject() != null) {
                            // Four entries are read, so a shorter array fails on indexing and ends
                            // as UNKNOWNERROR.
                            int[] audioValues = (int[])audioOC.getObject();
                            audio = new EOSData.EOSAudio(audioValues[0], audioValues[1], audioValues[2], audioValues[3]);
                        }

                        Rect dioRect = dioramaAreaOC.getObject() != null ? (Rect)dioramaAreaOC.getObject() : null;
                        Rect visibleR = visibleRectOC.getObject() != null ? (Rect)visibleRectOC.getObject() : null;

                        // Focus info is fetched after the frame; again only 128 aborts, and any
                        // other failure leaves focusInfoData null.
                        err = SDK.GetFocusInfo(mCamera.getCameraRef(), focusInfoOC);
                        EOSException.throwIf_(err == 128, new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_CAMERA, 128));
                        EOSData.EOSFocusInfoData focusInfoData = null;
                        if (err == 0 && focusInfoOC.getObject() != null) {
                            focusInfoData = (EOSData.EOSFocusInfoData)focusInfoOC.getObject();
                        }

                        final EOSData.EOSLiveViewData liveViewData = new EOSData.EOSLiveViewData.Builder()
                                                        .setByteBitmap(image)
                                                        .setZoomRect(zoomR)
                                                        .setClipRect(clipR)
                                                        .setZoom(zoomPos)
                                                        .setPzMaxPos(pzMax).setPzMinPos(pzMin).setPzCurPos(pzCur)
                                                        .setCoordinateSystem(coordSys)
                                                        .setFocusInfoData(focusInfoData)
                                                        .setAudio(audio)
                                                        .setDioramaArea(dioRect)
                                                        .setVisibleRect(visibleR)
                                                        .build();
                        mLvManager.postMessage(new Runnable() {
                            @Override
                            public void run() {
                                EOSEvent event = new EOSEvent(EOSEvent.EventID.EOS_EVENT_LIVE_VIEW_UPDATE, liveViewData);
                                // The camera is looked up when the event fires on the main thread,
                                // not when the frame was taken.
                                EOSEventBroadcaster.getInstance().fireEvent(EOSEvent.EventType.EOS_CAMERA_EVENT, EOSCore.getInstance().getConnectedCamera(), event);
                            }
                        });
                    }
                }
            } catch (EOSException e) {
                mError = e.getError();
            } catch (Exception e) {
                mError = EOSError.UNKNOWNERROR;
            }
        }

        /**
         * Set by the constructor and used only to reach postMessage.
         */
        private EOSLiveViewManager mLvManager;
    }
}

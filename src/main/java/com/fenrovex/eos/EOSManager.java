/*
 * Static holder for one background CameraUpdateTask and the camera it serves. initialize starts
 * the worker only when the camera has an IP address and no worker exists yet. shutdown signals the
 * ping task through the shared CameraEventHandler2 cache, waits for its end signal, and then
 * clears worker.
 */
package com.fenrovex.eos;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class EOSManager {
    public static CameraUpdateTask worker = null;
    public static ImageLinkCamera connection = null;

    /**
     * Maps the SDK result: 0 gives NO_ERROR, 34 and 40 both give 268435973, and any other value,
     * say 7, is wrapped as CameraErrorCode(7).
     */
    public static CameraErrorCode deleteGpsInfo(String msg) {
        final int status = SDK.DeleteGpsInfo(msg);
        switch (status) {
            case 0:
                return CameraErrorCode.NO_ERROR;
            case 34:
            case 40:
                return new CameraErrorCode(268435973);
        }
        return new CameraErrorCode(status);
    }

    public static void initialize(ImageLinkCamera camera) {
        connection = camera;

        CameraUpdateTask t = null;
        String addr = connection.getIpAddress();

        if (connection.getIpAddress() != null) {
            // At most one worker is started. Later calls leave an existing worker running.
            if (worker == null) {
                t = new CameraUpdateTask();

                // The CameraEventHandler2 is created once and shared by later workers.
                CameraEventHandler2 callback = CameraEventHandler2.instance;
                if (callback == null) {
                    callback = new CameraEventHandler2();
                    callback = (CameraEventHandler2.instance = callback);
                }

                t.payload = callback;
                t.owner = null;
                t.retained = false;
                worker = t;

                addr = connection.getIpAddress();
                t.owner = new Handler(Looper.getMainLooper());
                ExecutorService executor = Executors.newSingleThreadExecutor();
                // shutdown on the executor still lets the submitted PingTask run to completion. It
                // only refuses new tasks.
                executor.submit(new PingTask(t, addr));
                executor.shutdown();
            }
        }
    }

    public static void shutdown() {
        CameraUpdateTask t = worker;
        if (t != null) {
            CameraEventHandler2 callbackState = (CameraEventHandler2) t.payload;

            if (callbackState != null) {
                PingSignal eventIsComming = callbackState.getCache("WaitForPingEvent");

                // The flag is set and notifyAll is called while holding the lock, so a thread
                // waiting on WaitForPingEvent wakes and sees the change.
                synchronized (eventIsComming.lock) {
                    eventIsComming.signaled = true;
                    eventIsComming.lock.notifyAll();
                }

                PingSignal endTask = ((CameraEventHandler2) t.payload).getCache("WaitForPingEndTask");

                try {
                    synchronized (endTask.lock) {
                        // The wait loops on signaled to cope with spurious wakeups. It blocks the
                        // caller until WaitForPingEndTask is signaled.
                        while (!endTask.signaled) {
                            endTask.lock.wait();
                        }
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // worker is cleared even after an interrupted wait, which allows a later initialize to
            // start a new one.
            worker = null;
        }
    }
}

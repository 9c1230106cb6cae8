/*
 * Checks, on its own thread, whether the camera at ipAddress can still be reached. It posts a
 * start runnable to the scanner's handler and spins until ready is set. It then loops: it waits on
 * the WaitForPingEvent signal and, unless that signal has fired, pings the address and updates the
 * shared static counter, timeout and flag on CameraUpdateTask. Five misses counted after a
 * successful ping mark the scanner retained and end the loop. Either way of ending raises
 * WaitForPingEndTask, and a final runnable is posted last.
 */
package com.fenrovex.eos;

import android.os.Handler;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class PingTask implements Runnable {
    public final CameraUpdateTask scanner;
    public String ipAddress;
    public volatile boolean ready;

    @Override
    public final void run() {
        ((Handler) this.scanner.owner).post(new PingWaitRunnable(this, 0));
        // This is a busy wait. ready is volatile, so a write to it from another thread is seen
        // here.
        while (!this.ready) {
        }
        boolean shouldStop;
        CameraUpdateTask scannerRef = this.scanner;
        String[] parts = this.ipAddress.split("\\.");
        byte[] ipBytes = new byte[]{
            (byte) (Integer.valueOf(parts[0]).intValue() & 0xFF),
            (byte) (Integer.valueOf(parts[1]).intValue() & 0xFF),
            (byte) (Integer.valueOf(parts[2]).intValue() & 0xFF),
            (byte) (Integer.valueOf(parts[3]).intValue() & 0xFF)
        };
        InetAddress addr = null;
        try {
            addr = InetAddress.getByAddress(ipBytes);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        if (addr != null) {
            while (true) {
                CameraEventHandler2 handler = (CameraEventHandler2) scannerRef.payload;
                // The wait uses the static timeoutMillis, which is 2000 ms after a reachable ping
                // and 1 ms after a miss, so a miss is retried almost at once.
                long waitTime = CameraUpdateTask.timeoutMillis;
                PingSignal signal = handler.getCache("WaitForPingEvent");
                boolean signaled;
                try {
                    synchronized (signal.lock) {
                        if (signal.signaled) {
                            signaled = true;
                        } else {
                            signal.lock.wait(waitTime);
                            signaled = signal.signaled;
                        }
                    }
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                    // An interrupt counts as no signal, so the loop goes on to ping.
                    signaled = false;
                }

                if (signaled) {
                    break;
                }
                boolean reachable = false;
                try {
                    reachable = addr.isReachable(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (reachable) {
                    // A reachable ping resets the miss count and turns on counting, so misses
                    // count only after a first success. For example, one good ping followed by
                    // five misses in a row brings the counter to 5 and stops the loop.
                    CameraUpdateTask.counter = 0;
                    CameraUpdateTask.timeoutMillis = 2000;
                    CameraUpdateTask.enabledFlag = true;
                } else {
                    if (CameraUpdateTask.enabledFlag) {
                        CameraUpdateTask.counter += 1;
                    }
                    CameraUpdateTask.timeoutMillis = 1;
                }
                if (CameraUpdateTask.counter >= 5) {
                    scannerRef.retained = true;
                    shouldStop = true;
                } else {
                    shouldStop = false;
                }
                if (shouldStop) {
                    break;
                }
            }
            PingSignal stopSignal = ((CameraEventHandler2) scannerRef.payload).getCache("WaitForPingEndTask");
            synchronized (stopSignal.lock) {
                stopSignal.signaled = true;
                stopSignal.lock.notifyAll();
            }
            if (EOSManager.worker != null) {
                EOSManager.worker = null;
            }
        }
        // ipAddress is cleared whether or not an address could be built from it.
        this.ipAddress = null;
        ((Handler) this.scanner.owner).post(new PingWaitRunnable(this, 1));
    }

    public PingTask(CameraUpdateTask updateTask, String ipAddress) {
        this.scanner = updateTask;
        this.ready = false;
        this.ipAddress = ipAddress;
    }

}

/*
 * Serializes camera commands through one worker thread that takes tasks from the head of the
 * pending list. Callers add tasks with enqueue, which orders by retryCount and drops set-property
 * duplicates, or with enqueueFront or enqueueIfAbsent. They remove tasks with cancelCommands or
 * removeCommands. executeAndWait and waitUntilReady bypass the list and hold the lock, so the
 * worker cannot take a new task meanwhile. start2 creates running, so it must run before run or
 * stop.
 */
package com.fenrovex.eos;

import android.os.Looper;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class TaskQueue implements Runnable {
    public static final TaskQueue instance = new TaskQueue();
    /**
     * Every access in this class happens while lock is held.
     */
    public final LinkedList pending = new LinkedList();
    public final ReentrantLock lock = new ReentrantLock();
    /**
     * Signalled when a task lands in an empty list and on stop; run waits on it while the list is
     * empty.
     */
    public final Condition notEmpty = this.lock.newCondition();
    /**
     * Read under this object's monitor; stop sets it to null.
     */
    public AsyncCommand current;
    public Thread worker;
    public AtomicBoolean running;

    public final void start2() {
        // A second call while the worker exists does nothing; after stop clears worker, a call
        // starts a fresh thread with a new running flag.
        if (this.worker == null) {
            this.running = new AtomicBoolean(true);
            this.worker = new Thread(this);
            this.worker.start();
        }
    }

    /**
     * A SetPropertyCommand task is dropped when the first pending task with equal flags has the
     * same propertyId. Both tasks are cast to SetPropertyTask for that check.
     */
    public final void enqueue(AsyncCommand task) {
        AbstractCollection command = task.flags;
        boolean duplicate = false;
        if (command.contains(CommandType.SetPropertyCommand)) {
            this.lock.lock();
            try {
                Iterator<AsyncCommand> iterator = this.pending.iterator();
                while (iterator.hasNext()) {
                    AsyncCommand candidate = iterator.next();
                    AbstractCollection cmd = candidate.flags;
                    if (cmd.equals(command)) {
                        // only the first queued task with the same flags is compared
                        duplicate = ((SetPropertyTask) candidate).propertyId == ((SetPropertyTask) task).propertyId;
                        break;
                    }
                }
            } finally {
                this.lock.unlock();
            }
        }
        if (duplicate) {
            return;
        }
        this.lock.lock();
        try {
            // Recorded before insertion so the worker is signalled only when it may be waiting on
            // an empty list.
            boolean wasEmpty = this.pending.size() == 0;
            task.setRunning(true);
            int position = task.retryCount;
            boolean added = false;
            // Integer.MAX_VALUE always goes to the tail. Otherwise the task goes before the first
            // task with a strictly larger retryCount, after any equal ones. Example: [0, 1, 3]
            // plus a new 1 gives [0, 1, 1, 3].
            if (position != Integer.MAX_VALUE) {
                int size = this.pending.size();
                int inserted = 0;
                while (true) {
                    if (inserted >= size) {
                        break;
                    }
                    AsyncCommand existing = (AsyncCommand) this.pending.get(inserted);
                    if (existing.retryCount > position) {
                        this.pending.add(inserted, task);
                        added = true;
                        break;
                    }
                    inserted++;
                }
            }
            if (!added) {
                this.pending.addLast(task);
            }
            if (wasEmpty && this.pending.size() != 0) {
                this.notEmpty.signal();
            }
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Puts the task ahead of every pending task, whatever its retryCount.
     */
    public final void enqueueFront(AsyncCommand task) {
        this.lock.lock();
        try {
            boolean wasEmpty = this.pending.size() == 0;
            task.setRunning(true);
            this.pending.addFirst(task);
            if (wasEmpty) {
                this.notEmpty.signal();
            }
        } finally {
            this.lock.unlock();
        }
    }

    public final void enqueueIfAbsent(LiveViewDownloader task) {
        this.lock.lock();
        try {
            boolean wasEmpty = this.pending.size() == 0;
            // Duplicates are judged by equal flag sets among pending tasks only; the running task
            // is not compared.
            ListIterator<AsyncCommand> iterator = this.pending.listIterator();
            boolean absent = true;
            while (absent && iterator.hasNext()) {
                AsyncCommand pending = iterator.next();
                AbstractCollection flags = pending.flags;
                AbstractCollection lvFlags = task.flags;
                if (flags.equals(lvFlags)) {
                    absent = false;
                }
            }
            if (absent) {
                task.setRunning(true);
                this.pending.addLast(task);
            }
            if (wasEmpty && this.pending.size() != 0) {
                this.notEmpty.signal();
            }
        } finally {
            this.lock.unlock();
        }
    }

    public final void cancelCommands(EnumSet filter) {
        // If another thread holds the lock, nothing is cancelled.
        if (this.lock.tryLock()) {
            try {
                // CommandALL anywhere in the filter clears the whole list; otherwise a task is
                // removed only when its flag set equals the filter exactly.
                boolean clearAll = filter.contains(CommandType.CommandALL);
                LinkedList pending = this.pending;
                if (clearAll) {
                    pending.clear();
                } else {
                    ListIterator<AsyncCommand> iterator = pending.listIterator();
                    while (iterator.hasNext()) {
                        AsyncCommand pendingTask = iterator.next();
                        AbstractCollection pendingFlags = pendingTask.flags;
                        if (pendingFlags.equals(filter)) {
                            iterator.remove();
                        }
                    }
                }
            } finally {
                this.lock.unlock();
            }
        }
    }

    // Runs the command while holding the queue lock, then waits for the current task to finish;
    // after two seconds off the main thread the lock is released and taken again.
    public final void waitUntilReady(CameraCommandTask waitCmd) {
        int phase = 0;
        boolean locked;
        do {
            locked = this.lock.tryLock();
            if (locked) {
                try {
                    // waitCmd runs again on each new attempt, because the outer loop repeats after
                    // a timeout.
                    waitCmd.execute();
                    if (!waitCmd.signal.get()) {
                        long lastPollMs = System.currentTimeMillis();
                        while (true) {
                            AsyncCommand active;
                            synchronized (this) {
                                active = this.current;
                            }
                            // The loop ends when no task is current, once the current task was
                            // seen finished (phase 1), or after a timeout cleared locked.
                            if (active == null || !locked || phase != 0) {
                                break;
                            }
                            AsyncCommand polled;
                            synchronized (this) {
                                polled = this.current;
                            }
                            if (polled == null) {
                                break;
                            }
                            boolean finished;
                            synchronized (polled) {
                                finished = polled.finished;
                            }
                            // Phase 1 ends this loop and the outer retry loop as well.
                            if (finished) {
                                phase = 1;
                                continue;
                            }
                            try {
                                Thread.sleep(10L);
                            } catch (InterruptedException e) {
                                // An interrupted sleep skips the timeout check for that pass.
                                continue;
                            }
                            // On the main thread the code pumps a PTP camera event instead of
                            // counting time, so the wait there has no timeout.
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                if (waitCmd.flags.contains(CommandType.CameraCommand)) {
                                    EOSCamera camera = waitCmd.camera;
                                    if (camera != null) {
                                        long handle = camera.cameraRef;
                                        if (handle != -1L) {
                                            SDK.EdsGetPtpCameraEvent(handle, 49559);
                                        }
                                    }
                                }
                                continue;
                            }
                            // Integer division rounds down: 1999 ms gives 1 and the wait goes on,
                            // while 2000 ms gives 2 and ends the attempt. lastPollMs is set once
                            // per lock hold.
                            long elapsedSeconds = (System.currentTimeMillis() - lastPollMs) / 1000L;
                            if (2.0 <= (double) elapsedSeconds) {
                                locked = false;
                            }
                        }
                    }
                } finally {
                    this.lock.unlock();
                    // After a timeout the lock stays free for 100 ms, so other threads, the worker
                    // included, can take it before the next attempt.
                    if (!locked) {
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            } else {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                }
            }
        } while (!locked && phase == 0);
    }

    public final CameraErrorCode executeAndWait(AsyncCommand task) {
        // Holding the lock blocks enqueues and the worker's next removal while this spins.
        this.lock.lock();

        try {
            while (true) {
                AsyncCommand active;
                synchronized (this) {
                    active = this.current;
                }
                if (active == null) {
                    // The task runs on the calling thread, with setRunning(false), and only once
                    // no task is current.
                    task.setRunning(false);
                    task.execute();
                    break;
                }

                try {
                    Thread.sleep(10L);
                    // On the main thread each 10 ms wait also pumps a PTP event for a camera
                    // command whose cameraRef is not -1.
                    if (Looper.myLooper() == Looper.getMainLooper() && task.flags.contains(CommandType.CameraCommand) && ((BaseCameraCommand) task).camera != null && ((BaseCameraCommand) task).camera.cameraRef != -1L) {
                        SDK.EdsGetPtpCameraEvent(((BaseCameraCommand) task).camera.cameraRef, 49559);
                    }
                } catch (InterruptedException e) {
                }
            }
        } finally {
            this.lock.unlock();
            if (Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                }
            }
        }

        return task.status;
    }

    public final void stop() {
        // Cleared first, so the worker leaves both its wait and its run loop once it is signalled
        // below.
        this.running.set(false);
        this.lock.lock();

        try {
            this.notEmpty.signal();
        } finally {
            this.lock.unlock();
        }

        synchronized (this) {
            this.notifyAll();
            this.current = null;
        }

        Thread worker = this.worker;
        if (worker != null) {
            try {
                // join blocks until run has cleared the pending list and returned; called from the
                // worker thread itself, it would never return.
                worker.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            this.worker = null;
        }
    }

    public final void removeCommands(ArrayList pattern) {
        this.lock.lock();
        try {
            // A null pattern clears every pending task without asking isCancelable.
            if (pattern != null) {
                synchronized (this) {
                    if (this.current != null) {
                        int size = pattern.size();
                        for (int index = 0; index < size; index++) {
                            CommandType type = (CommandType) pattern.get(index);
                            if (this.current.flags.contains(type)) {
                                // The current task stays where it is; only its isCancelable method
                                // is invoked.
                                this.current.isCancelable();
                                break;
                            }
                        }
                    }
                }

                ListIterator<AsyncCommand> iterator = this.pending.listIterator();
                while (iterator.hasNext()) {
                    AsyncCommand curr = iterator.next();
                    int size = pattern.size();
                    for (int index = 0; index < size; index++) {
                        CommandType type = (CommandType) pattern.get(index);
                        // A task that matches any pattern type is removed only if isCancelable
                        // returns true, and isCancelable is called at most once per task.
                        if (curr.flags.contains(type)) {
                            if (curr.isCancelable()) {
                                iterator.remove();
                            }
                            break;
                        }
                    }
                }
            } else {
                this.pending.clear();
            }
        } finally {
            this.lock.unlock();
        }
    }

    @Override
    public final void run() {
        while (this.running.get()) {
            LinkedList pending = this.pending;
            ReentrantLock lock = this.lock;
            AsyncCommand task;
            lock.lock();
            try {
                if (pending.size() != 0) {
                    task = (AsyncCommand) pending.removeFirst();
                } else {
                    task = null;
                }
            } finally {
                lock.unlock();
            }

            if (task != null) {
                // The task was taken under the lock but runs after unlocking, so producers can
                // enqueue while it executes.
                task.execute();
                continue;
            }

            // waits until a task is queued or the queue is stopped
            lock.lock();
            try {
                // Both conditions are checked again after each wake-up, which covers spurious
                // wakeups and a stop that came before the wait.
                while (pending.size() == 0 && this.running.get()) {
                    this.notEmpty.await();
                }
            } catch (Exception e) {
            } finally {
                lock.unlock();
            }
        }

        this.lock.lock();
        try {
            // Tasks still pending when the worker ends are discarded without being run.
            this.pending.clear();
        } finally {
            this.lock.unlock();
        }
    }
}

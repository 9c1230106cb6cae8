package app.gpslog;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.k0_2;


import java.util.concurrent.CopyOnWriteArrayList;

import listeners.ListenerTarget;

/**
 * Pairs a target with its listener list. An activity target is exclusive with a caller-chosen
 * kind. A k0_2 target is non-exclusive with kind 1.
 */
public final class CallbackHolder {
    /**
     * A copy-on-write list, so listeners can be iterated while others are added or removed.
     */
    public final CopyOnWriteArrayList listeners;
    public boolean exclusive;
    public int kind;
    public Object target;
    public ListenerTarget listener;

    public CallbackHolder(boolean flag) {
        exclusive = flag;
        listeners = new CopyOnWriteArrayList<>();
    }
    public CallbackHolder(AppCompatActivity activity, int kind) {
        this(true);
        this.kind = kind;
        this.target = activity;
    }
    public CallbackHolder(k0_2 what) {
        this(false);
        this.kind = 1;
        this.target = what;
    }
}

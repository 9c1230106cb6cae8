// Stand-in for Google Play services' client internals (tasks, the fused location client, service binding, listener holders, loadable modules), which need Google Play services: fixes come from the platform LocationManager, Play services' own modules have version 0.
package y4;

import android.os.Binder;

import tasks.TaskCompletionSource;

/** Receives the status of a location call and finishes its task (b the task source). */
public final class d_2 extends Binder {
    public final Object a;
    public final TaskCompletionSource b;

    public d_2(Object a, TaskCompletionSource b) {
        this.a = a;
        this.b = b;
    }
}

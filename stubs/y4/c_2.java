// Stand-in for Google Play services' client internals (tasks, the fused location client, service binding, listener holders, loadable modules), which need Google Play services: fixes come from the platform LocationManager, Play services' own modules have version 0.
package y4;

import tasks.TaskCompletionSource;

/** Finishes the task of a location-updates registration made through transport b. */
public final class c_2 {
    public final TaskCompletionSource a;
    public final g_2 b;

    public c_2(TaskCompletionSource a, g_2 b) {
        this.a = a;
        this.b = b;
    }
}

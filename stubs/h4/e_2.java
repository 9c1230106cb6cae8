// Stand-in for Google Play services' client internals (tasks, the fused location client, service binding, listener holders, loadable modules), which need Google Play services: fixes come from the platform LocationManager, Play services' own modules have version 0.
package h4;

import tasks.Task;

/**
 * Base of the Play-services style clients: c(method, call) runs a call and returns the task of
 * its result. Google Play services can't run here, so a call that no client answers itself fails.
 */
public class e_2 {
    /** Runs the call (method 0: read); listeners are added to the returned task. */
    public Task c(int method, d6.f_2 call) {
        Task task = new Task();
        task.finish(null, new IllegalStateException("Google Play services are not available"));
        return task;
    }
}

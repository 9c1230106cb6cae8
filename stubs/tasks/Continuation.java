// Stand-in for Google Play services' client internals (tasks, the fused location client, service binding, listener holders, loadable modules), which need Google Play services: fixes come from the platform LocationManager, Play services' own modules have version 0.
package tasks;

/** Work that runs once a task has finished, and makes the next result from it. */
public interface Continuation {
    Object then(Task task) throws Exception;
}

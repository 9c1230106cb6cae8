package tasks;

/** Work that runs once a task has finished, and makes the next result from it. */
public interface Continuation {
    Object then(Task task) throws Exception;
}

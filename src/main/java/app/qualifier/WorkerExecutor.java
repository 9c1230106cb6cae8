package app.qualifier;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Qualifies the executor for the main thread. */
@Retention(RetentionPolicy.RUNTIME)
public @interface WorkerExecutor {
}

/*
 * Binds a TaskDiagnostics logger to a fixed level and fixed remote and persist flags, so callers
 * pass only a message and up to three objects. Each method forwards to the same log call and sets
 * any unused object slots to null.
 */
package app.analytics;

public final class LogSite {
    public final TaskDiagnostics logger;
    public final int level;
    public final boolean remote;
    public final boolean persist;

    public LogSite(TaskDiagnostics taskDiagnostics, int level, boolean remote, boolean persist) {
        this.logger = taskDiagnostics;
        this.level = level;
        this.remote = remote;
        this.persist = persist;
    }

    public final void log(String message) {
        this.logger.log(this.level, this.remote, this.persist, message, null, null, null);
    }

    /**
     * The argument order here puts the object before the message, unlike logWithTwo and
     * logWithThree.
     */
    public final void logWithObject(Object first, String message) {
        this.logger.log(this.level, this.remote, this.persist, message, first, null, null);
    }

    public final void logWithTwo(String message, Object first, Object second) {
        this.logger.log(this.level, this.remote, this.persist, message, first, second, null);
    }

    public final void logWithThree(String message, Object first, Object second, Object third) {
        this.logger.log(this.level, this.remote, this.persist, message, first, second, third);
    }
}

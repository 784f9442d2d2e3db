package app.work.task;

/**
 * Common type for task executors.
 */

public interface TaskExecutor {
}

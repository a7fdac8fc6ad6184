// Stand-in for the host app's task scheduler (service 7): runs BackgroundTasks on the host's background threads.
package tcs;

public class TaskScheduler {

    private final ThreadPool pool;

    public TaskScheduler(ThreadPool pool) {
        this.pool = pool;
    }

    // The priority only orders tasks inside the real host's scheduler; here every task goes to the same threads.
    public void addTask(BackgroundTask task, int priority) {
        pool.execute(task, task.getName());
    }
}

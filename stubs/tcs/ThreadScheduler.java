// Stand-in for the host app's thread scheduler: one of the names of the task executor (service 4).
package tcs;

public interface ThreadScheduler {

    void addTask(Runnable task, String name);

    void addUrgentTask(Runnable task, String name);
}

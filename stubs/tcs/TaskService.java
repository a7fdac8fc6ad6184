// Stand-in for the host app's task service: one of the names of the task executor (service 4).
package tcs;

public interface TaskService {

    void addTask(Runnable task, String name);
}

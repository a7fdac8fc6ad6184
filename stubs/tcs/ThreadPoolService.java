// Stand-in for the host app's thread pool service: one of the names of the task executor (service 4).
package tcs;

public interface ThreadPoolService {

    void addTask(Runnable task, String name);
}

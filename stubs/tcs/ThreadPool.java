// Stand-in for the host app's thread pool: one of the names of the task executor (service 4).
package tcs;

public interface ThreadPool {

    void execute(Runnable task, String name);
}

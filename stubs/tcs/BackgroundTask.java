// Stand-in for the host app's background task: a named Runnable for the task scheduler (service 7).
package tcs;

public abstract class BackgroundTask implements Runnable {

    @Override
    public abstract void run();

    public String getName() {
        return getClass().getName();
    }
}

// Stand-in for the host app's task executor (service 4): runs tasks on background threads, urgent ones first.
package meri.service;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import tcs.TaskService;
import tcs.ThreadPool;
import tcs.ThreadPoolService;
import tcs.ThreadScheduler;

public class TaskExecutor implements ThreadScheduler, ThreadPool, TaskService, ThreadPoolService {

    private static final int THREADS = 4;

    private final LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<Runnable>();

    private final ThreadPoolExecutor pool;

    private int pending;

    public TaskExecutor() {
        pool = new ThreadPoolExecutor(THREADS, THREADS, 0L, TimeUnit.MILLISECONDS, queue, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "host-task");
                thread.setDaemon(true);
                return thread;
            }
        });
        // All workers wait on the queue, so a task put at its head is the next one taken.
        pool.prestartAllCoreThreads();
    }

    @Override
    public void addTask(Runnable task, String name) {
        submit(task, name, false);
    }

    @Override
    public void execute(Runnable task, String name) {
        submit(task, name, false);
    }

    @Override
    public void addUrgentTask(Runnable task, String name) {
        submit(task, name, true);
    }

    private void submit(final Runnable task, final String name, boolean urgent) {
        Runnable job = new Runnable() {
            @Override
            public void run() {
                Thread thread = Thread.currentThread();
                thread.setName(name == null ? "host-task" : name);
                try {
                    task.run();
                } catch (Throwable t) {
                    t.printStackTrace();
                } finally {
                    thread.setName("host-task");
                    done();
                }
            }
        };
        synchronized (this) {
            pending++;
        }
        try {
            if (urgent) {
                if (pool.isShutdown()) {
                    throw new RejectedExecutionException(name);
                }
                queue.offerFirst(job);
            } else {
                pool.execute(job);
            }
        } catch (RuntimeException e) {
            done();
            throw e;
        }
    }

    private synchronized void done() {
        pending--;
        if (pending == 0) {
            notifyAll();
        }
    }

    // True when no task is queued or running, waiting at most timeoutMs for that.
    public synchronized boolean awaitIdle(long timeoutMs) {
        long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
        while (pending > 0) {
            long left = TimeUnit.NANOSECONDS.toMillis(end - System.nanoTime());
            if (left <= 0) {
                return false;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    // Drops queued tasks, interrupts running ones and waits a little for them to end.
    public void shutdown() {
        for (int i = pool.shutdownNow().size(); i > 0; i--) {
            done();
        }
        try {
            pool.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

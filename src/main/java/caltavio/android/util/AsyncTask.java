/*
 * Runs doInBackground on a pooled daemon thread and hands its result to onPostExecute through a
 * Handler on the main looper. execute queues tasks on SERIAL_EXECUTOR, which passes them one at a
 * time to the cached pool. executeOnExecutor lets a caller choose another executor, for example
 * the pool directly.
 */
package caltavio.android.util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's copy of the platform AsyncTask API it uses: onPreExecute runs on the calling thread,
 * doInBackground on a worker thread, onPostExecute on the main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            final Thread thread = new Thread(r, "AsyncTask #" + count.getAndIncrement());
            // Daemon threads do not keep the process alive on their own.
            thread.setDaemon(true);
            return thread;
        }
    };

    /**
     * A cached pool creates a thread for each concurrent task and reuses idle threads.
     */
    private static final ExecutorService THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool(THREAD_FACTORY);

    /**
     * Runs the tasks one at a time, in the order they were handed in.
     */
    public static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private static class SerialExecutor implements Executor {
        private final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
        private Runnable active;

        @Override
        public synchronized void execute(final Runnable r) {
            // Each task is wrapped so that the next queued task starts when it finishes or throws.
            // That chaining keeps one task running at a time.
            tasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        r.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // active is null only when nothing is running, so the first task of an idle queue
            // starts here and later tasks wait for the chain.
            if (active == null) {
                scheduleNext();
            }
        }

        private synchronized void scheduleNext() {
            // poll returns null on an empty queue, which sets active to null so that the next
            // execute restarts the chain.
            if ((active = tasks.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(active);
            }
        }
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(SERIAL_EXECUTOR, params);
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, final Params... params) {
        // onPreExecute runs on the calling thread before queuing, so it finishes before
        // doInBackground can begin.
        onPreExecute();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                // If doInBackground throws, nothing is posted and onPostExecute is never called.
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        // This returns at once with the task only queued; it runs later.
        return this;
    }
}

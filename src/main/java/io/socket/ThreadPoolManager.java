package io.socket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The SDK's shared worker threads: runs the reconnect loop and the delayed timers
 * (configuration timeout, invitation expiry); what is posted can be removed until it runs.
 */
public class ThreadPoolManager {

    private static volatile ThreadPoolManager instance;

    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    private final ScheduledThreadPoolExecutor executor;
    private final Map<Runnable, List<Future<?>>> posted = new HashMap<>();

    private ThreadPoolManager() {
        executor = new ScheduledThreadPoolExecutor(8, runnable -> {
            Thread thread = new Thread(runnable, "gms-worker");
            thread.setDaemon(true);
            return thread;
        });
        executor.setRemoveOnCancelPolicy(true);
    }

    public void execute(Runnable runnable) {
        postRunnableDelay(runnable, 0L);
    }

    public synchronized void postRunnableDelay(Runnable runnable, Long delayTimeMillis) {
        AtomicReference<Future<?>> self = new AtomicReference<>();
        self.set(executor.schedule(() -> {
            try {
                runnable.run();
            } finally {
                forget(runnable, self);
            }
        }, delayTimeMillis, TimeUnit.MILLISECONDS));
        posted.computeIfAbsent(runnable, key -> new ArrayList<>()).add(self.get());
    }

    /**
     * Drops what has run, so that nothing is kept for it; posting holds the lock until its future is listed.
     */
    private synchronized void forget(Runnable runnable, AtomicReference<Future<?>> future) {
        List<Future<?>> futures = posted.get(runnable);
        if (futures != null && futures.remove(future.get()) && futures.isEmpty()) {
            posted.remove(runnable);
        }
    }

    /**
     * Cancels what was posted with this runnable and has not run yet.
     */
    public synchronized void remove(Runnable runnable) {
        List<Future<?>> futures = posted.remove(runnable);
        if (futures != null) {
            for (Future<?> future : futures) {
                future.cancel(false);
            }
        }
    }
}

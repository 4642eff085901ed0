/*
 * Lazily created singleton that forwards delayed runnables to ThreadPoolManager, ignoring null
 * runnables and clamping negative delays to 0.
 */
package com.rz.gms.invite.timer;

import io.socket.ThreadPoolManager;

public class Timers {

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile Timers instance;

    public static Timers getInstance() {
        if (instance == null) {
            synchronized (Timers.class) {
                if(instance == null){
                    instance = new Timers();
                }
            }
        }
        return instance;
    }

    private Timers() {
    }

    public void postRunnableDelay(Runnable runnable, long delayTimeMillis) {
        if (runnable == null) {
            return;
        }
        if (delayTimeMillis < 0) {
            delayTimeMillis = 0;
        }
        ThreadPoolManager.getInstance().postRunnableDelay(runnable, delayTimeMillis);
    }

    public void removeRunnable(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        ThreadPoolManager.getInstance().remove(runnable);
    }

    /**
     * Only drops the singleton reference; runnables already posted stay queued, and the next
     * getInstance creates a fresh Timers.
     */
    public void clearRunnable() {
        synchronized (Timers.class) {
            instance = null;
        }
    }
}

package com.renvonia.ivtftble;

import android.content.Context;

import com.renvonia.ivtftble.core.PriorityRunnable;
import com.renvonia.ivtftble.core.PriorityType;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One pool for the app's long-lived loops (parser, test task) and short command senders. Tasks
 * wait in a queue ordered by PriorityRunnable.priority (lower runs first) once every thread is busy.
 */
public class LocalThreadPools {
    /**
     * Core and maximum are both 8, so threads never time out. New tasks go to the queue only when
     * all 8 are busy.
     */
    private static final int POOL_SIZE = 8;
    private static volatile LocalThreadPools mInstance;
    private ThreadPoolExecutor executorService;

    private LocalThreadPools() {
    }

    public static LocalThreadPools getInstance() {
        if (mInstance == null) {
            mInstance = new LocalThreadPools();
        }
        return mInstance;
    }

    public void init(Context context) {
        // Only the first call builds the pool. Later calls keep the existing one.
        if (executorService != null) {
            return;
        }
        executorService = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 0L, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>(16, (a, b) -> Integer.compare(priorityOf(a), priorityOf(b))));
    }

    private static int priorityOf(Runnable runnable) {
        // Tasks that are not PriorityRunnable are queued as NORMAL. Equal priorities have no set
        // order between them.
        return runnable instanceof PriorityRunnable ? ((PriorityRunnable) runnable).priority : PriorityType.NORMAL;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }
}

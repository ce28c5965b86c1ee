/*
 * Wraps a Runnable with a priority and a SEQ field. NONE is replaced by NORMAL, so every wrapper
 * carries a concrete level.
 */
package com.renvonia.ivtftble.core;

public class PriorityRunnable implements Runnable {
    private final Runnable runnable;
    public final int priority;
    long SEQ;

    public PriorityRunnable(int priority, Runnable runnable) {
        if (priority == PriorityType.NONE) {
            priority = PriorityType.NORMAL;
        }
        this.priority = priority;
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        runnable.run();
    }
}

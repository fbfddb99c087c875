package com.lanvenor.stroke.common.util;

/**
 * A named task: the thread carries the name while execute() runs.
 */
public abstract class Threadable implements Runnable {

    private final String name;

    public Threadable(String name) {
        this.name = name;
    }

    @Override
    public final void run() {
        Thread thread = Thread.currentThread();
        String oldName = thread.getName();
        thread.setName(name);
        try {
            execute();
        } finally {
            thread.setName(oldName);
        }
    }

    protected abstract void execute();
}

/*
 * Runs submitted tasks one at a time on a single worker thread that the constructor starts,
 * keeping at most one pending task. putThread replaces any pending task with the new one and wakes
 * the worker; a task that is already running is not stopped. Submitted Thread objects are never
 * started; the worker calls their run() directly.
 */
package com.ixvitro.bossmailQNew.activity.search;

import java.util.ArrayList;
import java.util.List;

/**
 * 单任务搜索池：只执行最新提交的任务，未开始的旧任务被丢弃
 */
public class SingleSearchTaskPool {
    /**
     * Written and read only by the worker thread.
     */
    private Thread curThread;
    private List<Thread> waitingThreads;
    private static SingleSearchTaskPool instance;

    /**
     * Creates the shared instance on first use; every instance starts its own worker thread.
     */
    public static SingleSearchTaskPool getInstance() {
        if (instance == null) {
            instance = new SingleSearchTaskPool();
        }
        return instance;
    }

    public SingleSearchTaskPool() {
        waitingThreads = new ArrayList(1);
        RunThread runThread = new RunThread();
        runThread.start();
    }

    public void putThread(Thread thread) {
        synchronized (waitingThreads) {
            // Clearing first drops a task that has not started yet, so the list never holds more
            // than one element.
            waitingThreads.clear();
            waitingThreads.add(thread);
            // Wakes the worker if it is waiting for work; the lock is held because wait and notify
            // require it.
            waitingThreads.notify();
        }
    }

    private class RunThread extends Thread {
        public RunThread() {
        }

        @Override
        public void run() {
            while (true) {
                synchronized (waitingThreads) {
                    // The worker waits only when the list is empty; a task submitted while the
                    // previous one ran is taken at once.
                    if (waitingThreads.isEmpty()) {
                        try {
                            waitingThreads.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    curThread = waitingThreads.get(0);
                    // Clearing under the lock means each task is taken at most once.
                    waitingThreads.clear();
                }

                if (curThread != null) {
                    // Runs outside the lock, so putThread is not blocked while a search executes.
                    curThread.run();
                }
            }
        }
    }

    /**
     * Demo of replacement: task 1 only prints if the worker took it before task 2 replaced it.
     * Task 3, put at about 600 ms while task 2 runs, starts near 1000 ms; task 4, put near 1400 ms
     * while task 3 runs, waits and runs after it.
     */
    public static void main(String[] args) {
        final SingleSearchTaskPool pool = getInstance();
        pool.putThread(new Thread() {
            @Override
            public void run() {

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                System.out.println("thread execute over...111");
            }
        });
        pool.putThread(new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                System.out.println("thread execute over...222");
            }
        });
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
        }
        pool.putThread(new Thread() {
            @Override
            public void run() {

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                System.out.println("thread execute over...333");
            }
        });
        try {
            Thread.sleep(800);
        } catch (InterruptedException e) {
        }
        pool.putThread(new Thread() {
            @Override
            public void run() {

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                System.out.println("thread execute over...444");
            }
        });
    }
}

/*
 * Runs a worker loop on its own java.lang.Thread that takes tasks from a TaskPriorityQueue in
 * priority order and passes each to the subclass's mainLoop. addTask queues a task and notifies
 * under the queue's monitor, and the worker waits on that monitor while the queue is empty. kill
 * sets the exit flag, empties the queue and keeps notifying until run reports it has finished.
 * stop and resume only control whether addTask accepts tasks.
 */
package com.lib.engine.base;

import com.lib.utils.L;

public abstract class Thread implements Runnable {

    /**
     * Values for java.lang.Thread.setPriority in start, separate from the 300 and 200 task
     * priorities that TaskPriorityQueue uses.
     */
    public static final int LOW_PRIORITY = 2;
    public static final int MEDIUM_PRIORITY = 5;
    public static final int HIGH_PRIORITY = 9;

    private String mName;
    private boolean mReadyToExit;
    private boolean mIsExit;
    private boolean mIsStop;
    private Object mCurTask;
    private TaskPriorityQueue mTaskQueue;

    public Thread(String name) {
        this(name, null);
    }

    public Thread(String name, TaskPriorityQueue queue) {
        mName = name;
        mIsExit = false;
        mReadyToExit = false;
        mIsStop = false;

        if (queue != null) {
            mTaskQueue = queue;
        } else {
            mTaskQueue = new TaskPriorityQueue();
        }
    }

    @Override
    public void run() {
        // Loops until exit is requested and the queue is empty; the inner wait ends as soon as a
        // task arrives or mIsExit is set.
        while (!mIsExit || !mTaskQueue.isEmpty()) {

            synchronized (mTaskQueue) {
                while (!mIsExit && mTaskQueue.isEmpty()) {
                    try {
                        mTaskQueue.wait();
                    } catch (InterruptedException e) {
                        if (L.ERROR) {
                            L.e("Thread", "[" + mName + "]: Failed to retrieve task", e);
                        }
                    }
                }

                if (!mTaskQueue.isEmpty()) {
                    mCurTask = mTaskQueue.elementAt(0);
                    mTaskQueue.removeElementAt(0);
                }
            } // end synchronized(mTaskQueue)

            // Null here means the wake-up found nothing, such as an interrupted wait or a notify
            // from kill; the outer condition is then checked again.
            if (mCurTask == null) {
                continue;
            }

            // A task dequeued after kill is dropped without reaching mainLoop.
            if (mIsExit) {
                break;
            }
            // An exception from one task is logged, and the loop moves on to the next task.
            try {
                mainLoop(mCurTask);
            } catch (Exception x) {
                if (L.ERROR) {
                    L.e("Thread", "[" + mName + "]: Failed to handle task", x);
                }
            }
            mCurTask = null;
        }

        removeAllTasks();

        mReadyToExit = true;
    }

    public void kill() {
        mIsExit = true;
        removeAllTasks();

        // Blocks the caller and notifies again every 50 ms until run sets mReadyToExit after
        // leaving its loop.
        while (true) {
            synchronized (mTaskQueue) {
                if (mTaskQueue != null) {
                    mTaskQueue.notifyAll();
                }
            }
            if (!mReadyToExit) {
                sleep(50);
            } else {
                break;
            }
        }
    }

    public void sleep(int time) {
        if (time > 0) {
            try {
                java.lang.Thread.sleep(time);
            } catch (InterruptedException e) {
                if (L.ERROR) {
                    L.e("Thread", "[" + mName + "]: Failed to sleep", e);
                }
            }
        }
    }

    public void stop() {
        // Only blocks new tasks in addTask; tasks already queued still run.
        mIsStop = true;
    }

    public void resume() {
        mIsStop = false;
    }

    public int numOfTasks() {
        synchronized (mTaskQueue) {
            return mTaskQueue.size();
        }
    }

    protected abstract void mainLoop(Object task);

    public void addTask(Task task) {
        if (task == null) {
            if (L.ERROR) {
                L.e("Thread", "[" + mName + "]: Cannot add NULL task to the task queque");
            }
            return;
        } else if (mIsStop) {
            return;
        }

        synchronized (mTaskQueue) {
            mTaskQueue.addElement(task);
            mTaskQueue.notify();
        }
    }

    public void removeAllTasks() {
        synchronized (mTaskQueue) {
            if (!mTaskQueue.isEmpty()) {
                mTaskQueue.removeAllElements();
            }
        }
    }

    public void start() {
        start(MEDIUM_PRIORITY);
    }

    public void start(int priority) {
        java.lang.Thread thread = new java.lang.Thread(this);
        // Out-of-range values fall back to MEDIUM_PRIORITY, so 0 or 11 becomes 5, because the
        // platform range is 1 to 10.
        if ((priority > java.lang.Thread.MAX_PRIORITY) || (priority < java.lang.Thread.MIN_PRIORITY)) {
            priority = MEDIUM_PRIORITY;
        }
        thread.setPriority(priority);
        thread.start();
    }

    public void removeTask(Object curTask) {
        if (curTask == null) {
            return;
        }

        synchronized (mTaskQueue) {
            if (!mTaskQueue.isEmpty() && mTaskQueue.contains(curTask)) {
                mTaskQueue.removeElement(curTask); // Remove request
            }
        }
    }

    public void removeAllTasks(Object parent) {
        if (parent == null) {
            return;
        }

        synchronized (mTaskQueue) {
            // Walks from the end so that removing index i does not shift the entries still to be
            // checked; owners are matched by identity.
            for (int i = mTaskQueue.size() - 1; i >= 0; i--) {
                Task task = mTaskQueue.elementAt(i);
                if (task.getOwner() == parent) {
                    mTaskQueue.removeElementAt(i);
                }
            }
        }
    }

    public String getName() {
        return mName;
    }

    public boolean isReadyToExit() {
        return mReadyToExit;
    }

    public Object getCurTask() {
        return mCurTask;
    }
}

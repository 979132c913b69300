package com.lib.engine.base;

import java.util.Vector;

/**
 * @Description: 任务优先级队列
 */
public class TaskPriorityQueue extends Vector<Task> {
    private static final long serialVersionUID = -7146978256965913213L;
    private int mHighPrioPos = 0;
    private int mMedPrioPos = 0;
    private int mLowPrioPos = 0;

    /**
     * 根据task的优先级，修改队列队首、队尾位置
     * 
     * @param priority
     * @return
     */
    private int increasePositionsByPriority(int priority) {
        int position = 0;
        switch (priority) {
        // Inserting at the end of its band keeps arrival order within a priority. Example: bounds
        // 1,3,4 with a new medium task insert at 3, and the bounds become 1,4,5.
        case 300:
            // High priority task is placed at the end of other high priority
            // tasks
            position = mHighPrioPos;
            mHighPrioPos++;
            mMedPrioPos++;
            mLowPrioPos++;
            break;
        case 200:
            // Medium priority task is placed at the end of other medium priority
            // tasks
            position = mMedPrioPos;
            mMedPrioPos++;
            mLowPrioPos++;
            break;
        default:
            // Low priority task is placed at the end of other tasks
            position = mLowPrioPos;
            mLowPrioPos++;
            break;
        }
        if (position < 0) {
            position = 0;
        }
        return position;
    }

    private void decreasePositionsByLocation(int location) {
        if (location < mHighPrioPos) {
            mHighPrioPos--;
            mMedPrioPos--;
            mLowPrioPos--;
        } else if (location < mMedPrioPos) {
            mMedPrioPos--;
            mLowPrioPos--;
        } else if (location < mLowPrioPos) {
            mLowPrioPos--;
        }
    }

    private void decreasePositionsByPriority(int priority) {
        switch (priority) {
        case 300:
            mHighPrioPos--;
            mMedPrioPos--;
            mLowPrioPos--;
            break;
        case 200:
            mMedPrioPos--;
            mLowPrioPos--;
            break;
        default:
            mLowPrioPos--;
            break;
        }
    }

    /**
     * addElement
     * 
     * @return void
     */
    @Override
    public synchronized void addElement(Task task) {
        // A null task is ignored and leaves the bounds unchanged.
        if (task != null) {
            int position = increasePositionsByPriority(task.getPriority());
            super.add(position, task);
        }
    }

    /**
     * removeAllElements
     * 
     * @return void
     */
    @Override
    public synchronized void removeAllElements() {
        // Bounds are cleared together with the contents so that later inserts start at 0.
        mHighPrioPos = 0;
        mMedPrioPos = 0;
        mLowPrioPos = 0;
        super.removeAllElements();
    }

    /**
     * removeElement
     * 
     * @param task
     * @return boolean
     */
    public synchronized boolean removeElement(Task task) {
        if (task == null) {
            return false;
        }
        // super.removeElement calls removeElementAt, which lowers the bounds.
        return super.removeElement(task);
    }

    /**
     * removeElementAt
     * 
     * @param position
     * @return void
     */
    @Override
    public synchronized void removeElementAt(int position) {
        // Negative positions are ignored.
        if (position >= 0) {
            decreasePositionsByLocation(position);
            super.removeElementAt(position);
        }
    }
}

package com.samsung.android.FactoryTestLauncher.addons.FTLClient;

import com.samsung.android.FactoryTestLauncher.support.FTLUtil;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Thread-safe queue of pending request codes. Duplicates are allowed, and each removeTaskInQueue
 * drops only one occurrence, so a code added twice needs two removals.
 */
public class TaskQueue extends ConcurrentLinkedQueue<Integer>
{
    private static final String CLASS_NAME = "TaskQueue";

    /**
     * add task in queue
     * 
     * @param msg response msg from RIL Service
     */
    public void addToTaskQueue(int msg)
    {
        FTLUtil.log_i(CLASS_NAME, "addToTaskQueue", "add = " + msg);
        add(msg);
    }

    /**
     * remove msg in queue with request msg * return the result of removing
     */
    public boolean removeTaskInQueue(int msg)
    {
        FTLUtil.log_d(CLASS_NAME, "removeTaskInQueue", "task = " + msg);
        if (remove(Integer.valueOf(msg)))
        {
            FTLUtil.log_d(CLASS_NAME, "removeTaskInQueue", "removed success");
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean isEmptyTaskQueue()
    {
        if (isEmpty())
        {
            FTLUtil.log_d(CLASS_NAME, "isEmptyTaskQueue", "empty");
            return true;
        }
        else
        {
            return false;
        }
    }
}

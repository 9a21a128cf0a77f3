/*
 * Keeps a list of tasks so they can be cancelled together: removeAllFromPool cancels each one,
 * allowing interruption of a running task, and then empties the list. The active flag is only
 * stored and returned, and no other method here reads it.
 */
package com.tallenia.async;

import com.renleTro.common.CrashLogHelper;

import java.util.ArrayList;
import java.util.List;

public class AsyncPool {

    private List<BaseAsyncTask> tasks = new ArrayList<>();
    private boolean active = true;


    public void addToPool (BaseAsyncTask task) {
        try {
            tasks.add(task);
        } catch (ArrayIndexOutOfBoundsException e) {
            CrashLogHelper.INSTANCE.printData(e.toString());
        }
    }

    public void removeAllFromPool() {
        if (tasks != null) {
            for (int i = 0; i < tasks.size(); i++) {
                tasks.get(i).cancel(true);
            }
            tasks.clear();
        }
    }

    public boolean isEmpty () {
        return tasks != null && tasks.isEmpty();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

}

/* Stand-in (stubs/) for the host phone app's task callback; every task queued is a TaskModel. */
package com.tencent.qqpimsecure.service.task;

import com.tencent.qqpimsecure.model.LoadTask;
import com.tencent.qqpimsecure.model.TaskModel;

public interface TaskCallback {
    void onTaskDone(TaskModel task);

    default void onTaskDone(LoadTask task) {
        onTaskDone((TaskModel) task);
    }
}

/* Stand-in (stubs/) for the host phone app's task model: a load task with an id; the task type is the state. */
package com.tencent.qqpimsecure.model;

import com.tencent.qqpimsecure.service.task.TaskCallback;

public class TaskModel extends LoadTask {
    private String taskId;

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskType(int type) {
        state = type;
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }
}

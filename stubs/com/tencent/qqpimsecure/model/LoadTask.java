/* Stand-in (stubs/) for the host phone app's load task: an object to work on, a state (-1 marks the closing task) and a callback. */
package com.tencent.qqpimsecure.model;

import com.tencent.qqpimsecure.service.task.TaskCallback;

public class LoadTask extends v {
    protected Object object;
    protected int state;
    protected TaskCallback callback;

    public int getState() {
        return state;
    }

    public TaskCallback getCallback() {
        return callback;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}

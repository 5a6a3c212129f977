/*
 * Pop-up task record filled from JSON by parseFromJson; it holds only the id, type and seq, and
 * choosing or ordering tasks is left to callers.
 */
package com.fenlatix.livechat.bean;

import app.util.JsonUtil;

/**
 * A pop-up task: taskId 1 with type 1 is say-hi, other types free call; higher seq first.
 */
public class Task {
    public int taskId;
    public int type;
    public int seq;

    public static Task parseFromJson(String json) {
        return JsonUtil.fromJson(json, Task.class);
    }

    public int getTaskId() {
        return taskId;
    }

    public int getType() {
        return type;
    }

    public int getSeq() {
        return seq;
    }
}

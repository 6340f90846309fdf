/*
 * Lets callers cancel a task and ask whether it was cancelled.
 */
package com.selnenia.kace.common.task;

public interface TaskControl
{
    void setIsCancelled(boolean cancel);

    boolean getIsCancelled();
}

/*
 * Receives a task's outcome. SupportActionTask may call onError with a null Throwable.
 */
package com.dravivia.idowner.task;

public interface TaskResultHandler {

    void onSuccess();

    void onError(Throwable throwable);

}

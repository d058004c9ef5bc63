/*
 * The four states a task can be in, from never started to finished or canceled.
 */
package com.norrilin.mobilesdk;

public enum TaskState {
    NEVER_STARTED,
    RUNNING,
    FINISHED,
    CANCELED
}

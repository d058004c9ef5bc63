/*
 * A task type that can build a fresh copy of itself for rerunning.
 */
package com.dravivia.idowner.task;

public class BaseTask
{
    public interface Resubmittable<T extends Resubmittable<T>>
    {
        T recreateTask();
    }

}

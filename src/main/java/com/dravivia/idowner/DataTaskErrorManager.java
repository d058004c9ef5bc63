/*
 * Keeps retry queues, one per RPRequest, for failed data-entry steps and failed data tasks, each
 * failure stored with its Throwable. The add methods silently drop incomplete input and anything
 * that cannot be retried. The pop methods remove and return the oldest stored entry and then call
 * cleanupFor, so a key stays in a map only while its list is non-empty. Every public method is
 * synchronized on the manager, so callers on different threads see consistent lists. Lookup
 * depends on RPRequest's equals and hashCode, because both maps are HashMaps keyed by it.
 */
package com.dravivia.idowner;

import android.os.AsyncTask;

import com.dravivia.idowner.model.DataEntryStep;
import com.dravivia.idowner.model.RPRequest;
import com.dravivia.idowner.task.BaseTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

public class DataTaskErrorManager {
    /**
     * Each list keeps entries in the order they were added, and index 0 is the oldest failure.
     */
    private Map<RPRequest, ArrayList<StepRetryData>> steps = new HashMap<>();
    private Map<RPRequest, ArrayList<TaskRetryData>> dataTaskError = new HashMap<>();

    synchronized public void addStepError(RPRequest request, DataEntryStep step, Throwable error) {
        // Returns without storing anything when an argument is null or the step reports that it
        // cannot repeat.
        if (request == null  || step == null  || error == null  ||  !step.canRepeat())  return;

        ArrayList<StepRetryData> list = steps.get(request);
        if (list == null) {
            list = new ArrayList<>();
            steps.put(request, list);
        }

        list.add( new StepRetryData(step, error) );
    }

    /**
     * Because addStepError never stores a null request, a null or unknown request simply returns
     * false.
     */
    synchronized public boolean anyStepErrorsFor(RPRequest request) {
        ArrayList<StepRetryData> list = steps.get(request);
        if (list == null  ||  list.size() == 0)  return false;
        return true;
    }

    /**
     * Removes and returns the first (oldest) step entry, or null when there is none. After adding
     * A and then B, pops return A, then B, then null, and the pop that takes B also removes the
     * request's key through cleanupFor.
     */
    synchronized public StepRetryData popNextRepeatableStepErrorFor(RPRequest request) {
        StepRetryData stepData = null;

        ArrayList<StepRetryData> list = steps.get(request);
        if (list != null) {
            ListIterator<StepRetryData> iter = list.listIterator();
            if (iter.hasNext()) {
                stepData = iter.next();
                iter.remove();
            }

            // if list object becomes empty, then remove it
            cleanupFor(request);
        }

        return stepData;
    }

    /**
     * Only tasks implementing BaseTask.Resubmittable are queued; other tasks and any null argument
     * are ignored.
     */
    synchronized public void addDataTaskError(RPRequest request, AsyncTask task, Throwable error) {
        if (request == null  || task == null  || error == null  ||  !(task instanceof BaseTask.Resubmittable))
            return;

        ArrayList<TaskRetryData> list = dataTaskError.get(request);
        if (list == null) {
            list = new ArrayList<>();
            dataTaskError.put(request, list);
        }

        list.add( new TaskRetryData(task, error) );
    }

    synchronized public boolean anyDataTaskErrorsFor(RPRequest request) {
        ArrayList<TaskRetryData> list = dataTaskError.get(request);
        if (list == null  ||  list.size() == 0)  return false;
        return true;
    }

    /**
     * Scans from the oldest entry and removes the first task that is Resubmittable. Since
     * addDataTaskError stores only such tasks, this is the oldest entry, or null when the request
     * has none.
     */
    synchronized public TaskRetryData popNextResubmittableDataTaskErrorFor(RPRequest request) {
        TaskRetryData taskData = null;

        ArrayList<TaskRetryData> list = dataTaskError.get(request);
        if (list != null) {
            ListIterator<TaskRetryData> iter = list.listIterator();
            while (iter.hasNext()) {
                TaskRetryData data = iter.next();
                if (data.task instanceof BaseTask.Resubmittable) {
                    taskData = data;
                    iter.remove();
                    break;
                }
            }

            // if list object becomes empty, then remove it
            cleanupFor(request);
        }

        return taskData;
    }

    /**
     * Callers hold the monitor lock, since both pop methods are synchronized. The method checks
     * both maps, so either pop can also drop an empty list of the other kind.
     */
    private void cleanupFor(RPRequest request) {
        ArrayList<StepRetryData> stepList = steps.get(request);
        if (stepList != null  &&  stepList.size() == 0)  steps.remove(request);

        ArrayList<TaskRetryData> taskList = dataTaskError.get(request);
        if (taskList != null  &&  taskList.size() == 0)  dataTaskError.remove(request);
    }


    // Helper "data" classes.
    public static class StepRetryData {
        public DataEntryStep  step;
        public Throwable  error;

        StepRetryData(DataEntryStep step, Throwable error) {
            this.step = step;
            this.error = error;
        }
    }

    /**
     * Pairs a failed task with its error; when made by addDataTaskError, the task is always a
     * BaseTask.Resubmittable.
     */
    public static class TaskRetryData {
        public AsyncTask  task;
        public Throwable  error;

        TaskRetryData(AsyncTask task, Throwable error) {
            this.task = task;
            this.error = error;
        }
    }
}

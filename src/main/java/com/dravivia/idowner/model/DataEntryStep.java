/*
 * One step of a data-entry plan: a step class, the attributes to collect, the dependent attributes
 * to process, an optional title and description, and run bookkeeping. runCount and maxRunCount
 * decide canRepeat. stepCompleted is a separate flag that changes only through setStepCompleted.
 */
package com.dravivia.idowner.model;

import java.util.List;

public class DataEntryStep {

    private static final int MaxRunCountDefault = 1;

    private String stepTitle;
    private String stepDescription;
    /**
     * Nothing in the class changes this maximum. With 1, canRepeat is true before the first
     * incrementRunCount and false after it.
     */
    private int maxRunCount = MaxRunCountDefault;
    private int runCount = 0;
    private boolean stepCompleted = false;
    private Class<?> stepClass;
    private List<String> attrsToCollect;
    private List<DependentAttr> dependentAttrsToProcess;

    public DataEntryStep(Class<?> stepClass, List<String> attrsToCollect, List<DependentAttr> dependentAttrsToProcess) {
        this.stepClass = stepClass;
        this.attrsToCollect = attrsToCollect;
        this.dependentAttrsToProcess = dependentAttrsToProcess;
    }

    /**
     * Tracks runs only, so it does not depend on stepCompleted.
     */
    public boolean canRepeat() {
        return runCount < maxRunCount;
    }

    public List<String> getAttrsToCollect() {
        return attrsToCollect;
    }

    public Class<?> getStepClass() {
        return stepClass;
    }

    public List<DependentAttr> getDependentAttrsToProcess() {
        return dependentAttrsToProcess;
    }

    /**
     * This is the only change to runCount, so callers must call it once per run for canRepeat to
     * become false.
     */
    public void incrementRunCount() {
        runCount++;
    }

    public boolean isStepCompleted() {
        return stepCompleted;
    }

    public void setStepCompleted(boolean stepCompleted) {
        this.stepCompleted = stepCompleted;
    }

    public String getStepTitle() {
        return stepTitle;
    }

    public void setStepTitle(String stepTitle) {
        this.stepTitle = stepTitle;
    }

    public String getStepDescription() {
        return stepDescription;
    }

    public void setStepDescription(String stepDescription) {
        this.stepDescription = stepDescription;
    }
}

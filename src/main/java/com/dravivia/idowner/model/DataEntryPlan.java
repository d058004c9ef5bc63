/*
 * Walks a list of data-entry steps with a cursor that starts at -1, before the first step.
 * nextStep must be called before getStep can return a step. Once the cursor reaches the list size,
 * the steps count as complete and getStep returns null.
 */
package com.dravivia.idowner.model;

import java.util.List;

public class DataEntryPlan {

	private List<DataEntryStep> steps;
	private int stepIdx = -1;

	public DataEntryPlan(List<DataEntryStep> steps) {
		this.steps = steps;
	}

	public int getStepCount() {
		return steps.size();
	}

	public int getStepNumber() {
		return stepIdx;
	}

	public int getStepNumberForLabel() {
		return stepIdx + 1;
	}

	/**
	 * At -1, before any nextStep, stepsAreComplete is false and steps.get(-1) throws
	 * IndexOutOfBoundsException.
	 */
	public DataEntryStep getStep() {
		return stepsAreComplete() ? null : steps.get(stepIdx);
	}

	public void previousStep() {
		stepIdx--;
	}

	public void nextStep() {
		stepIdx++;
	}

	public boolean stepsAreComplete() {
		return stepIdx >= steps.size();
	}

	public List<DataEntryStep> getSteps(){
		return steps;
	}

	/**
	 * An out-of-range index returns null and leaves the cursor where it was.
	 */
	public DataEntryStep moveToStepNumber(int stepIdx){
		if (stepIdx >= 0 && stepIdx < steps.size()) {
			this.stepIdx = stepIdx;
			return getStep();
		}
		return null;
	}

	public void resetToStart(){
		stepIdx = -1;
	}
}

/*
 * Moves an Activity through the steps of a DataEntryPlan, starting one Activity per step with
 * transition animations turned off. Moving forward advances the plan and skips completed steps by
 * recursing. Once the plan reports all steps complete, it ends on RequestPendingStatusStep.
 * jumpToStep goes straight to a chosen index but refuses payment steps and completed steps.
 */
package com.dravivia.idowner.task;

import android.app.Activity;
import android.content.Intent;

import com.dravivia.idowner.model.DataEntryPlan;
import com.dravivia.idowner.model.DataEntryStep;
import com.dravivia.idowner.step.PaymentStep;
import com.dravivia.idowner.step.RequestPendingStatusStep;

public class NextStepAction
{
    private Activity context;
    private DataEntryPlan plan;

    public NextStepAction(Activity context, DataEntryPlan plan)
    {
        this.context = context;
        this.plan = plan;
    }

    public void executeWithoutReset()
    {
        // The plan advances before any check, so the step that was current when this was called is
        // not relaunched.
        plan.nextStep();
        if (plan.stepsAreComplete())
        {
            context.startActivity(new Intent(context, RequestPendingStatusStep.class));
            // Passing 0,0 turns off the enter and exit animations for the switch.
            context.overridePendingTransition(0, 0);

        }
        else if (plan.getStep().isStepCompleted())
        {
            // Each completed step adds one level of recursion, until an incomplete step or the end
            // of the plan is reached.
            executeWithoutReset();
        }
        else
        {
            // The run count is raised only for the step actually launched, not for skipped ones.
            plan.getStep().incrementRunCount();
            context.startActivity(new Intent(context, plan.getStep().getStepClass()));
            context.overridePendingTransition(0, 0);
        }
    }

    public void execute()
    {
        // Starts over from the plan's start position; the following call advances from there,
        // still skipping completed steps.
        plan.resetToStart();
        executeWithoutReset();
    }

    public void jumpToStep(int stepNumber)
    {
        DataEntryStep jumpToStep = (DataEntryStep) plan.getSteps().get(stepNumber);

        // If the step is a payment step or is already completed, don't allow the jump.
        if(jumpToStep.getStepClass() == PaymentStep.class || jumpToStep.isStepCompleted())
            return;

        DataEntryStep step = plan.moveToStepNumber(stepNumber);
        // moveToStepNumber may return null, in which case nothing is launched.
        if (step != null)
        {
            step.incrementRunCount();
            context.startActivity(new Intent(context, step.getStepClass()));
            context.overridePendingTransition(0, 0);
        }

    }

    public DataEntryPlan getPlan()
    {
        return plan;
    }
}

/*
 * Shared base for activities that collect input for one step of the selected request's data entry
 * plan. onCreate reads the application, the selected request and the plan from the IdOwnerGlobal
 * singleton, and finishes when there is no current step. Subclasses submit entered attribute data
 * on the background data-task executor and then continue. Continuing marks the step done, hands
 * the plan to NextStepAction and closes this screen without waiting for the submission. showInfo
 * lists the agreement questions that depend on an attribute.
 */
package com.dravivia.idowner.step;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import com.dravivia.idowner.IdOwnerApplication;
import com.dravivia.idowner.IdOwnerGlobal;
import com.dravivia.idowner.R;
import com.dravivia.idowner.model.AttrData;
import com.dravivia.idowner.model.DataEntryPlan;
import com.dravivia.idowner.model.InputAttr;
import com.dravivia.idowner.model.RPAgreement;
import com.dravivia.idowner.model.RPRequest;
import com.dravivia.idowner.task.NextStepAction;
import com.dravivia.idowner.task.SubmitDataTask;
import com.dravivia.idowner.ui.AttrInfoDlg;
import com.dravivia.logging.SecureLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for step input activities.
 * Provides general step state management requirements to subclasses.
 */
public abstract class InputStepBaseActivity extends AppCompatActivity {

  protected IdOwnerApplication app;
  protected RPRequest rqst;
  public DataEntryPlan plan;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    app = (IdOwnerApplication)getApplication();
    rqst = IdOwnerGlobal.getInstance().getSelectedRequest();
    plan = IdOwnerGlobal.getInstance().getDataEntryPlan();
    // finish() only schedules closing and onCreate still returns normally, so subclass code after
    // super.onCreate keeps running with a null plan or step.
    if (plan == null || plan.getStep() == null)
      finish();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      NavUtils.navigateUpFromSameTask(this);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  protected void showAlert(int titleResId, int messageResId) {
    AlertDialog alert = new AlertDialog.Builder(this)
        .setMessage(messageResId)
        .setTitle(titleResId)
        .create();
    alert.show();
  }

  /**
   * Handler for Continue presses.
   */
  protected void continueButtonClicked() {
    // The step is flagged complete before NextStepAction is built, so the plan it receives already
    // shows this step as done.
    markCurrentStepComplete();
    NextStepAction nextStep = new NextStepAction(this, plan);
    nextStep.execute();
    finish();
  }

  /**
   * Submits the given attribute data for the selected request.
   */
  protected void submitData(@Nullable SecureLogger logger, List<AttrData> data) {
    if (logger != null)
      logger.d(SecureLogger.Message.StepAction.DATASUBMISSION);

    // Submit the data.
    SubmitDataTask stepSubmitTask = new SubmitDataTask(app.getApiService(), data, rqst);
    IdOwnerGlobal.getInstance().makeLogInjector(getClass(), stepSubmitTask.getClass()).inject (stepSubmitTask);
    // Returns at once; the upload runs on the shared data-task executor, and its outcome is not
    // seen here.
    stepSubmitTask.executeOnExecutor(IdOwnerGlobal.INSTANCE.dataTaskExecutor);
  }

  protected void submitDataAndContinue(@Nullable SecureLogger logger, List<AttrData> data) {
    submitData(logger, data);
    continueButtonClicked();
  }

  protected void submitDataAndContinue(List<AttrData> data) {
    submitDataAndContinue(null, data);
  }

  public void markCurrentStepComplete() {
    // Throws NullPointerException if the plan has no current step; onCreate finishes the activity
    // in that case.
    plan.getStep().setStepCompleted(true);
  }

  protected void showInfo(String attrDn, InputAttr inputAttr) {
    String text = String.format(getString(R.string.request_details_step_additional_info_title), attrDn);

    ArrayList<String> questions = new ArrayList<>();
    // Only agreements that serve this attribute add a question, so the dialog gets an empty list
    // when none do.
    for (RPAgreement agreement : rqst.getAgreements()) {
      if (agreement.doesServeDependentAttr(inputAttr))
        questions.add(agreement.getQuestion());
    }

    AttrInfoDlg dlg = new AttrInfoDlg(this, text, questions);
    dlg.show();
  }
}

/*
 * Waits for pending uploads of the selected request, then requests a review of it and leaves the
 * step flow. setState stores nothing; each State runs its action at once, such as a busy or retry
 * screen, the review choice, a review task or navigation away. onCreate shows the busy screen and
 * queues TasksDoneTask, whose error check leads to Error or ReviewShare. The fragments call back
 * through their ActionHandler interfaces, and the review tasks end in Success or Error. Retrying
 * drains the queued errors and either reruns failed uploads or sends the user back to a failed
 * step.
 */
package com.dravivia.idowner.step;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.test.espresso.idling.CountingIdlingResource;

import com.dravivia.idowner.DataTaskErrorManager;
import com.dravivia.idowner.IdOwnerGlobal;
import com.dravivia.idowner.R;
import com.dravivia.idowner.RootActivity;
import com.dravivia.idowner.task.BaseTask;
import com.dravivia.idowner.task.RequestApReviewTask;
import com.dravivia.idowner.task.ShareAgreementTask;
import com.dravivia.idowner.task.TaskResultHandler;
import com.dravivia.idowner.testhelper.idlingresource.EspressoGlobalIdlingResource;
import com.dravivia.idowner.ui.covid.badge.Covid19ResultBadgeActivity;
import com.dravivia.logging.SecureLogger;

import java.util.ArrayList;

import javax.inject.Inject;

public class RequestPendingStatusStep extends StatusStepBaseActivity implements
    StatusRetryFragment.ActionHandler, StatusRequestReviewFragment.ActionHandler {

  /**
   * Hides the logger field of StatusStepBaseActivity; both fields are set by this class's members
   * injector.
   */
  @Inject SecureLogger logger;

  private enum State {
    Initial,
    BusyPending,
    ReviewShare,
    BusyReview,
    BusyPreshare,
    Success,
    Error
  }

  /**
   * Espresso idling counter that is raised while a TasksDoneTask is pending, so UI tests wait for
   * it; it is checked for null before each use.
   */
  private CountingIdlingResource countingIdlingResource =
      EspressoGlobalIdlingResource.getCountingIdlingResource();

  private void setState(State state) {
    setState(state, null);
  }

  private void setState(State state, Throwable error) {
    switch (state) {
      case Initial: {
        showBusy();
        break;
      }
      case BusyPending: {
        handleFailed();
        break;
      }
      case ReviewShare: {
        showRequestReview();
        break;
      }
      case BusyReview: {
        showBusy();
        actionRequestReview();
        break;
      }
      case BusyPreshare: {
        showBusy();
        actionRequestReviewPreshared();
        break;
      }
      case Success: {
        // Requests with a COVID-19 risk assessment agreement go to the result badge screen; all
        // others, and a null request, return home.
        if (request != null && request.hasCovid19RiskAssessmentAgreement()) {
          navigateToCovid19ResultBadgeActivity();
        } else {
          navigateToHomeActivity();
        }
        break;
      }
      case Error: {
        // The error is null when the failure comes from TasksDoneTask's queued error check rather
        // than from a task callback.
        logger.e(new Enum[]{SecureLogger.Message.RequestPendingEvents.UPLOAD, SecureLogger.Event.FAILED},
            new SecureLogger.Attribute(error));
        showRetry();
        break;
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    IdOwnerGlobal.getInstance().makeLogInjector(getClass()).inject(this);
    logger.d(SecureLogger.Message.StepAction.CREATE);

    setState(State.Initial);

    TasksDoneTask taskDone = new TasksDoneTask();
    taskDone.executeOnExecutor(IdOwnerGlobal.INSTANCE.dataTaskExecutor);
  }

  /**
   * Displays "please wait while we upload data..."
   */
  private void showBusy() {
    Fragment fragment = new StatusBusyFragment();
    showFragment(fragment);
  }

  /**
   * Displays retry action options
   */
  private void showRetry() {
    Fragment fragment = new StatusRetryFragment();
    showFragment(fragment);
  }

  /**
   * Displays request review action options. For COVID-19 requests the preshared review
   * is started directly; without a request, navigates back to the home activity.
   */
  private void showRequestReview() {
    if (request != null) {

      if (request.isCovid19Request()) {
        onPresharedReviewRequested();
      } else {
        Bundle bundle = new Bundle();
        // An empty name is passed when the RP or its display name is missing, and the fragment
        // then keeps that empty string.
        String rpName = "";
        if (request.getRp() != null && request.getRp().getDisplayName() != null)
          rpName = request.getRp().getDisplayName();
        bundle.putString(StatusRequestReviewFragment.ARGUMENT_RP_NAME, rpName);
        Fragment fragment = new StatusRequestReviewFragment();
        fragment.setArguments(bundle);
        showFragment(fragment);
      }
    } else
      navigateToHomeActivity();
  }

  private void showFragment(Fragment fragment) {
    // Lets the replace commit even after state is saved, for example when a task callback arrives
    // while the activity is stopped; such a change can be lost if the activity is recreated.
    getSupportFragmentManager().beginTransaction().replace(R.id.step_container, fragment).commitAllowingStateLoss();
  }

  /**
   * Clears errors and restarts failed tasks.
   */
  private void handleFailed() {
    DataTaskErrorManager errorMgr = IdOwnerGlobal.INSTANCE.getErrorManager();

    // At most one step error is popped per retry, while the loop below pops data-task errors until
    // none are left.
    DataTaskErrorManager.StepRetryData stepRetryData = errorMgr.popNextRepeatableStepErrorFor(request);
    ArrayList<DataTaskErrorManager.TaskRetryData> dataTasks = new ArrayList<>();
    DataTaskErrorManager.TaskRetryData dataRetryData = null;
    do {
      dataRetryData = errorMgr.popNextResubmittableDataTaskErrorFor(request);
      if (dataRetryData != null)
        dataTasks.add(dataRetryData);
    } while (dataRetryData != null);

    for (DataTaskErrorManager.TaskRetryData retry : dataTasks) {
      // Popped entries whose task is not Resubmittable, or whose recreateTask returns null, leave
      // the manager without being rerun.
      if (retry.task instanceof BaseTask.Resubmittable) {
        BaseTask.Resubmittable resubmit = ((BaseTask.Resubmittable) retry.task).recreateTask();
        // The recreated task must be an AsyncTask taking String parameters, or the cast throws
        // ClassCastException.
        if (resubmit != null) {
          ((AsyncTask<String, ?, ?>) resubmit).executeOnExecutor(IdOwnerGlobal.INSTANCE.dataTaskExecutor);
        }
      }
    }

    // if step retry, transition
    if (stepRetryData != null) {
      // The data tasks restarted above keep running, but the user is sent back to the failed step:
      // its run count is raised and the plan moved back, then that step's activity starts without
      // an animation and this screen closes.
      stepRetryData.step.incrementRunCount();
      plan.previousStep();

      Intent intent = new Intent(this, stepRetryData.step.getStepClass());
      startActivity(intent);
      overridePendingTransition(0,0);
      finish();
    } else {
      // When nothing was rerun there is nothing to wait for, so the review choice shows at once;
      // otherwise a fresh TasksDoneTask checks the error manager again.
      if (dataTasks.size() == 0) {
        setState(State.ReviewShare);
      } else {
        showBusy();
        TasksDoneTask taskDone = new TasksDoneTask();
        taskDone.executeOnExecutor(IdOwnerGlobal.INSTANCE.dataTaskExecutor);
      }
    }
  }

  /**
   * Navigates back to the home activity.
   */
  private void navigateToHomeActivity() {
    Intent home = new Intent(this, RootActivity.class);
    // clear the activities above the home activity
    home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(home);
    finish();
  }

  private void navigateToCovid19ResultBadgeActivity() {
    Intent covidBadge = new Intent(this, Covid19ResultBadgeActivity.class);
    // Only reached from Success with a non-null request, whose id is stored in the shared global
    // state before the badge screen starts.
    IdOwnerGlobal.getInstance().setSelectedRequestId(request.getId());
    startActivity(covidBadge);
    finish();
  }

  @Override
  public void onBackPressed() {
    // Back never returns to the previous step; it always goes home.
    navigateToHomeActivity();
  }

  @Override
  public void onRetryRequested() {
    setState(State.BusyPending);
  }

  @Override
  public void onCancel() {
    setState(State.Success);
  }

  @Override
  public void onReviewRequested() {
    setState(State.BusyReview);
  }

  @Override
  public void onPresharedReviewRequested() {
    setState(State.BusyPreshare);
  }

  /**
   * Executes the ShareAgreementTask.
   * On success navigates on; on failure offers a retry.
   */
  private void actionRequestReviewPreshared() {
    ShareAgreementTask task = new ShareAgreementTask(app.getApiService(), true, request, new TaskResultHandler() {
      @Override
      public void onSuccess() {
        setState(State.Success);
      }

      @Override
      public void onError(Throwable t) {
        setState(State.Error, t);
      }
    });

    IdOwnerGlobal.getInstance().makeLogInjector(task.getClass()).inject(task);
    task.executeOnExecutor(IdOwnerGlobal.INSTANCE.dataTaskExecutor);
  }

  /**
   * Executes the RequestApReviewTask.
   * On success navigates on; on failure offers a retry.
   */
  private void actionRequestReview() {
    sendReviewRequest(new TaskResultHandler() {
      @Override
      public void onSuccess() {
        setState(State.Success);
      }

      @Override
      public void onError(Throwable t) {
        setState(State.Error, t);
      }
    });
  }

  private void sendReviewRequest(TaskResultHandler handler) {
    RequestApReviewTask task = new RequestApReviewTask(app.getApiService(), request, handler);
    IdOwnerGlobal.getInstance().makeLogInjector(task.getClass()).inject(task);
    task.executeOnExecutor(IdOwnerGlobal.INSTANCE.dataTaskExecutor);
  }

  /**
   * Once data tasks complete successfully, review request activities can proceed.
   */
  private class TasksDoneTask extends AsyncTask<String, Void, Boolean> {

    /**
     * Raising the count in the constructor also covers the time the task waits in the executor
     * queue, not only the time it runs.
     */
    TasksDoneTask() {
      if (countingIdlingResource != null)
        countingIdlingResource.increment();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
      // No background work is done; the task passes through the data-task executor so its
      // onPostExecute can run the error check on the main thread.
      return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
      if (countingIdlingResource != null)
        countingIdlingResource.decrement();

      DataTaskErrorManager errorMgr = IdOwnerGlobal.INSTANCE.getErrorManager();

      // check for errors (if error, offer retry)
      if (errorMgr.anyDataTaskErrorsFor(request) || errorMgr.anyStepErrorsFor(request)) {
        setState(State.Error);
      } else {
        setState(State.ReviewShare);
      }
    }
  }
}

/*
 * Base activity for status screens that take no input. onCreate injects the logger and logs
 * creation. It then reads the application, selected request and data entry plan from IdOwnerGlobal
 * and builds the layout through setupUi. Subclasses can replace the layout through getBaseLayout
 * or createContentView, and the bar through getAppActionBar. The shared fields are set before
 * setupUi runs, so those overrides can read them.
 */
package com.dravivia.idowner.step;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import com.dravivia.idowner.IdOwnerApplication;
import com.dravivia.idowner.IdOwnerGlobal;
import com.dravivia.idowner.R;
import com.dravivia.idowner.model.DataEntryPlan;
import com.dravivia.idowner.model.RPRequest;
import com.dravivia.idowner.ui.AppActionBar;
import com.dravivia.logging.SecureLogger;

import javax.inject.Inject;

import dagger.Module;

/**
 * Base template activity for the non-input steps.
 * Provides standard container set up that participates in step life cycle events.
 */
@Module
public class StatusStepBaseActivity extends AppCompatActivity {

  @Inject SecureLogger logger;

  protected IdOwnerApplication app;
  protected DataEntryPlan plan;
  protected RPRequest request;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The logger must be injected before the next line uses it.
    IdOwnerGlobal.getInstance().makeLogInjector(getClass()).inject(this);
    logger.i(SecureLogger.Message.StepAction.CREATE);
    app = (IdOwnerApplication)getApplication();
    request = IdOwnerGlobal.getInstance().getSelectedRequest();
    plan = IdOwnerGlobal.getInstance().getDataEntryPlan();

    setupUi();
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

  protected void setupUi() {
    LinearLayout contentView = createContentView();
    AppActionBar actionBar = getAppActionBar();
    actionBar.setElevation(0.0f);
    actionBar.setBackground(getDrawable(R.drawable.top_bottom_borders));
    // Index 0 puts the action bar above every child of the inflated layout, at full width and its
    // own height.
    contentView.addView(actionBar, 0, new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    );
    setContentView(contentView);
  }

  protected LinearLayout createContentView() {
    LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The layout's root must be a LinearLayout, or the cast throws ClassCastException.
    return (LinearLayout) inflater.inflate(getBaseLayout(), null);
  }

  protected AppActionBar getAppActionBar() {
    // When a request is selected its RP must be non-null; with no request the bar gets a null
    // wordmark.
    String rpWordmark = (request != null)? request.getRp().getWordmarkUri() : null;
    return new AppActionBar(this, "", rpWordmark, AppActionBar.HomeMode.BACK);
  }

  protected int getBaseLayout() {
    return R.layout.step_base_activity;
  }
}

/*
 * Builds, entirely in code, the detail screen for the request currently selected in the shared
 * global state. It lists the steps the owner must complete and then hands control to a
 * step-driving action when the owner continues. onCreate puts a fresh, empty plan into global
 * state and gives that same plan object to NextStepAction, so steps appended later by
 * loadRequiredStepsFromDependentAttributes are the ones the action walks. renderContentView shows
 * an alert and stops if the request has unsupported attributes. Otherwise it builds the action
 * bar, the scrolling summary, the steps list and the footer, and onResume rebuilds only the step
 * rows. Continue starts a background share task on a new single-thread executor, logs each step
 * class, then runs the action; tapping a row jumps straight to that step.
 */
package com.dravivia.idowner;

import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import butterknife.BindView;

import com.dravivia.idowner.model.DataEntryPlan;
import com.dravivia.idowner.model.DataEntryStep;
import com.dravivia.idowner.model.DependentAttr;
import com.dravivia.idowner.model.RPAgreement;
import com.dravivia.idowner.model.RPRequest;
import com.dravivia.idowner.model.StepSpecification;
import com.dravivia.idowner.step.PaymentStep;
import com.dravivia.idowner.task.NextStepAction;
import com.dravivia.idowner.task.ShareExistingDataTask;
import com.dravivia.idowner.ui.AppActionBar;
import com.dravivia.idowner.ui.Divider;
import com.dravivia.idowner.ui.ErrorDialog;
import com.dravivia.idowner.ui.Label;
import com.dravivia.idowner.ui.NegativeButton;
import com.dravivia.idowner.ui.PositiveButton;
import com.dravivia.idowner.ui.StepsViewBuilder;
import com.dravivia.idowner.ui.UI.FontSize;
import com.dravivia.idowner.ui.UI.Ids;
import com.dravivia.idowner.ui.UI.Margin;
import com.dravivia.logging.SecureLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.LinearLayout.HORIZONTAL;
import static android.widget.LinearLayout.VERTICAL;
import static butterknife.ButterKnife.bind;
import static com.dravivia.idowner.ui.UI.Layout.linearLayout;
import static com.dravivia.idowner.ui.UI.Layout.linearParams;
import static com.dravivia.idowner.ui.UI.dpToPx;

/**
 * Shows the steps the owner has to take for the selected request from an RP.
 */
public class RequestDetailActivity extends AppCompatActivity implements StepsViewBuilder.StepClickListener {

    private static final String TAG = RequestDetailActivity.class.getSimpleName();

    /**
     * Offset added to Ids.RequestDetail to form the id of the inflated summary row.
     */
    public static final int REQUEST_DETAIL_TITLE_VIEW_INDEX = 0;
    /**
     * Tag on the layout holding step rows, so onResume can find that layout again inside
     * viewContent with findViewWithTag.
     */
    public static final String STEPS_LIST = "STEPS_LIST";

    /**
     * Filled by bind() from the inflated summary row in renderContentView, not from the activity
     * layout; both fields stay null until then.
     */
    @BindView(R.id.required_step_row_title)
    TextView requestSummary;
    @BindView(R.id.required_step_row_description)
    TextView requestDesc;

    private IdOwnerApplication app;
    /**
     * Shares its plan object with global state; it is driven by the Continue button and by step
     * row taps.
     */
    private NextStepAction nextStepAction;

    /**
     * Root vertical container inside the scroll view; it receives the request section and then the
     * footer.
     */
    private LinearLayout viewContent;
    /**
     * May be null, in which case nothing is rendered and no content view is set.
     */
    private RPRequest rpRequest;

    @Inject
    SecureLogger logger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each creation replaces any earlier plan with an empty one, so steps left over from a
        // previous request do not carry over.
        final DataEntryPlan dataEntryPlan = new DataEntryPlan(new ArrayList<>());
        IdOwnerGlobal.getInstance().setDataEntryPlan(dataEntryPlan);
        nextStepAction = new NextStepAction(this, dataEntryPlan);

        // Must run before onContinueClicked, which uses the injected logger.
        IdOwnerGlobal.getInstance().makeLogInjector(this.getClass()).inject(this);

        app = (IdOwnerApplication) getApplication();
        // Created before renderContentView because both that method and onResume look inside it.
        viewContent = linearLayout(this, VERTICAL, MATCH_PARENT, MATCH_PARENT);
        rpRequest = IdOwnerGlobal.getInstance().getSelectedRequest();
        renderContentView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Present only if rendering got past the null and unsupported-attribute checks. Clearing
        // it first keeps repeated resumes from stacking duplicate rows.
        LinearLayout stepsLayout = viewContent.findViewWithTag(STEPS_LIST);
        if (stepsLayout != null) {
            stepsLayout.removeAllViews();
            renderRequiredSteps(stepsLayout);
        }
    }

    /**
     * Appends to the global plan: first the prioritized required steps derived from the dependent
     * attributes of all agreements, then a payment step if one is needed. Nothing is cleared
     * beforehand, so a second call would append the steps again.
     */
    private void loadRequiredStepsFromDependentAttributes() {
        if (rpRequest != null) {
            //add required steps from request
            List<DataEntryStep> requiredSteps = IdOwnerGlobal.getInstance().getDataEntryPlan().getSteps();
            // Attributes from every agreement are merged into one list so they are prioritized
            // together.
            ArrayList<DependentAttr> depAttrs = new ArrayList<>();
            for (RPAgreement rpAgreement : rpRequest.getAgreements()) {
                depAttrs.addAll(rpAgreement.getDependentAttrs());
            }

            // The activity is passed as a weak reference, so the specification does not keep it
            // reachable.
            requiredSteps.addAll(
                    StepSpecification.getRequiredAndUnhandledStepsFromDependentAttributes(depAttrs,
                            new WeakReference<>(this)).getRequiredPrioritizedSteps());

            // When added, the payment step always comes after all attribute-derived steps.
            if (rpRequest.needsPayment()) {
                //Payment Step
                String paymentTitle = String.format(
                        getString(R.string.request_detail_payment_title),
                        rpRequest.getLocalizedPayment(this)
                );

                String paymentDescription = String.format(
                        getString(R.string.request_detail_payment_description),
                        rpRequest.getLocalizedPayment(this)
                );

                DataEntryStep paymentStep = new DataEntryStep(PaymentStep.class, null, null);
                paymentStep.setStepTitle(paymentTitle);
                paymentStep.setStepDescription(paymentDescription);
                requiredSteps.add(paymentStep);
            }
        }
    }

    private void renderContentView() {
        if (rpRequest != null) {
            // Returning before setContentView leaves only the alert on screen, and no STEPS_LIST
            // layout is ever created.
            if (!rpRequest.areAllInputAttributesSupported()) {
                ErrorDialog.showAppVersionMismatchAlert(this,
                        rpRequest.getAllUnsupportedAttributes(), app);
                return;
            }
            // The title is empty; the relying party's wordmark is loaded as the bar's icon
            // instead.
            AppActionBar appActionBar = new AppActionBar(this, "", AppActionBar.HomeMode.BACK);
            appActionBar.loadCustomIconInActionBar(new WeakReference<>(this),
                    rpRequest.getRp().getWordmarkUri());

            ScrollView scrollViewFrame = new ScrollView(this);
            scrollViewFrame.setBackgroundColor(ContextCompat.getColor(this, R.color.appBkgd));
            // Only viewContent scrolls; the action bar sits above the scroll view and stays fixed.
            scrollViewFrame.addView(viewContent);

            LinearLayout layout = linearLayout(this, VERTICAL, MATCH_PARENT, MATCH_PARENT);
            layout.addView(appActionBar);
            layout.addView(scrollViewFrame);
            layout.setBackgroundColor(ContextCompat.getColor(this, R.color.appBkgd));

            setContentView(layout);

            // Horizontal padding shared by the summary row and the footer.
            int pad = dpToPx(Margin.XL);
            LinearLayout requestLayout = linearLayout(this, VERTICAL, MATCH_PARENT, WRAP_CONTENT);

            // Inflating with attachToRoot false gives the row its parent's layout params type
            // without attaching it; it is added below with explicit params.
            View requestItemView = LayoutInflater
                    .from(this)
                    .inflate(R.layout.required_step_row,
                            requestLayout, false);
            requestItemView.setId(Ids.RequestDetail + REQUEST_DETAIL_TITLE_VIEW_INDEX);
            requestItemView.setPadding(pad, requestItemView.getPaddingTop(), pad, requestItemView.getPaddingBottom());
            // Must follow inflation, because the two TextView fields are looked up inside this
            // row.
            bind(this, requestItemView);

            // Render Summary
            requestSummary.setText(rpRequest.getSummary());
            requestDesc.setText(rpRequest.getDescription());

            LinearLayout stepsLayout = linearLayout(this, VERTICAL, MATCH_PARENT, WRAP_CONTENT);
            stepsLayout.setTag(STEPS_LIST);
            stepsLayout.setBackgroundColor(Color.WHITE);

            requestLayout.addView(requestItemView, linearParams(MATCH_PARENT, WRAP_CONTENT,
                    0, Margin.S, 0, 0));

            requestLayout.addView(stepsLayout, linearParams(MATCH_PARENT, WRAP_CONTENT,
                    0, Margin.S, 0, 0));

            //Render steps.
            // - present required steps needed for request processing
            loadRequiredStepsFromDependentAttributes();
            // Steps must be loaded first; otherwise the list starts empty until the next resume.
            renderRequiredSteps(stepsLayout);

            LinearLayout footer = linearLayout(this, VERTICAL, MATCH_PARENT, WRAP_CONTENT);
            // With pad P, the top padding is 2P and the bottom padding is 4P.
            footer.setPadding(pad, 2 * pad, pad, 4 * pad);
            TextView privacy = new Label(this, "", R.color.body, FontSize.XS, false);
            privacy.setClickable(true);
            privacy.setLinksClickable(true);
            privacy.setTextAppearance(this, R.style.body);

            // The string holds HTML links; the movement method set next makes them tappable.
            privacy.setText(HtmlCompat.fromHtml(getResources().getString(R.string.rqst_questions_privacy_policy),
                    HtmlCompat.FROM_HTML_MODE_LEGACY));
            privacy.setMovementMethod(LinkMovementMethod.getInstance());

            footer.addView(privacy, linearParams(MATCH_PARENT, WRAP_CONTENT, 0, 0, 0, 0, Gravity.CENTER_VERTICAL));
            Button okButton = new PositiveButton(this,
                    getResources().getString(R.string.rqst_detail_continue));
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onContinueClicked();
                }
            });

            Button cancelButton = new NegativeButton(this,
                    getResources().getString(R.string.rqst_detail_cancel));
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only closes the screen; the plan stays in global state.
                    finish();
                }
            });

            LinearLayout horizontal = linearLayout(this, HORIZONTAL, MATCH_PARENT, WRAP_CONTENT);
            // Both buttons get weight 1, so they split the row equally, with cancel at the start
            // and continue at the end.
            horizontal.addView(cancelButton, linearParams(WRAP_CONTENT, WRAP_CONTENT, 0,
                    Margin.XS, Margin.XS, Margin.XS, Gravity.START, 1));
            horizontal.addView(okButton, linearParams(WRAP_CONTENT, WRAP_CONTENT, Margin.XS,
                    Margin.XS, 0, Margin.XS, Gravity.END, 1));
            footer.addView(horizontal, linearParams(MATCH_PARENT, WRAP_CONTENT, 0,
                    Margin.XL * 2, 0, 0, Gravity.CENTER_VERTICAL));

            viewContent.addView(requestLayout, linearParams(MATCH_PARENT, WRAP_CONTENT));
            viewContent.addView(footer, linearParams(MATCH_PARENT, MATCH_PARENT));
        }
    }

    /**
     * Adds one row per plan step, in plan order. Each row's index is its position, which comes
     * back through onStepClicked. Dividers go only between rows: with three steps, rows 0, 1 and 2
     * get dividers after 0 and 1, because idx < size - 1 excludes the last. An empty plan adds
     * nothing.
     */
    private void renderRequiredSteps(LinearLayout layout) {
        List<DataEntryStep> steps = IdOwnerGlobal.getInstance().getDataEntryPlan().getSteps();
        for (int idx = 0; idx < steps.size(); idx++) {
            DataEntryStep step = steps.get(idx);
            StepsViewBuilder builder = new StepsViewBuilder(idx, this, this, layout);
            builder.setTitle(step.getStepTitle());
            builder.setDescription(step.getStepDescription());
            // Marks a step that is already completed as provided, which is why onResume re-renders
            // after returning from a step.
            builder.setUserInputAlreadyProvided(step.isStepCompleted());
            layout.addView(builder.build(), linearParams(WRAP_CONTENT, WRAP_CONTENT,
                    0, Margin.S, 0, 0));

            if (idx < steps.size() - 1) {
                layout.addView(new Divider(this, ContextCompat.getColor(this, R.color.app_background_dark), 1));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the action bar's back arrow by navigating up to the parent activity.
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onContinueClicked() {
        ShareExistingDataTask shareExistingDataTask =
                new ShareExistingDataTask(app.getApiService(), rpRequest);
        IdOwnerGlobal.getInstance().makeLogInjector(shareExistingDataTask.getClass())
                .inject(shareExistingDataTask);

        // Any previous executor is shut down, so it accepts no new work, and is then replaced;
        // each press runs its share task on a new single thread.
        if (IdOwnerGlobal.INSTANCE.dataTaskExecutor instanceof ExecutorService) {
            ((ExecutorService) IdOwnerGlobal.INSTANCE.dataTaskExecutor).shutdown();
        }
        IdOwnerGlobal.INSTANCE.dataTaskExecutor = Executors.newSingleThreadExecutor();
        // This is asynchronous: the logging and nextStepAction below run without waiting for the
        // share task.
        shareExistingDataTask.executeOnExecutor(IdOwnerGlobal.INSTANCE.dataTaskExecutor);
        final List<DataEntryStep> steps = IdOwnerGlobal.getInstance().getDataEntryPlan().getSteps();
        // Writes one log entry per plan step, recording its step class.
        for (DataEntryStep step : steps) {
            logger.i(SecureLogger.Message.RequestDetailEvents.OBTAIN_STEPS,
                    new SecureLogger.Attribute(SecureLogger.LogAttributeKey.STEP_PLAN_CLASS,
                            step.getStepClass()));
        }
        nextStepAction.execute();
    }

    @Override
    public void onStepClicked(int position) {
        // The position is the plan index assigned in renderRequiredSteps.
        nextStepAction.jumpToStep(position);
    }

    public static class DependentAttributesMissingException extends Exception {
        public DependentAttributesMissingException(String message) {
            super(message);
        }
    }
}

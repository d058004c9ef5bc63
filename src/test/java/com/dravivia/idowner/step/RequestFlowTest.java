/*
 * Drives the request screens end to end under Robolectric against a local API server: each test
 * signs in, taps a home card, steps through the data-entry Activities and then reads the stored
 * request back through the app's API service. Robolectric does not launch Activities by itself, so
 * every screen change is followed by popping the next started Intent and building that Activity by
 * hand in start. The helpers therefore rely on the started-Activity queue holding only what was
 * launched since clickCard last cleared it. Views are looked up by their shown text through the
 * recursive find, which climbs to a clickable parent so the click lands where the app listens.
 */
package com.dravivia.idowner.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.idowner.AnswersActivity;
import com.dravivia.idowner.IdOwnerGlobal;
import com.dravivia.idowner.R;
import com.dravivia.idowner.RequestDetailActivity;
import com.dravivia.idowner.RootActivity;
import com.dravivia.idowner.SignedInApp;
import com.dravivia.idowner.TestServers;
import com.dravivia.idowner.model.DependentAttr;
import com.dravivia.idowner.model.DerivedRpRequestStatus;
import com.dravivia.idowner.model.RPAgreement;
import com.dravivia.idowner.model.RPRequest;
import com.dravivia.idowner.ui.UI;

import java.util.concurrent.CompletableFuture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/** A request card through its name, date-of-birth and text steps to the pending screen. */
@RunWith(RobolectricTestRunner.class)
public class RequestFlowTest {
    /**
     * Started anew before each test; a test that stops it or needs other seed data reassigns it.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServers.start();
    }

    @Test
    public void requestGoesFromCardToShared() throws Exception {
        SignedInApp app = SignedInApp.start();
        // Fills every step for the card with this summary and stops on the pending screen that the
        // last step opens.
        RequestPendingStatusStep pending = fillSteps(app, "Open an account");
        String share = pending.getString(R.string.step_status_action_preshare);
        // The preshare action appears only after the submission has come back, so the test waits
        // for it instead of looking right after setup.
        SignedInApp.waitFor(() -> find(pending, share) != null);
        find(pending, share).performClick();
        SignedInApp.waitFor(pending::isFinishing);
        // Finishing the pending step sends the user to the home screen.
        assertEquals(RootActivity.class.getName(), nextIntent().getComponent().getClassName());

        RPRequest reloaded = app.app.getApiService().loadRpRequest("req-account-opening");
        // The request's toString is the failure message, so a wrong derived status prints the
        // whole reloaded request.
        assertEquals(reloaded.toString(), DerivedRpRequestStatus.Shared, reloaded.resolveRpRequestStatusFromAgreements());
        // Every agreement must be accepted, and in each one the first dependent attribute must now
        // be shared.
        for (RPAgreement agreement : reloaded.getAgreements()) {
            assertEquals(RPAgreement.Status.Accepted, agreement.getStatus());
            assertEquals(DependentAttr.Status.ExistsAndShared, agreement.getDependentAttrs().get(0).getStatus());
        }
    }

    @Test
    public void failedSubmissionShowsRetry() {
        SignedInApp app = SignedInApp.start();
        // With the server stopped before the steps are filled, the final submission cannot
        // succeed, and that failure is what brings up the retry action.
        server.stop();
        RequestPendingStatusStep pending = fillSteps(app, "Open an account");
        // Passing means the retry view exists; the wait is the whole assertion.
        SignedInApp.waitFor(() -> pending.findViewById(R.id.step_base_retry_action_retry) != null);
    }

    /** A review request for one request; its name is then shared with the next request's provider on Continue. */
    @Test
    public void reviewAndExistingDataSharedWithNextProvider() throws Exception {
        server.stop();
        // Replaces the server with one seeded from existing-data.json, which the checks after the
        // restart depend on.
        server = TestServers.start("src/test/resources/existing-data.json");
        SignedInApp app = SignedInApp.start();
        continueFrom(openCard(app, "Name only"));
        fillName();
        // Only the name step is filled here, so the pending screen follows the contact step
        // directly.
        RequestPendingStatusStep pending = start(RequestPendingStatusStep.class);
        String review = pending.getString(R.string.step_status_action_review);
        SignedInApp.waitFor(() -> find(pending, review) != null);
        find(pending, review).performClick();
        SignedInApp.waitFor(pending::isFinishing);
        // Choosing review leaves the first agreement in ReviewRequested rather than accepting it.
        RPAgreement reviewed = app.app.getApiService().loadRpRequest("req-name").getAgreements().get(0);
        assertEquals(RPAgreement.Status.ReviewRequested, reviewed.getStatus());

        // Recreating the home Activity reloads the requests; the wait below holds until the global
        // list shows the name on req-both as present but not yet shared.
        app.controller.stop().restart().start();
        SignedInApp.waitFor(() -> IdOwnerGlobal.getInstance().getRequestsAsList().stream().anyMatch(r -> r.getId().equals("req-both")
                && r.getAgreements().get(0).getDependentAttrs().get(0).getStatus() == DependentAttr.Status.ExistsNotShared));
        // This card now opens the answers screen instead of the detail screen.
        clickCard(app, "Name only"); // its reviewed data is all there
        assertEquals(AnswersActivity.class.getName(), nextIntent().getComponent().getClassName());
        RequestDetailActivity detail = openCard(app, "Name and note");
        // The name row of the second card's detail screen is tapped to show that an already
        // completed step cannot be reopened.
        find(detail, detail.getString(R.string.contact_info_dependent_attribute_title)).performClick();
        // A null peek means the row click queued no Activity at all.
        assertNull("a completed step's row starts nothing", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        continueFrom(detail);
        // With the name already on file, Continue goes straight to the text step and the contact
        // step is skipped; nothing is typed into the text step.
        start(GenericTextStep.class);
        // Blocks until an empty task on dataTaskExecutor has run, giving the work Continue queued
        // on that executor a chance to finish before the server is read.
        CompletableFuture.runAsync(() -> { }, IdOwnerGlobal.INSTANCE.dataTaskExecutor).get();
        DependentAttr name = app.app.getApiService().loadRpRequest("req-both").getAgreements().get(0).getDependentAttrs().get(0);
        // Continue alone has shared the existing name with the next request's provider.
        assertEquals(DependentAttr.Status.ExistsAndShared, name.getStatus());
    }

    /** Opens the card, presses Continue and fills the name, date-of-birth and text steps. */
    private static RequestPendingStatusStep fillSteps(SignedInApp app, String summary) {
        // The detail screen's Continue opens the first step, the contact step.
        continueFrom(openCard(app, summary));
        fillName();

        // Each step is reached only through the Intent the previous one started, and start checks
        // it is the expected class.
        PersonalInfoStep dob = start(PersonalInfoStep.class);
        ((TextView) dob.findViewById(R.id.personal_info_step_input_field)).setText("4/15/1980");
        dob.findViewById(R.id.personal_info_step_action_next_step).performClick();

        // The text step's input uses the id from UI.Ids.StepID rather than a layout resource id.
        GenericTextStep text = start(GenericTextStep.class);
        ((TextView) text.findViewById(UI.Ids.StepID)).setText("Ann Lee, 555 0100");
        // The text step's Continue button is found by its label.
        find(text, text.getString(R.string.rqst_detail_continue)).performClick();
        // Returns the pending screen that the text step starts.
        return start(RequestPendingStatusStep.class);
    }

    private static RequestDetailActivity openCard(SignedInApp app, String summary) {
        clickCard(app, summary);
        return start(RequestDetailActivity.class);
    }

    private static void clickCard(SignedInApp app, String summary) {
        // Drops earlier launches so the nextIntent that follows sees only what this card click
        // starts.
        shadowOf(app.app).clearNextStartedActivities();
        RecyclerView cards = app.home().getView().findViewById(R.id.home_request_cards_listing);
        View card = null;
        // Stops at the first position whose card shows the summary; scrolling and idling the main
        // looper make the RecyclerView bind that position so its view holder exists.
        for (int i = 0; card == null && i < cards.getAdapter().getItemCount(); i++) {
            cards.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            card = find(cards.findViewHolderForAdapterPosition(i).itemView, summary);
        }
        // When no card matches, card is still null here and the click throws a
        // NullPointerException, failing the test.
        card.performClick();
    }

    private static void continueFrom(RequestDetailActivity detail) {
        // Continue is located by its label on the detail screen, not by an id.
        find(detail, detail.getString(R.string.rqst_detail_continue)).performClick();
    }

    private static void fillName() {
        ContactInfoStep name = start(ContactInfoStep.class);
        ((TextView) name.findViewById(R.id.contact_info_step_first_name_input_field)).setText("  ");
        ((TextView) name.findViewById(R.id.contact_info_step_last_name_input_field)).setText("Roe");
        // A first name of only spaces counts as blank: even with a last name present, the next
        // button stays disabled.
        assertFalse("a blank first name", name.findViewById(R.id.contact_info_step_action_next_step).isEnabled());
        ((TextView) name.findViewById(R.id.contact_info_step_first_name_input_field)).setText("Jane");
        // Typing a real first name is what enables the button before it is clicked.
        name.findViewById(R.id.contact_info_step_action_next_step).performClick();
    }

    private static Intent nextIntent() {
        // Waits until a launch is queued, because a screen may start the next Activity after the
        // click returns.
        SignedInApp.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the Intent from the queue, so each call consumes exactly
        // one launch.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> type) {
        Intent intent = nextIntent();
        // Fails right away when the flow opened a different screen than expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the new Activity through create, start and resume, so its views exist before
        // the test reads them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View find(Activity activity, String text) {
        // Searches the Activity's whole window, from its decor view down.
        return find(activity.getWindow().getDecorView(), text);
    }

    /** The clickable view (or its nearest clickable parent) showing the text. */
    private static View find(View view, String text) {
        // The text must match exactly: a label of "Continue" does not match a view showing
        // "Continue later".
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View v = view;
            // Climbs to the nearest clickable ancestor; if there is none, the loop ends at the top
            // view, whose parent is not a View, and that view is returned.
            while (!v.isClickable() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            return v;
        }
        // Depth-first over the children in index order, so the first matching view in layout order
        // wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null means no view in this subtree shows the text.
        return null;
    }
}

/*
 * Walks the membership-fee request from its detail screen through the number step to the payment
 * step, then checks card entry and paying. start picks up each screen the app starts by waiting
 * for its Intent and building that activity from it, so the screens run in the order the app
 * starts them. Paying depends on Stripe's paid test mode: off, the attempt fails with a card-error
 * dialog; on, the step moves to the pending-status screen and the request no longer needs payment.
 */
package com.dravivia.idowner.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dravivia.idowner.IdOwnerGlobal;
import com.dravivia.idowner.R;
import com.dravivia.idowner.RequestDetailActivity;
import com.dravivia.idowner.SignedInApp;
import com.dravivia.idowner.TestServers;
import com.dravivia.idowner.model.RPRequest;
import com.dravivia.idowner.ui.UI;
import com.stripe.android.Stripe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The membership-fee request's plan ends with the payment step. */
@RunWith(RobolectricTestRunner.class)
public class PaymentStepTest {
    /**
     * The request the detail screen opens and the API service reloads for the checks.
     */
    private static final String REQUEST = "req-membership-fee";
    private SignedInApp app;
    private PaymentStep step;

    @Before
    public void setUp() throws Exception {
        TestServers.start();
        app = SignedInApp.start();
        // Drops activities started while signing in, so start sees only those started by the
        // request's screens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The detail screen is built without an Intent, so the request has to be selected here
        // before it is built.
        IdOwnerGlobal.getInstance().setSelectedRequestId(REQUEST);
        RequestDetailActivity detail = Robolectric.buildActivity(RequestDetailActivity.class).setup().get();
        StepTests.button(detail, R.string.rqst_detail_continue).performClick();
        GenericTextNumberStep number = start(GenericTextNumberStep.class);
        ((TextView) number.findViewById(UI.Ids.StepID)).setText("1042");
        StepTests.button(number, R.string.rqst_detail_continue).performClick();
        step = start(PaymentStep.class);
        SignedInApp.waitFor(() -> step.findViewById(R.id.payment_card_input).isEnabled()); // the payments key has come
    }

    @After
    public void tearDown() {
        // Paid mode is a static switch, so it is turned off after each test; the declined-card
        // test relies on it being off.
        Stripe.setTestModePaid(false);
    }

    @Test
    public void declinedCardIsShownAndStepStaysOpen() throws Exception {
        type("Jane Roe", "4242 4242 4242 4242", "12/34", "123");
        step.findViewById(R.id.payment_action_pay).performClick();
        // The error dialog appears only once the payment attempt has answered, so the test waits
        // for its fragment by tag.
        SignedInApp.waitFor(() -> step.getSupportFragmentManager().findFragmentByTag("card error") != null);
        DialogFragment error = (DialogFragment) step.getSupportFragmentManager().findFragmentByTag("card error");
        assertEquals(step.getString(R.string.payment_error_tokenize_title),
                ((TextView) error.getDialog().findViewById(R.id.message_fragment_title)).getText().toString());
        assertFalse(step.isFinishing());
        assertTrue("the valid card can be tried again", step.findViewById(R.id.payment_action_pay).isEnabled());
        // A failed payment leaves the request still needing payment.
        assertTrue(app.app.getApiService().loadRpRequest(REQUEST).needsPayment());
    }

    @Test
    public void requestHandedOnInAParcelStillAsksForPayment() throws Exception {
        Parcel parcel = Parcel.obtain();
        app.app.getApiService().loadRpRequest(REQUEST).writeToParcel(parcel, 0);
        // Without rewinding, reading would start where writing ended.
        parcel.setDataPosition(0);
        // needsPayment has to survive the round trip through the parcel.
        assertTrue(RPRequest.CREATOR.createFromParcel(parcel).needsPayment());
        parcel.recycle();
    }

    @Test
    public void paidCardCompletesStep() throws Exception {
        Stripe.setTestModePaid(true);
        type("Jane Roe", "4242 4242 4242 4242", "12/34", "123");
        step.findViewById(R.id.payment_action_pay).performClick();
        // Paying moves the plan on to the pending-status step; start fails unless that is the next
        // screen started.
        start(RequestPendingStatusStep.class);
        assertFalse(app.app.getApiService().loadRpRequest(REQUEST).needsPayment());
    }

    @Test
    public void incompleteCardKeepsPayOff() {
        // Each row spoils one field: an empty name, a number whose last digit breaks its check
        // digit, month 13, and a two-digit CVC.
        String[][] incomplete = {{"", "4242424242424242", "12/34", "123"}, {"Jane Roe", "4242424242424241", "12/34", "123"},
                {"Jane Roe", "4242424242424242", "13/34", "123"}, {"Jane Roe", "4242424242424242", "12/34", "12"}};
        for (String[] input : incomplete) {
            // type rewrites all four fields, so each row is judged on its own.
            type(input);
            assertFalse(String.join(",", input), step.findViewById(R.id.payment_action_pay).isEnabled());
        }
        type("Jane Roe", "4242424242424242", "12/34", "123");
        // With all four fields complete, the same card written without spaces switches Pay on.
        assertTrue(step.findViewById(R.id.payment_action_pay).isEnabled());
    }

    private void type(String... input) {
        ((TextView) step.findViewById(R.id.payment_name_input_field)).setText(input[0]);
        ((TextView) step.findViewById(R.id.card_input_number)).setText(input[1]);
        ((TextView) step.findViewById(R.id.card_input_expiry)).setText(input[2]);
        ((TextView) step.findViewById(R.id.card_input_cvc)).setText(input[3]);
    }

    private static <T extends Activity> T start(Class<T> type) {
        // The next screen may be started by posted or background work, so this waits until one is
        // queued before taking it.
        SignedInApp.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}

/*
 * Opens the food-handler, TIPS and scuba certificate steps, checks which entries switch Continue
 * on, and reads back what each step submits. The server started in setUp receives what Continue
 * sends, and StepTests.submitted fetches it by key.
 */
package com.dravivia.idowner.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.dravivia.idowner.R;
import com.dravivia.idowner.SignedInApp;
import com.dravivia.idowner.TestServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CertificateStepsTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServers.start();
    }

    /** Types each number and tells whether Continue came on for it. */
    private static void check(EditText field, View next, boolean valid, String... numbers) {
        // The number is the assertion message, so a failure names the input that was judged wrong.
        for (String number : numbers) {
            field.setText(number);
            assertEquals(number, valid, next.isEnabled());
        }
    }

    @Test
    public void foodHandlerNumberTakesSevenOrEightDigits() {
        FoodHandlingStep step = StepTests.openStep(FoodHandlingStep.class);
        EditText field = step.findViewById(R.id.food_handling_step_input_field);
        View next = step.findViewById(R.id.food_handling_step_action_next_step);
        check(field, next, false, "", "123456", "123456789", "123456a");
        // Empty, six digits, nine digits and a letter are refused; the last accepted entry,
        // "12345678", stays in the field and is what gets submitted.
        check(field, next, true, "1234567", "12345678");
        next.performClick();
        assertEquals("12345678", StepTests.submitted(server, "certifications.servsafe.servsafe_food_handler.certnumber").getAsString());
    }

    @Test
    public void tipsNumberTakesSevenDigits() {
        AlcoholHandlingStep step = StepTests.openStep(AlcoholHandlingStep.class);
        EditText field = step.findViewById(R.id.alcohol_handling_step_input_field);
        View next = step.findViewById(R.id.alcohol_handling_step_action_next_step);
        // Six and eight digits are refused and seven accepted; "7654321" is left in the field for
        // submission.
        check(field, next, false, "123456", "12345678");
        check(field, next, true, "7654321");
        next.performClick();
        assertEquals("7654321", StepTests.submitted(server, "certifications.tips.on_premise.certnumber").getAsString());
    }

    @Test
    public void scubaAgencyIsSubmittedAsItsCode() {
        ScubaStep step = StepTests.openStep(ScubaStep.class);
        ((Spinner) step.findViewById(R.id.scuba_step_agency_picker)).setSelection(1);
        // Continue comes on only after the spinner's selection is handled, so the test waits for
        // it instead of checking at once; entry 1 is submitted as the code "PADI".
        SignedInApp.waitFor(() -> step.findViewById(R.id.scuba_step_action_next_step).isEnabled());
        step.findViewById(R.id.scuba_step_action_next_step).performClick();
        assertEquals("PADI", StepTests.submitted(server, "certifications.scuba.agency_affiliations").getAsString());
    }
}

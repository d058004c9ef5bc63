/*
 * Checks that the FCRA consent step's authorize button follows its approval checkbox, and that
 * authorizing submits three true flags under consent.fcra to the test server.
 */
package com.dravivia.idowner.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.CheckBox;

import com.dravivia.idowner.R;
import com.dravivia.idowner.TestServers;
import com.dravivia.idowner.ui.UI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ConsentStepTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServers.start();
    }

    @Test
    public void continueFollowsTheApprovalAndSubmitsTheConsent() {
        FcraConsentStep step = StepTests.openStep(FcraConsentStep.class);
        // The step's checkboxes have ids offset from UI.Ids.StepID by their index, so the step's
        // index constants locate them.
        CheckBox approval = step.findViewById(UI.Ids.StepID + FcraConsentStep.APPROVAL_INDEX);
        Button authorize = StepTests.button(step, R.string.fcra_authorize_action);
        assertFalse(authorize.isEnabled());
        // Authorize is on only while approval is checked; each click flips both.
        approval.performClick();
        assertTrue(authorize.isEnabled());
        approval.performClick();
        assertFalse(authorize.isEnabled());

        approval.performClick();
        ((CheckBox) step.findViewById(UI.Ids.StepID + FcraConsentStep.FREE_COPY)).performClick();
        // Approval is checked again and the free-copy box ticked before authorizing, so all three
        // submitted flags come out true.
        authorize.performClick();
        assertEquals(true, StepTests.submitted(server, "consent.fcra.authorized").getAsBoolean());
        assertEquals(true, StepTests.submitted(server, "consent.fcra.reviewed_disclosure").getAsBoolean());
        assertEquals(true, StepTests.submitted(server, "consent.fcra.requested_free_copy_state").getAsBoolean());
    }
}

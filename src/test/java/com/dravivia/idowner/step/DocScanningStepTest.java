/*
 * Drives the document-scanning step through a camera app's answer: the test writes image bytes
 * into the output Uri the step handed the camera, returns OK, and checks whether Continue comes on
 * and what page is submitted under "insurance.marine.document_scan". A readable landscape photo is
 * submitted turned upright, while bytes that are no image leave the step waiting for another
 * photo.
 */
package com.dravivia.idowner.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;

import com.dravivia.idowner.R;
import com.dravivia.idowner.TestServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.OutputStream;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class DocScanningStepTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServers.start();
    }

    @Test
    public void photographedPageIsSubmittedUpright() throws Exception {
        StepTests.installCameraApp();
        DocScanningStep step = StepTests.openStep(DocScanningStep.class);
        Button next = StepTests.button(step, R.string.rqst_detail_continue);
        // Continue stays off until a page has been photographed.
        assertFalse(next.isEnabled());
        StepTests.button(step, R.string.rqst_detail_doccapture_photobtn).performClick();

        // The camera app writes a landscape photo into the file it was handed and answers OK.
        ShadowActivity.IntentForResult capture = shadowOf(step).getNextStartedActivityForResult();
        // The step names its output file in EXTRA_OUTPUT; the photo has to be written there before
        // the result is delivered, because the step reads it on OK.
        try (OutputStream out = step.getContentResolver().openOutputStream((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(StepTests.jpeg(800, 600));
        }
        shadowOf(step).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertTrue(next.isEnabled());

        next.performClick();
        BufferedImage page = StepTests.firstPage(StepTests.submitted(server, "insurance.marine.document_scan").getAsJsonObject());
        // The 800 × 600 landscape photo comes back 600 × 800, so the step turned it a quarter
        // turn.
        assertEquals("600x800", page.getWidth() + "x" + page.getHeight());
        // (300, 400) is the centre of the 600 × 800 page.
        Color middle = new Color(page.getRGB(300, 400));
        assertTrue(middle.toString(), middle.getBlue() > 150 && middle.getRed() < 80); // blue, as photographed
    }

    @Test
    public void unreadablePhotoLeavesThePageToTakeAgain() throws Exception {
        StepTests.installCameraApp();
        DocScanningStep step = StepTests.openStep(DocScanningStep.class);
        StepTests.button(step, R.string.rqst_detail_doccapture_photobtn).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(step).getNextStartedActivityForResult();
        try (OutputStream out = step.getContentResolver().openOutputStream((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            // Three bytes are no image, so the page cannot be read.
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(step).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // Continue stays off and the step stays open, so the user can photograph the page again.
        assertFalse(StepTests.button(step, R.string.rqst_detail_continue).isEnabled());
        assertFalse(step.isFinishing());
    }
}

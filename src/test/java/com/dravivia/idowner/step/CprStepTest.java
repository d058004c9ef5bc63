/*
 * Exercises the CPR step's three input methods, QR scan, typed number and photo, each ending in a
 * "cpr.input" submission on the test server. tapMethod opens the step and picks a row; the test
 * then plays the screen or camera app that was started and feeds its answer back to the step. The
 * QR and typed submissions name their kind in "$objectType", and the photo submission is read back
 * as a page image.
 */
package com.dravivia.idowner.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.idowner.R;
import com.dravivia.idowner.SignedInApp;
import com.dravivia.idowner.TestServers;
import com.dravivia.idowner.ui.QRCodeScannerActivity;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CprStepTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServers.start();
    }

    /** Opens the CPR step and taps its input method of that row (0 QR code, 1 typed, 2 photo). */
    private static CprCertificationStep tapMethod(int row) {
        CprCertificationStep step = StepTests.openStep(CprCertificationStep.class);
        RecyclerView methods = step.findViewById(R.id.cpr_certification_step_input_methods_list);
        // The list fills its three rows after the step opens, so the click waits until they are
        // laid out.
        SignedInApp.waitFor(() -> methods.getChildCount() == 3);
        methods.getChildAt(row).performClick();
        return step;
    }

    @Test
    public void qrCodeFromTheCameraIsSubmitted() throws Exception {
        // Granted before tapping, so the step can go on to start the scanner for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CprCertificationStep step = tapMethod(0);
        ShadowActivity.IntentForResult scan = shadowOf(step).getNextStartedActivityForResult();
        // The scanner is built from the step's own Intent, so its answer matches the request the
        // step made.
        QRCodeScannerActivity scanner = Robolectric.buildActivity(QRCodeScannerActivity.class, scan.intent).setup().get();

        // An NV21 preview frame (640x480 luminance, then neutral chroma) that shows the code.
        BitMatrix code = new QRCodeWriter().encode("AHA-CPR-0042", BarcodeFormat.QR_CODE, 640, 480);
        // 640 × 480 × 3 / 2 = 460,800 bytes: 307,200 luminance bytes followed by 153,600 chroma
        // bytes.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // 128 is left in the chroma half; the luminance half is overwritten below.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // Dark modules become luminance 0 and light ones 255, giving the scanner full
                // contrast.
                frame[y * 640 + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        // The scanner's own camera field is read so the frame goes to the preview callback that
        // camera holds.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        shadowOf(camera).invokePreviewCallback(frame);
        // One decoded frame is enough for the scanner to finish.
        assertTrue(scanner.isFinishing());

        // The scanner's result code and Intent go back to the step, which then submits the decoded
        // text.
        shadowOf(step).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        JsonObject datum = StepTests.submitted(server, "cpr.input").getAsJsonObject();
        assertEquals("QRCode", datum.get("$objectType").getAsString());
        assertEquals("AHA-CPR-0042", datum.get("value").getAsString());
    }

    @Test
    public void photoOfTheCertificateIsSubmitted() throws Exception {
        // Installs an app that answers ACTION_IMAGE_CAPTURE, so the photo row has something to
        // start.
        StepTests.installCameraApp();
        CprCertificationStep step = tapMethod(2);
        ShadowActivity.IntentForResult capture = shadowOf(step).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // An OK result with a null data Intent is enough for the step to read the photo and submit
        // it.
        shadowOf(step).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // Robolectric's MediaStore.Images.Media.getBitmap makes its own 100x100 bitmap for the row, whatever the camera stored.
        BufferedImage page = StepTests.firstPage(StepTests.submitted(server, "cpr.input").getAsJsonObject());
        assertEquals("100x100", page.getWidth() + "x" + page.getHeight());
    }

    @Test
    public void typedCertificateFollowsTheIssuersRule() {
        CprCertificationStep menu = tapMethod(1);
        // The typed row starts its input screen with a plain start, not for a result.
        Intent typed = shadowOf(menu).getNextStartedActivity();
        CprCertificationStepTextInput step = Robolectric.buildActivity(CprCertificationStepTextInput.class, typed).setup().get();
        EditText field = step.findViewById(R.id.cpr_text_input_step_input_field);
        Spinner issuer = step.findViewById(R.id.cpr_text_input_step_issuer_picker);
        View next = step.findViewById(R.id.cpr_text_input_step_action_next_step);

        assertFalse(next.isEnabled()); // American Heart Association: any non-empty number
        field.setText("A1");
        assertTrue(next.isEnabled());
        issuer.setSelection(1); // Red Cross: six characters
        // Switching issuer rechecks the text already there, "A1", which is too short for the
        // six-character rule.
        SignedInApp.waitFor(() -> !next.isEnabled());
        field.setText("12345");
        assertFalse(next.isEnabled());
        field.setText("123456");
        // Five characters are refused and six accepted.
        assertTrue(next.isEnabled());

        next.performClick();
        JsonObject datum = StepTests.submitted(server, "cpr.input").getAsJsonObject();
        assertEquals("CPRData", datum.get("$objectType").getAsString());
        // The submitted object names the issuer by its code and carries the number as cert_id.
        assertEquals("american_red_cross", datum.get("provider").getAsString());
        assertEquals("123456", datum.get("cert_id").getAsString());
    }
}

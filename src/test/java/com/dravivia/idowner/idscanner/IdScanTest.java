/*
 * Exercises the ID scanning step against its own test data. It covers how the country list loads
 * and is ordered, the scanner licence alert, capture results returned as JPEG files, the
 * readability check with its retry and use-anyway path, and submission read back from the server.
 * Each step test signs in through continueToStep, builds IdScanningStep from the intent that
 * Continue started, and plays the capture SDK by answering its activity-for-result with files the
 * test writes. setUp starts the server and tearDown destroys any step still open. The last test
 * calls SubmitApiClient directly.
 */
package com.dravivia.idowner.idscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravivia.android.capturesdk.CaptureParameters;
import com.dravivia.android.capturesdk.CaptureSdkRootActivity;
import com.dravivia.android.capturesdk.model.EidResultImageFilePaths;
import com.dravivia.assuresdk.basesdk.api.ApiEnvironment;
import com.dravivia.assuresdk.basesdk.api.model.IdDocumentType;
import com.dravivia.assuresdk.basesdk.api.model.InputAttribute;
import com.dravivia.assuresdk.submitapiclient.SubmitApi;
import com.dravivia.assuresdk.submitapiclient.SubmitApiClient;
import com.dravivia.idowner.IdOwnerGlobal;
import com.dravivia.idowner.R;
import com.dravivia.idowner.RequestDetailActivity;
import com.dravivia.idowner.SignedInApp;
import com.dravivia.idowner.TestServers;
import com.dravivia.idowner.adapters.CountrySelectorAdapter;
import com.dravivia.idowner.step.IdScanningStep;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import server.ApiServer;

/** The ID check request's scan step, from the country list to the readability check and submission; the submit API client. */
@RunWith(RobolectricTestRunner.class)
public class IdScanTest {
    /**
     * These attribute keys name the stored front and back images, which the server's
     * submittedValue returns after a submission.
     */
    private static final String FRONT = "identity_assurance.document_verification.americas.drivers_license.image.front";
    private static final String BACK = "identity_assurance.document_verification.americas.drivers_license.image.back";
    private ApiServer server;
    /**
     * This is non-null only while a step is open. A test that destroys the step itself sets it to
     * null, so tearDown does not destroy it a second time.
     */
    private ActivityController<IdScanningStep> controller;
    private IdScanningStep step;

    @Before
    public void setUp() throws Exception {
        // This data file holds the req-id-check request that the step tests open.
        server = TestServers.start("src/test/resources/idscan-data.json");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Signs in, opens the ID check request and presses Continue, on a device with a camera; waits for the country list. */
    private void openStep() {
        openStep(continueToStep());
        // The spinner's adapter is set only once the country list has loaded.
        SignedInApp.waitFor(() -> countries().getAdapter() != null);
    }

    /** Signs in, opens the ID check request and presses Continue; returns what starts the step. */
    private Intent continueToStep() {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions and the camera feature are set before sign-in, so the app sees a device with
        // a camera from the start.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        SignedInApp.start();
        // Intents queued while signing in are cleared, so the next call returns the one that
        // Continue starts.
        shadowOf(app).clearNextStartedActivities();
        // The detail activity is built without extras and reads which request to show from this
        // global selection.
        IdOwnerGlobal.getInstance().setSelectedRequestId("req-id-check");
        RequestDetailActivity detail = Robolectric.buildActivity(RequestDetailActivity.class).setup().get();
        find(detail.getWindow().getDecorView(), detail.getString(R.string.rqst_detail_continue)).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(IdScanningStep.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void openStep(Intent intent) {
        controller = Robolectric.buildActivity(IdScanningStep.class, intent).setup();
        step = controller.get();
        // This drains the for-result starts made during setup, so captured() later reads the
        // capture SDK start caused by the test's own clicks.
        while (shadowOf(step).getNextStartedActivityForResult() != null) {
            // the activities started so far
        }
    }

    @Test
    public void leavingWhileTheCountriesLoadClosesTheirProgress() throws Exception {
        Intent intent = continueToStep();
        CountDownLatch answer = new CountDownLatch(1);
        // The serial executor runs its tasks one at a time in order, so any task queued after this
        // blocking one, such as work the step starts, waits until the latch opens.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { // the country list is held back until the user has left
            try {
                answer.await(20, TimeUnit.SECONDS); // at most, should the test stop first
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        openStep(intent);
        // The latest dialog is the progress shown while the countries load.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The controller is set to null so tearDown does not destroy the step again.
        controller.pause().stop().destroy();
        controller = null;
        assertFalse(progress.isShowing());

        answer.countDown();
        CountDownLatch answered = new CountDownLatch(1);
        // A no-op queued behind everything else can count down only after all earlier tasks on the
        // serial executor have run.
        AsyncTask.SERIAL_EXECUTOR.execute(answered::countDown);
        assertTrue(answered.await(20, TimeUnit.SECONDS));
        // Idling runs the main-thread callbacks that the finished background work posted.
        shadowOf(Looper.getMainLooper()).idle(); // the list arrives for a screen that is gone
    }

    @Test
    public void regionsCountriesAreListedAndLicenceRefusalIsShown() {
        openStep();
        List<String> codes = new ArrayList<>();
        // Each country code is read from the adapter in its displayed order.
        for (int i = 0; i < countries().getAdapter().getCount(); i++) {
            codes.add(((CountrySelectorAdapter) countries().getAdapter()).getItem(i).getCode());
        }
        assertEquals(List.of("US", "BR", "CA", "MX"), codes); // the device's country first
        startScanner();
        // The message is resolved once, before polling.
        String licence = step.getString(IdScannerProvider.IdScannerError.LICENSE.getErrorTitle());
        // the alert comes 300 ms after the refusal
        SignedInApp.waitFor(() -> {
            // Each poll moves the clock forward 100 ms, so the alert shows up after about three
            // polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shows(ShadowDialog.getLatestDialog(), licence);
        });
    }

    @Test
    public void readableFrontAndBackAreSubmitted() throws Exception {
        openStep();
        startScanner();
        captureBoth(true);
        // The step finishing marks the end of submission, and the server is then checked for both
        // images.
        SignedInApp.waitFor(step::isFinishing);
        assertNotNull(server.submittedValue(FRONT));
        assertNotNull(server.submittedValue(BACK));
    }

    @Test
    public void failedChecksOfferUseAnywayFromTheThird() throws Exception {
        openStep();
        startScanner();
        for (int attempt = 1; attempt <= 3; attempt++) {
            if (attempt > 1) {
                // Retry restarts the scanner, so the test waits again for its instructions before
                // the next capture.
                step.findViewById(R.id.id_scan_failure_action_retry_positive).performClick();
                waitForScanner();
            }
            captureBoth(false);
            // The failure screen's button exists only once the readability check has come back.
            SignedInApp.waitFor(() -> step.findViewById(R.id.id_scan_failure_action_use_image) != null);
            // The use-anyway button stays GONE after the first and second failures and becomes
            // VISIBLE on the third.
            assertEquals(attempt == 3 ? View.VISIBLE : View.GONE, step.findViewById(R.id.id_scan_failure_action_use_image).getVisibility());
        }
        step.findViewById(R.id.id_scan_failure_action_use_image).performClick();
        SignedInApp.waitFor(() -> server.submittedValue(FRONT) != null && server.submittedValue(BACK) != null);
    }

    @Test
    public void submitApiTakesEncodedDocumentOnlyWithItsToken() throws Exception {
        // One blank 800 by 500 bitmap serves as both sides.
        Bitmap side = Bitmap.createBitmap(800, 500, Bitmap.Config.ARGB_8888);
        List<InputAttribute> inputs = List.of(new InputAttribute.StringAttribute("core.firstname", "Jane"),
                new InputAttribute.IdDocumentImage("identity_assurance.document_verification.americas.document_type", side, side, true, IdDocumentType.DriversLicense, "BR"));
        List<Object> answers = new ArrayList<>();
        // The wrong token is sent first. The wait expects one answer after it and two after the
        // right token, so answers keeps the order of the tokens.
        for (String token : new String[]{"other-token", "local-submit-token"}) {
            new SubmitApiClient(ApiEnvironment.EvidentEnvironments.getProduction()).submitRequest(inputs, token, new SubmitApi.SubmitAttributeResult() {
                @Override
                public void success() {
                    answers.add("success");
                }

                @Override
                public void error(Exception error) {
                    answers.add(error);
                }
            });
            SignedInApp.waitFor(() -> answers.size() == (token.startsWith("other") ? 1 : 2));
        }
        assertTrue(answers.get(0) instanceof SubmitApi.ApiError.Unauthorized);
        assertEquals("success", answers.get(1));
    }

    private Spinner countries() {
        return step.findViewById(R.id.id_scan_config_country_selector);
    }

    /** Picks Brazil and goes on with a driver's licence. */
    private void startScanner() {
        // Index 1 is BR, following the order asserted in the listing test.
        countries().setSelection(1);
        // Continue becomes enabled only after the selection has been processed.
        SignedInApp.waitFor(() -> step.findViewById(R.id.id_country_selection_action_continue).isEnabled());
        step.findViewById(R.id.id_country_selection_action_continue).performClick();
        waitForScanner();
    }

    /** Waits until the scanner key has come and the scanner asks for the front. */
    private void waitForScanner() {
        // The instructions view must both exist and hold text before the scanner counts as ready.
        SignedInApp.waitFor(() -> step.findViewById(R.id.id_scanner_instructions) != null
                && ((TextView) step.findViewById(R.id.id_scanner_instructions)).length() > 0);
    }

    /** Next, the capture SDK's front; Next twice, its back; Next sends both to the readability check. */
    private void captureBoth(boolean readable) throws Exception {
        next();
        captured(IdDocumentType.DocumentSide.Front, readable);
        // The second Next moves past the front; the third starts the capture of the back.
        next();
        next();
        captured(IdDocumentType.DocumentSide.Back, readable);
        next();
    }

    /** Presses Next; its click listener takes one click per main-looper turn. */
    private void next() {
        step.findViewById(R.id.id_scanner_action_next_step).performClick();
        // Idling after each click lets the listener accept the next one.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the step the capture SDK's answer: a JPEG (textured, or blank white) named in its result extras. */
    private void captured(IdDocumentType.DocumentSide side, boolean readable) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(step).getNextStartedActivityForResult();
        // The step is expected to start the capture SDK with this request code.
        assertEquals(836, started.requestCode);
        assertEquals(CaptureSdkRootActivity.class.getName(), started.intent.getComponent().getClassName());
        BufferedImage photo = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        // A fixed seed gives the same texture on every run. Each pixel is a grey from 0x3c3c3c to
        // 0xbbbbbb, so every channel lies between 60 and 187, while the unreadable photo is all
        // white.
        Random random = new Random(1);
        for (int y = 0; y < 600; y++) {
            for (int x = 0; x < 800; x++) {
                photo.setRGB(x, y, readable ? 0x3c3c3c + 0x010101 * random.nextInt(128) : 0xffffff);
            }
        }
        // Each side gets its own file, named after the side.
        File jpeg = new File(step.getFilesDir(), "capture-" + side + ".jpg");
        ImageIO.write(photo, "jpg", jpeg);
        boolean front = side == IdDocumentType.DocumentSide.Front;
        Intent result = new Intent()
                .putExtra("eid_result_images", new EidResultImageFilePaths(front ? jpeg.getPath() : null, front ? null : jpeg.getPath()))
                .putExtra("eid_capture_parameter", new CaptureParameters(IdDocumentType.DriversLicense, side, "BR"));
        // The result is delivered as the reply to the recorded start, as the capture SDK would
        // send it.
        shadowOf(step).receiveResult(started.intent, Activity.RESULT_OK, result);
    }

    private static boolean shows(Dialog dialog, String text) {
        // No dialog has been shown yet while this is null, so the check returns false.
        return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null;
    }

    /**
     * The search is depth-first and returns the first TextView whose text equals the given string.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

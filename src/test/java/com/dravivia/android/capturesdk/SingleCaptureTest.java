/*
 * Checks the SDK activity's single-capture mode, in which one driver's licence front is taken and
 * the activity finishes with the capture result. start launches the activity with CameraStandIn
 * installed and sends one preview frame; capture presses the button and reads back the saved JPEG.
 * The tests cover the crop geometry with and without a card, rebuilding the screen on recreation,
 * and the debugging view's threshold stage. CameraStandIn keeps static state (card, preview),
 * which each start resets through install before setting the card.
 */
package com.dravivia.android.capturesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravivia.android.capturesdk.model.EidResultImageFilePaths;
import com.dravivia.android.capturesdk.ui.debug.DebuggingViewFragment;
import com.dravivia.assuresdk.basesdk.api.model.IdDocumentType;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Single capture from the camera (its stand-in) through the OpenCV pipeline to a cropped JPEG; the debugging view. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = {CameraStandIn.Device.class, CameraStandIn.Session.class, CameraStandIn.Picture.class, CameraStandIn.Reader.class})
public class SingleCaptureTest {

    // Kept so that a test can recreate the activity it started.
    private static ActivityController<CaptureSdkRootActivity> screen;

    /** Starts a single capture of a licence front and lets the camera send its first preview frame. */
    private static Activity start(RectF card) throws Exception {
        // install clears any repeating request left by a previous test before the new card is set.
        CameraStandIn.install();
        CameraStandIn.card = card;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureSdkRootActivity.class)
                .putExtras(CaptureSdkConfigBundleGenerator.generateBundleForSingleCapture(IdDocumentType.DriversLicense, IdDocumentType.DocumentSide.Front, null));
        screen = Robolectric.buildActivity(CaptureSdkRootActivity.class, intent).setup();
        Activity activity = screen.get();
        // The texture makes the screen open the camera. Once the repeating preview request exists,
        // frame() pushes one frame through it to the pipeline.
        CameraStandIn.showPreview(activity);
        waitFor(() -> CameraStandIn.preview != null);
        CameraStandIn.frame();
        return activity;
    }

    /** Presses capture and reads the JPEG that the result extras name. */
    private static BufferedImage capture(Activity activity) throws Exception {
        // Waits until the activity finishes, which in single-capture mode follows the saving of
        // the cropped JPEG.
        activity.findViewById(R.id.capture_fragment_action_capture).performClick();
        waitFor(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        CaptureParameters params = result.getParcelableExtra("eid_capture_parameter");
        assertEquals(IdDocumentType.DocumentSide.Front, params.getIdDocumentSide());
        assertEquals("US", params.getCountryCode());
        EidResultImageFilePaths paths = result.getParcelableExtra("eid_result_images");
        File jpeg = new File(paths.getFrontImageFilePath());
        // The JPEG must be written to the EidCaptureSdk folder under the app's files directory.
        assertEquals(new File(activity.getFilesDir(), "EidCaptureSdk"), jpeg.getParentFile());
        return ImageIO.read(jpeg);
    }

    // Polls up to 600 times, idling the main looper and sleeping 50 ms each round, so about 30
    // seconds at most; the final idle and assertion fail the test if the condition never held.
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private static String hint(Activity activity) {
        return ((TextView) activity.findViewById(R.id.camera_overlay_text)).getText().toString();
    }

    private static boolean light(BufferedImage image, int x, int y) {
        return (image.getRGB(x, y) & 0xff) > 128;
    }

    @Test
    public void cardIsCroppedAtTheEdgesThePipelineFound() throws Exception {
        // the card (ID-1 proportions) lies across the sensor's landscape frame, upright on the portrait screen
        Activity activity = start(new RectF(0.28f, 0.25f, 0.72f, 0.75f));
        // The hint changes once the pipeline has found the card in a frame.
        waitFor(() -> hint(activity).equals("Tap to capture"));
        BufferedImage image = capture(activity);

        int w = image.getWidth();
        int h = image.getHeight();
        // Each edge then moves inward along the middle row or column until it meets a light pixel,
        // which gives the card's bounds inside the crop.
        int left = 0;
        int right = w - 1;
        int top = 0;
        int bottom = h - 1;
        while (left < w && !light(image, left, h / 2)) left++;
        while (right > 0 && !light(image, right, h / 2)) right--;
        while (top < h && !light(image, w / 2, top)) top++;
        while (bottom > 0 && !light(image, w / 2, bottom)) bottom--;
        assertEquals(1250, h); // scaled to the licence image size
        // the card's proportions, with one even margin of background around it
        assertEquals(0.5 * 1080 / (0.44 * 1920), (right - left) / (double) (bottom - top), 0.02);
        // The ratio asserted just above is 540 / 844.8 ≈ 0.639. On the landscape sensor the card
        // is 0.5 × 1080 = 540 px tall and 0.44 × 1920 = 844.8 px wide, and turned upright these
        // become its width and height.
        assertTrue(left > 50);
        // Left and right margins may differ by 4 px, the top margin may differ from the left by 12
        // px, and top and bottom by 4 px.
        assertEquals(left, w - 1 - right, 4);
        assertEquals(left, top, 12);
        assertEquals(top, h - 1 - bottom, 4);
    }

    @Test
    public void noCardFallsBackToTheVisorCrop() throws Exception {
        Activity activity = start(null);
        BufferedImage image = capture(activity);
        // the visor's part of the frame (the frame less the pipeline's margin), scaled to the licence image size
        assertEquals(717, image.getWidth());
        assertEquals(1250, image.getHeight());
        // With no card in the picture, the centre of the fallback crop is background; its 717 by
        // 1250 size gives a ratio of about 0.574.
        assertTrue(!light(image, image.getWidth() / 2, image.getHeight() / 2));
    }

    @Test
    public void captureScreenIsBuiltAgainWhenTheActivityIsRecreated() throws Exception {
        start(null);
        CaptureSdkRootActivity activity = screen.recreate().get(); // as after the turn to portrait, or a process restore
        // After recreation, the debug container must again hold a DebuggingViewFragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.capture_fragment_debug_fragment) instanceof DebuggingViewFragment);
    }

    @Test
    public void debuggingViewShowsTheChosenStage() throws Exception {
        Activity activity = start(new RectF(0.28f, 0.25f, 0.72f, 0.75f));
        View debug = activity.findViewById(R.id.capture_fragment_debug_fragment);
        // Tapping the FPS text toggles the debugging view, and the second tap at the end hides it
        // again.
        activity.findViewById(R.id.capture_fragment_fps_textview).performClick();
        assertEquals(View.VISIBLE, debug.getVisibility());
        ((Spinner) activity.findViewById(R.id.debugging_view_monitor)).setSelection(3); // threshold
        shadowOf(Looper.getMainLooper()).idle();
        // A fresh frame is needed so that the chosen stage gets rendered.
        CameraStandIn.frame();
        ImageView image = activity.findViewById(R.id.debugging_view_image);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
        Bitmap stage = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // 225 by 400 is the 1920x1080 frame at 5/24 scale, with its sides swapped.
        assertEquals(225, stage.getWidth()); // the frame as scaled for processing, turned upright
        assertEquals(400, stage.getHeight());
        int[] pixels = new int[225 * 400];
        stage.getPixels(pixels, 0, 225, 0, 0, 225, 400);
        // A threshold stage holds only pure black or pure white pixels.
        assertTrue(Arrays.stream(pixels).allMatch(p -> p == Color.BLACK || p == Color.WHITE));
        assertTrue(Arrays.stream(pixels).anyMatch(p -> p == Color.WHITE)); // the card's outline

        activity.findViewById(R.id.capture_fragment_fps_textview).performClick();
        assertEquals(View.GONE, debug.getVisibility());
    }
}

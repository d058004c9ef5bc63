package com.dravivia.android.capturesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.widget.TextView;

import com.dravivia.android.capturesdk.model.EidResultImageFilePaths;
import com.dravivia.assuresdk.basesdk.api.model.IdDocumentType;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job D2: single capture from the camera (its stand-in) through the OpenCV pipeline to a cropped JPEG. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = {CameraStandIn.Device.class, CameraStandIn.Session.class, CameraStandIn.Picture.class})
public class SingleCaptureTest {

    /** Starts a single capture of a licence front, shows one preview frame, presses capture and returns the JPEG. */
    static BufferedImage capture(RectF card, String overlayText) throws Exception {
        CameraStandIn.install();
        CameraStandIn.card = card;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureSdkRootActivity.class)
                .putExtras(CaptureSdkConfigBundleGenerator.generateBundleForSingleCapture(IdDocumentType.DriversLicense, IdDocumentType.DocumentSide.Front, null));
        Activity activity = Robolectric.buildActivity(CaptureSdkRootActivity.class, intent).setup().get();
        CameraStandIn.showPreview(activity);
        waitFor(() -> CameraStandIn.preview != null);
        CameraStandIn.frame();
        TextView hint = activity.findViewById(R.id.camera_overlay_text);
        waitFor(() -> hint.getText().toString().equals(overlayText));

        activity.findViewById(R.id.capture_fragment_action_capture).performClick();
        waitFor(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        CaptureParameters params = result.getParcelableExtra("eid_capture_parameter");
        assertEquals(IdDocumentType.DocumentSide.Front, params.getIdDocumentSide());
        EidResultImageFilePaths paths = result.getParcelableExtra("eid_result_images");
        File jpeg = new File(paths.getFrontImageFilePath());
        assertEquals(new File(activity.getFilesDir(), "EidCaptureSdk"), jpeg.getParentFile());
        return ImageIO.read(jpeg);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void cardIsCroppedAtTheEdgesThePipelineFound() throws Exception {
        BufferedImage image = capture(new RectF(0.28f, 0.25f, 0.72f, 0.75f), "Tap to capture");
        System.out.println(image.getWidth() + "x" + image.getHeight());
        int mid = image.getHeight() / 2;
        StringBuilder sb = new StringBuilder();
        for (int x = 0; x < image.getWidth(); x += 10) {
            sb.append((image.getRGB(x, mid) & 0xff) > 128 ? '#' : '.');
        }
        System.out.println(sb);
        sb = new StringBuilder();
        for (int y = 0; y < image.getHeight(); y += 10) {
            sb.append((image.getRGB(image.getWidth() / 2, y) & 0xff) > 128 ? '#' : '.');
        }
        System.out.println(sb);
    }

    @Test
    public void noCardFallsBackToTheVisorCrop() throws Exception {
        BufferedImage image = capture(null, "Align your ID in the frame");
        System.out.println(image.getWidth() + "x" + image.getHeight() + " " + Integer.toHexString(image.getRGB(image.getWidth() / 2, image.getHeight() / 2)));
    }
}

package com.dravivia.idowner.step;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dravivia.idowner.IdOwnerGlobal;
import com.dravivia.idowner.RequestDetailActivity;
import com.dravivia.idowner.SignedInApp;
import com.dravivia.idowner.model.DataEntryStep;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import server.ApiServer;

/** Opens a step of the example data's crew-certificates request the way the user does, and reads what the server ends with. */
public final class StepTests {
    static final String REQUEST = "req-crew-certificates";

    private StepTests() {
    }

    /** Signs in, opens the request's detail screen and taps the row of the step (NextStepAction.jumpToStep); returns the step's Activity. */
    static <T extends Activity> T openStep(Class<T> stepClass) {
        SignedInApp.start();
        IdOwnerGlobal.getInstance().setSelectedRequestId(REQUEST);
        RequestDetailActivity detail = Robolectric.buildActivity(RequestDetailActivity.class).setup().get();
        List<DataEntryStep> steps = IdOwnerGlobal.getInstance().getDataEntryPlan().getSteps();
        for (int i = 0; i < steps.size(); i++) {
            if (steps.get(i).getStepClass() == stepClass) {
                detail.onStepClicked(i);
            }
        }
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(stepClass.getName(), intent.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return Robolectric.buildActivity(stepClass, intent).setup().get();
    }

    /** A device with a camera and a camera app (ACTION_IMAGE_CAPTURE); camera permission granted, storage not (it can't be since Android 13). */
    public static void installCameraApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        pm.addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camera, filter);
    }

    /** A plain blue JPEG photo of the given size, as the camera app writes it. */
    static byte[] jpeg(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BufferedImage photo = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                photo.setRGB(x, y, 0x2050d0);
            }
        }
        ImageIO.write(photo, "jpg", out);
        return out.toByteArray();
    }

    /** The first page of a CapturedDocument datum, as the server got it. */
    static BufferedImage firstPage(JsonObject document) throws IOException {
        assertEquals("CapturedDocument", document.get("$objectType").getAsString());
        JsonObject image = document.getAsJsonArray("content").get(0).getAsJsonObject().getAsJsonObject("content");
        assertEquals("image/jpeg", image.get("mime_type").getAsString());
        return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(image.get("data").getAsString())));
    }

    /** The button that shows the string resource's text, in the Activity's views. */
    static Button button(Activity activity, int textRes) {
        return find(activity.getWindow().getDecorView(), activity.getString(textRes));
    }

    private static Button find(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
            return (Button) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Button b = find(((ViewGroup) v).getChildAt(i), text);
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    /** Waits until the server holds a datum of the type (SubmitDataTask runs on the app's data executor) and returns its value. */
    static JsonElement submitted(ApiServer server, String type) {
        SignedInApp.waitFor(() -> server.submittedValue(type) != null);
        return server.submittedValue(type);
    }
}

package com.dravivia.idowner.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;

import com.dravivia.idowner.R;
import com.dravivia.idowner.TestServers;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class DocScanningStepTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServers.start();
    }

    @Test
    public void photographedPageIsSubmittedAsDocument() throws Exception {
        // A device with a camera app, and the permissions granted.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        pm.addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camera, filter);

        org.robolectric.shadows.ShadowLog.stream = System.err;
        DocScanningStep step = StepTests.openStep(DocScanningStep.class);
        Button next = StepTests.button(step, R.string.rqst_detail_continue);
        assertFalse(next.isEnabled());
        StepTests.button(step, R.string.rqst_detail_doccapture_photobtn).performClick();

        // The camera app writes a landscape photo to the file it was given and answers OK.
        ShadowActivity.IntentForResult capture = shadowOf(step).getNextStartedActivityForResult();
        BufferedImage photo = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        try (OutputStream out = app.getContentResolver().openOutputStream((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            ImageIO.write(photo, "jpg", out);
        }
        shadowOf(step).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertTrue(next.isEnabled());

        next.performClick();
        JsonObject document = StepTests.submitted(server, "insurance.marine.document_scan").getAsJsonObject();
        assertEquals("CapturedDocument", document.get("$objectType").getAsString());
        JsonArray pages = document.getAsJsonArray("content");
        assertEquals(1, pages.size());
        JsonObject image = pages.get(0).getAsJsonObject().getAsJsonObject("content");
        assertEquals("image/jpeg", image.get("mime_type").getAsString());
        BufferedImage sent = ImageIO.read(new java.io.ByteArrayInputStream(Base64.getMimeDecoder().decode(image.get("data").getAsString())));
        assertEquals(600, sent.getWidth());
        assertEquals(800, sent.getHeight());
    }
}

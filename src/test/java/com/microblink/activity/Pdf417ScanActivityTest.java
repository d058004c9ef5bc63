package com.microblink.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.microblink.library.R;
import com.microblink.recognizers.RecognitionResults;
import com.microblink.recognizers.blinkbarcode.pdf417.Pdf417RecognizerSettings;
import com.microblink.recognizers.blinkbarcode.pdf417.Pdf417ScanResult;
import com.microblink.recognizers.settings.RecognitionSettings;
import com.microblink.recognizers.settings.RecognizerSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Job F1: the PDF417 scan screen over the stand-in's RecognizerView. */
@RunWith(RobolectricTestRunner.class)
public class Pdf417ScanActivityTest {

    private Pdf417ScanActivity start(String licenseKey) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        RecognitionSettings settings = new RecognitionSettings();
        settings.setRecognizerSettingsArray(new RecognizerSettings[]{new Pdf417RecognizerSettings()});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Pdf417ScanActivity.class)
                .putExtra(BaseScanActivity.EXTRAS_LICENSE_KEY, licenseKey)
                .putExtra(BaseScanActivity.EXTRAS_RECOGNITION_SETTINGS, settings);
        Pdf417ScanActivity activity = Robolectric.buildActivity(Pdf417ScanActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Whether Activity.finish ran (BaseScanActivity.isFinishing also reports a finish still waiting for animations). */
    private static boolean finished(Activity activity) {
        return ReflectionHelpers.<Boolean>getField(activity, "mFinished");
    }

    @Test
    public void scannedBarcodeIsShownAndReturnedToCaller() throws Exception {
        Pdf417ScanActivity activity = start("test-key");
        assertTrue(activity.getRecognizerView().deliverBarcode("DAQ123456789"));
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("DAQ123456789", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (long end = System.currentTimeMillis() + 5000; !finished(activity) && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        assertTrue(finished(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        data.setExtrasClassLoader(RecognitionResults.class.getClassLoader());
        RecognitionResults results = data.getParcelableExtra(BaseScanActivity.EXTRAS_RECOGNITION_RESULTS);
        assertEquals("DAQ123456789", ((Pdf417ScanResult) results.getRecognitionResults()[0]).getStringData());
    }

    @Test
    public void refusedLicenceShowsInvalidLicenseAndCancels() {
        Pdf417ScanActivity activity = start("YOUR_PDF417_LICENSE_KEY");

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.InvalidLicense), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}

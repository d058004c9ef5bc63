/*
 * Runs Pdf417ScanActivity under Robolectric with a licence key and one PDF417 recognizer, and
 * feeds synthetic camera frames straight into its RecognizerView. The frames come from frame,
 * which the card-reading SDK tests reuse. Results reach the test through an AlertDialog and then
 * through the Activity's result Intent, and the main looper is idled after each step so posted UI
 * work has run before anything is checked.
 */
package com.microblink.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;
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

import java.util.Map;

/** The PDF417 scan screen over the stand-in's RecognizerView. */
@RunWith(RobolectricTestRunner.class)
public class Pdf417ScanActivityTest {

    /**
     * Builds the scan Intent with the key and settings extras the screen reads, then sets up the
     * Activity.
     */
    private Pdf417ScanActivity start(String licenseKey) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        RecognitionSettings settings = new RecognitionSettings();
        settings.setRecognizerSettingsArray(new RecognizerSettings[]{new Pdf417RecognizerSettings()});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Pdf417ScanActivity.class)
                .putExtra(BaseScanActivity.EXTRAS_LICENSE_KEY, licenseKey)
                .putExtra(BaseScanActivity.EXTRAS_RECOGNITION_SETTINGS, settings);
        Pdf417ScanActivity activity = Robolectric.buildActivity(Pdf417ScanActivity.class, intent).setup().get();
        // Idling runs work the screen posted during setup, such as showing the licence dialog,
        // before the test inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Whether Activity.finish ran (BaseScanActivity.isFinishing also reports a finish still waiting for animations). */
    private static boolean finished(Activity activity) {
        // Reads Activity's private mFinished by reflection; it becomes true only once finish
        // itself has run.
        return ReflectionHelpers.<Boolean>getField(activity, "mFinished");
    }

    /** A camera frame: a light card on a dark table, with a PDF417 barcode of the text printed on it (none for null). */
    public static Bitmap frame(String text) throws WriterException {
        // Row-major 800x600 pixels, where pixel (x, y) sits at index y * 800 + x.
        int[] argb = new int[800 * 600];
        for (int y = 0; y < 600; y++) {
            for (int x = 0; x < 800; x++) {
                // The light card covers x 186 to 613 and y 165 to 434, which is 428 by 270 pixels
                // centred on (400, 300), over a near-black table.
                argb[y * 800 + x] = x >= 186 && x < 614 && y >= 165 && y < 435 ? 0xffd8d8d0 : 0xff202020;
            }
        }
        if (text != null) {
            // A zero margin leaves the quiet zone out of the matrix, so the light card around the
            // code serves as that zone.
            BitMatrix code = new PDF417Writer().encode(text, BarcodeFormat.PDF_417, 380, 180, Map.of(EncodeHintType.MARGIN, 0));
            // Centres the code on the card using the matrix's own size: a 380-wide matrix would
            // start at x = 400 - 190 = 210, inside the card's left edge at 186.
            int left = 400 - code.getWidth() / 2;
            int top = 300 - code.getHeight() / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    // Only set modules are painted dark, so the gaps between them keep the card
                    // colour.
                    if (code.get(x, y)) {
                        argb[(top + y) * 800 + left + x] = 0xff101010;
                    }
                }
            }
        }
        return Bitmap.createBitmap(argb, 800, 600, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void scannedBarcodeIsShownAndReturnedToCaller() throws Exception {
        Pdf417ScanActivity activity = start("test-key");
        assertTrue(activity.getRecognizerView().deliverFrame(frame(null)));
        shadowOf(Looper.getMainLooper()).idle();
        // The empty frame is idled through first, so no dialog here means that frame yielded no
        // result.
        assertNull("a frame without a barcode gives no result", ShadowAlertDialog.getLatestDialog());
        assertTrue(activity.getRecognizerView().deliverFrame(frame("DAQ123456789")));
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog's message is the decoded barcode text itself.
        assertEquals("DAQ123456789", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The Activity can finish after the dialog click has returned, so this polls every 50 ms
        // for up to five seconds instead of checking once.
        for (long end = System.currentTimeMillis() + 5000; !finished(activity) && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        assertTrue(finished(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        // The extra's Parcelable can only be read back with a class loader that knows
        // RecognitionResults.
        data.setExtrasClassLoader(RecognitionResults.class.getClassLoader());
        RecognitionResults results = data.getParcelableExtra(BaseScanActivity.EXTRAS_RECOGNITION_RESULTS);
        // The first recognizer result holds the same string that was encoded into the frame.
        assertEquals("DAQ123456789", ((Pdf417ScanResult) results.getRecognitionResults()[0]).getStringData());
    }

    @Test
    public void refusedLicenceShowsInvalidLicenseAndCancels() {
        // This placeholder key is refused during start, with no frame delivered at all.
        Pdf417ScanActivity activity = start("YOUR_PDF417_LICENSE_KEY");

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.InvalidLicense), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the invalid-licence dialog cancels the scan and closes the screen.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}

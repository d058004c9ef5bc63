/*
 * Drives one capture flow end to end under Robolectric and checks the result intent. TestServers
 * supplies the country list, and CameraStandIn acts as a back camera whose pictures show a light
 * card in the middle of the frame. The test walks through the picker, the pre-capture screen, the
 * camera and the post-capture preview, then submits. After each UI step the main looper is idled,
 * or waitFor polls, so that posted work finishes before the next assertion.
 */
package com.dravivia.android.capturesdk;

import static com.dravivia.android.capturesdk.SingleCaptureTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravivia.android.capturesdk.adapter.EidCountryPickerAdapter;
import com.dravivia.android.capturesdk.model.EidResultImageFilePaths;
import com.dravivia.android.capturesdk.ui.EidCaptureSdkCountryPicker;
import com.dravivia.android.capturesdk.ui.EidCaptureSdkDocumentPicker;
import com.dravivia.assuresdk.basesdk.api.ApiEnvironment;
import com.dravivia.assuresdk.basesdk.api.model.IdDocumentRegion;
import com.dravivia.assuresdk.basesdk.api.model.IdDocumentType;
import com.dravivia.idowner.TestServers;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Document and country picker (countries from the replacement submit API), pre-capture, capture, post-capture, submit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = {CameraStandIn.Device.class, CameraStandIn.Session.class, CameraStandIn.Picture.class, CameraStandIn.Reader.class})
public class CaptureFlowTest {

    @Test
    public void pickerCountriesFollowRegionThenCaptureAndSubmit() throws Exception {
        // The servers start before the activity so that the country list it fetches has somewhere
        // to come from.
        TestServers.start();
        CameraStandIn.install();
        // The card covers 44% of the sensor frame's width and 50% of its height, centred.
        CameraStandIn.card = new RectF(0.28f, 0.25f, 0.72f, 0.75f);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureSdkRootActivity.class).putExtras(CaptureSdkConfigBundleGenerator
                .generateBundleWithConfigurationParameters(new ApiEnvironment("dev"), null, IdDocumentRegion.Oceania, null, null));
        // setup() takes the activity through create, start and resume.
        Activity activity = Robolectric.buildActivity(CaptureSdkRootActivity.class, intent).setup().get();

        Spinner countries = ((EidCaptureSdkCountryPicker) activity.findViewById(R.id.doc_and_country_picker_fragment_country_picker)).getPickerSpinner();
        // The adapter appears asynchronously, so the test polls for it before reading the entries.
        waitFor(() -> countries.getAdapter() != null);
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < countries.getCount(); i++) {
            codes.add(((EidCountryPickerAdapter) countries.getAdapter()).getItem(i).getCode());
        }
        assertEquals(List.of("AU", "NZ"), codes); // the server's "au" mapping for Oceania
        ((EidCaptureSdkDocumentPicker) activity.findViewById(R.id.doc_and_country_picker_fragment_document_type_picker)).getPickerSpinner().setSelection(2);
        // Index 1 is NZ in the list just asserted.
        countries.setSelection(1);
        // Lets the selection listeners run before Next is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.eid_capture_sdk_menu_action_next);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Capture the photo page of your New Zealand passport",
                ((TextView) activity.findViewById(R.id.pre_capture_fragment_header)).getText().toString());
        // Opens the capture screen for the front side.
        activity.findViewById(R.id.pre_capture_fragment_front_image_label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CameraStandIn.showPreview(activity);
        waitFor(() -> CameraStandIn.preview != null);
        activity.findViewById(R.id.capture_fragment_action_capture).performClick();
        waitFor(() -> activity.findViewById(R.id.post_capture_fragment_image_preview) != null
                && ((ImageView) activity.findViewById(R.id.post_capture_fragment_image_preview)).getDrawable() != null);

        // Next on the post-capture screen returns to pre-capture, where the front thumbnail must
        // now carry a tag.
        shadowOf(activity).clickMenuItem(R.id.eid_capture_sdk_menu_action_next);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((ImageView) activity.findViewById(R.id.pre_capture_fragment_front_image_preview)).getTag());
        // Submit finishes the activity; the result extras carry the capture parameters and the
        // front image path.
        shadowOf(activity).clickMenuItem(R.id.eid_capture_sdk_menu_action_submit);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        CaptureParameters params = result.getParcelableExtra("eid_capture_parameter");
        assertEquals(IdDocumentType.Passport, params.getIdDocumentType());
        assertEquals("NZ", params.getCountryCode());
        EidResultImageFilePaths paths = result.getParcelableExtra("eid_result_images");
        assertNotNull(paths.getFrontImageFilePath());
    }
}

/*
 * Drives the COVID-19 flows end to end against the local test servers. Each test starts a server,
 * signs a user in and clicks a home card, then follows the activities the app starts, using open()
 * to rebuild each one from the intent Robolectric recorded. The fixed questionnaire (Covid19Step)
 * and the configurable one (Covid19QuestionnaireStep) are answered through their views. After
 * submission the pending-status step and then the result badge are opened, and the class of the
 * badge's fragment shows which risk the server's data file assigned. Alerts are read through
 * ShadowDialog, and tearDown stops the server that each test assigns first.
 */
package com.dravivia.idowner.covid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.idowner.R;
import com.dravivia.idowner.step.StepTests;
import com.dravivia.idowner.RequestDetailActivity;
import com.dravivia.idowner.SignedInApp;
import com.dravivia.idowner.TestServers;
import com.dravivia.idowner.step.Covid19QuestionnaireStep;
import com.dravivia.idowner.step.Covid19Step;
import com.dravivia.idowner.step.RequestPendingStatusStep;
import com.dravivia.idowner.ui.covid.badge.Covid19HighRiskQuarantineBadgeFragment;
import com.dravivia.idowner.ui.covid.badge.Covid19MediumRiskBadgeFragment;
import com.dravivia.idowner.ui.covid.badge.Covid19ResultBadgeActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import server.ApiServer;

/** The COVID-19 questionnaires from their cards to the badge with the risk the server computed. */
@RunWith(RobolectricTestRunner.class)
public class CovidTest {
    /** Answers already shared, the attribute provider still at work. */
    private static final String PENDING = "{'_id':'req-covid-pending','summary':'Pending check-in','description':'d','relyingPartyId':'rp-lakeside-works',"
            + "'issuedAt':NOW,'attributeSharingAgreements':[{'_id':'asa-covid-pending','status':'idowner-accepted','fulfilment':{'status':'pending'},"
            + "'descriptionStringId':'q.covid.risk','attributeType':'health.covid_questionnaire.v1.risk_assessment.status','attributeSource':'ap-local-verify',"
            + "'dependentAttributes':[]}]}";
    /**
     * Each test assigns this before doing anything else, and tearDown stops it after every test.
     */
    private ApiServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fixedQuestionnaireReachesServerAndBadgeShowsItsRisk() throws Exception {
        // The check-in request is re-sent with a later issue time, so its card is the one the home
        // list shows.
        server = startWithCheckIn();
        Covid19Step step = openCheckIn();
        // All four yes/no questions get an answer here, so validation has only the temperature
        // left to check.
        answer(step, R.id.covid_19_step_cold_flu_symptoms_yes, R.id.covid_19_step_contact_cold_flu_symptoms_confirm_no,
                R.id.covid_19_step_confirmed_covid_no, R.id.covid_19_step_contact_confirmed_covid_case_no);
        ((TextView) step.findViewById(R.id.covid_19_step_temperature_input)).setText("98.6");
        // Once validation passes, the step starts RequestPendingStatusStep, and open() waits for
        // that intent.
        step.findViewById(R.id.covid_19_step_action_next_step).performClick();
        // The badge activity is awaited only after the pending step has been built and set up.
        open(RequestPendingStatusStep.class);
        // the data file's rule: a yes to cold or flu symptoms is medium risk
        assertTrue(badge(open(Covid19ResultBadgeActivity.class)) instanceof Covid19MediumRiskBadgeFragment);
    }

    @Test
    public void fixedQuestionnaireRefusesMissingAnswerAndTemperatureOutOfRange() throws Exception {
        server = startWithCheckIn();
        Covid19Step step = openCheckIn();
        // The fourth question, contact with a confirmed case, is left blank, so the first click
        // has to raise the validation alert even though the temperature is normal.
        answer(step, R.id.covid_19_step_cold_flu_symptoms_no, R.id.covid_19_step_contact_cold_flu_symptoms_confirm_no,
                R.id.covid_19_step_confirmed_covid_no);
        ((TextView) step.findViewById(R.id.covid_19_step_temperature_input)).setText("98.6");
        step.findViewById(R.id.covid_19_step_action_next_step).performClick();
        assertAlert(step.getString(R.string.covid_19_questionnaire_validation_error_message));

        // With the fourth answer given, only the temperature of 112 can fail validation, and the
        // same message is expected.
        answer(step, R.id.covid_19_step_contact_confirmed_covid_case_no);
        ((TextView) step.findViewById(R.id.covid_19_step_temperature_input)).setText("112");
        step.findViewById(R.id.covid_19_step_action_next_step).performClick();
        assertAlert(step.getString(R.string.covid_19_questionnaire_validation_error_message));
        assertFalse(step.isFinishing());
        // A null here means neither refused click started any activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void configurableQuestionnaireReachesServerAndBadgeShowsItsRisk() throws Exception {
        // The unmodified example data is used, and the daily check-in card starts the configurable
        // questionnaire.
        server = TestServers.start();
        clickCard(SignedInApp.start(), "Daily check-in");
        Covid19QuestionnaireStep step = open(Covid19QuestionnaireStep.class);
        // click() asserts that the button is enabled, so a disabled button fails the test instead
        // of the click being ignored without notice.
        click(step, R.id.covid_consent_action_continue);

        ((SeekBar) question(step).requireView().findViewById(R.id.covid_temperature_seek_bar)).setProgress(110); // 101.0 °F
        // The photo is required before the temperature question's continue button is pressed.
        takeThermometerPhoto(step);
        click(step, R.id.covid_temperature_action_continue);
        click(step, R.id.covid_yes_no_action_no); // cold or flu symptoms
        click(step, R.id.covid_yes_no_action_no); // the relying party's own question (its JSON schema)
        // question() idles first, so this lookup finds the fragment for the current question after
        // the previous click's transition has run.
        RecyclerView options = question(step).requireView().findViewById(R.id.covid_multiple_selection_options_listing);
        // Positions are counted from the end of the list, so the test does not depend on how many
        // options the list offers.
        clickItem(options, options.getAdapter().getItemCount() - 2); // "None of the above"
        clickItem(options, options.getAdapter().getItemCount() - 1); // continue

        open(RequestPendingStatusStep.class);
        // the data file's rule: 100.4 °F or more is high risk
        assertTrue(badge(open(Covid19ResultBadgeActivity.class)) instanceof Covid19HighRiskQuarantineBadgeFragment);
    }

    @Test
    public void badgeTimesOutWhileProviderIsPendingAndReportsErrorWhenServerIsGone() throws Exception {
        server = TestServers.start();
        // The issue time is set a minute in the future so this request sorts as the newest, and
        // single quotes become double quotes to turn the constant into valid JSON.
        server.addRequest(PENDING.replace("NOW", String.valueOf(System.currentTimeMillis() / 1000 + 60)).replace('\'', '"'));
        SignedInApp app = SignedInApp.start();
        clickCard(app, "Pending check-in");
        Covid19ResultBadgeActivity badge = open(Covid19ResultBadgeActivity.class);
        String notReady = badge.getString(R.string.covid_19_badge_error_timeout_message);
        // SystemClock here is Robolectric's clock, which moves only when the looper is told to
        // advance, so the difference measures simulated time.
        long start = SystemClock.uptimeMillis();
        SignedInApp.waitFor(() -> {
            // Each poll moves the clock 5 s forward and runs whatever falls due, so the
            // minute-long wait passes after at least twelve polls instead of in real time.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            return ShadowDialog.getLatestDialog() != null;
        });
        assertTrue(SystemClock.uptimeMillis() - start >= 60000); // the badge waits a minute
        assertAlert(notReady);
        // After a timeout the badge adds no result fragment.
        assertNull(badge.getSupportFragmentManager().findFragmentById(R.id.covid_19_badge_result_fragment_container));

        // The second half runs with no server at all.
        server.stop();
        // Resetting clears the latest dialog, so the wait below cannot end on the first half's
        // alert.
        ShadowDialog.reset();
        clickCard(app, "Pending check-in");
        badge = open(Covid19ResultBadgeActivity.class);
        // Unlike the first half, this wait does not push the clock forward, so the alert has to
        // come from the failed request rather than from the one-minute wait.
        SignedInApp.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertAlert(notReady);
    }

    /** The example data with the visitor check-in made the newest (the list shows only the newest COVID-19 request). */
    private static ApiServer startWithCheckIn() throws Exception {
        // The server already holds the example data, and this method only adds a changed copy of
        // one request to it.
        ApiServer api = TestServers.start();
        // The example file is read separately to get the check-in request as JSON.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/example-data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("requests")) {
            if (e.getAsJsonObject().get("_id").getAsString().equals("req-covid-checkin")) {
                // The issue time is a Unix time in seconds. Setting it to now plus 60 makes it
                // newer than every request in the file.
                e.getAsJsonObject().addProperty("issuedAt", System.currentTimeMillis() / 1000 + 60);
                api.addRequest(e.toString());
            }
        }
        return api;
    }

    private static Covid19Step openCheckIn() {
        clickCard(SignedInApp.start(), "Visitor check-in");
        RequestDetailActivity detail = open(RequestDetailActivity.class);
        // The Continue label is found by its text anywhere in the window's view tree.
        clickText(detail.getWindow().getDecorView(), detail.getString(R.string.rqst_detail_continue));
        return open(Covid19Step.class);
    }

    private static void clickCard(SignedInApp app, String summary) {
        // Each card is found through its adapter position after scrolling there, so a recycled
        // view showing another row is never matched. contentEquals compares the title's
        // CharSequence, which may not be a String.
        RecyclerView list = app.home().requireView().findViewById(R.id.home_request_cards_listing);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View card = list.findViewHolderForAdapterPosition(i).itemView;
            TextView title = card.findViewById(R.id.info_request_card_request_title);
            if (title != null && summary.contentEquals(title.getText())) {
                card.performClick();
                return;
            }
        }
        throw new AssertionError("No card " + summary);
    }

    /** Waits until the app starts an activity of this class, and starts it as the system would. */
    private static <T extends Activity> T open(Class<T> cls) {
        Intent[] started = new Intent[1];
        SignedInApp.waitFor(() -> {
            // This drains the started-activity queue. Any intent for another class is discarded,
            // so later calls to open() cannot find it.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    started[0] = i;
                    return true;
                }
            }
            return false;
        });
        // The activity is built with the recorded intent so it receives its extras, and setup()
        // takes it through to resumed.
        return Robolectric.buildActivity(cls, started[0]).setup().get();
    }

    private static void answer(Activity step, int... radios) {
        // performClick on a RadioButton checks it and runs its listeners, as a tap would.
        for (int id : radios) {
            ((RadioButton) step.findViewById(id)).performClick();
        }
    }

    private static Fragment question(FragmentActivity step) {
        // Idling commits pending fragment transactions, so the container holds the current
        // question's fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return step.getSupportFragmentManager().findFragmentById(R.id.covid_19_configurable_questionnaire_fragment_container);
    }

    private static void click(FragmentActivity step, int id) {
        View button = question(step).requireView().findViewById(id);
        assertTrue(button.isEnabled());
        button.performClick();
    }

    private static void clickItem(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // The idle before the click lets the scrolled row be laid out so its view holder exists;
        // the idle after it runs what the click posted.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The search is depth-first. It stops at the first match whose performClick returns true, and
     * otherwise keeps looking.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The camera app: the user grants access, photographs the thermometer and returns. */
    private static void takeThermometerPhoto(FragmentActivity step) throws Exception {
        StepTests.installCameraApp();
        question(step).requireView().findViewById(R.id.covid_temperature_photo_container).performClick();

        // Tapping the photo container started an activity for result, and that intent holds the
        // output Uri the app expects the camera to write to.
        Intent capture = shadowOf(step).getNextStartedActivityForResult().intent;
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // a file in the app's pictures folder
        // The Uri's last path segment is taken as the file name inside the app's external pictures
        // folder, so the test writes where the app will read.
        File file = new File(step.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo.getLastPathSegment());
        // The image is 64 wide and 48 high, a landscape frame.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getPath()); // taken upright: the sensor's landscape frame, tagged to turn
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The result carries no data because the photo is already at the EXTRA_OUTPUT location.
        shadowOf(step).receiveResult(capture, Activity.RESULT_OK, null);

        ImageView shown = question(step).requireView().findViewById(R.id.covid_temperature_photo);
        SignedInApp.waitFor(() -> shown.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        // 48 by 64 instead of 64 by 48 shows that the app turned the image by the 90 degrees its
        // EXIF tag asks for.
        assertEquals(48, bitmap.getWidth()); // shown upright
        assertEquals(64, bitmap.getHeight());
    }

    private static Fragment badge(Covid19ResultBadgeActivity badge) {
        // A dialog also ends the wait, so a failed load ends it at once instead of timing out; in
        // that case null is returned.
        SignedInApp.waitFor(() -> badge.getSupportFragmentManager().findFragmentById(R.id.covid_19_badge_result_fragment_container) != null
                || ShadowDialog.getLatestDialog() != null);
        return badge.getSupportFragmentManager().findFragmentById(R.id.covid_19_badge_result_fragment_container);
    }

    private static void assertAlert(String message) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // android.R.id.message is the standard message view of an AlertDialog.
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Dismissing the alert stops it from showing over the steps that follow.
        dialog.dismiss();
    }
}

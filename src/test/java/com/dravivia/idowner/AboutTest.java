/*
 * Drives the About screen of a signed-in app against a local API server. setUp seeds the profile
 * request, sets a fixed last-update time for the package, signs in and opens About through the
 * drawer's menu item. The first test reads the version rows, then uses support codes to clear the
 * shared profile data and to switch environment, confirming each in a second dialog. The second
 * test checks that an unknown code is refused, that one code copies the user's email to the
 * clipboard and that another mails the log through a chooser. enterCode and runCode both depend on
 * the wanted dialog being the latest one shown.
 */
package com.dravivia.idowner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dravivia.idowner.model.AttrData;
import com.dravivia.idowner.model.InputAttrSpecific;
import com.dravivia.idowner.ui.NavigationMenu;
import com.dravivia.idowner.ui.UI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import server.ApiServer;

/** The About screen from the drawer, and its support codes. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /**
     * Kept so the tests can ask which key shares the server holds.
     */
    private ApiServer server;
    private SignedInApp app;

    @Before
    public void setUp() throws Exception {
        server = TestServers.start();
        // Seeding the profile request gives the first test a known request, found by id through
        // AnswersTest.find, to share the name against.
        server.addRequest(AnswersTest.PROFILE_REQUEST);
        Context context = RuntimeEnvironment.getApplication();
        // The package's lastUpdateTime is set before the app starts, so the About list shows a
        // fixed time that can be compared as exact text.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).lastUpdateTime =
                new GregorianCalendar(2026, Calendar.JANUARY, 2, 10, 5, 7).getTimeInMillis();
        app = SignedInApp.start();
        ((NavigationMenu) app.activity.findViewById(R.id.root_nav_menu)).getMenu().performIdentifierAction(R.id.nav_about_evident, 0);
        SignedInApp.waitFor(() -> app.activity.findViewById(R.id.about_fragment_container).getVisibility() == View.VISIBLE);
    }

    @Test
    public void showsVersionDeletesProfileDataAndSwitchesEnvironment() throws Exception {
        List<String> shown = MyInfoTest.texts(app.activity.findViewById(R.id.about_list_view));
        // Row 0 is the version label; row 1 must match ".+-\\d+", so at least one character, a
        // final hyphen and at least one digit.
        assertEquals(app.activity.getString(R.string.about_version_number), shown.get(0));
        assertTrue(shown.toString(), shown.get(1).matches(".+-\\d+"));
        assertTrue(shown.toString(), shown.contains("10:05:07 AM, 1/2/2026")); // last updated

        // Sharing the name first gives the server a key share for core.fullname, so the
        // clear-profile code has something to remove; the next assertion checks that this
        // precondition holds.
        app.app.getApiService().submitAndShareAttributeData(AttrData.Companion.makeFullname(InputAttrSpecific.CoreFullname, "Ada", null, "Lovelace"),
                AnswersTest.find(AnswersTest.READY));
        assertFalse(server.keyShares("core.fullname").isEmpty());
        // Code 222 must ask to clear the profile. After confirming, the completion snackbar
        // appears and the server holds no key shares for the name.
        runCode("222", app.activity.getString(R.string.about_confirm_clear_profile));
        SignedInApp.waitFor(() -> snackbarShows(R.string.about_message_complete));
        assertTrue(server.keyShares("core.fullname").isEmpty());

        // Code 111's confirmation is the switch-environment format string with "Development"
        // filled in.
        runCode("111", String.format(app.activity.getString(R.string.about_confirm_switch_environment), "Development"));
        // read the stored value: AuthUtils.getEnvironment writes back what it read, and so could undo the task's switch
        SharedPreferences prefs = app.activity.getSharedPreferences("label", Context.MODE_PRIVATE);
        SignedInApp.waitFor(() -> IdOwnerApplication.Environment.DEVELOPMENT.name().equals(prefs.getString("environment", null)));
        // Pausing and resuming lets the About list be built again, and idling the main looper for
        // a second runs the posted work before the rows are read.
        app.controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shown = MyInfoTest.texts(app.activity.findViewById(R.id.about_list_view));
        // containsAll checks that the environment label and its value are both present, not that
        // they sit next to each other.
        assertTrue(shown.toString(), shown.containsAll(List.of(app.activity.getString(R.string.about_environment), "Development")));
    }

    @Test
    public void unknownCodeIsRefusedOtherCodesCopyUserIdAndMailTheLog() {
        // An unknown code shows no confirmation, so only enterCode is called before looking for
        // the refusal snackbar.
        enterCode("999");
        assertTrue(snackbarShows(R.string.about_message_unknown));

        // For code 555 the confirmation's message is the user's email itself, and after
        // confirming, the clipboard's primary clip holds that same text.
        runCode("555", app.user.getEmail());
        ClipboardManager clipboard = (ClipboardManager) app.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        SignedInApp.waitFor(() -> clipboard.hasPrimaryClip());
        assertEquals(app.user.getEmail(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        runCode("706", app.activity.getString(R.string.about_confirm_send_log));
        // peek waits without taking the intent, so getNextStartedActivity can take it next: a
        // chooser wrapping an ACTION_SEND intent.
        SignedInApp.waitFor(() -> shadowOf(app.app).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(app.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    /**
     * Clicks the support action, types the code into the dialog's input found by
     * UI.Ids.SupportActionInputId and presses OK. The trailing waitFor has a condition that is
     * already true; callers depend on this step before they read the latest dialog or snackbar.
     */
    private void enterCode(String code) {
        app.activity.findViewById(R.id.about_support_action).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(UI.Ids.SupportActionInputId)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInApp.waitFor(() -> true);
    }

    /** Enters the code, checks the confirmation's message and confirms. */
    private void runCode(String code, String message) {
        enterCode(code);
        // After enterCode, the latest dialog is the confirmation, not the code dialog.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Searches every visible text under the content view, so a matching TextView anywhere counts,
     * not only one inside a snackbar.
     */
    private boolean snackbarShows(int message) {
        return MyInfoTest.texts(app.activity.findViewById(android.R.id.content)).contains(app.activity.getString(message));
    }
}

/*
 * Starts LauncherActivity signed out and checks that startup recorded Update1's version, that all
 * three sign-in lines show their provider names, and that the info button opens the about URL with
 * ACTION_VIEW.
 */
package com.dravivia.idowner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dravivia.idowner.register.AuthUtils;
import com.dravivia.idowner.update.updates.Update1;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app starts through its Application and LauncherActivity shows the sign-in chooser. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void startShowsSignInChooserAndInfoOpensAbout() {
        // Signing out first means the launcher starts with no signed-in user.
        FirebaseAuth.getInstance().signOut();
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Idling the main looper runs the posted startup work before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // The version that AuthUtils stored must equal Update1.VERSION.
        assertEquals(Update1.VERSION, AuthUtils.getVersionUpdatedTo(activity));
        assertEquals("Facebook", ((TextView) activity.findViewById(R.id.launcher_login_facebook_line_two)).getText().toString());
        assertEquals("Google", ((TextView) activity.findViewById(R.id.launcher_login_google_line_two)).getText().toString());
        assertEquals("E-mail", ((TextView) activity.findViewById(R.id.launcher_login_email_line_two)).getText().toString());

        activity.findViewById(R.id.launcher_action_info).performClick();
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, info.getAction());
        assertEquals(activity.getString(R.string.url_about), info.getDataString());
    }
}

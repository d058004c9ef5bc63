/*
 * Drives the app's sign-in screens under Robolectric, from the launcher's buttons through the
 * e-mail screen or the Google and Facebook answers, and checks that the launcher finishes after
 * starting RootActivity for the expected user and provider. Each test starts signed out with a
 * fresh address. Accounts are prepared directly on the FirebaseAuth instance, and the screens then
 * meet them. Screens are moved through their lifecycle by hand, and results are handed back in the
 * order Android uses: restart, deliver the result, then resume. After every action the looper is
 * advanced with idle so posted and delayed work runs.
 */
package com.dravivia.idowner.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dravivia.idowner.IdOwnerApplication;
import com.dravivia.idowner.LauncherActivity;
import com.dravivia.idowner.R;
import com.dravivia.idowner.RootActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.UUID;

/** Each way of signing in, from LauncherActivity to RootActivity started for the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The default instance the app also signs in with; tests create, verify and reset accounts on
     * it before opening any screen.
     */
    private final FirebaseAuth auth = FirebaseAuth.getInstance();
    /**
     * A new address per test, "u" plus the first eight characters of a random UUID, so an account
     * made by one test is not met by another.
     */
    private final String email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    private ActivityController<LauncherActivity> launcher;
    /**
     * The Intent the launcher started for the e-mail screen; returnToLauncher hands the result
     * back against this same Intent, so openEmailScreen must have run first.
     */
    private Intent emailScreen;
    /**
     * Kept so a test can stop and restart the e-mail screen, as when the user leaves for the mail
     * app.
     */
    private ActivityController<LoginActivity> loginScreen;

    @Before
    public void setUp() {
        // Signing out first means a sign-in left over from an earlier test cannot reach the new
        // launcher.
        auth.signOut();
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        // Lets work the launcher posted during setup run before a test clicks anything.
        idle(100);
    }

    @After
    public void tearDown() {
        // The launcher is registered as a listener on the shared auth instance; left there, it
        // would still react to sign-ins made by later tests.
        auth.removeAuthStateListener(launcher.get());
    }

    @Test
    public void emailSignUpWaitsForVerificationThenStartsRoot() {
        // signUp leaves the screen waiting for the new address to be verified.
        LoginActivity login = signUp();

        assertTrue(login.findViewById(R.id.resendBtn).isShown());
        // Twelve seconds of looper time pass without verification, and the screen must stay open.
        idle(12000);
        assertFalse(login.isFinishing());
        // Once the address is verified, the screen has to notice it by itself within the next
        // twelve seconds and finish.
        assertTrue(auth.verifyEmail(email));
        idle(12000);
        assertTrue(login.isFinishing());
        // The user came from an e-mail sign-up, so the first provider is "password".
        assertRootStartedFor(returnToLauncher(login), "password");
    }

    @Test
    public void verificationDoneInTheMailAppIsSeenOnReturn() {
        LoginActivity login = signUp();

        // The screen is stopped while the address is verified, and must notice the verification
        // after it is restarted and resumed.
        loginScreen.pause().stop();
        assertTrue(auth.verifyEmail(email));
        idle(12000);
        loginScreen.restart().resume();
        idle(12000);
        assertTrue(login.isFinishing());
        assertEquals(LoginActivity.RESULT_SIGNED_IN, shadowOf(login).getResultCode());
    }

    @Test
    public void emailSignInAfterPasswordResetStartsRoot() {
        // The account exists and is verified before the screen opens, so entering its address
        // leads to the password field and the forgot-password action.
        auth.createUserWithEmailAndPassword(email, "oldpass1");
        auth.getCurrentUser().sendEmailVerification();
        auth.verifyEmail(email);
        auth.signOut();
        idle(100);

        LoginActivity login = openEmailScreen();
        type(login, R.id.emailInput, email);
        next(login);
        // With the address known, the screen sends a password reset and confirms it in a dialog.
        login.findViewById(R.id.login_action_forgotpassword).performClick();
        idle(100);
        assertEquals(login.getString(R.string.login_signin_message_resetpasswordsent_message), dialogMessage());
        // Sets the new password that the user then types on the screen.
        assertTrue(auth.resetPassword(email, "newpass1"));

        type(login, R.id.passwordInput, "newpass1");
        next(login);
        // The screen finishes with RESULT_SIGNED_IN, which the launcher turns into starting
        // RootActivity.
        assertEquals(LoginActivity.RESULT_SIGNED_IN, shadowOf(login).getResultCode());
        assertRootStartedFor(returnToLauncher(login), "password");
    }

    @Test
    public void googleSignInStartsRoot() {
        // The launcher starts Google's sign-in screen for a result itself, with no e-mail screen
        // in between.
        launcher.get().findViewById(R.id.launcher_action_login_google).performClick();
        answerGoogle(shadowOf(launcher.get()).getNextStartedActivityForResult());
        assertRootStartedFor(launcher.get(), "google.com");
    }

    @Test
    public void facebookSignInStartsRoot() {
        launcher.get().findViewById(R.id.launcher_action_login_facebook).performClick();
        ShadowActivity.IntentForResult request = shadowOf(launcher.get()).getNextStartedActivityForResult();
        // The launcher must start the Facebook login under LoginManager.REQUEST_CODE; the answer
        // then carries only the address.
        assertEquals(LoginManager.REQUEST_CODE, request.requestCode);
        receive(request.intent, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_EMAIL, email));
        assertRootStartedFor(launcher.get(), "facebook.com");
    }

    @Test
    public void emailOfGoogleAccountHandsOverToGoogleSignIn() {
        // Signing in once with a Google credential registers the address with Google as its
        // provider; signing out then lets the e-mail screen meet it as an existing address.
        auth.signInWithCredential(GoogleAuthProvider.getCredential(email, null));
        auth.signOut();
        idle(100);

        LoginActivity login = openEmailScreen();
        type(login, R.id.emailInput, email);
        next(login);
        // Instead of asking for a password, the screen says in a dialog that the address belongs
        // to Google sign-in.
        assertEquals(login.getString(R.string.login_email_error_google), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // Accepting the dialog finishes the screen with RESULT_REQUEST_GOOGLE, and the launcher
        // answers that by starting Google sign-in itself.
        assertEquals(LoginActivity.RESULT_REQUEST_GOOGLE, shadowOf(login).getResultCode());

        LauncherActivity activity = returnToLauncher(login);
        answerGoogle(shadowOf(activity).getNextStartedActivityForResult());
        assertRootStartedFor(activity, "google.com");
    }

    @Test
    public void emailScreenRefusesMalformedAddressEmptyFieldsAndWrongPassword() {
        auth.createUserWithEmailAndPassword(email, "rightpw1");
        auth.signOut();
        idle(100);
        LoginActivity login = openEmailScreen();
        // Continue is off while the address field is empty.
        assertFalse(login.findViewById(R.id.login_action_continue).isEnabled());

        // An address with two '@' signs is refused with a dialog when Continue is pressed.
        type(login, R.id.emailInput, "bad@@example.com");
        next(login);
        assertEquals(login.getString(R.string.login_invalid_email), dialogMessage());

        type(login, R.id.emailInput, email);
        next(login);
        // A known address moves on to the password field, where Continue is off again while the
        // field is empty.
        assertFalse(login.findViewById(R.id.login_action_continue).isEnabled());
        // performClick calls the click listener even on a disabled view, so the empty password
        // still reaches validation, which reports the 6 to 120 character range on the field.
        next(login);
        assertEquals(String.format(login.getString(R.string.login_pwd_validation), 6, 120),
                ((TextInputLayout) login.findViewById(R.id.passwordInput)).getError().toString());

        type(login, R.id.passwordInput, "wrongpw1");
        next(login);
        // A wrong password gives a dialog, keeps the screen open and leaves nobody signed in.
        assertEquals(login.getString(R.string.login_signin_error_invalidpassword), dialogMessage());
        assertFalse(login.isFinishing());
        assertEquals(null, auth.getCurrentUser());
    }

    /** Presses the launcher's E-mail button and runs the screen it starts, the launcher going to the background. */
    private LoginActivity openEmailScreen() {
        launcher.get().findViewById(R.id.launcher_action_login_email).performClick();
        emailScreen = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), emailScreen.getComponent().getClassName());
        // The launcher is stopped as Android would stop it when the e-mail screen covers it;
        // returnToLauncher restarts it from this state.
        launcher.pause().stop();
        // Built from the launcher's own Intent, so the screen gets whatever extras the launcher
        // put in it.
        loginScreen = Robolectric.buildActivity(LoginActivity.class, emailScreen).setup();
        LoginActivity login = loginScreen.get();
        idle(100);
        return login;
    }

    /** Signs up a new address with a password on the e-mail screen, which then waits for its verification. */
    private LoginActivity signUp() {
        LoginActivity login = openEmailScreen();
        type(login, R.id.emailInput, email);
        next(login);
        // A new address is asked for a password twice, and the second Continue creates the
        // account.
        type(login, R.id.passwordInput, "secret123");
        type(login, R.id.passwordInputAgain, "secret123");
        next(login);
        return login;
    }

    /** Hands the finished LoginActivity's result back to the launcher as it comes to the front again. */
    private LauncherActivity returnToLauncher(LoginActivity login) {
        // Only a finished screen has a result to hand back.
        assertTrue(login.isFinishing());
        launcher.restart();
        // The result reaches the launcher between restart and resume, as on a device; only the
        // code is passed, with null data.
        shadowOf(launcher.get()).receiveResult(emailScreen, shadowOf(login).getResultCode(), null);
        launcher.resume();
        idle(100);
        return launcher.get();
    }

    /** The Google sign-in screen, request code 101, picks the test's account. */
    private void answerGoogle(ShadowActivity.IntentForResult request) {
        assertEquals(101, request.requestCode);
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, request.intent.getAction());
        // The request must carry Google's sign-in action, and the answer carries only the test's
        // address.
        receive(request.intent, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, email));
    }

    /**
     * Delivers an answer from another app's screen: the launcher is paused, stopped and restarted
     * as if that screen had covered it, gets the result, then resumes and runs its posted work.
     */
    private void receive(Intent request, int resultCode, Intent data) {
        launcher.pause().stop().restart();
        shadowOf(launcher.get()).receiveResult(request, resultCode, data);
        launcher.resume();
        idle(100);
    }

    private void assertRootStartedFor(LauncherActivity activity, String provider) {
        // Checks the launcher's last act: RootActivity started, the launcher finishing, and the
        // app's signed-in user having the test's address with the given provider first in its
        // provider list.
        Intent root = shadowOf(activity).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), root.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        IdOwnerApplication app = (IdOwnerApplication) activity.getApplication();
        assertEquals(email, app.getFirebaseUser().getEmail());
        assertEquals(provider, app.getFirebaseUser().getProviderData().get(0).getProviderId());
    }

    /**
     * Sets the text of the field inside the TextInputLayout, then runs posted work so listeners
     * that switch Continue on or off have acted.
     */
    private static void type(Activity activity, int inputId, String text) {
        ((TextInputLayout) activity.findViewById(inputId)).getEditText().setText(text);
        idle(100);
    }

    private static void next(Activity activity) {
        activity.findViewById(R.id.login_action_continue).performClick();
        idle(100);
    }

    /**
     * android.R.id.message is the message view of the platform's alert dialog layout, so this
     * reads the body of whichever dialog opened last.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Moves the main looper's clock forward by millis and runs the tasks due by then, including
     * delayed ones.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}

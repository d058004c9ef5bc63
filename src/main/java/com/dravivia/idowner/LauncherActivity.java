/*
 * Runs the sign-in screen. It offers Facebook, Google and email login, turns a Facebook or Google
 * result into a Firebase credential, and then waits for Firebase's auth-state callback to decide
 * when the user is in. The activity listens for auth changes between onStart and onStop. The first
 * qualifying callback stores the user and profile picture on the application object, tags crash
 * reports, starts RootActivity and finishes. Results of sign-in screens come back through
 * onActivityResult, which routes by request code to Google, to the email screen's outcome, or to
 * Facebook's callback manager. A spinner dialog covers the wait between submitting a credential
 * and the outcome.
 */
package com.dravivia.idowner;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.attributesharinglibs.clientcertificate_android.EvidentKeyServices;
import com.dravivia.idowner.register.AuthUtils;
import com.dravivia.idowner.register.LoginActivity;
import com.dravivia.idowner.utils.LocaleUtils;
import com.dravivia.logging.SecureLogger;
import com.dravivia.utils.Utilities;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.crashes.Crashes;
import com.microsoft.appcenter.distribute.Distribute;
import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.LoggerManager;

import java.util.Arrays;

import javax.inject.Inject;

/**
 * <h1>LauncherActivity</h1>
 * <p>
 * The LauncherActivity is used to allow the user to login to the application.  Once the user
 * is logged in, it delegates to the RootActivity and finishes.
 */
public class LauncherActivity extends AppCompatActivity implements
        FirebaseAuth.AuthStateListener,
        GoogleApiClient.OnConnectionFailedListener {

    private static final Logger L = LoggerManager.getLogger();
    /**
     * Request codes that onActivityResult matches. Any other request code is handed to Facebook's
     * callback manager.
     */
    private static final int RC_GOOGLE_SIGN_IN = 101;
    private static final int RC_SOCIALS_REQUESTED = 102;

    /**
     * Target of a successful login. It is built in onCreate so that extras from a notification
     * launch can be copied into it before onAuthStateChanged starts it.
     */
    private Intent authStateChangedIntent;
    private CallbackManager facebookCallbackMgr;
    private IdOwnerApplication app;
    /**
     * Guards against acting twice when several auth callbacks arrive. It is set by the first
     * accepted user and reset to false in each onResume.
     */
    private boolean loggedin;
    /**
     * These six labels are filled by setLoginOptionsLabels after renderLoginScreen binds them.
     * They stay null until that bind.
     */
    @BindView(R.id.launcher_login_facebook_line_one)
    TextView facebookLoginLineOne;
    @BindView(R.id.launcher_login_facebook_line_two)
    TextView facebookLoginLineTwo;
    @BindView(R.id.launcher_login_google_line_one)
    TextView googleLoginLineOne;
    @BindView(R.id.launcher_login_google_line_two)
    TextView googleLoginLineTwo;
    @BindView(R.id.launcher_login_email_line_one)
    TextView emailLoginLineOne;
    @BindView(R.id.launcher_login_email_line_two)
    TextView emailLoginLineTwo;

    /**
     * True until the first callback without a usable user, which re-renders the login screen once;
     * later such callbacks change nothing.
     */
    private boolean checkingAuthentication = true;

    @Inject
    SecureLogger logger;

    /**
     * Shared spinner, created once in onCreate. setBusy(true) shows it; setBusy(false), finish and
     * onDestroy dismiss it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must come before the logger.d call below, because the logger field stays null
        // until it is injected.
        IdOwnerGlobal.getInstance().makeLogInjector(getClass()).inject(this);

        authStateChangedIntent = new Intent(this, RootActivity.class);

        // Clear notification only if it's not requested from notification (if extras are exist).
        if (getIntent().getExtras() == null) {
            // Our application has been just started (not from the Notification).
            // Clear any existing notification.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Runs only when the launch intent has no extras, so a launch from a notification
            // keeps the other notifications.
            notificationManager.cancelAll();
        } else {
            // Our application was called from the Notification; pass its extras on.
            authStateChangedIntent.putExtras(getIntent().getExtras());
        }

        logger.d(SecureLogger.Event.BEGIN);

        app = (IdOwnerApplication) getApplication();

        // - Facebook
        FacebookSdk.sdkInitialize(getApplicationContext());
        // The callback manager must exist before renderLoginScreen registers the Facebook callback
        // with it and before onActivityResult forwards results to it.
        facebookCallbackMgr = CallbackManager.Factory.create();

        // - Google
        //  - Configure the Google APIs options.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_client_id))
                .requestEmail()
                .build();
        // Requesting the ID token makes the signed-in account carry the token that
        // onActivityResult turns into a Firebase credential. The client is stored on the
        // application, and actionAuthGoogle reads it back from there.
        app.setGoogleSignInClient(GoogleSignIn.getClient(this, gso));

        AppCenter.start(getApplication(), getString(R.string.appcenter_id), Distribute.class, Crashes.class);

        // - Progress monitors
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.common_wait));

        // Shows the login screen right away. If the first auth callback finds no user, it is
        // rendered once more.
        renderLoginScreen();
    }

    @Override
    protected void onStart() {
        super.onStart();

        logger.d(SecureLogger.Event.BEGIN);

        // The onAuthStateChanged callback is called once the listener has been added.
        FirebaseAuth.getInstance().addAuthStateListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared on every resume, so an auth callback after the user returns to this screen can
        // navigate again.
        loggedin = false;
    }

    @Override
    protected void onStop() {
        super.onStop();

        L.d("stopping");
        // Pairs with the add in onStart, so no auth callbacks reach a stopped activity.
        FirebaseAuth.getInstance().removeAuthStateListener(this);
    }

    @Override
    public void finish() {
        // A successful sign-in finishes while the spinner from firebaseSignIn may still be
        // showing, so it is dismissed here before the window goes away.
        cleanupProgressDialog();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Also covers destruction without finish(). cleanupProgressDialog does nothing if the
        // dialog is already hidden.
        cleanupProgressDialog();
        super.onDestroy();
    }

    /**
     * Process results from the authentication provider
     *
     * @param requestCode The request code
     * @param resultCode  The result code
     * @param data        The request data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case RC_SOCIALS_REQUESTED:
                // 1: forward to Facebook, 2: forward to Google, 3: stay busy
                boolean busy = false;
                if (resultCode == 1) {
                    actionAuthFacebook();
                } else if (resultCode == 2) {
                    actionAuthGoogle();
                } else if (resultCode == 3) {
                    busy = true;
                }
                // Every result code other than 3 hides the spinner. For example, 2 launches Google
                // sign-in and then dismisses the spinner, and a cancel (0) only dismisses it.
                setBusy(busy);

                break;

            case RC_GOOGLE_SIGN_IN:
                // getResult throws ApiException when the Google sign-in failed or was cancelled,
                // and the catch below only logs its status code.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    // The Firebase credential is built from the Google ID token alone; the access
                    // token argument is null.
                    firebaseSignIn(GoogleAuthProvider.getCredential(account.getIdToken(), null));
                } catch (ApiException e) {
                    // The ApiException status code indicates the detailed failure reason.
                    e.printStackTrace();

                    // Failures are logged with their status code; the user sees no dialog and
                    // stays on the login screen.
                    logger.e(new Enum[]{SecureLogger.Message.LauncherEvent.GOOGLE_AUTH, SecureLogger.Event.FAILED},
                            new SecureLogger.Attribute(SecureLogger.LogAttributeKey.STATUS_VALUE,
                                    Integer.valueOf(e.getStatusCode())));
                }
                break;

            default:
                // All other requests will be forwarded to the Facebook login
                facebookCallbackMgr.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * This is called each time the AuthenticationState changes.
     *
     * @param fbFirebaseAuth The current authentication
     */
    @Override
    public void onAuthStateChanged(@NonNull FirebaseAuth fbFirebaseAuth) {
        final FirebaseUser user = fbFirebaseAuth.getCurrentUser();

        Utilities.c.clearRetrofit();     //  Reset our services client
        // These resets and the one above run on every callback, before any check of whether a user
        // is signed in.
        EvidentKeyServices.clearSSLFactory();

        // Proceeds only for a signed-in user who has an email and at least one provider entry.
        // Anything else takes the login-screen branch below.
        if ((user != null) && (user.getEmail() != null) && !user.getProviderData().isEmpty()) {
            // - Note: it is possible to receive more than one callback when the user logs in.
            for (UserInfo profile : user.getProviderData()) {
                // Email sign in proceeds; other providers need a verified email.
                if (profile.getProviderId().equals("password") || user.isEmailVerified()) {
                    // Only the first accepted callback since the last onResume navigates. The
                    // break below then stops the provider loop. A user whose only non-password
                    // providers have an unverified email passes through the loop without
                    // navigating.
                    if (!loggedin) {
                        logger.i(new Enum[]{SecureLogger.Message.LauncherEvent.GOOGLE_AUTH, SecureLogger.Event.SUCCESS},
                                new SecureLogger.Attribute(SecureLogger.LogAttributeKey.USER_ID, user.getUid()));

                        loggedin = true;
                        // Profile picture: the Facebook one if present, otherwise the provider's photo
                        Profile userProfile = Profile.getCurrentProfile();
                        if (userProfile != null) {
                            // Asks Facebook for a 200 by 200 pixel picture URI.
                            app.setProfilePicUri(userProfile.getProfilePictureUri(200, 200));
                        } else {
                            app.setProfilePicUri(profile.getPhotoUrl());
                        }
                        app.setUser(user);

                        // Tag crash reports with the device id
                        String accountId = app.getFirebaseUser().getEmail();
                        String env = AuthUtils.getEnvironment(this).name();
                        String deviceId = AuthUtils.getCnDeviceId(this, env, accountId);
                        // Crash reports are tagged with a device id derived from the environment
                        // name and the account email, rather than with the Firebase uid.
                        FirebaseCrashlytics.getInstance().setUserId(deviceId);

                        // The intent carries any notification extras copied in onCreate. finish()
                        // also dismisses the spinner.
                        startActivity(authStateChangedIntent);
                        finish();
                        break;
                    }
                }
            }
        } else {
            // For example, the callback fired on registration with nobody signed in re-renders the
            // screen once; a later callback without a user leaves the screen as it is.
            if (checkingAuthentication) {
                checkingAuthentication = false;
                renderLoginScreen();
            }
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        logger.e(new Enum[]{SecureLogger.Message.LauncherEvent.GOOGLE_API, SecureLogger.Event.FAILED},
                new SecureLogger.Attribute(SecureLogger.LogAttributeKey.ERROR, connectionResult.getErrorMessage()));
    }


    /**
     * Shows or hides the shared spinner. For an activity that is finishing or destroyed it only
     * dismisses, because showing a dialog on a closing window can fail.
     */
    private void setBusy(boolean value) {
        if (isFinishing() || isDestroyed()) {
            cleanupProgressDialog();
        } else {
            if (value) {
                progressDialog.show();
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    private void renderLoginScreen() {
        // Prepare application for signing
        setContentView(R.layout.launcher);
        // Binding must follow setContentView, because it looks the views up in the window's
        // content. The label step below needs the bound fields.
        ButterKnife.bind(this);

        setLoginOptionsLabels();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        // - Facebook
        //  - Configure the login behavior. We use WEB_VIEW_ONLY so that Facebook logins are launched
        //    in a WebView:
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_VIEW_ONLY);
        // This callback receives the Facebook results that onActivityResult forwards through the
        // callback manager.
        LoginManager.getInstance().registerCallback(facebookCallbackMgr, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Authenticate with Google Identity provider
                AuthCredential credential = FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken());
                firebaseSignIn(credential);
            }

            @Override
            public void onCancel() {
                // Intentionally Left Blank
            }

            @Override
            public void onError(FacebookException exception) {
                // Facebook errors are only logged; no dialog is shown.
                logger.i(new Enum[]{SecureLogger.Message.LauncherEvent.FACEBOOK_SIGNIN, SecureLogger.Event.FAILED});
            }
        });
    }

    /**
     * Fills both lines of each of the three buttons. The same two format strings are used, each
     * taking one provider label, formatted with the current locale. For example, a line-one format
     * holding one %s gets "Google" substituted for the Google button.
     */
    private void setLoginOptionsLabels() {

        String formatAuthLineOne = getString(R.string.applaunch_action_signin_line_one);
        String formatAuthLineTwo = getString(R.string.applaunch_action_signin_line_two);

        String labelAuthProvider = getString(R.string.applaunch_signin_option_facebook);
        facebookLoginLineOne.setText(String.format(LocaleUtils.getCurrentLocale(this), formatAuthLineOne, labelAuthProvider));
        facebookLoginLineTwo.setText(String.format(LocaleUtils.getCurrentLocale(this), formatAuthLineTwo, labelAuthProvider));

        labelAuthProvider = getString(R.string.applaunch_signin_option_google);
        googleLoginLineOne.setText(String.format(LocaleUtils.getCurrentLocale(this), formatAuthLineOne, labelAuthProvider));
        googleLoginLineTwo.setText(String.format(LocaleUtils.getCurrentLocale(this), formatAuthLineTwo, labelAuthProvider));

        labelAuthProvider = getString(R.string.applaunch_signin_option_email);
        emailLoginLineOne.setText(String.format(LocaleUtils.getCurrentLocale(this), formatAuthLineOne, labelAuthProvider));
        emailLoginLineTwo.setText(String.format(LocaleUtils.getCurrentLocale(this), formatAuthLineTwo, labelAuthProvider));
    }

    private void firebaseSignIn(AuthCredential credential) {
        logger.d(new Enum[]{SecureLogger.Message.LauncherEvent.FIREAUTH_TOKEN, SecureLogger.Event.BEGIN});
        // On success the spinner stays up: the auth listener starts RootActivity, and finish()
        // dismisses it.
        setBusy(true);
        FirebaseAuth.getInstance().signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            Exception ex = task.getException();

                            L.e("Firebase auth failure", ex);

                            // - The message varies based on the cause.
                            int titleId = R.string.login_error;
                            int msgId = R.string.login_error_unknown;
                            if (ex != null) {
                                // A user-collision failure gets the linked-email title and
                                // message. Every other failure, including a null exception, gets
                                // the generic login error.
                                if (ex instanceof FirebaseAuthUserCollisionException) {
                                    titleId = R.string.launcher_error_emaillinked_title;
                                    msgId = R.string.launcher_error_emaillinked;
                                }
                            }

                            // The spinner is hidden before the alert appears, so the alert is not
                            // covered.
                            setBusy(false);

                            // Tell the user why there's a problem with the message
                            AlertDialog dlg = new AlertDialog.Builder(LauncherActivity.this)
                                    .setTitle(getString(titleId))
                                    .setMessage(getString(msgId))
                                    .setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create();
                            dlg.show();
                        }
                    }
                });
    }

    @OnClick(R.id.launcher_action_login_facebook)
    void actionAuthFacebook() {
        logger.d(new Enum[]{SecureLogger.Message.LauncherEvent.FACEBOOK_SIGNIN, SecureLogger.Event.BEGIN});
        // Requests the email and public_profile permissions. The result arrives in
        // onActivityResult's default branch and reaches the callback registered in
        // renderLoginScreen.
        LoginManager.getInstance().logInWithReadPermissions(this,
                Arrays.asList("email", "public_profile"));
    }

    @OnClick(R.id.launcher_action_login_google)
    void actionAuthGoogle() {
        logger.d(new Enum[]{SecureLogger.Message.LauncherEvent.GOOGLE_SIGNIN, SecureLogger.Event.BEGIN});
        // - Launch the Google sign in intent; the result arrives in onActivityResult.
        Intent signInIntent = app.getGoogleSignInClient().getSignInIntent();
        startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
    }

    @OnClick(R.id.launcher_action_login_email)
    void actionAuthEvident() {
        // The email screen returns under RC_SOCIALS_REQUESTED, and its result code 1, 2 or 3 picks
        // Facebook, Google or a busy spinner.
        startActivityForResult(new Intent(this, LoginActivity.class), RC_SOCIALS_REQUESTED);
    }

    @OnClick(R.id.launcher_action_info)
    void actionEvidentInfo() {
        // Opens the about URL from resources in whatever app handles ACTION_VIEW for it.
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.url_about)));
        startActivity(intent);
    }

    /**
     * Dismisses only a dialog that exists and is showing, so finish and onDestroy can both call
     * it.
     */
    private void cleanupProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}

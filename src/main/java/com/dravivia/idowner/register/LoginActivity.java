/*
 * Drives an email sign-in and registration flow as a small state machine (EMAIL, REGISTER, SIGNIN,
 * COMPLETE), swapping one layout per step into a single status container. The entered address is
 * looked up with Firebase Auth to pick the next step: a password sign-in form, a registration
 * form, or a dialog that sends the user back to a social provider. Text watchers only invalidate
 * the options menu, and each menu rebuild recomputes whether the toolbar action and continueButton
 * are enabled for the current state. After registration or an unverified sign-in, the COMPLETE
 * step polls the current user until its email is verified. Result codes tell the caller whether to
 * start a social sign-in or that sign-in succeeded.
 */
package com.dravivia.idowner.register;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.test.espresso.idling.CountingIdlingResource;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravivia.idowner.R;
import com.dravivia.idowner.step.Validator;
import com.dravivia.idowner.testhelper.idlingresource.EspressoGlobalIdlingResource;
import com.dravivia.idowner.utils.ImageUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.SignInMethodQueryResult;

import java.util.List;

/**
 * Implements the socials fragment listener so that its buttons end this activity with a request
 * code instead of signing in here.
 */
public class LoginActivity extends AppCompatActivity implements LoginSocialsFragment.Listener {
    /**
     * Codes start at RESULT_FIRST_USER so they never collide with RESULT_OK or RESULT_CANCELED;
     * the three values are 1, 2 and 3, and finishForResult returns them without a data Intent.
     */
    public static final int RESULT_REQUEST_FACEBOOK = Activity.RESULT_FIRST_USER;
    public static final int RESULT_REQUEST_GOOGLE = Activity.RESULT_FIRST_USER + 1;
    public static final int RESULT_SIGNED_IN = Activity.RESULT_FIRST_USER + 2;
    /**
     * These views are filled by ButterKnife.bind in onCreate, so they are null before that call;
     * they are package-private because LoginActivity_ViewBinding assigns them directly.
     */
    @BindView(R.id.login_status_content)
    FrameLayout statusContent;
    @BindView(R.id.login_socials)
    View socialsView;
    @BindView(R.id.login_action_continue)
    Button continueButton;
    @BindView(R.id.login_actionbar)
    Toolbar toolbar;

    /**
     * The current step decides the menu title, which enable check runs, how a non-next menu item
     * behaves and whether the social buttons show.
     */
    enum State {EMAIL, REGISTER, SIGNIN, COMPLETE}

    /**
     * Shared test idling resource, incremented before the async Firebase calls in handleEmailNext
     * and handleEmailSignIn and decremented in their completion listeners so UI tests wait for the
     * result.
     */
    private CountingIdlingResource countingIdlingResource = EspressoGlobalIdlingResource.getCountingIdlingResource();

    /**
     * Initial value only; onCreate moves to EMAIL again through showEmailStep.
     */
    private State state = State.EMAIL;
    /**
     * Runs the delayed verification checks on the main thread; onStop sets it to null, and
     * checkForEmailVerification posts only while it is non-null.
     */
    private Handler emailVerificationCheckHandler = new Handler(); // main thread handler

    /**
     * Social buttons stay visible on EMAIL and REGISTER and are hidden once a password sign-in or
     * the completion screen shows. Every show*Step calls this before setStatusContent, so the menu
     * rebuilt there already reads the new state.
     */
    private void setState(State state) {
        switch (state) {
            case EMAIL:
            case REGISTER:
                socialsView.setVisibility(View.VISIBLE);
                break;
            case SIGNIN:
            case COMPLETE:
            default:
                socialsView.setVisibility(View.GONE);
                break;
        }

        this.state = state;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login);

        // Must follow setContentView, because the binding looks the views up in the inflated
        // layout; showEmailStep below depends on them.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        ((LoginSocialsFragment) getSupportFragmentManager().findFragmentById(R.id.login_socials)).setListener(this);

        // Every launch starts at the email step; savedInstanceState is not used to restore a later
        // step.
        showEmailStep();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (emailVerificationCheckHandler == null) {
            emailVerificationCheckHandler = new Handler(); // main thread handler
            if (state == State.COMPLETE) {
                checkForEmailVerification(); // resume verification polling
            }
        }
    }

    @Override
    protected void onStop() {
        if (emailVerificationCheckHandler != null) {
            emailVerificationCheckHandler.removeCallbacksAndMessages(null);
        }
        emailVerificationCheckHandler = null; // stops further verification polling
        // Queued checks are removed and clearing the field stops checkForEmailVerification from
        // posting new ones; onStart resumes polling on the completion screen.
        super.onStop();
    }

    // LoginSocialsFragment.Listener interfaces
    @Override
    public void onFacebookSigninRequested() {
        finishForResult(RESULT_REQUEST_FACEBOOK);
    }

    @Override
    public void onGoogleSigninRequested() {
        finishForResult(RESULT_REQUEST_GOOGLE);
    }

    /**
     * Passes no data Intent, so the caller can tell outcomes apart only by resultCode.
     */
    private void finishForResult(int resultCode) {
        setResult(resultCode, null);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // In COMPLETE nothing is inflated, so the toolbar has no next action and
        // handleActionButtonClicked cannot be reached from the menu.
        if (state != State.COMPLETE) {
            getMenuInflater().inflate(R.menu.toolbar_action_next, menu);
            MenuItem mi = menu.findItem(R.id.toolbar_next);

            // Title and enabled state are recomputed on every invalidateOptionsMenu, which is how
            // a text edit updates both the menu item and continueButton.
            setMenuActionText(mi);
            updateActionsEnableState(mi);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item acts by state: from REGISTER or SIGNIN it goes back to the email step and
        // consumes the event, while EMAIL and COMPLETE fall back to default handling.
        if (item.getItemId() == R.id.toolbar_next) {
            handleActionButtonClicked();
        } else {
            switch (state) {
                case EMAIL:
                case COMPLETE:
                    return super.onOptionsItemSelected(item);
                case REGISTER:
                case SIGNIN:
                    showEmailStep();
                    break;
            }
        }

        return true;
    }

    /**
     * One watcher instance is attached to each step's inputs; it only triggers a menu rebuild, and
     * the actual enable logic is in updateActionsEnableState.
     */
    private TextWatcher inputValidationTrigger = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            invalidateOptionsMenu();
        }
    };

    /**
     * Replaces the whole status area, so the previous step's views and the watchers on them are
     * discarded; findViewById after this finds only the new step's views, which is why each step
     * looks its inputs up again.
     */
    private void setStatusContent(@StringRes int actionBarTitleId, @LayoutRes int contentId) {
        ActionBar bar = getSupportActionBar();
        if (null != bar) {
            bar.setTitle(getString(actionBarTitleId));
        }

        statusContent.removeAllViews();
        getLayoutInflater().inflate(contentId, statusContent);

        // rebuild the menu for the new step
        invalidateOptionsMenu();
    }

    /**
     * Entry step: shows an empty email field, points continueButton at handleEmailNext and starts
     * with it disabled.
     */
    private void showEmailStep() {
        setState(State.EMAIL);

        setStatusContent(R.string.signin_title, R.layout.signin_email);
        Drawable logo = ImageUtils.getTintedDrawable(this, R.drawable.envelope_logo_small, R.color.tint);
        ((ImageView) findViewById(R.id.signin_email_logo)).setImageDrawable(logo);

        continueButton.setText(getString(R.string.common_next));
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleEmailNext();
            }
        });
        continueButton.setEnabled(false); // assume there is no initial input

        TextInputLayout emailTIL = findViewById(R.id.emailInput);
        EditText et = emailTIL.getEditText();
        if (null != et) {
            String email = et.getText().toString();
            // A fresh field is normally empty, so the button stays disabled until later edits
            // reach updateActionsEnableState through the watcher.
            if (!TextUtils.isEmpty(email) && isValidEmail(email))
                continueButton.setEnabled(true);

            et.addTextChangedListener(inputValidationTrigger);
        }
    }

    /**
     * Registration form: the looked-up email is copied into the field, focus moves to the
     * password, and both password fields trigger re-validation on each edit.
     */
    private void showRegisterStep(final String email) {
        setState(State.REGISTER);

        setStatusContent(R.string.signin_title, R.layout.login_register);
        Drawable logo = ImageUtils.getTintedDrawable(this, R.drawable.envelope_logo_small, R.color.tint);
        ((ImageView) findViewById(R.id.register_email_logo)).setImageDrawable(logo);

        TextInputLayout emailTIL = findViewById(R.id.emailInput);
        if (null != emailTIL.getEditText()) {
            emailTIL.getEditText().setText(email);
        }

        TextInputLayout passwordTIL = findViewById(R.id.passwordInput);
        TextInputLayout passwordAgainTIL = findViewById(R.id.passwordInputAgain);
        if (null != passwordTIL.getEditText()) {
            passwordTIL.getEditText().requestFocus();
            passwordTIL.getEditText().addTextChangedListener(inputValidationTrigger);
        }
        if (null != passwordAgainTIL.getEditText()) {
            passwordAgainTIL.getEditText().addTextChangedListener(inputValidationTrigger);
        }

        continueButton.setText(getString(R.string.signin_title_create));
        // This handler uses the email captured at lookup time, while the toolbar action in
        // handleActionButtonClicked reads the field's current text.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleRegisterNext(email);
            }
        });
    }

    /**
     * Password sign-in for an address whose sign-in methods include "password"; the email field is
     * made read-only, so the toolbar path and this button submit the same address.
     */
    private void showEmailSignInStep(final String email) {
        setState(State.SIGNIN);

        setStatusContent(R.string.login_signin_title, R.layout.login_signin);
        Drawable logo = ImageUtils.getTintedDrawable(this, R.drawable.envelope_logo_small, R.color.tint);
        ((ImageView) findViewById(R.id.login_email_logo)).setImageDrawable(logo);

        TextInputLayout emailTIL = findViewById(R.id.emailInput);
        if (null != emailTIL.getEditText()) {
            emailTIL.getEditText().setText(email);
        }
        emailTIL.getEditText().setKeyListener(null); // making email non-editable

        TextInputLayout passwordTIL = findViewById(R.id.passwordInput);
        if (null != passwordTIL.getEditText()) {
            passwordTIL.getEditText().requestFocus();
            passwordTIL.getEditText().addTextChangedListener(inputValidationTrigger);
        }

        continueButton.setText(getString(R.string.login_signin_action_primary));
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleEmailSignIn(email);
            }
        });

        Button forgotPasswordButton = findViewById(R.id.login_action_forgotpassword);
        forgotPasswordButton.setBackground(new GradientDrawable());
        // The reset mail goes to the captured email, not to whatever the field shows.
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAuth.getInstance().sendPasswordResetEmail(email)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    showMessage(getString(R.string.login_signin_message_resetpasswordsent),
                                            getString(R.string.login_signin_message_resetpasswordsent_message));
                                } else {
                                    // An unknown-user failure shows the same "reset sent" message
                                    // as a success, so the user sees one outcome for both; only
                                    // other failures show the generic error.
                                    if (task.getException() instanceof FirebaseAuthInvalidUserException) {
                                        showMessage(getString(R.string.login_signin_message_resetpasswordsent),
                                                getString(R.string.login_signin_message_resetpasswordsent_message));
                                    } else {
                                        showErrorMessage(getResources().getString(R.string.login_error_unknown));
                                    }
                                }
                            }
                        });
            }
        });
    }

    /**
     * Posts a check 12000 ms later that reloads the current user and finishes the activity once
     * its email is verified; otherwise it calls this method again, so checks repeat about every 12
     * seconds plus reload time. Nothing is scheduled when no user is signed in or after onStop
     * cleared the handler. Finishing here returns RESULT_SIGNED_IN.
     */
    private void checkForEmailVerification() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (null == user) {
            return;
        }

        final FirebaseUser finalUser = user;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                finalUser.reload().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // The flag is read whether or not the reload task succeeded, so a failed
                        // reload with the flag still false just schedules another check.
                        if (finalUser.isEmailVerified()) {
                            finishForResult(RESULT_SIGNED_IN);
                        } else {
                            checkForEmailVerification();
                        }
                    }
                });
            }
        };

        if (emailVerificationCheckHandler != null) {
            emailVerificationCheckHandler.postDelayed(r, 12000);
        }
    }

    /**
     * Final screen: hides continueButton, starts verification polling, and wires the resend and
     * learn-more buttons of the freshly inflated layout.
     */
    private void showCompleteStep() {
        setState(State.COMPLETE);
        setStatusContent(R.string.signin_title, R.layout.login_complete);
        continueButton.setVisibility(View.GONE);

        // check email verification status thru polling
        checkForEmailVerification();

        ((Button) findViewById(R.id.resendBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FirebaseUser u = FirebaseAuth.getInstance().getCurrentUser();
                if (null != u) {
                    // Sends a new verification mail to the signed-in user; the toast below appears
                    // whether or not a user was found.
                    u.sendEmailVerification();
                }

                Toast.makeText(LoginActivity.this,
                        LoginActivity.this.getResources().getString(R.string.login_resend_complete),
                        Toast.LENGTH_SHORT).show();
            }
        });

        ((Button) findViewById(R.id.learnMoreBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the URL stored in a string resource with ACTION_VIEW, leaving the choice
                // of app to the system.
                startActivity(new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse(LoginActivity.this.getResources().getString(R.string.url_about))));
            }
        });
    }

    private void showErrorMessage(String message) {
        showMessage(getString(R.string.login_error), message);
    }

    /**
     * The dialog has no buttons; AlertDialog is cancelable by default, so it is closed with back.
     */
    private void showMessage(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .create()
                .show();
    }

    /**
     * Shown when the address belongs to a Google or Facebook account; OK finishes with
     * RESULT_REQUEST_GOOGLE or RESULT_REQUEST_FACEBOOK, so the caller starts that sign-in.
     */
    private void showSocialLogin(String message, final int resultCode) {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.login_email_error_existing))
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.login_existing_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finishForResult(resultCode);
                    }
                })
                .create()
                .show();
    }

    /**
     * Does nothing for an invalid address; no error is shown, relying on the button being disabled
     * until the address validates.
     */
    private void handleEmailNext() {
        TextInputLayout emailTIL = findViewById(R.id.emailInput);
        if (null == emailTIL.getEditText()) {
            return;
        }

        final String emailData = emailTIL.getEditText().getText().toString().trim();

        if (isValidEmail(emailData)) {
            if (null != countingIdlingResource) {
                countingIdlingResource.increment();
            }

            FirebaseAuth.getInstance()
                    .fetchSignInMethodsForEmail(emailData)
                    .addOnCompleteListener(new OnCompleteListener<SignInMethodQueryResult>() {
                        @Override
                        public void onComplete(@NonNull Task<SignInMethodQueryResult> task) {
                            // A successful task with a null result takes the error branch below.
                            if (task.isSuccessful() && null != task.getResult()) {
                                List<String> providers = task.getResult().getSignInMethods();
                                // Routing order matters: Google wins over Facebook and both win
                                // over "password", so an address with Google and a password gets
                                // the social dialog. A null list, an empty list or only unknown
                                // methods lead to registration.
                                if (providers == null) {
                                    showRegisterStep(emailData);
                                } else if (providers.indexOf("google.com") >= 0) {
                                    hideKeyboard(); // just in case
                                    showSocialLogin(getResources().getString(R.string.login_email_error_google), RESULT_REQUEST_GOOGLE);
                                } else if (providers.indexOf("facebook.com") >= 0) {
                                    hideKeyboard(); // just in case
                                    showSocialLogin(getResources().getString(R.string.login_email_error_facebook), RESULT_REQUEST_FACEBOOK);
                                } else if (providers.indexOf("password") >= 0) {
                                    showEmailSignInStep(emailData);
                                } else {
                                    showRegisterStep(emailData);
                                }
                            } else {
                                // The invalid-credentials exception is mapped to the invalid-email
                                // message; every other failure shows the generic error.
                                if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                    showErrorMessage(getResources().getString(R.string.login_invalid_email));
                                } else {
                                    showErrorMessage(getResources().getString(R.string.login_error_unknown));
                                }
                            }

                            // Runs on every branch, success or failure, to balance the increment
                            // made before the lookup.
                            if (null != countingIdlingResource) {
                                countingIdlingResource.decrement();
                            }
                        }
                    });
        }
    }

    /**
     * Validation runs again with errors shown before calling Firebase, since the button or toolbar
     * action may have been triggered with stale state.
     */
    private void handleRegisterNext(final String emailAddress) {
        if (!canProceedToRegistration(/* showErrors */ true)) {
            return;
        }

        TextInputLayout passwordTIL = findViewById(R.id.passwordInput);
        if (null == passwordTIL.getEditText()) {
            return;
        }
        final String password = passwordTIL.getEditText().getText().toString();

        FirebaseAuth.getInstance()
            .createUserWithEmailAndPassword(emailAddress, password)
            .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                        // Success needs both a successful task and a current user; a verification
                        // mail is sent at once and the completion screen then polls for it.
                        if (task.isSuccessful() && user != null) {
                            user.sendEmailVerification();
                            hideKeyboard();
                            showCompleteStep();
                        } else {
                            // A user-collision exception means an account already exists for the
                            // address and gets its own message.
                            if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                                showErrorMessage(getResources().getString(R.string.login_duplicate_email));
                            } else {
                                showErrorMessage(getResources().getString(R.string.login_error_unknown));
                            }
                        }
                    }
                });
    }

    /**
     * Signs in with the fixed address and the typed password, after re-running the password length
     * check with errors shown.
     */
    private void handleEmailSignIn(final String emailAddress) {
        if (!canProceedToSignIn(/* showErrors */true)) {
            return;
        }

        if (null != countingIdlingResource) {
            countingIdlingResource.increment();
        }

        TextInputLayout passwordTIL = findViewById(R.id.passwordInput);
        EditText passwordET = passwordTIL.getEditText();
        if (null == passwordET) {
            return;
        }

        String password = passwordET.getText().toString();
        FirebaseAuth.getInstance()
                .signInWithEmailAndPassword(emailAddress, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser u = FirebaseAuth.getInstance().getCurrentUser();
                            if (null != u) {
                                // Verified accounts finish with RESULT_SIGNED_IN; unverified ones
                                // get the completion screen, which polls until verification.
                                if (u.isEmailVerified()) {
                                    handleSignInSuccess();
                                } else {
                                    hideKeyboard();
                                    showCompleteStep();
                                }
                            } else {
                                // should not happen
                                showErrorMessage(getString(R.string.login_error_unknown));
                            }
                        } else {
                            // Every failure, whatever the exception, shows the invalid-password
                            // message.
                            showErrorMessage(getResources().getString(R.string.login_signin_error_invalidpassword));
                        }

                        // Decremented on every completion branch to match the increment before the
                        // call.
                        if (null != countingIdlingResource) {
                            countingIdlingResource.decrement();
                        }
                    }
                });
    }

    private void handleSignInSuccess() {
        hideKeyboard();
        finishForResult(RESULT_SIGNED_IN);
    }

    /**
     * Builds a new Validator.EmailValidator on each call; its result decides both button enabling
     * and whether handleEmailNext proceeds.
     */
    private boolean isValidEmail(String email) {
        Validator.EmailValidator v = new Validator.EmailValidator();
        return v.validate(email);
    }

    private boolean isValidPassword(String password, int pwdMinLength) {
        // Bounds are inclusive: with a minimum of 8, "abcdefg" (7 characters) fails, "abcdefgh"
        // (8) passes and 121 characters fail; null fails.
        return password != null && password.length() >= pwdMinLength && password.length() <= 120;
    }

    // conditions to enable continue button
    private boolean canProceedToRegistration(boolean showErrors) {
        // Returns false when either password field lacks an EditText. Registration requires at
        // least 8 characters, while sign-in accepts 6.
        boolean canContinue = false;

        TextInputLayout passwordTIL = findViewById(R.id.passwordInput);
        TextInputLayout passwordAgainTIL = findViewById(R.id.passwordInputAgain);
        if (null != passwordTIL.getEditText() && null != passwordAgainTIL.getEditText()) {
            String password = passwordTIL.getEditText().getText().toString();
            String passwordAgain = passwordAgainTIL.getEditText().getText().toString();

            final int pwdMinLength = 8;
            boolean isPwdValid = isValidPassword(password, pwdMinLength);
            if (showErrors) {
                passwordTIL.setErrorEnabled(!isPwdValid);
                // Passing "" with errors disabled clears an earlier message; the format string
                // receives the minimum and the maximum, here 8 and 120.
                passwordTIL.setError(isPwdValid ? "" :
                        String.format(getString(R.string.login_pwd_validation),
                                Integer.valueOf(pwdMinLength),
                                Integer.valueOf(120)));
            }

            // Exact, case-sensitive comparison, checked even when the first password is invalid,
            // so both errors can show at once.
            boolean isPwdAgainValid = password.equals(passwordAgain);
            if (showErrors) {
                passwordAgainTIL.setErrorEnabled(!isPwdAgainValid);
                passwordAgainTIL.setError(isPwdAgainValid ? "" :
                        getResources().getString(R.string.login_pwdagain_validation));
            }

            if (isPwdValid && isPwdAgainValid) {
                canContinue = true;
            }
        }

        return canContinue;
    }

    // conditions to enable continue button
    private boolean canProceedToSignIn(boolean showErrors) {
        boolean canContinue = false;

        TextInputLayout passwordTIL = findViewById(R.id.passwordInput);
        EditText passwordET = passwordTIL.getEditText();
        if (null == passwordET) {
            return canContinue;
        }

        // Sign-in accepts 6 to 120 characters, e.g. "abcdef" passes here but would fail the
        // registration minimum of 8.
        final int pwdMinLength = 6;
        String password = passwordET.getText().toString();
        boolean isPwdValid = isValidPassword(password, pwdMinLength);
        if (!isPwdValid) {
            if (showErrors) {
                passwordTIL.setError(String.format(getString(R.string.login_pwd_validation),
                        Integer.valueOf(pwdMinLength),
                        Integer.valueOf(120)));
            }
            return canContinue;
        }

        passwordTIL.setError(null);
        canContinue = true;
        return canContinue;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method is accepting text and some view has focus;
        // otherwise nothing happens.
        if (imm != null && imm.isAcceptingText() && null != getCurrentFocus())
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Called on each menu rebuild to keep the toolbar item and continueButton in the same enabled
     * state. COMPLETE matches no case and changes nothing; continueButton is hidden there anyway.
     */
    private void updateActionsEnableState(MenuItem mi) {
        boolean isEnabled = false;
        TextInputLayout emailTIL;
        switch (state) {
            case EMAIL:
                emailTIL = findViewById(R.id.emailInput);
                if (null != emailTIL && null != emailTIL.getEditText()) {
                    // Validates the untrimmed text, so trailing spaces may disable the button even
                    // though handleEmailNext would trim them.
                    isEnabled = isValidEmail(emailTIL.getEditText().getText().toString());
                    if (mi != null)
                        mi.setEnabled(isEnabled);
                    continueButton.setEnabled(isEnabled);
                }
                break;
            case REGISTER:
                isEnabled = canProceedToRegistration(/* showErrors */ false);
                if (mi != null)
                    mi.setEnabled(isEnabled);
                continueButton.setEnabled(isEnabled);
                break;
            case SIGNIN:
                isEnabled = canProceedToSignIn(/* showErrors */ false);
                if (mi != null)
                    mi.setEnabled(isEnabled);
                continueButton.setEnabled(isEnabled);
                break;
        }
    }

    private void setMenuActionText(MenuItem mi) {
        if (mi == null)
            return;

        // -1 marks "no title to set"; COMPLETE never reaches this method because
        // onCreateOptionsMenu skips inflation there.
        @StringRes int resId = -1;
        switch (state) {
            case EMAIL:
                resId = R.string.common_next;
                break;
            case REGISTER:
                resId = R.string.common_create;
                break;
            case SIGNIN:
                resId = R.string.login_signin_action_primary;
                break;
        }

        if (resId != -1)
            mi.setTitle(resId);
    }

    /**
     * Toolbar counterpart of continueButton. REGISTER and SIGNIN read the email from the field and
     * do nothing when it is empty.
     */
    private void handleActionButtonClicked() {
        TextInputLayout emailTIL;
        switch (state) {
            case EMAIL:
                handleEmailNext();
                break;
            case REGISTER:
                emailTIL = findViewById(R.id.emailInput);
                if (null != emailTIL
                        && null != emailTIL.getEditText()
                        && !TextUtils.isEmpty(emailTIL.getEditText().getText().toString())) {
                    handleRegisterNext(emailTIL.getEditText().getText().toString());
                }
                break;
            case SIGNIN:
                emailTIL = findViewById(R.id.emailInput);
                if (null != emailTIL && null != emailTIL.getEditText()
                        && !TextUtils.isEmpty(emailTIL.getEditText().getText().toString())) {
                    handleEmailSignIn(emailTIL.getEditText().getText().toString());
                }
                break;
        }
    }
}

// Stand-in for Firebase Auth's FirebaseAuth (not served): accounts are kept in memory for the life of the process.
// In place of the mails the service would send: verifyEmail(email) and resetPassword(email, newPassword) do what
// following the verification / password-reset link does, and only after that mail was asked for.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }

    /** One account as the service keeps it; a password account starts unverified. */
    static final class Account {
        final String uid = UUID.randomUUID().toString();
        final String email;
        final String provider;
        String password;
        boolean verified;
        boolean verificationSent;
        boolean resetSent;

        Account(String email, String provider, String password) {
            this.email = email;
            this.provider = provider;
            this.password = password;
            this.verified = !"password".equals(provider);
        }
    }

    private static final String TAG = "FirebaseAuth";
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final Map<String, Account> accounts = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    /**
     * Lost with the process, whereas Firebase Auth keeps the signed-in user across app restarts.
     */
    private FirebaseUser currentUser;

    @NonNull
    public static FirebaseAuth getInstance() {
        // Needs no FirebaseApp here, whereas Firebase Auth's getInstance throws
        // IllegalStateException when the default FirebaseApp is not initialized.
        return INSTANCE;
    }

    @Nullable
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The listener is told at once (on the main looper) and again whenever the signed-in user changes. */
    public void addAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.add(listener);
        post(listener);
    }

    public void removeAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.remove(listener);
    }

    @NonNull
    public Task<AuthResult> createUserWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        if (!isEmail(email)) {
            return Tasks.forException(invalidEmail());
        }
        if (password == null || password.length() < 6) {
            // A short password fails with the plain exception here, where Firebase Auth throws its
            // subclass FirebaseAuthWeakPasswordException.
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The password must be 6 characters long or more"));
        }
        if (accounts.containsKey(key(email))) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("The email address is already in use by another account"));
        }
        Account account = new Account(email, "password", password);
        accounts.put(key(email), account);
        return signIn(account);
    }

    @NonNull
    public Task<AuthResult> signInWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        if (!isEmail(email)) {
            return Tasks.forException(invalidEmail());
        }
        Account account = accounts.get(key(email));
        if (account == null) {
            return Tasks.forException(noUser());
        }
        if (account.password == null || !account.password.equals(password)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The password is invalid or the user does not have a password"));
        }
        return signIn(account);
    }

    /** A Google or Facebook credential signs in the account of its address, creating it on first use. */
    @NonNull
    public Task<AuthResult> signInWithCredential(@NonNull AuthCredential credential) {
        if (!isEmail(credential.email)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The credential names no account"));
        }
        Account account = accounts.get(key(credential.email));
        if (account == null) {
            account = new Account(credential.email, credential.provider, null);
            accounts.put(key(credential.email), account);
        } else if (!account.provider.equals(credential.provider)) {
            return Tasks.forException(new FirebaseAuthUserCollisionException(
                    "An account already exists with the same email address but different sign-in credentials"));
        }
        return signIn(account);
    }

    @NonNull
    public Task<Void> sendPasswordResetEmail(@NonNull String email) {
        if (!isEmail(email)) {
            return Tasks.forException(invalidEmail());
        }
        Account account = accounts.get(key(email));
        if (account == null) {
            return Tasks.forException(noUser());
        }
        account.resetSent = true;
        Log.i(TAG, "password reset mail to " + email);
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(@NonNull String email) {
        if (!isEmail(email)) {
            return Tasks.forException(invalidEmail());
        }
        Account account = accounts.get(key(email));
        List<String> methods = account == null ? Collections.<String>emptyList() : Collections.singletonList(account.provider);
        return Tasks.forResult(new SignInMethodQueryResult(methods));
    }

    public void signOut() {
        setCurrentUser(null);
    }

    /** Follows the verification link: false unless a verification mail was sent to this address. */
    public boolean verifyEmail(String email) {
        Account account = accounts.get(key(email));
        if (account == null || !account.verificationSent) {
            return false;
        }
        account.verified = true;
        return true;
    }

    /** Follows the password-reset link: false unless a reset mail was sent and the new password has 6 characters or more. */
    public boolean resetPassword(String email, String newPassword) {
        Account account = accounts.get(key(email));
        if (account == null || !account.resetSent || newPassword == null || newPassword.length() < 6) {
            return false;
        }
        account.resetSent = false;
        account.password = newPassword;
        return true;
    }

    private Task<AuthResult> signIn(Account account) {
        FirebaseUser user = new FirebaseUser(account);
        setCurrentUser(user);
        return Tasks.forResult(() -> user);
    }

    private void setCurrentUser(FirebaseUser user) {
        String before = currentUser == null ? null : currentUser.getUid();
        currentUser = user;
        if (!Objects.equals(before, user == null ? null : user.getUid())) {
            for (AuthStateListener listener : new ArrayList<>(listeners)) {
                post(listener);
            }
        }
    }

    private void post(AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listeners.contains(listener)) {
                listener.onAuthStateChanged(this);
            }
        });
    }

    private static boolean isEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private static String key(String email) {
        return email == null ? null : email.toLowerCase(Locale.ROOT);
    }

    private static Exception invalidEmail() {
        return new FirebaseAuthInvalidCredentialsException("The email address is badly formatted");
    }

    private static Exception noUser() {
        return new FirebaseAuthInvalidUserException("There is no user record corresponding to this identifier");
    }
}

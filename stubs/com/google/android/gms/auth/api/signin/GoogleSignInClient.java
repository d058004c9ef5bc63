// Stand-in for Google Sign-In's GoogleSignInClient (not served): see GoogleSignIn for how the sign-in is answered.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    GoogleSignInClient() {
    }

    @NonNull
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    /** No Google session is kept here, so there is nothing to end. */
    @NonNull
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}

// Stand-in for Google Sign-In's GoogleSignInAccount (not served): the id token is the account's e-mail address.
package com.google.android.gms.auth.api.signin;

import androidx.annotation.Nullable;

public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    @Nullable
    public String getIdToken() {
        return email;
    }
}

// Stand-in for Firebase Auth's FirebaseUser (not served): a signed-in account of the FirebaseAuth stand-in.
package com.google.firebase.auth;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

public class FirebaseUser {
    private final FirebaseAuth.Account account;
    /** As the service last reported it; reload() refreshes it. */
    private boolean emailVerified;

    FirebaseUser(FirebaseAuth.Account account) {
        this.account = account;
        this.emailVerified = account.verified;
    }

    @NonNull
    public String getUid() {
        return account.uid;
    }

    public String getEmail() {
        return account.email;
    }

    /** No provider here hands over a name. */
    @Nullable
    public String getDisplayName() {
        return null;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    @NonNull
    public List<? extends UserInfo> getProviderData() {
        return Collections.singletonList(new UserInfo(account.provider));
    }

    /** An unsigned JWT ("alg":"none") with claims sub (uid), email, email_verified, iat and exp (seconds). */
    @NonNull
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        // Ignores forceRefresh and mints a new token on each call, whereas Firebase Auth reuses a
        // cached unexpired token unless a refresh is forced.
        long now = System.currentTimeMillis() / 1000;
        try {
            JSONObject claims = new JSONObject()
                    .put("sub", account.uid)
                    .put("email", account.email)
                    .put("email_verified", account.verified)
                    .put("iat", now)
                    .put("exp", now + 3600);
            // Firebase Auth's ID tokens are RS256-signed and also carry iss, aud and auth_time
            // claims, which this token lacks.
            return Tasks.forResult(new GetTokenResult(
                    base64Url("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64Url(claims.toString()) + "."));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }

    @NonNull
    public Task<Void> sendEmailVerification() {
        account.verificationSent = true;
        Log.i("FirebaseAuth", "verification mail to " + account.email);
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> reload() {
        emailVerified = account.verified;
        return Tasks.forResult(null);
    }

    private static String base64Url(String s) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }
}

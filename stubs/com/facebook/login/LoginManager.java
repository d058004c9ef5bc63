// Stand-in for Facebook Login's LoginManager (not served). No login screen of its own: logInWithReadPermissions starts
// Intent(ACTION_LOGIN) with String-list extra "permissions" for result REQUEST_CODE (64206); whoever answers it (a test,
// under Robolectric) returns RESULT_OK with String extra "email" naming the account, which becomes the access token.
// Fed through CallbackManager.onActivityResult, that gives the registered callback onSuccess; RESULT_CANCELED gives
// onCancel, and any other answer onError.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_EMAIL = "email";

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** There is one way to log in here, so the behavior changes nothing. */
    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (resultCode == Activity.RESULT_OK && email != null && !email.isEmpty()) {
                callback.onSuccess(new LoginResult(new AccessToken(email)));
            } else {
                callback.onError(new FacebookException("The login result names no account"));
            }
            return true;
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** No Facebook session is kept here, so there is nothing to end. */
    public void logOut() {
    }
}

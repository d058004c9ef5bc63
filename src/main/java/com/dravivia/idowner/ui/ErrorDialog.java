/*
 * Static helpers that show alert dialogs. One shows a generic error dialog and reports its own
 * failures to Firebase Analytics instead of throwing. The other shows a non-cancelable prompt
 * telling the user the app version is outdated and logs the mismatch messages as an analytics
 * event. Neither method keeps a reference to the dialog it shows.
 */
package com.dravivia.idowner.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.dravivia.idowner.IdOwnerApplication;
import com.dravivia.idowner.R;
import com.dravivia.idowner.helpers.ListExtensionsForJavaKt;
import com.dravivia.idowner.register.AuthUtils;
import com.dravivia.idowner.utils.IntentUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public class ErrorDialog {
    public static void show(Context context,
                            String title,
                            String errorMessage,
                            String okButtonText,
                            boolean cancelable,
                            DialogInterface.OnClickListener okOnClickListener) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setMessage(errorMessage)
                    .setCancelable(cancelable)
                    .setTitle(title);
            // The OK button is added only when both a non-empty label and a listener are given.
            // Otherwise the dialog has no buttons, and the user can close it only if cancelable is
            // true.
            if (null != okButtonText && okButtonText.length() > 0 && null != okOnClickListener) {
                builder.setPositiveButton(okButtonText, okOnClickListener);
            }
            AlertDialog errorAlert = builder.create();

            errorAlert.show();

            // The message color is set after show(), because the dialog's window content,
            // including android.R.id.message, is in place only once the dialog has been shown.
            Window window = errorAlert.getWindow();

            if (window != null) {
                ((TextView) window.findViewById(android.R.id.message))
                        .setTextColor(ContextCompat.getColor(context, R.color.black_translucent));
            }
        }catch (Exception ex){
            // Reached when building or showing the dialog throws. The exception's message is
            // logged as a "MonitorEvent", and a failure while logging is only printed, so no
            // Exception escapes this method.
            try {
                FirebaseAnalytics firebaseAnalytics = IdOwnerApplication.getFirebaseAnalytics();
                if (firebaseAnalytics != null) {
                    Bundle params = new Bundle();
                    params.putString("message", "ErrorDialog.show() exception: "+ ex.getLocalizedMessage());
                    firebaseAnalytics.logEvent("MonitorEvent", params);
                }
            } catch (Exception appEx) {
                appEx.printStackTrace();
            }
        }
    }

    public static void showAppVersionMismatchAlert(Activity activity, List<String> appVersionMismatcheMessages, IdOwnerApplication app ) {
        // A dialog on a finishing or destroyed activity would have no valid window, so in that
        // case nothing is shown or logged.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            new AlertDialog.Builder(activity)
                    .setMessage(activity.getResources().getString(R.string.app_version_mismatch_error_message))
                    .setCancelable(false)
                    .setTitle(activity.getResources().getString(R.string.app_version_mismatch_error_title))
                    .setPositiveButton(R.string.common_update, (dialog, which) -> {
                        activity.startActivity(IntentUtils.Companion.getPlayStoreAppPageIntent(activity));
                    })
                    .setNegativeButton(R.string.common_cancel, (dialog, id) -> dialog.dismiss())
                    .create().show();

            // Logging runs only when both the application and the message list are given. The
            // deviceId parameter is added only for a signed-in Firebase user who has an email
            // address.
            if(app != null && appVersionMismatcheMessages != null) {
                try {
                    FirebaseAnalytics firebaseAnalytics = IdOwnerApplication.getFirebaseAnalytics();
                    if (firebaseAnalytics != null) {
                        Bundle params = new Bundle();
                        if(app.getFirebaseUser() != null && app.getFirebaseUser().getEmail() != null) {
                            String emailAddress = app.getFirebaseUser().getEmail();
                            String cnDeviceId = AuthUtils.getCnDeviceId(activity,
                                    AuthUtils.getEnvironment(activity).name(), emailAddress);
                            params.putString("deviceId", cnDeviceId);
                        }
                        params.putString("level", "warn");
                        params.putString("type", "Older Version");
                        params.putString("message", ListExtensionsForJavaKt.combineToString(appVersionMismatcheMessages,"|"));
                        firebaseAnalytics.logEvent("UnsupportedAttributeError", params);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    }
}

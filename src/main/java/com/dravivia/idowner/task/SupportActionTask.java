/*
 * Runs one support action, chosen by a numeric code string, on a background thread and reports the
 * outcome to a TaskResultHandler. ActionCode maps each code to an action. doInBackground carries
 * out that action, while lookupCode returns the text a caller can show before running it. Both
 * environment switches and app resets end in switchToEnvironment, which clears cached network
 * state before it stores the environment and rebuilds the application's services. A thrown failure
 * is kept in resultThrowable so onPostExecute can pass it to onError.
 */
package com.dravivia.idowner.task;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

import com.dravivia.attributesharinglibs.clientcertificate_android.EvidentKeyServices;
import com.dravivia.idowner.IdOwnerApplication;
import com.dravivia.idowner.IdOwnerGlobal;
import com.dravivia.idowner.R;
import com.dravivia.idowner.register.AuthUtils;
import com.dravivia.idowner.service.ApiService;
import com.dravivia.idowner.utils.FileUtilities;
import com.dravivia.logging.SecureLogger;
import com.dravivia.utils.Utilities;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.LoggerManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import javax.inject.Inject;

/**
 * A background task to handle secret support actions that are not normal support activities
 * or troubleshooting.
 *
 */
public class SupportActionTask extends AsyncTask<String, Void, Boolean> {

    private final static Logger L = LoggerManager.getLogger();
    private static final String TAG = "SupportActionTask";
    @Inject
    SecureLogger logger;

    private final ApiService apiService;

    private final TaskResultHandler resultHandler;
    private final Context context;
    /**
     * This is set only when an action throws. When the code matched no action, it stays null, so
     * onError receives null.
     */
    private Throwable resultThrowable;

    public SupportActionTask(final ApiService apiService,
                             final TaskResultHandler resultHandler,
                             final Context context) {
        this.apiService = apiService;
        this.resultHandler = resultHandler;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // strings[0] holds the action code. For example, "112" resolves to LOG_IN_INT, while an
        // unknown or null code resolves to NONE, which ends in return false.
        ActionCode code = ActionCode.get(strings[0]);
        try {
            switch (code) {
                // Every login code switches the whole app to the environment its ActionCode maps
                // to, so "113" leads to PRODUCTION.
                case LOG_IN_DEV:
                case LOG_IN_DEV2:
                case LOG_IN_INT:
                case LOG_IN_DEMO:
                case LOG_IN_PROD:
                case LOG_IN_STAGING:
                    switchToEnvironment(code);
                    return true;
                case CLEAR_PROFILE:
                    logger.i(SecureLogger.Event.CLEAR_PROFILE);
                    apiService.clearUserProfile();
                    return true;
                case VIEW_USER_ID:
                    // The user ID is placed on the clipboard as plain text and is not shown to the
                    // user.
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    String userId = IdOwnerGlobal.getInstance().getUserID();
                    ClipData clip = ClipData.newPlainText("guidLabel", userId);
                    clipboard.setPrimaryClip(clip);
                    return true;
                case EMAIL_LOG_MESSAGES:
                    // Looper.prepare throws if the thread already has a Looper, and AsyncTask
                    // reuses pooled threads, so the Looper is prepared only when it is missing.
                    if (Looper.myLooper() == null) Looper.prepare();

                    List<String> lines = Lists.newArrayList();
                    Process process = null;
                    try {
                        // "logcat -d" dumps the current log buffer and exits, so the read loop
                        // below stops at end of stream and does not wait for new lines.
                        process = Runtime.getRuntime().exec("logcat -d");
                        BufferedReader bufferedReader = new BufferedReader(
                                new InputStreamReader(process.getInputStream()));

                        try {
                            String line;
                            while ((line = bufferedReader.readLine()) != null) {
                                lines.add(line);
                            }
                        } finally {
                            bufferedReader.close();
                        }
                    } catch (IOException e) {
                        // the log can't be read here: the e-mail says why
                        lines.add(e.toString());
                    } finally {
                        // The finally block destroys the logcat process whether reading succeeded
                        // or failed.
                        if (process != null) process.destroy();
                    }

                    // Send the collected log to support by e-mail
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setType("vnd.android.cursor.item/email");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@vendor.example"});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "App Log Messages - Error Report");
                    // The collected lines are joined with newlines, so the body keeps one log line
                    // per line.
                    intent.putExtra(Intent.EXTRA_TEXT, Joiner.on("\n").join(lines));

                    context.startActivity(Intent.createChooser(intent, "Send e-mail using..."));
                    return true;
                case RESET_APP:
                    resetApp();
                    return true;
                case NONE:
                    break;
            }
        } catch (final Throwable throwable) {
            // Any failure in any action is logged under the same event pair and kept for
            // onPostExecute.
            logger.e( new Enum[] {SecureLogger.SupportActionEvent.REGISTER, SecureLogger.Event.FAILED}, new SecureLogger.Attribute(throwable));
            resultThrowable = throwable;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // AsyncTask runs this on the main thread, so handlers may update the UI.
        if (success) {
            resultHandler.onSuccess();
        } else {
            resultHandler.onError(resultThrowable);
        }
    }

    private void switchToEnvironment(final ActionCode code) {
        switchToEnvironment(code.getEnvironment());
    }

    private void switchToEnvironment(final IdOwnerApplication.Environment environment) {
        // The caches, the client and the SSL factory are cleared before the new environment is
        // stored. That way, the services rebuilt by resetServices are created for the new
        // environment and do not reuse objects built for the old one.
        ApiService.clearCaches();
        Utilities.c.clearRetrofit(); // Ensure we refresh our OkHttpClient.
        EvidentKeyServices.clearSSLFactory(); // Ensure SSL context resets

        AuthUtils.setEnvironment(context, environment);
        Utilities.c.setMode(environment.urlPath);
        ((IdOwnerApplication) context.getApplicationContext()).resetServices();

    }

    /**
     * The current environment is read first and passed back through switchToEnvironment after the
     * wipe, so the reset ends on the environment that was active before it.
     */
    private void resetApp() {
        IdOwnerApplication.Environment environment = AuthUtils.getEnvironment(context);
        File fileDir = context.getFilesDir();
        // The deletion result is only logged, and the reset continues even if the files could not
        // all be removed.
        Log.d(TAG, "Delete files dir result: " + FileUtilities.Companion.deleteDirectoryAndItsContents(fileDir));
        AuthUtils.clearSharedPreferences(context);
        switchToEnvironment(environment);
    }

    /**
     * Returns text for the caller to show before it runs the code. For example, "113" formats the
     * switch-environment prompt with PRODUCTION's display name, and "555" returns the user ID
     * itself. An unknown code returns null.
     */
    public static String lookupCode(final Context context, final String code) {
        ActionCode actionCode = ActionCode.get(code);
        switch (actionCode) {
            case LOG_IN_DEV:
            case LOG_IN_DEV2:
            case LOG_IN_INT:
            case LOG_IN_DEMO:
            case LOG_IN_PROD:
            case LOG_IN_STAGING:
                return String.format(context.getString(R.string.about_confirm_switch_environment),
                        actionCode.getEnvironment().getDisplayName());
            case CLEAR_PROFILE:
                return context.getString(R.string.about_confirm_clear_profile);
            case VIEW_USER_ID:
                return IdOwnerGlobal.getInstance().getUserID();
            case EMAIL_LOG_MESSAGES:
                return context.getString(R.string.about_confirm_send_log);
            case RESET_APP:
                return context.getString(R.string.about_confirm_reset_app);
            case NONE:
                break;
        }
        return null;
    }

    private enum ActionCode {
        LOG_IN_DEV("111"),
        LOG_IN_DEV2("1112"),
        LOG_IN_INT("112"),
        LOG_IN_PROD("113"),
        LOG_IN_DEMO("114"),
        LOG_IN_STAGING("115"),
        CLEAR_PROFILE("222"),
        VIEW_USER_ID("555"),
        EMAIL_LOG_MESSAGES("706"),
        RESET_APP("333"),
        NONE("");

        private final String value;

        ActionCode(final String value) {
            this.value = value;
        }

        /**
         * This is a linear scan that returns the first value whose code equals the argument. A
         * null or unmatched argument returns NONE.
         */
        public static ActionCode get(final String value) {
            for (ActionCode code: values()) {
                if (code.value.equals(value)) {
                    return code;
                }
            }
            return NONE;
        }

        /**
         * Returns null for every code other than the login codes, so it is called only from the
         * login cases.
         */
        public IdOwnerApplication.Environment getEnvironment() {
            switch (this) {
                case LOG_IN_DEV:
                    return IdOwnerApplication.Environment.DEVELOPMENT;
                case LOG_IN_DEV2:
                    return IdOwnerApplication.Environment.DEVELOPMENT2;
                case LOG_IN_INT:
                    return IdOwnerApplication.Environment.INTEGRATION;
                case LOG_IN_PROD:
                    return IdOwnerApplication.Environment.PRODUCTION;
                case LOG_IN_DEMO:
                    return IdOwnerApplication.Environment.DEMO;
                case LOG_IN_STAGING:
                    return IdOwnerApplication.Environment.STAGING;
            }
            return null;
        }

    }

}

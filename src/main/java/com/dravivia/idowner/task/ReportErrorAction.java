/*
 * Builds the text for an error dialog and shows it on whichever Activity IdOwnerApplication
 * reports as current. The fromServiceThrowable factories either map a Throwable and the
 * connectivity state to string resources for the title and message, or take ready-made strings. In
 * both cases the text is fixed when the object is built, while the target Activity is looked up
 * again when execute runs.
 */
package com.dravivia.idowner.task;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.dravivia.idowner.IdOwnerApplication;
import com.dravivia.idowner.R;
import com.dravivia.idowner.RequestDetailActivity;
import com.dravivia.idowner.ui.ErrorDialog;

import java.io.IOException;
import java.net.UnknownHostException;

import org.json.JSONException;

public class ReportErrorAction
{
    private IdOwnerApplication app;
    private String title;
    private String message;
    private String buttonLabel;
    private DialogInterface.OnClickListener buttonListener;

    /**
     * Resource ids are resolved through the Activity that is current at construction. If there is
     * none, title, message and label stay null and are passed to the dialog as null.
     */
    private ReportErrorAction(IdOwnerApplication app, int title, int message, int buttonLabel, DialogInterface.OnClickListener listener)
    {
        this.app = app;
        this.buttonListener = listener;

        Activity activity = app.getCurrentActivity();
        if (activity != null)
        {
            this.title = activity.getResources().getString(title);
            this.message = activity.getResources().getString(message);
            this.buttonLabel = activity.getResources().getString(buttonLabel);
        }
    }

    private ReportErrorAction(IdOwnerApplication app,
                              String title,
                              String message,
                              String buttonLabel,
                              DialogInterface.OnClickListener listener)
    {
        this.app = app;
        this.title = title;
        this.message = message;
        this.buttonLabel = buttonLabel;
        this.buttonListener = listener;
    }

    public void execute(boolean cancelable)
    {
        Activity activity = app.getCurrentActivity();
        // Does nothing when no Activity is current, or when it is finishing or destroyed, so
        // errors that arrive after navigation are dropped.
        if (activity == null ||
                (activity.isFinishing() || activity.isDestroyed())) return;
        // Only an AppCompatActivity hosts the dialog; any other Activity type shows nothing.
        if (activity instanceof AppCompatActivity)
            ErrorDialog.show(activity,
                        title,
                        message,
                        buttonLabel,
                        cancelable,
                        buttonListener);
    }

    public void execute()
    {
        // The dialog is cancelable by default.
        execute(true);
    }

    public static ReportErrorAction fromServiceThrowable(Throwable t, IdOwnerApplication app)
    {
        return fromServiceThrowable(t, app, null);
    }

    public static ReportErrorAction fromServiceThrowable(Throwable t, IdOwnerApplication app, DialogInterface.OnClickListener listener) {
        int title;
        int message;

        // Base choice: offline gives the cannot-connect text, and online gives the internal-error
        // text.
        if (!app.isOnline())
        {
            title = R.string.err_cannot_connect_title;
            message = R.string.err_cannot_connect_msg;
        }
        else
        {
            title = R.string.err_internal_title;
            message = R.string.err_internal_msg;
        }

        // Overrides apply to network and parsing failures only while online. An online
        // JSONException gives service-unavailable, but an offline IOException keeps
        // cannot-connect.
        if (app.isOnline() && (t instanceof UnknownHostException || t instanceof IOException || t instanceof JSONException))
        {
            title = R.string.err_service_unavailable_title;
            message = R.string.err_service_unavailable_msg;
        }

        // Checked last, so a missing dependent attribute wins regardless of connectivity.
        if(t instanceof RequestDetailActivity.DependentAttributesMissingException) {
            title = R.string.attribute_missing_title;
            message = R.string.attribute_missing_msg;
        }

        // The button always uses the common cancel label.
        return new ReportErrorAction(app, title, message, R.string.common_cancel, listener);
    }

    public static ReportErrorAction fromServiceThrowable(IdOwnerApplication app, String title,
                                                         String message, String cancel, DialogInterface.OnClickListener listener)
    {
        // A missing title or message falls back to the generic mapping with a plain Throwable,
        // which yields either cannot-connect or internal error. In that case the supplied cancel
        // label is not used.
        if (title == null || message == null)
        {
            return fromServiceThrowable(new Throwable("Unknown Error"), app, listener);
        }
        else
        {
            return new ReportErrorAction(app, title, message, cancel, listener);
        }
    }
}

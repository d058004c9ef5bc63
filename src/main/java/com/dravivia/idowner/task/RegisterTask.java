/*
 * Registers the device with EvidentServices on a worker thread. It uses the auth token from the
 * constructor, plus the common name, user email and notification token packed into an
 * IdCollection. A per-email flag kept by AuthUtils decides whether the notification token is sent,
 * and a successful registration clears that flag. The outcome goes to ResultHandler in
 * onPostExecute.
 */
package com.dravivia.idowner.task;

import android.os.AsyncTask;

import com.dravivia.attributesharinglibs.clientcertificate_android.EvidentServices;
import com.dravivia.idowner.IdOwnerApplication;
import com.dravivia.idowner.register.AuthUtils;
import com.dravivia.logging.SecureLogger;

import javax.inject.Inject;

public class RegisterTask extends AsyncTask<RegisterTask.IdCollection, Void, Boolean>
{
    @Inject SecureLogger logger;
    private EvidentServices services;
    private String authToken;
    private ResultHandler resultHandler;
    private Throwable resultThrowable;
    private IdOwnerApplication app;


    public RegisterTask(EvidentServices services, String authToken, ResultHandler resultHandler, IdOwnerApplication app)
    {
        this.app = app;
        this.services = services;
        this.authToken = authToken;
        this.resultHandler = resultHandler;
    }

    @Override
    protected Boolean doInBackground(IdCollection... ids)
    {
        // Only the first IdCollection is used.
        IdCollection idCollection = ids[0];
        String userEmail = idCollection.userId;
        String notificationToken = idCollection.notificationId;
        String commonName = idCollection.deviceIdCommonName;

        // An already registered device reports success at once, without logging and without
        // touching the notification flag. The injected logger is therefore needed only past this
        // point.
        if (services.isUserRegistered()) return true;
        logger.i(SecureLogger.Event.BEGIN, new SecureLogger.Attribute(SecureLogger.LogAttributeKey.UserEmail, new SecureLogger.Email(userEmail)));
        try
        {
            // Sends null instead of the token when the flag for this email is off, for example
            // after an earlier successful registration cleared it.
            String notificationTokenString = AuthUtils.getSubmitNotificationToken(app, userEmail) ? notificationToken : null;
            services.register(commonName, authToken, notificationTokenString);
            logger.i(SecureLogger.Event.SUCCESS);
            // The flag is cleared only after register returns, so a failed attempt leaves it set
            // and the next attempt sends the token again.
            AuthUtils.setSubmitNotificationToken(app, userEmail, false);
            return true;
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            logger.e(SecureLogger.Event.FAILED, new SecureLogger.Attribute(t));

            resultThrowable = t;
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success)
    {
        // resultHandler is called with no null check, so the constructor must receive a handler.
        if (success) resultHandler.onSuccess();
        else resultHandler.onError(resultThrowable);
    }

    public interface ResultHandler
    {
        void onSuccess();
        void onError(Throwable t);
    }

    /**
     * Its private fields stay readable in doInBackground because the enclosing class can see a
     * nested class's private members. The constructor order is common name, then user id (used as
     * the email), then notification id.
     */
    public static class IdCollection
    {
        public IdCollection(String deviceIdCommonName, String userId, String notificationId) {
            this.deviceIdCommonName = deviceIdCommonName;
            this.userId = userId;
            this.notificationId = notificationId;
        }

        private String deviceIdCommonName;
        private String userId;
        private String notificationId;
    }

}

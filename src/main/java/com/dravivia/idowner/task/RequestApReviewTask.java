/*
 * Sends a REQUEST_REVIEW response for one RPRequest through ApiService on a worker thread, logging
 * begin, success or failure. On failure it registers itself with the global error manager before
 * calling the handler's onError. recreateTask lets that retry path build a fresh copy, because an
 * AsyncTask instance can execute only once.
 */
package com.dravivia.idowner.task;

import android.os.AsyncTask;

import com.dravivia.idowner.IdOwnerGlobal;
import com.dravivia.idowner.model.RPRequest;
import com.dravivia.idowner.service.ApiService;
import com.dravivia.logging.SecureLogger;
import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.LoggerManager;

import javax.inject.Inject;

public class RequestApReviewTask extends AsyncTask<String, Void, Boolean> implements BaseTask.Resubmittable
{
    private static final Logger L = LoggerManager.getLogger();

    private ApiService apiService;
    private RPRequest rqst;
    private TaskResultHandler resultHandler;
    private Throwable resultThrowable;

    @Inject SecureLogger logger;

    public RequestApReviewTask(ApiService apiService, RPRequest rqst, TaskResultHandler resultHandler)
    {
        this.apiService = apiService;
        this.rqst = rqst;
        this.resultHandler = resultHandler;
    }

    @Override
    protected Boolean doInBackground(String... strings)
    {
        // logger must be injected before execute, since this call sits outside the try.
        logger.i(SecureLogger.Event.BEGIN);
        try
        {
            apiService.idOwnerResponse(rqst, ApiService.IdOwnerResponse.REQUEST_REVIEW);
            logger.i(SecureLogger.Event.SUCCESS);
            return true;
        }
        catch (Throwable t)
        {
            logger.e(SecureLogger.Event.FAILED, new SecureLogger.Attribute(t));
            resultThrowable = t;
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success)
    {
        if (success) resultHandler.onSuccess();
        else
        {
            // The task is registered before onError, so the error manager already holds the task
            // and its request when the handler reacts.
            IdOwnerGlobal.INSTANCE.getErrorManager().addDataTaskError(rqst, this, resultThrowable);
            resultHandler.onError(resultThrowable);
        }
    }

    @Override
    public BaseTask.Resubmittable recreateTask()
    {
        // The new instance gets the same request and handler. The logger is copied by hand because
        // the constructor does not inject it.
        RequestApReviewTask recreatedTask = new RequestApReviewTask(apiService, rqst, resultHandler);
        recreatedTask.logger = logger;
        return recreatedTask;
    }

}

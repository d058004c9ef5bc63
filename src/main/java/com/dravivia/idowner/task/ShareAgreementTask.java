/*
 * Sends the owner's agree or decline answer for one RPRequest through ApiService on a worker
 * thread and reports the result to a TaskResultHandler. Failures are also handed to the global
 * error manager together with this task, so the task can be rebuilt through recreateTask.
 */
package com.dravivia.idowner.task;

import android.os.AsyncTask;

import com.dravivia.idowner.IdOwnerGlobal;
import com.dravivia.idowner.model.RPRequest;
import com.dravivia.idowner.service.ApiService;
import com.dravivia.logging.SecureLogger;

import javax.inject.Inject;

public class ShareAgreementTask extends AsyncTask<String, Void, Boolean> implements BaseTask.Resubmittable
{
    private final ApiService apiService;
    /**
     * Final and carried over by recreateTask, so a retry repeats the same answer.
     */
    private final boolean agree;
    private final RPRequest rqst;
    private final TaskResultHandler resultHandler;
    private Throwable resultThrowable;

    @Inject SecureLogger logger;

    public ShareAgreementTask(ApiService apiService, boolean agree, RPRequest rqst, TaskResultHandler resultHandler)
    {
        this.apiService = apiService;
        this.agree = agree;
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
            // agree chooses between AGREE_TO_SHARE and DECLINE_TO_SHARE.
            if (agree) apiService.idOwnerResponse(rqst, ApiService.IdOwnerResponse.AGREE_TO_SHARE);
            else apiService.idOwnerResponse(rqst, ApiService.IdOwnerResponse.DECLINE_TO_SHARE);
            logger.i(SecureLogger.Event.SUCCESS);
            return true;
        }
        catch (Throwable t)
        {
            logger.i(SecureLogger.Event.FAILED, new SecureLogger.Attribute(t));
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
            // The error manager receives the task before onError runs.
            IdOwnerGlobal.INSTANCE.getErrorManager().addDataTaskError(rqst, this, resultThrowable);
            resultHandler.onError(resultThrowable);
        }
    }


    @Override
    public BaseTask.Resubmittable recreateTask()
    {
        // An AsyncTask instance runs only once, so a retry needs this fresh copy. The logger is
        // copied because the constructor does not inject it.
        ShareAgreementTask recreatedTask = new ShareAgreementTask(apiService, agree, rqst, resultHandler);
        recreatedTask.logger = logger;
        return recreatedTask;
    }
}

/*
 * Sends the stored RPRequest to ApiService.shareExistingData on a background thread and reports
 * the outcome only as a Boolean. The logger must be injected before the task executes, because
 * doInBackground logs before it does anything else. On failure the task registers itself with the
 * global error manager as a Resubmittable. recreateTask builds a fresh copy because an AsyncTask
 * instance can execute only once.
 */
package com.dravivia.idowner.task;

import android.os.AsyncTask;

import com.dravivia.idowner.IdOwnerGlobal;
import com.dravivia.idowner.model.RPRequest;
import com.dravivia.idowner.service.ApiService;
import com.dravivia.logging.SecureLogger;

import javax.inject.Inject;

public class ShareExistingDataTask extends AsyncTask<String, Void, Boolean> implements BaseTask.Resubmittable {

    @Inject
    SecureLogger logger;

    private RPRequest rqst;
    private ApiService apiService;

    public ShareExistingDataTask(ApiService apiService, RPRequest rqst) {
        this.apiService = apiService;
        this.rqst = rqst;
    }

    protected Boolean doInBackground(String... codes) {
        logger.i(SecureLogger.Event.BEGIN);
        try {
            apiService.shareExistingData(rqst);
            logger.i(SecureLogger.Event.SUCCESS);
            return true;
        } catch (Throwable throwable) {
            logger.e(SecureLogger.Event.FAILED, new SecureLogger.Attribute(throwable));
            // Passing this task along lets the error manager keep it as a Resubmittable and
            // request a copy for a later retry.
            IdOwnerGlobal.INSTANCE.getErrorManager().addDataTaskError(rqst, this, throwable);
        }
        return false;
    }

    @Override
    public BaseTask.Resubmittable recreateTask() {
        ShareExistingDataTask task = new ShareExistingDataTask(apiService, rqst);
        // The copy is built with the constructor and not the injector, so the logger is copied
        // over by hand. Without it, the new task would fail at its first log call.
        task.logger = this.logger;
        return task;
    }

}

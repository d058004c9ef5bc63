/*
 * Submits each attribute in the collection through ApiService on a background thread, in the
 * collection's iteration order, and reports the result as a Boolean. An empty collection makes no
 * service calls and returns true. The first exception ends the loop. It is logged and then
 * registered with the global error manager, together with this task, as a Resubmittable.
 */
package com.dravivia.idowner.task;

import android.os.AsyncTask;

import com.dravivia.idowner.IdOwnerGlobal;
import com.dravivia.idowner.model.AttrData;
import com.dravivia.idowner.model.RPRequest;
import com.dravivia.idowner.service.ApiService;
import com.dravivia.logging.SecureLogger;
import com.dravivia.logging.SecureLogger.Message.SubmitDataTaskEvent;

import java.util.Collection;

import javax.inject.Inject;

/**
 * Submit a set of raw data values for submission to the service.
 *
 */
public class SubmitDataTask extends AsyncTask<String, Void, Boolean> implements BaseTask.Resubmittable {

    @Inject
    SecureLogger logger;

    private ApiService apiService;
    private Collection<AttrData> attrs;
    private RPRequest rqst;

    public SubmitDataTask(ApiService apiService, Collection<AttrData> attrs, RPRequest rqst) {
        this.apiService = apiService;
        this.attrs = attrs;
        this.rqst = rqst;
    }

    protected Boolean doInBackground(String... codes) {
        logger.d(SubmitDataTaskEvent.SUBMIT_ATTRIBUTE_DATA);
        try {
            // Submit data to the service and if accepted, then send it to share agreement partner.
            for(final AttrData attr: attrs) {
                apiService.submitAndShareAttributeData(attr, rqst);
            }
            logger.i(new Enum[]{SubmitDataTaskEvent.SUBMIT_ATTRIBUTE_DATA, SecureLogger.Event.SUCCESS});
            return true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            logger.e(new Enum[]{SubmitDataTaskEvent.SUBMIT_ATTRIBUTE_DATA, SecureLogger.Event.FAILED}, new SecureLogger.Attribute(throwable));
            // The error manager receives the request, the task and the cause, so the task can be
            // rebuilt later through recreateTask.
            IdOwnerGlobal.INSTANCE.getErrorManager().addDataTaskError(rqst, this, throwable);
        }
        return false;
    }

    @Override
    public SubmitDataTask recreateTask() {
        // The copy is made with the constructor, not the injector, so the logger has to be copied
        // by hand or the first log call would fail.
        SubmitDataTask task = new SubmitDataTask(apiService, attrs, rqst);
        task.logger = this.logger;
        return task;
    }

}

/*
 * Loads a list of RPRequests through ApiService on a worker thread, passing along the skip
 * statuses and showNewestForASAType. It times the call and logs begin, duration, and success or
 * failure through SecureLogger. The outcome is stored in fields and delivered to ResultHandler
 * from onPostExecute on the UI thread. The logger field is filled by
 * LoadRpRequestsTask_MembersInjector, not by the constructor, so injection must happen before
 * execute.
 */
package com.dravivia.idowner.task;

import android.os.AsyncTask;
import android.util.Log;

import com.dravivia.idowner.model.RPRequest;
import com.dravivia.idowner.service.ApiService;
import com.dravivia.logging.SecureLogger;

import java.util.List;

import javax.inject.Inject;

public class LoadRpRequestsTask extends AsyncTask<String, Void, Boolean>
{

    private static final String TAG = "LoadRpRequestsTask";

    private final ApiService apiService;
    private List<RPRequest> requests;
    private final ResultHandler resultHandler;
    private Throwable resultThrowable;
    private List<String> skipRpRequestStatuses;
    private String showNewestForASAType;

    /**
     * This field must be set before execute, because the first line of doInBackground uses it
     * outside the try.
     */
    @Inject SecureLogger logger;

    public LoadRpRequestsTask(ApiService apiService, List<String> skipRpRequestStatuses, String showNewestForASAType, ResultHandler resultHandler)
    {
        this.apiService = apiService;
        this.resultHandler = resultHandler;
        this.skipRpRequestStatuses = skipRpRequestStatuses;
        this.showNewestForASAType = showNewestForASAType;
    }

    @Override
    protected Boolean doInBackground(String... strings)
    {
        logger.i(SecureLogger.Event.BEGIN);
        long startTime = System.currentTimeMillis();
        try
        {
            requests = apiService.loadRpRequests(skipRpRequestStatuses, showNewestForASAType);
            // Elapsed milliseconds for the API call alone, logged as the DURATION attribute.
            long endTime = (System.currentTimeMillis() - startTime);
            // If the API returns null, size() throws here and the catch turns it into a failure,
            // instead of a success with a null list.
            Log.d(TAG, "doInBackground: TotalRequests size: "+requests.size());
            logger.i(SecureLogger.Message.LoadRPRequestsEvent.LOAD_REQUEST, new SecureLogger.Attribute(SecureLogger.LogAttributeKey.DURATION, endTime));
            logger.i(SecureLogger.Event.SUCCESS);
            return true;
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            // Logs the load-request and FAILED markers together, with the throwable attached.
            logger.e(new Enum[]{SecureLogger.Message.LoadRPRequestsEvent.LOAD_REQUEST, SecureLogger.Event.FAILED}, new SecureLogger.Attribute(t));
            resultThrowable = t;
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success)
    {
        if (resultHandler != null)
        {
            // success comes from doInBackground, so onSuccess runs only after requests was
            // assigned and its size was read.
            if (success) resultHandler.onSuccess(requests);
            else resultHandler.onError(resultThrowable);
        }
    }

    public interface ResultHandler
    {
        void onSuccess(List<RPRequest> requests);
        void onError(Throwable t);
    }
}

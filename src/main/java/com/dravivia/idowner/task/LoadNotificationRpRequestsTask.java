/*
 * Fetches one RPRequest by id through ApiService on a worker thread and keeps either the result or
 * the caught Throwable in fields. onPostExecute then reports the outcome through ResultHandler on
 * the UI thread.
 */
package com.dravivia.idowner.task;

import android.os.AsyncTask;

import com.dravivia.idowner.model.RPRequest;
import com.dravivia.idowner.service.ApiService;

public class LoadNotificationRpRequestsTask extends AsyncTask<String, Void, Boolean>
{

    private static final String TAG = "LoadNotificationRpRequestsTask";

    private final ApiService apiService;
    private RPRequest request;
    private final ResultHandler resultHandler;
    private Throwable resultThrowable;
    private String id;

    public LoadNotificationRpRequestsTask(ApiService apiService, String id, ResultHandler resultHandler)
    {
        this.apiService = apiService;
        this.resultHandler = resultHandler;
        this.id = id;
    }

    @Override
    protected Boolean doInBackground(String... strings)
    {
        try
        {
            // The varargs are ignored; the id comes from the constructor. Any Throwable, Errors
            // included, is caught, so onPostExecute always gets a verdict.
            request = apiService.loadRpRequest(id);
            return true;
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            resultThrowable = t;
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success)
    {
        // With no handler, the result is dropped.
        if (resultHandler != null)
        {
            // A call that returned null without throwing still counts as a failure. The else
            // branch supplies a Throwable so that onError never receives null.
            if (success && request != null) resultHandler.onSuccess(request);
            else
            {
                if (resultThrowable == null) resultThrowable = new Throwable("Api call resulted in a null RPRequest");
                resultHandler.onError(resultThrowable);
            }
        }
    }

    public interface ResultHandler
    {
        void onSuccess(RPRequest request);
        void onError(Throwable t);
    }
}

/*
 * Posts a payment card token to ApiService on a worker thread. It reports the
 * PaymentAuthorizationResult, or the exception, to a ResultHandler set through setHandler.
 */
package com.dravivia.idowner.task;

import android.os.AsyncTask;

import com.dravivia.idowner.model.PaymentAuthorizationResult;
import com.dravivia.idowner.model.PaymentCardToken;
import com.dravivia.idowner.service.ApiService;

public class PostPaymentCardTokenTask extends AsyncTask<PaymentCardToken, Void, PaymentAuthorizationResult>
{
    private ApiService apiService;
    private Throwable throwable;
    private ResultHandler handler;


    public PostPaymentCardTokenTask(ApiService apiService)
    {
        this.apiService = apiService;
    }

    @Override
    protected PaymentAuthorizationResult doInBackground(PaymentCardToken... paymentCardTokens)
    {
        try
        {
            // Only the first token is sent. Calling execute with no token raises
            // ArrayIndexOutOfBoundsException, which the catch records like an API error.
            return apiService.postPaymentCardToken(paymentCardTokens[0]);
        }
        catch (Exception e)
        {
            throwable = e;
        }

        return null;
    }

    @Override
    protected void onPostExecute(PaymentAuthorizationResult result)
    {
        super.onPostExecute(result);

        // If no handler has been set by the time the task finishes, the outcome is dropped.
        if (handler == null) return;

        // The choice depends on throwable, not on the result, so a null result returned without an
        // exception still reaches onSuccess.
        if (throwable != null) handler.onApiError(throwable);
        else handler.onSuccess(result);
    }

    public interface ResultHandler
    {
        void onSuccess(PaymentAuthorizationResult paymentAuthorizationResult);
        void onApiError(Throwable t);
    }

    public void setHandler(ResultHandler handler)
    {
        this.handler = handler;
    }
}

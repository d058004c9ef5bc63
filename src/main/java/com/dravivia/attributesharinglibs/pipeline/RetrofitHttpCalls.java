package com.dravivia.attributesharinglibs.pipeline;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

/**
 * Enumeration of all webrequests that the adapter module supports.
 */
public interface RetrofitHttpCalls {

    @POST
    Call<ResponseBody> post(@Url String url, @Body RequestBody body);

    /**
     * Sends a HEAD request to the given URL.
     * @param url the request URL
     * @return the response call.
     */
    @HEAD
    Call<ResponseBody> head(@Url String url);

    @PUT
    Call<ResponseBody> put(@Url String url, @Body RequestBody body);

    @GET
    Call<ResponseBody> get(@Url String url);

    @DELETE
    Call<ResponseBody> delete(@Url String url);
}

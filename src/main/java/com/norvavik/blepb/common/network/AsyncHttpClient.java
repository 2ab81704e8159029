package com.norvavik.blepb.common.network;

import android.content.Context;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Runs each request on its own background thread with the legacy Apache client and hands the
 * answer to the response handler on the main looper: onSuccess for a 2xx status, onFailure with
 * the headers and body for any other status, onFailure(error, null) when no answer came.
 */
public class AsyncHttpClient {

    public void get(Context context, String url, AsyncHttpResponseHandler responseHandler) {
        sendRequest(new HttpGet(url), responseHandler);
    }

    public void post(Context context, String url, HttpEntity entity, String contentType,
            AsyncHttpResponseHandler responseHandler) {
        HttpPost post = new HttpPost(url);
        post.setHeader("Content-Type", contentType);
        post.setEntity(entity);
        sendRequest(post, responseHandler);
    }

    private void sendRequest(final HttpUriRequest request, final AsyncHttpResponseHandler responseHandler) {
        new Thread() {
            @Override
            public void run() {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                try {
                    HttpResponse response = httpClient.execute(request);
                    int statusCode = response.getStatusLine().getStatusCode();
                    // an answer such as 204 No Content has no body
                    String content = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
                    if (statusCode >= 200 && statusCode < 300) {
                        responseHandler.sendSuccess(statusCode, response.getAllHeaders(), content);
                    } else {
                        responseHandler.sendFailure(new HttpResponseException(statusCode,
                                response.getStatusLine().getReasonPhrase()), response.getAllHeaders(), content);
                    }
                } catch (Exception e) {
                    responseHandler.sendFailure(e);
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }.start();
    }
}

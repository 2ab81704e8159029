package com.norvavik.blepb.common.network;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;

/**
 * Receives the answer of an {@link AsyncHttpClient} request on the main looper.
 * Override the callbacks you need; they do nothing by default.
 */
public class AsyncHttpResponseHandler {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** A 2xx answer; content is the body read as its charset, else UTF-8. */
    public void onSuccess(int statusCode, Header[] headers, String content) {
    }

    /** An answer with another status; error is an HttpResponseException with that status. */
    public void onFailure(Throwable error, Header[] headers, String content) {
    }

    /** No answer: the request failed before a response came; content is null. */
    public void onFailure(Throwable error, String content) {
    }

    void sendSuccess(final int statusCode, final Header[] headers, final String content) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(statusCode, headers, content);
            }
        });
    }

    void sendFailure(final Throwable error, final Header[] headers, final String content) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(error, headers, content);
            }
        });
    }

    void sendFailure(final Throwable error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(error, null);
            }
        });
    }
}

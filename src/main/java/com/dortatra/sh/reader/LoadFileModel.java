/*
 * A lazily created singleton holds one OkHttpClient, which every download call shares. download
 * fetches a URL asynchronously and reports to the caller's OkHttp Callback.
 */
package com.dortatra.sh.reader;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class LoadFileModel {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile LoadFileModel mInstance;
    private OkHttpClient mOkHttpClient;

    private LoadFileModel() {
        mOkHttpClient = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

    }

    public static LoadFileModel getInstance() {
        if (mInstance == null) {
            synchronized (LoadFileModel.class) {
                // This second null check inside the lock stops two threads that both saw null from
                // each building a client.
                if (mInstance == null) {
                    mInstance = new LoadFileModel();
                }
            }
        }
        return mInstance;
    }

    public void download(String url, Callback callback) {
        final Request request = new Request.Builder()
                .url(url)
                .build();
        // enqueue returns at once, and the response or failure reaches the callback on an OkHttp
        // dispatcher thread, not on the caller's thread.
        mOkHttpClient.newCall(request).enqueue(callback);
    }
}

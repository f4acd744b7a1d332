package com.sm.utils;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import solvinix.com.utils.Common;

/**
 * A plain OkHttp client with the app's user agent: GET of a URL as text.
 */
public class AOkHttpClient {
    private Context mContext;
    private OkHttpClient client;

    public AOkHttpClient(Context context) {
        mContext = context;
        client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS).build();
    }

    /**
     * The body of url as text; runs on the calling thread. A status other than 2xx throws.
     */
    public String httpGET(String url) throws IOException {
        Request request = new Request.Builder().url(url).header("User-Agent", Common.getUserAgent(mContext)).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        }
    }
}

/*
 * Sends HTTP requests through one shared OkHttpClient and hands every outcome to the caller's
 * callback inside a Runnable passed to d_3.a. The constructor is private, so the request methods
 * are reachable only through a(), which creates the client, the Gson, d_3 and the instance
 * together under the class lock. The GET method puts params into the query string and delivers the
 * body text in a one-element list to an f callback. The POST method sends params as a form and
 * delivers the body text to onSuccess of an h callback. Both add the same client headers and
 * report failures as RuntimeExceptions that wrap the cause.
 */
package interfaces.heweather.com.interfacesmodule.c;

import android.os.Build;

import com.google.gson.Gson;

import interfaces.heweather.com.interfacesmodule.b.f;
import interfaces.heweather.com.interfacesmodule.b.h;
import interfaces.heweather.com.interfacesmodule.view.HeConfig;
import interfaces.heweather.com.interfacesmodule.view.HeContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class e {
    /**
     * All four fields are volatile and a is assigned last inside the lock, so a thread that sees a
     * non-null a outside the lock also sees c, b and d_3.
     */
    private volatile static Gson c;
    private volatile static OkHttpClient b;
    private volatile static d d_3;
    private volatile static e a;

    private e() {}

    public static e a() {
        if (a == null) {
            synchronized (e.class) {
                if (c == null) {
                    c = new Gson();
                }
                if (b == null) {
                    b = new OkHttpClient.Builder().build();
                }
                if (d_3 == null) {
                    d_3 = d.a();
                }
                if (a == null) {
                    a = new e();
                }
            }
        }
        return a;
    }

    /**
     * Appends each entry as key=value, in the map's iteration order and without encoding: "?"
     * before the first entry and "&" before the rest. For example, "u" with location=x then
     * lang=en becomes "u?location=x&lang=en". A null params leaves url unchanged.
     */
    public <T> void a(String url, Map<String, String> params, final f<T> callback) {
        try {
            if (params != null) {
                StringBuilder stringBuilder = new StringBuilder(url);
                boolean first = true;
                for (String key : params.keySet()) {
                    if (first) {
                        stringBuilder.append("?").append(key).append("=").append(params.get(key));
                        first = false;
                    } else {
                        stringBuilder.append("&").append(key).append("=").append(params.get(key));
                    }
                }
                url = stringBuilder.toString();
            }
            Request.Builder builder = new Request.Builder().get().url(url)
                    .addHeader("client", "android").addHeader("SdkVersion", "4.0")
                    .addHeader("version", Build.VERSION.RELEASE);
            // The bid and keyId headers are added only after HeContext.context has been set; until
            // then requests go out without them.
            if (HeContext.context != null) {
                builder.addHeader("bid", HeContext.context.getPackageName());
                builder.addHeader("keyId", HeConfig.getPublicId());
            }
            Request request = builder.build();

            // enqueue returns at once. The outcome arrives later on OkHttp's callback thread and
            // is then handed to d_3.a.
            b.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Without a callback the failure is dropped.
                    if (callback == null || d_3 == null) return;
                    d_3.a(new Runnable() {
                        @Override
                        public void run() {
                            RuntimeException exception = new RuntimeException(" Request weather data occurred IOException ", e);
                            callback.a(exception);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) {
                    String result = null;
                    try {
                        if (response.body() != null) {
                            // A missing body leaves result null, so the list still holds exactly
                            // one element, null.
                            result = response.body().string();
                        }
                        final List dataList = new ArrayList<>();
                        dataList.add(result);
                        // This check runs after the body has been read, so the body is consumed
                        // even when no callback exists; the finally block closes the response in
                        // both cases.
                        if (callback == null || d_3 == null) return;
                        d_3.a(new Runnable() {
                            @Override()
                            @SuppressWarnings("unchecked")
                            public void run() {
                                callback.a(dataList);
                            }
                        });
                    } catch (final Exception e) {
                        if (callback == null || d_3 == null) return;
                        d_3.a(new Runnable() {
                            @Override
                            public void run() {
                                // Errors raised while reading the body reach the callback here,
                                // wrapped in the same way as request failures.
                                RuntimeException exception = new RuntimeException(" Parse weather data (json format) occurred JSONException ", e);
                                callback.a(exception);
                            }
                        });
                    } finally {
                        try {
                            // Closing releases the connection. Any failure while closing is
                            // ignored.
                            response.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
        } catch (final Exception e) {
            // Catches exceptions thrown while the request is built, such as an unparsable url,
            // which OkHttp rejects before anything is enqueued.
            if (callback == null || d_3 == null) return;
            d_3.a(new Runnable() {
                @Override
                public void run() {
                    RuntimeException exception = new RuntimeException(" Request weather data occurred unexpected exception ", e);
                    callback.a(exception);
                }
            });
        }

    }

    /**
     * Sends params as a URL-encoded FormBody; a null map gives an empty form. Unlike the GET
     * method, it adds no keyId header and has no try around request building, so exceptions there
     * reach the caller directly.
     */
    public <T> void a(String url, Map<String, String> params, final h callback) {
        FormBody.Builder formBody = new FormBody.Builder();
        if (params != null) {
            for (String key : params.keySet()) {
                formBody.add(key, params.get(key));
            }
        }

        Request.Builder builder = new Request.Builder().post(formBody.build()).url(url)
                .addHeader("client", "android").addHeader("SdkVersion", "4.0")
                .addHeader("version", Build.VERSION.RELEASE);
        if (HeContext.context != null) {
            builder.addHeader("bid", HeContext.context.getPackageName());
        }
        Request request = builder.build();

        b.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback == null || d_3 == null) return;
                d_3.a(new Runnable() {
                    @Override
                    public void run() {
                        RuntimeException exception = new RuntimeException(" Request weather data occurred IOException ", e);
                        callback.onError(exception);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                if (callback == null || d_3 == null) return;

                d_3.a(new Runnable() {
                    @Override()
                    public void run() {

                        // The body is read inside the Runnable, wherever d_3.a runs it, and not on
                        // OkHttp's callback thread.
                        try {
                            // Any error from reading the body or from onSuccess is passed to
                            // onError.
                            callback.onSuccess(response.body().string());
                        } catch (Exception e) {
                            callback.onError(new RuntimeException(" Request weather data occurred unexpected exception ", e));
                        } finally {
                            try {
                                if (response != null) {
                                    response.close();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                });

            }
        });

    }
}

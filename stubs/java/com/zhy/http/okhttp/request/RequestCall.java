// Stand-in for the okhttputils library (com.zhy:okhttputils), written for this app's calls only;
// it hands requests on to okhttp3.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A built request. execute() runs it on okhttp's threads and delivers the result to the callback
 * on the main thread.
 */
public class RequestCall {

    private static Handler sMainHandler;

    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public <T> void execute(final Callback<T> callback) {
        // The id is fixed at 0 in this stub, whereas okhttputils passes every callback method the
        // id set on the request builder.
        final int id = 0;
        Call call = OkHttpUtils.getInstance().getOkHttpClient().newCall(request);
        // Unlike okhttputils, this stub makes no onBefore or onAfter calls around the request;
        // only parse, error and response reach the callback.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(call, e, callback, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        postError(call, new IOException(
                                "request failed, response's code is : " + response.code()),
                                callback, id);
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response, id);
                    mainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, id);
                        }
                    });
                } catch (Exception e) {
                    postError(call, e, callback, id);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void postError(final Call call, final Exception e, final Callback<?> callback,
            final int id) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
            }
        });
    }

    private static synchronized Handler mainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }
}

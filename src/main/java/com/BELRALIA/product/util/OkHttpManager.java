/*
 * Sends GET and POST requests through OkHttpUtils and streams file downloads through its shared
 * OkHttpClient, adding each F.getHeaders() entry to every request. Request results are adapted
 * from StringCallback to the HttpManager Callback, and download results are posted to a
 * main-looper Handler. A download reports onBefore first, then onProgress per chunk read, then one
 * onResponse with the written file, or onError instead.
 */
package com.BELRALIA.product.util;

import android.os.Handler;
import android.os.Looper;

import com.BELRALIA.product.F;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HttpManager through OkHttp, with the app's headers; every callback comes on the main thread.
 */
public class OkHttpManager implements HttpManager {

    @Override
    public void asyncGet(String url, Map<String, String> parameters, Callback callback) {
        OkHttpUtils.get().url(url).params(parameters).headers(F.getHeaders()).build().execute(toStringCallback(callback));
    }

    @Override
    public void asyncPost(String url, Map<String, String> parameters, Callback callback) {
        OkHttpUtils.post().url(url).params(parameters).headers(F.getHeaders()).build().execute(toStringCallback(callback));
    }

    /**
     * Error text is String.valueOf of the exception message, so an exception without a message
     * reaches the callback as "null".
     */
    private StringCallback toStringCallback(final Callback callback) {
        return new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                callback.onError(String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(String response, int id) {
                callback.onResponse(response);
            }
        };
    }

    @Override
    public void download(String url, String destDir, String destFileName, final FileCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        final File file = new File(destDir, destFileName);
        // Called on the calling thread before the request is enqueued, so it comes before every
        // other download callback.
        callback.onBefore();
        Request.Builder request = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : F.getHeaders().entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onError(String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    // A non-2xx status is turned into an IOException, for example "HTTP 404", and
                    // ends in onError through the catch below.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // contentLength is -1 when the size is unknown; the progress below then stays
                    // 0 instead of going negative.
                    final long total = body.contentLength();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            // For a 16384-byte body the first 8192-byte chunk gives 0.5 and the
                            // second 1.0; each chunk posts one onProgress.
                            final float progress = total > 0 ? (float) done / total : 0f;
                            main.post(() -> callback.onProgress(progress, total));
                        }
                    }
                    main.post(() -> callback.onResponse(file));
                } catch (IOException e) {
                    main.post(() -> callback.onError(String.valueOf(e.getMessage())));
                }
            }
        });
    }
}

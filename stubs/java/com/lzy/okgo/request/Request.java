/*
 * Stand-in for OkGo's request base (see com.lzy.okgo.OkGo): url, tag and headers; null header values are
 * left out. execute runs the call on OkHttp's threads and hands the outcome to the callback as OkGo does:
 * 404 and 5xx and failed calls to onError, every other status with its body to onSuccess.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;

public abstract class Request<T, R extends Request> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final String url;
    protected final Headers.Builder headers = new Headers.Builder();
    private Object tag;

    Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        if (key != null && value != null) {
            headers.set(key, value);
        }
        return (R) this;
    }

    protected abstract okhttp3.Request.Builder build();

    public void execute(final StringCallback callback) {
        okhttp3.Request request = build().url(url).headers(headers.build()).tag(tag).build();
        OkGo.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                deliver(callback, new Response<String>(null), false);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) throws IOException {
                String body = raw.body() == null ? null : raw.body().string();
                int code = raw.code();
                raw.close();
                deliver(callback, new Response<>(body), code != 404 && code < 500);
            }
        });
    }

    private static void deliver(final StringCallback callback, final Response<String> response, final boolean success) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}

// Stand-in for OkGo's com.lzy.okgo.request.base.Request: collects params and sends the request with OkHttp.
package com.lzy.okgo.request.base;

import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    protected String url;
    protected final LinkedHashMap<String, List<String>> params = new LinkedHashMap<>();

    public Request(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /** isReplace (default true) replaces earlier values of the key; false adds another value. */
    public R params(String key, String value, boolean... isReplace) {
        if (key != null && value != null) {
            if (isReplace.length == 0 || isReplace[0] || !params.containsKey(key)) params.put(key, new ArrayList<>());
            params.get(key).add(value);
        }
        return (R) this;
    }

    public R params(String key, int value, boolean... isReplace) {
        return params(key, String.valueOf(value), isReplace);
    }

    public R params(String key, long value, boolean... isReplace) {
        return params(key, String.valueOf(value), isReplace);
    }

    public R params(String key, boolean value, boolean... isReplace) {
        return params(key, String.valueOf(value), isReplace);
    }

    /** Builds the OkHttp request from the url and the params collected so far. */
    protected abstract okhttp3.Request generateRequest();

    /** Sends the request; onStart, then onSuccess or onError, then onFinish are posted to the main thread. */
    public void execute(final AbsCallback<T> callback) {
        final Handler main = OkGo.getInstance().getDelivery();
        main.post(() -> callback.onStart(this));
        okhttp3.Request request;
        try {
            request = generateRequest();
        } catch (RuntimeException e) {
            deliverError(main, callback, e, null);
            return;
        }
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            private int tries;

            @Override
            public void onFailure(Call call, IOException e) {
                // Here any IOException is retried up to the retry count, so with 3 a call is tried
                // up to 4 times, whereas OkGo retries only on SocketTimeoutException.
                if (tries++ < OkGo.getInstance().getRetryCount() && !call.isCanceled()) {
                    call.clone().enqueue(this);
                } else {
                    deliverError(main, callback, e, null);
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    if (response.code() == 404 || response.code() >= 500) {
                        deliverError(main, callback, new IOException("HTTP " + response.code() + " " + response.message()), response);
                        return;
                    }
                    final T body = callback.convertResponse(response);
                    main.post(() -> {
                        callback.onSuccess(Response.success(body, response));
                        callback.onFinish();
                    });
                } catch (Throwable t) {
                    deliverError(main, callback, t, response);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliverError(Handler main, AbsCallback<T> callback, Throwable t, okhttp3.Response raw) {
        main.post(() -> {
            callback.onError(Response.error(t, raw));
            callback.onFinish();
        });
    }
}

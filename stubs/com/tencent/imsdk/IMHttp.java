// Part of the Tencent IM SDK stand-in (no SDK class): its transport, HTTP calls to the backend stand-in at the `livechat.api` base URL (its /im/* routes in stubs/server/BackendServer.java); answers reach callbacks on the main thread.
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class IMHttp {
    public static final OkHttpClient client = new OkHttpClient();
    public static final Handler main = new Handler(Looper.getMainLooper());

    public interface Callback {
        /** status: the answer's status (1 = ok), or -1 when the backend could not be reached. */
        void onResult(int status, String errMsg, JSONObject answer);
    }

    public static String base() {
        return System.getProperty("livechat.api", "http://127.0.0.1:18080");
    }

    /** Params from name, value pairs. */
    public static Map<String, String> form(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    public static void background(Runnable r) {
        Thread t = new Thread(r, "imsdk-http");
        t.setDaemon(true);
        t.start();
    }

    /** Blocking call: POST form-encoded, or GET with the params in the query string. */
    public static JSONObject exec(boolean post, String path, Map<String, String> params) throws Exception {
        Request.Builder rb = new Request.Builder();
        if (post) {
            FormBody.Builder fb = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() != null) fb.add(e.getKey(), e.getValue());
            }
            rb.url(base() + path).post(fb.build());
        } else {
            HttpUrl.Builder ub = HttpUrl.get(base() + path).newBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() != null) ub.addQueryParameter(e.getKey(), e.getValue());
            }
            rb.url(ub.build());
        }
        try (Response response = client.newCall(rb.build()).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    public static void async(final boolean post, final String path, final Map<String, String> params, final Callback cb) {
        background(new Runnable() {
            @Override
            public void run() {
                int status;
                String errMsg;
                JSONObject answer = null;
                try {
                    answer = exec(post, path, params);
                    status = answer.optInt("status");
                    errMsg = answer.optString("errMsg");
                } catch (Exception e) {
                    status = -1;
                    errMsg = String.valueOf(e);
                }
                final int s = status;
                final String m = errMsg;
                final JSONObject a = answer;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onResult(s, m, a);
                    }
                });
            }
        });
    }

    /** Hands a plain IM result on: status 1 is success, anything else an error with that code. */
    public static Callback toCallBack(final TIMCallBack cb) {
        return new Callback() {
            @Override
            public void onResult(int status, String errMsg, JSONObject answer) {
                if (cb == null) return;
                if (status == 1) cb.onSuccess();
                else cb.onError(status, errMsg);
            }
        };
    }
}

package com.fenlatix.livechat.home;

import com.fenlatix.livechat.TestSupport;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Another user's client, talking to the backend stand-in straight over HTTP (what their own app would send). */
final class Backend {
    private static final OkHttpClient HTTP = new OkHttpClient();
    final String userId, token;

    Backend(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    /** Logs a seeded phone account in (password 123456) and returns its session. */
    static Backend as(String phone) {
        JsonObject u = call("/user/login", "type", "3", "accountValue", phone,
                "passwd", sha256("123456")).getAsJsonObject("data");
        return new Backend(u.get("userId").getAsString().replace(".0", ""), u.get("token").getAsString());
    }

    private static String sha256(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    JsonObject post(String path, String... kv) {
        String[] all = new String[kv.length + 4];
        System.arraycopy(new String[]{"token", token, "userId", userId}, 0, all, 0, 4);
        System.arraycopy(kv, 0, all, 4, kv.length);
        return call(path, all);
    }

    static JsonObject call(String path, String... kv) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        Request r = new Request.Builder().url("http://127.0.0.1:" + TestSupport.server().port() + path).post(form.build()).build();
        try (okhttp3.Response resp = HTTP.newCall(r).execute()) {
            return JsonParser.parseString(resp.body().string()).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

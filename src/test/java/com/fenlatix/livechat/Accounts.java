/*
 * Drives the backend test server over HTTP the way another app instance would. call sends form
 * fields and returns the data of an answer whose status is 1. as appends a user's token and userId
 * to a call. newUser goes through the send-code and register endpoints and reads the verification
 * code back from the server object. TestSupport.server() starts the server on first use, so these
 * helpers can run before any screen is opened.
 */
package com.fenlatix.livechat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import app.crypto.PasswordEncoder;
import app.util.QrCodeHelper;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Other users' side of the backend stand-in for tests, over HTTP as their own app would send it: fresh
 * accounts (so tests don't clash on the seeded users), seeded logins and calls as a user.
 */
public final class Accounts {
    /**
     * Added to the clock value so that two numbers made in the same microsecond still differ
     * within one JVM.
     */
    private static int seq;

    private Accounts() {
    }

    /** Registers a new phone user (password 123456) of the given sex; its login data plus "phone". */
    public static JsonObject newUser(int sex) {
        // The number is "139" plus eight digits: microseconds plus seq, taken modulo 10^8 so it
        // never exceeds eight digits, with %08d padding short values with zeros.
        return newUser(String.format("139%08d", (System.nanoTime() / 1000 + seq++) % 100000000L), sex);
    }

    /** Registers the phone (password 123456) with the given sex through the verification code. */
    public static JsonObject newUser(String phone, int sex) {
        String time = "" + System.currentTimeMillis();
        // The signature is the uppercase MD5 hex of the phone, the fixed random string and the
        // time, and the same "r" and time are sent alongside it.
        String sign = QrCodeHelper.md5Hex("phone=" + phone + "&randStr=r&time=" + time).toUpperCase();
        call("/code/send", "phone", phone, "randomString", "r", "time", time, "sign", sign);
        // The password is encoded with PasswordEncoder exactly as in login, and the code is read
        // from the server's record for this phone.
        JsonObject user = call("/user/register", "accountValue", phone, "passwd", PasswordEncoder.encode("123456"), "type", "3", "sex", "" + sex,
                "code", TestSupport.server().codeFor(phone)).getAsJsonObject();
        user.addProperty("phone", phone);
        return user;
    }

    /** Logs a seeded phone account in (password 123456); its login data. */
    public static JsonObject login(String phone) {
        return call("/user/login", "type", "3", "accountValue", phone, "passwd", PasswordEncoder.encode("123456")).getAsJsonObject();
    }

    /** The session of a user the app is logged in as (its token), to call endpoints as that user. */
    public static JsonObject user(long userId, String token) {
        JsonObject user = new JsonObject();
        user.addProperty("userId", userId);
        user.addProperty("token", token);
        return user;
    }

    /** Calls an endpoint as this user (token and userId added). */
    public static JsonElement as(JsonObject user, String path, String... keyValues) {
        // copyOf extends the array by four nulls, which are filled with the token and userId pairs
        // after the caller's pairs.
        String[] all = java.util.Arrays.copyOf(keyValues, keyValues.length + 4);
        all[keyValues.length] = "token";
        all[keyValues.length + 1] = user.get("token").getAsString();
        all[keyValues.length + 2] = "userId";
        all[keyValues.length + 3] = user.get("userId").getAsString();
        return call(path, all);
    }

    /** The user buys the first gold pack (60) and the billing stand-in marks it paid. */
    public static void buyGold(JsonObject user) {
        // The order number from the create answer is handed straight to the server to be marked
        // paid, with no payment screen involved.
        long order = as(user, "/order/create", "type", "1", "itemId", "1").getAsJsonObject().get("orderNum").getAsLong();
        TestSupport.server().markOrderPaid(order);
    }

    /** POSTs (GETs for a path starting "GET ") to the backend and returns the answer's data. */
    public static JsonElement call(String path, String... keyValues) {
        FormBody.Builder form = new FormBody.Builder();
        // Every pair goes both into the form and into the query string. For a POST the URL is then
        // replaced by the bare path, so only a GET actually sends the query.
        HttpUrl.Builder url = HttpUrl.get(TestSupport.server().baseUrl() + path.replace("GET ", "")).newBuilder();
        // keyValues must alternate key and value; an odd length throws
        // ArrayIndexOutOfBoundsException at the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            form.add(keyValues[i], keyValues[i + 1]);
            url.addQueryParameter(keyValues[i], keyValues[i + 1]);
        }
        Request.Builder request = new Request.Builder().url(url.build());
        if (!path.startsWith("GET ")) request.url(TestSupport.server().baseUrl() + path).post(form.build());
        String body;
        // A new client is built for each call, and the response is closed by try-with-resources
        // once the body has been read.
        try (okhttp3.Response response = new OkHttpClient().newCall(request.build()).execute()) {
            body = response.body().string();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        JsonObject answer = JsonParser.parseString(body).getAsJsonObject();
        // Any status other than 1 throws with the whole body as the message, so a failing test
        // shows the server's reply.
        if (answer.get("status").getAsInt() != 1) throw new IllegalStateException(body);
        return answer.get("data");
    }
}

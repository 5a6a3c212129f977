/*
 * Drives a second account over HTTP against the test server so a test can act as another user.
 * Each instance wraps the user object from a login answer and reads its id and token from it. call
 * appends userId and token to any form request. post sends the form, parses the JSON reply and
 * fails unless status is 1, while get returns whatever comes back. sendText and imBox let a test
 * send a text and then read what the server queued in that user's IM box.
 */
package com.fenlatix.livechat.chat;

import com.fenlatix.livechat.Accounts;
import com.fenlatix.livechat.TestSupport;

import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** A user on another phone: talks to the backend stand-in over HTTP as its own app would. */
final class Peer {
    private static final OkHttpClient http = new OkHttpClient();
    /**
     * Seeds the account suffix from the clock modulo 10,000,000 so separate runs rarely reuse an
     * account value; each qq() takes the next number, e.g. 4821337 then 4821338.
     */
    private static long next = System.nanoTime() % 10000000;
    final JSONObject user;
    /**
     * optLong falls back to 0 when the user object has no userId.
     */
    final long id;
    /**
     * Set only by phone(); it stays null for accounts made by qq().
     */
    String phone;

    private Peer(JSONObject user) {
        this.user = user;
        this.id = user.optLong("userId");
    }

    /** A new QQ account (the server registers unknown QQ ids at login). */
    static Peer qq(String nick) {
        // Login type 1 with an account value the server has not seen creates a user; data holds
        // that user, token included.
        return new Peer(post("/user/login", "type", "1", "accountValue", "qq" + (next++), "nick", nick).optJSONObject("data"));
    }

    /** A new phone account with password 123456, registered with a verification code. */
    static Peer phone() {
        // Accounts returns a Gson object, so it is re-parsed through its string form to keep the
        // rest of the class on org.json.
        com.google.gson.JsonObject user = Accounts.newUser(1);
        try {
            Peer p = new Peer(new JSONObject(user.toString()));
            p.phone = user.get("phone").getAsString();
            return p;
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A call of this user; answers the whole {"status","errMsg","data"} object. */
    JSONObject call(String path, String... kv) {
        // Copies the caller's pairs first and puts the credentials last; for kv of length 2 the
        // result is [k, v, "userId", id, "token", token].
        String[] all = new String[kv.length + 4];
        System.arraycopy(kv, 0, all, 0, kv.length);
        all[kv.length] = "userId";
        all[kv.length + 1] = "" + id;
        all[kv.length + 2] = "token";
        all[kv.length + 3] = user.optString("token");
        return post(path, all);
    }

    /** What this user's IM box holds (its IM poll). */
    JSONObject imBox() {
        // Authenticates with the IM userSig in the query rather than the token, and goes through
        // get, so a failing status is not turned into an exception.
        return get("/im/poll?after=0&identifier=" + id + "&userSig=" + user.optString("userSig"));
    }

    /**
     * Returns the parsed body whatever its status; IO and parse errors become
     * IllegalStateException so tests need not declare them.
     */
    JSONObject get(String pathAndQuery) {
        Request request = new Request.Builder().url(TestSupport.server().baseUrl() + pathAndQuery).build();
        try (Response response = http.newCall(request).execute()) {
            return new JSONObject(response.body().string());
        } catch (java.io.IOException | org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    void sendText(long to, String text) {
        // The text is spliced into the JSON content without escaping, so it must not contain
        // quotes or backslashes.
        call("/msg/send", "toUserId", "" + to, "type", "1", "content", "{\"text\":\"" + text + "\"}");
    }

    static JSONObject post(String path, String... kv) {
        FormBody.Builder form = new FormBody.Builder();
        // Reads kv as key/value pairs; the i + 1 bound drops an unpaired trailing key instead of
        // indexing past the end.
        for (int i = 0; i + 1 < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        Request request = new Request.Builder().url(TestSupport.server().baseUrl() + path).post(form.build()).build();
        try (Response response = http.newCall(request).execute()) {
            JSONObject answer = new JSONObject(response.body().string());
            // Any status other than 1, including a missing one that optInt reads as 0, fails with
            // the path and the full answer in the message.
            if (answer.optInt("status") != 1) throw new IllegalStateException(path + ": " + answer);
            return answer;
        } catch (java.io.IOException | org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

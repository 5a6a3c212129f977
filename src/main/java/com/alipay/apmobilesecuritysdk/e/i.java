/*
 * Keeps process-wide static strings and a map-based token cache that any caller can read or
 * replace. Getters and the cache methods are synchronized on the class, while the single-value
 * setters are not. The values can be captured together into a c_2 snapshot, restored from a c_2 or
 * partly from a b_2, or reset to empty with h(). A separate check compares a stored timestamp
 * against a configurable interval.
 */
package com.alipay.apmobilesecuritysdk.e;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class i {
    public static String a = "";
    public static String b = "";
    public static String d_4 = "";
    public static String e = "";
    public static String c = "";
    /**
     * Token cache whose keys are always the caller's key with the prefix "apdidTokenCache", so
     * a("x") and a("x", t) share the entry "apdidTokenCachex".
     */
    public static Map<String, String> f = new HashMap<>();

    public static synchronized String b() {
        return a;
    }

    public static void b(String value) {
        i.a = value;
    }

    public static synchronized String c() {
        return b;
    }

    public static void c(String value) {
        i.b = value;
    }

    public static synchronized String d() {
        return d_4;
    }

    public static void e(String value) {
        i.d_4 = value;
    }

    public static synchronized String e() {
        return e;
    }

    public static void f(String value) {
        i.e = value;
    }

    /**
     * Returns the cached token only when b_2.g accepts it. Both a missing entry and a rejected
     * token give "".
     */
    public static synchronized String a(String key) {
        String cacheKey = "apdidTokenCache" + key;
        if (f.containsKey(cacheKey)) {
            String token = f.get(cacheKey);
            if (d.a.c.a.a.a.b_2.g(token)) {
                return token;
            }
        }
        return "";
    }

    /**
     * Any earlier token for the same key is removed first, so afterwards the key maps only to the
     * new token.
     */
    public static synchronized void a(String key, String token) {
        String cacheKey = "apdidTokenCache" + key;
        if (f.containsKey(cacheKey)) {
            f.remove(cacheKey);
        }
        f.put(cacheKey, token);
    }

    public static synchronized void a() {}

    /**
     * Returns the map and all five strings to the same empty state they start with.
     */
    public static void h() {
        f.clear();
        a = "";
        b = "";
        d_4 = "";
        e = "";
        c = "";
    }

    /**
     * The constructor receives the fields in the order a, b, c, d_4, e, which differs from their
     * declaration order.
     */
    public static synchronized c_2 g() {
        return new c_2(a, b, c, d_4, e);
    }

    /**
     * Copies only a, b and c and leaves d_4 and e unchanged. A null argument changes nothing.
     */
    public static synchronized void a(b_2 base) {
        if (base != null) {
            a = base.a;
            b = base.b;
            c = base.c;
        }
    }

    public static synchronized void a(c_2 snapshot) {
        if (snapshot != null) {
            a = snapshot.a;
            b = snapshot.b;
            d_4 = snapshot.d;
            e = snapshot.e;
            c = snapshot.c;
        }
    }

    public static synchronized String f() {
        return c;
    }

    public static void d(String value) {
        i.c = value;
    }

    /**
     * True when the timestamp stored for key lies within the interval of now. The default interval
     * is 86400000 ms (24 hours). A negative configured value, or a failure while reading it, keeps
     * that default.
     */
    public static synchronized boolean a(Context context, String key) {
        long interval = 86400000L;
        try {
            long configured = h_2.a(context);
            if (configured >= 0L) {
                interval = configured;
            }
        } catch (Throwable th) {
            // keep the default interval
        }
        try {
            // Math.abs makes a timestamp in the future count as well. For example, a value stored
            // 1000 ms ago or 1000 ms ahead both give true with the default interval. A failure
            // here is passed to a_2.a and the method returns false.
            if (Math.abs(System.currentTimeMillis() - h_2.h(context, key)) < interval) {
                return true;
            }
        } catch (Throwable th) {
            com.alipay.apmobilesecuritysdk.c.a_2.a(th);
        }
        return false;
    }
}

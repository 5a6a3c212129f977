package com.fenlatix.livechat.money;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.TestSupport;
import com.fenlatix.livechat.activity.BalanceActivity;
import com.fenlatix.livechat.activity.HomeActivity;
import com.fenlatix.livechat.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.MessageDigest;

import app.base.EventBus;
import app.crypto.PasswordEncoder;
import app.home.fragment.SelfFragment;
import app.model.SpareMarkerC;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static com.fenlatix.livechat.TestSupport.waitStarted;
import static com.fenlatix.livechat.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    /** Registers a fresh phone account (password 123456) on the backend stand-in, so tests share no state. */
    public static JsonObject newUser(String phone, int sex) throws Exception {
        String time = "" + System.currentTimeMillis();
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("phone=" + phone + "&randStr=r&time=" + time).getBytes("UTF-8"));
        StringBuilder sign = new StringBuilder();
        for (byte b : md5) sign.append(String.format("%02X", b));
        call("/code/send", "phone", phone, "randomString", "r", "time", time, "sign", sign.toString());
        return call("/user/register", "type", "3", "accountValue", phone, "code", TestSupport.server().codeFor(phone),
                "passwd", PasswordEncoder.encode("123456"), "sex", "" + sex).getAsJsonObject();
    }

    /** A POST (or, with "GET " before the path, a GET) to the backend stand-in; returns the answer's data. */
    public static JsonElement call(String path, String... kv) throws Exception {
        boolean get = path.startsWith("GET ");
        HttpUrl.Builder url = HttpUrl.get(TestSupport.server().baseUrl() + path.replace("GET ", "")).newBuilder();
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) {
            if (get) url.addQueryParameter(kv[i], kv[i + 1]);
            else form.add(kv[i], kv[i + 1]);
        }
        Request.Builder request = new Request.Builder().url(url.build());
        if (!get) request.post(form.build());
        try (Response r = new OkHttpClient().newCall(request.build()).execute()) {
            return JsonParser.parseString(r.body().string()).getAsJsonObject().get("data");
        }
    }

    /** Buys item 0 of the list with the pay dialog, WeChat chosen; returns the pay page's order number. */
    public static long payWithWechat(RecyclerView list, String expectTitle) {
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.buy_btn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.pay_btn).performClick(); // Alipay is preselected
        assertEquals(d.getContext().getString(R.string.not_support_alipay), TestSupport.lastToast());
        assertNull(TestSupport.nextStarted());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.buy_btn).performClick();
        d.findViewById(R.id.wxpay_layout).performClick();
        d.findViewById(R.id.pay_btn).performClick();
        Intent web = waitStarted(WebActivity.class);
        assertEquals(expectTitle, web.getStringExtra("title"));
        String url = web.getStringExtra("url");
        assertTrue(url, url.startsWith(TestSupport.server().baseUrl() + "/pay/"));
        Robolectric.buildActivity(WebActivity.class, web).setup();
        return Long.parseLong(url.substring(url.lastIndexOf('/') + 1));
    }

    @Test
    public void goldPackIsPaidByWechatAndArrivesOnlyWhenMarkedPaid() throws Exception {
        newUser("13900013001", 1);
        ActivityController<HomeActivity> home = TestSupport.login("13900013001", "123456");
        TestSupport.click(home.get(), R.id.user_btn);
        SelfFragment self = (SelfFragment) home.get().fragments.get(R.id.user_btn);
        waitUntil(() -> "0金币".equals(self.goldTxt.getText().toString()));
        self.rechargeBtn.performClick();
        ActivityController<BalanceActivity> balance = Robolectric.buildActivity(BalanceActivity.class,
                waitStarted(BalanceActivity.class)).setup();
        BalanceActivity b = balance.get();
        waitUntil(() -> b.adapter.getItemCount() == 3);
        long order = payWithWechat(b.shopList, "微信支付");
        balance.pause().resume();
        waitUntil(() -> "0金币".equals(b.goldText.getText().toString()));

        assertTrue(TestSupport.server().markOrderPaid(order));
        home.pause().resume(); // back on the me tab
        waitUntil(() -> "60金币".equals(self.goldTxt.getText().toString()));
        EventBus.post(new SpareMarkerC()); // what WXPayEntryActivity posts when WeChat reports the payment done
        waitUntil(() -> "60金币".equals(b.goldText.getText().toString()));
    }
}

/*
 * Drives the VIP purchase screen against the test server from a fresh account that starts with no
 * VIP level and sees three levels. For the first two levels it starts a WeChat payment and checks
 * that the server's pay page for that order shows the same amount as the row's buy button. It then
 * marks only the last order paid. After logging in again, the Me tab must show the gift gold and a
 * new VIP screen must show the new level.
 */
package com.fenlatix.livechat.money;

import com.fenlatix.livechat.Accounts;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.TestSupport;
import com.fenlatix.livechat.activity.HomeActivity;
import com.fenlatix.livechat.activity.VIPActivity;
import com.fenlatix.livechat.views.TranslateButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.home.fragment.SelfFragment;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.fenlatix.livechat.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VipTest {
    @Test
    public void assetLevelsArePricedAsShownAndAPaidLevelGivesItsGiftGold() throws Exception {
        // The account has to exist on the server before the login below can succeed with it.
        Accounts.newUser("13900013003", 1);
        TestSupport.login("13900013003", "123456");
        VIPActivity v = Robolectric.buildActivity(VIPActivity.class).setup().get();
        assertEquals(v.getString(R.string.not_vip), v.vipStateTxt.getText().toString());
        assertEquals(3, v.adapter.getItemCount());
        // Only the last order id survives the loop, so the later mark-paid settles the level at
        // position 1 and not position 0.
        long order = 0;
        for (int pos = 0; pos < 2; pos++) { // VIP orders (type 2) charge the price the screen shows
            order = RechargeTest.payWithWechat(v.vipList, pos, "微信支付");
            // The price is read from the same row that was paid for, so the page must match that
            // row's rendered text exactly.
            String shown = ((TranslateButton) v.vipList.findViewHolderForAdapterPosition(pos).itemView
                    .findViewById(R.id.buy_btn)).textView.getText().toString();
            try (okhttp3.Response page = new OkHttpClient().newCall(new Request.Builder()
                    .url(TestSupport.server().baseUrl() + "/pay/" + order).build()).execute()) {
                String html = page.body().string();
                // Matching the label, the price and the closing "<" pins the whole amount, so a
                // button showing 30 would not pass against a page amount of 300.
                assertTrue(html, html.contains("金额：" + shown + "<"));
            }
        }
        assertTrue(TestSupport.server().markOrderPaid(order)); // VIP2: 赠送400金币
        // Logging in again gives a new HomeActivity, and its Me tab is where the credited gold is
        // read.
        ActivityController<HomeActivity> home = TestSupport.login("13900013003", "123456");
        TestSupport.click(home.get(), R.id.user_btn);
        SelfFragment self = (SelfFragment) home.get().fragments.get(R.id.user_btn);
        waitUntil(() -> "400金币".equals(self.goldTxt.getText().toString()));
        // A newly built VIPActivity reads the state again, so the label must now reflect the paid
        // level.
        VIPActivity again = Robolectric.buildActivity(VIPActivity.class).setup().get();
        assertEquals(again.getString(R.string.vip_2), again.vipStateTxt.getText().toString());
    }
}

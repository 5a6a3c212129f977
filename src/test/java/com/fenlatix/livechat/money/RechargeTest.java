/*
 * Walks a gold purchase from the me tab. The balance screen lists three packs, and the pay dialog
 * refuses its preselected option. The second option opens a pay web page whose URL ends in the
 * order number. The gold rises only after the test server marks that order paid. payWithWechat is
 * public and static, so any test holding a list with buy buttons can use it.
 */
package com.fenlatix.livechat.money;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.fenlatix.livechat.Accounts;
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



import app.base.EventBus;
import app.home.fragment.SelfFragment;
import app.model.PaySuccessEvent;

import static com.fenlatix.livechat.TestSupport.waitStarted;
import static com.fenlatix.livechat.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    /** Buys the item at pos of the list with the pay dialog, WeChat chosen; returns the pay page's order number. */
    public static long payWithWechat(RecyclerView list, int pos, String expectTitle) {
        // Waits until the row at pos is laid out.
        waitUntil(() -> list.findViewHolderForAdapterPosition(pos) != null);
        list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.buy_btn).performClick();
        // The latest dialog is the pay dialog that the buy button just opened.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.pay_btn).performClick(); // Alipay is preselected
        assertEquals(d.getContext().getString(R.string.not_support_alipay), TestSupport.lastToast());
        // The refused option starts no activity.
        assertNull(TestSupport.nextStarted());
        // Taps buy again, then selects the second option before paying.
        list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.buy_btn).performClick();
        d.findViewById(R.id.wxpay_layout).performClick();
        d.findViewById(R.id.pay_btn).performClick();
        Intent web = waitStarted(WebActivity.class);
        assertEquals(expectTitle, web.getStringExtra("title"));
        String url = web.getStringExtra("url");
        assertTrue(url, url.startsWith(TestSupport.server().baseUrl() + "/pay/"));
        Robolectric.buildActivity(WebActivity.class, web).setup();
        // The order number is the last path segment of the URL; a URL ending in /pay/123 yields
        // 123.
        return Long.parseLong(url.substring(url.lastIndexOf('/') + 1));
    }

    @Test
    public void goldPackIsPaidByWechatAndArrivesOnlyWhenMarkedPaid() throws Exception {
        Accounts.newUser("13900013001", 1);
        ActivityController<HomeActivity> home = TestSupport.login("13900013001", "123456");
        TestSupport.click(home.get(), R.id.user_btn);
        SelfFragment self = (SelfFragment) home.get().fragments.get(R.id.user_btn);
        // A new user starts with 0 gold.
        waitUntil(() -> "0金币".equals(self.goldTxt.getText().toString()));
        self.rechargeBtn.performClick();
        ActivityController<BalanceActivity> balance = Robolectric.buildActivity(BalanceActivity.class,
                waitStarted(BalanceActivity.class)).setup();
        BalanceActivity b = balance.get();
        // The balance screen must list three packs.
        waitUntil(() -> b.adapter.getItemCount() == 3);
        long order = payWithWechat(b.shopList, 0, "微信支付");
        // Pausing and resuming makes the balance screen read the gold again, which must still be 0
        // while the order is unpaid.
        balance.pause().resume();
        waitUntil(() -> "0金币".equals(b.goldText.getText().toString()));

        // Once the server has marked the order paid, resuming home must show 60 gold, the amount
        // of pack 0.
        assertTrue(TestSupport.server().markOrderPaid(order));
        home.pause().resume(); // back on the me tab
        waitUntil(() -> "60金币".equals(self.goldTxt.getText().toString()));
        EventBus.post(new PaySuccessEvent()); // what WXPayEntryActivity posts when WeChat reports the payment done
        // The balance screen must update on the pay-success event alone, without being resumed.
        waitUntil(() -> "60金币".equals(b.goldText.getText().toString()));
    }
}

/*
 * Follows an anchor's earnings. A new giver gets gold through an order that the test server marks
 * paid and sends a gift to a new anchor. The anchor's income screen then shows the bounty, and
 * each withdrawal lowers it. Withdrawals go through a separate form activity whose result is
 * handed back to the income screen by hand. The server refuses amounts larger than the balance. A
 * reopened screen reads the same balance.
 */
package com.fenlatix.livechat.money;

import android.content.Intent;

import com.fenlatix.livechat.Accounts;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.TestSupport;
import com.fenlatix.livechat.activity.IncomeActivity;
import com.fenlatix.livechat.activity.PointRecordActivity;
import com.fenlatix.livechat.activity.WithdrawActivity;
import com.fenlatix.livechat.activity.WithdrawDetailActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static com.fenlatix.livechat.TestSupport.click;
import static com.fenlatix.livechat.TestSupport.waitStarted;
import static com.fenlatix.livechat.TestSupport.waitUntil;
import static com.fenlatix.livechat.Accounts.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IncomeTest {
    @Test
    public void bountyFromAGiftIsShownAndWithdrawalsLowerItOnTheServer() throws Exception {
        JsonObject giver = Accounts.newUser("13900013004", 1);
        JsonObject anchor = Accounts.newUser("13900013005", 2);
        String t = giver.get("token").getAsString(), id = giver.get("userId").getAsString();
        // The order for item 1 is created through the raw API and marked paid on the server, which
        // gives the giver gold without any payment screen.
        long order = call("/order/create", "token", t, "userId", id, "itemId", "1", "type", "1").getAsJsonObject().get("orderNum").getAsLong();
        assertTrue(TestSupport.server().markOrderPaid(order));
        // Gift 2 is expected to give the anchor a bounty of 20.0.
        call("/gift/send", "token", t, "userId", id, "toUserId", anchor.get("userId").getAsString(), "gid", "2");

        TestSupport.login("13900013005", "123456");
        IncomeActivity a = Robolectric.buildActivity(IncomeActivity.class).setup().get();
        // The balance arithmetic is 20.0 minus 8 giving 12.0, then minus 5 giving 7.0.
        waitUntil(() -> "20.0".equals(a.putBountyText.getText().toString()));
        WithdrawActivity wa = withdraw(a, ""); // no amount typed
        assertEquals(wa.getString(R.string.withdraw_money_empty), TestSupport.lastToast());
        // An empty amount is caught by the form itself, and the form stays open.
        assertTrue(!wa.isFinishing());
        handBack(a, withdraw(a, "8"));
        assertEquals("12.0", a.putBountyText.getText().toString());
        handBack(a, withdraw(a, "5"));
        assertEquals("7.0", a.putBountyText.getText().toString());
        // An amount of 999 passes the form but the server refuses it, so the form stays open and
        // the balance stays at 7.0.
        wa = withdraw(a, "999"); // more than the earnings: refused, nothing changes
        waitUntil(() -> "可提现金额不足".equals(TestSupport.lastToast()));
        assertTrue(!wa.isFinishing());
        IncomeActivity reopened = Robolectric.buildActivity(IncomeActivity.class).setup().get();
        waitUntil(() -> "7.0".equals(reopened.putBountyText.getText().toString()));

        // The top bar's right side and the integral button open the record screens, which are only
        // built to check that they start.
        a.topBar.rightContainer.performClick();
        Robolectric.buildActivity(WithdrawDetailActivity.class, waitStarted(WithdrawDetailActivity.class)).setup();
        click(a, R.id.integral_btn);
        Robolectric.buildActivity(PointRecordActivity.class, waitStarted(PointRecordActivity.class)).setup();
    }

    /** Opens the withdraw form from the income screen and submits the amount. */
    private static WithdrawActivity withdraw(IncomeActivity a, String amount) {
        click(a, R.id.withdraw_btn);
        // The form is built from the intent the income screen started, so it receives whatever
        // extras that screen put in.
        WithdrawActivity wa = Robolectric.buildActivity(WithdrawActivity.class, waitStarted(WithdrawActivity.class)).setup().get();
        TestSupport.type(wa, R.id.money_edit, amount);
        click(wa, R.id.withdraw_btn);
        return wa;
    }

    /** Waits for the server to accept the withdrawal and hands its result back to the income screen. */
    private static void handBack(IncomeActivity a, WithdrawActivity wa) {
        waitUntil(wa::isFinishing);
        ShadowActivity sw = shadowOf(wa);
        // Delivers the form's result code and data to the income screen as if the form had
        // returned. The balance checks after each call depend on this.
        shadowOf(a).receiveResult(wa.getIntent(), sw.getResultCode(), sw.getResultIntent());
    }
}

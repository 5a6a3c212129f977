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
    public void bountyFromAGiftIsShownAndAWithdrawalTakesItsAmountOff() throws Exception {
        JsonObject giver = Accounts.newUser("13900013004", 1);
        JsonObject anchor = Accounts.newUser("13900013005", 2);
        String t = giver.get("token").getAsString(), id = giver.get("userId").getAsString();
        long order = call("/order/create", "token", t, "userId", id, "itemId", "1", "type", "1").getAsJsonObject().get("orderNum").getAsLong();
        assertTrue(TestSupport.server().markOrderPaid(order));
        call("/gift/send", "token", t, "userId", id, "toUserId", anchor.get("userId").getAsString(), "gid", "2");

        TestSupport.login("13900013005", "123456");
        IncomeActivity a = Robolectric.buildActivity(IncomeActivity.class).setup().get();
        waitUntil(() -> "20.0".equals(a.putBountyText.getText().toString()));
        click(a, R.id.withdraw_btn);
        Intent w = waitStarted(WithdrawActivity.class);
        WithdrawActivity wa = Robolectric.buildActivity(WithdrawActivity.class, w).setup().get();
        click(wa, R.id.withdraw_btn); // no amount typed
        assertEquals(wa.getString(R.string.withdraw_money_empty), TestSupport.lastToast());
        assertTrue(!wa.isFinishing());
        TestSupport.type(wa, R.id.money_edit, "5");
        click(wa, R.id.withdraw_btn);
        assertTrue(wa.isFinishing());
        ShadowActivity sw = shadowOf(wa);
        shadowOf(a).receiveResult(w, sw.getResultCode(), sw.getResultIntent());
        assertEquals("15.0", a.putBountyText.getText().toString());

        a.topBar.rightContainer.performClick();
        Robolectric.buildActivity(WithdrawDetailActivity.class, waitStarted(WithdrawDetailActivity.class)).setup();
        click(a, R.id.integral_btn);
        Robolectric.buildActivity(PointRecordActivity.class, waitStarted(PointRecordActivity.class)).setup();
    }
}

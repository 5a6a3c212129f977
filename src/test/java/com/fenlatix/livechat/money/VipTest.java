package com.fenlatix.livechat.money;

import com.fenlatix.livechat.Accounts;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.TestSupport;
import com.fenlatix.livechat.activity.VIPActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VipTest {
    @Test
    public void assetLevelsAreBoughtWithWechatAndTheLevelShowsOncePaid() throws Exception {
        Accounts.newUser("13900013003", 1);
        TestSupport.login("13900013003", "123456");
        VIPActivity v = Robolectric.buildActivity(VIPActivity.class).setup().get();
        assertEquals(v.getString(R.string.not_vip), v.vipStateTxt.getText().toString());
        assertEquals(3, v.adapter.getItemCount());
        // a VIP order (type 2) for level 1: paying it raises the user's VIP level, not the gold
        assertTrue(TestSupport.server().markOrderPaid(RechargeTest.payWithWechat(v.vipList, "微信支付")));
        TestSupport.login("13900013003", "123456");
        VIPActivity again = Robolectric.buildActivity(VIPActivity.class).setup().get();
        assertEquals(again.getString(R.string.vip_1), again.vipStateTxt.getText().toString());
    }
}

/*
 * Exercises sending a gift from a profile page: picking it, paying for it from the balance, the
 * combo banner and repeat button, and the low-balance path to recharge. pickRose waits until the
 * gift panel has loaded its four gifts, a positive balance and rendered rows, then picks the first
 * one. Both tests depend on that first gift costing 10.
 */
package com.fenlatix.livechat.gift;

import android.view.View;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.TestSupport;
import com.fenlatix.livechat.activity.UserInfoActivity;
import com.fenlatix.livechat.activity.Web2Activity;
import com.fenlatix.livechat.call.CallTest;
import com.fenlatix.livechat.views.GiftView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.config.AppPrefs;

import static com.fenlatix.livechat.TestSupport.click;
import static com.fenlatix.livechat.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GiftTest {

    /** Opens the gift panel of a profile and picks the first gift (a rose, 10 gold). */
    private static GiftView pickRose(UserInfoActivity profile) {
        click(profile, R.id.gift_btn);
        GiftView gifts = profile.giftView;
        // The panel loads asynchronously, so all three conditions are awaited before a row is
        // clicked.
        waitUntil(() -> gifts.gifts.size() == 4 && gifts.balance > 0 && gifts.giftList.getChildCount() > 0);
        // With four gifts loaded the panel shows a single page indicator.
        assertEquals(1, gifts.indicators.size());
        gifts.giftList.getChildAt(0).performClick();
        return gifts;
    }

    @Test
    public void aGiftTakesTheGoldAndRepeatsShowTheComboToBothSides() {
        TestSupport.login("13800000001", "123456");
        CallTest.Peer receiver = new CallTest.Peer("13800000004");
        UserInfoActivity profile = CallTest.openProfile(receiver.id());
        GiftView gifts = pickRose(profile);
        // The balance is captured after loading so each send can be checked as a drop of 10, e.g.
        // 100 becomes 90, then 80 after the repeat.
        int gold = gifts.balance;
        click(profile, R.id.buy_btn);
        waitUntil(() -> gifts.balance == gold - 10 && profile.continueGiftLayout.getVisibility() == View.VISIBLE);
        // the banner shows the sender's face beside the sender's nick
        assertEquals(AppPrefs.getInstance().getUser().getFace(), TestSupport.shownImage(profile.continueGiftLayout.headerImg));
        // After the send, the price text shows the remaining balance with the currency suffix.
        assertEquals((gold - 10) + "花币", gifts.priceText.getText().toString());
        assertEquals(View.VISIBLE, gifts.continueLayout.getVisibility());
        gifts.continueGiftBtn.performClick();
        // The repeat counts as the second hit, and the receiver's IM gets a message carrying
        // hitTimes 2.
        waitUntil(() -> gifts.balance == gold - 20 && profile.continueGiftLayout.currentMessage.getContent().getHitTimes() == 2);
        assertTrue(receiver.received("\"hitTimes\":2"));
    }

    @Test
    public void withTooLittleGoldTheGoldTipLeadsToRecharge() {
        TestSupport.login("13800000002", "123456");
        // This account lacks gold for the rose, so buying hides the panel and opens the gold tip
        // dialog instead.
        UserInfoActivity profile = CallTest.openProfile(10004);
        GiftView gifts = pickRose(profile);
        click(profile, R.id.buy_btn);
        assertEquals(View.GONE, gifts.getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.recharge_btn).performClick();
        // The recharge URL carries the signed-in user's id, 10002 for this phone.
        assertTrue(TestSupport.waitStarted(Web2Activity.class).getStringExtra("url").contains("myAccount?userId=10002"));
    }
}

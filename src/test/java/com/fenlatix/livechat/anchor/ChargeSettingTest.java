/*
 * Robolectric test in which an anchor account logs in, opens the charge screen from the me tab and
 * checks the video and voice prices it shows. It then changes the video price through the price
 * list and sets it back, and toggles the threshold switch on and off. openRow and setVideoPrice
 * are public and static so other tests can reach the same screens. Each step waits on a toast or a
 * text rather than a fixed delay, because the results show only after the backend has answered.
 */
package com.fenlatix.livechat.anchor;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.TestSupport;
import com.fenlatix.livechat.activity.ChargeSettingActivity;
import com.fenlatix.livechat.activity.HomeActivity;
import com.fenlatix.livechat.activity.ModifyChargeActivity;
import com.fenlatix.livechat.views.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.home.fragment.SelfFragment;
import app.ui.self.SelfItemView;

import static com.fenlatix.livechat.TestSupport.waitStarted;
import static com.fenlatix.livechat.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChargeSettingTest {

    /** Clicks the me tab's menu row that jumps to the given native target. */
    public static void openRow(HomeActivity home, String jumpTo) {
        TestSupport.click(home, R.id.user_btn);
        SelfFragment self = (SelfFragment) home.fragments.get(R.id.user_btn);
        // A one-element array lets the lambda store the row it finds, since a captured local must
        // be effectively final.
        View[] row = new View[1];
        waitUntil(() -> {
            // The scan runs again on every check of the wait, because the rows appear some time
            // after the tab click; a later match overwrites an earlier one, and hidden rows are
            // skipped.
            for (int i = 0; i < self.contentLayout.getChildCount(); i++) {
                SelfItemView v = (SelfItemView) self.contentLayout.getChildAt(i);
                if (jumpTo.equals(v.item.getJumpTo()) && v.getVisibility() == View.VISIBLE) row[0] = v.itemLayout;
            }
            return row[0] != null;
        });
        // The click goes to the row's itemLayout, not to the SelfItemView that holds it.
        row[0].performClick();
    }

    private static void tapAndWaitFor(View v, String toast) {
        // Clearing the toasts first keeps a toast with the same text, left from an earlier step,
        // from ending the wait at once.
        ShadowToast.reset();
        v.performClick();
        waitUntil(() -> toast.equals(TestSupport.lastToast()));
    }

    /** Opens the video price list from the charge screen and picks the price at pos; returns the list. */
    public static RecyclerView setVideoPrice(ChargeSettingActivity c, int pos) {
        TestSupport.click(c, R.id.video_btn);
        Intent i = waitStarted(ModifyChargeActivity.class);
        // The charge screen must ask the price list for type 2 when it opens it from the video
        // button.
        assertEquals(2, i.getIntExtra("type", 0));
        ModifyChargeActivity m = Robolectric.buildActivity(ModifyChargeActivity.class, i).setup().get();
        RecyclerView list = m.findViewById(R.id.charge_list_view);
        // Waiting until three prices are present and position 2 has a view holder means every
        // position from 0 to 2 can be tapped.
        waitUntil(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(2) != null);
        tapAndWaitFor(list.findViewHolderForAdapterPosition(pos).itemView, m.getString(R.string.modify_suc));
        return list;
    }

    @Test
    public void anchorChangesItsVideoPriceAndThreshold() {
        HomeActivity home = TestSupport.login("13800000004", "123456").get();
        openRow(home, "shoufei");
        ActivityController<ChargeSettingActivity> c = Robolectric.buildActivity(ChargeSettingActivity.class,
                waitStarted(ChargeSettingActivity.class)).setup();
        TextView video = c.get().findViewById(R.id.video_charge_txt), voice = c.get().findViewById(R.id.voice_charge_txt);
        // Both prices come from the server, so the test waits for the video text before it reads
        // the voice text.
        waitUntil(() -> "50金币/每分钟".equals(video.getText().toString()));
        assertEquals("30金币/每分钟", voice.getText().toString());

        RecyclerView list = setVideoPrice(c.get(), 1); // 30 a minute
        // The new price is checked only after the charge screen has been paused and resumed.
        c.pause().resume();
        waitUntil(() -> "30金币/每分钟".equals(video.getText().toString()));
        tapAndWaitFor(list.findViewHolderForAdapterPosition(2).itemView, c.get().getString(R.string.modify_suc)); // back to 50 for other tests

        SwitchButton threshold = c.get().findViewById(R.id.threshold_btn);
        String set = c.get().getString(R.string.setting_suc);
        // Each tap flips the switch; the second tap returns it to off, so the account ends in the
        // state later tests expect.
        tapAndWaitFor(threshold, set);
        assertEquals(true, threshold.isOn());
        tapAndWaitFor(threshold, set);
        assertEquals(false, threshold.isOn());
    }
}

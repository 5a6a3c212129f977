/*
 * End-to-end tests of anchor certification for a female user. The first test covers the prompt on
 * the home screen and recording a video of at least four seconds. It then uploads a cover image,
 * previews, submits and checks the stored state through Accounts. It also reopens the stored
 * state, gets approval, logs in again, and sets a video price that another user reads back. The
 * second test shows that a short recording is dropped and that submitting without a video is
 * refused. Recording needs the main looper driven by hand, and each activity result is passed back
 * with receiveResult.
 */
package com.fenlatix.livechat.anchor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenlatix.livechat.Accounts;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.TestSupport;
import com.fenlatix.livechat.activity.CertificationActivity;
import com.fenlatix.livechat.activity.ChargeSettingActivity;
import com.fenlatix.livechat.activity.HomeActivity;
import com.fenlatix.livechat.activity.VideoPlayActivity;
import com.fenlatix.livechat.activity.VideoRecordActivity;
import com.fenlatix.livechat.profile.SelfTabTest;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import app.config.AppPrefs;
import app.dialog.AuthenticationDialog;
import app.home.fragment.SelfFragment;

import static com.fenlatix.livechat.TestSupport.click;
import static com.fenlatix.livechat.TestSupport.waitStarted;
import static com.fenlatix.livechat.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CertificationTest {
    @Test
    public void femaleUserRecordsPicksACoverSubmitsAndPlaysHerVideo() throws Exception {
        // Sex 2 is the value the girl button stores, and it is what makes the home screen show the
        // certification prompt.
        Accounts.newUser("13900013006", 2);
        AuthenticationDialog.instance = null; // a new process: the shared prompt of an earlier test's home screen is gone
        HomeActivity home = TestSupport.login("13900013006", "123456").get();
        // the prompt for an unverified female user; the bound phone has arrived as the session key
        waitUntil(() -> home.popupPanel.getDialog() != null && home.popupPanel.getDialog().isShowing()
                && "13900013006".equals(AppPrefs.getInstance().getSessionKey()));
        // The prompt's certification button starts CertificationActivity.
        home.popupPanel.getDialog().findViewById(R.id.certification_btn).performClick();
        CertificationActivity cert = Robolectric.buildActivity(CertificationActivity.class,
                waitStarted(CertificationActivity.class)).setup().get();

        click(cert, R.id.record_btn); // hold the record button for four seconds
        Intent recIntent = waitStarted(VideoRecordActivity.class);
        VideoRecordActivity rec = Robolectric.buildActivity(VideoRecordActivity.class, recIntent).setup().get();
        // Pressing the record button starts recording; the clock is then moved on until at least
        // four seconds are recorded.
        rec.recordButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // in small steps: the progress bar's thread moves the clock on by itself (SystemClock.sleep), which can cut one long idleFor short
        waitUntil(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return rec.recordSeconds >= 4; });
        // Releasing at event time 4000 ms ends a recording long enough to be kept.
        rec.recordButton.dispatchTouchEvent(MotionEvent.obtain(0, 4000, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowActivity r = shadowOf(rec);
        // The recorder finishes with result code 10, which CertificationActivity must accept.
        assertEquals(10, r.getResultCode());
        // The result is handed to the certification screen by hand, and only then does its play
        // button appear.
        shadowOf(cert).receiveResult(recIntent, r.getResultCode(), r.getResultIntent());
        assertEquals(View.VISIBLE, cert.playBtn.getVisibility());
        // The recorded bytes are kept for comparison with the downloaded copy later on.
        byte[] video = Files.readAllBytes(new File(cert.videoPath).toPath());

        File cover = File.createTempFile("cover", ".png");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            // An 8×8 PNG gives the upload a real image file to send.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // While the property is set, camera_btn picks this file. It is cleared once the upload URL
        // has arrived.
        System.setProperty("livechat.pick", cover.getPath());
        click(cert, R.id.camera_btn);
        // An imgUrl under the test server's /files/ path shows that the upload has finished.
        waitUntil(() -> cert.imgUrl.startsWith(TestSupport.server().baseUrl() + "/files/"));
        System.clearProperty("livechat.pick");

        click(cert, R.id.play_btn);
        VideoPlayActivity local = Robolectric.buildActivity(VideoPlayActivity.class, waitStarted(VideoPlayActivity.class)).setup().get();
        // The local preview plays the recorded file straight from videoPath.
        assertEquals(cert.videoPath, shadowOf(local.videoView).getVideoPath());

        cert.topBar.rightContainer.performClick(); // submit
        waitUntil(cert::isFinishing);
        assertEquals(cert.getString(R.string.commit_certified_suc), TestSupport.lastToast());
        // The server's anchor state, read with the session token and user id, must hold the same
        // imgUrl and code the screen submitted.
        JsonObject state = Accounts.call("GET /anchor/state", "token", AppPrefs.getInstance().getToken(),
                "userId", "" + AppPrefs.getInstance().getUser().getUserId()).getAsJsonObject();
        assertEquals(cert.imgUrl, state.get("imgUrl").getAsString());
        assertEquals(cert.code, state.get("code").getAsString());
        // While the application is under review, the "renzheng" row only shows the applying toast.
        ChargeSettingTest.openRow(home, "renzheng");
        assertEquals(home.getString(R.string.applying), TestSupport.lastToast());

        // the uploaded video, opened as the prompt opens it for a stored anchor state, downloads and plays
        Intent again = new Intent(home, CertificationActivity.class).putExtra("anchor", state.toString());
        CertificationActivity stored = Robolectric.buildActivity(CertificationActivity.class, again).setup().get();
        click(stored, R.id.play_btn);
        VideoPlayActivity remote = Robolectric.buildActivity(VideoPlayActivity.class, waitStarted(VideoPlayActivity.class)).setup().get();
        // The remote video has to download before a path is set, so the test waits for one.
        waitUntil(() -> shadowOf(remote.videoView).getVideoPath() != null);
        assertArrayEquals(video, Files.readAllBytes(new File(shadowOf(remote.videoView).getVideoPath()).toPath()));
        // submitted again from there: the stored video's URL is sent as it is, not uploaded as a file
        stored.topBar.rightContainer.performClick();
        waitUntil(stored::isFinishing);
        assertEquals(cert.getString(R.string.commit_certified_suc), TestSupport.lastToast());

        // approved: after her next login she is an anchor, and the video price she sets is what a caller reads
        long id = AppPrefs.getInstance().getUser().getUserId();
        // The review happens on the server, so logging in again is what brings the changed state
        // into the app.
        TestSupport.server().reviewCertification(id, 2);
        HomeActivity anchor = TestSupport.login("13900013006", "123456").get();
        ChargeSettingTest.openRow(anchor, "shoufei");
        SelfFragment self = (SelfFragment) anchor.fragments.get(R.id.user_btn);
        // SelfTabTest.row finds the row by its title.
        assertEquals(View.GONE, SelfTabTest.row(self, "主播认证").getVisibility()); // certified: no certification row
        ChargeSettingActivity charge = Robolectric.buildActivity(ChargeSettingActivity.class,
                waitStarted(ChargeSettingActivity.class)).setup().get();
        TextView videoPrice = charge.findViewById(R.id.video_charge_txt);
        waitUntil(() -> "免费".equals(videoPrice.getText().toString())); // her prices have loaded
        ChargeSettingTest.setVideoPrice(charge, 1); // 30 a minute
        // A new user with sex 1 asks for this anchor's price, and the expected answer is the 30
        // set above.
        JsonObject price = Accounts.as(Accounts.newUser(1), "GET /anchor/price", "toUserId", "" + id).getAsJsonObject();
        assertEquals(30, price.get("videoPrice").getAsInt());
    }

    @Test
    public void aShortRecordingIsDiscardedAndNothingIsSubmittedWithoutAVideo() throws Exception {
        Accounts.newUser("13900013007", 2);
        TestSupport.login("13900013007", "123456");
        // Waiting for the session key lets the login's follow-up work finish before the activity
        // is built.
        waitUntil(() -> "13900013007".equals(AppPrefs.getInstance().getSessionKey()));
        // Built without an intent, the screen has no stored video, so submitting is refused.
        CertificationActivity cert = Robolectric.buildActivity(CertificationActivity.class).setup().get();
        cert.topBar.rightContainer.performClick();
        assertEquals(cert.getString(R.string.you_have_not_recorded_a_certified_video_yet), TestSupport.lastToast());

        click(cert, R.id.record_btn);
        VideoRecordActivity rec = Robolectric.buildActivity(VideoRecordActivity.class, waitStarted(VideoRecordActivity.class)).setup().get();
        rec.recordButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Only one second is recorded, which is too short to keep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        rec.recordButton.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("录制时间太短", TestSupport.lastToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // the dropped recording does not finish by itself
        assertTrue(!rec.isFinishing());
        // The dropped recording leaves the recorder with no record directory.
        assertEquals(null, rec.recorder.getRecordDir());
    }
}

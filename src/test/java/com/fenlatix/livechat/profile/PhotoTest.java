/*
 * Covers a user's own photos. From the profile's add tile it opens the photo grid, uploads four
 * generated pictures and checks their sizes on the server. It deletes two photos through the
 * single-photo viewer and checks that the grid and the server list stay identical. Results pass
 * from viewer to grid and from grid to profile through receiveResult, after which the profile
 * reloads and the viewer's paging title and a further delete are checked.
 */
package com.fenlatix.livechat.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.fenlatix.livechat.Accounts;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.activity.PhotoActivity;
import com.fenlatix.livechat.activity.PhotoGridActivity;
import com.fenlatix.livechat.activity.UserInfoActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;


import static com.fenlatix.livechat.TestSupport.click;
import static com.fenlatix.livechat.TestSupport.waitStarted;
import static com.fenlatix.livechat.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    /**
     * Writes a black PNG of the given width and height to the temp directory and returns its
     * absolute path for the livechat.pick property. The nanoTime suffix keeps names distinct
     * across repeated calls with the same name.
     */
    static String picture(String name, int w, int h) throws Exception {
        File f = new File(System.getProperty("java.io.tmpdir"), name + System.nanoTime() + ".png");
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
        return f.getAbsolutePath();
    }

    @Test
    public void ownPhotosAreAddedShownPagedAndDeleted() throws Exception {
        JsonObject me = Accounts.newUser(2);
        UserInfoActivity profile = SelfTabTest.openOwnProfile(me);
        // A new account has no photos, so the profile's list holds only the add tile.
        waitUntil(() -> profile.photoAdapter.getItemCount() == 1 && profile.photoListView.getChildCount() == 1);
        // the add tile opens the own photo grid
        profile.photoListView.getChildAt(0).findViewById(R.id.img).performClick();
        Intent gridIntent = waitStarted(PhotoGridActivity.class);
        PhotoGridActivity grid = Robolectric.buildActivity(PhotoGridActivity.class, gridIntent).setup().get();
        waitUntil(() -> grid.photos != null);

        // Four paths joined by commas make one pick return four pictures at once.
        System.setProperty("livechat.pick", picture("a", 300, 200) + "," + picture("b", 120, 160) + ","
                + picture("c", 50, 50) + "," + picture("d", 60, 60));
        try {
            grid.topBar.findViewById(R.id.right_view).performClick();
            waitUntil(() -> grid.photos.size() == 4 && grid.photoList.getChildCount() == 4);
        } finally {
            System.clearProperty("livechat.pick");
        }
        String listed = Accounts.as(me, "GET /photo/list", "toUserId", me.get("userId").getAsString()).toString();
        // Width 300 comes from picture a and length 160 from picture b, which shows the upload
        // reports each picture's real dimensions.
        assertTrue(listed, listed.contains("\"width\":300") && listed.contains("\"length\":160"));
        // two photos are deleted in turn from the grid
        for (int left = 3; left >= 2; left--) {
            // A copy that the waiting lambdas below can capture, since the loop variable changes.
            int rest = left;
            grid.photoList.getChildAt(left).findViewById(R.id.img).performClick();
            Intent open = waitStarted(PhotoActivity.class);
            PhotoActivity own = Robolectric.buildActivity(PhotoActivity.class, open).setup().get();
            click(own, R.id.delete_btn);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitUntil(() -> own.photos.size() == rest);
            // The viewer's result is handed to the grid by hand, and the grid must then drop the
            // deleted photo.
            shadowOf(grid).receiveResult(open, shadowOf(own).getResultCode(), shadowOf(own).getResultIntent());
            waitUntil(() -> grid.photos.size() == rest && grid.photoList.getChildCount() == rest);
        }
        List<Integer> rest = new ArrayList<>(), onServer = new ArrayList<>();
        for (com.fenlatix.livechat.bean.Photo p : grid.photos) rest.add(p.getId());
        for (JsonElement p : Accounts.as(me, "GET /photo/list", "toUserId", me.get("userId").getAsString())
                .getAsJsonObject().getAsJsonArray("data")) onServer.add(p.getAsJsonObject().get("id").getAsInt());
        // Comparing the two lists checks both the ids and their order against the server.
        assertEquals(onServer, rest);

        // the grid tells the profile, which reloads: the add tile and two photos
        shadowOf(profile).receiveResult(gridIntent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        // A count of 3 is the add tile plus the two photos that remain.
        waitUntil(() -> profile.photoAdapter.getItemCount() == 3 && profile.photoListView.getChildCount() == 3);
        // Child 2 is the second photo, so the viewer opens on it and titles itself 2/2.
        profile.photoListView.getChildAt(2).findViewById(R.id.img).performClick();
        Intent viewIntent = waitStarted(PhotoActivity.class);
        PhotoActivity viewer = Robolectric.buildActivity(PhotoActivity.class, viewIntent).setup().get();
        assertEquals("2/2", viewer.topBar.titleLabel.getText().toString());
        viewer.photoPager.setCurrentItem(0);
        assertEquals("1/2", viewer.topBar.titleLabel.getText().toString());

        click(viewer, R.id.delete_btn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> viewer.photos.size() == 1);
        // After deleting the photo on screen, the one remaining photo becomes 1 of 1.
        assertEquals("1/1", viewer.topBar.titleLabel.getText().toString());
        // The test expects result code 2001 on the viewer after a delete.
        assertEquals(2001, shadowOf(viewer).getResultCode());
        assertEquals(1, Accounts.as(me, "GET /photo/list", "toUserId", me.get("userId").getAsString())
                .getAsJsonObject().getAsJsonArray("data").size());
    }
}

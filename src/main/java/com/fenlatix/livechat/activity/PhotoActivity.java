/*
 * Shows a swipeable, zoomable pager of photos passed in through the intent and tracks the id of
 * the photo on screen. If the "self" extra is set, it lets the user delete that photo on the
 * server. initData reads the views and adapter that initWeight assigns, so initWeight must have
 * run first. currentPhotoId is written by page selection and by deletion, and the delete button
 * reads it. The deleted flag makes the "del" result be set only once, however many photos are
 * removed.
 */
package com.fenlatix.livechat.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.Photo;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.bean.common.Error;
import com.fenlatix.livechat.views.HackyViewPager;
import com.fenlatix.livechat.views.RoundLayout;
import com.fenlatix.livechat.views.TopBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;

import app.adapter.PhotoPagerAdapter;
import app.base.BaseActivity;
import app.base.BaseHttpWork;
import app.config.ApiUrls;
import app.config.AppPrefs;
import app.image.ToastUtils;
import app.util.LogUtil;
import app.dialog.DialogUtils;
import uk.co.senab.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class PhotoActivity extends BaseActivity {
    public HackyViewPager photoPager;
    public PhotoPagerAdapter photoAdapter;
    public TopBar topBar;
    public RoundLayout deleteButton;
    public List<Photo> photos = new ArrayList<>();
    /**
     * Holds the server id of the displayed photo, not its pager position, because the delete
     * request is built from this id.
     */
    public int currentPhotoId;
    public boolean self = false;
    /**
     * Turns true on the first successful delete so that the result intent is set once per visit.
     */
    public boolean deleted = false;

    @Override
    public void initData() {
        this.topBar.setAttachActiviy(this);
        this.self = this.getIntent().getBooleanExtra("self", false);
        // Only the owner's photos get a visible delete button; for anyone else it is GONE.
        this.deleteButton.setVisibility(this.self? View.VISIBLE: View.GONE);
        // Each entry is the JSON text of one Photo, parsed in order, so a list index equals the
        // pager position.
        ArrayList<String> photoJsonList = this.getIntent().getStringArrayListExtra("photo");

        for(int i = 0; i < photoJsonList.size(); ++i) {
            this.photos.add(Photo.parseFromJson(photoJsonList.get(i)));
        }

        this.photoAdapter.setPhotos(this.photos);
        this.photoAdapter.notifyDataSetChanged();
        // The start position defaults to 0 and must be a valid index into photos, because
        // get(index) is called on it next.
        int index = this.getIntent().getIntExtra("index", 0);
        LogUtil.logError(this.photos.size() + " " + index);
        this.currentPhotoId = this.photos.get(index).getId();
        this.photoPager.setCurrentItem(index);
        // The title is 1-based, so index 2 of 5 photos shows "3/5".
        topBar.setTitleTxt(index+1+"/"+this.photos.size());
    }

    @Override
    public void initWeight() {
        this.topBar = this.getView(R.id.topbar);
        this.photoPager = this.getView(R.id.photo_view);
        this.deleteButton = this.getView(R.id.delete_btn,true);
        this.photoAdapter = new PhotoPagerAdapter(this);
        this.photoAdapter.setListener(new PhotoPagerAdapter.OnPhotoClickListener() {
            @Override
            public void onPhotoClick(){}
        });
        this.photoPager.setAdapter(this.photoAdapter);
        this.photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Reset the zoom of every page and remember the photo now shown
                for(int i = 0; i < PhotoActivity.this.photos.size(); ++i) {
                    // Finds a page by a tag equal to its position; pages not attached to the pager
                    // give null and are skipped.
                    PhotoView photoView = PhotoActivity.this.photoPager.findViewWithTag(i);
                    if(photoView != null) {
                        // Undoes any zoom so that a page swiped back to is shown at normal size.
                        photoView.setScale(1.0F);
                    }

                    if(i == position) {
                        PhotoActivity.this.currentPhotoId = PhotoActivity.this.photos.get(i).getId();
                    }
                }
                PhotoActivity.this.topBar.setTitleTxt(position+1+"/"+PhotoActivity.this.photos.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void initWeightClick(View v) {

        switch(v.getId()) {
            case R.id.delete_btn:
                // Only the confirm button has a listener; cancelling sends nothing.
                DialogUtils.showConfirmDialog(this, "删除相片", "是否删除该相片？", "取消", null, null, "确定",  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes whichever photo is on screen when the user confirms.
                        PhotoActivity.this.doWork(new PhotoActivity.DeletePhotoRequest(PhotoActivity.this.currentPhotoId));
                    }
                }, null, false);
                break;
        }
    }

    @Override
    public void setRootView() {
        this.setContentView(R.layout.activity_photo);
    }

    /**
     * Deletes one photo by id on the server. On success it drops that photo from the local list
     * and moves the pager to a neighbouring photo.
     */
    public class DeletePhotoRequest extends BaseHttpWork {
        public int photoId;

        public DeletePhotoRequest(int photoId) {
            this.photoId = photoId;
        }

        @Override
        public void onResponse(ApiResponse data) throws Exception {
            // Result code 2001 with "del" true is what PhotoGridActivity checks before reloading
            // its grid.
            if(!PhotoActivity.this.deleted) {
                PhotoActivity.this.deleted = true;
                Intent intent = new Intent();
                intent.putExtra("del", PhotoActivity.this.deleted);
                PhotoActivity.this.setResult(2001, intent);
            }

            // Matches by id rather than position, because the user may have swiped while the
            // request was running.
            for(int i = 0; i < PhotoActivity.this.photos.size(); ++i) {
                if(PhotoActivity.this.photos.get(i).getId() == this.photoId) {
                    // Deleting the only photo closes the screen instead of showing an empty pager.
                    if(PhotoActivity.this.photos.size() == 1) {
                        PhotoActivity.this.finish();
                    } else {
                        PhotoActivity.this.photos.remove(i);
                        PhotoActivity.this.photoAdapter.setPhotos(PhotoActivity.this.photos);
                        PhotoActivity.this.photoAdapter.notifyDataSetChanged();
                        // The next photo slides into the freed index i; if i was the last index,
                        // the pager falls back to the new last photo. With 4 photos, deleting
                        // index 3 leaves size 3, so i < 3 fails and the pager shows index 2 as
                        // "3/3". Deleting index 1 shows the new index 1 as "2/3".
                        if(PhotoActivity.this.photos.size() == 1) {
                            PhotoActivity.this.photoPager.setCurrentItem(0);
                            PhotoActivity.this.currentPhotoId = PhotoActivity.this.photos.get(0).getId();
                            topBar.setTitleTxt("1"+"/"+"1");
                        } else if(i < PhotoActivity.this.photos.size()) {
                            PhotoActivity.this.photoPager.setCurrentItem(i);
                            PhotoActivity.this.currentPhotoId = PhotoActivity.this.photos.get(i).getId();
                            topBar.setTitleTxt(i+1+"/"+PhotoActivity.this.photos.size());
                        } else {
                            PhotoActivity.this.photoPager.setCurrentItem(PhotoActivity.this.photos.size() - 1);
                            PhotoActivity.this.currentPhotoId = PhotoActivity.this.photos.get(PhotoActivity.this.photos.size() - 1).getId();
                            topBar.setTitleTxt(PhotoActivity.this.photos.size()+"/"+PhotoActivity.this.photos.size());
                        }
                        // Stops scanning once the list has been modified, since its indices have
                        // shifted.
                        break;
                    }
                }
            }
        }

        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showToast(error.getMessage());
        }

        @Override
        public Request createRequest() throws Exception {
            // Sends a GET carrying the session token, the user id and the photo id.
            GetRequest request = OkGo.get(ApiUrls.deletePhotoUrl);
            request.params("token", AppPrefs.getInstance().getToken());
            request.params("userId", AppPrefs.getInstance().getUser().getUserId());
            request.params("id", this.photoId);
            return request;
        }
    }
}

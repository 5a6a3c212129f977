/*
 * Shows a user's profile screen. The user passed as JSON in the "user" intent extra is parsed in
 * initData, which fills the static fields and then starts four HTTP tasks (profile items, received
 * gifts, photos, call price); their responses fill the item rows, gift grid, photo strip and price
 * label. Whether the shown user's id equals the signed-in user's id from AppPrefs picks self mode
 * or other-user mode, and that choice affects buttons, the photo list and the stored level values.
 * Click handlers and every task read the user field set in initData. initWeight must run before
 * initData, because bindUserState uses photoAdapter.
 */
package com.fenlatix.livechat.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.AnchorInfo;
import com.fenlatix.livechat.bean.Page;
import com.fenlatix.livechat.bean.Photo;
import com.fenlatix.livechat.bean.ReceiveGift;
import com.fenlatix.livechat.bean.User;
import com.fenlatix.livechat.bean.UserItem;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.bean.common.Error;
import com.fenlatix.livechat.bean.message.MessageUser;
import com.fenlatix.livechat.bean.message.video.CallVideoMessage;
import com.fenlatix.livechat.bean.message.video.VideoCommand;
import com.fenlatix.livechat.views.ContinueGiftView;
import com.fenlatix.livechat.views.GiftView;
import com.fenlatix.livechat.views.PullZoomView;
import com.fenlatix.livechat.views.RoundLayout;
import com.fenlatix.livechat.views.TopBar;
import com.fenlatix.livechat.views.dialog.CallDialog;
import com.fenlatix.livechat.views.dialog.OperateDialog;
import com.fenlatix.livechat.views.dialog.ReportDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import app.adapter.ReceivedGiftAdapter;
import app.adapter.UserPhotoAdapter;
import app.base.BaseActivity;
import app.base.BaseHttpWork;
import app.config.ApiUrls;
import app.config.AppConfig;
import app.config.AppPrefs;
import app.config.EnumTypes;
import app.image.AnimationBuilder;
import app.image.AvatarLoader;
import app.image.DensityUtil;
import app.image.LiveCallHelper;
import app.image.ToastUtils;
import app.ui.self.UserItemsView;
import app.util.JsonUtil;
import app.util.LogUtil;
import app.util.TimeFormatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:用户信息界面
 */
public class UserInfoActivity extends BaseActivity implements TopBar.TopBarListener {

    public TopBar topBar;
    public RelativeLayout topView;
    public LinearLayout paramsLayout;
    public LinearLayout photoLayout;
    public RecyclerView photoListView;

    /**
     * Profile being shown, parsed once in initData. FollowTask and UnfollowTask change its
     * followState so later clicks pass the right guard.
     */
    public User user;
    public TextView wealthTxt, photoSizeTxt, priceTxt;
    public UserPhotoAdapter photoAdapter;
    public ImageView wealthImg;

    public ImageView charmImg, fansImg;
    public TextView charmTxt;
    public LinearLayout fansLayout;
    public ImageView headerImg;
    public ImageView sexImg;
    public TextView modifyBtn;
    public LinearLayout giftBtn, voiceBtn, videoBtn, msgBtn;
    public TextView nickTxt;
    public TextView ageTxt;
    public TextView signatureTxt;
    public TextView fansTxt;
    public RoundLayout sexLayout;
    public RoundLayout focusBtn, focusedBtn;
    public RelativeLayout topLayout;
    public ImageView backBtn, moreBtn;
    public RecyclerView giftGrid;
    public TextView giftSizeTxt;
    public ReceivedGiftAdapter giftAdapter;
    public LinearLayout giftLayout;
    /**
     * Replaced with a new list by each GiftListTask response, then handed to giftAdapter.
     */
    public List<ReceiveGift> receiveGifts = new ArrayList<>();
    public GiftView giftView;
    public PullZoomView pullZoomView;
    /**
     * Replaced by each PhotoListTask response. In self mode it starts with a null entry, so its
     * size is one more than the real photo count.
     */
    public List<Photo> photos = new ArrayList<>();
    public LinearLayout btnLayout;
    /**
     * Opened through showReportDialog with a target user id.
     */
    public ReportDialog reportDialog;
    public ContinueGiftView continueGiftLayout;
    public CallDialog callDialog;
    /**
     * Opened by both the more button and the top bar's right button, for the shown user's id.
     */
    public OperateDialog operateDialog;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_user_info);
    }

    @Override
    public void initWeight() {
        topBar = getView(R.id.topbar);
        topView = getView(R.id.top_view);
        headerImg = getView(R.id.header_img);
        sexImg = getView(R.id.sex_img);
        sexLayout = getView(R.id.sex_layout);
        nickTxt = getView(R.id.nick_txt);
        ageTxt = getView(R.id.age_txt);
        fansLayout = getView(R.id.fans_layout, true);
        fansTxt = getView(R.id.fans_txt);
        signatureTxt = getView(R.id.signature_txt);
        topLayout = getView(R.id.top_layout);
        giftView = getView(R.id.gift_view);
        paramsLayout = getView(R.id.params_layout);
        modifyBtn = getView(R.id.modify_btn, true);
        msgBtn = getView(R.id.msg_btn, true);
        videoBtn = getView(R.id.video_btn, true);
        voiceBtn = getView(R.id.voice_btn, true);
        giftBtn = getView(R.id.gift_btn, true);
        backBtn = getView(R.id.back_btn, true);
        moreBtn = getView(R.id.more_btn, true);
        btnLayout = getView(R.id.btn_layout);
        focusBtn = getView(R.id.focus_btn, true);
        focusedBtn = getView(R.id.focused_btn, true);
        photoLayout = getView(R.id.photo_layout);
        photoListView = getView(R.id.photo_list_view);
        wealthImg = getView(R.id.wealth_img);
        wealthTxt = getView(R.id.wealth_txt);
        charmImg = getView(R.id.charm_img);
        charmTxt = getView(R.id.charm_txt);
        fansImg = getView(R.id.fans_img);
        photoSizeTxt = getView(R.id.photo_size_txt);
        giftLayout = getView(R.id.gift_layout);
        giftGrid = getView(R.id.gift_gird);
        giftSizeTxt = getView(R.id.gift_size_txt);
        pullZoomView = getView(R.id.pull_zoom_view);
        priceTxt = getView(R.id.price_txt);
        continueGiftLayout = getView(R.id.continue_gift_layout);
        callDialog = new CallDialog(this);

        // Makes the header area a square whose side is the screen width. The scroll threshold
        // below is measured from this same width.
        topLayout.setLayoutParams(new RelativeLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenWidth));
        // Sets the resting Y position of the continuous-gift display to 340dp below the top of its
        // parent.
        continueGiftLayout.setDefaultY(DensityUtil.dpToPx(this, 340));

        reportDialog = new ReportDialog(this);
        operateDialog = new OperateDialog(this);

        // When AppPrefs reports a pending config, the gift button is hidden, so the gift panel
        // cannot be opened from this screen.
        if (AppPrefs.getInstance().hasPendingConfig()) {
            giftBtn.setVisibility(View.GONE);
        }
        // Photos scroll sideways in a single horizontal row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        photoListView.setLayoutManager(layoutManager);
        photoAdapter = new UserPhotoAdapter(this);
        photoListView.setAdapter(photoAdapter);

        // Received gifts are laid out four per row.
        giftGrid.setLayoutManager(new GridLayoutManager(this, 4));
        giftAdapter = new ReceivedGiftAdapter(this);
        giftGrid.setAdapter(giftAdapter);

        pullZoomView.setOnScrollListener(new PullZoomView.OnScrollListener() {
            // Scroll offset at which the header has mostly scrolled out under the top bar. For
            // example, with a 1080 px screen, 50dp = 150 px at density 3 and a 72 px status bar,
            // the threshold is 1080 - 150 - 72 = 858 px.
            public int threshold = AppConfig.screenWidth - DensityUtil.dpToPx(UserInfoActivity.this, 50) - TopBar.getStatusBarHeight(UserInfoActivity.this);

            @Override
            public void onScrollStart(int scrollX, int scrollY, int oldX, int oldY) {
            }

            @Override
            public void onScrolled(int scrollY, int oldScrollY) {
                // Checked on every scroll event. Both topBar and the view behind it switch
                // together, so the bar is either fully opaque or fully transparent, with no fade.
                if (scrollY > threshold) {
                    topBar.setBackgroundColor(getResources().getColor(R.color.topbar_bg));
                    topView.setBackgroundColor(getResources().getColor(R.color.topbar_bg));
                } else {
                    topBar.setBackgroundColor(getResources().getColor(R.color.transparent));
                    topView.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
            }

            @Override
            public void onOverScrolled(int scrollX, int scrollY, int lastX, int lastY) {
                super.onOverScrolled(scrollX, scrollY, lastX, lastY);
            }
        });
    }

    @Override
    public void initWeightClick(View v) {
        // Only views registered with getView(id, true) reach this dispatcher.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.copy_btn:
                ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the shown user's signature text to the system clipboard under the label
                // "Label".
                ClipData textCd = ClipData.newPlainText("Label", user.getSign());
                copy.setPrimaryClip(textCd);
                ToastUtils.showShort(R.string.copy_suc);
                break;
            case R.id.fans_layout:
                Intent followIntent = new Intent(this, FansAndFollowsActivity.class);
                // The fans/follows screen is told whose lists to show through the "toUserId"
                // extra.
                followIntent.putExtra("toUserId", user.getUserId());
                startActivity(followIntent);
                break;
            case R.id.video_btn:
                // The video button opens CallDialog's options, while the voice button below
                // requests a call directly.
                callDialog.showCallOptions(user, true);
                break;
            case R.id.gift_btn:
                // Makes the gift panel visible and starts loading its list. It then slides in by
                // animating Y from screenHeight + 300dp up to 0.
                giftView.setVisibility(View.VISIBLE);
                giftView.getGiftList();
                AnimationBuilder.create()
                        .combine(true, AnimationBuilder.create().translateY(giftView, "Y", 300, DensityUtil.dpToPx(this, 300) + AppConfig.screenHeight, 0))
                        .start();
                break;
            case R.id.modify_btn:
                Intent modifyIntent = new Intent(this, DataEditingActivity.class);
                startActivity(modifyIntent);
                break;
            case R.id.focus_btn:
                // A follow request is sent only when the local state is NO_FOLLOW, so tapping
                // again while the state is unchanged does not send a second request.
                if (user.getFollowState() == EnumTypes.FollowStatus.NO_FOLLOW.getId()) {
                    doWork(new FollowTask());
                }
                break;
            case R.id.focused_btn:
                // Mirror guard for unfollow: it acts only when the local state is FOLLOWED.
                if (user.getFollowState() == EnumTypes.FollowStatus.FOLLOWED.getId()) {
                    doWork(new UnfollowTask());
                }
                break;
            case R.id.voice_btn:
                // Voice calls use session type 1, which CallTask sends as the "type" parameter.
                doWork(new CallTask(1));
                break;
            case R.id.msg_btn:
                Intent chatIntent = new Intent(this, ChatActivity.class);
                // The chat screen receives the whole shown user serialized as JSON.
                chatIntent.putExtra("user", user.toJsonString());
                startActivity(chatIntent);
                break;
            case R.id.more_btn:
                operateDialog.showForUser(user.getUserId());
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the photo strip when request code 1001 returns result 2001 with extra "del"
        // true, or when 1002 returns 2002 with extra "add" true. Any other combination, or a null
        // intent, leaves the list as it is.
        if (requestCode == 1001 && resultCode == 2001) {
            if (data != null) {
                boolean isDel = data.getBooleanExtra("del", false);
                if (isDel) {
                    doWork(new PhotoListTask());
                }
            }
        } else if (requestCode == 1002 && resultCode == 2002) {
            if (data != null) {
                boolean isAdded = data.getBooleanExtra("add", false);
                if (isAdded) {
                    doWork(new PhotoListTask());
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only for the signed-in user's own profile: nick and avatar are re-read from AppPrefs on
        // every resume, so values changed there while this screen was paused appear. For other
        // users, bindUserState sets nick and avatar once.
        if (user.getUserId() == AppPrefs.getInstance().getUser().getUserId()) {
            nickTxt.setText(AppPrefs.getInstance().getUser().getNick());
            AvatarLoader.loadAvatarOrDefault(this, AppPrefs.getInstance().getUser().getFace(), true, headerImg);
            AvatarLoader.loadUrlWithPlaceholder(this, AppPrefs.getInstance().getUser().getFace(), R.mipmap.ic_default_header, headerImg);

        }
    }

    @Override
    public void initData() {
        // Reads the user from the intent extra. Every later step depends on it.
        user = User.parseFromJson(getIntent().getStringExtra("user"));
        // The gift display, gift panel and self/other bindings all receive the user before any
        // request is started.
        continueGiftLayout.setUserId(user.getUserId());
        topBar.setTopbarButtonOnClickListener(this);
        giftView.bindUser(this, user);
        bindUserState(user.getUserId());

        // Age is computed from the birth value rather than read from the server.
        ageTxt.setText(TimeFormatUtil.getYearsSince(user.getBirth()));
        // TextUtils.isEmpty treats null and "" the same, so either one shows the "no signature"
        // string.
        signatureTxt.setText(TextUtils.isEmpty(user.getSign())
                ? getResources().getString(R.string.none_sign)
                : user.getSign());
        fansTxt.setText(user.getFans() + "");

        // Only the MAN id gets the boy icon and boy background. Any other sex value, including
        // unknown ones, gets the girl icon and background.
        com.bumptech.glide.Glide.with(this)
                .load(user.getSex() == EnumTypes.Gender.MAN.getId() ? R.mipmap.ic_boy : R.mipmap.ic_girl)
                .into(sexImg);
        sexLayout.setBackgroundColor(user.getSex() == EnumTypes.Gender.MAN.getId()
                ? getResources().getColor(R.color.self_sex_boy_bg)
                : getResources().getColor(R.color.self_sex_girl_bg2));
        LogUtil.logError("66666 " + user.toJsonString());
        wealthTxt.setText(user.getWealth() + "");
        charmTxt.setText(user.getCharm() + "");
        // Level badges come from bundled assets named by level. For example, wlv 5 loads
        // wealth_5.png and clv 3 loads charm_3.png.
        AvatarLoader.loadUrl(this, "file:///android_asset/img/level/wealth_" + user.getWlv() + ".png", wealthImg);
        AvatarLoader.loadUrl(this, "file:///android_asset/img/level/charm_" + user.getClv() + ".png", charmImg);

        // Four independent requests. Their responses can arrive in any order, and each one updates
        // only its own views.
        doWork(new UserItemListTask());
        doWork(new GiftListTask());
        doWork(new PhotoListTask());
        doWork(new AnchorPriceTask(user.getUserId()));
    }

    /**
     * Switches the screen between self mode and other-user mode by comparing userId with the
     * stored user's id. Self mode hides the follow, more and right-bar controls and the bottom
     * action buttons, shows the edit button, and puts the photo adapter in self mode. Other-user
     * mode shows nick, avatar and the follow button that matches the current state.
     */
    private void bindUserState(long userId) {
        if (userId == AppPrefs.getInstance().getUser().getUserId()) {
            focusBtn.setVisibility(View.GONE);
            focusedBtn.setVisibility(View.GONE);
            modifyBtn.setVisibility(View.VISIBLE);
            moreBtn.setVisibility(View.GONE);
            topBar.hideRightViews();
            btnLayout.setVisibility(View.GONE);
            photoAdapter.setSelfMode(true);
            // Copies the levels just received into the stored user, so the stored copy matches
            // what this screen shows.
            AppPrefs.getInstance().getUser().setClv(user.getClv());
            AppPrefs.getInstance().getUser().setWlv(user.getWlv());
        } else {
            modifyBtn.setVisibility(View.GONE);
            moreBtn.setVisibility(View.VISIBLE);
            nickTxt.setText(user.getNick());
            AvatarLoader.loadAvatarOrDefault(this, user.getFace(), true, headerImg);
            if (user.getFollowState() == EnumTypes.FollowStatus.NO_FOLLOW.getId()) {
                focusBtn.setVisibility(View.VISIBLE);
                focusedBtn.setVisibility(View.GONE);
            } else if (user.getFollowState() == EnumTypes.FollowStatus.FOLLOWED.getId()) {
                focusBtn.setVisibility(View.GONE);
                focusedBtn.setVisibility(View.VISIBLE);
            } else {
                // A followState that is neither NO_FOLLOW nor FOLLOWED hides both follow buttons,
                // so neither click guard can be reached.
                focusBtn.setVisibility(View.GONE);
                focusedBtn.setVisibility(View.GONE);
            }
            // Ensures the adapter does not treat the list as self mode when another user is shown.
            photoAdapter.setSelfMode(false);
        }
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
        operateDialog.showForUser(user.getUserId());
    }

    /**
     * Posts a follow request from the signed-in user to the shown user. On success it swaps the
     * visible button and sets the local followState to FOLLOWED, which lets the focused_btn guard
     * pass on the next tap. On failure only a toast appears and nothing changes.
     */
    public class FollowTask extends BaseHttpWork {

        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showShort(UserInfoActivity.this, R.string.follow_fail);
        }

        @Override
        public void onResponse(final ApiResponse response) throws Exception {
            ToastUtils.showShort(UserInfoActivity.this, R.string.follow_suc);
            focusBtn.setVisibility(View.GONE);
            focusedBtn.setVisibility(View.VISIBLE);
            user.setFollowState(EnumTypes.FollowStatus.FOLLOWED.getId());
        }

        @Override
        public Request createRequest() throws Exception {
            PostRequest post = OkGo.post(ApiUrls.followUrl);
            post.params("token", AppPrefs.getInstance().getToken());
            post.params("userId", AppPrefs.getInstance().getUser().getUserId());
            post.params("toUserId", user.getUserId());
            return post;
        }
    }

    /**
     * Public so code holding this activity can open the report dialog for any target id, not only
     * the shown user.
     */
    public void showReportDialog(long targetId) {
        reportDialog.showForUser(targetId);
    }

    /**
     * Reverse of FollowTask: posts to the unfollow URL and, on success, sets the state back to
     * NO_FOLLOW and shows the follow button again. Failure reuses the follow-failure string.
     */
    public class UnfollowTask extends BaseHttpWork {

        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showShort(UserInfoActivity.this, R.string.follow_fail);
        }

        @Override
        public void onResponse(final ApiResponse response) throws Exception {
            ToastUtils.showShort(UserInfoActivity.this, R.string.un_follow_suc);
            focusBtn.setVisibility(View.VISIBLE);
            focusedBtn.setVisibility(View.GONE);
            user.setFollowState(EnumTypes.FollowStatus.NO_FOLLOW.getId());
        }

        @Override
        public Request createRequest() throws Exception {
            PostRequest post = OkGo.post(ApiUrls.unfollowUrl);
            post.params("token", AppPrefs.getInstance().getToken());
            post.params("userId", AppPrefs.getInstance().getUser().getUserId());
            post.params("toUserId", user.getUserId());
            return post;
        }
    }

    /**
     * Posts a block request for the shown user. A successful response only shows a toast; the
     * follow buttons and other views are left as they are.
     */
    public class BlockUserTask extends BaseHttpWork {

        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showError(error.getMessage());
        }

        @Override
        public void onResponse(final ApiResponse response) throws Exception {
            ToastUtils.showShort(UserInfoActivity.this, R.string.black_suc);
        }

        @Override
        public Request createRequest() throws Exception {
            PostRequest post = OkGo.post(ApiUrls.blackUserUrl);
            post.params("token", AppPrefs.getInstance().getToken());
            post.params("userId", AppPrefs.getInstance().getUser().getUserId());
            post.params("toUserId", user.getUserId());
            return post;
        }
    }

    /**
     * Public entry point that starts BlockUserTask for the user currently shown.
     */
    public void blockUser() {
        doWork(new BlockUserTask());
    }

    /**
     * Fetches the shown user's photos as one page: index 1, size 100. It rebuilds the list and the
     * section header count, and shows the section only if the list is non-empty.
     */
    public class PhotoListTask extends BaseHttpWork {

        @Override
        public void onError2(Error error) throws Exception {
            super.onError2(error);
        }

        @Override
        public void onResponse(final ApiResponse response) throws Exception {
            Page page = Page.parseFromJson(response.getData());
            // The page's data field is re-serialized to JSON and parsed as an array, then each
            // element's JSON object string is parsed into a Photo.
            JsonArray photoArr = JsonUtil.parseArray(JsonUtil.toJson(page.getData()));
            photos = new ArrayList<>();
            if (photoArr.size() > 0) {
                for (int i = 0; i < photoArr.size(); i++) {
                    photos.add(Photo.parseFromJson(photoArr.get(i).getAsJsonObject().toString()));
                }
            }
            if (user.getUserId() == AppPrefs.getInstance().getUser().getUserId()) {
                // In self mode a null entry is inserted at index 0 as an extra slot for the
                // adapter in self mode. The label subtracts it: 3 photos give a list of size 4,
                // and the label shows 3.
                photos.add(0, null);
                photoSizeTxt.setText("照片 (共" + (photos.size() - 1) + "张)");
            } else {
                photoSizeTxt.setText("照片 (共" + photos.size() + "张)");
            }
            photoAdapter.setPhotos(photos);
            photoAdapter.notifyDataSetChanged();
            // Because of the null entry, the self-mode list is never empty and the section stays
            // visible even with zero photos. For another user with no photos, the section is
            // hidden.
            photoLayout.setVisibility(photos.size() == 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public Request createRequest() throws Exception {
            GetRequest getRequest = OkGo.get(ApiUrls.userPhotosUrl);
            getRequest.params("token", AppPrefs.getInstance().getToken());
            getRequest.params("userId", AppPrefs.getInstance().getUser().getUserId());
            getRequest.params("toUserId", user.getUserId());
            getRequest.params("pageIndex", 1);
            getRequest.params("pageSize", 100);
            return getRequest;
        }
    }

    /**
     * Same page-parsing pattern as PhotoListTask, applied to gifts the shown user has received.
     * The count label uses the exact list size, and the section is hidden when it is 0.
     */
    public class GiftListTask extends BaseHttpWork {

        @Override
        public void onError2(Error error) throws Exception {
            super.onError2(error);
        }

        @Override
        public void onResponse(final ApiResponse response) throws Exception {
            LogUtil.logError("我的礼物：" + response.toJsonString());
            Page page = Page.parseFromJson(response.getData());
            JsonArray giftArr = JsonUtil.parseArray(JsonUtil.toJson(page.getData()));
            receiveGifts = new ArrayList<>();
            if (giftArr.size() > 0) {
                for (int i = 0; i < giftArr.size(); i++) {
                    receiveGifts.add(ReceiveGift.parseFromJson(giftArr.get(i).getAsJsonObject().toString()));
                }
            }
            giftSizeTxt.setText("收到的礼物 （共" + receiveGifts.size() + "个)");
            giftAdapter.setGifts(receiveGifts);
            giftAdapter.notifyDataSetChanged();
            giftLayout.setVisibility(receiveGifts.size() == 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public Request createRequest() throws Exception {
            GetRequest getRequest = OkGo.get(ApiUrls.receiveGiftsUrl);
            getRequest.params("token", AppPrefs.getInstance().getToken());
            getRequest.params("userId", AppPrefs.getInstance().getUser().getUserId());
            getRequest.params("toUserId", user.getUserId());
            getRequest.params("pageIndex", 1);
            getRequest.params("pageSize", 100);
            return getRequest;
        }
    }

    /**
     * Takes the target id at construction instead of reading user, so the request uses the id that
     * was current when the task was created.
     */
    public class AnchorPriceTask extends BaseHttpWork {
        public long userId;

        public AnchorPriceTask(long userId) {
            this.userId = userId;
        }

        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showError(error.getMessage());
        }

        @Override
        public void onResponse(final ApiResponse response) throws Exception {
            LogUtil.logError("收费信息：" + response.toJsonString());
            // An empty or null data string leaves priceTxt with its layout text.
            if (!TextUtils.isEmpty(response.getData())) {
                AnchorInfo anchorInfo = AnchorInfo.parseFromJson(response.getData());
                // A positive price shows that number followed by the per-minute coin label; for
                // example, 20 becomes "20金币/分钟". Zero or a negative price shows the free-call
                // text.
                priceTxt.setText(anchorInfo.getRawVideoPrice() > 0 ? anchorInfo.getRawVideoPrice() + "金币/分钟" : "免费通话");
            }
        }

        @Override
        public Request createRequest() throws Exception {
            GetRequest getRequest = OkGo.get(ApiUrls.anchorPriceUrl);
            getRequest.params("userId", AppPrefs.getInstance().getUser().getUserId());
            getRequest.params("token", AppPrefs.getInstance().getToken());
            getRequest.params("toUserId", userId);
            return getRequest;
        }
    }

    /**
     * Loads the shown user's profile items. Errors are ignored, so the rows area simply stays
     * empty. Unlike the photo and gift tasks, the data is parsed directly as an array, not as a
     * page.
     */
    public class UserItemListTask extends BaseHttpWork {

        @Override
        public void onError2(Error error) throws Exception {

        }

        @Override
        public void onResponse(final ApiResponse response) throws Exception {
            List<UserItem> userItems = new ArrayList<>();
            JsonArray dataArr = JsonUtil.parseArray(response.getData());
            for (int i = 0; i < dataArr.size(); i++) {
                userItems.add(UserItem.parseFromJson(dataArr.get(i).toString()));
            }

            renderUserItems(userItems);
        }

        @Override
        public Request createRequest() throws Exception {
            GetRequest getRequest = OkGo.get(ApiUrls.userItemsUrl);
            getRequest.params("token", AppPrefs.getInstance().getToken());
            getRequest.params("userId", AppPrefs.getInstance().getUser().getUserId());
            getRequest.params("toUserId", user.getUserId());
            return getRequest;
        }
    }

    /**
     * Groups items two per row. A new UserItemsView is created and added to paramsLayout whenever
     * column is 0. For example, 5 items give rows (0,1), (2,3) and (4), and the last row has only
     * column 0 filled. An empty list adds no rows.
     */
    public void renderUserItems(List<UserItem> userItems) {
        LogUtil.logError("个人项：" + userItems.size());
        UserItemsView userItemsView = null;
        int column = 0;
        for (int j = 0; j < userItems.size(); j++) {
            if (column == 0) {
                userItemsView = new UserItemsView(this);
                paramsLayout.addView(userItemsView);
            }
            userItemsView.bindRow(column, userItems.get(j));
            column++;
            if (column == 2) {
                column = 0;
            }
        }
    }

    /**
     * Requests a call to the shown user. Its response data is the new session id, which is used to
     * build a CALLING message (the signed-in user as from, the shown user as to) and hand it to
     * LiveCallHelper to open the call screen.
     */
    public class CallTask extends BaseHttpWork {
        /**
         * The default of 1 is always replaced by the value passed to the constructor.
         */
        public int sessionType = 1;

        public CallTask(int sessionType) {
            this.sessionType = sessionType;
        }

        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showError(error.getMessage());
        }

        @Override
        public void onResponse(final ApiResponse response) throws Exception {
            CallVideoMessage callVideoMessage = new CallVideoMessage();
            MessageUser from = new MessageUser();
            from.setBirth(AppPrefs.getInstance().getUser().getBirth());
            from.setFace(AppPrefs.getInstance().getUser().getFace());
            from.setNick(AppPrefs.getInstance().getUser().getNick());
            from.setSex(AppPrefs.getInstance().getUser().getSex());
            from.setUserId(AppPrefs.getInstance().getUser().getUserId());

            MessageUser to = new MessageUser();
            to.setUserId(user.getUserId());
            to.setSex(user.getSex());
            to.setNick(user.getNick());
            to.setFace(user.getFace());
            to.setBirth(user.getBirth());
            callVideoMessage.setFrom(from);
            callVideoMessage.setTo(to);
            callVideoMessage.setCommand(VideoCommand.CALLING.getCommand());
            // The data is parsed as a double and then cast to long, so a numeric string such as
            // "12345.0" becomes 12345. A non-numeric string throws NumberFormatException out of
            // onResponse.
            callVideoMessage.setSessionId((long) Double.parseDouble(response.getData()));
            callVideoMessage.setSessionType(sessionType);
            LiveCallHelper.getInstance().startCallActivity(UserInfoActivity.this, callVideoMessage);
        }

        @Override
        public Request createRequest() throws Exception {
            PostRequest postRequest = OkGo.post(ApiUrls.callUrl);
            postRequest.params("token", AppPrefs.getInstance().getToken());
            postRequest.params("userId", AppPrefs.getInstance().getUser().getUserId());
            postRequest.params("toUserId", user.getUserId());
            postRequest.params("type", sessionType);
            // Every call from this screen sends free=0, together with the session type as "type".
            postRequest.params("free", 0);
            return postRequest;
        }
    }
}

/*
 * Builds the profile tab from the user cached in AppPrefs, then refreshes parts of it over HTTP
 * through four BaseHttpWork inner classes. Each inner class builds its GET request from the cached
 * user id and token and writes its result back into the views. The view fields stay null until
 * initWeight fills them, so initData, onResume, onHiddenChanged and the callbacks rely on it
 * having run first. Balance is refetched on resume, on becoming visible and on each
 * PaySuccessEvent, while the item list is fetched in initData and on becoming visible.
 * UserInfoCallback writes changed face, level and auth back into the cached user, so later reads
 * of AppPrefs see them.
 */
package app.home.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.activity.BalanceActivity;
import com.fenlatix.livechat.activity.SettingActivity;
import com.fenlatix.livechat.activity.UserInfoActivity;
import com.fenlatix.livechat.bean.Balance;
import com.fenlatix.livechat.bean.SelfItem;
import com.fenlatix.livechat.bean.User;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.bean.common.Error;
import com.fenlatix.livechat.views.RoundLayout;
import com.fenlatix.livechat.views.TopBar;
import com.fenlatix.livechat.views.TranslateButton;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;

import org.greenrobot.eventbus.Subscribe;

import app.base.BaseFragment;
import app.base.BaseHttpWork;
import app.base.EventBus;
import app.config.ApiUrls;
import app.config.AppPrefs;
import app.config.EnumTypes;
import app.image.AvatarLoader;
import app.image.ToastUtils;
import app.model.PaySuccessEvent;
import app.ui.self.SelfItemView;
import app.util.JsonUtil;
import app.util.TimeFormatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Profile tab for the current user: avatar, nick, age, level, id, gold and a list of entries sent
 * by the server. The bus registration in initWeight and the unregistration in onDestroy must stay
 * paired.
 */
public class SelfFragment extends BaseFragment implements TopBar.TopBarListener {


    public TopBar topBar;
    public ImageView headerImg;
    public TextView nickTxt;
    public RoundLayout sexLayout;
    public ImageView sexImg;
    public TextView ageTxt;
    public ImageView levelImg;
    public TextView idTxt;
    public TextView goldTxt;
    public LinearLayout contentLayout;

    public TranslateButton rechargeBtn;
    /**
     * Holds the last item list received; SelfItemsCallback clears it before refilling, so repeated
     * fetches replace entries rather than adding to them.
     */
    public List<SelfItem> items=new ArrayList<SelfItem>();


    /**
     * Rebuilds contentLayout from scratch: old rows are removed first, so a second call with the
     * same list does not duplicate rows. One SelfItemView is added per item in list order, and an
     * empty list leaves the layout empty.
     */
    private void renderItems(List<SelfItem> items){
        contentLayout.removeAllViews();
        for(int i=0;i<items.size();i++){
            SelfItemView selfItemView = new SelfItemView(getBaseActivity());
            selfItemView.setData(items.get(i));
            contentLayout.addView(selfItemView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches EventBus.register in initWeight. Without it, PaySuccessEvent would still
        // reach this instance.
        EventBus.unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding the fragment does nothing; only becoming visible again rereads nick and avatar
        // and requests balance, items and user info anew.
        if(!hidden){
            nickTxt.setText(AppPrefs.getInstance().getUser().getNick());
            AvatarLoader.loadAvatarOrDefault(getContext(), AppPrefs.getInstance().getUser().getFace(),true , headerImg);

            doWork(new BalanceCallback(),false);
            doWork(new SelfItemsCallback(),false);
            doWork(new UserInfoCallback(),false);
        }
    }

    @Override
    public void init() {
        setLayoutId(R.layout.fragment_self);
    }

    @Override
    public void initWeight() {
        // Registered before the views are looked up, so onEvent can receive PaySuccessEvent from
        // here until onDestroy.
        EventBus.register(this);
        topBar=findView(R.id.topbar);
        headerImg=findView(R.id.header_img);
        nickTxt=findView(R.id.nick_txt);
        sexLayout=findView(R.id.sex_layout);
        sexImg=findView(R.id.sex_img);
        ageTxt=findView(R.id.age_txt);
        levelImg=findView(R.id.level_img);
        idTxt=findView(R.id.id_txt);
        goldTxt=findView(R.id.self_gold_txt);
        contentLayout=findView(R.id.content_layout);
        // Both buttons are bound for clicks so taps reach initWeightClick; the self_btn view
        // itself is not kept.
        rechargeBtn=findViewByIdAndBind(R.id.recharge_btn,true);
        findViewByIdAndBind(R.id.self_btn,true);
        // With a pending config the recharge button is hidden, which removes the way into
        // BalanceActivity from this screen.
        if(AppPrefs.getInstance().hasPendingConfig()){
            rechargeBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // Resuming refreshes only nick, avatar and balance; the item list and user info are not
        // requested here.
        super.onResume();
        nickTxt.setText(AppPrefs.getInstance().getUser().getNick());
        AvatarLoader.loadAvatarOrDefault(getContext(), AppPrefs.getInstance().getUser().getFace(),true , headerImg);
        doWork(new BalanceCallback(),false);
    }

    @Override
    public void initData() {
        topBar.setTopbarButtonOnClickListener(this);
        // Age, id and gender are set only here, from the cached user. Neither onHiddenChanged nor
        // UserInfoCallback refreshes them.
        ageTxt.setText(TimeFormatUtil.getYearsSince(AppPrefs.getInstance().getUser().getBirth()));
        idTxt.setText(TimeFormatUtil.formatPlaceholders(getString(R.string.self_id),AppPrefs.getInstance().getUser().getUserId()));
        if(AppPrefs.getInstance().getUser().getSex()== EnumTypes.Gender.MAN.getId()){
            sexImg.setImageResource(R.mipmap.ic_boy);
            sexLayout.setBackgroundColor(getContext().getResources().getColor(R.color.self_sex_boy_bg));
            AvatarLoader.loadUrl(getContext(), "file:///android_asset/img/level/wealth_" + AppPrefs.getInstance().getUser().getWlv()+".png", levelImg);
        }else{
            sexImg.setImageResource(R.mipmap.ic_girl);
            sexLayout.setBackgroundColor(getContext().getResources().getColor(R.color.self_sex_girl_bg2));
            AvatarLoader.loadUrl(getContext(), "file:///android_asset/img/level/charm_" + AppPrefs.getInstance().getUser().getClv() +".png", levelImg);
        }

        // First item fetch; afterwards the list is refetched only when the fragment is shown again
        // through onHiddenChanged.
        doWork(new SelfItemsCallback());
    }


    @Override
    public void initWeightClick(View v) {
        // self_btn does not open UserInfoActivity directly: OpenUserInfoCallback first fetches the
        // user's own profile, and the activity starts only if that request succeeds, otherwise a
        // toast shows the error.
        switch (v.getId()){
            case R.id.self_btn:
                doWork(new OpenUserInfoCallback());
                break;

            case R.id.recharge_btn:
                startActivity(new Intent(getContext(),BalanceActivity.class));
                break;

        }
    }

    /**
     * The left top bar button does nothing on this screen.
     */
    @Override
    public void onLeftClick() {

    }

    @Override
    public void onRightClick() {
        startActivity(new Intent(getContext(),SettingActivity.class));
    }


    @Subscribe
    public void onEvent(PaySuccessEvent event) {
        // A PaySuccessEvent posted from anywhere triggers a new balance request.
        doWork(new BalanceCallback());
    }




    /**
     * On success the JSON array in the response data is parsed element by element with
     * SelfItem.parseFromJson into the shared items list, then rendered; an empty array clears the
     * layout. On error the message is toasted and the previous rows stay on screen.
     */
    public class SelfItemsCallback extends BaseHttpWork{
        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.show(error.getMessage());
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            items.clear();
            JsonArray jsonArray=JsonUtil.parseArray(response.getData());
            for(int i=0;i<jsonArray.size();i++){
                SelfItem item=SelfItem.parseFromJson(jsonArray.get(i).toString());
                items.add(item);
            }
            renderItems(items);
        }

        @Override
        public Request createRequest() throws Exception {
            // User id and token are read from AppPrefs when the request is built, so a changed
            // login is picked up on the next fetch.
            return OkGo.<String>get(ApiUrls.selfItemsUrl)
                    .params("userId",AppPrefs.getInstance().getUser().getUserId())
                    .params("token",AppPrefs.getInstance().getToken());

        }
    }

    /**
     * Errors are ignored, so the gold text keeps its last value. On success the gold amount is
     * formatted into the flower_gold string resource.
     */
    public class BalanceCallback extends BaseHttpWork{
        @Override
        public void onError2(Error error) throws Exception {

        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            Balance balance=Balance.parseFromJson(response.getData());
            goldTxt.setText(TimeFormatUtil.getFormattedString(R.string.flower_gold,balance.getGold()));
        }

        @Override
        public Request createRequest() throws Exception {
            return OkGo.<String>get(ApiUrls.balanceUrl)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId());
        }
    }

    /**
     * Asks for the profile of toUserId, which is set to the current user's own id, and hands the
     * raw response data to UserInfoActivity as the "user" extra without parsing it here.
     */
    public class OpenUserInfoCallback extends BaseHttpWork{
        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.show(error.getMessage());
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            Intent intent=new Intent(getContext(), UserInfoActivity.class);
            intent.putExtra("user",response.getData());
            startActivity(intent);
        }

        @Override
        public Request createRequest() throws Exception {
            return OkGo.<String>get(ApiUrls.openUserInfoUrl)
                    .params("token",AppPrefs.getInstance().getToken())
                    .params("userId",AppPrefs.getInstance().getUser().getUserId())
                    .params("toUserId",AppPrefs.getInstance().getUser().getUserId());
        }
    }


    /**
     * Syncs the cached user with the server copy of the same user. Auth is copied on every
     * success, while face and level are written and redrawn only when they differ from the cached
     * value, so an unchanged profile triggers no image reload. Errors are ignored.
     */
    public class UserInfoCallback extends BaseHttpWork{
        @Override
        public void onResponse(ApiResponse response) throws Exception {
            User user=User.parseFromJson(response.getData());
            AppPrefs.getInstance().getUser().setAuth(user.getAuth());

            if(!user.getFace().equals(AppPrefs.getInstance().getUser().getFace())){
                AppPrefs.getInstance().getUser().setFace(user.getFace());
                AvatarLoader.loadAvatarOrDefault(getContext(), AppPrefs.getInstance().getUser().getFace(),true , headerImg);
            }

            // Which level is compared follows the cached sex, matching the badge chosen in
            // initData. For example, a man with cached wlv 2 and server wlv 3 gets wlv set to 3
            // and wealth_3.png loaded.
            if(AppPrefs.getInstance().getUser().getSex()==EnumTypes.Gender.MAN.getId()) {
                if (AppPrefs.getInstance().getUser().getWlv() != user.getWlv()) {
                    AppPrefs.getInstance().getUser().setWlv(user.getWlv());
                    AvatarLoader.loadUrl(getContext(), "file:///android_asset/img/level/wealth_" + AppPrefs.getInstance().getUser().getWlv()+".png", levelImg);
                }
            }else{
                if (AppPrefs.getInstance().getUser().getClv() != user.getClv()) {
                    AppPrefs.getInstance().getUser().setClv(user.getClv());
                    AvatarLoader.loadUrl(getContext(), "file:///android_asset/img/level/charm_" + AppPrefs.getInstance().getUser().getClv() +".png", levelImg);
                }
            }
        }

        @Override
        public Request createRequest() throws Exception {
            return OkGo.<String>get(ApiUrls.userInfoUrl)
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("token",AppPrefs.getInstance().getToken())
                    .params("toUserId",AppPrefs.getInstance().getUser().getUserId());
        }

        @Override
        public void onError2(Error error) throws Exception {

        }
    }


}

/*
 * Shows the signed-in user's VIP status and a list of VIP tiers, and opens a payment dialog for a
 * chosen tier. initData fills the header from the stored user and builds the tier list from a
 * bundled asset file, then requests the server VIP list. The activity registers with the event bus
 * in initWeight and unregisters in onDestroy. A PaySuccessEvent after payment triggers a VIP info
 * request.
 */
package com.fenlatix.livechat.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.VIPDesc;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.views.TopBar;
import com.fenlatix.livechat.views.TranslateButton;
import com.fenlatix.livechat.views.dialog.PayDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;

import app.adapter.VipAdapter;
import app.base.BaseActivity;
import app.base.BaseHttpWork;
import app.base.EventBus;
import app.config.ApiUrls;
import app.config.AppPrefs;
import app.image.AvatarLoader;
import app.image.ToastUtils;
import app.model.PaySuccessEvent;
import app.util.JsonUtil;
import app.util.TimeFormatUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class VIPActivity extends BaseActivity {

    public final String tag = "VIPActivity";
    public TopBar topBar;
    public CircleImageView headerImg;
    public TextView nickTxt;
    public TextView vipStateTxt;
    public TranslateButton levelTxt;
    public RecyclerView vipList;
    public VipAdapter adapter;
    public List<VIPDesc> vipDescs;
    /**
     * Created in initData, so setPayLevel must not run before initData has.
     */
    public PayDialog payDialog;

    @Override
    public void initData() {
        topBar.setAttachActiviy(this);
        nickTxt.setText(AppPrefs.getInstance().getUser().getNick());
        AvatarLoader.loadAvatarOrDefault(this, AppPrefs.getInstance().getUser().getFace(), true, headerImg);
        updateVipState();
        vipDescs = new ArrayList<>();
        // Each element of the "data" array in assets/json/vip.json becomes one VIPDesc. The list
        // shown comes from this local file, not from the server.
        for (JsonElement s : JsonUtil.readAssetArray(this, "json/vip.json", "data")) {
            VIPDesc desc = VIPDesc.parseFromJson(s.getAsJsonObject().toString());
            vipDescs.add(desc);
        }
        adapter = new VipAdapter(this);
        adapter.setVips(vipDescs);
        vipList.setLayoutManager(new LinearLayoutManager(this));
        vipList.setAdapter(adapter);
        payDialog = new PayDialog(this, this, 2);
        doWork(new VipListCallback());
    }

    @Override
    public void initWeight() {
        // Registered here and paired with the unregister in onDestroy, so PaySuccessEvent reaches
        // onEvent while the activity is alive.
        EventBus.register(this);
        topBar = getView(R.id.topbar);
        headerImg = getView(R.id.header_img);
        nickTxt = getView(R.id.nick_txt);
        vipStateTxt = getView(R.id.vip_state_txt);
        levelTxt = getView(R.id.level_txt);
        vipList = getView(R.id.vip_list);
    }

    private void updateVipState() {
        // The VIP value is cast to int. Levels 0 to 3 map to text, and any other value leaves the
        // label as it was.
        int vip = (int) AppPrefs.getInstance().getUser().getVip();
        switch (vip) {
            case 0:
                vipStateTxt.setText(R.string.not_vip);
                break;
            case 1:
                vipStateTxt.setText(R.string.vip_1);
                break;
            case 2:
                vipStateTxt.setText(R.string.vip_2);
                break;
            case 3:
                vipStateTxt.setText(R.string.vip_3);
                break;
            default:
                break;
        }
    }

    public void setPayLevel(int level )
    {
        // Opens the payment dialog for the given tier.
        payDialog.showForItem(level);
    }
    @Override
    public void initWeightClick(View view) {
        super.initWeightClick(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_vip);
    }

    @Subscribe
    public void onEvent(PaySuccessEvent event) {
        doWork(new VipInfoCallback());
    }


    public class VipInfoCallback extends BaseHttpWork {

        @Override
        public Request createRequest() throws Exception {
            // The user id fills the placeholders in the URL pattern and is also sent as both
            // "playerId" and "id", with the token under "x-token".
            return OkGo.<ApiResponse>get(TimeFormatUtil.formatPlaceholders(ApiUrls.vipInfoUrl, AppPrefs.getInstance().getUser().getUserId()))
                    .params("x-token", AppPrefs.getInstance().getToken())
                    .params("playerId", AppPrefs.getInstance().getUser().getUserId())
                    .params("id", AppPrefs.getInstance().getUser().getUserId());
        }

        @Override
        public void onResponse(ApiResponse t) throws Exception {
            return;
        }

        @Override
        public void onError2(com.fenlatix.livechat.bean.common.Error error) throws Exception {
            return;
        }
    }


    public class VipListCallback extends BaseHttpWork {

        @Override
        public Request createRequest() throws Exception {
            // Requests a single page of up to 100 entries, so any entries past the hundredth are
            // not fetched.
            return OkGo.<ApiResponse>get(ApiUrls.vipListUrl)
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("pageIndex", 1)
                    .params("pageSize", 100);

        }

        @Override
        public void onResponse(ApiResponse t) throws Exception {
            JsonUtil.parseArray(t.getData());
        }

        @Override
        public void onError2(com.fenlatix.livechat.bean.common.Error error) throws Exception {
            ToastUtils.showToast(error.getMessage());
        }
    }
}

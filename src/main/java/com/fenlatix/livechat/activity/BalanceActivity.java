/*
 * Shows the user's gold balance and a list of gold products that can be bought through PayDialog.
 * At first the balance text comes from the user stored in AppPrefs. A BALANCE request then
 * replaces it, and the same request is sent again in onResume and on each PaySuccessEvent. Both
 * requests send the stored token and user id. payWith is the entry point that opens the payment
 * dialog for a chosen price.
 */
package com.fenlatix.livechat.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.Balance;
import com.fenlatix.livechat.bean.ShopGold;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.views.BaseRecycleView;
import com.fenlatix.livechat.views.TopBar;
import com.fenlatix.livechat.views.dialog.PayDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;

import app.adapter.ShopAdapter;
import app.base.BaseActivity;
import app.base.BaseHttpWork;
import app.base.EventBus;
import app.config.ApiUrls;
import app.config.AppPrefs;
import app.image.ToastUtils;
import app.model.PaySuccessEvent;
import app.util.JsonUtil;
import app.util.LogUtil;
import app.util.TimeFormatUtil;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class BalanceActivity extends BaseActivity {

    public final String TAG = BalanceActivity.class.getSimpleName();
    public List<ShopGold> shopGolds;
    public ShopAdapter adapter;
    public BaseRecycleView shopList;
    public TopBar topBar;
    public TextView goldText;
    public PayDialog payDialog;

    @Override
    public void initWeight() {
        // Registered here, unregistered in onDestroy, so a PaySuccessEvent reaches onEvent only
        // while the activity exists.
        EventBus.register(this);
        topBar = getView(R.id.topbar);
        topBar.setAttachActiviy(this);
        shopList = getView(R.id.shop_list);
        goldText = getView(R.id.gold_txt);
        payDialog = new PayDialog(this, this, 1);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_balance);
    }

    @Override
    public void initData() {
        // Shows the locally stored wealth right away, so the screen has a value before the balance
        // response arrives.
        goldText.setText(TimeFormatUtil.getFormattedString(R.string.flower_gold, AppPrefs.getInstance().getUser().getWealth()));
        shopGolds = new ArrayList<>();
        adapter = new ShopAdapter(this);
        shopList.setLayoutManager(new LinearLayoutManager(this));
        shopList.setAdapter(adapter);
        // The product list is requested only here, so it is filled once. The balance is also
        // refreshed in onResume and on each PaySuccessEvent.
        doWork(new ShopGoldCallback());
        doWork(new BalanceCallback());
    }

    @Override
    public void initWeightClick(View v) {
        super.initWeightClick(v);
    }

    /**
     * Passes the price through to the dialog unchanged.
     */
    public void payWith(int price) {
        payDialog.showForItem(price);
    }

    @Override
    public void onDestroy() {
        // The activity stops receiving payment events only after the base class has finished its
        // own teardown.
        super.onDestroy();
        EventBus.unregister(this);
    }

    /**
     * Each successful payment sends a fresh balance request, so the shown gold follows the server
     * rather than a local sum.
     */
    @Subscribe
    public void onEvent(PaySuccessEvent event) {
        doWork(new BalanceCallback());
    }

    @Override
    public void onResume() {
        // The balance request is queued before the base class's onResume runs.
        doWork(new BalanceCallback());
        super.onResume();
    }

    /**
     * 金币商品列表
     */
    public class ShopGoldCallback extends BaseHttpWork {

        @Override
        public Request createRequest() throws Exception {
            // The product list is fetched as one page, page 1 with up to 100 items, so no further
            // pages are ever requested.
            GetRequest request = OkGo.<ApiResponse>get(ApiUrls.SHOP_GOLD_LIST);
            request.params("token", AppPrefs.getInstance().getToken());
            request.params("userId", AppPrefs.getInstance().getUser().getUserId());
            request.params("pageIndex", 1);
            request.params("pageSize", 100);
            return request;
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            LogUtil.logError(TAG, response.getData());

            // Each array element is turned back into a JSON string and parsed on its own. Items
            // are appended to shopGolds, which is never cleared here. The adapter receives the
            // list only after every element has been added.
            JsonArray jsonArray = JsonUtil.parseArray(response.getData());
            for (JsonElement jsonElement : jsonArray) {
                ShopGold shopGold = ShopGold.parseFromJson(jsonElement.toString());
                shopGolds.add(shopGold);
            }
            adapter.setShops(shopGolds);
            shopList.loadComplete();
        }

        @Override
        public void onError2(com.fenlatix.livechat.bean.common.Error error) throws Exception {
            ToastUtils.showToast(error.getMessage());
        }
    }

    public class BalanceCallback extends BaseHttpWork {

        @Override
        public Request createRequest() throws Exception {
            GetRequest request = OkGo.<ApiResponse>get(ApiUrls.BALANCE);
            request.params("token", AppPrefs.getInstance().getToken());
            request.params("userId", AppPrefs.getInstance().getUser().getUserId());
            return request;
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            // The gold value from the response uses the same string resource as the initial stored
            // wealth.
            Balance balance = Balance.parseFromJson(response.getData());
            goldText.setText(TimeFormatUtil.getFormattedString(R.string.flower_gold, balance.getGold()));
        }

        /**
         * Errors are ignored, so the balance text keeps its last shown value.
         */
        @Override
        public void onError2(com.fenlatix.livechat.bean.common.Error error) throws Exception {

        }
    }

}

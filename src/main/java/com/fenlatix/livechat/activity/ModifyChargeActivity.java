/*
 * Lets the user pick the price charged for voice or video calls from a server list and saves the
 * choice at once. The intent's type extra picks both the title and the list type, 1 giving the
 * voice title and anything else the video one, and its price extra marks which entry starts
 * selected. initWeight sets up the adapter and list before initData starts ChargeListRequest,
 * which fills charges. Tapping an entry checks the user's level, moves the highlight and sends
 * ModifyChargeRequest with that entry's id.
 */
package com.fenlatix.livechat.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.google.gson.JsonArray;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.Charge;
import com.fenlatix.livechat.bean.Page;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.bean.common.Error;
import com.fenlatix.livechat.views.BaseRecycleView;
import com.fenlatix.livechat.views.TopBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;

import app.adapter.ChargeAdapter;
import app.base.BaseActivity;
import app.base.BaseHttpWork;
import app.config.ApiUrls;
import app.config.AppPrefs;
import app.image.ToastUtils;
import app.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class ModifyChargeActivity extends BaseActivity {
    private TopBar topBar;
    private BaseRecycleView chargeListView;
    private ChargeAdapter chargeAdapter;

    /**
     * Current price from the intent, 0 when absent; used only to preselect a matching entry.
     */
    private int price;
    /**
     * Filled by ChargeListRequest and indexed by row position in the click listener; it is never
     * cleared, so it relies on the list being requested once per screen.
     */
    private List<Charge> charges = new ArrayList<>();

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_video_charge);
    }

    @Override
    public void initComplete() {
        super.initComplete();
    }

    @Override
    public void initData() {
        topBar.setAttachActiviy(this);

        price = getIntent().getIntExtra("price", 0);
        int type = getIntent().getIntExtra("type", 1);
        if (type == 1) {
            topBar.setTitleTxt(R.string.voice_charge);
        } else {
            topBar.setTitleTxt(R.string.video_charge);
        }

        doWork(new ChargeListRequest(type));
    }

    @Override
    public void initWeight() {
        topBar = getView(R.id.topbar);
        chargeListView = getView(R.id.charge_list_view);

        chargeAdapter = new ChargeAdapter(this);
        chargeAdapter.setListener(new ChargeItemClickListener());
        chargeListView.setLayoutManager(new LinearLayoutManager(this));
        chargeListView.setAdapter(chargeAdapter);
    }

    @Override
    public void initWeightClick(View view) {
        super.initWeightClick(view);
    }

    class ChargeListRequest extends BaseHttpWork {
        private int chargeType;

        public ChargeListRequest(int chargeType) {
            this.chargeType = chargeType;
        }

        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showMessage(error.getMessage());
        }

        @Override
        public void onResponse(ApiResponse resp) throws Exception {
            Page page = Page.parseFromJson(resp.getData());
            // A total of 0 leaves the list empty with no message to the user.
            if (page.getTotal() > 0) {
                // The page data is serialized back to JSON and reparsed as an array so each
                // element can be turned into a Charge.
                JsonArray array = JsonUtil.parseArray(JsonUtil.toJson(page.getData()));

                // preselect the entry matching the current price
                int index = 0;
                // There is no break, so when several entries match the last one wins, and with no
                // match the first entry stays selected; for prices 10, 20, 20 and a current price
                // of 20 the index becomes 2.
                for (int i = 0; i < array.size(); i++) {
                    Charge charge = Charge.parseFromJson(array.get(i).toString());
                    if (charge.getPrice() == price) {
                        index = i;
                    }
                    charges.add(charge);
                }
                chargeAdapter.setSelectedIndex(index);
                chargeAdapter.setCharges(charges);
                chargeListView.notifyDataChanged();
            }
        }

        @Override
        public Request createRequest() throws Exception {
            // Only the first page of up to 100 entries is fetched.
            return OkGo.<ApiResponse>get(ApiUrls.chargeListUrl)
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("type", chargeType)
                    .params("pageIndex", 1)
                    .params("pageSize", 100);
        }
    }

    class ChargeItemClickListener implements BaseRecycleView.OnItemClickListener {
        @Override
        public void onItemLongClick(int position) { }

        @Override
        public void onItemClick(int position) {
            // Taps during layout are dropped, since the notifyDataChanged below would otherwise
            // run while the list is computing its layout.
            if (chargeListView.isComputingLayout()) {
                return;
            }

            // the user's level must reach the level required by the charge
            if (AppPrefs.getInstance().getUser().getClv() < charges.get(position).getClv()) {
                // Entries above the user's level are ignored silently, with no highlight change
                // and no request.
                return;
            }

            // The highlight moves before the server answers, and onError2 only shows a message, so
            // after a failure the new entry stays highlighted.
            chargeAdapter.setSelectedIndex(position);
            chargeListView.notifyDataChanged();

            doWork(new ModifyChargeRequest(charges.get(position).getId()));
        }
    }

    class ModifyChargeRequest extends BaseHttpWork {
        private int chargeId;

        public ModifyChargeRequest(int chargeId) {
            this.chargeId = chargeId;
        }

        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showMessage(error.getMessage());
        }

        @Override
        public void onResponse(ApiResponse resp) throws Exception {
            ToastUtils.showResource(R.string.modify_suc);
        }

        @Override
        public Request createRequest() throws Exception {
            return OkGo.<ApiResponse>get(ApiUrls.modifyChargeUrl)
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("id", chargeId);
        }
    }
}

/*
 * Lets the user pick up to three types from a list loaded from the server and returns the choice
 * to the caller. Types already chosen arrive in the "kinds" extra as JSON strings joined by "#"
 * and are parsed into selectedKinds. When the type list arrives, each entry is marked checked if
 * its id matches one of them. Tapping a row toggles its check, and the right top-bar button sends
 * the checked types back in the same "#"-joined form with result code 10.
 */
package com.fenlatix.livechat.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import app.adapter.CheckTypeAdapter;
import app.base.BaseActivity;
import app.base.BaseHttpWork;
import app.config.ApiUrls;
import app.image.ToastUtils;
import app.util.JsonUtil;
import app.util.StringUtils;

import com.google.gson.JsonArray;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.CheckType;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.bean.common.Error;
import com.fenlatix.livechat.views.BaseRecycleView;
import com.fenlatix.livechat.views.TopBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;

import java.util.ArrayList;
import java.util.List;

public class GirlTypeActivity extends BaseActivity implements TopBar.TopBarListener {

    public final String tag = "GirlTypeActivity";
    public TopBar topBar;
    public BaseRecycleView typeList;
    public CheckTypeAdapter typeAdapter;

    public List<CheckType> selectedKinds;
    @Override
    public void initData() {
        topBar.setTopbarButtonOnClickListener(this);
        // The title is changed to the like-type string only when the sex extra is 1 or missing,
        // since 1 is the default; otherwise the layout's own title stays.
        if (getIntent().getIntExtra("sex", 1) == 1) topBar.setTitleTxt(R.string.like_type);
        // onResponse reads selectedKinds, which is assigned only a few lines below, so the reply
        // has to be handled after initData returns.
        doWork(new LoadTypesCallback());
        selectedKinds = new ArrayList<>();
        String kinds = getIntent().getStringExtra("kinds");
        if (StringUtils.isNotEmpty(kinds)) {
            // For example, "A#B" gives two entries, each parsed by CheckType.parseFromJson; a null
            // or empty extra leaves the list empty.
            for (String s : kinds.split("#")) {
                selectedKinds.add(CheckType.parseFromJson(s));
            }
        }
        typeAdapter = new CheckTypeAdapter(this);
        typeAdapter.setListener(new TypeItemClickListener());
        typeList.setLayoutManager(new LinearLayoutManager(this));
        typeList.setAdapter(typeAdapter);
    }

    @Override
    public void initWeight() {
        topBar = getView(R.id.topbar);
        typeList = getView(R.id.type_list);
    }

    @Override
    public void initWeightClick(View v) {
        super.initWeightClick(v);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_gril_type);
    }

    public class LoadTypesCallback extends BaseHttpWork {
        @Override
        public void onError2(Error error) throws Exception {
            super.onError2(error);
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            // A new types list is built on each response and replaces the old one, which also
            // makes onRightClick stop treating the list as unloaded.
            JsonArray array = JsonUtil.parseArray(response.getData());
            types = new ArrayList<>();
            for (int i = 0; i < array.size(); i ++) {
                // Entries with id 0 are skipped, so they never appear in the list or in the
                // result.
                if (array.get(i).getAsJsonObject().get("id").getAsInt() == 0) continue;
                boolean selected = false;
                // Each server entry is compared by id with every preselected kind, and any match
                // marks it checked; with five types and two preselected kinds this makes ten
                // comparisons.
                for (int j = 0; j < selectedKinds.size(); j ++) {
                    if (selectedKinds.get(j).getId() == array.get(i).getAsJsonObject().get("id").getAsInt()) {
                        selected = true;
                    }
                }
                types.add(new CheckType(array.get(i).getAsJsonObject().get("id").getAsInt(), array.get(i).getAsJsonObject().get("name").getAsString(), selected));
            }
            typeAdapter.setCheckTypes(types);
            typeList.notifyDataSetChanged();
        }

        @Override
        public Request createRequest() throws Exception {
            return OkGo.get(ApiUrls.typeListUrl);
        }
    }

    public List<CheckType> types;

    @Override
    public void onRightClick() {
        // Before the list has loaded, or when loading failed, nothing was chosen here: the screen
        // closes without a result, as the left button does.
        if (types == null) {
            finish();
            return;
        }
        Intent intent = new Intent();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < types.size(); i ++) {
            if (types.get(i).isCheck()) {
                stringBuilder.append(types.get(i).toJsonString());
                // The separator depends on the position in types, not on the number of checked
                // items: with four types and items 0 and 2 checked, the result is item0 + "#" +
                // item2 + "#". String.split drops that trailing empty piece when initData reads
                // the string back.
                if (i != types.size() - 1) {
                    stringBuilder.append("#");
                }
            }
        }
        intent.putExtra("kinds", stringBuilder.toString());
        // The caller gets result code 10 with the kinds extra; when nothing is checked, the extra
        // is an empty string.
        setResult(10, intent);
        finish();
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    public class TypeItemClickListener implements BaseRecycleView.OnItemClickListener {

        @Override
        public void onItemClick(int position) {
            // The limit of three applies only when checking a row; unchecking is always allowed.
            // With three rows checked, tapping a fourth shows a toast and changes nothing, while
            // tapping one of the three clears it.
            if (!types.get(position).isCheck()) {
                int count = 0;
                for (int i = 0; i < types.size(); i ++) {
                    if (types.get(i).isCheck()) count ++;
                }
                if (count >= 3) {
                    ToastUtils.showToast(GirlTypeActivity.this, R.string.choose_up_to_3_items);
                    return;
                }
            }
            types.get(position).setCheck(!types.get(position).isCheck());
            // Only the tapped row is redrawn.
            typeList.notifyItemChanged(position);
        }

        @Override
        public void onItemLongClick(int position) {

        }
    }
}

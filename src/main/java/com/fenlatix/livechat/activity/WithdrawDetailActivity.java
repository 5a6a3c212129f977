/*
 * Shows withdrawal records in a vertical list. initWeight finds the top bar and RecyclerView, and
 * initData attaches the top bar and sets a LinearLayoutManager and a WithdrawAdapter made with
 * this activity.
 */
package com.fenlatix.livechat.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.views.TopBar;

import app.adapter.WithdrawAdapter;
import app.base.BaseActivity;

/**
 * Vertical list of withdrawal records, shown by WithdrawAdapter.
 */
public class WithdrawDetailActivity extends BaseActivity {
    public TopBar topBar;
    public RecyclerView withdrawList;
    public WithdrawAdapter adapter;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_withdraw_detail);
    }

    @Override
    public void initWeight() {
        topBar = getView(R.id.topbar);
        withdrawList = getView(R.id.withdraw_list);
    }

    @Override
    public void initData() {
        topBar.setAttachActiviy(this);
        adapter = new WithdrawAdapter(this);
        // LinearLayoutManager's one-argument constructor lays items out vertically, top to bottom.
        withdrawList.setLayoutManager(new LinearLayoutManager(this));
        withdrawList.setAdapter(adapter);
    }
}

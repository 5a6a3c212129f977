/*
 * Shows a vertical list of users through a UserLookAdapter under a top bar tied to this screen.
 * initData uses the top bar and the list, so initWeight must already have looked them up. This
 * class fetches no data of its own.
 */
package com.fenlatix.livechat.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.adapter.UserLookAdapter;
import app.base.BaseActivity;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.views.TopBar;

public class FollowActivity extends BaseActivity {

    public TopBar topBar;
    public RecyclerView followList;
    public UserLookAdapter followAdapter;

    @Override
    public void initData() {
        topBar.setAttachActiviy(this);
        followAdapter = new UserLookAdapter(this);
        followList.setLayoutManager(new LinearLayoutManager(this));
        followList.setAdapter(followAdapter);
    }

    @Override
    public void initWeight() {
        topBar = getView(R.id.topbar);
        followList = getView(R.id.follow_list);
    }

    @Override
    public void initWeightClick(View v) {
        // Clicks are passed to the base class unchanged.
        super.initWeightClick(v);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_follow);
    }
}

/*
 * Sets up a top bar and a vertical list backed by PointRecordAdapter; no data is loaded here.
 */
package com.fenlatix.livechat.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.views.TopBar;

import app.adapter.PointRecordAdapter;
import app.base.BaseActivity;

public class PointRecordActivity extends BaseActivity {
   public TopBar topBar;
   public RecyclerView recordList;
   public PointRecordAdapter adapter;

        @Override
        public void initData() {
            this.topBar.setAttachActiviy(this);
            // The adapter is attached empty; filling it is left to the adapter or other code.
            this.adapter = new PointRecordAdapter(this);
            // false keeps items in normal, not reversed, order.
            this.recordList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            this.recordList.setAdapter(this.adapter);
        }

        @Override
        public void initWeight() {
            this.topBar = this.getView(R.id.topbar);
            this.recordList = this.getView(R.id.record_list);
    }

        @Override
        public void setRootView() {
            this.setContentView(R.layout.activity_point_record);
    }
}

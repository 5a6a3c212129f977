/*
 * Shows the user's fans and follows as two swipeable fragment pages, with an indicator image that
 * slides under the tab labels. initWeight builds the fragments and adapter, and initData then
 * derives the tab width from the fragment count, so the count must be nonzero by then. The page
 * listener keeps the indicator position and the tab colours and title in step with the pager, and
 * the fragments can report totals through updateTabCount.
 */
package com.fenlatix.livechat.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.views.TopBar;

import app.adapter.FragmentListAdapter;
import app.base.BaseActivity;
import app.config.AppConfig;
import app.home.fragment.FansFragment;
import app.home.fragment.FollowsFragment;

import java.util.ArrayList;
import java.util.List;

public class FansAndFollowsActivity extends BaseActivity {
    public TopBar topBar;
    public RelativeLayout tabLayout;//顶部有关切换的布局
    public ImageView indicatorImage;
    public LinearLayout indicatorLayout;
    public ViewPager contentPager;
    public TextView fansText;
    public TextView followText;
    public List<Fragment> fragments = new ArrayList<>();
    public FragmentListAdapter pagerAdapter;
    public float indicatorWidth;
    public float tabWidth;
    @Override
    public void setRootView() {
        setContentView(R.layout.activity_fans_and_follows);
    }

    @Override
    public void initData() {
        topBar.setAttachActiviy(this);
        initIndicator();
    }

    private void initIndicator() {
        // The indicator's width comes from its layout params; it is used to centre it within a
        // tab.
        indicatorWidth = indicatorImage.getLayoutParams().width;
        // Each tab takes an equal share of the screen: 1080 across two fragments gives 540, and a
        // 60-wide indicator then starts at (540-60)/2 = 240.
        tabWidth = AppConfig.screenWidth / fragments.size();
        indicatorImage.setX((tabWidth - indicatorWidth) / 2);
        updateTabStyle(0);
    }

    @Override
    public void initWeight() {
        topBar = getView(R.id.topbar);
        indicatorImage = getView(R.id.indicator_img);
        indicatorLayout = getView(R.id.indicator_layout);
        contentPager = getView(R.id.content_viewpager);
        tabLayout = getView(R.id.tab);
        fansText = getView(R.id.fans_txt);
        followText = getView(R.id.follow_txt);

        fragments.add(new FansFragment());
        fragments.add(new FollowsFragment());
        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        // A limit of 2 keeps both pages alive when the user switches between them.
        contentPager.setOffscreenPageLimit(2);
        contentPager.setAdapter(pagerAdapter);
        contentPager.addOnPageChangeListener(new PageChangeListener());
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // A zero pixel offset means the page has settled, so the indicator is left where it
            // is.
            if(positionOffsetPixels == 0)
                return;
            //indicator偏移坐标
            float dx = position*tabWidth+positionOffset*tabWidth+(tabWidth-indicatorWidth)/2;
            indicatorImage.setTranslationX(dx);
        }

        @Override
        public void onPageSelected(int position) {
            updateTabStyle(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    @Override
    public void initWeightClick(View view) {
        super.initWeightClick(view);
    }

    /**
     * Only positions 0 and 1 are handled; the selected label turns white and the other goes back
     * to the normal colour.
     */
    private void updateTabStyle(int position) {
        if(position == 0){
            topBar.setTitleTxt("我的粉丝");
            fansText.setTextColor(getResources().getColor(R.color.white));
            followText.setTextColor(getResources().getColor(R.color.home_title_txt_normal));
        }else if(position == 1){
            topBar.setTitleTxt("我的关注");
            fansText.setTextColor(getResources().getColor(R.color.home_title_txt_normal));
            followText.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Tab 1 updates the fans label, and any other number updates follows: (1, 12) shows the fans
     * text followed by "(12)".
     */
    public void updateTabCount(int tabNumber, int count){
        if(tabNumber == 1){
            fansText.setText(getString(R.string.fans)+"("+count+")");
        }else{
            followText.setText(getString(R.string.follow)+"("+count+")");
        }
    }
}

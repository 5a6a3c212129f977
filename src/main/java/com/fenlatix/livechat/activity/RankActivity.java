/*
 * Hosts five RankFragment pages in a ViewPager with a row of five tab labels and an indicator
 * image that slides under the selected tab. Tab clicks select pages, scrolling moves the
 * indicator, and page selection recolours the labels. The indicator geometry depends on
 * indicatorWidth and tabWidth, which initIndicator computes after initWeight has filled the
 * fragment list.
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
import app.home.fragment.RankFragment;

import java.util.ArrayList;
import java.util.List;

public class RankActivity extends BaseActivity {
    public TopBar topBar;
    public ImageView indicatorImg;
    public LinearLayout indicatorLayout;
    public ViewPager viewPager;
    public RelativeLayout tabLayout;
    public TextView rank1Txt;
    public TextView rank2Txt;
    public TextView rank3Txt;
    public TextView rank4Txt;
    public TextView rank5Txt;
    public FragmentListAdapter pagerAdapter;
    public List<Fragment> fragments = new ArrayList();
    /**
     * Width of the indicator from its layout params, used to centre it inside a tab.
     */
    public float indicatorWidth;
    /**
     * Screen width divided by the page count; for example, 1080 / 5 = 216.
     */
    public float tabWidth;

    @Override
    public void initData() {
        this.topBar.setAttachActiviy(this);
        this.initIndicator();
    }

    @Override
    public void initWeight() {
        this.topBar = this.getView(R.id.topbar);
        this.indicatorImg = this.getView(R.id.indicator_img);
        this.indicatorLayout = this.getView(R.id.indicator_layout);
        this.viewPager = this.getView(R.id.content_viewpager);
        this.tabLayout = this.getView(R.id.tab);
        this.rank1Txt = this.getView(R.id.rank1_txt, true);
        this.rank2Txt = this.getView(R.id.rank2_txt, true);
        this.rank3Txt = this.getView(R.id.rank3_txt, true);
        this.rank4Txt = this.getView(R.id.rank4_txt, true);
        this.rank5Txt = this.getView(R.id.rank5_txt, true);
        // One fragment per tab, created with arguments 1 to 5 in tab order.
        this.fragments.add(RankFragment.newInstance(1));
        this.fragments.add(RankFragment.newInstance(2));
        this.fragments.add(RankFragment.newInstance(3));
        this.fragments.add(RankFragment.newInstance(4));
        this.fragments.add(RankFragment.newInstance(5));
        this.pagerAdapter = new FragmentListAdapter(this.getSupportFragmentManager(), this.fragments);
        // A limit of 4 keeps all five pages alive, so swiping never recreates a fragment.
        this.viewPager.setOffscreenPageLimit(4);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.addOnPageChangeListener(new PageChangeListener());
    }

    @Override
    public void initWeightClick(View v) {
        switch(v.getId()) {
            // Each label selects the page at the same position; the listener then moves the
            // indicator and the colours.
            case R.id.rank1_txt:
                this.viewPager.setCurrentItem(0);
                break;
            case R.id.rank2_txt:
                this.viewPager.setCurrentItem(1);
                break;
            case R.id.rank3_txt:
                this.viewPager.setCurrentItem(2);
                break;
            case R.id.rank4_txt:
                this.viewPager.setCurrentItem(3);
                break;
            case R.id.rank5_txt:
                this.viewPager.setCurrentItem(4);
        }

    }

    @Override
    public void setRootView() {
        this.setContentView(R.layout.activity_rank);
    }

    private void initIndicator() {
        // Reads the width from the layout params because it is known before the image has been
        // measured.
        this.indicatorWidth = this.indicatorImg.getLayoutParams().width;
        // Divides by fragments.size(), so initWeight must have added the five fragments first.
        this.tabWidth = AppConfig.screenWidth/this.fragments.size();
        // Centres the indicator under the first tab; with a tab of 216 and an indicator of 60, x =
        // 78.
        this.indicatorImg.setX((this.tabWidth - this.indicatorWidth) / 2.0F);
        // Starts with the first tab highlighted, matching the pager's initial page.
        this.highlightTab(0);
    }

    private void highlightTab(int position) {
        // Positions outside 0 to 4 change no colours.
        if(position == 0) {
            this.setTabTextColors(this.rank1Txt, new TextView[]{this.rank2Txt, this.rank3Txt, this.rank4Txt, this.rank5Txt});
        } else if(position == 1) {
            this.setTabTextColors(this.rank2Txt, new TextView[]{this.rank1Txt, this.rank3Txt, this.rank4Txt, this.rank5Txt});
        } else if(position == 2) {
            this.setTabTextColors(this.rank3Txt, new TextView[]{this.rank2Txt, this.rank1Txt, this.rank4Txt, this.rank5Txt});
        } else if(position == 3) {
            this.setTabTextColors(this.rank4Txt, new TextView[]{this.rank2Txt, this.rank3Txt, this.rank1Txt, this.rank5Txt});
        } else if(position == 4) {
            this.setTabTextColors(this.rank5Txt, new TextView[]{this.rank2Txt, this.rank3Txt, this.rank4Txt, this.rank1Txt});
        }
    }

    /**
     * Gives the selected label white text and every other label the normal title colour.
     */
    private void setTabTextColors(TextView text, TextView... others) {
        text.setTextColor(this.getResources().getColor(R.color.white));

        for(int i = 0; i < others.length; ++i) {
            others[i].setTextColor(this.getResources().getColor(R.color.home_title_txt_normal));
        }

    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        public PageChangeListener() {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Skips frames where the pager is exactly at rest on a page.
            if(positionOffsetPixels == 0) {
                return;
            }

            // Slide the indicator along with the pager, centred under the tab
            float transX = position * RankActivity.this.tabWidth + positionOffset * RankActivity.this.tabWidth + (RankActivity.this.tabWidth - RankActivity.this.indicatorWidth) / 2.0F;
            RankActivity.this.indicatorImg.setTranslationX(transX);
        }

        @Override
        public void onPageSelected(int position) {
            // Colours change only once a page is selected, not during a drag.
            RankActivity.this.highlightTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}

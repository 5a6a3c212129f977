/*
 * Shows the live tab: it picks which child list pages to show from the stored config and the
 * user's sex, pages them in a ViewPager, and keeps a sliding indicator and the highlighted title
 * in step with scrolling. The views looked up in initWeight are used by initData, so those lookups
 * must have happened first. initData builds the page list and sizes the indicator from that list
 * before it creates the adapter. A banner asking for the overlay permission is shown or hidden by
 * refreshPermissionTip, after the startup permission request and from the banner's own button.
 */
package app.home.fragment;

import android.Manifest.permission;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.FragmentListAdapter;
import app.base.BaseFragment;
import app.config.AppPrefs;
import app.config.EnumTypes;
import app.image.ToastUtils;
import app.util.LogUtil;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.activity.SearchActivity;

import java.util.ArrayList;
import java.util.List;

public class LiveTabFragment extends BaseFragment {
    //主播分类，推荐，新主播，热门，关注
    private TextView recommendTxt;
    private TextView newTxt;
    private TextView hotTxt;
    private TextView followTxt;

    //主播权限提示
    private RelativeLayout permissionTip;

    //主播列表切换指示器
    private LinearLayout indicatorLayout;
    /**
     * Indicator image that slides under the titles; initIndicator sets its starting x and
     * onPageScrolled moves its translation.
     */
    private ImageView indicatorImg;

    /**
     * Three alternative title bars, each with its own search button; initData makes exactly one of
     * them visible, matching the page set it builds.
     */
    private RelativeLayout tab1;
    private RelativeLayout tab2;
    private RelativeLayout tab3;

    //列表的宽
    private float tabWidth;
    //指示器的宽
    private float indicatorWidth;

    //切换的viewpager
    private ViewPager viewPager;
    /**
     * Built in initData over the fragments list, using the activity's fragment manager.
     */
    private FragmentListAdapter pagerAdapter;

    //数据集合
    private List<BaseFragment> fragments;

    /**
     * Passes the hidden flag on to every page fragment; before initData has built the list there
     * is nothing to pass on.
     */
    @Override
    public void onVisibilityChanged(boolean hidden) {
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                BaseFragment fragment = fragments.get(i);
                fragment.onHiddenChanged(hidden);
            }
        }

    }

    @Override
    public void initData() {
        // A missing or pending config gives the single user list page under tab3. Otherwise a user
        // whose sex matches FEMAN gets one recommend page under tab2, and everyone else gets four
        // pages under tab1, in the order the titles map to: 0 recommend, 1 new, 2 hot, 3 follow.
        fragments = new ArrayList<>();
        //配置为空或为pending时只显示用户列表页
        if (AppPrefs.getInstance().getConfig() == null || (AppPrefs.getInstance().getConfig() != null
                && AppPrefs.getInstance().getConfig().isPending())) {
            tab1.setVisibility(View.INVISIBLE);
            tab2.setVisibility(View.INVISIBLE);
            tab3.setVisibility(View.VISIBLE);
            fragments.add(new UserListFragment());
        } else {
            tab3.setVisibility(View.INVISIBLE);
            if (AppPrefs.getInstance().getUser().getSex() == EnumTypes.Gender.FEMAN.getId()) {
                tab1.setVisibility(View.INVISIBLE);
                tab2.setVisibility(View.VISIBLE);
                fragments.add(new RecommendFragment());
            } else {
                tab1.setVisibility(View.VISIBLE);
                tab2.setVisibility(View.INVISIBLE);
                fragments.add(new HornRecommendFragment());
                fragments.add(new NewAnchorFragment());
                fragments.add(new HotAnchorFragment());
                fragments.add(new RecommendFragment2());
            }
        }

        // Must run after the page list is filled, because the tab width is the indicator layout
        // width divided by the page count.
        initIndicator();

        pagerAdapter = new FragmentListAdapter(getBaseActivity().getSupportFragmentManager(), fragments);

        // A limit of 3 keeps up to three pages on each side of the current one alive, so in the
        // four-page set no page is destroyed while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());

        // Asks for storage, audio, camera and phone-state permissions at startup. The overlay
        // banner is refreshed 500 ms after a full grant or after any refusal, but a partial grant
        // (isAll false) only logs the result.
        com.hjq.permissions.XXPermissions.with(this).permission(permission.WRITE_EXTERNAL_STORAGE, permission.RECORD_AUDIO, permission.CAMERA, permission.READ_PHONE_STATE)
                .request(new com.hjq.permissions.OnPermission() {
                    @Override
                    public void hasPermission(List<String> permissions, boolean isAll) {
                        LogUtil.onPermissionsResult(getContext(), permissions);
                        if (isAll) {
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refreshPermissionTip();
                                }
                            }, 500);
                        }
                    }

                    @Override
                    public void noPermission(List<String> permissions, boolean hasAlways) {
                        // A refusal still refreshes the banner, so the banner follows the overlay
                        // setting whatever happened to these four permissions.
                        ToastUtils.showToast(getContext(), R.string.prompt_reject_permission);
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshPermissionTip();
                            }
                        }, 500);
                    }
                });
    }

    @Override
    public void initWeight() {
        // The title texts and search buttons are bound with true, and these are the same ids that
        // initWeightClick handles.
        recommendTxt = (TextView) findViewByIdAndBind(R.id.recommend_txt, true);
        hotTxt = (TextView) findViewByIdAndBind(R.id.hot_txt, true);
        newTxt = (TextView) findViewByIdAndBind(R.id.new_txt, true);
        followTxt = (TextView) findViewByIdAndBind(R.id.follow_txt, true);

        findViewByIdAndBind(R.id.tab1_search, true);
        findViewByIdAndBind(R.id.tab2_search, true);
        findViewByIdAndBind(R.id.tab3_search, true);
        findViewByIdAndBind(R.id.permission_btn, true);

        // Plain lookups with no binding: the indicator, the pager, the banner and the three title
        // bars.
        indicatorLayout = (LinearLayout) findViewById(R.id.indicator_layout);
        indicatorImg = (ImageView) findViewById(R.id.indicator_img);

        viewPager = (ViewPager) findViewById(R.id.content_viewpager);

        permissionTip = (RelativeLayout) findViewById(R.id.permission_tip);

        tab1 = (RelativeLayout) findViewById(R.id.tab1);
        tab2 = (RelativeLayout) findViewById(R.id.tab2);
        tab3 = (RelativeLayout) findViewById(R.id.tab3);
    }

    @Override
    public void initWeightClick(View v) {
        // Title taps jump straight to pages 0 to 3; those indices match the four-page set shown
        // under tab1.
        switch (v.getId()) {
            case R.id.recommend_txt:
                viewPager.setCurrentItem(0);
                break;
            case R.id.new_txt:
                viewPager.setCurrentItem(1);
                break;
            case R.id.hot_txt:
                viewPager.setCurrentItem(2);
                break;
            case R.id.follow_txt:
                viewPager.setCurrentItem(3);
                break;
            // All three title bars share one search action.
            case R.id.tab1_search:
            case R.id.tab2_search:
            case R.id.tab3_search:
                startActivity(new Intent(getContext(), SearchActivity.class));
                break;
            case R.id.permission_btn:
                // The overlay permission is requested on its own; a grant hides the banner at once
                // without checking Settings again.
                com.hjq.permissions.XXPermissions.with(getContext()).permission(permission.SYSTEM_ALERT_WINDOW).request(new com.hjq.permissions.OnPermission() {
                    @Override
                    public void hasPermission(List<String> permissions, boolean isAll) {
                        permissionTip.setVisibility(View.GONE);
                    }

                    @Override
                    public void noPermission(List<String> permissions, boolean hasAlways) {
                        ToastUtils.showToast(getContext(), R.string.prompt_reject_permission);
                    }
                });
                break;
        }

    }

    @Override
    public void init() {
        setLayoutId(R.layout.fragment_live);
    }

    /**
     * Centres the indicator under the first tab and highlights the first title. Both widths come
     * from the layout params, not from measured sizes, and the division is done on ints before the
     * result is stored: a 400 px layout over 3 pages gives a tabWidth of 133, and a 40 px
     * indicator then starts at (133 - 40) / 2 = 46.5.
     */
    private void initIndicator() {
        indicatorWidth = indicatorImg.getLayoutParams().width;
        tabWidth = indicatorLayout.getLayoutParams().width / fragments.size();

        indicatorImg.setX((tabWidth - indicatorWidth) / 2);
        updateTabColors(0);
    }

    /**
     * Makes the title at the given page index white and the other three the normal title colour;
     * an index outside 0 to 3 changes nothing.
     */
    private void updateTabColors(int position) {
        if (position == 0) {
            recommendTxt.setTextColor(getResources().getColor(R.color.white));
            newTxt.setTextColor(getResources().getColor(R.color.home_title_txt_normal));
            hotTxt.setTextColor(getResources().getColor(R.color.home_title_txt_normal));
            followTxt.setTextColor(getResources().getColor(R.color.home_title_txt_normal));
        } else if (position == 1) {
            recommendTxt.setTextColor(getResources().getColor(R.color.home_title_txt_normal));
            newTxt.setTextColor(getResources().getColor(R.color.white));
            hotTxt.setTextColor(getResources().getColor(R.color.home_title_txt_normal));
            followTxt.setTextColor(getResources().getColor(R.color.home_title_txt_normal));
        } else if (position == 2) {
            recommendTxt.setTextColor(getResources().getColor(R.color.home_title_txt_normal));
            newTxt.setTextColor(getResources().getColor(R.color.home_title_txt_normal));
            hotTxt.setTextColor(getResources().getColor(R.color.white));
            followTxt.setTextColor(getResources().getColor(R.color.home_title_txt_normal));
        } else if (position == 3) {
            recommendTxt.setTextColor(getResources().getColor(R.color.home_title_txt_normal));
            newTxt.setTextColor(getResources().getColor(R.color.home_title_txt_normal));
            hotTxt.setTextColor(getResources().getColor(R.color.home_title_txt_normal));
            followTxt.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Before API 23 the overlay permission is granted at install and Settings.canDrawOverlays does
     * not exist, so the version check also keeps that call from running on older systems.
     */
    public void refreshPermissionTip() {
        if (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(getContext())) {
            permissionTip.setVisibility(View.GONE);
        } else {
            permissionTip.setVisibility(View.VISIBLE);
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // A zero pixel offset means the page is at rest; returning here leaves the indicator
            // where the last scroll put it.
            if (positionOffsetPixels == 0) return;

            // Start of the tab, plus the scrolled fraction of a tab, plus the centring margin:
            // with tabWidth 100, indicatorWidth 40, position 1 and offset 0.5, this is 100 + 50 +
            // 30 = 180.
            float offset = (position * tabWidth) + positionOffset * tabWidth + ((tabWidth - indicatorWidth) / 2);
            indicatorImg.setTranslationX(offset);
        }

        @Override
        public void onPageSelected(int position) {
            // Fires for swipes and also for setCurrentItem calls made by the title taps, so the
            // colours follow both.
            updateTabColors(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}

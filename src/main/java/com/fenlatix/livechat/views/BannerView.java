/*
 * Shows a carousel of server-provided adverts and sends taps on them to a web page, a browser or
 * an in-app screen. loadAdverts hands an AdvertLoadCallback to the hosting BaseActivity. The
 * callback's onResponse rebuilds the adverts, imageUrls and bannerTitles lists in step, so index i
 * refers to the same advert in all three. It then restarts the Banner and resizes the view. The
 * height is 100dp when any advert loaded and 0 otherwise, which hides an empty banner.
 * BannerClickListener reads the same adverts list by the tapped position.
 */
package com.fenlatix.livechat.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.activity.RankActivity;
import com.fenlatix.livechat.activity.WebActivity;
import com.fenlatix.livechat.bean.Advert;
import com.fenlatix.livechat.bean.Page;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import app.base.BaseActivity;
import app.base.BaseHttpWork;
import app.config.ApiUrls;
import app.config.AppPrefs;
import app.image.BannerImageLoader;
import app.image.DensityUtil;
import app.image.ToastUtils;
import app.util.JsonUtil;
import app.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends LinearLayout {


    public View rootView;
    public Banner banner;
    /**
     * Kept index-aligned with adverts and bannerTitles: entry i is the image of adverts.get(i).
     */
    public List<String> imageUrls=new ArrayList<>();
    public List<String> bannerTitles=new ArrayList<>();
    public List<Advert> adverts=new ArrayList<>();
    /**
     * Total pages reported by the last response. Only page 1, of size 100, is ever requested, so
     * adverts past the first 100 are not loaded.
     */
    public int pageCount;

    /**
     * Decides the view's height in updateLayoutHeight.
     */
    public boolean hasAdverts(){
        return adverts.size()>0;
    }

    public BannerView(Context context) {
        super(context);
        initView();
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Shared by all four constructors. With attachToRoot true, the inflated layout becomes a child
     * of this view and inflate returns this view itself.
     */
    public void initView(){
        rootView= LayoutInflater.from(getContext()).inflate(R.layout.view_banner,this,true);
        banner=(Banner)rootView.findViewById(R.id.banner);

        banner.setImageLoader(new BannerImageLoader());
        banner.setBannerStyle(1);
        banner.setIndicatorGravity(6);
        banner.setOnBannerListener(new BannerClickListener());

    }


    /**
     * The cast requires the view's context to be a BaseActivity; any other context throws
     * ClassCastException.
     */
    public void loadAdverts(){
        ((BaseActivity)getContext()).doWork(new AdvertLoadCallback(),false);
    }

    public class AdvertLoadCallback extends BaseHttpWork{
        @Override
        public Request createRequest() throws Exception {
            // Needs a user in AppPrefs, since getUser().getUserId() is called while building the
            // request.
            return OkGo.get(ApiUrls.advertListUrl)
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("pageIndex",1)
                    .params("pageSize",100);
        }

        @Override
        public void onError2(com.fenlatix.livechat.bean.common.Error info) throws Exception {
            super.onError2(info);
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            // The old lists are cleared and pushed to the banner, and autoplay is stopped, before
            // parsing. Because of this, a response with no adverts leaves the banner empty instead
            // of showing the previous ones.
            adverts.clear();
            bannerTitles.clear();
            imageUrls.clear();
            banner.setBannerTitles(bannerTitles);
            banner.setImages(imageUrls);
            banner.stopAutoPlay();
            Page page= Page.parseFromJson(response.getData());
            pageCount=page.getPages();
            // The page data is round-tripped through JSON to get a JsonArray whatever its
            // deserialized type.
            JsonArray jsonArray= JsonUtil.parseArray(JsonUtil.toJson(page.getData()));
            // Playback is only restarted when something arrived. For example, 3 adverts give three
            // lists of size 3, with banner positions 0 to 2.
            if(jsonArray.size()>0){
                for(int i=0;i<jsonArray.size();i++){
                    Advert advert=Advert.parseFromJson(jsonArray.get(i).getAsJsonObject().toString());
                    adverts.add(advert);
                    imageUrls.add(advert.getImgUrl());
                    bannerTitles.add(advert.getName());
                }
                banner.setBannerTitles(bannerTitles);
                banner.setImages(imageUrls);
                banner.start();
            }
            // This runs whether or not adverts arrived, so an empty response collapses the view to
            // height 0.
            updateLayoutHeight();
        }
    }

    public void updateLayoutHeight(){
        ViewGroup.LayoutParams layoutParams=getLayoutParams();
        if(layoutParams==null){
            // A view with no layout params yet gets MATCH_PARENT width. The height is overwritten
            // just below.
            layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(getContext(),100.0F));
        }
        if(hasAdverts()){
            layoutParams.height=DensityUtil.dpToPx(getContext(),100.0F);
        }else{
            layoutParams.height=0;
        }
        setLayoutParams(layoutParams);
    }


    public class BannerClickListener implements OnBannerListener {

        @Override
        public void OnBannerClick(int position) {
            // Positions outside adverts are ignored, so a stale index cannot throw.
            if(position<adverts.size()){
                Advert advert=adverts.get(position);
                // Jump type 1 opens WebActivity, 2 hands the target URI to an external app, and 3
                // maps a name to an in-app screen. Any other type does nothing.
                switch (advert.getJumpType()){
                    case 1:
                        Intent intent = new Intent(getContext(), WebActivity.class);
                        intent.putExtra("url", advert.getJumpTo());
                        intent.putExtra("title", advert.getName());
                        getContext().startActivity(intent);
                        break;
                    case 2:
                        Intent action=new Intent();
                        action.setAction("android.intent.action.VIEW");
                        action.setData(Uri.parse(advert.getJumpTo()));
                        // resolveActivity returns null when no installed app handles the VIEW URI.
                        // In that case a toast is shown instead of the chooser.
                        if (action.resolveActivity(getContext().getPackageManager()) != null) {
                            LogUtil.logError("componentName = " + action.resolveActivity(getContext().getPackageManager()).getClassName());
                            getContext().startActivity(Intent.createChooser(action, "请选择浏览器"));
                        } else {
                            ToastUtils.showToast(R.string.please_download_browser);
                        }
                        break;
                    case 3:
                        Intent activityIntent=null;
                        // Only "rank" is mapped, to RankActivity. Any other name leaves
                        // activityIntent null and nothing starts.
                        switch (advert.getJumpTo()){
                            case "rank":
                                activityIntent=new Intent(getContext(), RankActivity.class);
                                break;
                        }
                        if(activityIntent!=null){
                            getContext().startActivity(activityIntent);
                        }
                        break;
                }
            }
        }
    }


}

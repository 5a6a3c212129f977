/*
 * Bottom sheet for choosing a gift and sending it to the bound user. bindUser or bindMessageUser
 * stores taskRunner and the target id, then getGiftList queues HTTP tasks through taskRunner.
 * Those tasks fill the paged gift grid, the page indicators, the balance and the shop URL. A
 * successful SendGiftTask swaps the buy button for a combo button and starts a 60-second Timer
 * whose ticks are posted to handler. While that countdown runs, reselecting the same gift keeps
 * the combo button. taskRunner must be bound before any load or click, because every request goes
 * through it.
 */
package com.fenlatix.livechat.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.activity.Web2Activity;
import com.fenlatix.livechat.application.BaseApplication;
import com.fenlatix.livechat.bean.Balance;
import com.fenlatix.livechat.bean.Gift;
import com.fenlatix.livechat.bean.Page;
import com.fenlatix.livechat.bean.SelfItem;
import com.fenlatix.livechat.bean.User;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.bean.message.MessageUser;
import com.fenlatix.livechat.views.dialog.GoldTipDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;

import app.adapter.GiftAdapter;
import app.base.BaseActivity;
import app.base.BaseHttpWork;
import app.config.ApiUrls;
import app.config.AppPrefs;
import app.util.JsonUtil;
import app.image.AvatarLoader;
import app.image.DensityUtil;
import app.image.ToastUtils;
import app.ui.self.PagerSnapAttacher;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GiftView extends RelativeLayout implements View.OnClickListener,PagerGridLayoutManager.OnPageChangeListener,GiftAdapter.GiftSelectListener{
    public View rootView;
    public RelativeLayout hideBtn;
    public RecyclerView giftList;
    public LinearLayout indicatorLayout;
    public TextView priceText;
    public TranslateButton buyBtn;
    public TextView promptText;
    public CircleImageView headerImg;
    public RelativeLayout continueLayout;
    public ImageButton continueGiftBtn;
    public TextView timerText;
    /**
     * Non-null only while a combo countdown runs; each place that stops it cancels and nulls it,
     * so a new timer never runs beside an old one.
     */
    public Timer countdownTimer;
    public ImageView continueImg;
    public RoundLayout contentLayout;
    /**
     * Filled by LoadGiftsTask and shared with giftAdapter, so the adapter shows new items after
     * notifyDataSetChanged.
     */
    public List<Gift> gifts=new ArrayList<Gift>();
    public int spanCount=2;
    public int columnCount=4;
    public List<ImageView> indicators=new ArrayList<ImageView>();
    public GiftAdapter giftAdapter;
    public PagerGridLayoutManager layoutManager;
    /**
     * -1 until a gift is tapped; both send buttons return early while it is negative.
     */
    public int selectedIndex=-1;
    /**
     * Gold from the last LoadBalanceTask reply; it stays 0 until the first reply, which sends the
     * tip dialog path in onClick.
     */
    public int balance;
    public long userId;
    /**
     * Stored from the bind methods; bindUser resets it to 0.
     */
    public long enterTime;
    /**
     * Empty until LoadAccountUrlTask finds a matching entry; tapping the price text opens this URL
     * in Web2Activity.
     */
    public String shopUrl;
    /**
     * Gift id of the last successful send, used by onGiftSelected to decide whether the combo
     * button still applies.
     */
    public int currentGiftId;
    public GoldTipDialog goldTipDialog;

    public class CountdownTask extends TimerTask{

        @Override
        public void run() {
            // Runs on the Timer's background thread, so it only posts a message and leaves all
            // view changes to handler.
            handler.sendEmptyMessage(0);

        }
    }

    // Counts down the combo window; when it runs out, the normal buy button comes back
    @SuppressLint("HandlerLeak")
    public Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==0){
                // For example, after a send sets 60, the first tick shows 59 one second later, and
                // the sixtieth tick reaches 0 and ends the combo.
                countdownSeconds--;
                if(countdownSeconds>0){
                    timerText.setText(countdownSeconds+"");
                }else{
                    if(countdownTimer!=null){
                        // Stops further ticks so the count does not keep falling below 0 and
                        // re-running this branch.
                        countdownTimer.cancel();
                        countdownTimer=null;
                    }
                    buyBtn.setVisibility(VISIBLE);
                    continueLayout.setVisibility(INVISIBLE);
                }
            }
        }
    };

    /**
     * Seconds left in the combo window; 0 or less means no combo is active.
     */
    public int countdownSeconds;

    public BaseActivity taskRunner;

    public GiftView(Context context) {
        super(context);
        initViews();
    }

    public GiftView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GiftView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        rootView= LayoutInflater.from(getContext()).inflate(R.layout.view_gift,this,true);
        hideBtn=rootView.findViewById(R.id.hide_btn);
        giftList=rootView.findViewById(R.id.gift_list);
        indicatorLayout=rootView.findViewById(R.id.indicator_layout);
        priceText=rootView.findViewById(R.id.price_txt);
        buyBtn=rootView.findViewById(R.id.buy_btn);
        promptText=rootView.findViewById(R.id.prompt_txt);
        headerImg=rootView.findViewById(R.id.header_img);
        continueLayout=rootView.findViewById(R.id.continue_layout);
        continueGiftBtn=rootView.findViewById(R.id.continue_gift_btn);
        timerText=rootView.findViewById(R.id.timer_txt);
        continueImg=rootView.findViewById(R.id.continue_img);
        contentLayout=rootView.findViewById(R.id.content_layout);
        // The adapter receives the same gifts list, and this view as its selection listener.
        giftAdapter=new GiftAdapter(getContext(),gifts,spanCount,this);
        // spanCount and columnCount multiply to 8, the per-page figure buildIndicators divides by.
        layoutManager=new PagerGridLayoutManager(spanCount,columnCount,1);
        layoutManager.setOnPageChangeListener(this);

        giftList.setLayoutManager(layoutManager);
        new PagerSnapAttacher().attach(giftList);
        giftList.setAdapter(giftAdapter);
        hideBtn.setOnClickListener(this);
        buyBtn.setOnClickListener(this);
        priceText.setOnClickListener(this);
        continueGiftBtn.setOnClickListener(this);

    }

    @Override
    public void onPageSelected(int i) {
        // Only the dot at the new page index is checked; page 1 of 3 gives normal, checked,
        // normal.
        for(int j=0;j<indicators.size();j++){
            indicators.get(j).setImageResource(j==i?R.mipmap.ic_indicator_checked:R.mipmap.ic_indicator_normal);
        }


    }

    @Override
    public void onPageScrolled(int i) {
    }

    @Override
    public void onGiftSelected(int i) {
        // Positions at or past the loaded list size are ignored.
        if(i<gifts.size()){
            selectedIndex=i;
            // The combo button shows only for the gift last sent, and only while the countdown is
            // above 0; any other choice brings back the buy button.
            if (gifts.get(i).getId()==currentGiftId&&countdownSeconds>0){
                continueLayout.setVisibility(VISIBLE);
                buyBtn.setVisibility(INVISIBLE);

            }else{
                continueLayout.setVisibility(INVISIBLE);
                buyBtn.setVisibility(VISIBLE);

            }
        }
    }

    public void getGiftList() {
        // Gifts are fetched only while the list is empty, because LoadGiftsTask appends rather
        // than replaces; the balance is refreshed on every call, and the shop URL only until it is
        // known.
        if(gifts==null||gifts.size()<=0){
            taskRunner.doWork(new LoadGiftsTask(),false);
        }
        taskRunner.doWork(new LoadBalanceTask(),false);
        if(TextUtils.isEmpty(shopUrl)){
            taskRunner.doWork(new LoadAccountUrlTask(),false);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.hide_btn:
                setVisibility(GONE);
                break;
            case R.id.buy_btn:
                if(selectedIndex<0){
                    return;
                }
                if(selectedIndex<gifts.size()){
                    // Below 30 gold, no send is attempted: GoldTipDialog is created once, reused
                    // and shown, and the sheet closes.
                    if(balance<30){
                        if(goldTipDialog==null){
                            goldTipDialog=new GoldTipDialog(getContext());
                        }
                        goldTipDialog.show();
                        setVisibility(GONE);
                        return;
                    }
                    // Shows the chosen gift's image on the combo button before the request goes
                    // out.
                    AvatarLoader.loadUrl(getContext(),gifts.get(selectedIndex).getImgUrl(),continueImg);
                    // Sends gift id, count 1 and started 1; the combo button sends the same values
                    // with started 0.
                    taskRunner.doWork(new SendGiftTask(gifts.get(selectedIndex).getId(),1,1));
                }
                break;
            case R.id.price_txt:
                // With no shop URL loaded yet, a toast is shown and the sheet stays open.
                if(TextUtils.isEmpty(shopUrl)){
                    ToastUtils.showToast(R.string.not_profit_url);
                    return;
                }
                setVisibility(GONE);
                // The URL is passed to Web2Activity under the "url" extra.
                Intent intent=new Intent(getContext(), Web2Activity.class);
                intent.putExtra("url",shopUrl);
                getContext().startActivity(intent);
                break;
            case R.id.continue_gift_btn:
                if(selectedIndex<0){
                    return;
                }
                if(selectedIndex<gifts.size()){
                    if(balance<30){
                        if(goldTipDialog==null){
                            goldTipDialog=new GoldTipDialog(getContext());
                        }
                        goldTipDialog.show();
                        setVisibility(GONE);
                        return;
                    }
                    AvatarLoader.loadUrl(getContext(),gifts.get(selectedIndex).getImgUrl(),continueImg);
                    taskRunner.doWork(new SendGiftTask(gifts.get(selectedIndex).getId(),1,0));
                }
                break;
        }
    }



    @Override
    public void onDetachedFromWindow() {
        // Clears queued countdown messages and stops the Timer, so no tick arrives after detach.
        handler.removeCallbacksAndMessages(null);
        if(countdownTimer!=null){
            countdownTimer.cancel();
            countdownTimer=null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    // One page indicator dot per page of 8 gifts
    public void buildIndicators() {
        indicatorLayout.removeAllViews();
        indicators.clear();
        int width= DensityUtil.dp(getContext(),5.0f);
        int imageWidth=DensityUtil.dp(getContext(),10.0f);
        int margin=DensityUtil.dp(getContext(),2.0f);
        // Ceiling of gifts.size()/8: 16 gifts give 2 dots, 17 give 3, and 0 give none.
        int count=gifts.size()%8==0?gifts.size()/8:
                gifts.size()/8+1;
        for(int i=0;i<count;i++){
            ImageView indicator=new ImageView(getContext());
            indicator.setImageResource(R.mipmap.ic_indicator_normal);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(imageWidth,imageWidth);
            // The 10dp size given to the constructor is replaced here, so each dot is 5dp square
            // with 2dp on each side.
            params.width=width;
            params.height=width;
            params.leftMargin=margin;
            params.rightMargin=margin;
            indicator.setLayoutParams(params);
            indicatorLayout.addView(indicator);
            indicators.add(indicator);
        }
    }

    public class LoadGiftsTask extends BaseHttpWork{

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            // The page's data is re-serialized and parsed as a JsonArray so that each element can
            // go through Gift.parseFromJson.
            Page page=Page.parseFromJson(response.getData());
            String json=JsonUtil.toJson(page.getData());
            JsonArray jsonArray=JsonUtil.parseArray(json);
            for(int i=0;i<jsonArray.size();i++){
                Gift gift=Gift.parseFromJson(jsonArray.get(i).getAsJsonObject().toString());
                gifts.add(gift);
            }
            // Dots are built only when something loaded; the adapter is refreshed either way.
            if(gifts.size()>0){
                buildIndicators();
            }
            giftAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError2(com.fenlatix.livechat.bean.common.Error error) throws Exception {

        }

        @Override
        public Request createRequest() throws Exception {
            // Asks for page 1 with a page size of 100, so at most 100 gifts are loaded.
            return OkGo.get(ApiUrls.giftListUrl).params("token",AppPrefs.getInstance().getToken())
                    .params("userId",AppPrefs.getInstance().getUser().getUserId())
                    .params("pageIndex",1).params("pageSize",100);
        }
    }

    public class LoadBalanceTask extends BaseHttpWork{

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            Balance result = Balance.parseFromJson(response.getData());
            // Stored for the 30-gold check in onClick; the label shows the same number followed by
            // a currency suffix.
            balance=result.getGold();
            priceText.setText(result.getGold()+"花币");
        }

        @Override
        public void onError2(com.fenlatix.livechat.bean.common.Error error) throws Exception {

        }

        @Override
        public Request createRequest() throws Exception {
            return OkGo.get(ApiUrls.balanceUrl).params("token",AppPrefs.getInstance().getToken())
                    .params("userId",AppPrefs.getInstance().getUser().getUserId());
        }
    }

    public class LoadAccountUrlTask extends BaseHttpWork{

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            JsonArray jsonArray=JsonUtil.parseArray(response.getData());
            for(int i=0;i<jsonArray.size();i++){
                SelfItem selfItem=SelfItem.parseFromJson(jsonArray.get(i).toString());
                // Takes the first entry whose jumpTo contains "myAccount" and stops; if none
                // matches, shopUrl stays empty.
                if(selfItem.getJumpTo().contains("myAccount")){
                    // Appends user id, token, type 1, os, version, packId 1 and channel as query
                    // parameters, starting with "?", so jumpTo is expected to carry no query
                    // string of its own.
                    shopUrl=selfItem.getJumpTo()+"?userId="+AppPrefs.getInstance().getUser().getUserId()+
                            "&token="+AppPrefs.getInstance().getToken()+"&type=1&os="
                            +BaseApplication.getCommonRequest().getOs()+"&version="+ BaseApplication.getCommonRequest().getVersion()
                            +"&packId=1&channel="+BaseApplication.getCommonRequest().getChannel();
                    break;
                }
            }
        }

        @Override
        public void onError2(com.fenlatix.livechat.bean.common.Error error) throws Exception {

        }

        @Override
        public Request createRequest() throws Exception {
            return OkGo.get(ApiUrls.accountUrl).params("userId",AppPrefs.getInstance().getUser().getUserId())
                    .params("token",AppPrefs.getInstance().getToken());
        }
    }

    public class SendGiftTask extends BaseHttpWork{
        /**
         * Sent to the server as gid.
         */
        public int giftId;
        public int count;
        /**
         * 1 from the buy button and 0 from the combo button; sent as started.
         */
        public int started;

        @Override
        public void onError2(com.fenlatix.livechat.bean.common.Error error) throws Exception {
            // Shows the server's error message and leaves the combo state unchanged.
            ToastUtils.showMessage(error.getMessage());
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            ToastUtils.showToast(R.string.send_gift_suc);
            // A successful send records the gift for onGiftSelected and opens a fresh 60-second
            // combo window.
            currentGiftId=giftId;
            buyBtn.setVisibility(INVISIBLE);
            continueLayout.setVisibility(VISIBLE);
            countdownSeconds=60;
            timerText.setText(""+countdownSeconds);
            // Any running countdown is cancelled first, so a combo send restarts from 60 instead
            // of leaving two timers running.
            if(countdownTimer!=null){
                countdownTimer.cancel();
                countdownTimer=null;
            }
            countdownTimer=new Timer();
            // The first tick comes after one second, then one every second.
            countdownTimer.schedule(new CountdownTask(),1000,1000);
            // Reloads the balance so the 30-gold check sees the amount left after the send.
            taskRunner.doWork(new LoadBalanceTask(),false);

        }

        public SendGiftTask(int giftId,int count,int started){
            this.giftId=giftId;
            this.count=count;
            this.started=started;
        }

        @Override
        public Request createRequest() throws Exception {
            // The receiver is the bound userId, not the current user; hitType is always 1.
            return OkGo.post(ApiUrls.sendGiftUrl).params("token",AppPrefs.getInstance().getToken())
                    .params("userId",AppPrefs.getInstance().getUser().getUserId())
                    .params("toUserId",userId)
                    .params("gid",giftId)
                    .params("count",count)
                    .params("hitType",1)
                    .params("started",started);
        }
    }

    /**
     * Resets enterTime to 0; bindMessageUser does the same but keeps the given enterTime.
     */
    public void bindUser(BaseActivity taskRunner,User user){
        // Set before getGiftList, which sends all its tasks through taskRunner.
        this.taskRunner=taskRunner;
        userId=user.getUserId();
        enterTime=0;
        getGiftList();
        promptText.setText(user.getNick());
        AvatarLoader.loadAvatarOrDefault(getContext(),user.getFace(),true,headerImg);
    }

    public void bindMessageUser(BaseActivity taskRunner,MessageUser messageUser,long enterTime){
        this.taskRunner=taskRunner;
        userId=messageUser.getUserId();
        this.enterTime=enterTime;
        getGiftList();
        promptText.setText(messageUser.getNick());
        AvatarLoader.loadAvatarOrDefault(getContext(),messageUser.getFace(),true,headerImg);
    }

}

/*
 * Shows a banner for an incoming gift in a one-to-one chat. onEvent keeps only GiftHolder events
 * involving the bound user, fills in the avatar, nickname, gift image and gift name, and renders
 * the hit count as digit images. Each accepted event restarts a 3-second delay on handler; when
 * the delay ends, the banner slides up and fades, then is reset and hidden. A repeat of the gift
 * already on screen pulses the count instead of sliding the banner in again. setUserId must be
 * called before events arrive, because userId starts at 0.
 */
package com.fenlatix.livechat.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlatix.livechat.R;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean.GiftMessage;

import app.base.EventBus;
import app.model.GiftHolder;
import app.image.AnimationBuilder;
import app.image.AvatarLoader;
import app.image.DensityUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ContinueGiftView extends LinearLayout {
    public View rootView;
    public CircleImageView headerImg;
    public ImageView giftImg;
    public TextView nickText;
    public TextView giftText;
    public LinearLayout numsLayout;


    public GiftMessage currentMessage;
    public List<GiftMessage> messageQueue=new ArrayList<GiftMessage>();
    /**
     * Other side of the conversation; an event is ignored when neither its sender nor its receiver
     * has this id.
     */
    public long userId;
    /**
     * Gift id of the last event shown, compared with the next event to choose between pulsing the
     * count and sliding the banner in again.
     */
    public int currentGiftId;
    /**
     * Resting Y, captured from getY() the first time the hide animation runs while this is still
     * 0, and restored after each hide so the next show starts at the same place.
     */
    public float defaultY;
    /**
     * Distance the banner rises while fading out: 50dp converted to pixels for the current screen
     * density.
     */
    public int bottomOffset;



    public ContinueGiftView(Context context) {
        super(context);
        initViews();
    }

    public ContinueGiftView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ContinueGiftView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        rootView=LayoutInflater.from(getContext()).inflate(R.layout.view_continue_gift,this,true);
        headerImg=rootView.findViewById(R.id.continue_header_img);
        giftImg=rootView.findViewById(R.id.continue_gift_img);
        nickText=rootView.findViewById(R.id.continue_nick_txt);
        giftText=rootView.findViewById(R.id.continue_gift_txt);
        numsLayout=rootView.findViewById(R.id.contimue_nums_layout);
        // Subscribes so onEvent receives posted GiftHolder events; the matching unregister is in
        // onDetachedFromWindow.
        EventBus.register(this);
        bottomOffset= DensityUtil.dp(getContext(),50.0f);
    }

    // Shows the hit count as one digit image per character
    private void renderNumbers(int nums){
        // Converting to a string lets each decimal digit map to one drawable; for example, 12
        // becomes "12", giving ic_continue_1 then ic_continue_2.
        String numText=nums+"";
        // Clearing first stops digits from an earlier count from piling up beside the new ones.
        numsLayout.removeAllViews();
        for(int i=0;i<numText.length();i++){
            ImageView imageView=new ImageView(getContext());
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity= Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
            imageView.setLayoutParams(params);
            // The drawable is looked up by name at runtime; getIdentifier returns 0 when no mipmap
            // matches the character.
            int imageRes=getContext().getResources().getIdentifier("ic_continue_"+numText.charAt(i),
                    "mipmap",getContext().getPackageName());
            imageView.setImageResource(imageRes);
            numsLayout.addView(imageView);


        }

    }


    @Override
    public void onDetachedFromWindow() {
        EventBus.unregister(this);
        // Drops the pending hide message so it cannot animate a view that is no longer in the
        // window.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    // Slides the banner up while fading it out, then hides it back at its original position
    @SuppressLint("HandlerLeak")
    public Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==0){
                // 0 means the resting Y has not been captured yet; once set, it is kept even if
                // the view later moves.
                if(defaultY==0){
                    defaultY=getY();
                }
                AnimationBuilder builder= AnimationBuilder.instance();
                // Moves from the current Y to bottomOffset pixels higher over 100ms, while the
                // alpha animator below fades from 1 to 0.1.
                ObjectAnimator animator1=AnimationBuilder.instance().animateFloat(ContinueGiftView.this,"Y",100,getY(),getY()-bottomOffset);
                ObjectAnimator animator2=AnimationBuilder.instance().animateFloatWithListener(ContinueGiftView.this, "alpha", 100, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Undoes both animations before hiding, so the banner is fully opaque and
                        // back at defaultY when onEvent next makes it visible.
                        ContinueGiftView.this.setAlpha(1f);
                        ContinueGiftView.this.setY(defaultY);
                        ContinueGiftView.this.setVisibility(INVISIBLE);

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                },1f,0.1f);
                builder.combine(true,animator1,animator2).start();
            }
        }
    };


    @Subscribe()
    public void onEvent(GiftHolder holder){
        // Keeps only gifts sent by or to the bound user; with userId 7, a gift from 7 to 9 passes
        // and a gift from 3 to 9 is dropped.
        if(holder.getGift().getFrom().getUserId()!=userId&&holder.getGift().getTo().getUserId()!=userId){
            return;
        }

        currentMessage=holder.getGift();
        AvatarLoader.loadUrl(getContext(),currentMessage.getContent().getGift().getImgUrl(),giftImg);
        AvatarLoader.loadUrl(getContext(),currentMessage.getFrom().getFace(),headerImg);
        nickText.setText(currentMessage.getFrom().getNick());
        giftText.setText(currentMessage.getContent().getGift().getName());
        renderNumbers(currentMessage.getContent().getHitTimes());
        // Removing the pending hide and posting a fresh one keeps the banner up until 3 seconds
        // after the most recent gift.
        if(handler.hasMessages(0)){
            handler.removeMessages(0);
        }
        handler.sendEmptyMessageDelayed(0,3000);
        if(getVisibility()==VISIBLE){
            // Each of the three 100ms scale stages is started from the onAnimationEnd of the
            // previous stage's scaleY animator, so the stages run one after another.
            if (currentGiftId==currentMessage.getContent().getGift().getId()){
                // Same gift again: pulse the hit count (grow, shrink, settle)
                ObjectAnimator animator1=AnimationBuilder.instance().animateFloat(numsLayout,"scaleX",100,1f,3f);
                ObjectAnimator animator2=AnimationBuilder.instance().animateFloatWithListener(numsLayout, "scaleY", 100, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        ObjectAnimator animator1=AnimationBuilder.instance().animateFloat(numsLayout,"scaleX",100,3f,0.8f);
                        ObjectAnimator animator2=AnimationBuilder.instance().animateFloatWithListener(numsLayout, "scaleY", 100, new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                ObjectAnimator animator1=AnimationBuilder.instance().animateFloat(numsLayout,"scaleX",100,0.8f,1f);
                                ObjectAnimator animator2=AnimationBuilder.instance().animateFloat(numsLayout,"scaleY",100,0.8f,1f);
                                AnimationBuilder.instance().combine(true,animator1,animator2).start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        }, 3f, 0.8f);
                        AnimationBuilder.instance().combine(true,animator1,animator2).start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }, 1f, 3f);
                AnimationBuilder.instance().combine(true,animator1,animator2).start();
            }else{
                // A different gift while the banner is already visible slides it in from one
                // view-width left of the parent's left edge, over 500ms.
                AnimationBuilder.instance().animateFloat(ContinueGiftView.this,"X",500,-getWidth(),0f).start();
            }
        }

        else{
            // When the banner is hidden, the same slide-in starts and the view is made visible so
            // the animation can be seen.
            AnimationBuilder.instance().animateFloat(ContinueGiftView.this,"X",500,-getWidth(),0f).start();
            setVisibility(VISIBLE);
        }
        // Recorded after the branch, so the comparison above always sees the previous event's
        // gift.
        currentGiftId=currentMessage.getContent().getGift().getId();
    }

    public void setDefaultY(float defaultY) {
        // The cast requires the parent to be a RelativeLayout; the argument becomes the margin
        // from the parent's bottom edge, while the defaultY field is captured separately by the
        // handler.
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin= (int) defaultY;
        setLayoutParams(params);

    }

    public void setUserId(long talkToUserId) {
        this.userId=talkToUserId;
    }

}

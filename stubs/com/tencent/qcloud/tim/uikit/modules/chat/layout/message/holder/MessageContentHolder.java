// Stand-in for TUIKit's MessageContentHolder (with its MessageEmptyHolder/MessageBaseHolder parts): one chat row = peer avatar, content frame holding the subclass's getVariableLayout(), own avatar; the subclass fills the frame.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil;

public abstract class MessageContentHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public FrameLayout msgContentFrame;
    public ImageView leftUserIcon;
    public ImageView rightUserIcon;
    public MessageLayout.Properties properties = MessageLayout.Properties.getInstance();
    public MessageLayout.OnItemClickListener onItemClickListener;

    public MessageContentHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        LinearLayout row = (LinearLayout) itemView;
        leftUserIcon = (ImageView) row.getChildAt(0);
        msgContentFrame = (FrameLayout) row.getChildAt(1);
        rightUserIcon = (ImageView) row.getChildAt(2);
        LayoutInflater.from(itemView.getContext()).inflate(getVariableLayout(), msgContentFrame, true);
        initVariableViews();
    }

    public abstract int getVariableLayout();

    public abstract void initVariableViews();

    public abstract void layoutVariableViews(MessageInfo msg, int position);

    /** The row a holder is made on: peer avatar, content frame, own avatar. */
    public static View createItemView(Context context) {
        int pad = ScreenUtil.getPxByDp(8);
        LinearLayout row = new LinearLayout(context);
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.addView(avatar(context, R.id.left_user_icon_view));
        FrameLayout frame = new FrameLayout(context);
        frame.setPadding(pad, pad, pad, pad);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = lp.rightMargin = pad;
        row.addView(frame, lp);
        row.addView(avatar(context, View.NO_ID));
        return row;
    }

    private static ImageView avatar(Context context, int id) {
        ImageView icon = new ImageView(context);
        icon.setId(id);
        icon.setBackgroundColor(Color.LTGRAY);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int size = ScreenUtil.getPxByDp(40);
        icon.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        return icon;
    }

    /** Peer messages on the left, own ones on the right; face is the sender's avatar URL. */
    public void layoutViews(final MessageInfo msg, final int position, String face) {
        // Only the avatars, the bubble and the content are laid out; TUIKit's holder also shows
        // the message time, the sender's nickname, the sending state and a read mark.
        boolean self = msg.isSelf();
        ((LinearLayout) rootView).setGravity(self ? Gravity.END : Gravity.START);
        leftUserIcon.setVisibility(self ? View.GONE : View.VISIBLE);
        rightUserIcon.setVisibility(self ? View.VISIBLE : View.GONE);
        Glide.with(rootView.getContext()).load(face).into(self ? rightUserIcon : leftUserIcon);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setCornerRadius(ScreenUtil.getPxByDp(6));
        bubble.setColor(self ? 0xFFB2E281 : Color.WHITE);
        msgContentFrame.setBackground(bubble);
        View.OnClickListener iconClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) onItemClickListener.onUserIconClick(v, position, msg);
            }
        };
        leftUserIcon.setOnClickListener(iconClick);
        rightUserIcon.setOnClickListener(iconClick);
        msgContentFrame.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemClickListener != null) onItemClickListener.onMessageLongClick(v, position, msg);
                return true;
            }
        });
        layoutVariableViews(msg, position);
    }
}

// Stand-in for TUIKit's ConversationListLayout: a RecyclerView of conversation rows (avatar, name, last message, time, unread count) with row tap, long press and avatar tap listeners.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ConversationListLayout extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(View view, int position, ConversationInfo conversationInfo);
    }

    public interface OnItemLongClickListener {
        void OnItemLongClick(View view, int position, ConversationInfo conversationInfo);
    }

    public interface OnItemHeaderClickListener {
        void onItemHeaderClick(View view, int position, ConversationInfo conversationInfo);
    }

    public final List<ConversationInfo> data = new ArrayList<>();
    public OnItemClickListener onItemClickListener;
    public OnItemLongClickListener onItemLongClickListener;
    public OnItemHeaderClickListener onItemHeaderClickListener;

    public ConversationListLayout(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new RowAdapter());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    public void setOnItemHeaderClickListener(OnItemHeaderClickListener listener) {
        onItemHeaderClickListener = listener;
    }

    public void setDataSource(List<ConversationInfo> list) {
        data.clear();
        data.addAll(list);
        getAdapter().notifyDataSetChanged();
    }

    static class Row extends ViewHolder {
        ImageView icon;
        TextView title;
        TextView lastMessage;
        TextView time;
        TextView unread;

        Row(LinearLayout row) {
            super(row);
        }
    }

    class RowAdapter extends Adapter<Row> {
        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public Row onCreateViewHolder(ViewGroup parent, int type) {
            Context c = parent.getContext();
            int pad = ScreenUtil.getPxByDp(10);
            LinearLayout row = new LinearLayout(c);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            row.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Row h = new Row(row);
            h.icon = new ImageView(c);
            h.icon.setBackgroundColor(Color.LTGRAY);
            h.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(h.icon, new LinearLayout.LayoutParams(ScreenUtil.getPxByDp(48), ScreenUtil.getPxByDp(48)));
            LinearLayout texts = new LinearLayout(c);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(pad, 0, pad, 0);
            h.title = new TextView(c);
            h.title.setTextSize(16);
            h.title.setTextColor(Color.BLACK);
            h.lastMessage = new TextView(c);
            h.lastMessage.setSingleLine(true);
            h.lastMessage.setEllipsize(TextUtils.TruncateAt.END);
            texts.addView(h.title);
            texts.addView(h.lastMessage);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            LinearLayout side = new LinearLayout(c);
            side.setOrientation(LinearLayout.VERTICAL);
            side.setGravity(Gravity.END);
            h.time = new TextView(c);
            h.time.setTextSize(12);
            h.unread = new TextView(c);
            h.unread.setTextColor(Color.WHITE);
            h.unread.setGravity(Gravity.CENTER);
            h.unread.setPadding(pad / 2, 0, pad / 2, 0);
            GradientDrawable badge = new GradientDrawable();
            badge.setColor(Color.RED);
            badge.setCornerRadius(pad);
            h.unread.setBackground(badge);
            side.addView(h.time);
            side.addView(h.unread);
            row.addView(side);
            return h;
        }

        @Override
        public void onBindViewHolder(Row h, final int position) {
            final ConversationInfo info = data.get(position);
            Glide.with(h.icon.getContext()).load(info.iconUrl).into(h.icon);
            h.title.setText(info.title);
            h.lastMessage.setText(info.lastMessageText);
            h.time.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(info.lastMessageTime * 1000)));
            // The exact unread count is shown, for example 150, while TUIKit's conversation list
            // caps the badge text at "99+".
            h.unread.setText(String.valueOf(info.unRead));
            h.unread.setVisibility(info.unRead > 0 ? VISIBLE : GONE);
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) onItemClickListener.onItemClick(v, position, info);
                }
            });
            h.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onItemLongClickListener != null) onItemLongClickListener.OnItemLongClick(v, position, info);
                    return true;
                }
            });
            h.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemHeaderClickListener != null) onItemHeaderClickListener.onItemHeaderClick(v, position, info);
                }
            });
        }
    }
}

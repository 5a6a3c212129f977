/*
 * Shows live-room chat messages in a RecyclerView, filling each row according to the runtime type
 * of the element at that position in the list given to setMessages. Row 0 is reserved for a fixed
 * green system notice. Text messages are shown in white and gift messages in red with the gift's
 * name. For both, the sender's nick is coloured and a level badge is chosen by the sender's sex.
 * The adapter keeps the caller's list reference, so changes to that list only show after the
 * caller notifies the adapter.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.EnumTypes;
import app.image.AvatarLoader;

import com.fenlatix.livechat.R;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean.CommonChat;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean.GiftMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean.TxtMessage;

import java.util.List;

public class ChatMessageAdapter extends RecyclerView.Adapter {
    /**
     * Holds mixed TxtMessage and GiftMessage elements; a null list means no rows, and elements of
     * other types are not filled in by onBindViewHolder.
     */
    private List<Object> messages;
    private Context context;
    /**
     * Reassigned on every bind, so it only refers to the row being bound while onBindViewHolder
     * runs.
     */
    private ChatMessageHolder currentHolder;
    public ChatMessageAdapter(Context context) {
        this.context = context;
    }

    public void setMessages(List<Object> messages) {
        this.messages = messages;
    }
    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder is never called before setMessages
        // supplies a list.
        return messages==null?0:messages.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        currentHolder = (ChatMessageHolder) holder;
        currentHolder.position = holder.getAdapterPosition();
        // Position 0 always shows the notice whatever messages holds there, so the list's first
        // element is never rendered as a message.
        if (position == 0){
            currentHolder.nickView.setText("");
            currentHolder.colonView.setVisibility(View.GONE);
            currentHolder.contentView.setText("系统公告：请大家共同维护平台绿色交友坏境，一切涉黄、赌、毒、低俗的内容均会受到封号处理");
            currentHolder.contentView.setTextColor(Color.GREEN);
            currentHolder.levelImg.setVisibility(View.GONE);
            return;
        }
        // A recycled holder may last have shown row 0, which hid the badge and the colon, so both
        // are made visible again before filling.
        currentHolder.levelImg.setVisibility(View.VISIBLE);
        currentHolder.colonView.setVisibility(View.VISIBLE);
        // An element that is neither type keeps the nick and content text left from the holder's
        // previous use.
        if (messages.get(position)instanceof TxtMessage){
            TxtMessage txtMessage = (TxtMessage) messages.get(position);
            currentHolder.nickView.setText(txtMessage.getFrom().getNick());
            currentHolder.contentView.setText(txtMessage.getContent().getText());
            currentHolder.contentView.setTextColor(Color.WHITE);
            setNameColor(currentHolder.nickView,txtMessage.getFrom().getSex());
            loadLevelIcon(currentHolder.levelImg,txtMessage);
        }else if (messages.get(position)instanceof GiftMessage){
            GiftMessage giftMessage = (GiftMessage) messages.get(position);
            currentHolder.nickView.setText(giftMessage.getFrom().getNick());
            currentHolder.contentView.setText("送出礼物["+giftMessage.getContent().getGift().getName()+"]");
            currentHolder.contentView.setTextColor(Color.RED);
            setNameColor(currentHolder.nickView,giftMessage.getFrom().getSex());
            loadLevelIcon(currentHolder.levelImg,giftMessage);
        }
    }

    private void loadLevelIcon(ImageView img, CommonChat chat){
        if (chat.getFrom().getSex()==EnumTypes.Gender.FEMAN.getId()){
            //魅力
            AvatarLoader.loadUrl(context,"file:///android_asset/img/level/charm_"+chat.getFrom().getClv()+".png",img);
        }else {
            //富豪
            AvatarLoader.loadUrl(context,"file:///android_asset/img/level/wealth_"+chat.getFrom().getWlv()+".png",img);
        }
    }

    /**
     * Any sex other than the female id gets the boy colour.
     */
    private void setNameColor(TextView textView, int sex){
        if (sex == EnumTypes.Gender.FEMAN.getId()){
            //女生
            textView.setTextColor(context.getResources().getColor(R.color.self_sex_girl_bg));
        }else {
            //男生
            textView.setTextColor(context.getResources().getColor(R.color.self_sex_boy_bg));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root's layout params from the XML are not applied to
        // the row.
        return new ChatMessageHolder(LayoutInflater.from(context).inflate(R.layout.item_live_msg,null));
    }

    /**
     * Caches the four row views, looked up once by id, so that binding does not search the view
     * tree again.
     */
    public class ChatMessageHolder extends RecyclerView.ViewHolder{
        private TextView nickView;
        private TextView contentView;
        private TextView colonView;
        private ImageView levelImg;
        private int position;
        public ChatMessageHolder(View view) {
            super(view);
            levelImg = view.findViewById(R.id.level_img);
            nickView = view.findViewById(R.id.nick_txt);
            contentView = view.findViewById(R.id.msg_content_txt);
            colonView = view.findViewById(R.id.maohao);
        }
    }
}

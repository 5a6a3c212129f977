/*
 * Lists blocked users. Each row shows an avatar, nickname and level, plus a cancel button that
 * asks the hosting BlacklistActivity to unblock that user. onBindViewHolder records the row's
 * adapter position in the holder, and the button's click handler later reads that stored position
 * to pick the user from the shared users list. The click handler casts context to
 * BlacklistActivity, so the adapter must be constructed with that activity.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.activity.BlacklistActivity;
import com.fenlatix.livechat.bean.User;
import com.fenlatix.livechat.views.TranslateButton;

import app.image.AvatarLoader;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class BlacklistAdapter extends RecyclerView.Adapter {

    public Context context;
    public BlacklistHolder currentHolder;

    /**
     * Read both at bind time and at click time, so it must still hold the same entries when a
     * cancel button is pressed.
     */
    public List<User> users;

    public BlacklistAdapter(Context context) {
        this.context = context;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        currentHolder = (BlacklistHolder) holder;
        // Stores the adapter position so the later cancel click knows which entry in users it
        // belongs to. A recycled holder has its position replaced here.
        BlacklistHolder.setPosition(currentHolder, holder.getAdapterPosition());
        BlacklistHolder.getNickView(currentHolder).setText(users.get(position).getNick());
        // A grade of 7 displays as LV.7.
        BlacklistHolder.getLevelView(currentHolder).setText("LV." + users.get(position).getGrade());
        AvatarLoader.loadUrl(context, users.get(position).getFace(), BlacklistHolder.getHeaderView(currentHolder));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BlacklistHolder(LayoutInflater.from(context).inflate(R.layout.item_blacklist, null));
    }

    public class BlacklistHolder extends RecyclerView.ViewHolder {
        public CircleImageView headerImg;
        public TextView nickTxt;
        public TextView levelTxt;
        public TranslateButton cancelBtn;
        public int position;

        public BlacklistHolder(View itemView) {
            super(itemView);
            headerImg = (CircleImageView) itemView.findViewById(R.id.header_img);
            nickTxt = (TextView) itemView.findViewById(R.id.nick_txt);
            levelTxt = (TextView) itemView.findViewById(R.id.level_txt);
            cancelBtn = (TranslateButton) itemView.findViewById(R.id.cancel_btn);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BlacklistActivity) context).removeFromBlacklist(users.get(getPosition(BlacklistHolder.this)).getUserId());
                }
            });
        }

        public static CircleImageView getHeaderView(BlacklistHolder holder) {
            return holder.headerImg;
        }

        public static TextView getNickView(BlacklistHolder holder) {
            return holder.nickTxt;
        }

        public static TextView getLevelView(BlacklistHolder holder) {
            return holder.levelTxt;
        }

        public static int getPosition(BlacklistHolder holder) {
            return holder.position;
        }

        /**
         * Returns the position it stored, so a caller can use the value inline.
         */
        public static int setPosition(BlacklistHolder holder, int position) {
            holder.position = position;
            return position;
        }
    }

    /**
     * These static accessors return the adapter's live list and context, not copies.
     */
    public static List getUsers(BlacklistAdapter adapter) {
        return adapter.users;
    }

    public static Context getContext(BlacklistAdapter adapter) {
        return adapter.context;
    }
}

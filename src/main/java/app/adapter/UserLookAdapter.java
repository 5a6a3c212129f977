/*
 * Renders User entries as rows with avatar, nickname, age, a gender icon on a gender-coloured
 * badge, and a level image. The level image depends on gender: a female user gets a charm-level
 * picture, and everyone else gets a wealth-level picture, both loaded by file URL from the app's
 * assets. The row click listener reaches BaseRecycleView.BaseHolder when each LookHolder is
 * constructed, and getItemCount is zero until a non-null list is set.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.User;
import com.fenlatix.livechat.views.BaseRecycleView;
import com.fenlatix.livechat.views.RoundLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import app.config.EnumTypes;
import app.image.AvatarLoader;
import app.util.TimeFormatUtil;

public class UserLookAdapter extends RecyclerView.Adapter {
    public List<User> users;
    public Context context;
    public BaseRecycleView.OnItemClickListener listener;
    public LookHolder holder;

    public UserLookAdapter(Context context) {
        this.context=context;
    }

    /**
     * Takes a raw List and assigns it to List<User> unchecked, so a non-User element fails with
     * ClassCastException only when onBindViewHolder reads it.
     */
    public void setUsers(List users) {
        this.users = users;
    }

    public void setListener(BaseRecycleView.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LookHolder(LayoutInflater.from(context).inflate(R.layout.item_look,null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.holder= (LookHolder) holder;
        // The holder's position comes from getAdapterPosition, while the user data is indexed by
        // the position argument.
        this.holder.position =holder.getAdapterPosition();
        this.holder.nickTxt.setText(users.get(position).getNick());
        this.holder.ageTxt.setText(TimeFormatUtil.getYearsSince(users.get(position).getBirth()));
        // Only the FEMAN id selects the girl icon; any other sex value, including one matching
        // neither gender, gets the boy icon.
        this.holder.sexImg.setImageResource(users.get(position).getSex()== EnumTypes.Gender.FEMAN.getId()? R.mipmap.ic_girl: R.mipmap.ic_boy);
        AvatarLoader.loadUrl(context, users.get(position).getFace(),this.holder.headerImg);
        // Only the MAN id selects self_sex_boy_bg; every other sex value, including one matching
        // neither id, gets topbar_bg.
        this.holder.sexBg.setBackgroundColor(users.get(position).getSex()== EnumTypes.Gender.MAN.getId()?context.getResources().getColor(R.color.self_sex_boy_bg):context.getResources().getColor(R.color.topbar_bg));
        if(users.get(position).getSex()== EnumTypes.Gender.FEMAN.getId()){//女人显示魅力值
            // Example: a female user with clv 3 loads img/level/charm_3.png from the assets
            // folder.
            AvatarLoader.loadUrl(context,"file:///android_asset/img/level/charm_"+users.get(position).getClv()+".png",this.holder.wealthImg);
        }else {//男人显示财富值
            // Example: a user with wlv 5 loads img/level/wealth_5.png from the assets folder.
            AvatarLoader.loadUrl(context,"file:///android_asset/img/level/wealth_"+users.get(position).getWlv()+".png",this.holder.wealthImg);
        }
    }

    @Override
    public int getItemCount() {
        return  users==null?0:users.size();
    }

    public class LookHolder extends BaseRecycleView.BaseHolder{
        public TextView timeTxt;
        public CircleImageView headerImg;
        public TextView nickTxt;
        public ImageView sexImg;
        public TextView ageTxt;
        public RoundLayout sexBg;
        public ImageView wealthImg;

        public LookHolder(View itemView) {
            super(itemView,listener);
            // The layout must declare header_img as a CircleImageView, or this cast throws
            // ClassCastException.
            headerImg= (CircleImageView) itemView.findViewById(R.id.header_img);
            timeTxt= (TextView) itemView.findViewById(R.id.time_txt);
            nickTxt= (TextView) itemView.findViewById(R.id.nick_txt);
            sexImg= (ImageView) itemView.findViewById(R.id.sex_img);
            ageTxt= (TextView) itemView.findViewById(R.id.age_txt);
            sexBg= (RoundLayout) itemView.findViewById(R.id.sex_bg);
            wealthImg= (ImageView) itemView.findViewById(R.id.wealth_img);
        }
    }
}

/*
 * Shows recommended users in a list that mixes profile rows with an advertising banner row. A null
 * element in users marks the banner: getItemViewType maps it to type 1, onCreateViewHolder builds
 * a BannerHolder for it, and binding loads adverts only after setBannerPending(true). Profile rows
 * show the nick, city and online state, age, a follow marker, the signature or a default text, a
 * wealth badge and an avatar. The listener must be set before holders are created, because
 * BaseHolder hands it to its parent constructor.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.EnumTypes;
import app.image.AvatarLoader;
import app.util.TimeFormatUtil;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.User;
import com.fenlatix.livechat.views.BannerView;
import com.fenlatix.livechat.views.BaseRecycleView;

import java.util.List;

public class UserRecommendAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<User> users;
    private BaseRecycleView.OnItemClickListener listener;
    /**
     * These public fields are overwritten by each bind of their row type, so outside code sees the
     * holder bound most recently.
     */
    public  GirlHolder currentGirlHolder;
    public  BannerHolder bannerHolder;
    /**
     * One-shot flag: onBindViewHolder clears it before calling loadAdverts, so adverts load once
     * per setBannerPending(true) even if the banner row is bound again.
     */
    private boolean bannerPending = false;
    public UserRecommendAdapter(Context context) {
        this.context = context;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    public void setListener(BaseRecycleView.OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setBannerPending(boolean bannerPending) {
        this.bannerPending = bannerPending;
    }

    @Override
    public int getItemCount() {
        return users==null? 0:users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof GirlHolder){
            currentGirlHolder = (GirlHolder) holder;
            currentGirlHolder.position = holder.getAdapterPosition();
            currentGirlHolder.nickView.setText(users.get(position).getNick());
            // An empty or null city leaves only the state label; otherwise the text is the city, a
            // bullet and the label, e.g. city A with label L gives A•L.
            currentGirlHolder.localView.setText(TextUtils.isEmpty(users.get(position).getCity())?
                    EnumTypes.OnlineState.fromId(users.get(position).getState()).getLabel()
                    :users.get(position).getCity()+"•"+EnumTypes.OnlineState.fromId(users.get(position).getState()).getLabel());
            currentGirlHolder.ageView.setText(TimeFormatUtil.getYearsSince(users.get(position).getBirth()));
            // The follow marker is set to VISIBLE or GONE on every bind, so a recycled row does
            // not keep the previous user's marker.
            currentGirlHolder.focusImg.setVisibility(users.get(position).isFollowMe()?View.VISIBLE:View.GONE);
            currentGirlHolder.signView.setText(TextUtils.isEmpty(users.get(position).getSign())?
                    context.getResources().getString(R.string.none_sign):users.get(position).getSign());
            // Every profile row uses the wealth badge whatever the user's sex, unlike the visitor
            // and chat lists, which pick by sex.
            AvatarLoader.loadUrl(context,"file:///android_asset/img/level/wealth_"+users.get(position).getWlv()+".png", currentGirlHolder.wealthImg);
            AvatarLoader.loadAvatarOrDefault(context,users.get(position).getFace(),true,currentGirlHolder.headerImg);
        }else {
            // A holder that is not a GirlHolder must be a BannerHolder, because onCreateViewHolder
            // builds only these two types.
            bannerHolder = (BannerHolder) holder;
            if (bannerPending){
                bannerPending = false;
                bannerHolder.banner.loadAdverts();
            }
        }
    }

    /**
     * The null placeholder in users is the banner row, wherever it lands.
     */
    @Override
    public int getItemViewType(int position) {
        // Reads users directly, so the list must be non-null whenever the adapter reports items;
        // any non-null element is a profile row of type 0.
        return users.get(position) == null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 builds a profile row; any other value, 1 included, builds a banner row.
        if (viewType==0){
            return new GirlHolder(LayoutInflater.from(context).inflate(R.layout.item_girl_recommend,null));
        }else {
            return new BannerHolder(LayoutInflater.from(context).inflate(R.layout.item_banner_view,null));
        }
    }

    /**
     * Shared base that passes the adapter's listener to BaseRecycleView.BaseHolder, so both row
     * types report clicks through the same listener.
     */
    public class BaseHolder extends BaseRecycleView.BaseHolder{
        public BaseHolder(View view) {
            super(view, listener);
        }
    }

    public class GirlHolder extends BaseHolder{
        private TextView nickView;
        private TextView ageView;
        private TextView localView;
        private TextView signView;
        private ImageView headerImg;
        private ImageView wealthImg;
        private ImageView focusImg;
        public GirlHolder(View view) {
            super(view);
            headerImg = view.findViewById(R.id.header_img);
            nickView = view.findViewById(R.id.nick_txt);
            localView = view.findViewById(R.id.local_state_txt);
            ageView = view.findViewById(R.id.age_txt);
            focusImg = view.findViewById(R.id.focus_img);
            wealthImg = view.findViewById(R.id.wealth_img);
            signView = view.findViewById(R.id.sign_txt);
        }
    }

    public class BannerHolder extends BaseHolder{
        private BannerView banner;
        private View rootView;
        public BannerHolder(View view) {
            super(view);
            rootView = view;
            banner = rootView.findViewById(R.id.banner_view);
        }
    }
}

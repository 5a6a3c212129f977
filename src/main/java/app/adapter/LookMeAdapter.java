/*
 * Lists the users who looked at this profile. Each row shows the visitor's nick, an age derived
 * from the birth date, the time elapsed since the visit, a sex icon and background, an avatar and
 * a level badge. setLooks logs the whole list as JSON before storing the reference. The click
 * listener must be set before rows are created, because each holder takes it at construction.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.EnumTypes;
import app.image.AvatarLoader;
import app.util.JsonUtil;
import app.util.LogUtil;
import app.util.TimeFormatUtil;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.LookMe;
import com.fenlatix.livechat.views.BaseRecycleView;
import com.fenlatix.livechat.views.RoundLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class LookMeAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<LookMe> looks;
    private BaseRecycleView.OnItemClickListener listener;
    private LookMeHolder currentHolder;

    public LookMeAdapter(Context context) {
        this.context = context;
    }

    public void setLooks(List<LookMe> looks) {
        // Serializes the entire list on every call, so the cost of this call grows with the number
        // of visitors.
        LogUtil.logError(JsonUtil.toJson(looks));
        this.looks = looks;
    }

    public void setListener(BaseRecycleView.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return looks==null?0:looks.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        currentHolder = (LookMeHolder) holder;
        currentHolder.position = holder.getAdapterPosition();
        currentHolder.nickView.setText(looks.get(position).getNick());
        currentHolder.ageView.setText(TimeFormatUtil.getYearsSince(looks.get(position).getBirth()));
        // lastTime is subtracted from System.currentTimeMillis, so it is read as epoch
        // milliseconds; e.g. a visit 60,000 ms ago passes 60000 to formatTimeAgo.
        currentHolder.timeView.setText(TimeFormatUtil.formatTimeAgo(System.currentTimeMillis()-looks.get(position).getLastTime()));
        currentHolder.sexImg.setImageResource(looks.get(position).getSex()== EnumTypes.Gender.FEMAN.getId()?R.mipmap.ic_girl:R.mipmap.ic_boy);
        AvatarLoader.loadUrl(context,looks.get(position).getFace(),currentHolder.headerImg);
        // Only the MAN id gets the boy background colour; every other sex value, female included,
        // gets the topbar colour.
        currentHolder.sexBg.setBackgroundColor(looks.get(position).getSex()==EnumTypes.Gender.MAN.getId()?
                context.getResources().getColor(R.color.self_sex_boy_bg):context.getResources().getColor(R.color.topbar_bg));
        // Uses the same badge rule as the chat list: the charm level for female visitors and the
        // wealth level for everyone else.
        if (looks.get(position).getSex()==EnumTypes.Gender.FEMAN.getId()){
            AvatarLoader.loadUrl(context,"file:///android_asset/img/level/charm_"+looks.get(position).getClv()+".png",currentHolder.wealthImg);
        }else {
            AvatarLoader.loadUrl(context,"file:///android_asset/img/level/wealth_"+looks.get(position).getWlv()+".png",currentHolder.wealthImg);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LookMeHolder(LayoutInflater.from(context).inflate(R.layout.item_look,null));
    }

    /**
     * Holds the views of one visitor row; the click listener is taken from the adapter when the
     * holder is built.
     */
    public class LookMeHolder extends BaseRecycleView.BaseHolder{
        private CircleImageView headerImg;
        private TextView timeView;
        private TextView nickView;
        private TextView ageView;
        private ImageView sexImg;
        private ImageView wealthImg;
        private RoundLayout sexBg;
        public LookMeHolder(View view) {
            super(view, listener);
            headerImg = view.findViewById(R.id.header_img);
            timeView = view.findViewById(R.id.time_txt);
            nickView = view.findViewById(R.id.nick_txt);
            sexImg = view.findViewById(R.id.sex_img);
            ageView = view.findViewById(R.id.age_txt);
            sexBg = view.findViewById(R.id.sex_bg);
            wealthImg = view.findViewById(R.id.wealth_img);
        }
    }
}

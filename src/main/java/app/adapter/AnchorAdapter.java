/*
 * Shows a list of User records as anchor rows. The caller supplies the list through setUsers and a
 * click listener through setListener; RecyclerView then calls onCreateViewHolder to build
 * AnchorHolder rows and onBindViewHolder to fill them. Each bind writes the nickname, an age
 * computed from the birth value, the signature or a placeholder, the avatar and a gender-coloured
 * badge into the holder's views. Each holder receives the listener when it is built, so set the
 * listener before rows are created.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.User;
import com.fenlatix.livechat.views.BaseRecycleView;
import com.fenlatix.livechat.views.RoundLayout;

import app.config.EnumTypes;
import app.image.AvatarLoader;
import app.util.TimeFormatUtil;

import java.util.List;

public class AnchorAdapter extends RecyclerView.Adapter {

    public BaseRecycleView.OnItemClickListener listener;
    public Context context;

    /**
     * The list is stored as given, not copied, and the adapter reads it directly. After changing
     * it, the caller must notify the adapter before rows show the change.
     */
    public List<User> users;
    public AnchorHolder currentHolder;

    public AnchorAdapter(Context context) {
        this.context = context;
    }

    public static BaseRecycleView.OnItemClickListener getListener(AnchorAdapter adapter) {
        return adapter.listener;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    public void setListener(BaseRecycleView.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView can lay out before setUsers is called.
        return users == null ? 0 : users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holds the most recently bound holder and is overwritten on every bind.
        currentHolder = (AnchorHolder) holder;
        currentHolder.position = position;
        currentHolder.nickTxt.setText(users.get(position).getNick());
        currentHolder.ageTxt.setText(TimeFormatUtil.getYearsSince(users.get(position).getBirth()));
        // An empty or null signature falls back to the none_sign string resource.
        currentHolder.descTxt.setText(TextUtils.isEmpty(users.get(position).getSign()) ?
                context.getResources().getString(R.string.none_sign) : users.get(position).getSign());
        // INVISIBLE rather than GONE hides the state icon but keeps its space in the layout.
        currentHolder.stateImg.setVisibility(View.INVISIBLE);
        AvatarLoader.loadAvatarOrDefault(context, users.get(position).getFace(), true, currentHolder.headerImg);
        // A sex equal to the MAN id gets the boy colour, and any other value gets the girl colour.
        currentHolder.sexBg.setBackgroundColor(users.get(position).getSex() == EnumTypes.Gender.MAN.getId() ?
                context.getResources().getColor(R.color.self_sex_boy_bg) :
                context.getResources().getColor(R.color.self_sex_girl_bg));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AnchorHolder(LayoutInflater.from(context).inflate(R.layout.item_anchor, null));
    }

    public class AnchorHolder extends BaseRecycleView.BaseHolder {
        public ImageView headerImg;
        public ImageView stateImg;
        public TextView priceTxt;
        public TextView nickTxt;
        public TextView ageTxt;
        public TextView descTxt;
        public RoundLayout sexBg;
        public LinearLayout contentLayout;

        public AnchorHolder(View itemView) {
            // Passes the adapter's listener as it stands when this holder is constructed.
            super(itemView, listener);
            headerImg = (ImageView) findView(itemView, R.id.header_img);
            stateImg = (ImageView) findView(itemView, R.id.state_img);
            contentLayout = (LinearLayout) findView(itemView, R.id.content_layout);
            priceTxt = (TextView) findView(itemView, R.id.price_txt);
            nickTxt = (TextView) findView(itemView, R.id.nick_txt);
            ageTxt = (TextView) findView(itemView, R.id.age_txt);
            descTxt = (TextView) findView(itemView, R.id.desc_txt);
            sexBg = (RoundLayout) findView(itemView, R.id.sex_bg);
            // The content block is hidden on every anchor row.
            contentLayout.setVisibility(View.GONE);
        }
    }
}

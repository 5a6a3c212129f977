/*
 * Shows recommended anchors in a list that mixes two row kinds: a null entry in anchors becomes a
 * banner row, and every other entry becomes an anchor card. getItemViewType picks type 1 or 0 from
 * the entry, and onCreateViewHolder inflates the matching holder. onBindViewHolder then branches
 * on the holder's class to fill either the card or the banner. The banner loads adverts only when
 * setBannerPending(true) has been called since the last banner bind, so repeated rebinds do not
 * reload it.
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

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.AnchorInfo;
import com.fenlatix.livechat.views.BannerView;
import com.fenlatix.livechat.views.BaseRecycleView;
import com.fenlatix.livechat.views.RoundLayout;

import app.config.EnumTypes;
import app.image.AvatarLoader;
import app.util.QrCodeHelper;
import app.util.TimeFormatUtil;

import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter {

    public BaseRecycleView.OnItemClickListener listener;
    public Context context;
    public BannerHolder bannerHolder;
    public RecommendHolder currentHolder;
    public List<AnchorInfo> anchors;
    /**
     * A one-shot flag that the next banner bind clears when it loads adverts.
     */
    public boolean bannerPending = false;

    public RecommendAdapter(Context context) {
        this.context = context;
    }

    public static BaseRecycleView.OnItemClickListener getListener(RecommendAdapter adapter) {
        return adapter.listener;
    }

    public void setAnchors(List<AnchorInfo> anchors) {
        this.anchors = anchors;
    }

    public void setListener(BaseRecycleView.OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setBannerPending(boolean bannerPending) {
        this.bannerPending = bannerPending;
    }

    @Override
    public int getItemCount() {
        // The count includes the null banner placeholder, so ten anchors plus one banner report
        // 11.
        return anchors == null ? 0 : anchors.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecommendHolder) {
            currentHolder = (RecommendHolder) holder;
            currentHolder.position = holder.getAdapterPosition();
            currentHolder.nickTxt.setText(anchors.get(position).getUser().getNick());
            currentHolder.ageTxt.setText(TimeFormatUtil.getYearsSince(anchors.get(position).getUser().getBirth()));
            currentHolder.signTxt.setText(TextUtils.isEmpty(
                    anchors.get(position).getUser().getSign()) ?
                    context.getResources().getString(R.string.none_sign) :
                    anchors.get(position).getUser().getSign());
            // QrCodeHelper maps the numeric state to its label, and the switch below uses the same
            // state to pick the badge colour.
            currentHolder.stateTxt.setText(QrCodeHelper.getStatusText(anchors.get(position).getState()));
            // The nice badge shows only when high equals 1. Its image is chosen by sex: the MAN id
            // gets the boy icon and any other value gets the girl icon.
            currentHolder.stateNice.setVisibility(anchors.get(position).getHigh() == 1 ? View.VISIBLE : View.GONE);
            currentHolder.stateNice.setImageResource(anchors.get(position).getSex() ==
                    EnumTypes.Gender.MAN.getId() ? R.mipmap.ic_state_nice_boy : R.mipmap.ic_state_nice_girl);
            // A self value of 1 shows the self icon, and any other value shows the real icon.
            currentHolder.stateSelf.setImageResource(anchors.get(position).getSelf() == 1 ?
                    R.mipmap.ic_state_self : R.mipmap.ic_state_real);
            currentHolder.sexBg.setBackgroundColor(anchors.get(position).getSex() ==
                    EnumTypes.Gender.MAN.getId() ?
                    context.getResources().getColor(R.color.self_sex_boy_bg) :
                    context.getResources().getColor(R.color.self_sex_girl_bg2));
            // An empty or null city hides the location chip and blanks its text, so a recycled
            // card shows no earlier city.
            currentHolder.localLayout.setVisibility(TextUtils.isEmpty(
                    anchors.get(position).getUser().getCity()) ?
                    View.GONE : View.VISIBLE);
            currentHolder.localTxt.setText(TextUtils.isEmpty(
                    anchors.get(position).getUser().getCity()) ?
                    "" : anchors.get(position).getUser().getCity());
            AvatarLoader.loadAvatarOrDefault(context, anchors.get(position).getUser().getFace(), true,
                    currentHolder.headerImg);
            // The charm badge is a bundled asset picked by clv; for example, a clv of 3 loads
            // charm_3.png from the img/level asset folder.
            AvatarLoader.loadUrl(context, "file:///android_asset/img/level/charm_"
            + anchors.get(position).getUser().getClv() + ".png", currentHolder.charmImg);

            // States 1 to 5 each have their own colour resource, and any other state sets no
            // colour here.
            switch (anchors.get(position).getState()) {
                case 1:
                    currentHolder.stateLayout.setBackgroundColor(context.getResources().getColor(R.color.state_1));
                    break;

                case 2:
                    currentHolder.stateLayout.setBackgroundColor(context.getResources().getColor(R.color.state_2));
                    break;

                case 3:
                    currentHolder.stateLayout.setBackgroundColor(context.getResources().getColor(R.color.state_3));
                    break;

                case 4:
                    currentHolder.stateLayout.setBackgroundColor(context.getResources().getColor(R.color.state_4));
                    break;

                case 5:
                    currentHolder.stateLayout.setBackgroundColor(context.getResources().getColor(R.color.state_5));
                    break;
            }
        } else {
            // Any holder that is not a RecommendHolder is treated as the banner.
            bannerHolder = (BannerHolder) holder;
            // Clearing the flag before loading means only the first banner bind after
            // setBannerPending(true) calls loadAdverts.
            if (bannerPending) {
                bannerPending = false;
                BannerHolder.getBanner(bannerHolder).loadAdverts();
            }
        }

    }

    /**
     * The null placeholder in anchors is the banner row, wherever it lands.
     */
    @Override
    public int getItemViewType(int position) {
        // RecyclerView calls this only for positions below getItemCount, which is 0 while anchors
        // is null, so the list is non-null here.
        return anchors.get(position) == null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 from getItemViewType builds an anchor card, and any other type builds the banner.
        if (viewType == 0) {
            return new RecommendHolder(LayoutInflater.from(context).inflate(R.layout.item_boy_recommend, null));
        } else {
            return new BannerHolder(LayoutInflater.from(context).inflate(R.layout.item_banner_view, null));
        }
    }

    public class RecommendHolder extends BaseRecycleView.BaseHolder {
        public ImageView headerImg;
        public TextView nickTxt;
        public TextView ageTxt;
        public TextView signTxt;
        public RoundLayout sexBg;
        public ImageView charmImg;
        public RoundLayout localLayout;
        public TextView localTxt;
        public ImageView stateNice;
        public ImageView stateSelf;
        public TextView stateTxt;
        public RoundLayout stateLayout;

        public RecommendHolder(View itemView) {
            // Both holder kinds receive the listener as it stands at creation, so set it before
            // rows are first created.
            super(itemView, listener);
            headerImg = (ImageView) findView(itemView, R.id.header_img);
            nickTxt = (TextView) findView(itemView, R.id.nick_txt);
            ageTxt = (TextView) findView(itemView, R.id.age_txt);
            signTxt = (TextView) findView(itemView, R.id.sign_txt);
            sexBg = (RoundLayout) findView(itemView, R.id.sex_bg);
            charmImg = (ImageView) findView(itemView, R.id.charm_img);
            localLayout = (RoundLayout) findView(itemView, R.id.local_layout);
            localTxt = (TextView) findView(itemView, R.id.local_txt);
            stateNice = (ImageView) findView(itemView, R.id.state_nice);
            stateSelf = (ImageView) findView(itemView, R.id.state_self);
            stateTxt = (TextView) findView(itemView, R.id.state_txt);
            stateLayout = (RoundLayout) findView(itemView, R.id.state_layout);
        }
    }

    public class BannerHolder extends BaseRecycleView.BaseHolder {
        public View rootView;
        public BannerView banner;

        public BannerHolder(View itemView) {
            super(itemView, listener);
            rootView = itemView;
            // Keeps the BannerView so that binding can reach it through getBanner and call
            // loadAdverts.
            banner = (BannerView) itemView.findViewById(R.id.banner_view);
        }

        public static BannerView getBanner(BannerHolder holder) {
            return holder.banner;
        }
    }

}

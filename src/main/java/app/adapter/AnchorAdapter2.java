/*
 * Binds a list of AnchorInfo entries into RecyclerView rows inflated from item_anchor, filling
 * each row from the anchor's user: nickname, age, signature and avatar. setAnchors and setListener
 * only store references. The listener must be set before any rows are created, because each
 * AnchorHolder passes the listener it sees at construction to its BaseRecycleView.BaseHolder
 * superclass. getItemCount reports zero until a non-null list has been set.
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
import com.fenlatix.livechat.bean.AnchorInfo;
import com.fenlatix.livechat.views.BaseRecycleView;

import java.util.List;

import app.util.TimeFormatUtil;
import app.image.AvatarLoader;

public class AnchorAdapter2 extends RecyclerView.Adapter {
    /**
     * Stored by plain assignment, not copied, so later edits to the caller's list show up on the
     * next rebind.
     */
    public List<AnchorInfo> anchors;
    public Context context;
    public BaseRecycleView.OnItemClickListener listener;
    /**
     * Overwritten on every bind, so it points at the most recently bound row rather than at any
     * particular position.
     */
    public AnchorHolder holder;

    public AnchorAdapter2(Context context) {
        this.context=context;
    }

    public void setAnchors(List<AnchorInfo> anchors) {
        this.anchors = anchors;
    }

    public void setListener(BaseRecycleView.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root element's XML width and height are not turned
        // into layout params, and the layout manager supplies its defaults instead.
        return new AnchorHolder(LayoutInflater.from(context).inflate(R.layout.item_anchor,null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.holder= (AnchorHolder) holder;
        // Refreshed on each bind because a recycled holder moves from row to row.
        this.holder.position =position;
        this.holder.nickTxt.setText(anchors.get(position).getUser().getNick());
        // The age text is whatever TimeFormatUtil.getYearsSince returns for the user's birth
        // value.
        this.holder.ageTxt.setText(TimeFormatUtil.getYearsSince(anchors.get(position).getUser().getBirth()));
        // TextUtils.isEmpty is true for both null and "", so either one shows the none_sign string
        // resource instead of the signature.
        this.holder.descTxt.setText(TextUtils.isEmpty(anchors.get(position).getUser().getSign())?context.getResources().getString(R.string.none_sign):anchors.get(position).getUser().getSign());
        // INVISIBLE hides the state image but keeps its space in the layout, unlike GONE.
        this.holder.stateImg.setVisibility(View.INVISIBLE);
        // Same loader call that PhotoPagerAdapter uses, but with the flag set to true here and
        // false there.
        AvatarLoader.loadAvatarOrDefault(context, anchors.get(position).getUser().getFace(),true, this.holder.headerImg);
    }

    @Override
    public int getItemCount() {
        return anchors==null?0:anchors.size();
    }

    /**
     * A non-static inner class, so its constructor can read the adapter's listener field when the
     * row is created.
     */
    public class AnchorHolder extends BaseRecycleView.BaseHolder{

        public ImageView headerImg;
        public ImageView stateImg;
        public LinearLayout contentLayout;
        public TextView priceTxt;
        public TextView nickTxt;
        public TextView ageTxt;
        public TextView descTxt;

        public AnchorHolder(View itemView) {
            super(itemView,listener);
            headerImg= (ImageView) findView(itemView,R.id.header_img);
            stateImg= (ImageView) findView(itemView,R.id.state_img);
            contentLayout= (LinearLayout) findView(itemView,R.id.content_layout);
            priceTxt= (TextView) findView(itemView,R.id.price_txt);
            nickTxt= (TextView) findView(itemView,R.id.nick_txt);
            ageTxt= (TextView) findView(itemView,R.id.age_txt);
            descTxt=(TextView) findView(itemView,R.id.desc_txt);
            // Hides the content layout, which holds the price text, on every row; onBindViewHolder
            // never makes it visible again.
            contentLayout.setVisibility(View.GONE);
        }
    }
}

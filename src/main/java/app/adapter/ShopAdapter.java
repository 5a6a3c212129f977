/*
 * Lists purchasable ShopGold offers inside BalanceActivity, showing the name, an optional remark,
 * a formatted price on a TranslateButton and a hot badge. onBindViewHolder tags each buy button
 * with its row position. The click handler in ShopHolder reads that tag back, looks up the offer
 * in shops, and calls activity.payWith with its id when the id is positive. The row listener given
 * to setListener reaches BaseRecycleView.BaseHolder only for holders built after it was set.
 */
package app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.activity.BalanceActivity;
import com.fenlatix.livechat.bean.ShopGold;
import com.fenlatix.livechat.views.BaseRecycleView;
import com.fenlatix.livechat.views.TranslateButton;

import java.util.List;

import app.util.StringUtils;
import app.util.TimeFormatUtil;

public class ShopAdapter extends RecyclerView.Adapter {
    /**
     * Read both at bind time and again on each buy click, indexed by the position stored in the
     * button's tag.
     */
    public List<ShopGold> shops;
    public BaseRecycleView.OnItemClickListener listener;
    public ShopHolder holder;

    public BalanceActivity activity;

    public ShopAdapter(BalanceActivity activity) {
        this.activity=activity;
    }

    public void setShops(List<ShopGold> shops) {
        this.shops = shops;
    }

    public void setListener(BaseRecycleView.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShopHolder(LayoutInflater.from(activity).inflate(R.layout.item_shop,null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.holder= (ShopHolder) holder;
        this.holder.position =position;
        this.holder.shopNameTxt.setText(shops.get(position).getName());
        this.holder.incidentalTxt.setText(shops.get(position).getRemark());
        // An empty remark removes the line from the layout with GONE, rather than leaving a blank
        // gap.
        this.holder.incidentalTxt.setVisibility(StringUtils.isEmpty(shops.get(position).getRemark())? View.GONE:View.VISIBLE);
        // The price is put into the rmb string resource through TimeFormatUtil.formatPlaceholders.
        this.holder.buyBtn.setString(TimeFormatUtil.formatPlaceholders(activity.getString(R.string.rmb),shops.get(position).getPrice()));
        // Must be refreshed on every bind; otherwise a recycled holder's button would still carry
        // the position of its previous row.
        this.holder.buyBtn.setTag(position);
        // Only a hot value of 0 hides the badge; any other value, negative ones included, shows
        // it.
        this.holder.hotImg.setVisibility(shops.get(position).getHot()==0?View.GONE:View.VISIBLE);
        // The activity area is hidden on every bind, so its image and text views are never shown.
        this.holder.activityLayout.setVisibility(View.GONE);

    }

    @Override
    public int getItemCount() {
        return  shops==null?0:shops.size();
    }

    public class ShopHolder extends BaseRecycleView.BaseHolder{
        public ImageView shopImg;
        public TranslateButton buyBtn;
        public TextView shopNameTxt;
        public TextView shopTypeTxt;
        public TextView incidentalTxt;
        public LinearLayout activityLayout;
        public ImageView activityImg;
        public TextView activityTxt;
        public ImageView hotImg;

        public ShopHolder(View itemView) {
            super(itemView,listener);
            shopImg= (ImageView) findView(itemView,R.id.shop_img);
            buyBtn= (TranslateButton) findView(itemView,R.id.buy_btn);
            shopNameTxt= (TextView) findView(itemView,R.id.shop_name_txt);
            shopTypeTxt= (TextView) findView(itemView,R.id.shop_type_txt);
            incidentalTxt= (TextView) findView(itemView,R.id.incidental_txt);
            activityLayout= (LinearLayout) findView(itemView,R.id.activity_layout);
            activityImg= (ImageView) findView(itemView,R.id.activity_img);
            activityTxt= (TextView) findView(itemView,R.id.activity_txt);
            hotImg= (ImageView) findView(itemView,R.id.hot_img);
            // Attached once per holder. It still acts on the right row after recycling because it
            // reads the position from the tag at click time.
            buyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setTag(position) boxed the index as an Integer, so this cast unboxes it back
                    // to the list index.
                    long shopId=shops.get((Integer) v.getTag()).getId();
                    // Ids of zero or below skip payment entirely; for example, an id of 12 leads
                    // to payWith(12).
                    if(shopId>0){
                        // The long id is narrowed to the int that payWith takes.
                        activity.payWith((int)shopId);
                    }
                }
            });
        }
    }
}

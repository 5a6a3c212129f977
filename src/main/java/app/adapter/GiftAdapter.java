/*
 * Shows a grid of gifts with a name, gold price and image, and tracks one selected gift by
 * position. Clicking a row stores its position as selectedPosition. It then rebinds every row, so
 * only the selected row shows its cover view, and finally tells the GiftSelectListener which
 * position was picked. The gift list, column count and listener come in through the constructor.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.Gift;

import app.image.AvatarLoader;
import app.image.DensityUtil;
import app.util.TimeFormatUtil;

import java.util.List;

public class GiftAdapter extends RecyclerView.Adapter {

    public Context context;
    public GiftHolder currentHolder;
    public List<Gift> gifts;

    public GiftSelectListener listener;
    /**
     * -1 means nothing is selected, so no cover shows until a row is clicked or
     * setSelectedPosition is called.
     */
    public int selectedPosition = -1;

    public int columns;

    public GiftAdapter(Context context, List<Gift> gifts, int columns, GiftSelectListener listener) {
        this.context = context;
        this.gifts = gifts;
        this.columns = columns;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return gifts == null ? 0 : gifts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        currentHolder = (GiftHolder) holder;
        // The click handler later reads this bound position as the selected index.
        GiftHolder.setPosition(currentHolder, position);
        GiftHolder.getNameView(currentHolder).setText(gifts.get(position).getName());
        // The flower_gold string serves as a template, and TimeFormatUtil.formatPlaceholders fills
        // in the gift's gold value.
        GiftHolder.getPriceView(currentHolder).setText(TimeFormatUtil.formatPlaceholders(
                context.getString(R.string.flower_gold), gifts.get(position).getGold()));
        // Showing the cover only at the selected position also clears covers left on recycled
        // holders.
        GiftHolder.getCoverView(currentHolder).setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
        AvatarLoader.loadAvatarOrDefault(context, gifts.get(position).getImgUrl(), true,
                GiftHolder.getGiftImage(currentHolder));
        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) GiftHolder.getContentLayout(
                currentHolder).getLayoutParams());
        // Each tile is a quarter of the screen width minus 5dp on each side. If dpToPx returns 15
        // for 5dp, a 1080px screen gives 1080/4 - 15*2 = 240px.
        layoutParams.width = DensityUtil.getScreenWidth(context) / 4 - DensityUtil.dpToPx(context, 5.0F) * 2;
        GiftHolder.getContentLayout(currentHolder).setLayoutParams(layoutParams);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GiftHolder(LayoutInflater.from(context).inflate(R.layout.item_gift, null));
    }

    public class GiftHolder extends RecyclerView.ViewHolder {
        public ImageView giftImg;
        public RelativeLayout contentLayout;
        public TextView nameTxt;
        public TextView priceTxt;
        public View coverView;
        public int position;

        public GiftHolder(View itemView) {
            super(itemView);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.content);
            giftImg = (ImageView) itemView.findViewById(R.id.gift_img);
            nameTxt = (TextView) itemView.findViewById(R.id.name_txt);
            priceTxt = (TextView) itemView.findViewById(R.id.price_txt);
            coverView = itemView.findViewById(R.id.cover);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the selection first, so the full rebind below already sees it.
                    selectedPosition = GiftHolder.getPosition(GiftHolder.this);
                    // notifyDataSetChanged rebinds every row, which is how the previous
                    // selection's cover gets hidden.
                    GiftAdapter.this.notifyDataSetChanged();
                    // The listener is optional; when it is null, the callback is skipped.
                    if (listener != null) {
                        listener.onGiftSelected(GiftHolder.getPosition(GiftHolder.this));
                    }
                }
            });
        }

        public static int getPosition(GiftHolder holder) {
            return holder.position;
        }

        public static TextView getNameView(GiftHolder holder) {
            return holder.nameTxt;
        }

        public static TextView getPriceView(GiftHolder holder) {
            return holder.priceTxt;
        }

        public static View getCoverView(GiftHolder holder) {
            return holder.coverView;
        }

        public static ImageView getGiftImage(GiftHolder holder) {
            return holder.giftImg;
        }

        public static RelativeLayout getContentLayout(GiftHolder holder) {
            return holder.contentLayout;
        }

        /**
         * Returns the stored position so a caller can use it inline.
         */
        public static int setPosition(GiftHolder holder, int position) {
            holder.position = position;
            return position;
        }
    }

    /**
     * Sets the selection without refreshing, so the caller must notify the adapter before covers
     * update.
     */
    public static int setSelectedPosition(GiftAdapter adapter, int selectedPosition) {
        adapter.selectedPosition = selectedPosition;
        return selectedPosition;
    }

    public static GiftSelectListener getListener(GiftAdapter adapter) {
        return adapter.listener;
    }

    public interface GiftSelectListener {
        void onGiftSelected(int position);
    }
}

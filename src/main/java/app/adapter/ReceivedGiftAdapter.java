/*
 * Shows received gifts as square cells, each with the gift's name, an "x"-prefixed count and an
 * image loaded from its URL. The GiftHolder constructor sizes every inflated item_user_gift_view
 * to a quarter of the screen width in both directions, so four cells side by side span the screen.
 * getItemCount is zero until setGifts supplies a non-null list. Binding reads the list by
 * position, and the holder field keeps the last holder bound.
 */
package app.adapter;

import android.support.annotation.NonNull;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.ReceiveGift;

import java.util.List;

import app.image.AvatarLoader;
import app.image.DensityUtil;

public class ReceivedGiftAdapter extends  RecyclerView.Adapter {

    /**
     * Assigned by reference and read by index on every bind.
     */
    public List<ReceiveGift> gifts;
    public GiftHolder holder;
    public Context context;
    public ReceivedGiftAdapter(Context context) {
        this.context = context;
    }

    public void setGifts(List<ReceiveGift> gifts) {
        this.gifts = gifts;
    }
    @Override
    public int getItemCount() {
        return gifts==null?0:gifts.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        this.holder= (GiftHolder) holder;
        // The holder's position field comes from getAdapterPosition, while the gift data below is
        // indexed by the position argument.
        this.holder.position = holder.getAdapterPosition();
        this.holder.nameTxt.setText(gifts.get(position).getName());
        // The count is string-concatenated after "x", so a count of 3 shows as "x3".
        this.holder.numTxt.setText("x"+gifts.get(position).getCount());
        AvatarLoader.loadUrl(context, gifts.get(position).getImgUrl(),this.holder.img);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GiftHolder(LayoutInflater.from(context).inflate(R.layout.item_user_gift_view, null));
    }

    public class  GiftHolder extends RecyclerView.ViewHolder{
        public int position;
        public TextView nameTxt;
        public TextView numTxt;
        public ImageView img;

        public GiftHolder(View itemView) {
            super(itemView);
            // Each cell is a square a quarter of the screen width wide
            ViewGroup.LayoutParams lp= itemView.getLayoutParams();
            // A view inflated with a null parent has no layout params, so this branch creates
            // them; the else branch resizes existing params in place.
            if (lp == null) {
                // Integer division: a screen width of 1080 gives 270 by 270 cells, and a width of
                // 1081 also gives 270, because the remainder is dropped.
                lp =new ViewGroup.LayoutParams(DensityUtil.getScreenWidth(context)/4, DensityUtil.getScreenWidth(context)/4);
            }else {
                lp.width = DensityUtil.getScreenWidth(context)/4;
                lp.height= DensityUtil.getScreenWidth(context)/4;
            }
            // Setting the params back ensures the view uses them, including the newly created
            // object from the null branch.
            itemView.setLayoutParams(lp);
            nameTxt= (TextView) itemView.findViewById(R.id.name_txt);
            numTxt= (TextView) itemView.findViewById(R.id.num_txt);
            img= (ImageView) itemView.findViewById(R.id.img);
        }
    }

}

/*
 * Lists VIP tiers inside VIPActivity. Each row shows an image resource looked up by name, the tier
 * name, gift text, three description lines, and a price on a TranslateButton. The buy button
 * carries the tier id as its tag. Its click handler, installed once per holder, passes that id to
 * activity.setPayLevel. The concrete VIPActivity supplies the resources, the package name and the
 * callback used in binding.
 */
package app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.activity.VIPActivity;
import com.fenlatix.livechat.bean.VIPDesc;
import com.fenlatix.livechat.views.TranslateButton;

import java.util.List;

import app.util.TimeFormatUtil;

public class VipAdapter extends RecyclerView.Adapter {
    public List<VIPDesc> vips;
    public VIPActivity activity;
    public VipHolder holder;

    public VipAdapter(VIPActivity activity) {
        this.activity=activity;
    }

    public void setVips(List<VIPDesc> vips) {
        this.vips = vips;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VipHolder(LayoutInflater.from(activity).inflate(R.layout.item_vip, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.holder= (VipHolder) holder;
        // getIdentifier resolves the image name against this package's mipmap resources at bind
        // time; for example, "vip_1" finds R.mipmap.vip_1, and an unknown name returns 0.
        this.holder.vipImg.setImageResource(activity.getResources().getIdentifier(vips.get(position).getImg(),"mipmap",activity.getPackageName()));
        this.holder.nameTxt.setText(vips.get(position).getName());
        this.holder.giftTxt.setText(vips.get(position).getGift());
        // Unlike ShopAdapter, the tag holds the tier id rather than the row position, so a click
        // needs no list lookup; an id of 2 becomes setPayLevel(2).
        this.holder.buyBtn.setTag(vips.get(position).getId());
        // The price is put into the rmb string resource through TimeFormatUtil.formatPlaceholders.
        this.holder.buyBtn.setString(TimeFormatUtil.formatPlaceholders(activity.getString(R.string.rmb),vips.get(position).getPrice()));
        this.holder.desc1Txt.setText(vips.get(position).getDesc1());
        this.holder.desc2Txt.setText(vips.get(position).getDesc2());
        this.holder.desc3Txt.setText(vips.get(position).getDesc3());

    }

    @Override
    public int getItemCount() {
        return vips==null?0:vips.size();
    }

    public class VipHolder extends RecyclerView.ViewHolder{
        public ImageView vipImg;
        public TextView nameTxt;
        public TextView giftTxt;
        public TranslateButton buyBtn;
        public TextView desc1Txt;
        public TextView desc2Txt;
        public TextView desc3Txt;

        public VipHolder(View itemView) {
            super(itemView);
            vipImg= (ImageView) itemView.findViewById(R.id.vip_img);
            nameTxt= (TextView) itemView.findViewById(R.id.name_txt);
            giftTxt= (TextView) itemView.findViewById(R.id.gift_txt);
            buyBtn= (TranslateButton) itemView.findViewById(R.id.buy_btn);
            desc1Txt= (TextView) itemView.findViewById(R.id.desc1_txt);
            desc2Txt= (TextView) itemView.findViewById(R.id.desc2_txt);
            desc3Txt= (TextView) itemView.findViewById(R.id.desc3_txt);

            buyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Casting the Object tag to int unboxes it as an Integer, so this works only
                    // when getId returned an int; a boxed Long or any other type throws
                    // ClassCastException.
                    activity.setPayLevel((int) v.getTag());
                }
            });
        }
    }
}

/*
 * Shows the user's photos as a grid of square cells, each a third of the screen wide. Tapping a
 * cell opens PhotoActivity with every photo serialized to a JSON string, the tapped index and the
 * self flag set to true. The host context must be a PhotoGridActivity, because the click handler
 * casts it to start PhotoActivity for result with request code 1001.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.image.AvatarLoader;
import app.image.DensityUtil;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.activity.PhotoActivity;
import com.fenlatix.livechat.activity.PhotoGridActivity;
import com.fenlatix.livechat.bean.Photo;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter {
    /**
     * Starts as an empty list. setPhotos may replace it with null, which getItemCount treats as
     * zero rows.
     */
    private List<Photo> photos = new ArrayList<>();
    private Context context;
    private PhotoHolder currentHolder;

    public PhotoAdapter(Context context) {
        this.context = context;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    @Override
    public int getItemCount() {
        return photos==null?0: photos.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        currentHolder = (PhotoHolder) holder;
        // Records the adapter position that the click handler later sends as the index extra.
        currentHolder.position = holder.getAdapterPosition();
        AvatarLoader.loadUrl(context,photos.get(position).getImgUrl(),currentHolder.image);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PhotoHolder(LayoutInflater.from(context).inflate(R.layout.item_photo_small_view,null));
    }

    public class PhotoHolder extends RecyclerView.ViewHolder{
        private ImageView image;
        private int position;
        public PhotoHolder(View itemView) {
            super(itemView);
            // The root was inflated without a parent, so its layout params may be null. Either way
            // the cell is forced to a square of screen width / 3; e.g. a 1080 px wide screen gives
            // 360 x 360.
            ViewGroup.LayoutParams itemParams = itemView.getLayoutParams();
            if (itemParams == null) {
                itemParams = new ViewGroup.LayoutParams(DensityUtil.getScreenWidth(context) / 3, DensityUtil.getScreenWidth(context) / 3);
            } else {
                itemParams.width = DensityUtil.getScreenWidth(context) / 3;
                itemParams.height = DensityUtil.getScreenWidth(context) / 3;
            }
            itemView.setLayoutParams(itemParams);
            image = itemView.findViewById(R.id.img);
            // The cast requires the image's parent to be a LinearLayout. The image is 10 dp
            // smaller than the cell on each axis; e.g. a 360 px cell at density 3 gives 360 - 30 =
            // 330 px.
            LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) image.getLayoutParams();
            if (imgParams == null){
                imgParams = new LinearLayout.LayoutParams(DensityUtil.getScreenWidth(context) / 3 - DensityUtil.dp2px(context,10.0F), DensityUtil.getScreenWidth(context) / 3 - DensityUtil.dp2px(context,10.0F));
            }else {
                imgParams.width = DensityUtil.getScreenWidth(context) / 3 - DensityUtil.dp2px(context,10.0F);
                imgParams.height = DensityUtil.getScreenWidth(context) / 3 - DensityUtil.dp2px(context,10.0F);
            }
            image.setLayoutParams(imgParams);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The photos are serialized at tap time, so the viewer receives the list as it
                    // is at that moment, not as it was when the row was bound.
                    ArrayList<String> jsons = new ArrayList<>();
                    for (int i=0;i<photos.size();i++){
                        jsons.add(photos.get(i).toJsonString());
                    }
                    Intent intent = new Intent(context, PhotoActivity.class);
                    intent.putStringArrayListExtra("photo",jsons);
                    // This is the holder's position field, refreshed on each bind, so the index
                    // follows the row as it is recycled.
                    intent.putExtra("index",position);
                    intent.putExtra("self",true);
                    ((PhotoGridActivity)context).startActivityForResult(intent,1001);
                }
            });
        }
    }
}

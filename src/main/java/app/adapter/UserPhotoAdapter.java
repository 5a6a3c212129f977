/*
 * Shows a user's photos on a profile screen. In self mode the first list slot is a null
 * placeholder, drawn as an add-photo button. Tapping that slot opens PhotoGridActivity for result
 * 1002. Tapping any other photo opens PhotoActivity for result 1001 with the photos as JSON
 * strings and an index shifted past the placeholder. The host context must be a UserInfoActivity,
 * because both paths cast to it.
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

import app.image.AvatarLoader;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.activity.PhotoActivity;
import com.fenlatix.livechat.activity.PhotoGridActivity;
import com.fenlatix.livechat.activity.UserInfoActivity;
import com.fenlatix.livechat.bean.Photo;

import java.util.ArrayList;
import java.util.List;

public class UserPhotoAdapter extends RecyclerView.Adapter {
    private List<Photo> photos = new ArrayList<>();
    private Context context;
    /**
     * When true, slot 0 is treated as the add button rather than a photo, both in the click
     * handler and in the range passed to the viewer.
     */
    private boolean selfMode;
    private UserPhotoHolder currentHolder;

    public UserPhotoAdapter(Context context) {
        this.context = context;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    public void setSelfMode(boolean selfMode) {
        this.selfMode = selfMode;
    }

    @Override
    public int getItemCount() {
        return photos==null?0: photos.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        currentHolder = (UserPhotoHolder) holder;
        currentHolder.position = holder.getAdapterPosition();
        // Only slot 0 may be null; it then shows the add icon loaded as a circle instead of a
        // photo URL.
        if (position == 0 && photos.get(position)==null){
            //自己添加照片
            AvatarLoader.loadWithCircle(context,R.mipmap.ic_add_photo,currentHolder.image);
        }else {
            AvatarLoader.loadUrl(context,photos.get(position).getImgUrl(),currentHolder.image);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UserPhotoHolder(LayoutInflater.from(context).inflate(R.layout.item_photo_small_view,null));
    }

    public class UserPhotoHolder extends RecyclerView.ViewHolder{
        private ImageView image;
        private int position;
        public UserPhotoHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The choice of action depends only on selfMode and the bound position, not on
                    // what slot 0 holds.
                    if (position == 0 && selfMode){
                        //自己加图片
                        Intent intent = new Intent(context, PhotoGridActivity.class);
                        ((UserInfoActivity)context).startActivityForResult(intent,1002);
                    }else {
                        ArrayList<String> jsons = new ArrayList<>();
                        // In self mode slot 0 is skipped, so the viewer receives only real photos,
                        // and the index is shifted by one to match; e.g. tapping position 3 sends
                        // index 2.
                        for (int i=selfMode?1:0;i<photos.size();i++){
                            jsons.add(photos.get(i).toJsonString());
                        }
                        Intent intent = new Intent(context, PhotoActivity.class);
                        intent.putStringArrayListExtra("photo",jsons);
                        intent.putExtra("index",selfMode?position-1:position);
                        intent.putExtra("self",selfMode);
                        ((UserInfoActivity)context).startActivityForResult(intent,1001);
                    }
                }
            });
        }
    }
}

/*
 * Shows one image per FreeCall entry. setFreeCalls supplies the list, onCreateViewHolder inflates
 * a row holding a single image view, and onBindViewHolder loads the entry's image URL into it.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.FreeCall;

import app.image.AvatarLoader;

import java.util.List;

public class FreeCallAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<FreeCall> freeCalls;
    public FreeCallHolder currentHolder;

    public FreeCallAdapter(Context context) {
        this.context = context;
    }

    /**
     * Takes a raw List whose elements are treated as FreeCall when rows bind, so an element of
     * another type fails at that point.
     */
    public void setFreeCalls(List freeCalls) {
        this.freeCalls = freeCalls;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view can lay out before data arrives.
        return freeCalls == null ? 0 : freeCalls.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        currentHolder = (FreeCallHolder) holder;
        // No text is bound; the row's only content is this image, loaded through AvatarLoader.
        AvatarLoader.loadUrl(context, freeCalls.get(position).getImgUrl(),
                FreeCallHolder.getImageView(currentHolder));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FreeCallHolder(LayoutInflater.from(context).inflate(R.layout.item_free_call, null));
    }

    public class FreeCallHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public int position;

        public FreeCallHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.header_img);
        }

        public static ImageView getImageView(FreeCallHolder holder) {
            return holder.imageView;
        }
    }
}

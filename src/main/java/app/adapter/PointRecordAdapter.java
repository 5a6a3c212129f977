/*
 * Supplies RecyclerView rows inflated from item_point_record. Each row's PointRecordHolder looks
 * up a circular header image and text views for time, detail and points once, when the row is
 * created. setItems stores the raw list reference as passed.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlatix.livechat.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class PointRecordAdapter extends RecyclerView.Adapter {
    /**
     * Raw, untyped list, assigned as given without a copy.
     */
    public List items;
    public Context context;
    public PointRecordAdapter(Context context) {
        this.context=context;
    }

    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout manager supplies default layout params rather
        // than the XML root's width and height.
        return new PointRecordHolder(LayoutInflater.from(context).inflate(R.layout.item_point_record,null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 10;
    }

    /**
     * Caches the four child views once per holder, so later code does not repeat the findViewById
     * lookups.
     */
    public class PointRecordHolder extends RecyclerView.ViewHolder{
        public CircleImageView headerImg;
        public TextView timeView;
        public TextView detailView;
        public TextView pointView;

        public PointRecordHolder(View itemView) {
            super(itemView);
            // The cast requires header_img in item_point_record to be a CircleImageView; any other
            // view type throws ClassCastException here.
            headerImg= (CircleImageView) itemView.findViewById(R.id.header_img);
            timeView= (TextView) itemView.findViewById(R.id.time_txt);
            detailView= (TextView) itemView.findViewById(R.id.detail_txt);
            pointView= (TextView) itemView.findViewById(R.id.point_txt);
        }
    }
}

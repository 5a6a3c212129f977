/*
 * Builds ranking rows from item_rank for a RecyclerView. Each RankHolder passes the adapter's
 * click listener to BaseRecycleView.BaseHolder when it is constructed, so setListener must be
 * called before the first rows are created. setUsers keeps a reference to the user list, and
 * onBindViewHolder only records the bound holder in the holder field.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.User;
import com.fenlatix.livechat.views.BaseRecycleView;

import java.util.List;

public class RankAdapter extends RecyclerView.Adapter {
    public List<User> users;
    public Context context;
    /**
     * Read when each RankHolder is constructed, not at bind time, so a listener set later reaches
     * only holders created after that.
     */
    public BaseRecycleView.OnItemClickListener listener;
    public RankHolder holder;

    public RankAdapter(Context context) {
        this.context=context;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    public void setListener(BaseRecycleView.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.holder= (RankHolder) holder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The null parent means the XML root's size attributes are not applied as layout params.
        return new RankHolder(LayoutInflater.from(context).inflate(R.layout.item_rank,null));
    }

    @Override
    public int getItemCount() {
        return 100;
    }

    /**
     * A non-static inner class so that its constructor can reach the adapter's listener field.
     */
    public class RankHolder extends BaseRecycleView.BaseHolder{

        public RankHolder(View itemView) {
            super(itemView,listener);
        }
    }
}

/*
 * Binds a list of CheckType entries to rows that each show a name and a checkbox reflecting the
 * entry's checked flag. Clicks go through BaseRecycleView.BaseHolder to the listener given to
 * setListener. That listener must be set before any rows are created, because each holder captures
 * it in its constructor.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.CheckType;
import com.fenlatix.livechat.views.BaseRecycleView;

import java.util.List;

public class CheckTypeAdapter extends RecyclerView.Adapter {
    private List<CheckType> checkTypes;
    private BaseRecycleView.OnItemClickListener listener;
    private Context context;
    private CheckTypeHolder currentHolder;
    public CheckTypeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the held list itself, so reads and changes made by the caller act on the same
     * entries that the rows are bound from.
     */
    public List getCheckTypes() {
        return checkTypes;
    }

    public void setCheckTypes(List<CheckType> checkTypes) {
        this.checkTypes = checkTypes;
    }

    public void setListener(BaseRecycleView.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return checkTypes==null? 0:checkTypes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        currentHolder = (CheckTypeHolder) holder;
        // Stores the bind-time index in the position field that CheckTypeHolder inherits from
        // BaseRecycleView.BaseHolder.
        currentHolder.position = i;
        currentHolder.nameView.setText(checkTypes.get(i).getName());
        // The checkbox is set from the model on every bind, so a recycled row never keeps the
        // previous entry's tick.
        currentHolder.checkBox.setChecked(checkTypes.get(i).isCheck());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CheckTypeHolder(LayoutInflater.from(context).inflate(R.layout.item_gril_type,null));
    }

    public class CheckTypeHolder extends BaseRecycleView.BaseHolder{
        private TextView nameView;
        private CheckBox checkBox;
        public CheckTypeHolder(View view) {
            // Reads the adapter's listener at construction time; a later setListener call does not
            // reach holders that already exist.
            super(view, listener);
            nameView = (TextView) findView(view, R.id.type_txt);
            checkBox = (CheckBox) findView(view, R.id.checkbox);
        }
    }
}

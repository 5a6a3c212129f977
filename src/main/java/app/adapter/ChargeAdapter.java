/*
 * Shows Charge options as radio rows. An option can be selected only if the signed-in user's clv
 * from AppPrefs is at least the option's clv; otherwise a prompt naming the required level
 * replaces the radio. The caller sets the selected row through selectedIndex and then refreshes
 * the list. Each radio that becomes checked reports its row position through the listener that
 * holders receive at creation.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.Charge;
import com.fenlatix.livechat.views.BaseRecycleView;

import app.config.AppPrefs;
import app.util.LogUtil;
import app.util.TimeFormatUtil;

import java.util.List;

public class ChargeAdapter extends RecyclerView.Adapter {

    public BaseRecycleView.OnItemClickListener listener;
    public Context context;

    public List<Charge> charges;
    public ChargeHolder currentHolder;
    /**
     * -1 means no row is checked; each bind compares its position against this value.
     */
    public int selectedIndex = -1;

    public ChargeAdapter(Context context) {
        this.context = context;
    }

    public static BaseRecycleView.OnItemClickListener getListener(ChargeAdapter adapter) {
        return adapter.listener;
    }

    public void setSelectedIndex(int selectedIndex) {
        // Logs the incoming index and then stores it. The list is not refreshed here, so the
        // caller must notify the adapter.
        LogUtil.logError(selectedIndex + "");
        this.selectedIndex = selectedIndex;
    }

    public void setCharges(List<Charge> charges) {
        this.charges = charges;
    }

    public void setListener(BaseRecycleView.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return charges == null ? 0 :charges.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        currentHolder = (ChargeHolder) holder;
        // Set before the setChecked call below, so a checked-change callback fired during binding
        // reports this row's position.
        currentHolder.position = holder.getAdapterPosition();
        ChargeHolder.getTitleView(currentHolder).setText(charges.get(position).getName());
        LogUtil.logError(AppPrefs.getInstance().getUser().getClv() + " " + charges.get(position).getClv());
        // For example, a user clv of 2 against an option clv of 5 hides the radio and shows the
        // prompt; a user clv of 5 or above shows the radio instead.
        if (AppPrefs.getInstance().getUser().getClv() <  charges.get(position).getClv()) {
            ChargeHolder.getCheckView(currentHolder).setVisibility(View.GONE);
            ChargeHolder.getPromptView(currentHolder).setVisibility(View.VISIBLE);
        } else {
            ChargeHolder.getCheckView(currentHolder).setVisibility(View.VISIBLE);
            ChargeHolder.getPromptView(currentHolder).setVisibility(View.GONE);
        }

        // Only the row equal to selectedIndex is checked, which also clears radios left checked on
        // recycled holders.
        ChargeHolder.getCheckView(currentHolder).setChecked(position == selectedIndex);
        ChargeHolder.getCheckView(currentHolder).setTag(position);
        // The prompt text is filled on every row, including rows where the prompt stays hidden.
        ChargeHolder.getPromptView(currentHolder).setText(TimeFormatUtil.getFormattedString(
                R.string.clv_limit, charges.get(position).getClv()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChargeHolder(LayoutInflater.from(context).inflate(R.layout.item_charge, null));
    }

    public class ChargeHolder extends BaseRecycleView.BaseHolder {
        public TextView titleTxt;
        public TextView promptTxt;
        public RadioButton checkBox;

        public ChargeHolder(View itemView) {
            super(itemView, listener);
            titleTxt = (TextView) itemView.findViewById(R.id.title_txt);
            promptTxt = (TextView) itemView.findViewById(R.id.prompt_txt);
            checkBox = (RadioButton) itemView.findViewById(R.id.check);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only a check is reported, not an uncheck, and it uses the position stored at
                    // bind time.
                    if (isChecked) {
                        listener.onItemClick(position);
                    }
                }
            });
        }

        public static TextView getTitleView(ChargeHolder holder) {
            return holder.titleTxt;
        }

        public static RadioButton getCheckView(ChargeHolder holder) {
            return holder.checkBox;
        }

        public static TextView getPromptView(ChargeHolder holder) {
            return holder.promptTxt;
        }
    }
}

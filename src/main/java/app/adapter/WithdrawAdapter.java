/*
 * Supplies RecyclerView rows inflated from item_withdraw. Each row's WithdrawHolder caches text
 * views for the withdrawal type, time, amount and state when the row is created. setItems keeps
 * the raw list reference exactly as passed.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlatix.livechat.R;

import java.util.List;

public class WithdrawAdapter extends RecyclerView.Adapter {
    /**
     * Raw, untyped list, stored by plain assignment without a copy.
     */
    public List items;
    public Context context;
    public WithdrawAdapter(Context context) {
        this.context=context;
    }

    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the XML root's width and height are not applied as
        // layout params.
        return new WithdrawHolder(LayoutInflater.from(context).inflate(R.layout.item_withdraw,null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 10;
    }

    /**
     * Looks up the four text views once per holder, so they need not be found again each time the
     * row is shown.
     */
    public class WithdrawHolder extends RecyclerView.ViewHolder{
        public TextView typeTxt;
        public TextView timeTxt;
        public TextView moneyTxt;
        public TextView stateTxt;

        public WithdrawHolder(View itemView) {
            super(itemView);
            typeTxt= (TextView) itemView.findViewById(R.id.withdraw_type_txt);
            timeTxt= (TextView) itemView.findViewById(R.id.withdraw_time_txt);
            moneyTxt= (TextView) itemView.findViewById(R.id.withdraw_money_txt);
            stateTxt= (TextView) itemView.findViewById(R.id.withdraw_state_txt);
        }
    }
}

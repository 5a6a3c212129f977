/*
 * Shows up to two key/value rows of user info, each filled by bindRow from a UserItem's name and
 * content. Rows are addressed by index, so callers bind index 0 for the first row and 1 for the
 * second.
 */
package app.ui.self;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.UserItem;

/**
 * Function: 用户信息列表
 */
public class UserItemsView extends LinearLayout {
    public View rootView;//主布局View

    /**
     * Wraps info1Key and info1Value; bindRow makes it visible when index 0 is bound, and the same
     * pattern holds for params2Layout with index 1.
     */
    public LinearLayout params1Layout;
    public TextView info1Key;//信息1键
    public TextView info1Value;//信息1值

    public LinearLayout params2Layout;
    public TextView info2Key;//信息2键
    public TextView info2Value;//信息2值

    public UserItemsView(Context context) {
        super(context);
        initView(context);
    }

    public void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_user_items, this, true);

        params1Layout = (LinearLayout) rootView.findViewById(R.id.params1_layout);
        params2Layout = (LinearLayout) rootView.findViewById(R.id.params2_layout);

        info1Key = (TextView) rootView.findViewById(R.id.info1_key_txt);
        info2Key = (TextView) rootView.findViewById(R.id.info2_key_txt);

        info1Value = (TextView) rootView.findViewById(R.id.info1_value_txt);
        info2Value = (TextView) rootView.findViewById(R.id.info2_value_txt);
    }

    /**
     * Only index 0 and 1 are handled; any other index changes nothing. A bound row is made visible
     * and its key gets a full-width colon, so name Age with content 25 shows as Age： and 25.
     * Binding the same index again overwrites both texts.
     */
    public void bindRow(int index, UserItem userItem) {
        if (index == 0) {
            params1Layout.setVisibility(VISIBLE);
            info1Key.setText(userItem.getName() + "：");
            info1Value.setText(userItem.getContent());
        }
        if (index == 1) {
            params2Layout.setVisibility(VISIBLE);
            info2Key.setText(userItem.getName() + "：");
            info2Value.setText(userItem.getContent());
        }
    }
}

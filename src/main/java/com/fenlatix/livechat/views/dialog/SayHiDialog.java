/*
 * Shows a non-cancelable bottom dialog where the user picks a greeting and up to nine suggested
 * users, then sends that greeting to the checked users. openFor stores the HomeActivity, starts
 * two requests and shows the dialog. One response fills the greeting dropdown and the other fills
 * the user cards, and both write into the same views later. The chosen greeting id lives in
 * msgTxt's tag and each card's selection is its check mark's visibility, so the views hold the
 * state that is read at send time. Closing and a successful send both go through finishSayHi,
 * which records the time and hands control back to the activity.
 */
package com.fenlatix.livechat.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.activity.HomeActivity;
import com.fenlatix.livechat.bean.Hello;
import com.fenlatix.livechat.bean.User;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.views.RoundLayout;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;

import app.base.BaseHttpWork;
import app.config.ApiUrls;
import app.config.AppPrefs;
import app.image.AvatarLoader;
import app.image.DensityUtil;
import app.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class SayHiDialog extends Dialog implements View.OnClickListener {

    public TextView msgTxt;
    public RoundLayout roundLayout;
    /**
     * Set only by openFor; finishSayHi and the Say button use it, so the dialog must be opened
     * through openFor before it can be closed or send anything.
     */
    public HomeActivity activity;
    /**
     * Nine cards in layout order; each card's index here equals the tag on its view, which onClick
     * uses to find it.
     */
    public List<UserCard> cards = new ArrayList<>();
    /**
     * Greetings from the last hello-list response, replaced as a whole on each response.
     */
    public List<Hello> hellos = new ArrayList<>();
    public LinearLayout msgItemsLayout;

    public SayHiDialog(Context context) {
        super(context, R.style.bottom_dialog);
        initView(context);
    }

    private void initView(final Context context) {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_say_hi, null);
        // Fixed 300dp width, with the height following the content.
        setContentView(view, new RelativeLayout.LayoutParams(DensityUtil.dp2px(context, 300), RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Back and outside taps don't dismiss the dialog; it closes only through finishSayHi.
        setCancelable(false);
        msgTxt = (TextView) view.findViewById(R.id.msg_txt);

        // Each UserCard tags its view with cards.size() before it is added, so the order of these
        // adds fixes the indices: card1 gets 0 and card9 gets 8.
        cards.add(new UserCard(view.findViewById(R.id.card1), (ImageView) view.findViewById(R.id.img1), (ImageView) view.findViewById(R.id.check1)));
        cards.add(new UserCard(view.findViewById(R.id.card2), (ImageView) view.findViewById(R.id.img2), (ImageView) view.findViewById(R.id.check2)));
        cards.add(new UserCard(view.findViewById(R.id.card3), (ImageView) view.findViewById(R.id.img3), (ImageView) view.findViewById(R.id.check3)));
        cards.add(new UserCard(view.findViewById(R.id.card4), (ImageView) view.findViewById(R.id.img4), (ImageView) view.findViewById(R.id.check4)));
        cards.add(new UserCard(view.findViewById(R.id.card5), (ImageView) view.findViewById(R.id.img5), (ImageView) view.findViewById(R.id.check5)));
        cards.add(new UserCard(view.findViewById(R.id.card6), (ImageView) view.findViewById(R.id.img6), (ImageView) view.findViewById(R.id.check6)));
        cards.add(new UserCard(view.findViewById(R.id.card7), (ImageView) view.findViewById(R.id.img7), (ImageView) view.findViewById(R.id.check7)));
        cards.add(new UserCard(view.findViewById(R.id.card8), (ImageView) view.findViewById(R.id.img8), (ImageView) view.findViewById(R.id.check8)));
        cards.add(new UserCard(view.findViewById(R.id.card9), (ImageView) view.findViewById(R.id.img9), (ImageView) view.findViewById(R.id.check9)));
        view.findViewById(R.id.close_btn).setOnClickListener(this);
        view.findViewById(R.id.msg_layout).setOnClickListener(this);
        view.findViewById(R.id.say_btn).setOnClickListener(this);
        msgItemsLayout = (LinearLayout) view.findViewById(R.id.msg_items_layout);
    }

    public void finishSayHi() {
        // Records the time before closing, on both the close path and the sent path.
        AppPrefs.getInstance().markSayHiTime();
        cancel();
        activity.showNextTaskDialog(true);
    }

    public void openFor(HomeActivity activity) {
        this.activity = activity;

        // Both requests finish later, in either order, possibly after show(); until the greeting
        // list arrives msgTxt has no tag and Say does nothing.
        activity.doWork(new HelloListCallback(), false);
        activity.doWork(new UserListCallback(), false);
        show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.card1:
            case R.id.card2:
            case R.id.card3:
            case R.id.card4:
            case R.id.card5:
            case R.id.card6:
            case R.id.card7:
            case R.id.card8:
            case R.id.card9:
                // the card's tag holds its index in cards
                cards.get((int) v.getTag()).toggleChecked();
                break;
            case R.id.close_btn:
                finishSayHi();
                break;
            case R.id.msg_layout:
                // Toggles the dropdown of greeting rows built by HelloListCallback.
                msgItemsLayout.setVisibility(msgItemsLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.say_btn:
                // the tag holds the id of the selected greeting
                if (msgTxt.getTag() == null) {
                    return;
                }
                // Builds a comma-separated id list with a trailing comma; for example, checked
                // users 12 and 34 give "12,34,".
                String uids = "";
                for (int i = 0; i < cards.size(); i++) {
                    // Cards hidden because the response had fewer users can still show a check
                    // mark and hold an old id, so the visibility test keeps them out.
                    if (cards.get(i).isVisible() && cards.get(i).isChecked()) {
                        uids += cards.get(i).getUserId() + ",";
                    }
                }
                // When no visible card is checked nothing is sent and the dialog stays open.
                if (!TextUtils.isEmpty(uids)) {
                    activity.doWork(new SendHiCallback(uids));
                }
                break;
        }
    }

    /**
     * Fetches suggested users for the stored user id and token, and fills the cards in order.
     */
    public class UserListCallback extends BaseHttpWork {

        public UserListCallback() {
        }

        @Override
        public Request createRequest() throws Exception {
            return OkGo.get(ApiUrls.SAY_HI_USERS)
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("token", AppPrefs.getInstance().getToken());
        }

        @Override
        public void onError(com.fenlatix.livechat.bean.common.Error error) throws Exception {

        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            JsonArray json = JsonUtil.parseArray(response.getData());
            for (int i = 0; i < cards.size(); i++) {
                // With fewer users than cards, the extra cards become INVISIBLE and keep their
                // grid space; for example, 5 users fill indices 0–4 and hide 5–8. Users beyond the
                // ninth are ignored.
                if (json.size() > i) {
                    User user = User.parseFromJson(json.get(i).toString());
                    AvatarLoader.loadUrl(getContext(), user.getFace(), cards.get(i).getImg());
                    // Every filled card starts checked, so by default the greeting goes to all the
                    // users shown.
                    cards.get(i).setCheckVisibility(View.VISIBLE);
                    cards.get(i).setCardVisibility(View.VISIBLE);
                    cards.get(i).setUserId(user.getUserId());
                } else {
                    cards.get(i).setCardVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public class HelloListCallback extends BaseHttpWork {

        public HelloListCallback() {
        }

        @Override
        public Request createRequest() throws Exception {
            return OkGo.post(ApiUrls.HELLO_WORDS);
        }

        @Override
        public void onError(com.fenlatix.livechat.bean.common.Error error) throws Exception {

        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            JsonArray json = JsonUtil.parseArray(response.getData());
            // Clearing the list and removing the old rows first means a repeated response replaces
            // the greetings instead of appending to them.
            hellos.clear();
            for (JsonElement each : json) {
                hellos.add(Hello.parseFromJson(each.toString()));
            }
            msgItemsLayout.removeAllViews();
            for (int i = 0; i < hellos.size(); i++) {
                TextView txt = new TextView(getContext());
                txt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(getContext(), 30)));
                txt.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                txt.setTextColor(getContext().getResources().getColor(R.color.black));
                txt.setTextSize(14);
                txt.setText(hellos.get(i).getWord());
                // The row's tag carries the greeting id; clicking the row copies its text and id
                // into msgTxt and collapses the list.
                txt.setTag(hellos.get(i).getId());
                msgItemsLayout.addView(txt);
                txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        msgTxt.setText(((TextView) v).getText().toString());
                        msgTxt.setTag(v.getTag());
                        msgItemsLayout.setVisibility(View.GONE);
                    }
                });
            }
            // Preselects the first greeting so Say works without opening the list; an empty list
            // leaves msgTxt untagged.
            if (hellos.size() > 0) {
                msgTxt.setText(hellos.get(0).getWord());
                msgTxt.setTag(hellos.get(0).getId());
            }
        }
    }

    public class SendHiCallback extends BaseHttpWork {
        public String uids;

        public SendHiCallback(String uids) {
            this.uids = uids;
        }

        @Override
        public Request createRequest() throws Exception {
            return OkGo.post(ApiUrls.SAY_HI)
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("hwId", (int) msgTxt.getTag())
                    .params("toUids", uids);
        }

        @Override
        public void onError(com.fenlatix.livechat.bean.common.Error error) throws Exception {

        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            // Only a successful response closes the dialog; onError leaves it open.
            finishSayHi();
        }
    }

    public class UserCard {
        public View card;
        public ImageView img;
        public ImageView check;
        public long userId;

        public UserCard(View card, ImageView img, ImageView check) {
            this.card = card;
            this.img = img;
            this.check = check;
            // cards.size() is read before this card is added to cards, which gives the index the
            // card will have; this holds because initView builds and adds the cards one at a time.
            card.setTag(cards.size());
            card.setOnClickListener(SayHiDialog.this);
        }

        public ImageView getImg() {
            return img;
        }


        public void setUserId(long userId) {
            this.userId = userId;
        }

        public long getUserId() {
            return userId;
        }

        public void toggleChecked() {
            // Selection state is just the check mark's visibility (GONE when unchecked), and
            // isChecked reads it back from the view.
            check.setVisibility(check.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }

        public boolean isChecked() {
            return check.getVisibility() == View.VISIBLE;
        }

        public void setCheckVisibility(int visibility) {
            check.setVisibility(visibility);
        }

        public void setCardVisibility(int visibility) {
            card.setVisibility(visibility);
        }

        public ImageView getCheckImg() {
            return check;
        }

        public boolean isVisible() {
            // Used by the Say button so cards left INVISIBLE by a short user list are not sent to.
            return card.getVisibility() == View.VISIBLE;
        }
    }
}

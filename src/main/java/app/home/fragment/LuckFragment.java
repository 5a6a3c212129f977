/*
 * Shows a stack of user cards that the viewer swipes or taps through; a right swipe or the follow
 * button sends a follow, and the other button skips. Users fetched from the luck endpoint collect
 * in users. fillCards turns them into cards in batches of batchSize, with offset marking the next
 * unshown user, and asks the server for more once batchSize or fewer users remain unshown. The
 * card group calls fillCards back through its load-more listener. busy links followTopCard to the
 * swipe listener so that a button follow is not sent a second time by the listener.
 */
package app.home.fragment;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.User;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.bean.common.Error;
import com.fenlatix.livechat.views.CardGroupView;
import com.fenlatix.livechat.views.TranslateButton;
import com.fenlatix.livechat.views.dialog.ReportDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;

import app.base.BaseFragment;
import app.base.BaseHttpWork;
import app.config.ApiUrls;
import app.config.AppPrefs;
import app.image.ToastUtils;
import app.ui.self.LuckItemView;
import app.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class LuckFragment extends BaseFragment implements LuckItemView.OnUserClickListener {

    public CardGroupView cardGroup;
    public TranslateButton follow1Button;
    public TranslateButton follow2Button;

    public List<User> users = new ArrayList<>();

    /**
     * Index in users of the first user not yet turned into a card. It is reset to 0 when a fetch
     * rebuilds the list.
     */
    public int offset = 0;

    public final int maxCards = 100;
    public final int batchSize= 10;
    public final int preloadThreshold = 3;

    /**
     * Set by followTopCard just before it swipes, and cleared by the swipe listener after every
     * swipe, whatever the direction.
     */
    public boolean busy;

    public ReportDialog reportDialog;

    private void followTopCard(){
        // Set before the swipe, so the right-swipe listener sees it and does not post a second
        // FollowRequest for this card.
        busy = true;
        LuckItemView top= cardGroup.getTopCard();
        if(top != null) {
            doWork(new FollowRequest(top.getUser().getUserId()));
        }

        cardGroup.swipeTopCard(false);
    }

    private LuckItemView createCard(User user){
        return new LuckItemView(getContext(),user,this);
    }

    private void fillCards(){

        if(users.size() > 0) {
            List<User> newCardSource = new ArrayList<>();

            // Takes at most batchSize users. With 25 users and offset 20, only users 20 to 24 are
            // taken, and offset jumps to 25.
            if (offset < users.size()) {
                if (offset + batchSize > users.size()) {
                    newCardSource = users.subList(offset, users.size());
                    offset = users.size();
                } else {
                    newCardSource = users.subList(offset, offset + batchSize);
                    offset += batchSize;
                }
            }

            for (int i = 0; i < newCardSource.size(); i++) {
                cardGroup.addView(createCard(newCardSource.get(i)));
            }
        }


        // Also true on an empty list (0 - 0 <= 10), so the first call with no users starts the
        // initial load.
        if((users.size() - offset) <= batchSize ){
            doWork(new LoadCardsCallback(),false);
        }
    }

    private void skipTopCard(){
        cardGroup.swipeTopCard(true);
    }


    @Override
    public void initData() {
        cardGroup.setLoadSize(preloadThreshold);
        cardGroup.setLoadMoreListener(new CardGroupView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                fillCards();
            }
        });
        cardGroup.setLeftOrRightListener(new CardGroupView.LeftOrRightListener() {
            @Override
            public void onSwipe(boolean left,User user) {
                // Only right swipes follow, and only when followTopCard has not already sent the
                // request.
                if(!left && !busy) {
                    doWork(new FollowRequest(user.getUserId()));
                }
                busy = false;
            }
        });

        fillCards();
    }

    @Override
    public void initWeight() {
        cardGroup =(CardGroupView) findViewById(R.id.luck_list);

        follow1Button = (TranslateButton) findViewByIdAndBind(R.id.follow1_btn,true);
        follow2Button = (TranslateButton) findViewByIdAndBind(R.id.follow2_btn,true);
        reportDialog = new ReportDialog(getContext());
    }

    @Override
    public void initWeightClick(View v) {
        switch (v.getId()){
            case R.id.follow1_btn:
                skipTopCard();
                break;
            case R.id.follow2_btn:
                followTopCard();
                break;
        }
    }

    @Override
    public void init() {
        setLayoutId(R.layout.fragment_luck);
    }


    public class LoadCardsCallback extends BaseHttpWork{

        @Override
        public void onError2(Error err) throws Exception {
            ToastUtils.showMessage(err.getMessage());
        }

        @Override
        public void onResponse(ApiResponse res) throws Exception {
            // Empty data leaves users and offset unchanged.
            if(TextUtils.isEmpty(res.getData())){
                return;
            }

            JsonArray array = JsonUtil.parseArray(res.getData());

            // keep only the users not shown yet and put the loaded ones in front of them
            List<User> newAddUsers= users.subList(offset,users.size());

            // Each parsed user goes in at index 0, so the fetched batch ends up in front of the
            // unshown users, in the reverse of the array order. newAddUsers is a subList view, so
            // these inserts also go into the list that users held before.
            for(JsonElement je:array){
                newAddUsers.add(0,User.parseFromJson(je.toString()));
            }

            users = newAddUsers;
            // The new list starts at the first unshown user, so counting restarts from 0.
            offset = 0;

            // Adds cards right away only when the stack is already at or below preloadThreshold.
            // Otherwise the load-more callback pulls the new users in later.
            if(cardGroup.getCardSize() <= preloadThreshold){
                fillCards();
            }
        }

        @Override
        public Request createRequest() throws Exception {
            return OkGo.<String>get(ApiUrls.luckUrl)
                    .params("token",AppPrefs.getInstance().getToken())
                    .params("userId",AppPrefs.getInstance().getUser().getUserId());
        }
    }

    /**
     * Posts a follow from the logged-in user to userId, then shows a success or error toast.
     */
    public class FollowRequest extends BaseHttpWork{
        public long userId;

        public FollowRequest(long userId) {
            this.userId = userId;
        }
        @Override
        public void onError2(Error err) throws Exception {
            ToastUtils.showMessage(err.getMessage());
        }

        @Override
        public void onResponse(ApiResponse res) throws Exception {
            ToastUtils.showMessageRes(R.string.follow_suc);
        }

        @Override
        public Request createRequest() throws Exception {
            return OkGo.<String>post(ApiUrls.followUrl)
                    .params("token",AppPrefs.getInstance().getToken())
                    .params("userId",AppPrefs.getInstance().getUser().getUserId())
                    .params("toUserId",userId);
        }
    }

    @Override
    public void onUserClick(long userId) {
        reportDialog.showForUser(userId);
    }

    @Override
    public void onVisibilityChanged(boolean hidden) {
        // Refills when the fragment becomes visible with no cards. If users is used up, fillCards
        // also starts a fetch.
        if(!hidden && cardGroup.getCardSize() == 0){
            fillCards();
        }
    }
}

/*
 * A LinearLayout card that shows one user's profile and routes two taps. bindUser inflates the
 * item layout into this view, finds its subviews and fills them from the User through setData. The
 * report button passes the user's id to the OnUserClickListener. The avatar runs a UserInfoRequest
 * through the hosting BaseActivity, which opens the profile screen only when the server returns
 * that same user.
 */
package app.ui.self;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.activity.UserInfoActivity;
import com.fenlatix.livechat.bean.User;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.bean.common.Error;
import com.fenlatix.livechat.views.RoundLayout;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;

import app.base.BaseActivity;
import app.base.BaseHttpWork;
import app.config.ApiUrls;
import app.config.AppPrefs;
import app.config.EnumTypes;
import app.image.AvatarLoader;
import app.image.ToastUtils;
import app.util.TimeFormatUtil;

import de.hdodenhof.circleimageview.CircleImageView;

public class LuckItemView extends LinearLayout implements View.OnClickListener {

    public User user;

    public View root;
    public ImageView reportButton;
    public CircleImageView headerImage;
    public TextView nickText;
    public TextView constellationText;
    public TextView levelText;
    public TextView signText;
    public ImageView sexIcon;
    public TextView ageText;

    public OnUserClickListener listener;
    public RoundLayout sexBackground;

    public interface OnUserClickListener{
        void onUserClick(long toUserId);
    }

    /**
     * bindUser runs before the listener is stored, which works because clicks can only arrive
     * after construction.
     */
    public LuckItemView(Context context, User user, OnUserClickListener listener) {
        super(context);
        bindUser(user);
        this.listener = listener;
    }

    private void setData(User user) {
        // Age and zodiac are both derived from the birth value. The level reads "LV" followed by
        // the grade, so grade 12 shows "LV12".
        ageText.setText(TimeFormatUtil.getYearsSince(user.getBirth()));
        nickText.setText(user.getNick());
        levelText.setText("LV" + user.getGrade());
        constellationText.setText(TimeFormatUtil.getZodiac(user.getBirth()));
        // A null or empty sign falls back to the none_sign string.
        signText.setText(TextUtils.isEmpty(user.getSign()) ? getResources().getString(R.string.none_sign) : user.getSign());

        // A sex equal to the MAN id picks the boy icon and the boy background; any other value
        // picks the girl ones. The girl icon is also the placeholder.
        AvatarLoader.loadWithPlaceholder(getContext(), user.getSex() == EnumTypes.Gender.MAN.getId() ? R.mipmap.ic_boy : R.mipmap.ic_girl, R.mipmap.ic_girl, sexIcon);
        AvatarLoader.loadAvatarOrDefault(getContext(), user.getFace(), true, headerImage);
        sexBackground.setBackgroundColor(user.getSex() == EnumTypes.Gender.MAN.getId() ? getResources().getColor(R.color.self_sex_boy_bg) : getResources().getColor(R.color.self_sex_girl_bg2));
    }

    public void bindUser(User user){
        this.user = user;
        // With attachToRoot true, the layout's views become children of this view, so each call
        // adds another set; here the constructor makes the one call.
        root = LayoutInflater.from(getContext()).inflate(R.layout.item_luck, this, true);
        reportButton = (ImageView) root.findViewById(R.id.report_btn);
        headerImage = (CircleImageView) root.findViewById(R.id.header_img);
        nickText = (TextView) root.findViewById(R.id.nick_txt);
        ageText = (TextView) root.findViewById(R.id.age_txt);
        constellationText = (TextView) root.findViewById(R.id.constellation_txt);
        levelText = (TextView) root.findViewById(R.id.level_txt);
        signText = (TextView) root.findViewById(R.id.sign_txt);
        sexIcon = (ImageView) root.findViewById(R.id.img_sex);
        sexBackground = (RoundLayout) root.findViewById(R.id.sex_bg);
        reportButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onReportClicked();
            }
        });
        setData(user);

        headerImage.setOnClickListener(this);
    }


    /**
     * Without a listener the report tap does nothing.
     */
    public void onReportClicked(){
        if (listener != null){
            listener.onUserClick(user.getUserId());
        }
    }


    public User getUser(){
        return user;
    }

    @Override
    public void onClick(View v) {
        // Only the avatar registers this listener. The cast throws ClassCastException unless the
        // view's context is a BaseActivity.
        if (v.getId() == R.id.header_img){
            ((BaseActivity)getContext()).doWork(new UserInfoRequest(user.getUserId()));
        }
    }



    public class UserInfoRequest extends BaseHttpWork{

        public long userId;

        public UserInfoRequest(long userId){
            this.userId = userId;
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            User user = User.parseFromJson(response.getData());
            // Responses for any other user are ignored. The unparsed response data is passed to
            // UserInfoActivity under the key "user".
            if (user.getUserId() == userId){
                Intent intent = new Intent(LuckItemView.this.getContext(), UserInfoActivity.class);
                intent.putExtra("user", response.getData());
                LuckItemView.this.getContext().startActivity(intent);
            }
        }

        @Override
        public void onError2(Error error) throws Exception {
            // Failures only show the server's message as a toast.
            ToastUtils.show(error.getMessage());
        }

        @Override
        public Request createRequest() throws Exception {
            // A GET request carrying the session token, the signed-in user's id and the viewed
            // user's id as parameters.
            GetRequest request = OkGo.get(ApiUrls.userInfoUrl);
            request.params("token", AppPrefs.getInstance().getToken());
            request.params("userId", AppPrefs.getInstance().getUser().getUserId());
            request.params("toUserId", userId);
            return request;
        }
    }

}

/*
 * Shows one menu row with an icon and title taken from a SelfItem, and on tap opens whatever the
 * item's jump type and target point to. setData must run before any click, because it stores the
 * item that onClick reads and also decides whether the row is shown at all. Jump type 1 opens an
 * in-app web page, 2 hands the target to an outside app through a chooser, and 3 maps a fixed key
 * to a native screen. Both setData and onClick read the current user from AppPrefs when they run,
 * so a change to that user shows only after the next bind or tap.
 */
package app.ui.self;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.activity.AboutActivity;
import com.fenlatix.livechat.activity.BindPhoneActivity;
import com.fenlatix.livechat.activity.BlacklistActivity;
import com.fenlatix.livechat.activity.CertificationActivity;
import com.fenlatix.livechat.activity.ChargeSettingActivity;
import com.fenlatix.livechat.activity.FeedbackActivity;
import com.fenlatix.livechat.activity.NotifySettingActivity;
import com.fenlatix.livechat.activity.SettingActivity;
import com.fenlatix.livechat.activity.Web2Activity;
import com.fenlatix.livechat.activity.WebActivity;
import com.fenlatix.livechat.application.BaseApplication;
import com.fenlatix.livechat.bean.SelfItem;
import app.config.AppPrefs;
import app.config.EnumTypes;
import app.util.LogUtil;
import app.image.AvatarLoader;
import app.image.ToastUtils;

public class SelfItemView extends RelativeLayout implements View.OnClickListener {

    public Context context;
    public View rootView;//主布局View
    public RelativeLayout itemLayout;
    public ImageView icon;//图标
    public TextView title;//名称
    /**
     * Set by setData and null until then, so a tap before binding fails at item.getJumpType().
     */
    public SelfItem item;

    public SelfItemView(Context context) {
        super(context);
        initView(context);
    }

    public void initView(Context context) {
        this.context = context;
        // Inflating with attachToRoot true returns this view itself, so rootView is this and the
        // layout's children are added under it.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_self_item, this, true);

        itemLayout = (RelativeLayout) rootView.findViewById(R.id.item_view);

        icon = (ImageView) rootView.findViewById(R.id.img);
        title = (TextView) rootView.findViewById(R.id.title_txt);

        // Only the inner item_view listens for taps, so the click area is that child rather than
        // the whole row.
        itemLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        LogUtil.logError("跳转：jumpType=" + item.getJumpType() + " jumpTo=" + item.getJumpTo());

        // Jump types other than 1, 2 and 3 match no case, and a tap then does nothing.
        switch (item.getJumpType()) {
            case 1: {
                //web
                if (item.getJumpTo().contains("myProfit") || item.getJumpTo().contains("myAccount") || item.getJumpTo().contains("invite")) {
                    // Targets containing myProfit, myAccount or invite get session and app values
                    // added as query parameters and open in Web2Activity. For example, a target
                    // ending in myAccount for user id 42 becomes that target plus
                    // ?userId=42&token=…&type=1&os=…&version=…&packId=1&channel=….
                    Intent intent = new Intent(getContext(), Web2Activity.class);
                    String url = item.getJumpTo().toString();
                    url += "?userId=" + AppPrefs.getInstance().getUser().getUserId() + "&token=" + AppPrefs.getInstance().getToken() + "&type=1&os=" + BaseApplication.getAppInfo().getOs() + "&version=" + BaseApplication.getAppInfo().getVersion() + "&packId=1&channel=" + BaseApplication.getAppInfo().getChannel();
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                } else {
                    // Any other web target opens unchanged in WebActivity, with the item name
                    // passed as the page title.
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("url", item.getJumpTo());
                    intent.putExtra("title", item.getName());
                    context.startActivity(intent);
                }
            }
            break;
            case 2: {
                //浏览器
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                // Uri.parse does not check the target; a target that no app can open is caught by
                // the resolveActivity check below.
                Uri content_url = Uri.parse(item.getJumpTo());
                intent.setData(content_url);
                // resolveActivity returns null when no installed activity handles ACTION_VIEW for
                // this Uri. In that case a toast is shown instead of starting an activity that
                // would throw ActivityNotFoundException.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    LogUtil.logError("componentName = " + intent.resolveActivity(context.getPackageManager()).getClassName());
                    // The chooser makes the user pick a handler each time rather than going
                    // straight to a default app.
                    context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.choose_browser)));
                } else {
                    ToastUtils.show(R.string.please_download_browser);
                }
            }
            break;
            case 3: {
                Intent intent = null;
                //native
                switch (item.getJumpTo()) {
                    case "tuisong"://推送
                    {
                        intent = new Intent(context, NotifySettingActivity.class);
                    }
                    break;
                    case "shezhi"://设置
                    {
                        intent = new Intent(context, SettingActivity.class);
                    }
                    break;
                    case "bangding"://绑定账号
                    {
                        intent = new Intent(context, BindPhoneActivity.class);
                    }
                    break;
                    case "shoufei"://收费
                    {
                        intent = new Intent(context, ChargeSettingActivity.class);
                    }
                    break;
                    case "renzheng"://认证
                    {
                        // Certification is offered only when the user's sex equals the FEMAN id;
                        // any other value only shows a toast.
                        if (AppPrefs.getInstance().getUser().getSex() == EnumTypes.Gender.FEMAN.getId()) {//男不可用
                            if (AppPrefs.getInstance().getUser().getAuth() == 0) {//审核状态：0每状态1审核中2审核通过
                                // With auth 0, a face that still equals the fixed default image
                                // URL blocks certification: the toast shows and the method returns
                                // before any activity starts.
                                if (AppPrefs.getInstance().getUser().getFace().equals("http://images.example/image/default_face.jpg")) {
                                    ToastUtils.show(R.string.upload_header_before);
                                    return;
                                }
                                intent = new Intent(context, CertificationActivity.class);
                            } else if (AppPrefs.getInstance().getUser().getAuth() == 1) {
                                ToastUtils.show(R.string.applying);
                            } else {
                                ToastUtils.show(R.string.applied);
                            }
                        } else {
                            ToastUtils.show(R.string.not_need_apply);
                        }
                    }
                    break;
                    case "fankui"://意见反馈
                    {
                        intent = new Intent(context, FeedbackActivity.class);
                    }
                    break;
                    case "heimingdan"://黑名单
                    {
                        intent = new Intent(context, BlacklistActivity.class);
                    }
                    break;
                    case "guanyu"://关于
                    {
                        intent = new Intent(context, AboutActivity.class);
                    }
                    break;
                }
                // intent is null for unknown keys and for every certification path that ends in a
                // toast.
                if (intent != null) {
                    context.startActivity(intent);
                }
            }
            break;
        }
    }

    /**
     * 设置信息
     *
     * @param item
     */
    public void setData(SelfItem item) {
        // Can be called again to rebind the view; the icon is loaded by AvatarLoader from the
        // item's URL.
        title.setText(item.getName());
        AvatarLoader.loadUrl(getContext(), item.getIconUrl(), icon);
        this.item = item;

        //认证：认证未通过时显示，认证通过隐藏
        if (item.getJumpType() == 3) {
            // Only native items change visibility here. For other jump types, and for keys not
            // listed, the row keeps the visibility it already had, so a reused view is not reset.
            switch (item.getJumpTo()) {
                case "tuisong"://推送
                {
                    setVisibility(VISIBLE);
                }
                break;
                case "shezhi"://设置
                {
                    setVisibility(VISIBLE);
                }
                break;
                // The bind row shows only while AppPrefs holds an empty session key; once a key is
                // stored, the next setData hides it.
                case "bangding"://绑定账号
                {
                    //sessionKey为空时显示
                    if (TextUtils.isEmpty(AppPrefs.getInstance().getSessionKey())) {
                        setVisibility(VISIBLE);
                    } else {
                        setVisibility(GONE);
                    }
                }
                break;
                case "shoufei"://收费
                {
                    // The charge row shows only when sex is not 1 and auth is 2; every other
                    // combination hides it.
                    if (AppPrefs.getInstance().getUser().getSex() != 1) {
                        if (AppPrefs.getInstance().getUser().getAuth() == 2) {//认证通过
                            setVisibility(VISIBLE);
                        } else {
                            setVisibility(GONE);
                        }
                    } else {
                        setVisibility(GONE);
                    }
                }
                break;
                case "renzheng"://认证
                {
                    // Auth 2 hides the certification row. 0, 1 or any other value keeps it
                    // visible, and onClick then explains the state with a toast.
                    if (AppPrefs.getInstance().getUser().getAuth() == 2) {//认证通过
                        setVisibility(GONE);
                    } else {
                        setVisibility(VISIBLE);
                    }
                }
                break;
                case "fankui"://意见反馈
                {
                    setVisibility(VISIBLE);
                }
                break;
                case "heimingdan"://黑名单
                {
                    setVisibility(VISIBLE);
                }
                break;
                case "guanyu"://关于
                {
                    setVisibility(VISIBLE);
                }
                break;
            }
        }
    }
}

/*
 * Shows the about screen with the app's version name and handles taps on its rows and logo. The
 * views fetched with the extra true argument are the ones that initWeightClick switches on. The
 * rate row opens the store page for this package. The agreement and privacy rows open WebActivity.
 * The upgrade row sends a request whose response either reports that the app is up to date or
 * offers a download through a confirm dialog.
 */
package com.fenlatix.livechat.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.Upgrade;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.views.TopBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;

import app.base.BaseActivity;
import app.base.BaseHttpWork;
import app.config.ApiUrls;
import app.dialog.DialogUtils;
import app.image.ToastUtils;
import app.util.AppInfo;
import app.util.TimeFormatUtil;

public class AboutActivity extends BaseActivity {

    public RelativeLayout praiseButton;
    public TopBar topBar;
    public RelativeLayout upgradeButton;
    public TextView versionText;

    public int logoClickCount = 0;
    public ImageView logoView;

    @Override
    public void initWeight() {
        topBar = getView(R.id.topbar);
        versionText = getView(R.id.version_txt);
        praiseButton = getView(R.id.praise_btn, true);
        upgradeButton = getView(R.id.upgrade_btn, true);
        // The results are not kept; these views are fetched with true only so that their ids reach
        // initWeightClick.
        getView(R.id.protocol_txt, true);
        getView(R.id.policy_txt, true);
        logoView = getView(R.id.logo, true);

    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_about);
    }

    @Override
    public void initData() {
        topBar.setAttachActiviy(this);
        // The version name from AppInfo fills the placeholder in the R.string.version text.
        versionText.setText(TimeFormatUtil.formatPlaceholders(this.getString(R.string.version),
                AppInfo.getInstance().getVersionName(this)));
    }

    @Override
    public void initWeightClick(View v) {
        switch (v.getId()) {
            case R.id.praise_btn:
                try {
                    // A market: URI needs an installed store app. If none can handle it,
                    // startActivity throws, and the catch shows a toast instead of crashing.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.showToast("您的手机未安装应用市场");
                    e.printStackTrace();
                }

                break;

            case R.id.upgrade_btn:
                doWork(new UpgradeCallback());
                break;

            case R.id.protocol_txt:
                // The page address and heading are passed as the extras "url" and "title". The
                // privacy branch below reuses this same local variable.
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", "http://static.appsite.example/page/user_agreement.html");
                intent.putExtra("title", "用户协议");
                startActivity(intent);
                break;

            case R.id.policy_txt:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", "http://static.appsite.example/page/privacy_policy.html");
                intent.putExtra("title", "隐私政策");
                startActivity(intent);
                break;

            case R.id.logo:
                // The tap count lives in the logo's tag rather than a field. The first tap sets it
                // to 1 and later taps add 1. On the tenth tap the count reaches 10, so a toast
                // appears and the count resets to 1. Because of that reset, each later toast needs
                // nine more taps (2 through 10).
                if (this.logoView.getTag() == null) {
                    this.logoView.setTag(1);
                } else {
                    this.logoView.setTag(
                            ((Integer) this.logoView.getTag()).intValue() + 1
                    );
                }

                if (
                        (Integer) this.logoView.getTag() >= 10
                ) {
                    ToastUtils.showToast("xiaomi_1");
                    this.logoView.setTag(1);
                }
                break;
        }
    }

    /**
     * Performs the upgrade check against ApiUrls.CHECK_UPGRADE when started by doWork from the
     * upgrade row.
     */
    public class UpgradeCallback extends BaseHttpWork {

        @Override
        public Request createRequest() throws Exception {
            return OkGo.<ApiResponse>get(ApiUrls.CHECK_UPGRADE);
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            // Absent or empty data means there is nothing newer, so the already-newest message is
            // shown and nothing is parsed.
            if (response.getData() == null || TextUtils.isEmpty(response.getData())) {
                ToastUtils.showToastRes(R.string.already_newest);
                return;
            }
            Upgrade upgrade = Upgrade.parseFromJson(response.getData());
            // A version without a download URL is treated the same as no upgrade.
            if (!TextUtils.isEmpty(upgrade.getDownUrl())) {
                // Captured as final so that the dialog's click listener can use it after
                // onResponse returns.
                final String downUrl = upgrade.getDownUrl();
                DialogUtils.showConfirmDialog(
                        AboutActivity.this,
                        "提示",
                        "当前有新版本" + upgrade.getName(),
                        "取消",
                        null,
                        null,
                        "更新",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(downUrl));

                                // Checks that some activity can open the URL before starting the
                                // chooser. This avoids an exception on devices with no browser.
                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(Intent.createChooser(intent, "请选择浏览器"));
                                } else {
                                    ToastUtils.showToast("未安装浏览器，无法下载");
                                }
                            }
                        },
                        null,
                        false
                );
            } else {
                ToastUtils.showToastRes(R.string.already_newest);
            }
        }

        @Override
        public void onError2(com.fenlatix.livechat.bean.common.Error error) throws Exception {
            // The server's error message is shown as is.
            ToastUtils.showToast(error.getMessage());
        }
    }
}

/*
 * Tests of the launcher's sign-in paths: a saved token, an expired token, QQ, and WeChat, both the
 * SDK callback into WXEntryActivity and the register event. The WeChat side is simulated twice
 * over. wechatAnswers builds an auth response and sends it through the SDK channel, as the WeChat
 * app would. wechatServer installs an OkHttp interceptor on OkGo's client that answers requests
 * for api.weixin.qq.com and passes every other request through. Results are read back from
 * AppPrefs, TIMManager and the intents started on the way.
 */
package com.fenlatix.livechat.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.TestSupport;
import com.fenlatix.livechat.activity.HomeActivity;
import com.fenlatix.livechat.activity.LoginTypeActivity;
import com.fenlatix.livechat.activity.SexActivity;
import com.fenlatix.livechat.bean.User;
import com.fenlatix.livechat.wxapi.WXEntryActivity;
import com.tencent.imsdk.TIMManager;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.base.EventBus;
import app.config.AppPrefs;
import app.config.EnumTypes;
import app.model.WeChatRegisterEvent;
import app.util.JsonUtil;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.ResponseBody;

import static com.fenlatix.livechat.TestSupport.click;
import static com.fenlatix.livechat.TestSupport.lastToast;
import static com.fenlatix.livechat.TestSupport.nextStarted;
import static com.fenlatix.livechat.TestSupport.waitStarted;
import static com.fenlatix.livechat.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void savedTokenLogsInAtLaunch() {
        // Logging in stores a user with a valid token, and the relaunch must use that token alone.
        TestSupport.login("13800000003", "123456");
        String imId = AppPrefs.getInstance().getUser().getImId();
        TestSupport.launch();
        waitStarted(HomeActivity.class);
        assertEquals(imId, TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void expiredTokenStaysOnTheLauncher() {
        TestSupport.login("13800000003", "123456");
        User u = AppPrefs.getInstance().getUser();
        // The stored token is replaced with "expired", which the server rejects at launch.
        u.token = "expired";
        AppPrefs.getInstance().setUser(JsonUtil.toJson(u));
        LoginTypeActivity a = TestSupport.launch();
        waitUntil(() -> "登录已失效，请重新登录".equals(lastToast()));
        // Every intent started so far is drained, and none of them may be HomeActivity.
        for (Intent i; (i = nextStarted()) != null; ) assertNotEquals(HomeActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(View.VISIBLE, a.phoneButton.getVisibility());
        assertNull(TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void qqSignInReachesHome() {
        // The property supplies the QQ openid in place of a real QQ sign-in; finally clears it for
        // later tests.
        System.setProperty("livechat.qq.openid", "qq8000001");
        try {
            click(TestSupport.launch(), R.id.qq_btn);
            waitStarted(HomeActivity.class);
        } finally {
            System.clearProperty("livechat.qq.openid");
        }
        assertEquals("QQ000001", AppPrefs.getInstance().getUser().getNick());
        assertEquals(AppPrefs.getInstance().getUser().getImId(), TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void wechatWithoutTheAppShowsNotInstalled() {
        LoginTypeActivity a = TestSupport.launch();
        // With no WeChat app present, the click shows not_install_wechat at once, with no wait.
        click(a, R.id.wechat_btn);
        assertEquals(a.getString(R.string.not_install_wechat), lastToast());
    }

    /** WeChat's part: it answers the auth request through the SDK channel, which starts WXEntryActivity. */
    private static WXEntryActivity wechatAnswers(int errCode, String code) {
        // The response's errCode and code are what WXEntryActivity receives from the SDK.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle b = new Bundle();
        resp.toBundle(b);
        b.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        // The target package is the app itself, and the content marks the message as a response,
        // so it arrives at this app's WXEntryActivity.
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = b;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        return Robolectric.buildActivity(WXEntryActivity.class, waitStarted(WXEntryActivity.class)).setup().get();
    }

    /** WeChat's OAuth server for these tests: the code "bad" is refused, any other code names its own user. */
    private static void wechatServer() {
        // The client is replaced by a copy with the interceptor added, and the copy stays in place
        // for the rest of the test.
        OkGo.getInstance().setOkHttpClient(OkGo.getInstance().getOkHttpClient().newBuilder().addInterceptor(chain -> {
            HttpUrl url = chain.request().url();
            // Any other host goes on to the real chain, meaning the test server.
            if (!url.host().equals("api.weixin.qq.com")) return chain.proceed(chain.request());
            // The token request carries code. The user-info request carries only access_token,
            // which is "t" plus the code, so substring(1) recovers the code: code 123 gives
            // access_token t123, and the info reply then names openid o123, unionid u123 and
            // nickname 微信123.
            String code = url.queryParameter("code"), user = code == null ? url.queryParameter("access_token").substring(1) : code;
            String body = "bad".equals(code) ? "{\"errcode\":40029,\"errmsg\":\"invalid code\"}"
                    : code != null ? "{\"access_token\":\"t" + code + "\",\"openid\":\"o" + code + "\",\"unionid\":\"u" + code + "\"}"
                    : "{\"openid\":\"o" + user + "\",\"unionid\":\"u" + user + "\",\"nickname\":\"微信" + user + "\"}";
            // Every reply is HTTP 200, so a refusal shows up only in the JSON body.
            return new okhttp3.Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(body, MediaType.get("application/json"))).build();
        }).build());
    }

    @Test
    public void wechatErrorCallbackShowsLoginFail() {
        TestSupport.launch();
        // errCode -2 with no code must end in a failure toast that carries the code, and must
        // close the activity.
        WXEntryActivity w = wechatAnswers(-2, null);
        assertEquals("微信登录失败：-2", lastToast());
        assertTrue(w.isFinishing());
    }

    @Test
    public void wechatSignInRegistersThenLogsInAsTheWeChatUser() {
        TestSupport.launch();
        wechatServer();
        // nanoTime makes the code, and so the WeChat user, new on every run against the shared
        // server.
        String code = "" + System.nanoTime();
        wechatAnswers(0, code);
        Intent sex = waitStarted(SexActivity.class);
        // The unionid and nickname from the info reply reach the sex screen as extras.
        assertEquals("u" + code, sex.getStringExtra("wx_unionid"));
        assertEquals("微信" + code, sex.getStringExtra("nick"));
        click(Robolectric.buildActivity(SexActivity.class, sex).setup().get(), R.id.boy_btn);
        waitStarted(HomeActivity.class);
        long id = AppPrefs.getInstance().getUser().getUserId();

        // the same WeChat user signs in again: its own account, not a new one
        wechatAnswers(0, code);
        waitStarted(HomeActivity.class);
        // The second sign-in must land on the user id created the first time.
        assertEquals(id, AppPrefs.getInstance().getUser().getUserId());

        // a refused code is an error reply: a failure toast, and the stored token stays
        WXEntryActivity w = wechatAnswers(0, "bad");
        waitUntil(() -> w.getString(R.string.get_secret_code_fail).equals(lastToast()));
        assertTrue(w.isFinishing());
        // The access info saved by the first sign-in, token "t" plus the code, outlasts the
        // refused attempt.
        assertEquals("t" + code, AppPrefs.getInstance().getWxAccessInfo().getAccess_token());
    }

    @Test
    public void wechatRegistrationEventOpensSexAndRegisters() {
        TestSupport.launch();
        // The event's strings become the new account, and "ab0010" is the nick expected at the
        // end.
        EventBus.post(new WeChatRegisterEvent("ab0010", "ab0010"));
        Intent sex = waitStarted(SexActivity.class);
        while (nextStarted() != null) ; // launchers of earlier tests in this JVM are subscribed too
        // The sex screen is told that this registration is a WeChat one.
        assertEquals(EnumTypes.LoginType.WECHAT, sex.getSerializableExtra("register_type"));
        click(Robolectric.buildActivity(SexActivity.class, sex).setup().get(), R.id.boy_btn);
        waitStarted(HomeActivity.class);
        assertEquals("ab0010", AppPrefs.getInstance().getUser().getNick());
    }
}

/*
 * Listens on the app's event bus for server payloads and shows the server's error as a toast,
 * preferring a localized string resource over the raw message. It registers itself when
 * constructed, so a caller must call unregister when done to stop receiving events.
 */
package app.chat.tcp;

import android.content.Context;

import app.base.EventBus;
import app.base.JsonPayload;
import app.base.JsonResult;
import app.util.JsonUtil;
import app.image.ToastUtils;

import com.google.gson.JsonObject;

import org.greenrobot.eventbus.Subscribe;

public class EventReceiver {

    public String tag = "BaseScoketReceiver";
    public Context context;
    public JsonObject json;

    public EventReceiver(Context context) {
        this.context = context;
        //注册eventbus
        EventBus.register(this);
    }

    public void unregister() {
        EventBus.unregister(this);
    }

    @Subscribe
    public void onEvent(JsonPayload result) {
        json = JsonUtil.parseObject(result.getObject().get("content").getAsString());

        // 优先显示本地化的错误文字
        int strId = context.getResources().getIdentifier("error_code_"+json.get("errId").getAsInt(), "string", context.getPackageName());
        // getIdentifier returns 0 when no resource matches; for example, errId 7 looks up the
        // string error_code_7 and falls back to errMsg if that resource is absent.
        if(strId != 0){
            ToastUtils.show(context,strId);
        }else{
            ToastUtils.showText(context, json.get("errMsg").toString());
        }


        switch (json.get("errId").getAsInt()) {
            case 0:
                break;
            case 1:
                break;
        }
    }

    @Subscribe
    public void onEvent(JsonResult result) {
        if (result.getCode() == 0) {

        }
    }
}

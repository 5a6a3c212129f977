/*
 * Runs one HTTP call for a subclass: createRequest builds the request, and start adds the shared
 * device and app parameters, executes the request with OkGo and turns the outcome into onResponse
 * or onError2. Each outcome also sends message 1 for success or 2 for failure to the handler given
 * to start, which the calling screen uses to hide its loading bar. Server status 1 means success;
 * any other status becomes an Error carrying that status and message.
 */
package app.base;

import android.os.Handler;
import android.text.TextUtils;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.application.BaseApplication;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.bean.common.Error;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import app.model.LogoutEvent;
import app.util.LogUtil;
import app.image.ToastUtils;

public class BaseHttpWork extends BaseWork {

    public Handler handler;

    @Override
    public void start(Handler workHandler) {
        try {
            // Stored before the request is built so every failure path below, including the outer
            // catch, can signal the handler.
            this.handler = workHandler;

            Request request = createRequest();

            // These six parameters come from BaseApplication's common request and are added to
            // every request, after the subclass's own.
            request.params("os", BaseApplication.getCommonRequest().getOs());
            request.params("version", BaseApplication.getCommonRequest().getVersion());
            request.params("packId", BaseApplication.getCommonRequest().getPackId());
            request.params("channel", BaseApplication.getCommonRequest().getChannel());
            request.params("deviceName", BaseApplication.getCommonRequest().getDeviceName());
            request.params("deviceId", BaseApplication.getCommonRequest().getDeviceId());

            if (request != null) {
                request.execute(new StringCallback() {

                    @Override
                    public void onError(Response<String> response) {
                        try {
                            LogUtil.logError("BaseHttpWork","http work fail: code = "+response.code()+" , message = "+response.message());
                            handler.sendEmptyMessage(2);
                            Error error = new Error();
                            // Transport failures use code -9999 so handlers can tell them apart
                            // from server statuses; an empty message falls back to the default
                            // text.
                            error.setCode(-9999);
                            error.setMessage(TextUtils.isEmpty(response.message()) ? "未知错误" : response.message());
                            onError2(error);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        LogUtil.logError("BaseHttpWork","url: "+request.getUrl());
                    }
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.logError("BaseHttpWork","http work suc");
                        try {
                            ApiResponse apiResponse = ApiResponse.parseFromJson(response.body());
                            if (apiResponse.getStatus() == 1) {
                                handler.sendEmptyMessage(1);

                                //解析结果
                                onResponse(apiResponse);

                            } else {
                                handler.sendEmptyMessage(2);

                                //解析错误
                                onError2(new Error(apiResponse.getStatus(),apiResponse.getErrMsg()));

                                // Status -1 also posts LogoutEvent, after onError2 has run.
                                if (apiResponse.getStatus() == -1) {
                                    LogUtil.logError("666666666666666666666666");
                                    EventBus.post(new LogoutEvent());
                                }
                            }

                        } catch (Exception e) {
                            // Reached when parsing the body, onResponse or onError2 throws;
                            // message 2 may follow a message 1 already sent, which only hides the
                            // bar again. The fallback Error uses -9998, and if its handler throws
                            // too, a toast is shown.
                            e.printStackTrace();

                            handler.sendEmptyMessage(2);
                            try {
                                onError2(new Error(-9998,"未知错误"));
                            } catch (Exception e1) {
                                ToastUtils.show(R.string.unknown_err);
                                e1.printStackTrace();
                            }
                        }
                    }

                });
            } else {
                handler.sendEmptyMessage(2);
            }
        } catch (Exception e) {
            // Any exception from createRequest, including a null request failing at the first
            // params call, ends here with only message 2 sent.
            handler.sendEmptyMessage(2);
            e.printStackTrace();
        }
    }

    /**
     * Subclasses override this to build the request; the default returns null.
     */
    public Request createRequest() throws Exception{
        return null;
    }
}

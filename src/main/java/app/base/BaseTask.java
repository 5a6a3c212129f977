package app.base;

import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.bean.common.Error;
import com.lzy.okgo.request.base.Request;

/**
 * An HTTP work written with buildRequest / onSuccess / onFailure instead of createRequest /
 * onResponse / onError2.
 */
public class BaseTask extends BaseHttpWork {

    @Override
    public Request createRequest() throws Exception {
        return buildRequest();
    }

    @Override
    public void onResponse(ApiResponse response) throws Exception {
        onSuccess(response);
    }

    @Override
    public void onError2(Error error) throws Exception {
        onFailure(error);
    }

    public Request buildRequest() throws Exception {
        return null;
    }

    public void onSuccess(ApiResponse response) throws Exception {
    }

    public void onFailure(Error error) throws Exception {
    }
}

package app.base;

import android.content.Context;
import android.os.Handler;

import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.bean.common.Error;

/**
 * A unit of work run by a screen (doWork). It reports to the screen's handler and then calls
 * onResponse or onError2; onError2 hands on to onError unless overridden.
 */
public class BaseWork {

    /** Starts the work; results go to handler. */
    public void start(Handler handler) {
    }

    public void start(Context context, Handler handler) {
        start(handler);
    }

    public void onResponse(ApiResponse response) throws Exception {
    }

    public void onError2(Error error) throws Exception {
        onError(error);
    }

    public void onError(Error error) throws Exception {
    }
}

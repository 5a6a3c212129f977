// Stand-in for the TRTC SDK's com.tencent.trtc.TRTCCloudListener: room events, delivered on the main thread.
package com.tencent.trtc;

import android.os.Bundle;

public abstract class TRTCCloudListener {
    /** elapsed >= 0: ms taken to enter; < 0: the error code of a failed entry. */
    public void onEnterRoom(long elapsed) {
    }

    public void onExitRoom(int reason) {
    }

    public void onError(int errCode, String errMsg, Bundle extraInfo) {
    }

    public void onRemoteUserEnterRoom(String userId) {
    }

    public void onRemoteUserLeaveRoom(String userId, int reason) {
    }

    public void onUserExit(String userId, int reason) {
    }

    public void onUserVideoAvailable(String userId, boolean available) {
    }

    /** userId null means the local camera. */
    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
    }
}

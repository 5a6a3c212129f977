// Stand-in for the TRTC SDK's com.tencent.trtc.TRTCCloud: no media; an in-process room registry keyed by roomId, so
// entering, leaving and turning the camera on/off reach the other members' listeners (on the main thread) as TRTC does.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class TRTCCloud {
    private static final int ERR_ROOM_ENTER_FAIL = -3301;
    private static final Map<Integer, List<TRTCCloud>> rooms = new HashMap<>();
    private static TRTCCloud shared;

    private final Handler main = new Handler(Looper.getMainLooper());
    private TRTCCloudListener listener;
    private String userId;
    private int roomId;
    private boolean inRoom;
    private boolean previewing;
    private boolean frontCamera;
    private boolean audioOn;
    private boolean remoteAudioMuted;
    private boolean customCapture;
    private TRTCCloudDef.TRTCVideoEncParam encParam;
    private int localFillMode;
    private int localRotation;
    private TXCloudVideoView localView;
    private final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    private final Map<String, Integer> remoteFillModes = new HashMap<>();

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (shared == null) shared = new TRTCCloud();
        return shared;
    }

    public static synchronized void destroySharedInstance() {
        if (shared != null) shared.exitRoom();
        shared = null;
    }

    /** Another participant in this process (TRTC's sub cloud). */
    public TRTCCloud createSubCloud() {
        return new TRTCCloud();
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void enableCustomVideoCapture(boolean enable) {
        customCapture = enable;
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        encParam = param;
    }

    public void setLocalViewFillMode(int mode) {
        localFillMode = mode;
    }

    public void setLocalViewRotation(int rotation) {
        localRotation = rotation;
    }

    public void startLocalAudio() {
        audioOn = true;
    }

    public void stopLocalAudio() {
        audioOn = false;
    }

    public void muteAllRemoteAudio(boolean mute) {
        remoteAudioMuted = mute;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    /**
     * sdkAppId and userSig are never checked here, so any signature enters the room, while TRTC
     * refuses entry with an invalid userSig.
     */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        long start = SystemClock.elapsedRealtime();
        if (inRoom) exitRoom();
        if (params == null || TextUtils.isEmpty(params.userId) || params.roomId == 0) {
            deliver(l -> l.onError(ERR_ROOM_ENTER_FAIL, "enter room failed: userId and roomId are required", null));
            deliver(l -> l.onEnterRoom(ERR_ROOM_ENTER_FAIL));
            return;
        }
        userId = params.userId;
        roomId = params.roomId;
        List<TRTCCloud> others;
        synchronized (rooms) {
            if (!rooms.containsKey(roomId)) rooms.put(roomId, new ArrayList<>());
            others = new ArrayList<>(rooms.get(roomId));
            rooms.get(roomId).add(this);
        }
        inRoom = true;
        final long elapsed = SystemClock.elapsedRealtime() - start;
        // Entry takes no measurable time here, so elapsed is often 0, while TRTC reports a
        // successful entry as a time above 0.
        deliver(l -> l.onEnterRoom(elapsed));
        for (TRTCCloud other : others) {
            final String otherId = other.userId;
            deliver(l -> l.onRemoteUserEnterRoom(otherId));
            if (other.previewing) deliver(l -> l.onUserVideoAvailable(otherId, true));
            other.deliver(l -> l.onRemoteUserEnterRoom(params.userId));
            if (previewing) other.deliver(l -> l.onUserVideoAvailable(params.userId, true));
        }
    }

    public void exitRoom() {
        if (!inRoom) return;
        inRoom = false;
        final String me = userId;
        for (TRTCCloud other : othersInRoom()) {
            other.deliver(l -> l.onRemoteUserLeaveRoom(me, 0));
            other.deliver(l -> l.onUserExit(me, 0));
        }
        synchronized (rooms) {
            rooms.get(roomId).remove(this);
            if (rooms.get(roomId).isEmpty()) rooms.remove(roomId);
        }
        deliver(l -> l.onExitRoom(0));
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        this.frontCamera = frontCamera;
        localView = view;
        if (previewing) return;
        previewing = true;
        // The first local frame is reported at once with the view's current size (0 before
        // layout), not with the camera frame's size as TRTC does.
        deliver(l -> l.onFirstVideoFrame(null, 0, view.getWidth(), view.getHeight()));
        final String me = userId;
        if (inRoom) for (TRTCCloud other : othersInRoom()) other.deliver(l -> l.onUserVideoAvailable(me, true));
    }

    public void stopLocalPreview() {
        localView = null;
        if (!previewing) return;
        previewing = false;
        final String me = userId;
        if (inRoom) for (TRTCCloud other : othersInRoom()) other.deliver(l -> l.onUserVideoAvailable(me, false));
    }

    public void setRemoteViewFillMode(String userId, int mode) {
        remoteFillModes.put(userId, mode);
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
        // The view is only remembered: nothing is drawn into it and no onFirstVideoFrame follows,
        // whereas TRTC renders the remote video there and reports its first frame.
        remoteViews.put(userId, view);
    }

    public void stopRemoteView(String userId) {
        remoteViews.remove(userId);
    }

    /** Sub streams (screen sharing) are never published here, so there is nothing to stop. */
    public void stopRemoteSubStreamView(String userId) {
    }

    private List<TRTCCloud> othersInRoom() {
        synchronized (rooms) {
            List<TRTCCloud> list = new ArrayList<>();
            if (rooms.containsKey(roomId)) list.addAll(rooms.get(roomId));
            list.remove(this);
            return list;
        }
    }

    /** Posts an event to the main thread; it goes to the listener set at that time, if any. */
    private void deliver(Consumer<TRTCCloudListener> event) {
        main.post(() -> {
            if (listener != null) event.accept(listener);
        });
    }
}

/*
 * A RelativeLayout that, in every constructor, inflates the video view layout into itself and
 * keeps its loading progress bar. Room number, target player id and a PlayerEventListener are kept
 * in fields through setters; playUrl and playType are public fields without setters. The listener
 * interface carries push events as an int code with a Bundle, and network status as a Bundle.
 */
package app.ui.self;

import android.support.annotation.Nullable;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fenlatix.livechat.R;

public class VideoPlayerView extends RelativeLayout {

    public long roomNum;
    public String playUrl;
    public int playType;
    public View rootView;
    public long toPlayerId;
    public ProgressBar loadingBar;

    public VideoPlayerView(Context context) {
        super(context);
        initView(context);
    }

    public void initView(Context context) {
        // With attachToRoot true, inflate returns the root it attached to, so rootView is this
        // view itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.other_view_video, this, true);
        loadingBar = (ProgressBar)rootView.findViewById(R.id.loading);
    }
    public VideoPlayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoPlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public interface PlayerEventListener{
        void onPushEvent(int event, Bundle param);
        void onNetStatus(Bundle status);
    }

    public PlayerEventListener callBack;
    public void setCallBack(PlayerEventListener listener) {
        callBack = listener;
    }

    public void setRoomNum(long roomNum) {
        this.roomNum = roomNum;
    }

    public void setToPlayerId(long playerId) {
        this.toPlayerId = playerId;
    }
}

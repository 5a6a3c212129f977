/*
 * Plays one video in a VideoView and repeats it in a loop. The path comes from the "videoPath"
 * extra: a value starting with "http" is looked up by file name in the app's video directory and
 * downloaded if it is missing, and any other value is opened as a local file. loopVideo attaches
 * the listeners that restart playback. The top bar's right button returns result code 20 with
 * empty paths.
 */
package com.fenlatix.livechat.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import android.widget.VideoView;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.views.TopBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.tencent.qcloud.tim.uikit.utils.TUIKitConstants;

import app.base.BaseActivity;
import app.config.AppConfig;
import app.util.LogUtil;

import java.io.File;

public class VideoPlayActivity extends BaseActivity implements TopBar.TopBarListener {

    public TopBar topBar;
    public VideoView videoView;

    /**
     * Makes sure a playback error shows its toast only once, even if the player reports several
     * errors.
     */
    public boolean canPlay  = true;
    @Override
    public void initData() {
        topBar.setTopbarButtonOnClickListener(this);
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if(canPlay) {
                    canPlay  = false;
                    Toast.makeText(VideoPlayActivity.this,"播放该视频异常",Toast.LENGTH_SHORT).show();
                }

                // Returning true marks the error as handled, so VideoView does not show its own
                // error dialog.
                return true;
            }
        });
        String videoPath = getIntent().getStringExtra("videoPath");
        // Only a path that begins with "http" counts as remote; a path containing it later is
        // treated as a local file.
        if(videoPath.indexOf("http") == 0) {
            // The cache name is the part after the last slash, so a path ending in
            // "/media/clip.mp4" gives "clip.mp4".
            String fileName = videoPath.substring(videoPath.lastIndexOf("/")+1);
                String path = AppConfig.videoDir + File.separator + fileName;
                LogUtil.logError(path);
                File file = new File(path);
                if (file.exists()) {

                    videoView.setVideoPath(file.getAbsolutePath());
                    videoView.start();
                    loopVideo(file.getAbsolutePath());
                } else {
                    Log.e("tag", "download video " + videoPath);

                    // The download runs asynchronously and saves under the TUIKit record download
                    // directory with the same file name. Playback starts only in onSuccess.
                    OkGo.<File>get(videoPath)
                            .execute(new FileCallback(TUIKitConstants.RECORD_DOWNLOAD_DIR, file.getName()) {
                                @Override
                                public void onSuccess(Response<File> response) {
                                    videoView.setVideoPath(response.body().getAbsolutePath());
                                    videoView.start();
                                    loopVideo(response.body().getAbsolutePath());
                                }
                            });
                }

        }

        else
        {
            File file = new File(videoPath);
            if (file.exists()) {
                videoView.setVideoPath(file.getAbsolutePath());
                videoView.start();
                loopVideo(file.getAbsolutePath());
            } else {
                // A missing local file is only logged, so the screen stays open without playing
                // anything.
                Log.e("tag","not found video " + videoPath);
            }
        }
    }

    @Override
    public void initWeight() {
        topBar = getView(R.id.topbar);
        videoView = getView(R.id.libPlayVideo_videoView);
    }

    /**
     * Called right after start(), so these listeners take effect for the current playback. Looping
     * is turned on once the media is prepared, and the completion handler also reloads and
     * restarts the same path.
     */
    public void loopVideo(final String path)
    {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                mp.setLooping(true);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.setVideoPath(path);
                videoView.start();
            }
        });
    }
    @Override
    public void initWeightClick(View view) {

    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_video_play);
    }


    @Override
    public void onLeftClick() {
        // Closes without setting a result.
        finish();
    }

    @Override
    public void onRightClick() {
        Intent intent = new Intent();
        intent.putExtra("videoPath",  "");
        intent.putExtra("coverPath", "");
        // Result code 20 with empty "videoPath" and "coverPath" extras tells the caller to drop
        // its current video.
        setResult(20, intent);
        finish();
    }
}

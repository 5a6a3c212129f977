// Stand-in for TUIKit's com.tencent.qcloud.tim.uikit.component.AudioPlayer: plays a voice file with MediaPlayer.
package com.tencent.qcloud.tim.uikit.component;

import android.media.MediaPlayer;

public class AudioPlayer {
    private static final AudioPlayer instance = new AudioPlayer();
    private MediaPlayer player;
    private AudioPlayCallback callback;

    public interface AudioPlayCallback {
        void playComplete();
    }

    public static AudioPlayer getInstance() {
        return instance;
    }

    public boolean isPlayingRecord() {
        return player != null;
    }

    public void playRecord(String path, AudioPlayCallback callback) {
        stopPlayRecord();
        this.callback = callback;
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayRecord();
                }
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            stopPlayRecord();
        }
    }

    /** Ends the playing file, if any, and reports it complete. */
    public void stopPlayRecord() {
        if (player == null) return;
        player.release();
        player = null;
        AudioPlayCallback cb = callback;
        callback = null;
        if (cb != null) cb.playComplete();
    }
}

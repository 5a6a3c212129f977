/*
 * Renders a custom audio message in a chat bubble and plays it on click. layoutVariableViews
 * decodes the message's first element into BaseChat, re-parses its content as AudioMessage and
 * sizes the bubble from the duration. If the message has no local file yet, it calls getSound to
 * reuse a file or download one. getSound stores the path on the MessageInfo with setDataPath, and
 * the click listener reads that path back, so playback starts only once a file path is set.
 * Playback uses the shared AudioPlayer instance, and an animated icon runs until the completion
 * callback resets it.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.custom;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMSoundElem;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.component.AudioPlayer;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean.AudioMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean.BaseChat;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageContentHolder;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.GsonUtil;
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil;
import com.tencent.qcloud.tim.uikit.utils.TUIKitConstants;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.io.File;

public class CustomMessageAudioHolder extends MessageContentHolder {

    /**
     * Bubble width bounds in pixels. The width grows with the duration and is clamped to the upper
     * bound.
     */
    public static final int AUDIO_MIN_WIDTH = ScreenUtil.getPxByDp(60);
    public static final int AUDIO_MAX_WIDTH = ScreenUtil.getPxByDp(250);

    public ImageView audioPlayImage;
    public TextView audioTimeText;
    public LinearLayout audioContentView;

    public CustomMessageAudioHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_audio;
    }

    @Override
    public void initVariableViews() {
        audioTimeText = rootView.findViewById(R.id.audio_time_tv);
        audioPlayImage = rootView.findViewById(R.id.audio_play_iv);
        audioContentView = rootView.findViewById(R.id.audio_content_ll);
    }

    @Override
    public void layoutVariableViews(final MessageInfo msg, int position) {
        // Fresh params on each bind, so alignment rules and margins from a previously bound
        // message do not carry over.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        if (msg.isSelf()) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.rightMargin = 25;
            audioPlayImage.setImageResource(R.drawable.voice_msg_playing_3);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.leftMargin = 25;
            audioPlayImage.setImageResource(R.drawable.voice_msg_playing_3);
            // The icon is removed before it is re-added, because a view can have only one parent.
            // Re-adding it at index 0 makes it the first child of the row for incoming messages.
            audioContentView.removeView(audioPlayImage);
            audioContentView.addView(audioPlayImage, 0);
        }
        audioContentView.setLayoutParams(layoutParams);
        int duration;

        // Element 0 must be a custom element, or the cast throws. Its bytes are decoded with the
        // platform default charset.
        TIMCustomElem timCustomElem = (TIMCustomElem) msg.getTIMMessage().getElement(0);
        BaseChat baseChat = BaseChat.parseFromJson(new String(timCustomElem.getData()));
        // BaseChat holds content without a concrete type, so it is serialized back to JSON and
        // parsed again as AudioMessage.
        final AudioMessage audioMessage = AudioMessage.parseFromJson(GsonUtil.toJson(baseChat.getContent()));
        duration = audioMessage.getContent().getDuration();
        // A zero duration is treated as 1, so the label and the width never use 0.
        if (duration == 0) {
            duration = 1;
        }
        // Only a message without a local path looks up or downloads a file. A download sets the
        // path later, after this bind returns.
        if (TextUtils.isEmpty(msg.getDataPath())) {
            getSound(msg, audioMessage.getContent().getVoiceUrl(), duration);
        }
        ViewGroup.LayoutParams params = msgContentFrame.getLayoutParams();
        // Example: duration 10 gives the pixels of 60dp plus those of 60dp, about 120dp. From
        // duration 32 on, 60 + 192 = 252dp exceeds 250dp and is clamped.
        params.width = AUDIO_MIN_WIDTH + ScreenUtil.getPxByDp(duration * 6);
        if (params.width > AUDIO_MAX_WIDTH) {
            params.width = AUDIO_MAX_WIDTH;
        }
        msgContentFrame.setLayoutParams(params);
        // Two apostrophes follow the number, so 5 is shown as 5''.
        audioTimeText.setText(duration + "''");
        msgContentFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the shared player reports that it is playing, a click only stops playback
                // and does not start this message.
                if (AudioPlayer.getInstance().isPlayingRecord()) {
                    AudioPlayer.getInstance().stopPlayRecord();
                } else {
                    if (TextUtils.isEmpty(msg.getDataPath())) {
                        // Without a local path it only shows a toast that the file is not
                        // downloaded yet.
                        ToastUtil.toastLongMessage("语音文件还未下载完成");
                        return;
                    }
                    audioPlayImage.setImageResource(R.drawable.play_voice_message);
                    // The cast requires play_voice_message to be an animation drawable.
                    final AnimationDrawable animationDrawable = (AnimationDrawable) audioPlayImage.getDrawable();
                    animationDrawable.start();
                    AudioPlayer.getInstance().playRecord(msg.getDataPath(), new AudioPlayer.AudioPlayCallback() {
                        @Override
                        public void playComplete() {
                            // Posting to the view runs the reset on the UI thread, whatever thread
                            // calls playComplete.
                            audioPlayImage.post(new Runnable() {
                                @Override
                                public void run() {
                                    animationDrawable.stop();
                                    audioPlayImage.setImageResource(R.drawable.voice_msg_playing_3);
                                }
                            });

                        }
                    });
                }
            }
        });

    }

    /**
     * Resolves a local file for the voice URL. A file already in RECORD_DOWNLOAD_DIR is used at
     * once. Otherwise OkGo downloads it there, and the path is set only in onSuccess, so a
     * download that never succeeds leaves the path empty.
     */
    private void getSound(final MessageInfo msg, String elemPath, int duration) {
        TIMSoundElem e = new TIMSoundElem();
        e.setPath(elemPath);
        e.setDuration(duration);
        // The name is the text after the last slash, minus its final character: a URL ending in
        // /abc.mp3 gives abc.mp.
        String soundPath = TUIKitConstants.RECORD_DOWNLOAD_DIR + elemPath.substring(elemPath.lastIndexOf("/") + 1, elemPath.length() - 1);
        final File file = new File(soundPath);
        if (!file.exists()) {
            OkGo.<File>get(elemPath)
                    .execute(new FileCallback(TUIKitConstants.RECORD_DOWNLOAD_DIR, file.getName()) {
                        @Override
                        public void onSuccess(final Response<File> response) {
                            // This runs after the bind has finished, so the view is not refreshed
                            // here. The path is read on the next click or bind.
                            msg.setDataPath(response.body().getAbsolutePath());
                        }
                    });
        } else {
            msg.setDataPath(soundPath);
        }
    }
}

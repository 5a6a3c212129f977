// Stand-in for TUIKit's InputLayout as the fork uses it: text box + send, hold-to-talk voice recording and a "more" panel of the app's actions; sends go to the ChatOperator the app sets (not through the IM SDK).
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tencent.qcloud.tim.uikit.modules.chat.ChatOperator;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.io.File;

public class InputLayout extends LinearLayout {
    public ChatOperator chatOperator;
    public EditText textInput;
    public LinearLayout morePanel;
    private MediaRecorder recorder;
    private File recordFile;
    private long recordStart;

    public InputLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // The bar holds only voice, text, "+" and send, with no emoji face button or face panel,
        // unlike TUIKit's InputLayout, which offers one.
        LinearLayout bar = new LinearLayout(context);
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button voice = new Button(context);
        voice.setText("按住说话");
        voice.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) startRecord();
                else if (e.getAction() == MotionEvent.ACTION_UP) stopRecord(true);
                else if (e.getAction() == MotionEvent.ACTION_CANCEL) stopRecord(false);
                return true;
            }
        });
        bar.addView(voice);
        textInput = new EditText(context);
        bar.addView(textInput, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button more = new Button(context);
        more.setText("+");
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                morePanel.setVisibility(morePanel.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        bar.addView(more);
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = textInput.getText().toString();
                if (text.trim().isEmpty() || chatOperator == null) return;
                chatOperator.sendText(text);
                textInput.setText("");
            }
        });
        bar.addView(send);
        morePanel = new LinearLayout(context);
        morePanel.setVisibility(GONE);
        addView(morePanel, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setChatOperator(ChatOperator chatOperator) {
        this.chatOperator = chatOperator;
    }

    // The stand-in has no built-in capture, video, file or photo actions, so there is nothing to turn off.
    public void disableCaptureAction(boolean disable) {
    }

    public void disableVideoRecordAction(boolean disable) {
    }

    public void disableSendFileAction(boolean disable) {
    }

    public void disableSendPhotoAction(boolean disable) {
    }

    public void addAction(final InputMoreActionUnit action) {
        Button button = new Button(getContext());
        button.setText(action.getTitleId());
        button.setCompoundDrawablesWithIntrinsicBounds(0, action.getIconResId(), 0, 0);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                morePanel.setVisibility(GONE);
                action.getOnClickListener().onClick(v);
            }
        });
        morePanel.addView(button);
    }

    private void startRecord() {
        recordFile = new File(getContext().getCacheDir(), "record_" + System.currentTimeMillis() + ".m4a");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            recordStart = SystemClock.elapsedRealtime();
        } catch (Exception e) {
            recorder.release();
            recorder = null;
            ToastUtil.toastLongMessage("录音失败");
        }
    }

    /** Ends the recording; on send, one of a second or more goes to the ChatOperator with its length. */
    private void stopRecord(boolean send) {
        if (recorder == null) return;
        try {
            recorder.stop();
        } catch (Exception e) {
            send = false;
        }
        recorder.release();
        recorder = null;
        int seconds = Math.round((SystemClock.elapsedRealtime() - recordStart) / 1000f);
        if (!send) return;
        if (seconds < 1) {
            ToastUtil.toastLongMessage("说话时间太短");
            return;
        }
        if (chatOperator != null) chatOperator.sendAudio(recordFile.getAbsolutePath(), seconds);
    }
}

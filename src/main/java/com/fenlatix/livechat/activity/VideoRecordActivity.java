/*
 * Records a short video with a press-and-hold button over a camera preview, then returns the
 * recording to the caller. Holding the button starts recording and a 6-second progress bar.
 * Sliding off the button arms a cancel, and releasing decides whether to discard or finish, based
 * on the seconds that onSecondsChanged reports. When the recorder calls onRecordFinished, the
 * video path, cover path and a random 4-digit code go back with result code 10. recordLocked
 * blocks camera switching while a touch is in progress.
 */
package com.fenlatix.livechat.activity;

import android.support.annotation.NonNull;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.views.TopBar;
import com.fenlatix.livechat.views.TranslateButton;
import com.fenlatix.livechat.views.record.VideoProgressView;

import app.base.BaseActivity;
import app.config.AppConfig;
import app.image.ToastUtils;
import app.ui.self.record.OrientationListener;
import app.ui.self.record.RecordView;
import app.util.LogUtil;

import java.io.File;

public class VideoRecordActivity extends BaseActivity implements RecordView.RecordListener {


    public static final String VIDEO_SAVE_PATH_KEY = "videoSavePath";

    public TopBar topBar;
    public TranslateButton switchBtn;

    public Button recordButton;
    public FrameLayout previewContainer;
    public RecordView recorder;
    public VideoProgressView progressView;
    public TextView tipsText;
    public SensorManager sensorManager;
    public Sensor sensor;
    public OrientationListener orientationListener;
    /**
     * Updated by the recorder through onSecondsChanged. ACTION_UP compares it with 2 and 6 to
     * decide the outcome.
     */
    public int recordSeconds;
    public TextView codeTxt;

    /**
     * True from press until release or cancel. While it is set, initWeightClick ignores the camera
     * switch button.
     */
    public boolean recordLocked = false;


    /**
     * Builds the launch Intent with the save path stored under VIDEO_SAVE_PATH_KEY.
     */
    public static Intent createIntent(@NonNull String savePath, Activity activity) {
        Intent it = new Intent(activity, VideoRecordActivity.class);
        it.putExtra(VIDEO_SAVE_PATH_KEY, savePath);
        return it;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initData() {
        // Math.random()*9000+1000 falls in [1000, 10000), so the cast gives a code from 1000 to
        // 9999. It is returned as the "code" extra when recording finishes.
        codeTxt.setText(""+(int)(Math.random()*9000+1000));
        recordButton.setOnTouchListener(new View.OnTouchListener() {

            public float lastY;
            public float lastX;
            public Rect bounds = new Rect();
            public boolean inRecordArea = true;


            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                switch(action) {
                    case MotionEvent.ACTION_DOWN: {
                        tipsText.setVisibility(View.VISIBLE);
                        // Passes the current accelerometer orientation so the recorder knows how
                        // the device is held.
                        recorder.startRecording(VideoRecordActivity.this, orientationListener.getOrientation());
                        // the recorder's maximum length is 6 seconds
                        progressView.playProgress(6);
                        recordLocked = true;
                    }
                    break;

                    case MotionEvent.ACTION_MOVE: {
                        // The button's bounds are read once, on the first move, while the rect is
                        // still empty. Later moves reuse them.
                        if (bounds.right == 0 && bounds.bottom == 0) {
                            recordButton.getFocusedRect(bounds);
                        }
                        lastX = event.getX();
                        lastY = event.getY();
                        // Event coordinates are relative to the button, so a value at or below 0
                        // or past the right or bottom edge means the finger has left the button.
                        if (lastY <= 0 || lastX <= 0 || lastX > bounds.right || lastY > bounds.bottom) {
                            inRecordArea = false;
                            // The label is compared before restyling, so repeated move events
                            // don't set the same text and colors again.
                            if (!"松开取消".equals(tipsText.getText().toString().trim())) {
                                tipsText.setBackgroundColor(Color.RED);
                                tipsText.setTextColor(Color.WHITE);
                                tipsText.setText("松开取消");
                            }
                        } else {
                            inRecordArea = true;
                            if (!"移开取消".equals(tipsText.getText().toString().trim())) {
                                tipsText.setBackgroundColor(Color.TRANSPARENT);
                                tipsText.setTextColor(Color.GREEN);
                                tipsText.setText("移开取消");
                            }
                            // Hides the record button while the finger is still on it. It becomes
                            // visible again only on a discarded release.
                            recordButton.setVisibility(View.INVISIBLE);
                        }
                        recordLocked = true;
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        tipsText.setVisibility(View.INVISIBLE);
                        progressView.stopProgress();
                        // recordings must last more than 2 seconds; 6 seconds is the maximum
                        if (recordSeconds <= 2 || (recordSeconds < 6 && !inRecordArea)) {
                            if (inRecordArea) {
                                Toast.makeText(VideoRecordActivity.this, "录制时间太短", Toast.LENGTH_SHORT).show();
                            }
                            // Stopping and restarting the preview drops the discarded take and
                            // gets the camera ready for another press.
                            recorder.stopPreview();
                            recorder.startPreview();
                            recordButton.setVisibility(View.VISIBLE);
                        } else if (recordSeconds < 6) {
                            recorder.finishRecording();
                        }
                        recordLocked = false;
                    }
                    break;
                    default: {
                        // Other actions, such as a cancel, only release the lock.
                        recordLocked = false;
                    }
                    break;
                }

                // Returning false lets the Button's own touch handling run as well.
                return false;
            }

        });

    }


    @Override
    public void initWeight() {
        topBar = getView(R.id.topbar);
        topBar.setAttachActiviy(this);
        switchBtn = getView(R.id.switch_btn, true);
        // The accelerometer listener is registered here and again in onResume, and unregistered in
        // onPause.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        orientationListener = new OrientationListener();
        sensorManager.registerListener(orientationListener, sensor, SensorManager.SENSOR_DELAY_UI);
        File videoDir = new File(AppConfig.videoDir);
        LogUtil.logError(videoDir.getAbsolutePath());
        if (!videoDir.exists()) {
            boolean success = videoDir.mkdirs();
            // If the video directory can't be created, the screen closes, because the recorder
            // writes there.
            if (!success) {
                ToastUtils.showToast(R.string.create_cache_dir_fail);
                finish();
            }
        }

        recordButton = getView(R.id.libVideoRecorder_btn_start);
        previewContainer = getView(R.id.libVideoRecorder_fl);
        progressView = getView(R.id.libVideoRecorder_progress);
        tipsText = getView(R.id.libVideoRecorder_tv_tips);
        codeTxt = getView(R.id.code_txt);

        // The recorder view is created with the video directory and placed inside the preview
        // container.
        recorder = new RecordView(this, AppConfig.videoDir);
        previewContainer.addView(recorder);
    }

    @Override
    public void initWeightClick(View view) {
        if (view.getId() == R.id.switch_btn) {
            if (!recordLocked) {
                recorder.switchCamera();
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen stops the preview and ends the activity, so a half-finished recording
        // can't be resumed.
        recorder.stopPreview();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    @Override
    public void onPause() {
        sensorManager.unregisterListener(orientationListener);
        super.onPause();
    }

    @Override
    public void onResume() {
        sensorManager.registerListener(orientationListener, sensor, SensorManager.SENSOR_DELAY_UI);
        super.onResume();
    }


    @Override
    public void setRootView() {
        setContentView(R.layout.activity_vedio_record);
    }

    @Override
    public void onRecordFinished() {
        if (progressView != null) {
            progressView.stopProgress();
        }
        // Paths are read from the recorder once it reports that it has finished.
        String thumbPath = recorder.getRecordThumbDir();
        String videoPath = recorder.getRecordDir();
        Intent intent = new Intent();
        intent.putExtra("videoPath",  videoPath);
        intent.putExtra("coverPath", thumbPath);
        intent.putExtra("code",  codeTxt.getText().toString());
        // Result code 10 marks a finished recording, unlike the 20 that VideoPlayActivity returns
        // for a discarded video.
        setResult(10, intent);
        finish();
    }

    @Override
    public void onSecondsChanged(int seconds) {
        this.recordSeconds = seconds;
    }
}

/*
 * Inline progress panel inflated from view_progress_bar. Its show methods set the text and make it
 * visible, and the timed variants also start a TimeoutTimer. If that timer finishes while the
 * panel is still visible, it hides the panel and shows a timeout toast. hide, reset and detaching
 * from the window cancel any pending timer, and starting a timer first cancels the previous one,
 * so at most one runs.
 */
package com.fenlatix.livechat.views;

import android.support.annotation.Nullable;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlatix.livechat.R;

import app.image.ToastUtils;

public class LoadingProgress extends RelativeLayout
{
    public View container;
    public TextView messageText;

    /**
     * Default timeout in milliseconds used by startTimer: with 10000, the toast appears ten
     * seconds after showRequestWithDefaultTimeout unless hide is called first.
     */
    public int timeoutMs = 10000;
    public CountDownTimer timer;

    public LoadingProgress(Context context)
    {
        super(context);

        initViews();
    }

    public LoadingProgress(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);

        initViews();
    }

    public LoadingProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot true, inflate adds the layout under this view and returns this view
        // itself, so container is this layout.
        container = inflater.inflate(R.layout.view_progress_bar, this, true);

        messageText = container.findViewById(R.id.progress_txt);
    }

    /**
     * Cancelling the old timer first keeps an earlier timeout from hiding a newer message early.
     */
    private void startTimer()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }

        // The 5000 ms interval only drives onTick, which does nothing; only onFinish matters.
        timer = new TimeoutTimer(timeoutMs, 5000);
        timer.start();
    }

    private void startTimerWithTimeout(int timeout)
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }

        timer = new TimeoutTimer(timeout, 5000);
        timer.start();
    }

    private void cancelTimer()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    public void hide()
    {
        setVisibility(GONE);
        cancelTimer();
    }

    public void reset()
    {
        messageText.setText(R.string.in_request);
        hide();
    }

    public void showRequestWithDefaultTimeout()
    {
        messageText.setText(R.string.in_request);
        setVisibility(VISIBLE);
        startTimer();
    }

    public void showMessageWithDefaultTimeout(String msg)
    {
        messageText.setText(msg);
        setVisibility(VISIBLE);
        startTimer();
    }

    /**
     * Unlike the timed variants, these leave any running timer in place, so an earlier timeout can
     * still hide this message.
     */
    public void showRequestText(String msg)
    {
        messageText.setText(msg);
        setVisibility(VISIBLE);
    }

    public void showRequest()
    {
        messageText.setText(R.string.in_request);
        setVisibility(VISIBLE);
    }

    public void showMessage(String msg)
    {
        messageText.setText(msg);
        setVisibility(VISIBLE);
    }

    public void showRequestWithTimeout(int timeout)
    {
        messageText.setText(R.string.in_request);
        setVisibility(VISIBLE);
        startTimerWithTimeout(timeout);
    }

    public void showMessageWithTimeout(String msg, int timeout)
    {
        messageText.setText(msg);
        setVisibility(VISIBLE);
        startTimerWithTimeout(timeout);
    }

    public class TimeoutTimer extends CountDownTimer
    {
        public TimeoutTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished)
        {

        }

        @Override
        public void onFinish()
        {
            // The visibility check keeps a late finish from toasting after the panel was already
            // hidden.
            if (getVisibility() == VISIBLE)
            {
                // only in case that the progress bar is still visible
                setVisibility(GONE);
                ToastUtils.show(getContext(), R.string.req_timeout);
            }
        }
    }

    @Override
    public void onDetachedFromWindow()
    {
        // Cancelling here stops the timer from firing on a view that is no longer attached.
        cancelTimer();
        super.onDetachedFromWindow();
    }

}

/*
 * Runs a timed recording session on the main looper and reports it to the Context when that
 * Context implements RecordListener. startRecording posts tick once a second, and tick counts,
 * reports each count, then either calls finishRecording at MAX_SECONDS or reposts itself.
 * finishRecording writes a text line describing the session into a .mp4-named file and a black PNG
 * of the view's size into dir, both named from startTime. It then stores their absolute paths and
 * reports onRecordFinished. stopPreview cancels the tick without writing anything.
 */
package app.ui.self.record;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Stand-in for the camera recorder view (no camera here): it shows a dark preview area, counts
 * recording seconds, stops by itself after MAX_SECONDS, and on finishing writes a small file as
 * the recording plus a PNG cover into the given directory. The RecordListener is the Context,
 * when it implements the interface.
 */
public class RecordView extends View {

    public interface RecordListener {
        void onRecordFinished();

        void onSecondsChanged(int seconds);
    }

    public static final int MAX_SECONDS = 6;

    public String dir;
    public String recordPath;
    public String thumbPath;
    public boolean recording;
    public boolean previewing = true;
    public boolean frontCamera = true;
    public int orientation;
    public int seconds;
    public long startTime;
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starting from 0, the counts reported are 1 through 6 at about one-second steps, and the
     * sixth tick finishes the recording instead of reposting.
     */
    public Runnable tick = new Runnable() {
        @Override
        public void run() {
            seconds++;
            if (getListener() != null) {
                getListener().onSecondsChanged(seconds);
            }
            if (seconds >= MAX_SECONDS) {
                finishRecording();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public RecordView(Context context, String dir) {
        super(context);
        this.dir = dir;
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Looked up on every call, so a Context that does not implement RecordListener silently gets
     * no callbacks.
     */
    public RecordListener getListener() {
        return getContext() instanceof RecordListener ? (RecordListener) getContext() : null;
    }

    public void startRecording(Activity activity, int orientation) {
        // A second call while recording changes nothing, which keeps two tick chains from running
        // at once.
        if (recording) {
            return;
        }
        this.orientation = orientation;
        recording = true;
        seconds = 0;
        startTime = System.currentTimeMillis();
        if (getListener() != null) {
            getListener().onSecondsChanged(0);
        }
        handler.postDelayed(tick, 1000);
    }

    public void finishRecording() {
        if (!recording) {
            return;
        }
        handler.removeCallbacks(tick);
        recording = false;
        try {
            // The mkdirs result is not checked; if the directory cannot be made, opening the
            // stream below fails and the catch handles it.
            new File(dir).mkdirs();
            File video = new File(dir, "record_" + startTime + ".mp4");
            FileOutputStream out = new FileOutputStream(video);
            out.write(("recording " + seconds + "s, orientation " + orientation + ", "
                    + (frontCamera ? "front" : "back") + " camera\n").getBytes("UTF-8"));
            out.close();
            File thumb = new File(dir, "record_" + startTime + ".png");
            // Math.max keeps the bitmap at least 1x1 when the view has not been laid out yet,
            // since createBitmap rejects zero sizes.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLACK);
            out = new FileOutputStream(thumb);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // Paths are set only after both files are written; on any failure they keep earlier
            // values and onRecordFinished is not called.
            recordPath = video.getAbsolutePath();
            thumbPath = thumb.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (getListener() != null) {
            getListener().onRecordFinished();
        }
    }

    /**
     * Drops a recording in progress.
     */
    public void stopPreview() {
        handler.removeCallbacks(tick);
        recording = false;
        previewing = false;
    }

    public void startPreview() {
        previewing = true;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public String getRecordDir() {
        return recordPath;
    }

    public String getRecordThumbDir() {
        return thumbPath;
    }
}

package app.config;

/**
 * Defaults for the call video settings.
 */
public class AppConstants {

    /** AppPrefs reads these as the default video width and height. */
    public enum VideoResolution {
        TRTC_VIDEO_RESOLUTION_640_480(640, 480);

        private final int width;
        private final int height;

        VideoResolution(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}

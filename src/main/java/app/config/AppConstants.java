package app.config;

/**
 * Defaults for the call video settings.
 */
public class AppConstants {

    /** AppPrefs reads getId() as the default width and getBitrate() as the default height. */
    public enum VideoResolution {
        TRTC_VIDEO_RESOLUTION_640_480(640, 480);

        private final int id;
        private final int bitrate;

        VideoResolution(int id, int bitrate) {
            this.id = id;
            this.bitrate = bitrate;
        }

        public int getId() {
            return id;
        }

        public int getBitrate() {
            return bitrate;
        }
    }
}

// Stand-in for VideoPicker of MediaPicker (net.alhazmy13.mediapicker), which no registry here serves: the builder
// starts the picker (PickerActivity) for result VIDEO_PICKER_REQUEST_CODE; the result holds the saved videos' paths
// as the ArrayList<String> extra EXTRA_VIDEO_PATH.
package net.alhazmy13.mediapicker.Video;

import android.app.Activity;
import android.content.Intent;
import net.alhazmy13.mediapicker.PickerActivity;

public class VideoPicker {
    public static final int VIDEO_PICKER_REQUEST_CODE = 53213;
    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";

    /** Where the video comes from: the stand-in asks the system's content picker. */
    public enum Mode { CAMERA_AND_GALLERY }

    public enum Extension {
        MP4(".mp4");

        final String value;

        Extension(String value) {
            this.value = value;
        }
    }

    public static class Builder {
        private final Activity activity;
        private final Intent intent;

        public Builder(Activity activity) {
            this.activity = activity;
            intent = new Intent(activity, PickerActivity.class).putExtra(PickerActivity.TYPE, "video/*")
                    .putExtra(PickerActivity.RESULT_KEY, EXTRA_VIDEO_PATH).putExtra(PickerActivity.EXTENSION, ".mp4");
        }

        /**
         * This stub ignores the mode, while the library uses it to choose camera, gallery or both.
         */
        public Builder mode(Mode mode) {
            return this;
        }

        public Builder directory(String directory) {
            intent.putExtra(PickerActivity.DIRECTORY, directory);
            return this;
        }

        public Builder extension(Extension extension) {
            intent.putExtra(PickerActivity.EXTENSION, extension.value);
            return this;
        }

        public Builder enableDebuggingMode(boolean debug) {
            intent.putExtra(PickerActivity.DEBUG, debug);
            return this;
        }

        public void build() {
            activity.startActivityForResult(intent, VIDEO_PICKER_REQUEST_CODE);
        }
    }
}

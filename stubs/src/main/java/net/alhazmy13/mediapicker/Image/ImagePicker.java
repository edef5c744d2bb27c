// Stand-in for ImagePicker of MediaPicker (net.alhazmy13.mediapicker), which no registry here serves: the builder
// starts the picker (PickerActivity) for result IMAGE_PICKER_REQUEST_CODE; the result holds the saved images' paths
// as the ArrayList<String> extra EXTRA_IMAGE_PATH.
package net.alhazmy13.mediapicker.Image;

import android.app.Activity;
import android.content.Intent;
import net.alhazmy13.mediapicker.PickerActivity;

public class ImagePicker {
    public static final int IMAGE_PICKER_REQUEST_CODE = 42141;
    public static final String EXTRA_IMAGE_PATH = "EXTRA_IMAGE_PATH";

    /** Where the image comes from: the stand-in asks the system's content picker. */
    public enum Mode { CAMERA_AND_GALLERY }

    /**
     * Only MEDIUM is defined here, while the library also offers HARD, SOFT and NONE.
     */
    public enum ComperesLevel {
        MEDIUM(50);

        final int quality;

        ComperesLevel(int quality) {
            this.quality = quality;
        }
    }

    /**
     * Only JPG is defined here, while the library also offers PNG.
     */
    public enum Extension {
        JPG(".jpg");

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
            intent = new Intent(activity, PickerActivity.class).putExtra(PickerActivity.TYPE, "image/*")
                    .putExtra(PickerActivity.RESULT_KEY, EXTRA_IMAGE_PATH).putExtra(PickerActivity.EXTENSION, ".jpg");
        }

        /**
         * The mode is ignored, so the camera is never offered, unlike the library.
         */
        public Builder mode(Mode mode) {
            return this;
        }

        public Builder compressLevel(ComperesLevel level) {
            intent.putExtra(PickerActivity.QUALITY, level.quality);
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

        public Builder scale(int width, int height) {
            intent.putExtra(PickerActivity.WIDTH, width).putExtra(PickerActivity.HEIGHT, height);
            return this;
        }

        public Builder allowMultipleImages(boolean allow) {
            intent.putExtra(PickerActivity.MULTIPLE, allow);
            return this;
        }

        public Builder enableDebuggingMode(boolean debug) {
            intent.putExtra(PickerActivity.DEBUG, debug);
            return this;
        }

        public void build() {
            activity.startActivityForResult(intent, IMAGE_PICKER_REQUEST_CODE);
        }
    }
}

// Stand-in for FancyGifDialog (Shashank02051997/FancyGifDialog-Android) and its Builder, which no registry here serves.
// The dialog shows the picture, title, message and two coloured buttons; a button closes it and calls its listener.
package com.shashank.sony.fancygifdialoglib;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FancyGifDialog {
    private final Dialog dialog;

    public static class Builder {
        private final Activity activity;
        private String title, message, positiveText = "OK", negativeText = "Cancel", positiveColor, negativeColor;
        private int gif;
        private boolean cancelable = true;
        private FancyGifDialogListener positive, negative;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveBtnText(String text) {
            positiveText = text;
            return this;
        }

        /** color: "#rrggbb" */
        public Builder setPositiveBtnBackground(String color) {
            positiveColor = color;
            return this;
        }

        public Builder setNegativeBtnText(String text) {
            negativeText = text;
            return this;
        }

        /** color: "#rrggbb" */
        public Builder setNegativeBtnBackground(String color) {
            negativeColor = color;
            return this;
        }

        public Builder setGifResource(int gifResource) {
            gif = gifResource;
            return this;
        }

        public Builder isCancellable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder OnPositiveClicked(FancyGifDialogListener listener) {
            positive = listener;
            return this;
        }

        public Builder OnNegativeClicked(FancyGifDialogListener listener) {
            negative = listener;
            return this;
        }

        /** Makes the dialog and shows it. */
        public FancyGifDialog build() {
            return new FancyGifDialog(this);
        }
    }

    private FancyGifDialog(Builder b) {
        dialog = new Dialog(b.activity);
        int pad = (int) (16 * b.activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(b.activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        if (b.gif != 0) {
            ImageView picture = new ImageView(b.activity);
            picture.setImageResource(b.gif); // a plain ImageView: no GIF decoder runs on the JVM
            root.addView(picture);
        }
        TextView title = new TextView(b.activity);
        title.setText(b.title);
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER);
        root.addView(title);
        TextView message = new TextView(b.activity);
        message.setText(b.message);
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, pad, 0, pad);
        root.addView(message);
        LinearLayout buttons = new LinearLayout(b.activity);
        buttons.addView(button(b.negativeText, b.negativeColor, b.negative), new LinearLayout.LayoutParams(0, -2, 1f));
        buttons.addView(button(b.positiveText, b.positiveColor, b.positive), new LinearLayout.LayoutParams(0, -2, 1f));
        root.addView(buttons);
        dialog.setContentView(root);
        dialog.setCancelable(b.cancelable);
        dialog.show();
    }

    private Button button(String text, String color, final FancyGifDialogListener listener) {
        Button button = new Button(dialog.getContext());
        button.setText(text);
        if (color != null) {
            int c = Color.parseColor(color);
            button.setBackgroundColor(c);
            // white words on a dark colour, black on a light one
            button.setTextColor(Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114 < 128000 ? Color.WHITE : Color.BLACK);
        }
        button.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) listener.OnClick();
        });
        return button;
    }
}

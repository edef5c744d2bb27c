// Stand-in for FancyGifDialog (Shashank02051997/FancyGifDialog-Android), which no registry here serves; the app calls it
// only under its obfuscated names, kept here: a_2 = FancyGifDialog, a_2.a_3 = its Builder. The dialog shows the
// picture, title, message and two coloured buttons; a button closes it and calls its listener.
package com.h.a.a;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class a_2 {
    private final Dialog dialog;

    public static class a_3 {
        private final Activity activity;
        private String title, message, positiveText = "OK", negativeText = "Cancel", positiveColor, negativeColor;
        private int gif;
        private boolean cancelable = true;
        private b_2 positive, negative;

        public a_3(Activity activity) {
            this.activity = activity;
        }

        /** setTitle */
        public a_3 a(String title) {
            this.title = title;
            return this;
        }

        /** setMessage */
        public a_3 b(String message) {
            this.message = message;
            return this;
        }

        /** setPositiveBtnText */
        public a_3 c(String text) {
            positiveText = text;
            return this;
        }

        /** setPositiveBtnBackground ("#rrggbb") */
        public a_3 d(String color) {
            positiveColor = color;
            return this;
        }

        /** setNegativeBtnText */
        public a_3 e(String text) {
            negativeText = text;
            return this;
        }

        /** setNegativeBtnBackground ("#rrggbb") */
        public a_3 f(String color) {
            negativeColor = color;
            return this;
        }

        /** setGifResource */
        public a_3 a(int gifResource) {
            gif = gifResource;
            return this;
        }

        /** isCancellable */
        public a_3 a(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** OnPositiveClicked */
        public a_3 a(b_2 listener) {
            positive = listener;
            return this;
        }

        /** OnNegativeClicked */
        public a_3 b(b_2 listener) {
            negative = listener;
            return this;
        }

        /** build(): makes the dialog and shows it. */
        public a_2 a() {
            return new a_2(this);
        }
    }

    private a_2(a_3 b) {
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

    private Button button(String text, String color, final b_2 listener) {
        Button button = new Button(dialog.getContext());
        button.setText(text);
        if (color != null) button.setBackgroundColor(Color.parseColor(color));
        button.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) listener.a();
        });
        return button;
    }
}

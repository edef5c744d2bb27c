// Stand-in for ColorPickerDialogBuilder of the colour picker (QuadFlask/colorpicker), which no registry here serves;
// the app calls it only under its obfuscated names (com.c.a.a.b_2 and its methods), kept here. It builds an
// AlertDialog holding the colour wheel; the positive button hands the picked colour to its listener.
package com.c.a.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import com.c.a.c_2;
import com.c.a.e;

public class b_2 {
    private final AlertDialog.Builder builder;
    private final c_2 wheel;

    private b_2(Context context) {
        builder = new AlertDialog.Builder(context);
        wheel = new c_2(context);
        builder.setView(wheel);
    }

    /** with(context) */
    public static b_2 a(Context context) {
        return new b_2(context);
    }

    /** setTitle */
    public b_2 a(String title) {
        builder.setTitle(title);
        return this;
    }

    /** initialColor */
    public b_2 a(int color) {
        wheel.setInitialColor(color);
        return this;
    }

    /** wheelType */
    public b_2 a(c_2.a_2 type) {
        wheel.setWheelType(type);
        return this;
    }

    /** density */
    public b_2 b(int density) {
        wheel.setDensity(density);
        return this;
    }

    /** setOnColorSelectedListener */
    public b_2 a(e listener) {
        wheel.setOnColorSelectedListener(listener);
        return this;
    }

    /** setPositiveButton */
    public b_2 a(CharSequence text, final a_2 listener) {
        builder.setPositiveButton(text, (dialog, which) ->
                listener.a(dialog, wheel.getSelectedColor(), new Integer[] {wheel.getSelectedColor()}));
        return this;
    }

    /** setNegativeButton */
    public b_2 a(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    /** build() */
    public AlertDialog a() {
        return builder.create();
    }
}

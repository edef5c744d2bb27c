// Stand-in for ColorPickerClickListener of the colour picker (QuadFlask/colorpicker), which no registry here serves;
// the app calls it only under its obfuscated name com.c.a.a.a_2, kept here. a(...) = onClick(dialog, colour, colours).
package com.c.a.a;

import android.content.DialogInterface;

public interface a_2 {
    void a(DialogInterface dialog, int selectedColor, Integer[] allColors);
}

// Stand-in for ColorPickerClickListener of the colour picker (QuadFlask/colorpicker, com.flask.colorpicker.builder),
// which no registry here serves.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}

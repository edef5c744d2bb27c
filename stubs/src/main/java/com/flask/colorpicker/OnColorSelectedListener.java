// Stand-in for OnColorSelectedListener of the colour picker (QuadFlask/colorpicker, com.flask.colorpicker), which no
// registry here serves.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}

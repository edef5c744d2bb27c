// Stand-in for OnColorSelectedListener of the colour picker (QuadFlask/colorpicker, com.flask.colorpicker), which no
// registry here serves; the app calls it only under its obfuscated name com.c.a.e, kept here. a(int) = onColorSelected.
package com.c.a;

public interface e {
    void a(int selectedColor);
}

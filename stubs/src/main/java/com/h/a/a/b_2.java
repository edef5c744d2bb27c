// Stand-in for FancyGifDialogListener of FancyGifDialog (Shashank02051997/FancyGifDialog-Android), which no registry
// here serves; the app calls it only under its obfuscated name com.h.a.a.b_2, kept here. a() = OnClick().
package com.h.a.a;

public interface b_2 {
    void a();
}

// Stand-in for FancyGifDialogListener of FancyGifDialog (Shashank02051997/FancyGifDialog-Android), which no registry
// here serves.
package com.shashank.sony.fancygifdialoglib;

public interface FancyGifDialogListener {
    void OnClick();
}

/*
 * Shared dialog click listener whose click handler does nothing.
 */
package com.jallemex.darkmessage.utils

import com.shashank.sony.fancygifdialoglib.FancyGifDialogListener

object NoOpActionCallback : FancyGifDialogListener {
    override fun OnClick() {}
}

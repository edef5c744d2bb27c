package com.jallemex.darkmessage.utils

import com.h.a.a.FancyGifDialogListener

object NoOpActionCallbackL : FancyGifDialogListener {
    override fun OnClick() {

    }
}

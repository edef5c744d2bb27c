package com.jallemex.darkmessage.utils

import com.h.a.a.FancyGifDialogListener

object NoOpActionCallback : FancyGifDialogListener {
    override fun OnClick() {}
}

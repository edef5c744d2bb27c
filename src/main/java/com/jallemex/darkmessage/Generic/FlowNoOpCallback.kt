package com.jallemex.darkmessage.Generic

import com.h.a.a.FancyGifDialogListener

object FlowNoOpCallback : FancyGifDialogListener{
    override fun OnClick() {
    }
}

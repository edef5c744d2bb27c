package com.jallemex.darkmessage.Generic

import com.h.a.a.FancyGifDialogListener

object UserProfileQNoOpCallbackTwo: FancyGifDialogListener{
    override fun OnClick() {
    }
}

package com.jallemex.darkmessage.Generic

import com.h.a.a.FancyGifDialogListener

object UserProfileRNoOpCallbackTwo : FancyGifDialogListener{
    override fun OnClick() {
    }
}

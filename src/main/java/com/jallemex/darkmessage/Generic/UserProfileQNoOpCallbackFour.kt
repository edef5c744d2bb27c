package com.jallemex.darkmessage.Generic

import com.h.a.a.FancyGifDialogListener

object UserProfileQNoOpCallbackFour: FancyGifDialogListener{
    override fun OnClick() {
    }
}

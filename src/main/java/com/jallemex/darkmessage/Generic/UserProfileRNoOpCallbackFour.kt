package com.jallemex.darkmessage.Generic

import com.h.a.a.FancyGifDialogListener

object UserProfileRNoOpCallbackFour : FancyGifDialogListener{
    override fun OnClick() {
    }
}

package com.jallemex.darkmessage.Generic

import com.h.a.a.b_2

object UserProfileRNoOpCallbackFour : b_2{
    override fun a() {
    }
}

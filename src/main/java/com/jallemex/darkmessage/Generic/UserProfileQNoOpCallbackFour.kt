package com.jallemex.darkmessage.Generic

import com.h.a.a.b_2

object UserProfileQNoOpCallbackFour: b_2{
    override fun a() {
    }
}

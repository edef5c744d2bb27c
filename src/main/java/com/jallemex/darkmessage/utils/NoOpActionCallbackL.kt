package com.jallemex.darkmessage.utils

import com.h.a.a.b_2

object NoOpActionCallbackL : b_2 {
    override fun a() {

    }
}

package com.jallemex.darkmessage.utils

import com.h.a.a.b_2

object NoOpActionCallback : b_2 {
    override fun a() {}
}

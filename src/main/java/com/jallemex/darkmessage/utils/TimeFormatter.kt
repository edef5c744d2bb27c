package com.jallemex.darkmessage.utils

//Turns a millisecond timestamp into a relative time in Turkish ("5 dakika önce").
object TimeFormatter {

    /**
     * Uses 30-day months, 365-day years and integer division, so 90 s gives "1 dakika önce".
     * Future times read "az önce".
     */
    fun format(time: Long): String {
        val seconds = (System.currentTimeMillis() - time) / 1000
        return when {
            seconds < 60 -> "az önce"
            seconds < 3600 -> "${seconds / 60} dakika önce"
            seconds < 86400 -> "${seconds / 3600} saat önce"
            seconds < 2592000 -> "${seconds / 86400} gün önce"
            seconds < 31536000 -> "${seconds / 2592000} ay önce"
            else -> "${seconds / 31536000} yıl önce"
        }
    }
}

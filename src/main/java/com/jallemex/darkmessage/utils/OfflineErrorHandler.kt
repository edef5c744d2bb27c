/*
 * When a Play services task fails, shows a short toast tagged Offline with the exception's
 * localized message.
 */
package com.jallemex.darkmessage.utils

import android.content.Context
import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener

class OfflineErrorHandler(private val context: Context) : OnFailureListener {
    override fun onFailure(e: Exception) {
        Toast.makeText(context, "Bir hata oluştu : Offline ${e.localizedMessage}", Toast.LENGTH_SHORT).show()
    }
}

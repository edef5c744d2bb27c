/*
 * Closes the dialog, then lets the pending Dexter permission request go on through the token it
 * was built with.
 */
package com.jallemex.darkmessage.Generic

import android.content.DialogInterface
import com.karumi.dexter.PermissionToken

class ContinueRequestClickListener(private val token: PermissionToken?) : DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.cancel()
        token!!.continuePermissionRequest()
    }
}

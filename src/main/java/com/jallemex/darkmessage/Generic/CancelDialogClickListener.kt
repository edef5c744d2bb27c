/*
 * Closes whichever dialog it is attached to when any of its buttons is pressed.
 */
package com.jallemex.darkmessage.Generic

import android.content.DialogInterface

/**
 * Dismiss the dialog
 */
object CancelDialogClickListener : DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.cancel()
    }
}

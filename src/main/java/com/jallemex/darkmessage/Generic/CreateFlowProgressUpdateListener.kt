/*
 * Writes a Firebase Storage upload's progress as a whole-number percentage into the shared
 * progress bar dialog, revealing its value text on each callback, so that dialog's view must
 * already exist.
 */
package com.jallemex.darkmessage.Generic

import android.view.View
import android.widget.TextView
import com.google.firebase.storage.UploadTask
import com.google.firebase.storage.OnProgressListener
import com.jallemex.darkmessage.ResourceIds
import com.jallemex.darkmessage.utils.AppUtils

/**
 * Progress listener which shows the transferred amount as a percentage in the progress bar dialog
 */
object CreateFlowProgressUpdateListener : OnProgressListener<UploadTask.TaskSnapshot>{
    override fun onProgress(snapshot: UploadTask.TaskSnapshot) {
        val progressValueTV = AppUtils.Helpers.ProgressBarDialogHolder.progressBarDialog.view!!.findViewById<TextView>(ResourceIds.ViewIds.progressValueTV)
        progressValueTV.visibility = View.VISIBLE
        // Integer math with multiplication first: 250 of 1000 bytes gives 25000 / 1000 = 25.
        val progress = 100 * snapshot.bytesTransferred / snapshot.totalByteCount
        // The percent sign comes first, so 25 is shown as %25.
        AppUtils.Helpers.ProgressBarDialogHolder.progressBarDialog.view!!.findViewById<TextView>(ResourceIds.ViewIds.progressValueTV).text = "%$progress"
    }

}

package com.jallemex.darkmessage.Generic

import android.view.View
import android.widget.TextView
import com.google.firebase.e.ae
import com.google.firebase.e.h
import com.jallemex.darkmessage.ResourceIds
import com.jallemex.darkmessage.utils.AppUtils

/**
 * Progress listener which shows the transferred amount as a percentage in the progress bar dialog
 */
object CreateFlowProgressUpdateListener : h<ae.a_2>{
    override fun a(snapshot: ae.a_2) {
        val progressValueTV = AppUtils.Helpers.ProgressBarDialogHolder.progressBarDialog.view!!.findViewById<TextView>(ResourceIds.ViewIds.progressValueTV)
        progressValueTV.visibility = View.VISIBLE
        val progress = 100 * snapshot.b() / snapshot.c()
        AppUtils.Helpers.ProgressBarDialogHolder.progressBarDialog.view!!.findViewById<TextView>(ResourceIds.ViewIds.progressValueTV).text = "%$progress"
    }

}

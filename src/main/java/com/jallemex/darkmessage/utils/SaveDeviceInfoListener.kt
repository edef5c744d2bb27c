package com.jallemex.darkmessage.utils

import android.content.Context
import com.android.volley.Response
import com.google.firebase.database.ServerValue

// Stores the IP from the response and the device's SIM and system details in the user's account_info
class SaveDeviceInfoListener(private val context: Context) : Response.Listener<String> {
    override fun onResponse(response: String) {
        AppState.userManager.databaseReference.a("Users").a(AppState.userManager.firebaseAuth.currentUser!!.a()).a("account_info").a("last_ip").a(AppState.userManager.dropLastChars(response.toString(),1))

        AppState.userManager.databaseReference.a("Users").a(AppState.userManager.firebaseAuth.currentUser!!.a()).a("account_info").a("last_sim_operator").a(AppUtils.helpers.getSimOperator(context))

        AppState.userManager.databaseReference.a("Users").a(AppState.userManager.firebaseAuth.currentUser!!.a()).a("account_info").a("last_sim_serial").a(AppUtils.helpers.getSimSerial(context))

        AppState.userManager.databaseReference.a("Users").a(AppState.userManager.firebaseAuth.currentUser!!.a()).a("account_info").a("last_system").a(AppUtils.helpers.getSystemName())

        AppState.userManager.databaseReference.a("Users").a(AppState.userManager.firebaseAuth.currentUser!!.a()).a("account_info").a("last_active").a(ServerValue.TIMESTAMP)
    }
}

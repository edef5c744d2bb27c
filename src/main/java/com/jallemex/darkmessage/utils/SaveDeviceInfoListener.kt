package com.jallemex.darkmessage.utils

import android.content.Context
import com.android.volley.Response
import com.google.firebase.database.ServerValue

// Stores the IP from the response and the device's SIM and system details in the user's account_info
class SaveDeviceInfoListener(private val context: Context) : Response.Listener<String> {
    override fun onResponse(response: String) {
        AppState.databaseReference.a("Users").a(AppState.firebaseAuth.currentUser!!.a()).a("account_info").a("last_ip").a(AppState.dropLastChars(response.toString(),1))

        AppState.databaseReference.a("Users").a(AppState.firebaseAuth.currentUser!!.a()).a("account_info").a("last_sim_operator").a(AppUtils.getNetworkOperatorName2(context))

        AppState.databaseReference.a("Users").a(AppState.firebaseAuth.currentUser!!.a()).a("account_info").a("last_sim_serial").a(AppUtils.getSimSerialNumber2(context))

        AppState.databaseReference.a("Users").a(AppState.firebaseAuth.currentUser!!.a()).a("account_info").a("last_system").a(AppUtils.getDeviceName())

        AppState.databaseReference.a("Users").a(AppState.firebaseAuth.currentUser!!.a()).a("account_info").a("last_active").a(ServerValue.TIMESTAMP)
    }
}

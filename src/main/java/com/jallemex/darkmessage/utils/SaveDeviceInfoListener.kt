/*
 * Runs when a Volley string request succeeds and writes five fields under Users/<uid>/account_info
 * for the signed-in user. Each field is written by its own setValue call, so the five writes are
 * not one atomic update. A null currentUser throws before the first write.
 */
package com.jallemex.darkmessage.utils

import android.content.Context
import com.android.volley.Response
import com.google.firebase.database.ServerValue

// Stores the IP from the response and the device's SIM and system details in the user's account_info
class SaveDeviceInfoListener(private val context: Context) : Response.Listener<String> {
    override fun onResponse(response: String) {
        // last_ip stores the response body after AppState.dropLastChars with a count of 1.
        AppState.databaseReference.child("Users").child(AppState.firebaseAuth.currentUser!!.uid).child("account_info").child("last_ip").setValue(AppState.dropLastChars(response,1))

        AppState.databaseReference.child("Users").child(AppState.firebaseAuth.currentUser!!.uid).child("account_info").child("last_sim_operator").setValue(AppUtils.getNetworkOperatorName(context))

        // BanBySimCheckListener compares this stored serial with the device's current serial.
        AppState.databaseReference.child("Users").child(AppState.firebaseAuth.currentUser!!.uid).child("account_info").child("last_sim_serial").setValue(AppUtils.getSimSerialNumber(context))

        AppState.databaseReference.child("Users").child(AppState.firebaseAuth.currentUser!!.uid).child("account_info").child("last_system").setValue(AppUtils.getDeviceName())

        // ServerValue.TIMESTAMP is replaced with the server's clock time when the write is
        // applied.
        AppState.databaseReference.child("Users").child(AppState.firebaseAuth.currentUser!!.uid).child("account_info").child("last_active").setValue(ServerValue.TIMESTAMP)
    }
}

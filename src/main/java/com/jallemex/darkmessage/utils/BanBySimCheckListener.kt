/*
 * Checks a set of account records against this device's SIM serial and reports the result through
 * BanStatusListener. Each data change gives a single callback: true with the ban reason of the
 * first banned account whose last_sim_serial matches, otherwise false with an empty reason.
 */
package com.jallemex.darkmessage.utils

import android.content.Context
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.jallemex.darkmessage.model.UserAccountPair

class BanBySimCheckListener(private val context: Context, private val callback: AppState.BanStatusListener) : ValueEventListener {
    override fun onDataChange(data: DataSnapshot) {
        if (data.exists()) {
            // A banned account that last used this device's SIM serial bans this device too
            for (child in data.children) {
                // Each child is mapped to a UserAccountPair; account_info, banned and ban_reason
                // must all be present.
                val accountPair = child.getValue(UserAccountPair::class.java)!!

                if (accountPair.account_info!!.banned!! && accountPair.account_info!!.last_sim_serial == AppUtils.getSimSerialNumber(context)) {
                    callback.onBanStatus(true, accountPair.account_info!!.ban_reason!!)

                    // Returning here keeps the false report below from also firing.
                    return
                }
            }
        }

        callback.onBanStatus(false, "")
    }

    override fun onCancelled(databaseError: DatabaseError) {

    }

}

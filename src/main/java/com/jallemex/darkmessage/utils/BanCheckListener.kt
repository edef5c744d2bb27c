/*
 * Reads the signed-in user's account record and tells BanCheckCallback whether it is banned, with
 * the ban reason or an empty string. When no record exists, the callback is not called; the
 * Firebase user is deleted and signed out instead.
 */
package com.jallemex.darkmessage.utils

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.jallemex.darkmessage.model.UserAccountPair

class BanCheckListener(private val callback: AppState.BanCheckCallback) : ValueEventListener {
    override fun onDataChange(data: DataSnapshot) {
        if (data.exists()) {
            val accountPair = data.getValue(UserAccountPair::class.java)!!

            if (accountPair.account_info!!.banned!!) {
                callback.onBanChecked(true, accountPair.account_info!!.ban_reason!!)
            } else {
                callback.onBanChecked(false, "")
            }
        } else {
            // No record for the signed-in user
            AppState.firebaseAuth.currentUser!!.delete()
            // delete() returns a Task that is not awaited before this sign-out.
            AppState.firebaseAuth.signOut()
        }
    }

    override fun onCancelled(databaseError: DatabaseError) {

    }
}

/*
 * Reads a stored AccountInfo and passes its verified_number to AccountCheckCallback. If nothing
 * exists at the location, no callback is made.
 */
package com.jallemex.darkmessage.utils

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.jallemex.darkmessage.model.AccountInfo

class VerifiedNumberListener(private val callback: AppState.AccountCheckCallback) : ValueEventListener {
    override fun onDataChange(data: DataSnapshot) {
        if (data.exists()) {
            val accountInfo = data.getValue(AccountInfo::class.java)!!

            // verified_number must be present, and a null value throws here.
            callback.onAccountChecked(accountInfo.verified_number!!)
        }
    }

    override fun onCancelled(databaseError: DatabaseError) {

    }

}

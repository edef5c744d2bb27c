/*
 * Reports the number of direct children at the listened location to UserCountCallback on every
 * data change.
 */
package com.jallemex.darkmessage.utils

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class ChildCountListener(val callback : AppState.UserCountCallback) : ValueEventListener {
    override fun onDataChange(data: DataSnapshot) {
        // childrenCount is a Long, and toInt wraps values above Int.MAX_VALUE.
        callback.onUserCount(data.childrenCount.toInt())
    }

    override fun onCancelled(databaseError: DatabaseError) {

    }

}

/*
 * Removes the current user's earlier notification entries from a target user's Self_Notifications
 * node once a snapshot of those entries arrives. An entry is deleted only when its notification
 * type, item id and main item id all match the values given to the package-private constructor.
 * Database errors are ignored.
 */
package com.jallemex.darkmessage.utils;

import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.jallemex.darkmessage.model.Notification;

public final class SelfNotificationRemover implements ValueEventListener {

    final String itemId;
    final String mainItemId;
    final String targetUserId;
    final int notificationType;

    SelfNotificationRemover(int notificationType, String itemId, String mainItemId, String targetUserId) {
        this.notificationType = notificationType;
        this.itemId = itemId;
        this.mainItemId = mainItemId;
        this.targetUserId = targetUserId;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // A node that does not exist means there is nothing to delete.
        if (dataSnapshot.exists()) {
            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                // A child that cannot be mapped to Notification throws, which stops the loop
                // before any remaining children are checked.
                Notification notification = snapshot.getValue(Notification.class);

                if (notification == null) {
                    throw new NullPointerException();
                }

                // Keeps only entries raised by the signed-in user; TextUtils.equals also counts
                // two nulls as equal.
                if (TextUtils.equals(notification.getUser_id(),
                        NotificationHelper.getCurrentUser().getUid())) {

                    Integer notifyType = notification.getNotification_type();

                    // An entry without a type is skipped. Otherwise the boxed type is unboxed and
                    // compared with the expected type.
                    if (notifyType == null || notifyType != notificationType) {
                        continue;
                    }

                    if (TextUtils.equals(notification.getItem_id(), itemId)
                            &&
                            TextUtils.equals(notification.getMain_item_id(), mainItemId)) {

                        // The snapshot's own child key is reused under
                        // Self_Notifications/<targetUserId>, so the entry that gets removed is the
                        // one that was read only when this listener watches that same node.
                        String key = snapshot.getKey();

                        if (key == null) {
                            throw new NullPointerException();
                        }

                        // The removal Task is not observed, so any failure goes unreported here.
                        NotificationHelper.getDatabaseRef()
                                .child("Self_Notifications")
                                .child(targetUserId)
                                .child(key)
                                .removeValue();
                    }
                }
            }
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}

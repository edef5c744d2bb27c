/*
 * Deletes, from one user's Self_Notifications list, the recent entries the signed-in user sent
 * with a given type and main item id, ignoring item_id. removeNotification uses it for reflows
 * (type 10), whose records are written with no item_id. It runs once on the result of the date
 * query starting at the seven-day cutoff.
 */
package com.jallemex.darkmessage.utils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.jallemex.darkmessage.model.Notification;

import java.util.Iterator;
import java.util.Objects;

public final class SelfTypeMainItemRemovalListener implements ValueEventListener {

    final int type;
    final String mainItemId;
    final String targetUserId;

    SelfTypeMainItemRemovalListener(int type, String mainItemId, String targetUserId) {
        this.type = type;
        this.mainItemId = mainItemId;
        this.targetUserId = targetUserId;
    }

    /**
     * For type 10 and flow "f1", every reflow of "f1" the signed-in user sent in that window is
     * removed, so if there are two such entries, both go.
     */
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot.exists()) {
            Iterator iterator = dataSnapshot.getChildren().iterator();

            while (true) {
                while (true) {
                    if (!iterator.hasNext()) {
                        return;
                    }

                    DataSnapshot snapshot = (DataSnapshot) iterator.next();
                    Notification notification = snapshot.getValue(Notification.class);
                    if (notification == null) {
                        throw new NullPointerException();
                    }

                    // Entries sent by another user, or stored without a type, are skipped rather
                    // than causing a failure.
                    if (Objects.equals(notification.getUser_id(), NotificationHelper.getCurrentUser().getUid())) {
                        Integer notificationType = notification.getNotification_type();
                        if (notificationType != null) {
                            int type = notificationType.intValue();
                            if (type == this.type
                                    && Objects.equals(notification.getMain_item_id(), this.mainItemId)) {
                                DatabaseReference targetNotificationsRef = NotificationHelper.getDatabaseRef().child("Self_Notifications").child(this.targetUserId);
                                String snapshotKey = snapshot.getKey();
                                if (snapshotKey == null) {
                                    throw new NullPointerException();
                                }

                                // removeValue returns without waiting, so the deletions run while
                                // the walk continues.
                                targetNotificationsRef.child(snapshotKey).removeValue();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        // Nothing to do when the query is cancelled
    }
}

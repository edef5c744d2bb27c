package com.jallemex.darkmessage.utils;

import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.jallemex.darkmessage.model.Notification;

public final class SelfNotificationRemoverFourth implements ValueEventListener {

    final String itemId;
    final String mainItemId;
    final String childKey;
    final int notificationType;


    SelfNotificationRemoverFourth(int notificationType, String itemId, String mainItemId, String childKey) {
        this.notificationType = notificationType;
        this.itemId = itemId;
        this.mainItemId = mainItemId;
        this.childKey = childKey;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot.exists()) {
            for (DataSnapshot notification : dataSnapshot.getChildren()) {
                Notification notify = notification.getValue(Notification.class);

                if (notify == null) {
                    throw new NullPointerException();
                }

                if (TextUtils.equals(notify.getUser_id(),
                        NotificationHelper.getCurrentUser(NotificationHelper.INSTANCE).getUid())) {

                    Integer notifyType = notify.getNotification_type();

                    if (notifyType == null || notifyType != notificationType) {
                        continue;
                    }

                    if (TextUtils.equals(notify.getItem_id(), itemId)
                            &&
                            TextUtils.equals(notify.getMain_item_id(), mainItemId)) {

                        String key = notification.getKey();

                        if (key == null) {
                            throw new NullPointerException();
                        }

                        NotificationHelper.getDatabaseRef(NotificationHelper.INSTANCE)
                                .child("Self_Notifications")
                                .child(childKey)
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

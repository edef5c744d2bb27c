package com.jallemex.darkmessage.utils;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.Objects;

public final class NotificationHelper {
    public static final NotificationHelper INSTANCE = new NotificationHelper();
    private static final FirebaseAuth auth = FirebaseAuth.getInstance();
    private static FirebaseUser currentUser; // the signed-in user, read at each send/remove (it changes on a new sign-in)
    private static final DatabaseReference databaseRef = FirebaseDatabase.getInstance().getReference();
    // Removal only looks at notifications of the last seven days (set at each removal)
    private static double cutoffTime;

    // Notification type ids
    private static int type1 = 1;
    private static int type2 = 2;
    private static int type3 = 3;
    private static int type4 = 4;
    private static int type5 = 5;
    private static int type6 = 6;
    private static int type7 = 7;
    private static int type8 = 8;
    private static int type9 = 9;
    private static int type10 = 10;

    private NotificationHelper() {}

    // Accessors used by the removal listeners
    public static final FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public static final DatabaseReference getDatabaseRef() {
        return databaseRef;
    }

    public final int getType1() {
        return type1;
    }

    public final int getType2() {
        return type2;
    }

    public final int getType3() {
        return type3;
    }

    public final int getType4() {
        return type4;
    }

    public final int getType5() {
        return type5;
    }

    public final int getType6() {
        return type6;
    }

    public final int getType7() {
        return type7;
    }

    public final int getType8() {
        return type8;
    }

    public final int getType9() {
        return type9;
    }

    public final int getType10() {
        return type10;
    }

    public final void sendNotification(int notificationType, String targetUserId, String itemId, String mainItemId) {
        currentUser = Objects.requireNonNull(auth.getCurrentUser());
        HashMap<String, Object> map;

        if (notificationType == type1) {
            DatabaseReference selfNotificationsRef = databaseRef.child("Self_Notifications");
            DatabaseReference selfRef = selfNotificationsRef.child(targetUserId).push();
            String selfPushId = Objects.requireNonNull(selfRef.getKey());
            map = new HashMap<>();
            map.put("notification_type", notificationType);
            map.put("user_id", currentUser.getUid());
            map.put("date", ServerValue.TIMESTAMP);
            map.put("viewed", false);

            selfNotificationsRef.child(targetUserId).child(selfPushId).setValue(map);
        } else if (notificationType == type2) {
            DatabaseReference selfNotificationsRef = databaseRef.child("Self_Notifications");
            DatabaseReference selfRef = selfNotificationsRef.child(targetUserId).push();
            String selfPushId = Objects.requireNonNull(selfRef.getKey());
            map = new HashMap<>();
            map.put("notification_type", notificationType);
            map.put("user_id", currentUser.getUid());
            map.put("date", ServerValue.TIMESTAMP);
            map.put("viewed", false);

            selfNotificationsRef.child(targetUserId).child(selfPushId).setValue(map);
        } else if (notificationType == type3) {
            DatabaseReference flowNotificationsRef = databaseRef.child("Flow_Notifications");
            DatabaseReference flowRef = flowNotificationsRef.child(Objects.requireNonNull(mainItemId)).push();
            String flowPushId = Objects.requireNonNull(flowRef.getKey());
            map = new HashMap<>();
            map.put("notification_type", notificationType);
            map.put("item_id", Objects.requireNonNull(itemId));
            map.put("main_item_id", mainItemId);
            map.put("user_id", currentUser.getUid());
            map.put("date", ServerValue.TIMESTAMP);
            map.put("viewed", false);

            flowNotificationsRef.child(mainItemId).child(flowPushId).setValue(map);
        } else if (notificationType == type4) {
            DatabaseReference selfNotificationsRef = databaseRef.child("Self_Notifications");
            DatabaseReference selfRef = selfNotificationsRef.child(targetUserId).push();
            String selfPushId = Objects.requireNonNull(selfRef.getKey());
            map = new HashMap<>();
            map.put("notification_type", notificationType);
            map.put("item_id", Objects.requireNonNull(itemId));
            map.put("main_item_id", Objects.requireNonNull(mainItemId));
            map.put("user_id", currentUser.getUid());
            map.put("date", ServerValue.TIMESTAMP);
            map.put("viewed", false);

            selfNotificationsRef.child(targetUserId).child(selfPushId).setValue(map);
        } else if (notificationType == type5) {
            DatabaseReference selfNotificationsRef = databaseRef.child("Self_Notifications");
            DatabaseReference selfRef = selfNotificationsRef.child(targetUserId).push();
            String selfPushId = Objects.requireNonNull(selfRef.getKey());
            map = new HashMap<>();
            map.put("notification_type", notificationType);
            map.put("item_id", Objects.requireNonNull(itemId));
            map.put("main_item_id", Objects.requireNonNull(mainItemId));
            map.put("user_id", currentUser.getUid());
            map.put("date", ServerValue.TIMESTAMP);
            map.put("viewed", false);

            selfNotificationsRef.child(targetUserId).child(selfPushId).setValue(map);
        } else if (notificationType == type6) {
            DatabaseReference selfNotificationsRef = databaseRef.child("Self_Notifications");
            DatabaseReference selfRef = selfNotificationsRef.child(targetUserId).push();
            String selfPushId = Objects.requireNonNull(selfRef.getKey());
            map = new HashMap<>();
            map.put("notification_type", notificationType);
            map.put("item_id", Objects.requireNonNull(itemId));
            map.put("main_item_id", Objects.requireNonNull(mainItemId));
            map.put("user_id", currentUser.getUid());
            map.put("date", ServerValue.TIMESTAMP);
            map.put("viewed", false);

            selfNotificationsRef.child(targetUserId).child(selfPushId).setValue(map);
        } else if (notificationType == type7) {
            DatabaseReference selfNotificationsRef = databaseRef.child("Self_Notifications");
            DatabaseReference selfRef = selfNotificationsRef.child(targetUserId).push();
            String selfPushId = Objects.requireNonNull(selfRef.getKey());
            map = new HashMap<>();
            map.put("notification_type", notificationType);
            map.put("item_id", Objects.requireNonNull(itemId));
            map.put("main_item_id", Objects.requireNonNull(mainItemId));
            map.put("user_id", currentUser.getUid());
            map.put("date", ServerValue.TIMESTAMP);
            map.put("viewed", false);

            selfNotificationsRef.child(targetUserId).child(selfPushId).setValue(map);
        } else if (notificationType == type8) {
            DatabaseReference selfNotificationsRef = databaseRef.child("Self_Notifications");
            DatabaseReference selfRef = selfNotificationsRef.child(targetUserId).push();
            String selfPushId = Objects.requireNonNull(selfRef.getKey());
            map = new HashMap<>();
            map.put("notification_type", notificationType);
            map.put("item_id", Objects.requireNonNull(itemId));
            map.put("main_item_id", Objects.requireNonNull(mainItemId));
            map.put("user_id", currentUser.getUid());
            map.put("date", ServerValue.TIMESTAMP);
            map.put("viewed", false);

            selfNotificationsRef.child(targetUserId).child(selfPushId).setValue(map);
        } else if (notificationType == type9) {
            DatabaseReference selfNotificationsRef = databaseRef.child("Self_Notifications");
            DatabaseReference selfRef = selfNotificationsRef.child(targetUserId).push();
            String selfPushId = Objects.requireNonNull(selfRef.getKey());
            map = new HashMap<>();
            map.put("notification_type", notificationType);
            map.put("item_id", Objects.requireNonNull(itemId));
            map.put("main_item_id", Objects.requireNonNull(mainItemId));
            map.put("user_id", currentUser.getUid());
            map.put("date", ServerValue.TIMESTAMP);
            map.put("viewed", false);

            selfNotificationsRef.child(targetUserId).child(selfPushId).setValue(map);
        } else if (notificationType == type10) {
            DatabaseReference selfNotificationsRef = databaseRef.child("Self_Notifications");
            DatabaseReference selfRef = selfNotificationsRef.child(targetUserId).push();
            String selfPushId = Objects.requireNonNull(selfRef.getKey());
            map = new HashMap<>();
            map.put("notification_type", notificationType);
            map.put("main_item_id", Objects.requireNonNull(mainItemId));
            map.put("user_id", currentUser.getUid());
            map.put("date", ServerValue.TIMESTAMP);
            map.put("viewed", false);

            selfNotificationsRef.child(targetUserId).child(selfPushId).setValue(map);
        }
    }

    public final void removeNotification(int notificationType, String targetUserId, String itemId, String mainItemId) {
        currentUser = Objects.requireNonNull(auth.getCurrentUser());
        cutoffTime = System.currentTimeMillis() - 604800000;

        if (notificationType == type1) {
            databaseRef.child("Self_Notifications")
                    .child(targetUserId)
                    .orderByChild("date")
                    .startAt(cutoffTime)
                    .addListenerForSingleValueEvent(new SelfTypeRemovalListener(notificationType, targetUserId));
        } else if (notificationType == type2) {
            databaseRef.child("Self_Notifications")
                    .child(targetUserId)
                    .orderByChild("date")
                    .startAt(cutoffTime)
                    .addListenerForSingleValueEvent(new SelfTypeRemovalListener(notificationType, targetUserId));
        } else if (notificationType == type3) {
            databaseRef.child("Flow_Notifications")
                    .child(mainItemId)
                    .orderByChild("date")
                    .startAt(cutoffTime)
                    .addListenerForSingleValueEvent(new FlowNotificationRemovalListener(notificationType, itemId, mainItemId, targetUserId));
        } else if (notificationType == type4) {
            databaseRef.child("Self_Notifications")
                    .child(targetUserId)
                    .orderByChild("date")
                    .startAt(cutoffTime)
                    .addListenerForSingleValueEvent(new SelfTypeItemRemovalListener(notificationType, itemId, mainItemId, targetUserId));
        } else if (notificationType == type5) {
            databaseRef.child("Self_Notifications")
                    .child(targetUserId)
                    .orderByChild("date")
                    .startAt(cutoffTime)
                    .addListenerForSingleValueEvent(new SelfTypeItemRemovalListener(notificationType, itemId, mainItemId, targetUserId));
        } else if (notificationType == type6) {
            databaseRef.child("Self_Notifications")
                    .child(targetUserId)
                    .orderByChild("date")
                    .startAt(cutoffTime)
                    .addListenerForSingleValueEvent(new SelfNotificationRemover(notificationType, itemId, mainItemId, targetUserId));
        } else if (notificationType == type7) {
            databaseRef.child("Self_Notifications")
                    .child(targetUserId)
                    .orderByChild("date")
                    .startAt(cutoffTime)
                    .addListenerForSingleValueEvent(new SelfNotificationRemover(notificationType, itemId, mainItemId, targetUserId));
        } else if (notificationType == type8) {
            databaseRef.child("Self_Notifications")
                    .child(targetUserId)
                    .orderByChild("date")
                    .startAt(cutoffTime)
                    .addListenerForSingleValueEvent(new SelfNotificationRemover(notificationType, itemId, mainItemId, targetUserId));
        } else if (notificationType == type9) {
            databaseRef.child("Self_Notifications")
                    .child(targetUserId)
                    .orderByChild("date")
                    .startAt(cutoffTime)
                    .addListenerForSingleValueEvent(new SelfNotificationRemover(notificationType, itemId, mainItemId, targetUserId));
        } else if (notificationType == type10) {
            databaseRef.child("Self_Notifications")
                    .child(targetUserId)
                    .orderByChild("date")
                    .startAt(cutoffTime)
                    .addListenerForSingleValueEvent(new SelfTypeMainItemRemovalListener(notificationType, mainItemId, targetUserId));
        }

    }

}

/*
 * Writes and deletes notification records in the Firebase Realtime Database for the signed-in
 * user. sendNotification stores a new push child holding the type, the sender's uid, a server
 * timestamp, viewed=false and, depending on the type, item ids. A flow comment (type 3) goes under
 * Flow_Notifications/<mainItemId>, and every other type goes under
 * Self_Notifications/<targetUserId>. removeNotification queries that same path for entries dated
 * within the last seven days and hands the result to a listener chosen by type, which compares
 * fields and deletes matches. Both calls first store the signed-in user in static state that those
 * listeners read through getCurrentUser.
 */
package com.jallemex.darkmessage.utils;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.Objects;

public final class NotificationHelper {
    /**
     * Callers reach the instance methods through this single object, and the private constructor
     * prevents any other instance.
     */
    public static final NotificationHelper INSTANCE = new NotificationHelper();
    private static final FirebaseAuth auth = FirebaseAuth.getInstance();
    /**
     * Null until the first send or remove; each of those calls throws NullPointerException when
     * nobody is signed in.
     */
    private static FirebaseUser currentUser; // the signed-in user, read at each send/remove (it changes on a new sign-in)
    /**
     * Root reference from which every Self_Notifications and Flow_Notifications path is built.
     */
    private static final DatabaseReference databaseRef = FirebaseDatabase.getInstance().getReference();
    // Removal only looks at notifications of the last seven days (set at each removal)
    private static double cutoffTime;

    // Notification type ids
    private static int followType = 1;
    /**
     * Types 1 and 2 carry no item ids, types 3 to 9 carry item_id and main_item_id, and type 10
     * carries only main_item_id, as the branches of sendNotification show.
     */
    private static int unfollowType = 2;
    private static int flowCommentType = 3;
    private static int unlabelledFlowType = 4;
    private static int commentLikeType = 5;
    private static int commentDislikeType = 6;
    private static int ideaLikeType = 7;
    private static int ideaDislikeType = 8;
    private static int unlabelledIdeaType = 9;
    private static int reflowType = 10;

    private NotificationHelper() {}

    // Accessors used by the removal listeners
    public static final FirebaseUser getCurrentUser() {
        // The removal listeners read the user stored here by the latest send or remove call.
        return currentUser;
    }

    public static final DatabaseReference getDatabaseRef() {
        return databaseRef;
    }

    /**
     * The getters return the ids that callers pass back as notificationType, and both public
     * methods compare against these same fields.
     */
    public final int getFollowType() {
        return followType;
    }

    public final int getUnfollowType() {
        return unfollowType;
    }

    public final int getFlowCommentType() {
        return flowCommentType;
    }

    public final int getUnlabelledFlowType() {
        return unlabelledFlowType;
    }

    public final int getCommentLikeType() {
        return commentLikeType;
    }

    public final int getCommentDislikeType() {
        return commentDislikeType;
    }

    public final int getIdeaLikeType() {
        return ideaLikeType;
    }

    public final int getIdeaDislikeType() {
        return ideaDislikeType;
    }

    public final int getUnlabelledIdeaType() {
        return unlabelledIdeaType;
    }

    public final int getReflowType() {
        return reflowType;
    }

    /**
     * Example: sendNotification(5, "u2", "c1", "f1") writes Self_Notifications/u2/<pushKey> =
     * {notification_type: 5, item_id: "c1", main_item_id: "f1", user_id: sender uid, date: server
     * time, viewed: false}. A type outside 1 to 10 matches no branch and writes nothing.
     */
    public final void sendNotification(int notificationType, String targetUserId, String itemId, String mainItemId) {
        // Refreshing here keeps user_id current after a sign-in change; with nobody signed in it
        // throws before any write.
        currentUser = Objects.requireNonNull(auth.getCurrentUser());
        HashMap<String, Object> map;

        if (notificationType == followType) {
            DatabaseReference selfNotificationsRef = databaseRef.child("Self_Notifications");
            // push() only creates a reference with a new time-ordered unique key, and nothing is
            // stored until setValue writes the map under that key.
            DatabaseReference selfRef = selfNotificationsRef.child(targetUserId).push();
            String selfPushId = Objects.requireNonNull(selfRef.getKey());
            map = new HashMap<>();
            map.put("notification_type", notificationType);
            map.put("user_id", currentUser.getUid());
            // The server replaces this placeholder with its own epoch milliseconds, which is the
            // value removeNotification's date query compares with the seven-day cutoff.
            map.put("date", ServerValue.TIMESTAMP);
            map.put("viewed", false);

            // setValue is not awaited, so the call returns before the write reaches the server.
            selfNotificationsRef.child(targetUserId).child(selfPushId).setValue(map);
        } else if (notificationType == unfollowType) {
            // Same record as a follow, differing only in the type value, which is what
            // SelfTypeRemovalListener matches on.
            DatabaseReference selfNotificationsRef = databaseRef.child("Self_Notifications");
            DatabaseReference selfRef = selfNotificationsRef.child(targetUserId).push();
            String selfPushId = Objects.requireNonNull(selfRef.getKey());
            map = new HashMap<>();
            map.put("notification_type", notificationType);
            map.put("user_id", currentUser.getUid());
            map.put("date", ServerValue.TIMESTAMP);
            map.put("viewed", false);

            selfNotificationsRef.child(targetUserId).child(selfPushId).setValue(map);
        } else if (notificationType == flowCommentType) {
            DatabaseReference flowNotificationsRef = databaseRef.child("Flow_Notifications");
            // Stored under the flow rather than under a user, so removal for this type queries
            // Flow_Notifications/<mainItemId>; a null mainItemId throws before the key is made.
            DatabaseReference flowRef = flowNotificationsRef.child(Objects.requireNonNull(mainItemId)).push();
            String flowPushId = Objects.requireNonNull(flowRef.getKey());
            map = new HashMap<>();
            map.put("notification_type", notificationType);
            // A null itemId throws here, and because push() stored nothing, no partial record is
            // left.
            map.put("item_id", Objects.requireNonNull(itemId));
            map.put("main_item_id", mainItemId);
            map.put("user_id", currentUser.getUid());
            map.put("date", ServerValue.TIMESTAMP);
            map.put("viewed", false);

            flowNotificationsRef.child(mainItemId).child(flowPushId).setValue(map);
        } else if (notificationType == unlabelledFlowType) {
            // Types 4 to 9 each build the same record with both ids required, differing only in
            // the stored type.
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
        } else if (notificationType == commentLikeType) {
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
        } else if (notificationType == commentDislikeType) {
            // Removal for this type and for types 7 to 9 goes through SelfNotificationRemover
            // rather than the listener used for types 4 and 5.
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
        } else if (notificationType == ideaLikeType) {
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
        } else if (notificationType == ideaDislikeType) {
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
        } else if (notificationType == unlabelledIdeaType) {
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
        } else if (notificationType == reflowType) {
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

    /**
     * Each call attaches a fresh single-read listener, so an entry sent after the query's result
     * arrives is not touched, and a type outside 1 to 10 queries nothing. Example:
     * removeNotification(1, "u2", null, null) deletes every follow entry this user sent to "u2"
     * within the last seven days.
     */
    public final void removeNotification(int notificationType, String targetUserId, String itemId, String mainItemId) {
        // Stored before the query so that the listener, which runs later on the result, compares
        // user_id against this user.
        currentUser = Objects.requireNonNull(auth.getCurrentUser());
        // 604800000 ms is 7 × 24 × 3600 × 1000, which is seven days. With the clock at
        // 1,000,000,000,000 the cutoff is 999,395,200,000; entries dated earlier are never read,
        // so they are never deleted.
        cutoffTime = System.currentTimeMillis() - 604800000;

        if (notificationType == followType) {
            // startAt on the ordered date child keeps entries whose date is at least the cutoff,
            // and the single-value listener fires once with all of them and then detaches.
            databaseRef.child("Self_Notifications")
                    .child(targetUserId)
                    .orderByChild("date")
                    .startAt(cutoffTime)
                    .addListenerForSingleValueEvent(new SelfTypeRemovalListener(notificationType, targetUserId));
        } else if (notificationType == unfollowType) {
            databaseRef.child("Self_Notifications")
                    .child(targetUserId)
                    .orderByChild("date")
                    .startAt(cutoffTime)
                    .addListenerForSingleValueEvent(new SelfTypeRemovalListener(notificationType, targetUserId));
        } else if (notificationType == flowCommentType) {
            // Flow comments are looked up under the flow they were written to, the same path
            // sendNotification used.
            databaseRef.child("Flow_Notifications")
                    .child(mainItemId)
                    .orderByChild("date")
                    .startAt(cutoffTime)
                    .addListenerForSingleValueEvent(new FlowNotificationRemovalListener(notificationType, itemId, mainItemId, targetUserId));
        } else if (notificationType == unlabelledFlowType) {
            // Types 4 and 5 match on type, sender, item id and main item id.
            databaseRef.child("Self_Notifications")
                    .child(targetUserId)
                    .orderByChild("date")
                    .startAt(cutoffTime)
                    .addListenerForSingleValueEvent(new SelfTypeItemRemovalListener(notificationType, itemId, mainItemId, targetUserId));
        } else if (notificationType == commentLikeType) {
            databaseRef.child("Self_Notifications")
                    .child(targetUserId)
                    .orderByChild("date")
                    .startAt(cutoffTime)
                    .addListenerForSingleValueEvent(new SelfTypeItemRemovalListener(notificationType, itemId, mainItemId, targetUserId));
        } else if (notificationType == commentDislikeType) {
            // Types 6 to 9 pass the same four values to SelfNotificationRemover.
            databaseRef.child("Self_Notifications")
                    .child(targetUserId)
                    .orderByChild("date")
                    .startAt(cutoffTime)
                    .addListenerForSingleValueEvent(new SelfNotificationRemover(notificationType, itemId, mainItemId, targetUserId));
        } else if (notificationType == ideaLikeType) {
            databaseRef.child("Self_Notifications")
                    .child(targetUserId)
                    .orderByChild("date")
                    .startAt(cutoffTime)
                    .addListenerForSingleValueEvent(new SelfNotificationRemover(notificationType, itemId, mainItemId, targetUserId));
        } else if (notificationType == ideaDislikeType) {
            databaseRef.child("Self_Notifications")
                    .child(targetUserId)
                    .orderByChild("date")
                    .startAt(cutoffTime)
                    .addListenerForSingleValueEvent(new SelfNotificationRemover(notificationType, itemId, mainItemId, targetUserId));
        } else if (notificationType == unlabelledIdeaType) {
            databaseRef.child("Self_Notifications")
                    .child(targetUserId)
                    .orderByChild("date")
                    .startAt(cutoffTime)
                    .addListenerForSingleValueEvent(new SelfNotificationRemover(notificationType, itemId, mainItemId, targetUserId));
        } else if (notificationType == reflowType) {
            // Reflows match on type, sender and main item id only, because their records hold no
            // item_id.
            databaseRef.child("Self_Notifications")
                    .child(targetUserId)
                    .orderByChild("date")
                    .startAt(cutoffTime)
                    .addListenerForSingleValueEvent(new SelfTypeMainItemRemovalListener(notificationType, mainItemId, targetUserId));
        }

    }

}

// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which no registry here serves:
// made, as Firebase makes it, from the message's Bundle: "gcm.notification.title"/"gcm.notification.body" give the
// notification, the other String extras (not "google."/"gcm." ones, "from", "message_type", "collapse_key") the data.
package com.google.firebase.messaging;

import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String k : bundle.keySet()) {
            Object v = bundle.get(k);
            if (v instanceof String && !k.startsWith("google.") && !k.startsWith("gcm.") && !k.equals("from")
                    && !k.equals("message_type") && !k.equals("collapse_key")) data.put(k, (String) v);
        }
        return data;
    }

    public Notification getNotification() {
        String title = bundle.getString("gcm.notification.title"), body = bundle.getString("gcm.notification.body");
        return title == null && body == null ? null : new Notification(title, body);
    }

    public static class Notification {
        private final String title, body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}

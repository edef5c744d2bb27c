// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which no registry here serves:
// the placeholder that a write replaces by the current time in milliseconds.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}

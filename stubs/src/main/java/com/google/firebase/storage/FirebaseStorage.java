// Stand-in for Cloud Storage for Firebase (com.google.firebase:firebase-storage), which no registry here serves:
// files are kept in a local folder, named by the system property "firebase.storage.dir" (read at each use),
// by default <app files dir>/firebase-storage.
package com.google.firebase.storage;

import android.app.ActivityThread;
import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    static File folder() {
        String dir = System.getProperty("firebase.storage.dir");
        return dir != null ? new File(dir) : new File(ActivityThread.currentApplication().getFilesDir(), "firebase-storage");
    }
}

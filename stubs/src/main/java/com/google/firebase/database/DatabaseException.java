// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which no registry here serves:
// thrown, as by Firebase, when a value cannot be mapped to or from the tree.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}

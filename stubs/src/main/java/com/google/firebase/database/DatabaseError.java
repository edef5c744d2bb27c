// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which no registry here serves.
// The tree in memory has no rules and no network, so nothing is ever cancelled: listeners only receive it as a type.
package com.google.firebase.database;

public final class DatabaseError {
    private DatabaseError() {
    }
}

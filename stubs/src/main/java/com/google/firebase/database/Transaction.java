// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which no registry here serves:
// a transaction's handler and result (DatabaseReference.runTransaction runs it).
package com.google.firebase.database;

public class Transaction {
    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final MutableData data;

        Result(MutableData data) {
            this.data = data;
        }

        public boolean isSuccess() {
            // success(null) counts as an abort here; Firebase expects non-null data for a success.
            return data != null;
        }
    }

    public static Result success(MutableData resultData) {
        return new Result(resultData);
    }

    public static Result abort() {
        return new Result(null);
    }
}

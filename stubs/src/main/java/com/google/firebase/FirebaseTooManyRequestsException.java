// Stand-in for Firebase's common exception (com.google.firebase:firebase-common), which no registry here serves.
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {
    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}

// Stand-in for Cloud Storage for Firebase (com.google.firebase:firebase-storage), which no registry here serves.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}

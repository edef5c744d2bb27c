// Stand-in for Cloud Storage for Firebase (com.google.firebase:firebase-storage), which no registry here serves:
// an object path under FirebaseStorage's local folder; its download URL is the stored copy's file: URI.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.io.*;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder b = new StringBuilder(path);
        for (String s : pathString.split("/")) if (!s.isEmpty()) b.append(b.length() > 0 ? "/" : "").append(s);
        return new StorageReference(b.toString());
    }

    private File file() {
        return new File(FirebaseStorage.folder(), path);
    }

    public UploadTask putFile(Uri uri) {
        boolean local = uri.getScheme() == null || "file".equals(uri.getScheme());
        return new UploadTask(file(), () -> local ? new FileInputStream(uri.getPath())
                : ActivityThread.currentApplication().getContentResolver().openInputStream(uri), local ? new File(uri.getPath()).length() : -1);
    }

    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(file(), () -> new ByteArrayInputStream(bytes), bytes.length);
    }

    private <T> Task<T> ifStored(T result) {
        TaskCompletionSource<T> t = new TaskCompletionSource<>();
        // A missing object fails here with a FileNotFoundException, whereas Firebase fails such a
        // call with a StorageException whose code is object-not-found.
        if (file().isFile()) t.setResult(result);
        else t.setException(new FileNotFoundException("Object does not exist at location: " + path));
        return t.getTask();
    }

    public Task<Uri> getDownloadUrl() {
        return ifStored(Uri.fromFile(file()));
    }

    public Task<Void> delete() {
        Task<Void> t = ifStored(null);
        file().delete();
        return t;
    }
}

// Stand-in for Cloud Storage for Firebase (com.google.firebase:firebase-storage), which no registry here serves:
// copies the bytes into the storage folder on the main looper, 64 KiB per turn, telling the progress listeners
// after each piece, then completes (its Task is a TaskCompletionSource's).
package com.google.firebase.storage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.*;
import java.io.*;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    public static class TaskSnapshot {
        private final long bytesTransferred, totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }

    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
    private final Task<TaskSnapshot> task = source.getTask();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new CopyOnWriteArrayList<>();

    UploadTask(File target, Callable<InputStream> input, long total) {
        // Nothing is read or written until the main looper runs the posted step, whereas Firebase
        // uploads on its own background threads.
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            InputStream in;
            OutputStream out;
            long done;
            final byte[] buffer = new byte[65536];

            public void run() {
                try {
                    if (in == null) {
                        in = input.call();
                        target.getParentFile().mkdirs();
                        out = new FileOutputStream(target);
                    }
                    int n = in.read(buffer);
                    if (n < 0) {
                        in.close();
                        out.close();
                        source.setResult(new TaskSnapshot(done, total));
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    TaskSnapshot s = new TaskSnapshot(done, total);
                    for (OnProgressListener<? super TaskSnapshot> l : progressListeners) l.onProgress(s);
                    main.post(this);
                } catch (Exception e) {
                    try {
                        if (in != null) in.close();
                        if (out != null) out.close();
                    } catch (IOException ignored) {
                    }
                    source.setException(e);
                }
            }
        });
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    @Override
    public UploadTask addOnCompleteListener(OnCompleteListener<TaskSnapshot> listener) {
        task.addOnCompleteListener(listener);
        return this;
    }

    // The rest of Task, done by the TaskCompletionSource's task.
    @Override public boolean isComplete() { return task.isComplete(); }
    @Override public boolean isSuccessful() { return task.isSuccessful(); }
    /**
     * Always false in this stub, since nothing ever cancels the source and there is no cancel();
     * Firebase's UploadTask can be cancelled, paused and resumed.
     */
    @Override public boolean isCanceled() { return task.isCanceled(); }
    @Override public TaskSnapshot getResult() { return task.getResult(); }
    @Override public <X extends Throwable> TaskSnapshot getResult(Class<X> type) throws X { return task.getResult(type); }
    @Override public Exception getException() { return task.getException(); }
    @Override public Task<TaskSnapshot> addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> l) { return task.addOnSuccessListener(l); }
    @Override public Task<TaskSnapshot> addOnSuccessListener(Executor e, OnSuccessListener<? super TaskSnapshot> l) { return task.addOnSuccessListener(e, l); }
    @Override public Task<TaskSnapshot> addOnSuccessListener(Activity a, OnSuccessListener<? super TaskSnapshot> l) { return task.addOnSuccessListener(a, l); }
    @Override public Task<TaskSnapshot> addOnFailureListener(OnFailureListener l) { return task.addOnFailureListener(l); }
    @Override public Task<TaskSnapshot> addOnFailureListener(Executor e, OnFailureListener l) { return task.addOnFailureListener(e, l); }
    @Override public Task<TaskSnapshot> addOnFailureListener(Activity a, OnFailureListener l) { return task.addOnFailureListener(a, l); }
}

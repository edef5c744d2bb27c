// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which no registry here serves:
// a location in the in-memory tree (Repo); writes apply at once, tell the listeners and give a completed Task.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import java.security.SecureRandom;
import java.util.*;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new SecureRandom();
    private static final int[] lastRandom = new int[12];
    private static long lastPushTime;

    DatabaseReference(List<String> path) {
        super(Collections.unmodifiableList(path));
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(Repo.split(path, pathString));
    }

    /** A child with a new key: 8 characters of time, 12 random ones, incremented within the same millisecond. */
    public DatabaseReference push() {
        char[] id = new char[20];
        synchronized (lastRandom) {
            long now = System.currentTimeMillis();
            boolean same = now == lastPushTime;
            lastPushTime = now;
            for (int i = 7; i >= 0; i--, now /= 64) id[i] = PUSH_CHARS.charAt((int) (now % 64));
            int i = 11;
            if (!same) for (int j = 0; j < 12; j++) lastRandom[j] = RANDOM.nextInt(64);
            else for (; i >= 0 && lastRandom[i] == 63; i--) lastRandom[i] = 0;
            if (same && i >= 0) lastRandom[i]++;
            for (int j = 0; j < 12; j++) id[8 + j] = PUSH_CHARS.charAt(lastRandom[j]);
        }
        return child(new String(id));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Task<Void> setValue(Object value) {
        return Repo.write(path, Collections.singletonMap("", value));
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        return Repo.write(path, update);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Reads, changes and writes the value here with no other write in between, then calls onComplete on the main looper. */
    public void runTransaction(Transaction.Handler handler) {
        Transaction.Result result;
        DataSnapshot current;
        synchronized (Repo.class) {
            // This runs doTransaction exactly once, on the stored value; Firebase may first run it
            // on a cached null value and retry.
            result = handler.doTransaction(new MutableData(Repo.get(Repo.root, path)));
            if (result.isSuccess()) Repo.write(path, Collections.singletonMap("", result.data.value));
            current = new DataSnapshot(this, Repo.get(Repo.root, path));
        }
        Repo.post(() -> handler.onComplete(null, result.isSuccess(), current));
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }
}

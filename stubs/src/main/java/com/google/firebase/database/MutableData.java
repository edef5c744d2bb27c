// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which no registry here serves:
// the value a transaction reads and sets.
package com.google.firebase.database;

public class MutableData {
    Object value; // in tree form

    MutableData(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return Repo.toPlain(value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Repo.fromTree(value, valueType);
    }

    public void setValue(Object value) {
        this.value = Repo.toTree(value, System.currentTimeMillis());
    }
}

// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which no registry here serves:
// a location plus ordering, range and limit, evaluated on the in-memory tree (Repo) as Firebase evaluates it.
package com.google.firebase.database;

import java.util.*;

public class Query {
    final List<String> path;
    String orderBy; // null: by key (no priorities here); "$key", "$value" or a child path
    private Object start, end;
    private int limit;
    private boolean fromEnd;

    Query(List<String> path) {
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(path);
        q.orderBy = orderBy;
        q.start = start;
        q.end = end;
        q.limit = limit;
        q.fromEnd = fromEnd;
        return q;
    }

    /**
     * Here, as in orderByKey and orderByValue, a later order replaces an earlier one; Firebase
     * throws when a query gets a second orderBy call.
     */
    public Query orderByChild(String childPath) {
        Query q = copy();
        q.orderBy = String.join("/", Repo.split(Collections.emptyList(), childPath));
        return q;
    }

    public Query orderByKey() {
        Query q = copy();
        q.orderBy = "$key";
        return q;
    }

    public Query orderByValue() {
        Query q = copy();
        q.orderBy = "$value";
        return q;
    }

    /**
     * A limit of zero or below means no limit, and a later limit replaces this one; Firebase
     * throws for a limit that is not positive or is set twice.
     */
    public Query limitToFirst(int limit) {
        Query q = copy();
        q.limit = limit;
        q.fromEnd = false;
        return q;
    }

    public Query limitToLast(int limit) {
        Query q = copy();
        q.limit = limit;
        q.fromEnd = true;
        return q;
    }

    /**
     * A second startAt or endAt replaces the earlier bound, where Firebase throws; with orderByKey
     * a numeric bound is compared as its text, where Firebase throws too.
     */
    private Query range(Object start, Object end) {
        Query q = copy();
        if (start != null) q.start = start;
        if (end != null) q.end = end;
        return q;
    }

    public Query startAt(String value) {
        return range(value, null);
    }

    public Query startAt(double value) {
        return range(value, null);
    }

    public Query endAt(String value) {
        return range(null, value);
    }

    public Query endAt(double value) {
        return range(null, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Repo.add(this, listener);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Repo.add(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DataSnapshot s;
        synchronized (Repo.class) {
            s = new DataSnapshot(getRef(), view());
        }
        Repo.post(() -> listener.onDataChange(s));
    }

    /** Removes the listener: from every query at this location if this is the plain location, else from this query only. */
    public void removeEventListener(ValueEventListener listener) {
        Repo.remove(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Repo.remove(this, listener);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    /** Whether a listener added to q goes when removed through this query (Firebase's rule, by query parameters). */
    boolean removes(Query q) {
        return path.equals(q.path) && (orderBy == null && start == null && end == null && limit == 0
                || Objects.equals(orderBy, q.orderBy) && Objects.equals(start, q.start) && Objects.equals(end, q.end)
                && limit == q.limit && fromEnd == q.fromEnd);
    }

    Object sortValue(String key, Object value) {
        return "$key".equals(orderBy) ? key : "$value".equals(orderBy) ? value
                : orderBy == null ? null : Repo.get(value, Repo.split(Collections.emptyList(), orderBy));
    }

    private int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
        int c = "$key".equals(orderBy) ? 0 : Repo.compareValues(sortValue(a.getKey(), a.getValue()), sortValue(b.getKey(), b.getValue()));
        return c != 0 ? c : Repo.KEYS.compare(a.getKey(), b.getKey());
    }

    private int compareToBound(Map.Entry<String, Object> e, Object bound) {
        return "$key".equals(orderBy) ? Repo.KEYS.compare(e.getKey(), String.valueOf(bound))
                : Repo.compareValues(sortValue(e.getKey(), e.getValue()), bound);
    }

    /** The data this query sees: the plain node, or its matching children in query order. */
    @SuppressWarnings("unchecked")
    Object view() {
        Object node = Repo.get(Repo.root, path);
        if (orderBy == null && start == null && end == null && limit == 0) return node;
        if (!(node instanceof Map)) return null;
        List<Map.Entry<String, Object>> es = new ArrayList<>(((Map<String, Object>) node).entrySet());
        es.sort(this::compare);
        es.removeIf(e -> start != null && compareToBound(e, start) < 0 || end != null && compareToBound(e, end) > 0);
        if (limit > 0 && es.size() > limit) es = fromEnd ? es.subList(es.size() - limit, es.size()) : es.subList(0, limit);
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : es) m.put(e.getKey(), e.getValue());
        return m.isEmpty() ? null : m;
    }
}

// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which no registry here serves.
// The shared core: one tree in memory (maps, String, Long, Double, Boolean; a write copies the maps on its path, so
// a snapshot is never changed afterwards), the listeners on it, and Java values mapped to and from the tree as
// Firebase maps them (bean getters/setters and public fields, numbers as Long or Double, lists as "0","1",... keys).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.lang.reflect.*;
import java.util.*;

final class Repo {
    /** Firebase's key order: keys that are 32-bit integers first, by value; then the others as strings. */
    static final Comparator<String> KEYS = (a, b) -> {
        Integer x = intKey(a), y = intKey(b);
        return x != null ? (y != null ? x.compareTo(y) : -1) : y != null ? 1 : a.compareTo(b);
    };
    static Object root;
    private static final List<Reg> regs = new ArrayList<>();
    private static Handler main;

    private static Integer intKey(String s) {
        try {
            return s.matches("-?(0|[1-9]\\d{0,9})") && !s.equals("-0") ? Integer.valueOf(s) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static synchronized void post(Runnable r) {
        if (main == null) main = new Handler(Looper.getMainLooper());
        main.post(r);
    }

    static List<String> split(List<String> base, String path) {
        List<String> p = new ArrayList<>(base);
        for (String s : path.split("/")) if (!s.isEmpty()) p.add(s);
        return p;
    }

    static Object get(Object node, List<String> path) {
        for (String k : path) node = node instanceof Map ? ((Map<?, ?>) node).get(k) : null;
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object with(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> m = new TreeMap<>(KEYS);
        if (node instanceof Map) m.putAll((Map<String, Object>) node);
        Object c = with(m.get(path.get(i)), path, i + 1, value);
        if (c == null) m.remove(path.get(i)); else m.put(path.get(i), c);
        return m.isEmpty() ? null : m;
    }

    static <T> Task<T> done(T result) {
        TaskCompletionSource<T> t = new TaskCompletionSource<>();
        t.setResult(result);
        return t.getTask();
    }

    /** Writes each value at base + its relative path ('/' separated), then tells the listeners. */
    static synchronized Task<Void> write(List<String> base, Map<String, ?> updates) {
        long now = System.currentTimeMillis();
        Map<List<String>, Object> trees = new LinkedHashMap<>();
        // Keys go in unchecked here; Firebase throws a DatabaseException for a key holding '.',
        // '#', '$', '[' or ']'.
        for (Map.Entry<String, ?> e : updates.entrySet()) trees.put(split(base, e.getKey()), toTree(e.getValue(), now));
        // Overlapping update paths are applied in the map's iteration order, the later one
        // winning; Firebase throws when one update path is an ancestor of another.
        for (Map.Entry<List<String>, Object> e : trees.entrySet()) root = with(root, e.getKey(), 0, e.getValue());
        for (Reg r : regs) r.fire();
        return done(null);
    }

    static synchronized void replace(Object tree, boolean dropListeners) {
        root = tree;
        if (dropListeners) {
            for (Reg r : regs) r.live = false;
            regs.clear();
        }
        for (Reg r : regs) r.fire();
    }

    static synchronized void add(Query q, Object listener) {
        Reg r = new Reg(q, listener);
        regs.add(r);
        r.fire();
    }

    static synchronized void remove(Query q, Object listener) {
        for (Iterator<Reg> it = regs.iterator(); it.hasNext(); ) {
            Reg r = it.next();
            if (r.listener == listener && q.removes(r.q)) {
                r.live = false;
                it.remove();
            }
        }
    }

    /** A value or child listener: posts, on the main looper, what changed in its query's view since the last time. */
    private static final class Reg {
        final Query q;
        final Object listener;
        boolean live = true, started;
        Object last;

        Reg(Query q, Object listener) {
            this.q = q;
            this.listener = listener;
        }

        @SuppressWarnings("unchecked")
        void fire() {
            Object now = q.view();
            DatabaseReference ref = q.getRef();
            if (listener instanceof ValueEventListener) {
                if (started && Objects.equals(now, last)) return;
                started = true;
                last = now;
                DataSnapshot s = new DataSnapshot(ref, now);
                post(() -> { if (live) ((ValueEventListener) listener).onDataChange(s); });
                return;
            }
            ChildEventListener l = (ChildEventListener) listener;
            Map<String, Object> o = last instanceof Map ? (Map<String, Object>) last : Collections.emptyMap();
            Map<String, Object> n = now instanceof Map ? (Map<String, Object>) now : Collections.emptyMap();
            last = now;
            List<Runnable> removed = new ArrayList<>(), added = new ArrayList<>(), moved = new ArrayList<>(), changed = new ArrayList<>();
            for (Map.Entry<String, Object> e : o.entrySet())
                if (!n.containsKey(e.getKey())) {
                    DataSnapshot s = new DataSnapshot(ref.child(e.getKey()), e.getValue());
                    removed.add(() -> l.onChildRemoved(s));
                }
            String prev = null;
            for (Map.Entry<String, Object> e : n.entrySet()) {
                String k = e.getKey(), p = prev;
                Object old = o.get(k);
                DataSnapshot s = new DataSnapshot(ref.child(k), e.getValue());
                if (old == null) added.add(() -> l.onChildAdded(s, p));
                else if (!old.equals(e.getValue())) {
                    if (q.orderBy != null && !Objects.equals(q.sortValue(k, old), q.sortValue(k, e.getValue())))
                        moved.add(() -> l.onChildMoved(s, p));
                    changed.add(() -> l.onChildChanged(s, p));
                }
                prev = k;
            }
            removed.addAll(added);
            removed.addAll(moved);
            removed.addAll(changed);
            if (!removed.isEmpty()) post(() -> { for (Runnable r : removed) if (live) r.run(); });
        }
    }

    /** Firebase's value order: null, false, true, numbers, strings, objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return a instanceof String ? ((String) a).compareTo((String) b) : 0;
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? ((Boolean) v ? 2 : 1) : v instanceof Number ? 3 : v instanceof String ? 4 : 5;
    }

    // ---- Java values -> tree ----

    @SuppressWarnings("unchecked")
    static Object toTree(Object v, long now) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.007199254740992E15 ? (Object) (long) d : (Object) d;
        }
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof Enum) return ((Enum<?>) v).name();
        // The placeholder becomes this device's clock at write time, where Firebase fills in the
        // server's time.
        if (ServerValue.TIMESTAMP.equals(v)) return now;
        Map<?, ?> in = v instanceof Map ? (Map<?, ?>) v : null;
        // Any Collection, a Set included, is stored in its iteration order; Firebase serializes
        // only Lists and throws for other Collections.
        if (v instanceof Collection) {
            Map<String, Object> m = new HashMap<>();
            for (Object item : (Collection<?>) v) m.put(String.valueOf(m.size()), item);
            in = m;
        }
        // An array has no public fields or getters to read, so it becomes an empty map and is
        // written as null; Firebase throws instead, asking for a List.
        if (in == null) in = beanToMap(v);
        TreeMap<String, Object> m = new TreeMap<>(KEYS);
        for (Map.Entry<?, ?> e : in.entrySet()) {
            Object c = toTree(e.getValue(), now);
            if (c != null) m.put((String) e.getKey(), c);
        }
        return m.isEmpty() ? null : m;
    }

    /** "getAccount_info" -> "account_info", "getURL" -> "url", "isBanned" -> "banned" (Firebase's property names). */
    private static String property(String method, int prefix) {
        char[] c = method.substring(prefix).toCharArray();
        for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) c[i] = Character.toLowerCase(c[i]);
        return new String(c);
    }

    private static Map<String, Object> beanToMap(Object bean) {
        Map<String, Object> m = new HashMap<>();
        try {
            for (Field f : bean.getClass().getFields())
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) m.put(f.getName(), f.get(bean));
            for (Method g : bean.getClass().getMethods()) {
                String n = g.getName();
                int prefix = n.startsWith("get") ? 3 : n.startsWith("is") ? 2 : 0;
                if (prefix > 0 && n.length() > prefix && g.getParameterCount() == 0 && g.getReturnType() != void.class
                        && !Modifier.isStatic(g.getModifiers()) && !n.equals("getClass")) {
                    g.setAccessible(true);
                    m.put(property(n, prefix), g.invoke(bean));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not serialize object of type " + bean.getClass().getName() + ": " + e);
        }
        return m;
    }

    // ---- tree -> Java values ----

    /** getValue(): maps as HashMap, maps whose keys are mostly 0..n as ArrayList (as Firebase does). */
    @SuppressWarnings("unchecked")
    static Object toPlain(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> m = (Map<String, Object>) v;
        int max = -1;
        for (String k : m.keySet()) {
            Integer i = intKey(k);
            if (i == null || i < 0) { max = Integer.MAX_VALUE; break; }
            max = Math.max(max, i);
        }
        if (max < 2 * m.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<String, Object> e : m.entrySet()) list.set(Integer.parseInt(e.getKey()), toPlain(e.getValue()));
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : m.entrySet()) out.put(e.getKey(), toPlain(e.getValue()));
        return out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object fromTree(Object v, Type type) {
        Class<?> c = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type instanceof Class ? type : Object.class);
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : new Type[0];
        if (v == null) return null;
        if (c == Object.class) return toPlain(v);
        if (c == String.class || c == Boolean.class || c == boolean.class) {
            if (c == String.class ? v instanceof String : v instanceof Boolean) return v;
            throw new DatabaseException("Failed to convert value of type " + v.getClass().getName() + " to " + c.getName());
        }
        if (c.isPrimitive() || Number.class.isAssignableFrom(c)) {
            if (!(v instanceof Number)) throw new DatabaseException("Failed to convert a value of type " + v.getClass().getName() + " to " + c.getName());
            Number n = (Number) v;
            // intValue() wraps a number outside the 32-bit range silently; Firebase throws a
            // DatabaseException for it.
            if (c == int.class || c == Integer.class) return n.intValue();
            if (c == long.class || c == Long.class) return n.longValue();
            if (c == float.class || c == Float.class) return n.floatValue();
            return n.doubleValue();
        }
        // A name with no matching constant throws IllegalArgumentException and a non-string a
        // ClassCastException, where Firebase throws a DatabaseException.
        if (c.isEnum()) return Enum.valueOf((Class<Enum>) c, (String) v);
        if (!(v instanceof Map)) throw new DatabaseException("Can't convert object of type " + v.getClass().getName() + " to type " + c.getName());
        Map<String, Object> m = (Map<String, Object>) v;
        // Any map is read as a list of its values in key order, so gaps close up; Firebase keeps
        // gaps as nulls and fails for data that getValue() would not return as a list.
        if (Collection.class.isAssignableFrom(c)) {
            List<Object> list = new ArrayList<>();
            for (Object item : m.values()) list.add(fromTree(item, args.length > 0 ? args[0] : Object.class));
            return list;
        }
        if (Map.class.isAssignableFrom(c)) {
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<String, Object> e : m.entrySet()) out.put(e.getKey(), fromTree(e.getValue(), args.length > 1 ? args[1] : Object.class));
            return out;
        }
        try {
            Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            Object bean = k.newInstance();
            for (Map.Entry<String, Object> e : m.entrySet()) set(bean, e.getKey(), e.getValue());
            return bean;
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + c.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not deserialize object of type " + c.getName() + ": " + e);
        }
    }

    /** Sets a bean's property through its setter, else its public field; keys with neither are skipped. */
    private static void set(Object bean, String key, Object value) throws ReflectiveOperationException {
        for (Method s : bean.getClass().getMethods())
            if (s.getName().startsWith("set") && s.getParameterCount() == 1 && property(s.getName(), 3).equals(key)) {
                s.setAccessible(true);
                s.invoke(bean, fromTree(value, s.getGenericParameterTypes()[0]));
                return;
            }
        // A key with neither a setter nor a public field is dropped silently; Firebase logs a
        // warning naming the missing setter or field.
        for (Field f : bean.getClass().getFields())
            if (f.getName().equals(key) && !Modifier.isStatic(f.getModifiers())) f.set(bean, fromTree(value, f.getGenericType()));
    }
}

// In-memory stand-in for the Firebase Realtime Database client (not served by any registry here); only the members the app calls.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * One process-wide tree. Nodes are immutable once stored (a leaf String/Boolean/Long/Double,
 * or a non-empty TreeMap of children); a write copies the path from the root, so a snapshot can
 * share nodes with the tree without being altered by later writes. Absent is null.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private long lastPushTime;
    private int pushCounter;

    private static final class Registration {
        final DatabaseReference ref;
        final Object listener;
        volatile boolean active = true;

        Registration(DatabaseReference ref, Object listener) {
            this.ref = ref;
            this.listener = listener;
        }
    }

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** Test hook: drops all data and listeners (callbacks already posted are not delivered). */
    public static void reset() {
        FirebaseDatabase db = getInstance();
        synchronized (db) {
            db.root = null;
            db.registrations.forEach(r -> r.active = false);
            db.registrations.clear();
        }
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, List.of());
    }

    /** "-" + 12 hex digits of milliseconds + 7 hex digits of counter: sorts in creation order. */
    synchronized String pushKey() {
        long now = System.currentTimeMillis();
        if (now > lastPushTime) {
            lastPushTime = now;
            pushCounter = 0;
        } else {
            pushCounter++;
        }
        return String.format("-%012x%07x", lastPushTime, pushCounter);
    }

    synchronized void write(List<String> path, Object node) {
        Object before = root;
        root = put(root, path, 0, node);
        for (Registration r : registrations) {
            dispatch(r, get(before, r.ref.path), get(root, r.ref.path));
        }
    }

    synchronized void addListener(DatabaseReference ref, Object listener) {
        Registration r = new Registration(ref, listener);
        registrations.add(r);
        Object now = get(root, ref.path);
        if (listener instanceof ValueEventListener l) {
            post(r, () -> l.onDataChange(new DataSnapshot(ref, now)));
        } else {
            dispatch(r, null, now);
        }
    }

    synchronized void removeListener(DatabaseReference ref, Object listener) {
        registrations.removeIf(r -> {
            boolean match = r.listener == listener && r.ref.path.equals(ref.path);
            if (match) {
                r.active = false;
            }
            return match;
        });
    }

    private void dispatch(Registration r, Object before, Object after) {
        if (Objects.equals(before, after)) {
            return;
        }
        if (r.listener instanceof ValueEventListener l) {
            post(r, () -> l.onDataChange(new DataSnapshot(r.ref, after)));
            return;
        }
        ChildEventListener l = (ChildEventListener) r.listener;
        TreeMap<String, Object> old = children(before);
        TreeMap<String, Object> now = children(after);
        for (Map.Entry<String, Object> e : old.entrySet()) {
            if (!now.containsKey(e.getKey())) {
                post(r, () -> l.onChildRemoved(new DataSnapshot(r.ref.child(e.getKey()), e.getValue())));
            }
        }
        for (Map.Entry<String, Object> e : now.entrySet()) {
            Object was = old.get(e.getKey());
            DataSnapshot s = new DataSnapshot(r.ref.child(e.getKey()), e.getValue());
            String prev = now.lowerKey(e.getKey());
            if (was == null) {
                post(r, () -> l.onChildAdded(s, prev));
            } else if (!was.equals(e.getValue())) {
                post(r, () -> l.onChildChanged(s, prev));
            }
        }
    }

    private static void post(Registration r, Runnable callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (r.active) {
                callback.run();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<String, Object> children(Object node) {
        return node instanceof TreeMap ? (TreeMap<String, Object>) node : new TreeMap<>();
    }

    static Object get(Object node, List<String> path) {
        for (String key : path) {
            node = children(node).get(key);
        }
        return node;
    }

    /** Returns a copy of node with value at path[i..]; a leaf on the way is replaced by a map. */
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        TreeMap<String, Object> old = children(node);
        String key = path.get(i);
        Object child = put(old.get(key), path, i + 1, value);
        if (child == null && !old.containsKey(key)) {
            return node; // removing something absent changes nothing
        }
        TreeMap<String, Object> copy = new TreeMap<>(old);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }
}

// In-memory stand-in for the Firebase Realtime Database client (not served by any registry here); only the members the app calls.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {
    final FirebaseDatabase db;
    final List<String> path;

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = List.copyOf(path);
    }

    /**
     * Segments are not checked for characters such as '.', '#', '$', '[' or ']', which Firebase
     * rejects with an exception.
     */
    public DatabaseReference child(String childPath) {
        List<String> p = new ArrayList<>(path);
        for (String segment : childPath.split("/")) {
            if (!segment.isEmpty()) {
                p.add(segment);
            }
        }
        return new DatabaseReference(db, p);
    }

    public DatabaseReference push() {
        return child(db.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * Returns nothing, unlike Firebase, which returns a Task that completes once the write is
     * applied.
     */
    public void setValue(Object value) {
        db.write(path, toNode(value));
    }

    public void removeValue() {
        db.write(path, null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.addListener(this, listener);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.addListener(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.removeListener(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.removeListener(this, listener);
    }

    /** Converts an app value to a stored node: a leaf, a TreeMap of children, or null (absent). */
    private static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof Long || value instanceof Double) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float f) {
            return f.doubleValue();
        }
        TreeMap<String, Object> node = new TreeMap<>();
        if (value instanceof Map<?, ?> map) {
            map.forEach((k, v) -> putChild(node, String.valueOf(k), v));
        } else {
            // Only public fields are read here, while Firebase also reads public getters.
            for (Field f : value.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    try {
                        f.setAccessible(true);
                        putChild(node, f.getName(), f.get(value));
                    } catch (IllegalAccessException e) {
                        throw new IllegalArgumentException("Cannot read field " + f, e);
                    }
                }
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void putChild(TreeMap<String, Object> node, String key, Object value) {
        Object child = toNode(value);
        if (child != null) {
            node.put(key, child);
        }
    }
}

// In-memory stand-in for the Firebase Realtime Database client (not served by any registry here); only the members the app calls.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** An immutable view of one node (shared with the tree, which never mutates stored nodes). */
public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return node != null;
    }

    public DataSnapshot child(String path) {
        DatabaseReference childRef = ref.child(path);
        List<String> relative = childRef.path.subList(ref.path.size(), childRef.path.size());
        return new DataSnapshot(childRef, FirebaseDatabase.get(node, relative));
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> result = new ArrayList<>();
        if (node instanceof Map<?, ?> map) {
            for (Object key : map.keySet()) {
                result.add(child((String) key));
            }
        }
        return result;
    }

    /** String, Boolean, Long, Double, a (fresh, mutable) Map for a node with children, or null. */
    public Object getValue() {
        // Maps come back as sorted TreeMaps and never as Lists, unlike Firebase, which turns
        // children keyed by consecutive integers into a List.
        return plain(node);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> cls) {
        return (T) convert(node, cls);
    }

    private static Object plain(Object node) {
        if (!(node instanceof Map<?, ?> map)) {
            return node;
        }
        Map<String, Object> copy = new TreeMap<>();
        map.forEach((k, v) -> copy.put((String) k, plain(v)));
        return copy;
    }

    private static Object convert(Object node, Class<?> type) {
        if (node == null) {
            return null;
        }
        if (type == Object.class || type == Map.class) {
            return plain(node);
        }
        if (type == String.class) {
            return (String) node;
        }
        if (type == Boolean.class || type == boolean.class) {
            return (Boolean) node;
        }
        if (type == Long.class || type == long.class) {
            return ((Number) node).longValue();
        }
        if (type == Integer.class || type == int.class) {
            return ((Number) node).intValue();
        }
        if (type == Double.class || type == double.class) {
            return ((Number) node).doubleValue();
        }
        if (!(node instanceof Map<?, ?> map)) {
            throw new ClassCastException("Cannot convert " + node.getClass().getName() + " to " + type.getName());
        }
        try {
            var constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object result = constructor.newInstance();
            // Only public non-static, non-final fields are filled, and bad input throws
            // ClassCastException or IllegalArgumentException, whereas Firebase's mapper also uses
            // setters and throws DatabaseException.
            for (Field f : type.getFields()) {
                Object child = map.get(f.getName());
                int mods = f.getModifiers();
                if (child != null && !Modifier.isStatic(mods) && !Modifier.isFinal(mods)) {
                    f.setAccessible(true);
                    f.set(result, convert(child, f.getType()));
                }
            }
            return result;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + type.getName(), e);
        }
    }
}

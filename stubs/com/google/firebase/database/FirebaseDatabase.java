// Stand-in for Firebase Realtime Database, the game's server, which no registry here serves: one
// in-memory tree for the process, so what the app writes is what it reads back. Listeners hear
// values on the main thread, as with Firebase.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    /**
     * A node is a TreeMap of its children; any other value is a leaf.
     */
    private static final Map<String, Object> root = new TreeMap<>();
    private static final Map<ValueEventListener, Query> listeners = new LinkedHashMap<>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<String>());
    }

    static void listen(Query query, ValueEventListener listener, boolean once) {
        if (!once) {
            synchronized (root) {
                // A listener maps to one query here, so adding it on a second path replaces the
                // first, whereas Firebase keeps both.
                listeners.put(listener, query);
            }
        }
        deliver(query, listener);
    }

    static void unlisten(ValueEventListener listener) {
        synchronized (root) {
            listeners.remove(listener);
        }
    }

    @SuppressWarnings("unchecked")
    static void update(List<String> path, Map<String, Object> update) {
        Map<ValueEventListener, Query> hearing = new LinkedHashMap<>();
        synchronized (root) {
            Map<String, Object> node = root;
            for (String name : path) {
                Object child = node.get(name);
                if (!(child instanceof Map)) {
                    child = new TreeMap<String, Object>();
                    node.put(name, child);
                }
                node = (Map<String, Object>) child;
            }
            for (Map.Entry<String, Object> entry : update.entrySet()) {
                if (entry.getValue() == null) {
                    // An emptied node stays as an empty map, so reads give an empty map, where
                    // Firebase drops childless nodes and reads give null.
                    node.remove(entry.getKey());
                } else {
                    node.put(entry.getKey(), entry.getValue());
                }
            }
            // A listener hears a change at, under or above its path: it listens at or above the
            // updated node, or under one of the updated keys.
            for (Map.Entry<ValueEventListener, Query> listener : listeners.entrySet()) {
                List<String> listened = listener.getValue().path;
                if (startsWith(path, listened)
                        || startsWith(listened, path) && update.containsKey(listened.get(path.size()))) {
                    hearing.put(listener.getKey(), listener.getValue());
                }
            }
        }
        for (Map.Entry<ValueEventListener, Query> listener : hearing.entrySet()) {
            deliver(listener.getValue(), listener.getKey());
        }
    }

    private static boolean startsWith(List<String> path, List<String> prefix) {
        return path.size() >= prefix.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    private static void deliver(final Query query, final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Read when the post runs, not at the write, so a listener may hear a later value
                // twice, unlike Firebase.
                listener.onDataChange(snapshot(query));
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static DataSnapshot snapshot(Query query) {
        synchronized (root) {
            Object value = root;
            for (String name : query.path) {
                value = value instanceof Map ? ((Map<String, Object>) value).get(name) : null;
            }
            String key = query.path.isEmpty() ? null : query.path.get(query.path.size() - 1);
            return new DataSnapshot(key, copy(value), query.orderByValue);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> copy = new TreeMap<>();
        for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet()) {
            copy.put(child.getKey(), copy(child.getValue()));
        }
        return copy;
    }
}

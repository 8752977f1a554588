// Stand-in for Firebase Realtime Database's reference (see FirebaseDatabase).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(List<String> path) {
        super(path, false);
    }

    public DatabaseReference child(String name) {
        List<String> childPath = new ArrayList<>(path);
        childPath.add(name);
        return new DatabaseReference(childPath);
    }

    /**
     * Writes each value under its key; a null value removes the key.
     */
    public void updateChildren(Map<String, Object> update) {
        FirebaseDatabase.update(path, update);
    }
}

// Stand-in for Firebase Realtime Database's query (see FirebaseDatabase).
package com.google.firebase.database;

import java.util.List;

public class Query {

    final List<String> path;
    final boolean orderByValue;

    Query(List<String> path, boolean orderByValue) {
        this.path = path;
        this.orderByValue = orderByValue;
    }

    public Query orderByValue() {
        return new Query(path, true);
    }

    /**
     * Hears the current value, then every change at or under this path.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener, false);
        return listener;
    }

    /**
     * Hears the current value once.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener, true);
    }

    /**
     * Stops a listener that addValueEventListener added.
     */
    public void removeEventListener(ValueEventListener listener) {
        // Drops the listener whatever query it was added on, where Firebase removes it only from
        // this query.
        FirebaseDatabase.unlisten(listener);
    }
}

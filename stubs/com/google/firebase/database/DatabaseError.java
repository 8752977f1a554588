// Stand-in for Firebase Realtime Database's error (see FirebaseDatabase). The in-memory tree
// never refuses a read, so no instance is made.
package com.google.firebase.database;

public class DatabaseError {
}

// Stand-in for Firebase Auth's user profile (see FirebaseAuth).
package com.google.firebase.auth;

public interface UserInfo {
    String getUid();
}

// Stand-in for Firebase Auth's signed-in user (see FirebaseAuth).
package com.google.firebase.auth;

public class FirebaseUser implements UserInfo {

    private final String uid;
    private final String email;
    private final String displayName;

    FirebaseUser(String uid, String email, String displayName) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
    }

    @Override
    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}

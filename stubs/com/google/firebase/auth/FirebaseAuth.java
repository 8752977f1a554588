// Stand-in for Firebase Auth, which no registry here serves. Like Firebase given a Google ID
// token, it reads the user from the token, a JWT: its payload (base64url JSON) gives sub (the
// uid), email and name (the display name). The signature is not checked. A token that can't be
// read fails the sign-in.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /**
     * The user is set before the task is returned, whereas Firebase completes sign-in
     * asynchronously after a server check of the token.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = readUser(credential.idToken);
        if (user != null) {
            currentUser = user;
        }
        return new Task<>(user != null);
    }

    private static FirebaseUser readUser(String idToken) {
        String[] parts = idToken == null ? new String[0] : idToken.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            JSONObject claims = new JSONObject(new String(payload, StandardCharsets.UTF_8));
            String uid = claims.optString("sub", "");
            if (uid.isEmpty()) {
                return null;
            }
            return new FirebaseUser(uid, claims.optString("email", null), claims.optString("name", null));
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }
}

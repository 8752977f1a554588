// Stand-in for Google sign-in, which works only through Google Play services on a device. The
// sign-in screen is not shown here: whoever runs the app answers the Intent of getSignInIntent
// with an activity result, as the screen would, putting the account's ID token (a JWT) in the
// extra EXTRA_ID_TOKEN. A result without it is a failed or cancelled sign-in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ID_TOKEN = "idToken";

    /**
     * Ignores the client; the Intent has only this action, where Play services aims it at its
     * sign-in activity.
     */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        return new GoogleSignInResult(idToken == null ? null : new GoogleSignInAccount(idToken));
    }

    /**
     * No account is kept here, so there is nothing to forget.
     */
    public void signOut(GoogleApiClient client) {
    }
}

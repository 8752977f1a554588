/*
 * Gives every Robolectric test of the app one shared reset and a set of helpers. Before each test
 * it empties the static root and listeners maps of FirebaseDatabase through reflection and resets
 * the BaseActivity statics, so state does not carry over from one test to the next. The helpers
 * then drive the app as a user would: they build the menu, answer the Google sign-in screen with a
 * crafted ID token, click through dialogs, and read or write the database tree. idle() drains the
 * main looper so that posted callbacks have run before a test asserts.
 */
package telritro.telritro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import telritro.telritro.game.Persistence;

/**
 * The app keeps its state in statics, and the Firebase stand-in keeps one tree for the process,
 * so each test starts from a signed-out player, an empty store and an empty tree.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Runs before each test of every subclass, so each test starts from the same static state
     * whatever the previous test left behind.
     */
    @Before
    public void resetApp() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FirebaseDatabase.class, "root")).clear();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FirebaseDatabase.class, "listeners")).clear();
        // Signing out before db and currentUser are replaced keeps the auth object and the app's
        // own record of the user in step, with both showing no one signed in.
        BaseActivity.mAuth.signOut();
        // A new Persistence on the application context, switched to DEFAULT_USER on the next line,
        // is the store the tests treat as the signed-out player's.
        BaseActivity.db = new Persistence(RuntimeEnvironment.getApplication());
        BaseActivity.db.setCurrentUser(Persistence.DEFAULT_USER);
        // Clearing these statics lets each activity rebuild them. With permissionGranted false,
        // play asks for the microphone permission again.
        BaseActivity.settings = null;
        BaseActivity.currentUser = null;
        BaseActivity.nickname = null;
        BaseActivity.permissionGranted = false;
        BaseActivity.signinDialog = null;
    }

    static void idle() {
        // Runs every task queued on the main looper up to the current time. Without it, callbacks
        // posted by dialogs or database listeners would not yet have run when a test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A Google ID token: a JWT whose payload names the user.
     */
    static String token(String uid, String email, String name) {
        // The JSON is built by concatenation with no escaping, so uid, email and name must not
        // contain quotes or backslashes. Only the middle segment carries data, and the header and
        // signature segments are fixed words.
        String payload = "{\"sub\":\"" + uid + "\",\"email\":\"" + email + "\",\"name\":\"" + name + "\"}";
        // URL_SAFE with NO_PADDING and NO_WRAP gives the base64url form that a JWT segment uses:
        // no '=' padding, no line breaks, and '-' and '_' in place of '+' and '/'.
        return "header." + Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP) + ".signature";
    }

    /**
     * The menu of a start after the login prompt was once answered with No.
     */
    static MainActivity startMenu() {
        // Storing "no" under login before the activity is built keeps MainActivity from showing
        // the first-start login prompt. firstStartAsksToLogInAndNoUnlocksTheMenu shows what
        // happens when this setting is absent.
        BaseActivity.db.setSetting("login", 0, "no");
        // setup() drives the activity through create, start, resume and visible, so the returned
        // menu is on screen and can be clicked.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Answers the sign-in screen that the activity started last, as the screen would.
     */
    static void answerSignIn(Activity activity, String idToken) {
        // Takes the newest started-for-result intent, so call this once for each sign-in the
        // activity starts. If nothing was started, the null result makes the .intent access throw.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent result = new Intent();
        // With a null idToken the result carries no token extra, which is the case
        // signInFailsWithoutAnAccount uses.
        if (idToken != null) {
            result.putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, idToken);
        }
        // The result code is always RESULT_OK, so a failure comes only from a missing or
        // unreadable token. The idle() that follows lets the sign-in callbacks queued on the main
        // looper finish.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, result);
        idle();
    }

    /**
     * Signs in from the settings dialog's LOG IN row.
     */
    static void signIn(MainActivity activity, String idToken) {
        // Settings is opened first because the LOG IN row is in that dialog. latestDialog checks
        // that the dialog is showing before its row is clicked.
        activity.findViewById(R.id.btn_settings).performClick();
        latestDialog().findViewById(R.id.switchUser).performClick();
        answerSignIn(activity, idToken);
    }

    /**
     * Signs in to the Firebase stand-in alone, without the sign-in screen.
     */
    static void signInAs(String uid) {
        // Hands the crafted token straight to mAuth and copies the resulting user into
        // currentUser, skipping the activity's sign-in flow.
        BaseActivity.mAuth.signInWithCredential(GoogleAuthProvider.getCredential(token(uid, uid + "@example.com", uid), null));
        BaseActivity.currentUser = BaseActivity.mAuth.getCurrentUser();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ShadowDialog still returns the last shown dialog after it has been dismissed, so this
        // check makes sure a step is not reading a dialog that is already closed.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static DatabaseReference ref(String... path) {
        // Walks down from the root, one child per path name. ref() with no arguments is the root,
        // and ref("scoreboard", "2") is level 2's scores.
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        for (String name : path) {
            ref = ref.child(name);
        }
        return ref;
    }

    static void putRemote(DatabaseReference parent, String key, Object value) {
        // updateChildren with a one-entry map writes only that key and leaves the siblings in
        // place, which lets a test build a scoreboard one player at a time.
        parent.updateChildren(Collections.singletonMap(key, value));
    }

    static Object remote(String... path) {
        // A one-element array gives the anonymous listener a slot it can assign, because captured
        // locals must be effectively final.
        final Object[] value = new Object[1];
        ref(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Tests compare this value with int literals, which passes only when the stored
                // number comes back as an Integer.
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // The value arrives through a callback on the main looper, so value[0] is filled only
        // after this idle. A path with nothing stored returns null.
        idle();
        return value[0];
    }
}

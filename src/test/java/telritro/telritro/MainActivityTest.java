/*
 * Covers the main menu: its title and buttons, the first-start login prompt and the stored answer
 * that skips it, and the settings dialog with its sensitivity and threshold bars. It also covers
 * Google sign-in through a result delivered to the activity, the merging of local and remote
 * highscores on sign-in, logging out, switching user, changing the nickname, and the about window.
 * Each test starts signed out with an empty tree after AppTest's reset. Tests that do not check
 * the prompt use startMenu, so no prompt appears. Remote state is set with putRemote before the
 * menu is built and read back with remote, which idles the looper.
 */
package telritro.telritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import telritro.telritro.game.Persistence;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsTheMenu() {
        // A launcher intent builds the menu the way a start from the home screen would.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        TextView title = activity.findViewById(R.id.text_appName);
        assertEquals("Telritro", title.getText().toString());
        // The title and every button use a custom typeface, so none of them is Typeface.DEFAULT.
        assertNotEquals(Typeface.DEFAULT, title.getTypeface());
        for (int id : new int[] {R.id.btn_play, R.id.btn_settings, R.id.btn_about}) {
            Button button = activity.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertNotEquals(Typeface.DEFAULT, button.getTypeface());
        }
    }

    @Test
    public void firstStartAsksToLogInAndNoUnlocksTheMenu() throws Exception {
        // No login setting is stored, so building the menu shows the login prompt at once.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Want to log in?", shadowOf(prompt).getTitle().toString());
        assertTrue(BaseActivity.signinDialog.isShowing());
        // Play stays disabled while the prompt is open, so no game can start before the player
        // answers.
        assertFalse(activity.findViewById(R.id.btn_play).isEnabled());

        // No stores "no", enables the menu and sets BaseActivity.signinDialog to null.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        assertEquals("no", BaseActivity.db.getStringSettings("login"));
        assertTrue(activity.findViewById(R.id.btn_play).isEnabled());
        assertNull(BaseActivity.signinDialog);
    }

    @Test
    public void backOnTheLoginPromptStoresNo() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cancelling the prompt, as the back key does, counts as No.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();

        assertEquals("no", BaseActivity.db.getStringSettings("login"));
        assertTrue(activity.findViewById(R.id.btn_settings).isEnabled());
    }

    @Test
    public void yesOnTheLoginPromptStartsSignIn() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Yes stores "yes" and starts the Google sign-in screen. The menu stays disabled until
        // that screen returns a result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("yes", BaseActivity.db.getStringSettings("login"));
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, signIn.getAction());
        assertFalse(activity.findViewById(R.id.btn_play).isEnabled());
    }

    @Test
    public void storedYesSignsInAgainWithoutAsking() {
        // A stored "yes" skips the prompt and starts sign-in directly, so answerSignIn has a
        // started sign-in to answer.
        BaseActivity.db.setSetting("login", 0, "yes");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        answerSignIn(activity, token("uid1", "ann@example.com", "Ann"));

        // The uid comes from the token's sub field, so a token made for uid1 signs in uid1.
        assertEquals("uid1", BaseActivity.currentUser.getUid());
        assertTrue(activity.findViewById(R.id.btn_play).isEnabled());
    }

    @Test
    public void settingsShowAndStoreTheBars() throws Exception {
        MainActivity activity = startMenu();
        activity.findViewById(R.id.btn_settings).performClick();
        Dialog dialog = latestDialog();

        SeekBar sensitivity = dialog.findViewById(R.id.sensitivityBar);
        SeekBar threshold = dialog.findViewById(R.id.thresholdBar);
        // The defaults are sensitivity 10 out of 20 and threshold 5 out of 50.
        assertEquals(20, sensitivity.getMax());
        assertEquals(10, sensitivity.getProgress());
        assertEquals(50, threshold.getMax());
        assertEquals(5, threshold.getProgress());

        sensitivity.setProgress(15);
        threshold.setProgress(7);
        // Moving a bar takes effect at once, with no save button: sensitivity is written to db and
        // threshold to BaseActivity.settings.
        assertEquals(15, BaseActivity.db.getNumberSetting("sensitivity"));
        assertEquals(7, BaseActivity.settings.getThreshold());

        // When signed out, the account row reads LOG IN and the log-out and change-name rows are
        // hidden.
        assertEquals("LOG IN", text(dialog, R.id.switchUser));
        assertEquals(View.GONE, dialog.findViewById(R.id.logOut).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.changeName).getVisibility());
    }

    @Test
    public void signInAddsTheUserAndMergesHighscores() throws Exception {
        // For level 2, the local 300 beats the remote 100, so the local score is uploaded.
        BaseActivity.db.setHighscore(2, 300);
        putRemote(ref("scoreboard", "2"), "uid1", 100);
        // Level 3 has only the remote 900, which is copied into the local store.
        putRemote(ref("scoreboard", "3"), "uid1", 900);
        // A better remote score than the local one stays.
        BaseActivity.db.setHighscore(5, 200);
        putRemote(ref("scoreboard", "5"), "uid1", 800);
        MainActivity activity = startMenu();

        signIn(activity, token("uid1", "ann@example.com", "Ann"));

        // With no name stored remotely, the token's name, Ann, is written under users/uid1.
        assertEquals("Ann", remote("users", "uid1"));
        assertEquals(300, remote("scoreboard", "2", "uid1"));
        // The store now has a current user, and the merged highscores below are read for that
        // user.
        assertTrue(BaseActivity.db.hasCurrentUser());
        assertEquals(300, BaseActivity.db.getHighscore(2));
        assertEquals(900, BaseActivity.db.getHighscore(3));
        assertEquals(800, remote("scoreboard", "5", "uid1"));
        assertEquals(800, BaseActivity.db.getHighscore(5));
        assertNull(BaseActivity.signinDialog);
        assertTrue(activity.findViewById(R.id.btn_play).isEnabled());
    }

    /**
     * A failed sign-in leaves the sign-in dialog open in its failure state and cancelable, with
     * the menu enabled and no current user in the store.
     */
    private static void assertSignInFails(String idToken) {
        MainActivity activity = startMenu();
        signIn(activity, idToken);

        Dialog dialog = BaseActivity.signinDialog;
        assertEquals("Log in failed", text(dialog, R.id.title));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.signinFailed).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.signinProgress).getVisibility());
        assertTrue(shadowOf(dialog).isCancelable());
        assertTrue(activity.findViewById(R.id.btn_play).isEnabled());
        assertFalse(BaseActivity.db.hasCurrentUser());
    }

    @Test
    public void signInFailsWithoutAnAccount() {
        // With no token extra, the sign-in result carries no account.
        assertSignInFails(null);
    }

    @Test
    public void signInFailsWithAnUnreadableToken() {
        // A string that is not a JWT also fails, and in that case currentUser stays null as well.
        assertSignInFails("not a token");
        assertNull(BaseActivity.currentUser);
    }

    @Test
    public void logOutReturnsToTheSignedOutPlayer() throws Exception {
        MainActivity activity = startMenu();
        signIn(activity, token("uid1", "ann@example.com", "Ann"));
        // This highscore is stored while uid1 is signed in, so it must no longer be visible after
        // logging out.
        BaseActivity.db.setHighscore(2, 500);

        activity.findViewById(R.id.btn_settings).performClick();
        Dialog dialog = latestDialog();
        assertEquals("SWITCH USER", text(dialog, R.id.switchUser));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.logOut).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.changeName).getVisibility());
        // Log out signs out of auth, returns the store to the signed-out player and stores "no",
        // so the next start neither asks nor signs in.
        dialog.findViewById(R.id.logOut).performClick();

        assertNull(BaseActivity.mAuth.getCurrentUser());
        assertFalse(BaseActivity.db.hasCurrentUser());
        assertEquals("no", BaseActivity.db.getStringSettings("login"));
        assertEquals("LOG IN", text(dialog, R.id.switchUser));
        assertEquals(View.GONE, dialog.findViewById(R.id.logOut).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.changeName).getVisibility());
        try {
            // The signed-out player never had a level 2 score, so reading one throws
            // LevelDoesNotExist.
            BaseActivity.db.getHighscore(2);
            throw new AssertionError("the signed-out player sees the user's highscore");
        } catch (Persistence.LevelDoesNotExist expected) {
        }
    }

    @Test
    public void switchUserStartsANewSignIn() {
        MainActivity activity = startMenu();
        signIn(activity, token("uid1", "ann@example.com", "Ann"));

        activity.findViewById(R.id.btn_settings).performClick();
        Dialog dialog = latestDialog();
        // Switch user closes settings, signs out and starts a new sign-in at once, and the menu
        // stays disabled while that sign-in runs.
        dialog.findViewById(R.id.switchUser).performClick();

        assertFalse(dialog.isShowing());
        assertNull(BaseActivity.mAuth.getCurrentUser());
        assertFalse(activity.findViewById(R.id.btn_play).isEnabled());
        // Answering with a second token signs in uid2 in place of uid1.
        answerSignIn(activity, token("uid2", "bob@example.com", "Bob"));
        assertEquals("uid2", BaseActivity.currentUser.getUid());
    }

    @Test
    public void changeNameChecksAndStoresTheName() {
        // A name already stored remotely wins over the token's Ann and is the one shown in the
        // edit box.
        putRemote(ref("users"), "uid1", "Old Name");
        MainActivity activity = startMenu();
        signIn(activity, token("uid1", "ann@example.com", "Ann"));
        activity.findViewById(R.id.btn_settings).performClick();
        latestDialog().findViewById(R.id.changeName).performClick();

        Dialog popup = latestDialog();
        EditText name = popup.findViewById(R.id.edit_nick);
        View lengthMessage = popup.findViewById(R.id.text_invalidLength);
        View characterMessage = popup.findViewById(R.id.text_invalidCharacters);
        Button change = popup.findViewById(R.id.btn_change);
        assertEquals("Old Name", name.getText().toString());

        // Length is checked first, then the characters.
        name.setText("aaaaaaaaaaaaaaaaaaaa!");
        assertEquals(View.VISIBLE, lengthMessage.getVisibility());
        assertEquals(View.GONE, characterMessage.getVisibility());
        // While any message shows, the change button is not clickable, so an invalid name cannot
        // be sent.
        assertFalse(change.isClickable());
        // A double space, a leading space and a symbol are each refused. Single inner spaces and
        // digits, as in New Name 2, pass.
        for (String bad : new String[] {"a  b", " a", "a!"}) {
            name.setText(bad);
            assertEquals(View.GONE, lengthMessage.getVisibility());
            assertEquals(View.VISIBLE, characterMessage.getVisibility());
            assertFalse(change.isClickable());
        }

        name.setText("New Name 2");
        assertEquals(View.GONE, characterMessage.getVisibility());
        assertTrue(change.isClickable());
        // Change closes the popup, writes users/uid1 and updates the name the activity displays.
        change.performClick();

        assertFalse(popup.isShowing());
        assertEquals("New Name 2", remote("users", "uid1"));
        assertEquals("New Name 2", activity.getDisplayName());
    }

    @Test
    public void discardClosesTheNamePopup() {
        MainActivity activity = startMenu();
        signIn(activity, token("uid1", "ann@example.com", "Ann"));
        activity.findViewById(R.id.btn_settings).performClick();
        latestDialog().findViewById(R.id.changeName).performClick();
        Dialog popup = latestDialog();
        ((EditText) popup.findViewById(R.id.edit_nick)).setText("Other");

        // Discard closes the popup without writing, so the remote name stays Ann, the name sign-in
        // stored.
        popup.findViewById(R.id.btn_discard).performClick();

        assertFalse(popup.isShowing());
        assertEquals("Ann", remote("users", "uid1"));
    }

    @Test
    public void aboutOpensItsWindow() {
        MainActivity activity = startMenu();
        activity.findViewById(R.id.btn_about).performClick();

        Dialog dialog = latestDialog();
        // The about dialog's content view holds the text view as its first child.
        TextView about = (TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(about.getText().toString().contains("microphone"));
    }
}

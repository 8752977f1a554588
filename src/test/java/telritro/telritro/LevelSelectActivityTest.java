/*
 * Covers the path from the menu's play button to a level, and the leaderboard popup that each
 * level preview opens. Play requests RECORD_AUDIO and opens the level select only when the
 * permission is granted. The level select shows one preview per LevelsDatabase entry, with the
 * level's name, maximum score, stored highscore and stars, and tapping a preview starts
 * GameActivity with the level id. The leaderboard reads scoreboard/2 and users from the tree that
 * the tests fill with putRemote, and ranks the signed-in user among all stored scores.
 */
package telritro.telritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import telritro.telritro.game.levels.Level;
import telritro.telritro.game.levels.LevelsDatabase;

public class LevelSelectActivityTest extends AppTest {

    private String full;
    private String half;
    private String empty;

    /**
     * The star strings are read from resources, so the star assertions hold whatever icon text the
     * app uses.
     */
    private LinearLayout startLevelSelect() {
        LevelSelectActivity activity = Robolectric.buildActivity(LevelSelectActivity.class).setup().get();
        full = activity.getString(R.string.icon_fullStar);
        half = activity.getString(R.string.icon_halfStar);
        empty = activity.getString(R.string.icon_emptyStar);
        // The container's children are the preview views, in list order, one per level.
        return activity.findViewById(R.id.fragment_container);
    }

    private static ShadowActivity.PermissionsRequest pressPlay(MainActivity activity) {
        // permissionGranted is false after the reset, so play must first ask for RECORD_AUDIO.
        activity.findViewById(R.id.btn_play).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        // The request itself starts the system's permission screen.
        shadowOf(activity).getNextStartedActivity();
        return request;
    }

    @Test
    public void playOpensTheLevelSelectOnceRecordingIsAllowed() {
        MainActivity activity = startMenu();
        ShadowActivity.PermissionsRequest request = pressPlay(activity);

        // The test calls the result callback itself, as the system would after the user answers,
        // and passes the request's own code so the activity recognises it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});

        // Only a grant leads on: after the permission screen, the next started activity is the
        // level select.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LevelSelectActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void playStaysOnTheMenuWhenRecordingIsDenied() {
        MainActivity activity = startMenu();
        ShadowActivity.PermissionsRequest request = pressPlay(activity);

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});

        // Null means nothing was started after the permission screen, so the player stays on the
        // menu.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void levelSelectShowsEveryLevelAndStartsTheTappedOne() throws Exception {
        // Level 2's 2700 is stored before the activity is built, so the second preview reads it
        // when it is created.
        BaseActivity.db.setHighscore(2, 2700);
        LinearLayout previews = startLevelSelect();

        // There is exactly one preview per level, with none left out or repeated.
        assertEquals(LevelsDatabase.levels.size(), previews.getChildCount());
        for (int i = 0; i < previews.getChildCount(); i++) {
            Level level = LevelsDatabase.levels.get(i);
            // Ids rise strictly down the list, so the list is in id order and has no repeated ids.
            assertTrue(i == 0 || LevelsDatabase.levels.get(i - 1).getLevelId() < level.getLevelId());
            View preview = previews.getChildAt(i);
            assertEquals(level.getName(), text(preview, R.id.text_levelName));
            assertEquals(Integer.toString(level.getMaximumScore()), text(preview, R.id.text_levelScoreMax));
            ImageView image = preview.findViewById(R.id.imageView);
            // The image must be created from the level's own preview drawable resource.
            assertEquals(level.getPreviewResId(), shadowOf(image.getDrawable()).getCreatedFromResId());
        }
        View first = previews.getChildAt(0);
        // A level with no stored score shows "-" and three empty stars.
        assertEquals("-", text(first, R.id.text_levelScore));
        assertEquals(empty + empty + empty, text(first, R.id.text_stars));
        View second = previews.getChildAt(1);
        assertEquals("2700", text(second, R.id.text_levelScore));
        // 2700, about two thirds of level 2's 4000, shows two full stars and an empty third.
        assertEquals(full + full + empty, text(second, R.id.text_stars));

        second.findViewById(R.id.fragment_layout).performClick();
        // The preview's context is the level select itself, which is how the test gets hold of the
        // activity.
        Intent started = shadowOf((LevelSelectActivity) second.getContext()).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
        // levelIndex carries 2 for the second preview, which is the level's id and not its list
        // position 1.
        assertEquals(2, started.getIntExtra("levelIndex", 0));
    }

    @Test
    public void starsOfAScore() {
        View second = startLevelSelect().getChildAt(1);
        LevelSelectActivity activity = (LevelSelectActivity) second.getContext();
        // Fragment 1 matches the second preview because the fragments are added in list order.
        LevelPreviewFragment preview = (LevelPreviewFragment) activity.getSupportFragmentManager().getFragments().get(1);

        // Level 2's maximum is 4000: 2100 is 1.75 stars, 4000 is more than three.
        preview.updateHighscore(2100);
        // Fractions are shown in half stars rounded down, so 1.75 stars shows one full star and a
        // half.
        assertEquals(full + half + empty, text(second, R.id.text_stars));
        preview.updateHighscore(4000);
        // A score worth more than three stars still shows exactly three full stars.
        assertEquals(full + full + full, text(second, R.id.text_stars));
    }

    private Dialog openLeaderboard() {
        startLevelSelect().getChildAt(1).findViewById(R.id.btn_leaderboards).performClick();
        // The leaderboard loads through database callbacks, so the looper is idled before the
        // popup is read.
        idle();
        return latestDialog();
    }

    @Test
    public void leaderboardShowsTheTopFiveAndTheUsersRank() {
        signInAs("me");
        String[] users = {"u1", "u2", "me", "u4", "u5", "u6"};
        int[] scores = {500, 400, 300, 200, 100, 50};
        for (int i = 0; i < users.length; i++) {
            putRemote(ref("scoreboard", "2"), users[i], scores[i]);
        }
        // u2 gets an empty name, and u4 to u6 get no users entry at all, to check how missing
        // names are shown.
        putRemote(ref("users"), "u1", "Ann");
        putRemote(ref("users"), "u2", "");
        putRemote(ref("users"), "me", "Me");

        Dialog dialog = openLeaderboard();

        assertEquals("So simple", text(dialog, R.id.levelName));
        // An empty name shows as "-", and a user with no users entry shows the uid. u6, the sixth
        // of six, falls outside the top five.
        String[] names = {"Ann", "-", "Me", "u4", "u5"};
        int[] nameIds = {R.id.name1, R.id.name2, R.id.name3, R.id.name4, R.id.name5};
        int[] scoreIds = {R.id.score1, R.id.score2, R.id.score3, R.id.score4, R.id.score5};
        for (int i = 0; i < 5; i++) {
            assertEquals(names[i], text(dialog, nameIds[i]));
            assertEquals(Integer.toString(scores[i]), text(dialog, scoreIds[i]));
        }
        // Only the signed-in user's row, third here, is in bold.
        assertEquals(Typeface.BOLD, ((TextView) dialog.findViewById(R.id.name3)).getTypeface().getStyle());
        assertEquals(Typeface.NORMAL, ((TextView) dialog.findViewById(R.id.name1)).getTypeface().getStyle());
        // The user's own rank, 3 with the suffix "rd", is shown in a separate panel that becomes
        // visible with the list once loading ends.
        assertEquals("3", text(dialog, R.id.userPosition));
        assertEquals("rd", text(dialog, R.id.text_order));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.userPositionLayout).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.highscoreLayout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.progressBar).getVisibility());

        // Closing the popup stops its listening.
        dialog.dismiss();
        idle();
        // An empty static listeners map shows that the popup removed every listener it had
        // registered.
        assertTrue(((Map<?, ?>) ReflectionHelpers.getStaticField(FirebaseDatabase.class, "listeners")).isEmpty());
    }

    @Test
    public void rankSuffixes() {
        signInAs("me");
        // 120 other players score 10, 20, ... 1200.
        for (int i = 1; i <= 120; i++) {
            putRemote(ref("scoreboard", "2"), "other" + i, 10 * i);
        }
        // me starts at 0, last of 121 players.
        putRemote(ref("scoreboard", "2"), "me", 0);
        Dialog dialog = openLeaderboard();
        TextView order = dialog.findViewById(R.id.text_order);
        TextView position = dialog.findViewById(R.id.userPosition);

        // Each rank r is reached by giving me the score 10*(121-r)+5, which falls between two
        // other players. For r = 4 that is 1175, above 1170 and below 1180, so three players rank
        // higher. 11th to 13th and 112th take "th", and 21st takes "st".
        int[] ranks = {1, 2, 3, 4, 11, 12, 13, 21, 112};
        String[] suffixes = {"st", "nd", "rd", "th", "th", "th", "th", "st", "th"};
        for (int i = 0; i < ranks.length; i++) {
            // rank - 1 players score above this one.
            putRemote(ref("scoreboard", "2"), "me", 10 * (120 - ranks[i] + 1) + 5);
            // The popup stays open and listening, so each new score for me is re-ranked after
            // idling without reopening the popup.
            idle();
            assertEquals(Integer.toString(ranks[i]), position.getText().toString());
            assertEquals(suffixes[i], order.getText().toString());
        }
    }

    @Test
    public void leaderboardOfflineShowsTheFailurePanel() {
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow ConnectivityManager reports that there is no
        // connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Dialog dialog = openLeaderboard();

        // Offline, the popup shows only the failure panel, hides the spinner and the list, and
        // never fills in the level name.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.highscoreFail).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.highscoreLayout).getVisibility());
        assertEquals("", text(dialog, R.id.levelName));
    }
}

/*
 * Plays level 2 from start to finish under Robolectric. The shadow microphone is fed a constant
 * amplitude, the level select's second preview is tapped, and the GameActivity started by that tap
 * is built from the captured intent. waitForResults alternates between stepping the main looper
 * and sleeping in real time until the results dialog appears. The private fields game and
 * microphoneController are read by reflection to check whether the game is running and recording.
 * The @After hook stops the loop so that it cannot outlive its test.
 */
package telritro.telritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import telritro.telritro.game.Game;
import telritro.telritro.game.Persistence;

public class GameActivityTest extends AppTest {

    /**
     * A steady sound: with the default sensitivity and threshold its loudness is 95.
     */
    private static final short VOICE = 1100;

    private LevelSelectActivity levelSelect;
    private Intent gameIntent;
    private ActivityController<GameActivity> controller;

    /**
     * Taps level 2 ("So simple", 12 seconds long) on the level select and starts the game it asks
     * for, with recording allowed.
     */
    private GameActivity startLevel2() {
        // Set before anything is built, so the level select and the game treat recording as
        // allowed and no permission request appears.
        BaseActivity.permissionGranted = true;
        // The source is installed before the game is built, so every sample the game reads already
        // has this amplitude.
        setVoice(VOICE);
        levelSelect = Robolectric.buildActivity(LevelSelectActivity.class).setup().get();
        // Child 1 is the second preview, level 2, because the previews are laid out in
        // LevelsDatabase order.
        preview().findViewById(R.id.fragment_layout).performClick();
        // The intent is kept so that the game's result can later be delivered back to the level
        // select with receiveResult.
        gameIntent = shadowOf(levelSelect).getNextStartedActivityForResult().intent;
        controller = Robolectric.buildActivity(GameActivity.class, gameIntent).setup();
        return controller.get();
    }

    private View preview() {
        return ((LinearLayout) levelSelect.findViewById(R.id.fragment_container)).getChildAt(1);
    }

    private String previewScore() {
        return text(preview(), R.id.text_levelScore);
    }

    private Game game() {
        // Reads the private field named game, so renaming that field in GameActivity breaks these
        // tests.
        return ReflectionHelpers.getField(controller.get(), "game");
    }

    private boolean recording() {
        // Reaches through microphoneController to its AudioRecord, so the check reports the
        // recorder's own state.
        Object microphone = ReflectionHelpers.getField(controller.get(), "microphoneController");
        AudioRecord record = ReflectionHelpers.getField(microphone, "audioRecord");
        return record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
    }

    private static void setVoice(final short amplitude) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                // Each read fills the requested range with one value and reports the full size as
                // read, which gives a steady loudness. An amplitude of 0 gives silence.
                Arrays.fill(audioData, offsetInShorts, offsetInShorts + sizeInShorts, amplitude);
                return sizeInShorts;
            }
        });
    }

    /**
     * Lets the game loop run, with the microphone polled on the main looper, until the results
     * dialog shows.
     */
    private static Dialog waitForResults() throws InterruptedException {
        // Caps the wait at 60 seconds of real time. Level 2 lasts 12 seconds, so a normal run ends
        // well before the cap.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            // Advances the main looper by 50 ms of looper time so that queued microphone polls and
            // UI updates run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Each pass also spends at least 20 ms of real time, so both the looper clock and the
            // wall clock move on every pass.
            Thread.sleep(20);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Checking for btn_finished_okay tells the results dialog apart from other dialogs,
            // such as the pause window.
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_finished_okay) != null) {
                return dialog;
            }
        }
        throw new AssertionError("the level did not end");
    }

    private void assertAbandoned(GameActivity activity) {
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        // -1 is the final score an abandoned game reports. The 0 is only the default for a missing
        // extra, so a result without the extra fails this check.
        assertEquals(-1f, result.getFloatExtra("finalScore", 0), 0f);
        try {
            // Throws LevelDoesNotExist when no score is stored for the level, so reaching the next
            // line means the abandoned game wrote one.
            BaseActivity.db.getHighscore(2);
            throw new AssertionError("an abandoned game stored a highscore");
        } catch (Persistence.LevelDoesNotExist expected) {
        }
        // Delivers the result the way the system would, so the preview's reaction can be checked;
        // "-" is what a preview shows when there is no score.
        shadowOf(levelSelect).receiveResult(gameIntent, Activity.RESULT_OK, result);
        assertEquals("-", previewScore());
    }

    @After
    public void stopTheLoop() {
        // controller is null only if startLevel2 never built the game, and then there is no loop
        // to stop.
        if (controller != null) {
            // Stopping here keeps the loop from running into the next test, whose reset replaces
            // the statics the game reads.
            game().stop();
        }
    }

    @Test
    public void aLevelPlaysToItsResults() throws Exception {
        // Signing in first means the finished game also uploads its score, which is checked under
        // scoreboard/2/me.
        signInAs("me");
        GameActivity activity = startLevel2();

        Dialog results = waitForResults();

        int score = Integer.parseInt(text(results, R.id.text_levelScore));
        // 4000 is level 2's maximum, so any score above 0 and up to 4000 is accepted for a level
        // played with steady sound.
        assertTrue(score > 0 && score <= 4000);
        assertEquals("4000", text(results, R.id.text_levelScoreMax));
        // The first run's score is also the personal best, so the highscore text equals it and the
        // new-highscore marker is shown.
        assertEquals(Integer.toString(score), text(results, R.id.text_personalHighscore));
        assertEquals(View.VISIBLE, results.findViewById(R.id.text_newHighscore).getVisibility());
        // Three characters are the three star icons, whatever mix of full, half and empty they
        // are.
        assertEquals(3, text(results, R.id.text_finished_stars).length());
        assertEquals(score, BaseActivity.db.getHighscore(2));
        assertEquals(score, remote("scoreboard", "2", "me"));

        results.findViewById(R.id.btn_finished_okay).performClick();
        assertTrue(activity.isFinishing());
        // Passes the game's result intent back to the level select, whose preview then shows the
        // new score.
        shadowOf(levelSelect).receiveResult(gameIntent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals(Integer.toString(score), previewScore());
    }

    @Test
    public void repeatStartsFromZeroAndALowerScoreChangesNothing() throws Exception {
        signInAs("me");
        startLevel2();
        Dialog first = waitForResults();
        String best = text(first, R.id.text_levelScore);

        // Silence before the repeat makes the second run score 0, below the first run.
        setVoice((short) 0);
        // Idling 100 ms lets already queued work run before the repeat is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        first.findViewById(R.id.btn_finished_repeat).performClick();
        assertFalse(first.isShowing());
        Dialog second = waitForResults();

        assertEquals("0", text(second, R.id.text_levelScore));
        // A lower score leaves the personal highscore at the first run's value, hides the
        // new-highscore marker, and changes neither the local best nor the remote best.
        assertEquals(best, text(second, R.id.text_personalHighscore));
        assertEquals(View.GONE, second.findViewById(R.id.text_newHighscore).getVisibility());
        assertEquals(Integer.parseInt(best), BaseActivity.db.getHighscore(2));
        assertEquals(Integer.parseInt(best), remote("scoreboard", "2", "me"));
    }

    @Test
    public void pauseWindowResumesRestartsAndExits() {
        GameActivity activity = startLevel2();
        // The game is already running when setup returns, with no start tap needed.
        assertTrue(game().isRunning());

        activity.findViewById(R.id.pauseButton).performClick();
        Dialog pause = latestDialog();
        // Pausing stops both the game and the AudioRecord, so no sound is read while the window is
        // open.
        assertFalse(game().isRunning());
        assertFalse(recording());
        pause.findViewById(R.id.resumeGame).performClick();
        // The looper is idled before the checks so that any work the resume button queued has run.
        idle();
        assertFalse(pause.isShowing());
        assertTrue(game().isRunning());
        assertTrue(recording());

        // Leaving the screen pauses too.
        controller.pause();
        // Pausing the activity opens the same pause window as the button does, so latestDialog
        // returns it.
        pause = latestDialog();
        assertFalse(game().isRunning());
        assertFalse(recording());
        pause.findViewById(R.id.pauseSettings).performClick();
        Dialog settings = latestDialog();
        // Opened from the pause window, settings shows only the two bars, and the LOG IN, log-out
        // and change-name rows are gone.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.sensitivityBar).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.thresholdBar).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.switchUser).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.logOut).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.changeName).getVisibility());
        // Closing settings leaves the pause window, still held in pause, to take the restart
        // click.
        settings.dismiss();

        pause.findViewById(R.id.restartGame).performClick();
        idle();
        assertFalse(pause.isShowing());
        // Restart closes the window and runs the level again from the running state.
        assertTrue(game().isRunning());

        activity.findViewById(R.id.pauseButton).performClick();
        // Exit goes through a new pause window and leaves the activity finishing with the -1
        // result.
        latestDialog().findViewById(R.id.exitGame).performClick();
        assertFalse(game().isRunning());
        assertAbandoned(activity);
    }

    @Test
    public void backAbandonsTheGame() {
        GameActivity activity = startLevel2();

        // Back leaves at once and abandons the game the same way exit does.
        activity.onBackPressed();
        idle();

        // No dialog of any kind was shown, so back did not pass through the pause window.
        assertNull(ShadowDialog.getLatestDialog());
        assertAbandoned(activity);
    }
}

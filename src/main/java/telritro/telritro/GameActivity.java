package telritro.telritro;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import telritro.telritro.game.Game;
import telritro.telritro.game.GameRenderer;
import telritro.telritro.game.OnGameEnd;
import telritro.telritro.game.Persistence;
import telritro.telritro.game.levels.Level;
import telritro.telritro.game.levels.LevelsDatabase;
import telritro.telritro.microphone.MicrophoneController;

/**
 * Runs one level. A final score of -1 means the player left the game, and that score is never
 * stored as a highscore.
 */
public class GameActivity extends BaseActivity {

    private Level level;
    private MicrophoneController microphoneController;
    private Game game;
    private boolean recording = false;
    private boolean pauseWindowShown = false;
    private boolean exiting = false;
    private String fullStar, halfStar, emptyStar;
    private static final int NUMBER_OF_STARS = 3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set to full screen
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_game);
        findViewById(R.id.pauseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the pause path: stops recording, pauses the game and shows the pause
                // window.
                onPause();
            }
        });

        fullStar = getString(R.string.icon_fullStar);
        halfStar = getString(R.string.icon_halfStar);
        emptyStar = getString(R.string.icon_emptyStar);

        // The launching intent must carry a "levelIndex" extra. getExtras() returns null without
        // it.
        level = LevelsDatabase.at(getIntent().getExtras().getInt("levelIndex"));
        game = new Game(level, settings);
        GameRenderer renderer = game.getRenderer();
        renderer.setGameView(findViewById(R.id.gameView));
        renderer.setScoreView(findViewById(R.id.text_score));
        TextView scoreMax = findViewById(R.id.text_scoreMax);
        scoreMax.setText(Integer.toString(level.getMaximumScore()));

        game.setOnGameEnded(new OnGameEnd() {
            @Override
            public void gameEnded(float finalScore) {
                stopAndReturnScore(finalScore);
            }
        });

        if (permissionGranted)
        {
            // Permission to access microphone is granted, record
            setUpRecorder();
            startRecording();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Keeps the game paused while the pause window is still up.
        if (!pauseWindowShown) {
            game.start();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Triggered when the back button is pressed
        stopAndReturnScore(-1);
        super.onBackPressed();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // setUpRecorder creates the controller only once, and startRecording does nothing while
        // already recording, so repeated resumes do not stack recorders.
        if (permissionGranted)
        {
            setUpRecorder();
            startRecording();
        }
        
        // Resuming is left to the pause window while it is shown.
        if (!game.isRunning() && !pauseWindowShown) {
            game.resume();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        stopRecording();

        // exitGame sets exiting before finish(), so leaving does not pop up the pause window.
        if (!exiting) {
            // Pause the game
            game.pause();

            // The flag stops a second pause window from opening on repeated pauses.
            if (!pauseWindowShown) {
                showPauseWindow();
            }
            pauseWindowShown = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void setUpRecorder() {
        if(microphoneController == null) {
            microphoneController = new MicrophoneController();
            game.getLogic().setMicrophoneController(microphoneController);
        }
    }

    private boolean startRecording()
    {
        if(microphoneController != null && !recording) {
            // Stays false if the controller fails to start, so the next call retries.
            recording = microphoneController.start();
            return recording;
        }
        return false;
    }

    private void stopRecording()
    {
        if(microphoneController != null) {
            microphoneController.stop();
            recording = false;
        }
    }

    /**
     * The score is compared as a float but stored truncated. For example, 57.8 against a stored 57
     * stores 57 again. When no highscore is stored, prevHighScore is sent as 0.
     */
    private void stopAndReturnScore(final float finalScore) {
        game.pause();
        final Intent intent = new Intent();
        int currentHighscore = 0;

        try {
            currentHighscore = db.getHighscore(game.getLevelId());
            if (finalScore > currentHighscore) {
                db.setHighscore(game.getLevelId(), (int)finalScore);
            }
        }
        catch (Persistence.LevelDoesNotExist l) {
            // Keeps an abandoned game (-1) from creating a highscore for a level that has none.
            if (finalScore >= 0) {  // Only if the score is not negative
                db.setHighscore(game.getLevelId(), (int)finalScore);
            }
        }

        intent.putExtra("finalScore", finalScore);
        intent.putExtra("prevHighScore", currentHighscore);
        intent.putExtra("playedLevel", game.getLevelId());
        intent.putExtra("maxScore", level.getMaximumScore());  //need to send to show when on the stage selection screen
        final int highscore = currentHighscore;

        // An abandoned game exits straight away with no results dialog.
        if (finalScore < 0) {
            exitGame(intent);
        }

        else {
            // Posted to the main looper so the dialog is built on the UI thread, whichever thread
            // ended the game.
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new Runnable() {
                @Override
                public void run() {
                    showGameFinishedWindow(finalScore, level.getMaximumScore(), intent, highscore);
                }
            });
        }
    }

    /**
     * End the game kill the popup windows and activity to return to the level select screen
     * with the provided intent as the information to return.
     * @param intent information to return
     */
    protected void exitGame(Intent intent) {
        exiting = true;
        game.stop();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Restart the game
     */
    protected void restartGame() {
        game.restart();
    }

    protected void showGameFinishedWindow(final float finalScore, final int maximumScore, final Intent intent, final int previousHighscore) {
        final Dialog dialog =  new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_game_finished);
        dialog.setCanceledOnTouchOutside(false);
        // Not dismissable, so the player must choose to repeat or leave.
        dialog.setCancelable(false);
        dialog.show();

        String stars = "";  // The string containing the star icons to display

        TextView starsView = dialog.findViewById(R.id.text_finished_stars);
        TextView scoreView = dialog.findViewById(R.id.text_levelScore);
        TextView maxScoreView = dialog.findViewById(R.id.text_levelScoreMax);
        TextView highscoreView = dialog.findViewById(R.id.text_personalHighscore);

        // Set the score to display in the textbox
        scoreView.setText(Integer.toString((int)finalScore));
        maxScoreView.setText(Integer.toString(maximumScore));
        // Shows whichever is larger, the new score or the previous highscore.
        highscoreView.setText(Integer.toString(((int)finalScore > previousHighscore) ? (int) finalScore : previousHighscore));

        TextView newHighscore = dialog.findViewById(R.id.text_newHighscore);
        // Set the new highscore message if there is a new highscore and update to firebase
        if ((int) finalScore > previousHighscore) {
            // Only a new high score, as stored, is sent to Firebase.
            updateScoreToFirebase(level.getLevelId(), (int)finalScore); // Remotely update the score to firebase
        }
        else {
            newHighscore.setVisibility(View.GONE);  // If no change to highscore hides the message
        }

        // Display stars
        if (finalScore == 0)  // When no stars are earned
        {
            for(int i = 0; i < NUMBER_OF_STARS; i++)
                stars = stars + emptyStar;
        }
        else {
            // finalScore / (max * 0.9)  # Determines the actual percentage earned
            // (finalScore / (max * 0.9)) * NUMBER_OF_STARS  # Determines the actual number of stars + or - half stars earned
            double starCount = (finalScore / (maximumScore * 0.9)) * NUMBER_OF_STARS;
            if (starCount > NUMBER_OF_STARS) {
                starCount = NUMBER_OF_STARS;
            }
            int fullStars = (int) starCount;
            int halfStars = ((starCount - (int) starCount) >= 0.5) ? 1 : 0;
            // Never negative. After the clamp, a half star is only possible when fullStars is
            // below NUMBER_OF_STARS.
            int emptyStars = NUMBER_OF_STARS - fullStars - halfStars;

            for (int i = 0; i < fullStars; i++)
                stars = stars + fullStar;
            if (halfStars == 1) {
                stars = stars + halfStar;
            }
            for (int i = 0; i < emptyStars; i++)  // add the remaining into the unearned stage colour
                stars = stars + emptyStar;
        }

        starsView.setText(stars);

        // When the window disappears
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        // When repeat button is pressed
        dialog.findViewById(R.id.btn_finished_repeat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                restartGame();
            }
        });

        dialog.findViewById(R.id.btn_finished_okay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                exitGame(intent);
            }
        });

        // The star strings and button labels are icon glyphs. They only render in this font.
        Typeface fontAwesome = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        ((Button) dialog.findViewById(R.id.btn_finished_repeat)).setTypeface(fontAwesome);
        ((Button) dialog.findViewById(R.id.btn_finished_okay)).setTypeface(fontAwesome);
        ((TextView) dialog.findViewById(R.id.text_finished_stars)).setTypeface(fontAwesome);
    }
    
    /**
     * Show the pause Window
     */
    protected void showPauseWindow() {
        game.pause();
        final Dialog dialog =  new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_pause);
        // The pause dialog is cancelable. Back or an outside touch dismisses it, and the dismiss
        // listener then clears the flag and resumes.
        dialog.show();

        // When the window disappears
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
                pauseWindowShown = false;
                onResume();
            }
        });

        // When resume button is pressed
        dialog.findViewById(R.id.resumeGame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                pauseWindowShown = false;
                onResume();
            }
        });

        // When settings button is pressed
        dialog.findViewById(R.id.pauseSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingsWindow();
            }
        });

        // When restart button is pressed
        dialog.findViewById(R.id.restartGame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                game.restart();
                pauseWindowShown = false;
                onResume();
            }
        });

        // When exit button is pressed
        dialog.findViewById(R.id.exitGame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closed without resuming, so the window does not outlive the activity. A score of
                // -1 takes the exit path in stopAndReturnScore.
                dialog.setOnDismissListener(null);
                dialog.dismiss();
                stopAndReturnScore(-1);  // Sending negative number as the score signals that the player has abandoned the game.
            }
        });

        Typeface fontAwesome = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");

        ((Button) dialog.findViewById(R.id.resumeGame)).setTypeface(fontAwesome);
        ((Button) dialog.findViewById(R.id.pauseSettings)).setTypeface(fontAwesome);
        ((Button) dialog.findViewById(R.id.restartGame)).setTypeface(fontAwesome);
        ((Button) dialog.findViewById(R.id.exitGame)).setTypeface(fontAwesome);
    }

    /**
     * Show the settings window
     */
    protected void showSettingsWindow() {
        final Dialog dialog =  new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_settings);
        dialog.show();

        // Hide the switch user frame
        TextView switchUser = dialog.findViewById(R.id.switchUser);
        // Account actions are not offered during a game.
        switchUser.setVisibility(View.GONE);

        // Hide the change name frame
        TextView changeName = dialog.findViewById(R.id.changeName);
        changeName.setVisibility(View.GONE);

        // Hide the logout frame
        TextView logOut = dialog.findViewById(R.id.logOut);
        logOut.setVisibility(View.GONE);

        // Set up the event handlers for each seek bar
        SeekBar sensBar = dialog.findViewById(R.id.sensitivityBar);
        // The max is set before the progress because SeekBar clamps progress to the current max.
        sensBar.setMax(settings.getMaxSensitivity());
        sensBar.setProgress(settings.getSensitivity());
        sensBar.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each change writes straight to the shared settings.
                settings.setSensitivity(progress);
            }
        });

        SeekBar threshBar = dialog.findViewById(R.id.thresholdBar);
        threshBar.setMax(settings.getMaxThreshold());
        threshBar.setProgress(settings.getThreshold());
        threshBar.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                settings.setThreshold(progress);
            }
        });
    }
}

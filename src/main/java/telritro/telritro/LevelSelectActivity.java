/*
 * Builds the level-select screen by adding one LevelPreviewFragment per level in
 * LevelsDatabase.levels, passing each its setup values in a bundle. It starts the game for a
 * chosen level and, when the game returns, pushes a new best score into that level's fragment so
 * the card updates.
 */
package telritro.telritro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

import telritro.telritro.game.Persistence;
import telritro.telritro.game.levels.Level;
import telritro.telritro.game.levels.LevelsDatabase;

/**
 * Activity for the level selection page
 */
public class LevelSelectActivity extends BaseActivity {

    /**
     * Request code passed to startActivityForResult and checked in onActivityResult.
     */
    private final int GAME_ACTIVITY_RESULT = 0;

    /**
     * Keyed by level id; it is filled only on a fresh create, so after recreation it stays empty
     * and result lookups find no fragment.
     */
    private Map<Integer, LevelPreviewFragment> levelFragments = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_level_select);


        // On recreation the fragment manager restores the added fragments itself, so adding them
        // again would duplicate every card.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            for (Level level : LevelsDatabase.levels) {
                LevelPreviewFragment levelPreview = new LevelPreviewFragment();
                Bundle bundle = new Bundle();
                bundle.putString("name", level.getName());
                bundle.putInt("levelIndex",level.getLevelId());
                try {
                    // A level without a stored score gets 0 in the bundle.
                    bundle.putInt("highscore", db.getHighscore(level.getLevelId()));
                } catch (Persistence.LevelDoesNotExist exception) {
                    bundle.putInt("highscore", 0);
                }
                bundle.putInt("previewResId", level.getPreviewResId());
                bundle.putInt("maxScore", level.getMaximumScore());
                levelPreview.setArguments(bundle);
                levelFragments.put(level.getLevelId(), levelPreview);

                fragmentTransaction.add(R.id.fragment_container, levelPreview);
            }
            System.out.println(getDisplayName());
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null && requestCode == GAME_ACTIVITY_RESULT) {
            float finalScore = data.getFloatExtra("finalScore",0.0f);
            int previousHighscore = data.getIntExtra("prevHighScore",0);
            int playedLevel = data.getIntExtra("playedLevel", 0);

            // A score of zero or less means nothing to update, for example when the game was left
            // early.
            if (finalScore <= 0.0f){ // No score to show
                return;
            }

            LevelPreviewFragment frag = levelFragments.get(playedLevel);
            // Only a score beating the previous best is shown, so a worse run leaves the card
            // unchanged.
            if (frag != null && finalScore > previousHighscore) {
                frag.updateHighscore(finalScore);
            }
        }
    }

    /**
     * Called by LevelPreviewFragment when its card is tapped; the game reads levelIndex from the
     * intent.
     */
    public void startLevel(int levelIndex) {
        Intent intent = new Intent(this, GameActivity.class);
        intent.putExtra("levelIndex", levelIndex);
        startActivityForResult(intent, GAME_ACTIVITY_RESULT);
    }
}

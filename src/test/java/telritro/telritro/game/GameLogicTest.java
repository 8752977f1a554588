/*
 * Drives GameLogic tick by tick with a fixed-volume microphone and checks the player's loudness,
 * the capped score and the end callback. Each test gets fresh Settings over Persistence on
 * Robolectric's application, a Player and a 100-tick level, and reads player fields after
 * update().
 */
package telritro.telritro.game;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import telritro.telritro.game.levels.Level;
import telritro.telritro.game.shapes.Rectangle;
import telritro.telritro.microphone.MicrophoneController;

@RunWith(RobolectricTestRunner.class)
public class GameLogicTest {

    private Settings settings;
    private Player player;
    private GameLogic logic;
    /**
     * Scores from OnGameEnd, in order; JUnit builds a new test instance for each test, so each
     * test starts with none.
     */
    private final List<Float> endings = new ArrayList<>();

    /**
     * 100 ticks long, one rectangle with a half-height of 100 over all of it, maximum 50.
     */
    private static Level level() {
        Level level = new Level() {
            {
                maximumScore = 50;
            }

            @Override
            public void initialize() {
                super.initialize();
                getShapes().add(new Rectangle(0, 1000, 200));
            }

            @Override
            public int getLength() {
                return 100;
            }
        };
        level.initialize();
        return level;
    }

    private void hear(final int volume) {
        logic.setMicrophoneController(new MicrophoneController() {
            @Override
            public int getVolume() {
                return volume;
            }
        });
    }

    private void update(int ticks) {
        for (int i = 0; i < ticks; i++) {
            logic.update();
        }
    }

    @Before
    public void setUp() {
        settings = new Settings();
        settings.setPersistency(new Persistence(RuntimeEnvironment.getApplication()));
        player = new Player();
        logic = new GameLogic(player, level(), settings);
        logic.setOnGameEnded(new OnGameEnd() {
            @Override
            public void gameEnded(float score) {
                endings.add(score);
            }
        });
    }

    @Test
    public void loudnessIsTheAverageVolumeBySensitivityLessTheThreshold() {
        // Defaults: sensitivity 10 of 20 divides by 11, threshold 5.
        hear(1100);
        // The expected values imply a ten-tick average with unheard ticks counted as zero: one
        // tick gives 1100 / 10 = 110, / 11 = 10, less 5 is 5.
        update(1);
        assertEquals(1100 / 10 / 11 - 5, player.loudness);
        update(9);
        assertEquals(1100 / 11 - 5, player.loudness);
        update(10);
        assertEquals(95, player.loudness);

        // Sensitivity 20 divides by 1, and the window already holds ten 1100s, so one tick gives
        // 1095.
        settings.setSensitivity(20);
        update(1);
        assertEquals(1100 - 5, player.loudness);

        settings.setThreshold(50);
        // Ten ticks replace all the 1100s with 40s; 40 - 50 is negative and must read as 0.
        hear(40);
        update(10);
        assertEquals(0, player.loudness);
    }

    @Test
    public void aSilentMicrophoneScoresNothing() {
        hear(0);
        // 150 ticks overrun the level, yet the end is reported only once, with score 0.
        update(150);
        assertEquals(0f, player.score, 0f);
        assertEquals(1, endings.size());
        assertEquals(0f, endings.get(0), 0f);
    }

    @Test
    public void theScoreStopsAtTheMaximumAndTheEndIsReportedOnce() {
        hear(1100);
        update(99);
        assertEquals(0, endings.size());
        // Ticks past the end must neither lift the score above maximumScore nor report the end
        // again.
        update(100);
        assertEquals(50f, player.score, 0f);
        assertEquals(1, endings.size());
        assertEquals(50f, endings.get(0), 0f);

        // restart() must zero the score and let the level end, and be reported, again.
        logic.restart();
        assertEquals(0f, player.score, 0f);
        update(100);
        assertEquals(2, endings.size());
    }
}

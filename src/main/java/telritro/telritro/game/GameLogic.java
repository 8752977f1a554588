/*
 * On each tick from the game loop, update advances elapsed time by the level's time multiplier and
 * calls the end callback once when the level length is reached. It then turns the last ten
 * microphone readings into a loudness value and adds every shape's score, capped at the level
 * maximum. The results go into the player, which the renderer also holds.
 */
package telritro.telritro.game;

import java.util.ArrayList;

import telritro.telritro.game.levels.Level;
import telritro.telritro.game.shapes.Shape;
import telritro.telritro.microphone.MicrophoneController;

/**
 * Advances the game each tick: elapsed time, smoothed microphone loudness
 * and the score gained from the level's shapes.
 */

public class GameLogic {
    private MicrophoneController microphoneController;

    private Player player;
    private Level level;
    private Settings settings;

    private float timeMultiplier;
    private boolean gameEnded;
    /**
     * Always holds ten entries, newest at index 0.
     */
    private ArrayList<Integer> microphoneVolumesHistory;  // last 10 values

    private OnGameEnd gameEndCallback;

    GameLogic(Player player, Level level, Settings settings) {
        this.player = player;
        this.level = level;
        this.settings = settings;
        this.timeMultiplier = level.getTimeMultiplier();
        gameEnded = false;
        microphoneVolumesHistory = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            microphoneVolumesHistory.add(0);
        }
        level.reset();
    }

    public void setMicrophoneController(MicrophoneController microphoneController) {
        this.microphoneController = microphoneController;
    }

    public void setOnGameEnded(OnGameEnd gameEndCallback) {
        this.gameEndCallback = gameEndCallback;
    }

    public void update() {
        player.timeElapsed += timeMultiplier;

        // trigger game ended
        if (player.timeElapsed >= level.getLength() && !gameEnded) {
            gameEnded = true;
            // The callback runs on the game loop thread and must be set before the level length is
            // reached; gameEnded keeps it from firing again.
            gameEndCallback.gameEnded(player.score);
        }

        // loudness
        if (microphoneController != null) {
            if (!microphoneVolumesHistory.isEmpty()) {
                // The oldest reading is removed from the end before the newest is inserted at the
                // front, so the size stays ten.
                microphoneVolumesHistory.remove(microphoneVolumesHistory.size() - 1);
            }
            microphoneVolumesHistory.add(0, microphoneController.getVolume());

            int smoothedVolume = 0;
            for (int i = 0; i < microphoneVolumesHistory.size(); i++) {
                smoothedVolume += microphoneVolumesHistory.get(i);
            }

            float loudness = 0;
            // Guards against a zero divisor when sensitivity equals the maximum plus one.
            if (microphoneVolumesHistory.size() != 0 &&
                    settings.getMaxSensitivity() + 1 - settings.getSensitivity() != 0) {
                // Integer division: a history summing 500 over 10 entries gives 50. With maximum
                // 10 and sensitivity 6 the divisor is 5, giving 10, so a higher sensitivity gives
                // a louder result.
                loudness = smoothedVolume / microphoneVolumesHistory.size() /
                        (settings.getMaxSensitivity() + 1 - settings.getSensitivity());
            }
            // Continuing the example, a threshold of 3 gives loudness 7; values below the
            // threshold become 0.
            player.loudness = (int)Math.max(0, loudness - settings.getThreshold());
        }

        // check shapes
        for (Shape shape : level.getShapes()) {
            float score = shape.score(player.timeElapsed, player.loudness);
            // Each shape's score is weighted by the same multiplier that advances time.
            score *= timeMultiplier;
            player.score += score;
        }
        if (player.score > level.getMaximumScore()) {
            player.score = level.getMaximumScore();
        }
    }

    /**
     * Resets time, score, history, level and the end flag, but leaves player.loudness at its last
     * value.
     */
    public void restart(){
        player.timeElapsed = 0;
        player.score = 0;
        microphoneVolumesHistory = new ArrayList<>();
        level.reset();
        for (int i = 0; i < 10; i++) {
            microphoneVolumesHistory.add(0);
        }
        gameEnded = false;
    }
}

package telritro.telritro.game;

/**
 * This class contains the state of the player
 * such as the loudness, the score and the time elapsed in the game
 */

class Player {
    float timeElapsed;
    float score;
    /**
     * The renderer caps this at 40% of the canvas height each frame.
     */
    int loudness;
}

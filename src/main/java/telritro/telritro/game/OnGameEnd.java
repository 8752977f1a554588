/*
 * Callback that receives the final score once a game ends.
 */
package telritro.telritro.game;

public interface OnGameEnd {
    void gameEnded(float score);
}

/*
 * Holds a mutable pair of float coordinates in public fields that callers read and write directly.
 */
package telritro.telritro.game;

/**
 * A point of a Line shape, or of the player's loudness trail in GameRenderer.
 */
public class Point {
    public float x;
    public float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}

/*
 * Base type for levels: each subclass constructor fills in the name, preview, id, score cap and
 * time factor, and its initialize() builds the shape list and sets the length. reset() clears each
 * shape's score so a built level can be replayed.
 */
package telritro.telritro.game.levels;

import java.util.ArrayList;
import java.util.List;

import telritro.telritro.game.shapes.Shape;

public abstract class Level {

    List<Shape> shapes;
    String name;
    int previewResId;
    int levelId;
    int length;
    protected int maximumScore;
    float timeMultiplier;

    public Level()
    {
        // Defaults that subclass constructors may overwrite, since the subclass body runs after
        // this one.
        timeMultiplier = 1f;
        maximumScore = 0;
    }

    public void initialize()
    {
        // Each call makes a new list and drops any earlier shapes, so subclasses call this before
        // adding.
        shapes = new ArrayList<>();
    }

    public void reset()
    {
        // The list is null until initialize() has run.
        if(shapes != null) {
            for (Shape shape : shapes) {
                shape.resetScore();
            }
        }
    }

    public List<Shape> getShapes() {
        return shapes;
    }

    public int getLength() {
        return length;
    }

    public String getName() {
        return name;
    }

    public int getPreviewResId() {
        return previewResId;
    }

    public int getLevelId() {
        return levelId;
    }

    public int getMaximumScore() {
        return maximumScore;
    }

    public float getTimeMultiplier() {
        return timeMultiplier;
    }
}

/*
 * Builds a level of two sawtooth lines around one circle. The base time multiplier of 1 is kept.
 */
package telritro.telritro.game.levels;

import java.util.ArrayList;

import telritro.telritro.R;
import telritro.telritro.game.Point;
import telritro.telritro.game.shapes.Circle;
import telritro.telritro.game.shapes.Line;

public class Level7 extends Level {
    Level7() {
        name = "Pay to win";
        previewResId = R.mipmap.preview7;
        levelId = 7;
        maximumScore = 16000;
    }

    @Override
    public void initialize() {
        super.initialize();
        ArrayList<Point> points;

        // piano keys
        points = new ArrayList<>();
        // Three teeth that each climb to 250 over about 200 units and drop to 0 within one unit.
        // The one-unit gaps keep consecutive x values distinct.
        points.add(new Point(0, 0));
        points.add(new Point(200, 250));
        points.add(new Point(201, 0));
        points.add(new Point(400, 250));
        points.add(new Point(401, 0));
        points.add(new Point(600, 250));
        points.add(new Point(601, 0));

        shapes.add(new Line(100, points));

        shapes.add(new Circle(900, 200));

        // piano keys
        points = new ArrayList<>();
        // The reverse sawtooth: each tooth jumps to 250 within one unit, then slopes back to 0
        // over about 200.
        points.add(new Point(0, 0));
        points.add(new Point(1, 250));
        points.add(new Point(200, 0));
        points.add(new Point(201, 250));
        points.add(new Point(400, 0));
        points.add(new Point(401, 250));
        points.add(new Point(600, 0));

        shapes.add(new Line(1500, points));

        // The second line starts at 1500 and spans 600, so the length leaves 100 after it.
        length = 2200;
    }
}

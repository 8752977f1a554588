/*
 * Builds a level of one line and one circle. The base time multiplier of 1 is kept.
 */
package telritro.telritro.game.levels;

import java.util.ArrayList;

import telritro.telritro.R;
import telritro.telritro.game.Point;
import telritro.telritro.game.shapes.Circle;
import telritro.telritro.game.shapes.Line;

public class Level3 extends Level {
    Level3()
    {
        name = "Something random";
        previewResId = R.mipmap.preview3;
        levelId = 3;
        maximumScore = 11000;

    }

    @Override
    public void initialize() {
        super.initialize();

        ArrayList<Point> points;

        points = new ArrayList<>();

        // The outline rises to 200 at x 200 and falls back to 0 at 400. It then climbs to a
        // 300-high plateau from 500 to 600 and drops to 0 at 700.
        points.add(new Point(0, 0));
        points.add(new Point(100, 100));
        points.add(new Point(200, 200));
        points.add(new Point(300, 100));
        points.add(new Point(400, 0));
        points.add(new Point(500, 300));
        points.add(new Point(600, 300));
        points.add(new Point(700, 0));

        shapes.add(new Line(100, points));
        shapes.add(new Circle(1300, 200));

        // The length leaves room after the circle, whose first argument is 1300.
        length = 2000;
    }
}

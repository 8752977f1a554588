/*
 * Builds a level of two stair lines, a circle and a closing diamond. It runs at three times the
 * base time multiplier.
 */
package telritro.telritro.game.levels;

import java.util.ArrayList;

import telritro.telritro.R;
import telritro.telritro.game.Point;
import telritro.telritro.game.shapes.Circle;
import telritro.telritro.game.shapes.Diamond;
import telritro.telritro.game.shapes.Line;

public class Level8 extends Level {
    Level8()
    {
        name = "Sing me maybe?";
        previewResId = R.mipmap.preview8;
        levelId = 8;
        timeMultiplier = 3f;
        maximumScore = 17500;
    }

    @Override
    public void initialize() {
        super.initialize();

        ArrayList<Point> points;

        // stairs
        points = new ArrayList<>();
        // Stairs with 50-unit slopes and 100-unit plateaus at 150, 75 and 200, ending back at 0 at
        // 500.
        points.add(new Point(0, 0));
        points.add(new Point(50, 150));
        points.add(new Point(150, 150));
        points.add(new Point(200, 75));
        points.add(new Point(300, 75));
        points.add(new Point(350, 200));
        points.add(new Point(450, 200));
        points.add(new Point(500, 0));

        shapes.add(new Line(200, points));

        shapes.add(new Circle(900, 150));

        // stairs
        points = new ArrayList<>();
        // Climbs in 75-unit steps to 225 and then steps down through 75 to 0. The result is a
        // pyramid of 100-unit plateaus.
        points.add(new Point(0, 0));
        points.add(new Point(50, 75));
        points.add(new Point(150, 75));
        points.add(new Point(200, 150));
        points.add(new Point(300, 150));
        points.add(new Point(350, 225));
        points.add(new Point(450, 225));
        points.add(new Point(500, 75));
        points.add(new Point(600, 75));
        points.add(new Point(650, 0));

        shapes.add(new Line(1400, points));


        // Starts after the second line ends at 1400 + 650 = 2050.
        shapes.add(new Diamond(2250, 300, 300));

        // 2650 sits 400 past the diamond's first argument of 2250.
        length = 2650;

    }
}

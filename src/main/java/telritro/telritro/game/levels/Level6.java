/*
 * Builds a warm-up level that mixes circles with a stair line and a double-hump line. The base
 * time multiplier of 1 is kept.
 */
package telritro.telritro.game.levels;

import java.util.ArrayList;

import telritro.telritro.R;
import telritro.telritro.game.Point;
import telritro.telritro.game.shapes.Circle;
import telritro.telritro.game.shapes.Line;

public class Level6 extends Level { // warm up
    Level6()
    {
        name = "Warm up";
        previewResId = R.mipmap.preview6;
        levelId = 6;
        maximumScore = 17900;
    }

    @Override
    public void initialize() {
        super.initialize();

        ArrayList<Point> points;

        shapes.add(new Circle(100, 100));


        // stairs
        points = new ArrayList<>();
        // The one-unit steps at (0,0)→(1,50) and (350,250)→(351,0) make near-vertical edges.
        // Between them, flat plateaus sit at 150, 75 and 250.
        points.add(new Point(0, 0));
        points.add(new Point(1, 50));
        points.add(new Point(50, 150));
        points.add(new Point(150, 150));
        points.add(new Point(200, 75));
        points.add(new Point(250, 75));
        points.add(new Point(300, 250));
        points.add(new Point(350, 250));
        points.add(new Point(351, 0));

        shapes.add(new Line(400, points));

        shapes.add(new Circle(900, 150));


        // jump
        points = new ArrayList<>();
        // A 100-high hump over 200 units, followed by a 200-high hump over 400 units.
        points.add(new Point(0, 0));
        points.add(new Point(100, 100));
        points.add(new Point(200, 0));
        points.add(new Point(400, 200));
        points.add(new Point(600, 0));

        shapes.add(new Line(1300, points));

        // Two circles close together, with first arguments 150 apart and second arguments of 70
        // and 100.
        shapes.add(new Circle(2000, 70));
        shapes.add(new Circle(2150, 100));

        // The length reaches 350 past the last circle's first argument.
        length = 2500;

    }
}

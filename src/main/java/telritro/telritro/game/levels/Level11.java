/*
 * Builds a level of six trapezoid pulses followed by five circles. It runs at 1.5 times the base
 * time multiplier.
 */
package telritro.telritro.game.levels;

import java.util.ArrayList;

import telritro.telritro.R;
import telritro.telritro.game.Point;
import telritro.telritro.game.shapes.Circle;
import telritro.telritro.game.shapes.Line;

public class Level11 extends Level {
    Level11()
    {
        name = "Beat it";
        previewResId = R.mipmap.preview4;
        levelId = 11;
        timeMultiplier = 1.5f;
        maximumScore = 22800;
    }

    @Override
    public void initialize() {
        super.initialize();

        ArrayList<Point> points = new ArrayList<>();

        // The pulse heights go 100, 200, 300, 300, 200, 100 and the widths go 60, 80, 100, 100,
        // 80, 60, so the row rises and falls symmetrically. Each pulse has a flat top between two
        // 20-unit slopes.
        points.add(new Point(0, 0));
        points.add(new Point(20, 100));
        points.add(new Point(40, 100));
        points.add(new Point(60, 0));

        shapes.add(new Line(200, points));

        points = new ArrayList<>();

        points.add(new Point(0, 0));
        points.add(new Point(20, 200));
        points.add(new Point(60, 200));
        points.add(new Point(80, 0));

        shapes.add(new Line(300, points));

        points = new ArrayList<>();

        points.add(new Point(0, 0));
        points.add(new Point(20, 300));
        points.add(new Point(80, 300));
        points.add(new Point(100, 0));

        shapes.add(new Line(420, points));

        points = new ArrayList<>();

        points.add(new Point(0, 0));
        points.add(new Point(20, 300));
        points.add(new Point(80, 300));
        points.add(new Point(100, 0));

        shapes.add(new Line(560, points));

        points = new ArrayList<>();

        points.add(new Point(0, 0));
        points.add(new Point(20, 200));
        points.add(new Point(60, 200));
        points.add(new Point(80, 0));

        shapes.add(new Line(700, points));

        points = new ArrayList<>();


        points.add(new Point(0, 0));
        points.add(new Point(20, 100));
        points.add(new Point(40, 100));
        points.add(new Point(60, 0));

        shapes.add(new Line(820, points));

        // Base offset for the circles. Moving this shifts all of them and the level length
        // together.
        int circleCurre = 1000;

        // The second arguments rise and fall 100, 200, 300, 200, 100. The offsets add 0, 250, 700,
        // 1350 and 1800, so the gaps are 250, 450, 650 and 450.
        shapes.add(new Circle(circleCurre, 100));
        shapes.add(new Circle(circleCurre+250, 200));
        shapes.add(new Circle(circleCurre+700, 300));
        shapes.add(new Circle(circleCurre+1350, 200));
        shapes.add(new Circle(circleCurre+1800, 100));

        // 1000 + 2150 = 3150, which leaves 350 after the last circle at 2800.
        length = circleCurre + 2150;

    }
}

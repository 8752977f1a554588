/*
 * Builds a longer level out of four stepped or spiked lines, with one circle between the first
 * two. The time multiplier stays at the base value of 1.
 */
package telritro.telritro.game.levels;

import java.util.ArrayList;

import telritro.telritro.R;
import telritro.telritro.game.Point;
import telritro.telritro.game.shapes.Circle;
import telritro.telritro.game.shapes.Line;

public class Level10 extends Level {
    Level10() {
        name = "Eurovision";
        previewResId = R.mipmap.preview10;
        levelId = 10;
        maximumScore = 21500;
    }

    @Override
    public void initialize() {
        super.initialize();
        ArrayList<Point> points;

        // Each point pair steps 50 across the first coordinate. The neighbours (0,0)→(1,100) and
        // (300,250)→(301,0) are one unit apart, so they make near-vertical edges.
        points = new ArrayList<>();
        // stairs
        points.add(new Point(0, 0));
        points.add(new Point(1, 100));
        points.add(new Point(50, 150));
        points.add(new Point(100, 150));
        points.add(new Point(150, 75));
        points.add(new Point(200, 75));
        points.add(new Point(250, 250));
        points.add(new Point(300, 250));
        points.add(new Point(301, 0));

        shapes.add(new Line(100, points));

        shapes.add(new Circle(500, 150));

        // piano keys
        points = new ArrayList<>();
        // Three teeth that each climb slowly over about 100 units to 250, then 300, then 350, and
        // drop back to 0 one unit later. A flat gap of 9 or 10 units separates the teeth.
        points.add(new Point(0, 0));
        points.add(new Point(100, 250));
        points.add(new Point(101, 0));
        points.add(new Point(110, 0));
        points.add(new Point(210, 300));
        points.add(new Point(211, 0));
        points.add(new Point(221, 0));
        points.add(new Point(320, 350));
        points.add(new Point(321, 0));

        shapes.add(new Line(900, points));

        // jump
        points = new ArrayList<>();
        // A single symmetric peak: up 200 over 200 units and back down over 200.
        points.add(new Point(0, 0));
        points.add(new Point(200, 200));
        points.add(new Point(400, 0));

        shapes.add(new Line(1300, points));


        // stairs
        points = new ArrayList<>();
        // Same pattern as the first stairs, but with six plateaus instead of four. The heights go
        // 100, 200, 75, 250, 50 and 300 before the one-unit drop at 500.
        points.add(new Point(0, 0));
        points.add(new Point(1, 100));
        points.add(new Point(50, 200));
        points.add(new Point(100, 200));
        points.add(new Point(150, 75));
        points.add(new Point(200, 75));
        points.add(new Point(250, 250));
        points.add(new Point(300, 250));
        points.add(new Point(350, 50));
        points.add(new Point(400, 50));
        points.add(new Point(450, 300));
        points.add(new Point(500, 300));
        points.add(new Point(501, 0));

        shapes.add(new Line(1800, points));


        // piano keys
        points = new ArrayList<>();
        // Mirror of the earlier teeth: each one jumps up within one unit and then slopes back to 0
        // over about 100.
        points.add(new Point(0, 0));
        points.add(new Point(1, 250));
        points.add(new Point(100, 0));
        points.add(new Point(110, 0));
        points.add(new Point(111, 300));
        points.add(new Point(210, 0));
        points.add(new Point(220, 0));
        points.add(new Point(221, 350));
        points.add(new Point(320, 0));

        shapes.add(new Line(2500, points));
        // Past the last line: its first argument of 2500 plus the 320 span of its points reaches
        // 2820.
        length = 2900;
    }
}

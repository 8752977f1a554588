/*
 * Builds a level that alternates rectangles with zigzag lines: rectangle, zigzag, rectangle,
 * zigzag. The base time multiplier of 1 is kept.
 */
package telritro.telritro.game.levels;

import java.util.ArrayList;

import telritro.telritro.R;
import telritro.telritro.game.Point;
import telritro.telritro.game.shapes.Line;
import telritro.telritro.game.shapes.Rectangle;

public class Level5 extends Level {
    Level5()
    {
        name = "Simply the best";
        previewResId = R.mipmap.preview5;
        levelId = 5;
        maximumScore = 12000;
    }

    @Override
    public void initialize() {
        super.initialize();
        shapes.add(new Rectangle(100, 200, 400));

        ArrayList<Point> points;


        // Two 250-high peaks, each made of 75-unit strokes, spanning 300 in total.
        points = new ArrayList<>();
        points.add(new Point(0, 0));
        points.add(new Point(75, 250));
        points.add(new Point(150, 0));
        points.add(new Point(225, 250));
        points.add(new Point(300, 0));

        shapes.add(new Line(450, points));

        shapes.add(new Rectangle(900, 300, 200));

        // A wider, lower zigzag: 100-unit strokes peaking at 200, spanning 400.
        points = new ArrayList<>();
        points.add(new Point(0, 0));
        points.add(new Point(100, 200));
        points.add(new Point(200, 0));
        points.add(new Point(300, 200));
        points.add(new Point(400, 0));

        shapes.add(new Line(1350, points));

        // The last line starts at 1350 and its points span 400, so the length leaves 150 beyond
        // 1750.
        length = 1900;
    }
}

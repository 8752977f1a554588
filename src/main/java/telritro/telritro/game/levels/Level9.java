/*
 * Builds a level of three lines: rising ramps, a twin-spike plateau, and the ramps reversed. The
 * base time multiplier of 1 is kept.
 */
package telritro.telritro.game.levels;

import java.util.ArrayList;

import telritro.telritro.R;
import telritro.telritro.game.Point;
import telritro.telritro.game.shapes.Line;

public class Level9 extends Level {
    Level9()
    {
        name = "Amp it up";
        previewResId = R.mipmap.preview9;
        levelId = 9;
        maximumScore = 14800;
    }

    @Override
    public void initialize() {
        super.initialize();

        ArrayList<Point> points;

        points = new ArrayList<>();

        // Five teeth, each climbing over 100 units to 75, 150, 225, 300 and 375 in turn. Each
        // drops to 0 one unit later and is followed by a 9-unit flat gap.
        points.add(new Point(0, 0));
        points.add(new Point(100, 75));
        points.add(new Point(101, 0));
        points.add(new Point(110, 0));
        points.add(new Point(210, 150));
        points.add(new Point(211, 0));
        points.add(new Point(220, 0));
        points.add(new Point(320, 225));
        points.add(new Point(321, 0));
        points.add(new Point(330, 0));
        points.add(new Point(430, 300));
        points.add(new Point(431, 0));
        points.add(new Point(440, 0));
        points.add(new Point(540, 375));
        points.add(new Point(541, 0));

        shapes.add(new Line(100, points));

        points = new ArrayList<>();

        // A 100-high shelf that holds two 300-high spikes, 100 units apart, before dropping to 0
        // at 400.
        points.add(new Point(0, 0));
        points.add(new Point(50, 100));
        points.add(new Point(100, 100));
        points.add(new Point(150, 300));
        points.add(new Point(200, 100));
        points.add(new Point(250, 300));
        points.add(new Point(300, 100));
        points.add(new Point(350, 100));
        points.add(new Point(400, 0));

        shapes.add(new Line(800, points));

        points = new ArrayList<>();

        // The first line turned around: each tooth jumps up within one unit, to 375 first and then
        // down to 75 by 75 each time. Each then slopes back to 0 over about 100.
        points.add(new Point(0, 0));
        points.add(new Point(1, 375));
        points.add(new Point(100, 0));
        points.add(new Point(110, 0));
        points.add(new Point(111, 300));
        points.add(new Point(210, 0));
        points.add(new Point(220, 0));
        points.add(new Point(221, 225));
        points.add(new Point(320, 0));
        points.add(new Point(330, 0));
        points.add(new Point(331, 150));
        points.add(new Point(430, 0));
        points.add(new Point(440, 0));
        points.add(new Point(441, 75));
        points.add(new Point(540, 0));

        shapes.add(new Line(1400, points));


        // The last line starts at 1400 and spans 540, so the length leaves 60 after it.
        length = 2000;
    }
}

/*
 * Checks each shape's score(place, voice) through assertScores, which tries a place off the shape,
 * silence, and voices at half, one and a half and just over twice the target height; Line
 * interpolation and the running total are tested separately.
 */
package telritro.telritro.game.shapes;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import telritro.telritro.game.Point;

/**
 * Each shape, at a place whose target height is h: nothing outside its span or for silence, a
 * voice v up to h scores v / h * 10, one between h and 2h scores h / v * 10, and one above 2h
 * nothing.
 */
public class ShapesTest {

    private static final float DELTA = 0.001f;

    private static void assertScores(Shape shape, float place, float height, float outside) {
        assertEquals(0f, shape.score(outside, 10), DELTA);
        assertEquals(0f, shape.score(place, 0), DELTA);
        // Voices are ints, so expectations use the truncated voice: for h = sqrt(300), about
        // 17.32, under is 8 (expect about 4.62) and above is 25 (expect about 6.93).
        int under = (int) (height / 2);
        assertEquals(under / height * 10, shape.score(place, under), DELTA);
        int above = (int) (height * 1.5f);
        assertEquals(height / above * 10, shape.score(place, above), DELTA);
        assertEquals(0f, shape.score(place, (int) (height * 2) + 1), DELTA);
    }

    @Test
    public void circle() {
        // Position 100, radius 20: 120 is the middle, where the height is the radius.
        assertScores(new Circle(100, 20), 120, 20, 141);
        // At 110 the half chord is sqrt(20 * 20 - 10 * 10).
        assertScores(new Circle(100, 20), 110, (float) Math.sqrt(300), 99);
    }

    @Test
    public void diamond() {
        // Width 40, height 60 at 0: the middle (20) is 30 high, and 10 is 15 high.
        assertScores(new Diamond(0, 40, 60), 20, 30, 41);
        assertScores(new Diamond(0, 40, 60), 10, 15, -1);
    }

    @Test
    public void rectangle() {
        // Width 10, height 40 at 0: at 5 the target is half the height, 20, and 11 lies past the
        // end.
        assertScores(new Rectangle(0, 10, 40), 5, 20, 11);
    }

    @Test
    public void lineIsInterpolatedBetweenItsPoints() {
        Line line = new Line(100, new ArrayList<>(Arrays.asList(new Point(0, 10), new Point(20, 30), new Point(40, 30))));
        assertEquals(30f, line.getHeight(), DELTA);
        // 5 past the start is a quarter of the way from 10 to 30.
        assertScores(line, 105, 15, 141);
        // 130 is 30 past the start, on the flat segment from 20 to 40, so the target is 30; 99 is
        // before the start.
        assertScores(line, 130, 30, 99);
    }

    @Test
    public void totalScoreAddsUpAndResets() {
        Rectangle rectangle = new Rectangle(0, 10, 40);
        // Target 20: voice 20 scores 10 and voice 10 scores 10 / 20 * 10 = 5, for a total of 15.
        rectangle.score(1, 20);
        rectangle.score(2, 10);
        assertEquals(15f, rectangle.getTotalScore(), DELTA);
        rectangle.resetScore();
        assertEquals(0f, rectangle.getTotalScore(), DELTA);
    }
}

package telritro.telritro.game.shapes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Scores a voice against the circle's upper half-chord at each horizontal place. The shape spans
 * position to position + 2 * radius.
 */
public class Circle extends Shape {

    private float center;
    private float radius;

    /**
     * Creates a circle shape object
     * @param position the horizontal position of the shape
     * @param radius the radius of the circle
     **/
    public Circle(float position, float radius) {
        super(position,2 * radius, 2 * radius);
        // Unlike Diamond, center is an absolute map coordinate. Example: position 100 and radius
        // 20 give center 120 and a span of 100 to 140.
        this.center = position + radius;
        this.radius = radius;
    }

    @Override
    /**
     * Will calculate the score of one point depending on the player voice and the shape
     * @param currentPlace the current horizontal position in the map (factor of the time elapsed)
     * @param currentHeight the voice height of the player
     * @return the score associated
     **/
    public float calc_score(float currentPlace, int currentHeight) {
        float currentShapeHeight;
        float score = 0.0f;
        if (currentPlace < position || currentPlace > (center + radius)) {
            return score;
        }
        if(HIGHSCORE_RUN) { //Will give a 10 out of 10 for all notes playing
            score = 10.0f;
        }
        else {

            //The shape for a line is a sagitta of radius, with a length of distanceFromCenter
            float distanceFromCenter = (radius - Math.abs(currentPlace - center));

            //Chord length formula (squared half chord)
            float c_squared = (2 * distanceFromCenter * radius) - (distanceFromCenter * distanceFromCenter);

            //At the very edges of the circle the chord is empty, no score is given
            if(c_squared == 0) {
                // Only an exact zero lands here, at the two edges. Nothing is added to totalScore.
                return 0.0f;
            }

            //Solving the half chord length (the height above the center line)
            currentShapeHeight = (float)Math.sqrt(c_squared);

            //From here on, follows the same logic as a line shape

            if (currentHeight <= currentShapeHeight)
                score = (float) currentHeight / currentShapeHeight * SCORE_MULTIPLIER;
            else {
                // Voices above twice the local height score nothing. Example: radius 20 at center
                // + 10 gives distanceFromCenter 10, c_squared 400 - 100 = 300 and a height of
                // about 17.3. A voice of 25 then scores 17.3 / 25 * 10, about 6.9.
                if (currentHeight > currentShapeHeight * 2f)
                    return score;
                else
                    score = currentShapeHeight / (float) currentHeight * SCORE_MULTIPLIER;
            }
        }
        this.totalScore += score;
        return score;
    }

    @Override
    /**
     * Returns a bitmap of the shape
     **/
    public Bitmap getBitmap(Paint paint) {
        final int paddingAroundShape = 10; // Avoid clipping the borders
        Bitmap bitmap = Bitmap.createBitmap((int)Math.ceil(radius * 2) + paddingAroundShape * 2, (int)Math.ceil(radius * 2) + paddingAroundShape * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The center is offset by the padding. These are bitmap coordinates, not the map center
        // field.
        canvas.drawCircle(radius + paddingAroundShape, radius + paddingAroundShape, radius, paint);
        return bitmap;
    }
}

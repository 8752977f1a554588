package telritro.telritro.game.shapes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class Diamond extends Shape {

    /**
     * Relative to the shape's start and equal to half the width, unlike Circle where center is
     * absolute.
     */
    private float center;

    /**
     * Creates a diamond shape object
     * @param position the horizontal position of the shape
     * @param width the width of the diamond
     * @param height the height of the diamond
     **/
    public Diamond(float position, float width, float height) {
        super(position,width, height);

        //Half of the width, relative to the start of the shape
        this.center = width / 2;
    }

    @Override
    /**
     * Will calculate the score of one point depending on the player voice and the shape
     * @param currentPlace the current horizontal position in the map (factor of the time elapsed)
     * @param currentHeight the voice height of the player
     * @return the score associated
     **/
    public float calc_score(float currentPlace, int currentHeight) {
        float score = 0.0f;
        // Both edges are inclusive, so the two side tips are scored.
        if(currentPlace < position || currentPlace > (position + width)) {
            return score;
        }

        if(HIGHSCORE_RUN) { //Will give a 10 out of 10 for all notes playing
            score = 10.0f;
        }
        else {

            //The horizontal distance from the closest side tip of the diamond
            float distanceFromCenter = center - Math.abs(currentPlace - (center + position));

            //The actual height at this point
            float currentShapeHeight = ((distanceFromCenter / center) * (height / 2));

            //From here on, follows the same logic as a line shape
            if (currentHeight <= currentShapeHeight)
                score = (float) currentHeight / currentShapeHeight * SCORE_MULTIPLIER;
            else {
                // The height is a linear ramp: zero at the side tips and height / 2 at the middle.
                // Example: width 40, height 60, 10 past position gives distanceFromCenter 20 - 10
                // = 10 and a local height of 10 / 20 * 30 = 15. A voice of 20 scores 15 / 20 * 10
                // = 7.5, and above 30 it scores zero.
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
        // The bitmap is the full width and height plus 10 pixels of padding on every side.
        Bitmap bitmap = Bitmap.createBitmap((int)Math.ceil(width + paddingAroundShape * 2), (int)Math.ceil(height + paddingAroundShape * 2), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Path path = new Path();
        // Each edge is its own subpath, shifted by the padding: left tip, bottom middle, right
        // tip, top middle. This gives four separate segments rather than one closed contour.
        path.moveTo(paddingAroundShape, height / 2 + paddingAroundShape);
        path.lineTo(width / 2 + paddingAroundShape, height + paddingAroundShape);
        path.moveTo(width / 2 + paddingAroundShape, height + paddingAroundShape);
        path.lineTo(width + paddingAroundShape, height / 2 + paddingAroundShape);
        path.moveTo(width + paddingAroundShape, height / 2 + paddingAroundShape);
        path.lineTo(width / 2 + paddingAroundShape, paddingAroundShape);
        path.moveTo(width / 2 + paddingAroundShape, paddingAroundShape);
        path.lineTo(paddingAroundShape, height / 2 + paddingAroundShape);
        canvas.drawPath(path, paint);
        return bitmap;
    }
}

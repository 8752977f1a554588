package telritro.telritro.game.shapes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The target is a constant half-height of height / 2, unlike the varying profiles of the other
 * shapes.
 */
public class Rectangle extends Shape {

    /**
     * Creates a rectangle shape object
     * @param position the horizontal position of the shape
     * @param width the width of the rectangle
     * @param height the height of the rectangle
     **/
    public Rectangle(float position, float width, float height) {
        super(position,width, height);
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
        if(currentPlace < position || currentPlace > (position + width)) {
            return score;
        }

        if(HIGHSCORE_RUN) { //Will give a 10 out of 10 for all notes playing
            score = 10.0f;
        }
        else {

            //From here on, follows the same logic as a line shape
            if (currentHeight <= height / 2)
                score = (float) currentHeight / (height / 2) * SCORE_MULTIPLIER;
            else {
                // Same 2x cutoff as the other shapes, here height = 2 * (height / 2). Example:
                // height 40; a voice of 10 scores 10 / 20 * 10 = 5, 30 scores 20 / 30 * 10, about
                // 6.7, and 41 scores zero.
                if (currentHeight > height)
                    return score;
                else
                    score = (height / 2) / (float) currentHeight * SCORE_MULTIPLIER;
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
        Bitmap bitmap = Bitmap.createBitmap((int)Math.ceil(width + paddingAroundShape * 2), (int)Math.ceil(height + paddingAroundShape * 2), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Fills from the padding inset to size plus padding, inside a bitmap 20 pixels larger in
        // each dimension.
        canvas.drawRect(0 + paddingAroundShape, 0 + paddingAroundShape, width + paddingAroundShape, height + paddingAroundShape, paint);
        return bitmap;
    }
}

package telritro.telritro.game.shapes;

import android.graphics.Bitmap;
import android.graphics.Paint;

public abstract class Shape {

    /**
     * Package-private so subclasses in this package set them. Position is the left edge on the map
     * and width the horizontal span.
     */
    float position;
    float width;
    float height;
    float totalScore;

    //Multiplier for the score return of a point
    static final float SCORE_MULTIPLIER = 10f;

    //Boolean used to make the game pass automatically
    static final Boolean HIGHSCORE_RUN = false;

    public float getPosition() {
        return this.position;
    }
    public float getWidth() {
        return width;
    }
    public float getHeight() {
        return height;
    }
    public float getTotalScore() {
        return totalScore;
    }

    /**
     * Reset the score of this shape
     **/
    public void resetScore() {
        this.totalScore = 0f;
    }

    /**
     * Will return the score depending on the player place in the map and the player voice height
     * @param currentPlace the current horizontal position in the map (factor of the time elapsed)
     * @param currentHeight the voice height of the player
     * @return the score associated
     **/
    public float score(float currentPlace, int currentHeight) {
        // Silence is filtered here, so calc_score normally sees a positive height; with
        // HIGHSCORE_RUN even silence scores. Otherwise each call returns 0 to SCORE_MULTIPLIER,
        // and voices between the target and twice it score between half and all of it.
        if(currentHeight == 0 && !HIGHSCORE_RUN)
            return 0.0f; //The player is not playing anything
        return calc_score(currentPlace, currentHeight);
    }

    /**
     * Will calculate the score of one point depending on the player voice and the shape
     * This function is separated from the score function because we don't want this one to be called if there is no sound (since a sound is needed)
     * @param currentPlace the current horizontal position in the map (factor of the time elapsed)
     * @param currentHeight the voice height of the player
     * @return the score associated
     **/
    public abstract float calc_score(float currentPlace, int currentHeight);

    /**
     * Package-private, so only subclasses here construct shapes. totalScore always starts at 0.
     */
    Shape(float position, float width, float height) {
        this.position = position;
        this.width = width;
        this.height = height;
        this.totalScore = 0f;
    }

    /**
     * Returns a bitmap of the shape
     * @param paint the paint object to use for the bitmap
     * @return a bitmap of the shape
     **/
    public abstract Bitmap getBitmap(Paint paint);
}

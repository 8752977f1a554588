package telritro.telritro.game.shapes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;

import telritro.telritro.game.Point;

/**
 * This shape type is more complex. It supports a curved line. All lines are centered in the y axis, meaning that they are twice as high as their highest point.
 *
 * In order to operate, this features takes as inputs the position in the map and an arraylist of points. The last point will define the
 * width of the whole line, and all other points will be taken into account in the form of a relation point => height.
 **/

public class Line extends Shape {

    private ArrayList<Point> points;

    /**
     * Creates a line shape object
     * @param position the horizontal position of the shape
     * @param points An arraylist of points defining the width and the highness of the line
     **/
    public Line(float position, ArrayList<Point> points) {
        // Points must be non-empty. The last point's x becomes the width, so x values are offsets
        // from position and must ascend.
        super(position, points.get(points.size() - 1).x, 0.0f);
        this.points = points;

        //We will have to walk the whole shape by each point to get the highest one
        //It is stored in the height attribute
        for(int i = 1; i < points.size(); i++) {
            // Starts from 0 and skips the first point, so height is the largest y among the later
            // points and never below 0. It is a half-height, because the drawing mirrors the line
            // above and below.
            if(points.get(i).y > this.height) {
                this.height = points.get(i).y;
            }
        }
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

        // Runs before the bounds check, so any place at or before the start clears the accumulated
        // score, and the start itself is scored just after. It is only reached with a nonzero
        // voice, since score() returns early on silence.
        if(currentPlace <= position) {
            this.totalScore = 0f;
        }

        if(currentPlace < position || currentPlace > (position + width)) {
            return score;
        }

        if(HIGHSCORE_RUN) { //Will give a 10 out of 10 for all notes playing
            score = 10.0f;
        }
        else {
            //Translate the points to a value from 0 (start of the current point) to this.width (last point's x coord)
            float currPointXBase0 = currentPlace - position;

            // Stays 0 when there is a single point, since the loop below then never runs.
            float currentShapeHeight = 0.0f;

            //Will walk through each point of the shape, starting on the first
            for (int i = 0; i < points.size() - 1; i++) {
                Point currPoint = points.get(i);
                Point nextPoint = points.get(i + 1);
                // Picks the first segment ending at or past the place. The bounds check guarantees
                // one exists when x values ascend.
                if (currPointXBase0 <= nextPoint.x) {
                    //Get the current point and where we are at between the two closest shape points (current and next)
                    float currentPercent = (currPointXBase0 - currPoint.x) / (nextPoint.x - currPoint.x);
                    // Linear interpolation. Example: points (0, 10) and (20, 30) at offset 5 give
                    // 0.25 and a height of 10 + 0.25 * 20 = 15.
                    currentShapeHeight = currPoint.y + currentPercent * (nextPoint.y - currPoint.y);
                    break;
                }
            }

            if (currentHeight <= currentShapeHeight)
                score = (float) currentHeight / currentShapeHeight * SCORE_MULTIPLIER;
            else {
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
        // Twice the height, because the outline is mirrored around y = height.
        Bitmap bitmap = Bitmap.createBitmap((int)Math.ceil(width + paddingAroundShape * 2), (int)Math.ceil(height * 2 + paddingAroundShape * 2), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Path path = new Path();
        for (int i = 0; i < points.size() - 1; i++) {
            Point currPoint = points.get(i);
            Point nextPoint = points.get(i + 1);
            // Canvas y grows downward, so + y draws the lower half and the second loop's - y the
            // upper half.
            path.moveTo(currPoint.x + paddingAroundShape, height + currPoint.y + paddingAroundShape);
            path.lineTo(nextPoint.x + paddingAroundShape, height + nextPoint.y + paddingAroundShape);
        }
        for (int i = points.size() - 1; i > 0; i--) {
            Point currPoint = points.get(i);
            Point nextPoint = points.get(i - 1);
            path.moveTo(currPoint.x + paddingAroundShape, height - currPoint.y + paddingAroundShape);
            path.lineTo(nextPoint.x + paddingAroundShape, height - nextPoint.y + paddingAroundShape);
        }
        canvas.drawPath(path, paint);
        return bitmap;
    }
}

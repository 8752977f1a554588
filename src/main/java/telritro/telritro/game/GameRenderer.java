/*
 * Draws one frame of the scrolling game onto a SurfaceView each time render() is called: the
 * shapes, the player line, a smoothed band of recent loudness, the level end marker and score
 * labels behind passed shapes. Horizontal positions are level positions minus player.timeElapsed,
 * so the world moves left as time grows, and the canvas is shifted so the player sits 300 px from
 * the left edge. A fixed-length loudness history is sampled every tenth frame and turned into a
 * closed outline by renderHistory. render also writes a capped loudness back into the player, and
 * setGameView and setScoreView must be called before it.
 */
package telritro.telritro.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Pair;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import telritro.telritro.game.levels.Level;
import telritro.telritro.game.shapes.Shape;

public class GameRenderer {
    private SurfaceView gameView;
    private TextView scoreView;

    /**
     * Player state read on every frame; render also overwrites its loudness with a capped value.
     */
    private Player player;
    private List<Shape> shapes;
    private int levelLength;
    private Level level;

    private Paint shapePaint;
    private Paint scorePaint;
    private Paint horizontalLine;
    private Paint verticalLine;
    private Paint endHorizontalLine;
    private Paint endCircleStroke;
    private Paint endCircleFill;
    private Paint historyStrokePaint;
    private Paint historyFillPaint;

    /**
     * One history sample is taken every this many render calls.
     */
    private final int PLAYER_LOUDNESS_SAMPLE_RATE = 10;
    private final int PLAYER_LOUDNESS_HISTORY_LENGTH = 35;
    /**
     * Pairs of (timeElapsed, loudness), newest at index 0. The list always holds exactly
     * PLAYER_LOUDNESS_HISTORY_LENGTH entries, because each new sample removes the last one.
     */
    private List<Pair<Float,Integer>> playerLoudnessHistory;
    /**
     * Frames since the last sample. It starts at 0, so the first render call samples at once.
     */
    private int playerLoudnessHistoryCounter;
    /**
     * Screen x of the player line after the translate in render; it is also the unit for the shape
     * window and the score text sizing.
     */
    private final int PLAYER_HORIZONTAL_LINE_OFFSET = 300;

    /**
     * The level length is copied once here. The history is pre-filled with zero-loudness entries
     * at time 0, so renderHistory always gets a full list.
     */
    public GameRenderer(Player player, Level level) {
        this.player = player;
        this.shapes = level.getShapes();
        this.levelLength = level.getLength();
        this.level = level;

        playerLoudnessHistory = new ArrayList<>();
        for (int i = 0; i < PLAYER_LOUDNESS_HISTORY_LENGTH; i++) {
            playerLoudnessHistory.add(new Pair(0.0f,0));
        }

        shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shapePaint.setColor(Color.BLACK);
        shapePaint.setStrokeWidth(10);
        shapePaint.setStyle(Paint.Style.STROKE);
        // Dashed outline, 20 px on and 20 px off. It is handed to every shape when its bitmap is
        // built.
        shapePaint.setPathEffect(new DashPathEffect(new float[]{20,20}, 0));

        scorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scorePaint.setColor(Color.GREEN);

        horizontalLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        horizontalLine.setColor(Color.DKGRAY);
        horizontalLine.setStrokeWidth(10);

        // The copy keeps the 10 px width and anti-aliasing of horizontalLine; only the colour
        // changes, to a translucent black.
        verticalLine = new Paint(horizontalLine);
        verticalLine.setColor(Color.argb(50,0,0,0));

        endHorizontalLine = new Paint(horizontalLine);
        endHorizontalLine.setColor(Color.argb(40,0,0,0));
        endHorizontalLine.setPathEffect(new DashPathEffect(new float[]{20,20}, 0));

        // Outline of the end marker, drawn over the white endCircleFill.
        endCircleStroke = new Paint(horizontalLine);
        endCircleStroke.setStyle(Paint.Style.STROKE);

        endCircleFill = new Paint();
        endCircleFill.setColor(Color.WHITE);

        historyStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        historyStrokePaint.setColor(Color.rgb(0,0,255));
        historyStrokePaint.setStyle(Paint.Style.STROKE);
        historyStrokePaint.setStrokeWidth(10);

        historyFillPaint = new Paint();
        historyFillPaint.setColor(Color.argb(89,0,0,255));
        historyFillPaint.setStyle(Paint.Style.FILL);

    }

    public void setGameView(SurfaceView gameView) {this.gameView = gameView;}

    public void setScoreView(TextView scoreView) {this.scoreView = scoreView;}

    /**
     * Refills the history with zero entries. The sample counter is left as it is, so sampling
     * keeps its current ten-frame cycle.
     */
    void restart() {
        playerLoudnessHistory = new ArrayList<>();
        for (int i = 0; i < PLAYER_LOUDNESS_HISTORY_LENGTH; i++) {
            playerLoudnessHistory.add(new Pair(0.0f, 0));
        }
    }

    /**
     * Nothing is drawn and the score view is not updated when lockCanvas returns null, as it does
     * while the surface is not ready.
     */
    void render() {
        SurfaceHolder holder = gameView.getHolder();
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            synchronized (holder) {
                // Clears to white, then draws the centre line before the translate, so the line
                // starts at the screen's left edge. Its end x, levelLength + 300 - timeElapsed,
                // matches where the end marker appears after the 300 px shift.
                canvas.drawRGB(255, 255, 255);
                //draw horizontal middle line
                canvas.drawLine(0, canvas.getHeight() / 2, levelLength + PLAYER_HORIZONTAL_LINE_OFFSET - player.timeElapsed, canvas.getHeight() / 2, horizontalLine);
                // From here on, x = 0 is the player line and a level position p appears at p -
                // timeElapsed.
                canvas.translate(PLAYER_HORIZONTAL_LINE_OFFSET, 0);


                // A shape is skipped once its right edge is 600 or more units behind the player;
                // shapes ahead are never culled. For example, timeElapsed 1000, position 200 and
                // width 100 give -(300 - 1000) = 700, so that shape is skipped.
                for (Shape shape : shapes) {
                    //only render shapes within the screen
                    if (-(shape.getPosition() + shape.getWidth() - player.timeElapsed) < 2 * PLAYER_HORIZONTAL_LINE_OFFSET) {
                        Bitmap toDraw = shape.getBitmap(shapePaint);

                        //check if the image to be drawn is to tall, if so, scale it down
                        if (toDraw.getHeight() > canvas.getHeight() * 0.8) {
                            // Only the height is squeezed, to 80% of the canvas, so the shape
                            // keeps its horizontal length.
                            toDraw = Bitmap.createScaledBitmap(toDraw, toDraw.getWidth(), Math.round(0.8f * canvas.getHeight()), false);
                        }
                        // Vertically centred on the middle line, at the level position minus the
                        // elapsed time.
                        canvas.drawBitmap(toDraw, -player.timeElapsed + shape.getPosition(), canvas.getHeight() / 2 - toDraw.getHeight() / 2, null);
                    }
                }

                //draw line on position of player (left line)
                canvas.drawLine(0, 0.1f * canvas.getHeight(), 0, 0.9f * canvas.getHeight(), verticalLine);

                //make sure the player loudness is not too high
                player.loudness = Math.min(Math.round(0.4f * canvas.getHeight()), player.loudness);

                //update history of player loudness
                if (playerLoudnessHistoryCounter % PLAYER_LOUDNESS_SAMPLE_RATE == 0) {
                    // Resetting keeps the counter small; the modulo test fires on every tenth
                    // frame.
                    playerLoudnessHistoryCounter = 0;

                    // Drops the oldest sample and puts the newest at index 0, so the length stays
                    // fixed and the list stays ordered newest first.
                    playerLoudnessHistory.remove(playerLoudnessHistory.size() - 1);
                    playerLoudnessHistory.add(0, new Pair(player.timeElapsed, player.loudness));
                }
                playerLoudnessHistoryCounter++;

                //render line of player loudness history
                Path historyPath = renderHistory(playerLoudnessHistory, new Pair<>(player.timeElapsed, player.loudness));
                // Path x values are level times, so shifting by -timeElapsed puts the current
                // point on the player line and older samples to its left, while y is centred on
                // the middle line. Positive loudness lies below the centre and its mirror above,
                // because y grows downward. Since loudness was capped at 0.4 of the height, the
                // band stays within 10% to 90%, the same span as the player line.
                historyPath.offset(-player.timeElapsed, canvas.getHeight() / 2);
                historyPath.lineTo(0, canvas.getHeight() / 2 + player.loudness);
                // The fill goes first so the stroke is drawn over its edge.
                canvas.drawPath(historyPath, historyFillPaint);
                canvas.drawPath(historyPath, historyStrokePaint);

                //draw end of level horizontal line
                canvas.drawLine(levelLength - player.timeElapsed, canvas.getHeight() / 2, canvas.getWidth(), canvas.getHeight() / 2, endHorizontalLine);
                //draw end of level circles
                canvas.drawCircle(levelLength - player.timeElapsed, canvas.getHeight() / 2, 15, endCircleFill);
                // Drawn after the white fill, so the 15 px circle gets a dark rim over the dashed
                // end line.
                canvas.drawCircle(levelLength - player.timeElapsed, canvas.getHeight() / 2, 15, endCircleStroke);

                // Labels appear only for shapes whose right edge the player has passed, within the
                // same 600-unit window used for drawing. The distance is how far behind the player
                // that edge lies.
                for (Shape shape : shapes) {
                    float distanceFromVerticalLine = -(shape.getPosition() + shape.getWidth() - player.timeElapsed);
                    if (distanceFromVerticalLine < 2 * PLAYER_HORIZONTAL_LINE_OFFSET && shape.getPosition() + shape.getWidth() <= player.timeElapsed) {
                        //the size of the font of the score depends on the position of the player relative to the shape
                        int size = 20;
                        // Text size rises from 20 at distance 0 to 50 at distance 150, then falls
                        // as 150/d. For example, d = 75 gives 20 + 0.5*30 = 35, d = 300 gives 20 +
                        // 15 = 35, and d = 600 gives 20 + 7.5, which the compound int assignment
                        // truncates to 27.
                        if (distanceFromVerticalLine < PLAYER_HORIZONTAL_LINE_OFFSET / 2)
                            size += (distanceFromVerticalLine / (1.0f * PLAYER_HORIZONTAL_LINE_OFFSET / 2)) * 30;
                        else
                            size += (PLAYER_HORIZONTAL_LINE_OFFSET / (2 * distanceFromVerticalLine)) * 30;

                        scorePaint.setTextSize(size);
                        // The shown value is the shape's total score scaled by the level's time
                        // multiplier.
                        Bitmap scoreBox = getScoreBitmap(shape.getTotalScore() * level.getTimeMultiplier(), scorePaint);
                        // Placed at the shape's right edge, with its top level with the top of the
                        // shape at its unscaled height around the centre line.
                        canvas.drawBitmap(scoreBox, -player.timeElapsed + shape.getPosition() + shape.getWidth(), canvas.getHeight() / 2 - shape.getHeight() / 2.0f, null);
                    }
                }
            }
            // Releases and shows the canvas; this happens only after all drawing and only for a
            // canvas that was locked.
            holder.unlockCanvasAndPost(canvas);
            // TextView changes must run on the view's own thread, so the update is queued with
            // post; the score is truncated to an int.
            scoreView.post(new Runnable() {
                @Override
                public void run() {
                    scoreView.setText("" + (int)player.score);
                }
            });
        }
    }


    /**
     * Renders the score text into a transparent bitmap sized to the text. Placing the baseline at
     * minus the ascent puts the tallest glyph at y = 0, the height adds the descent, and + 0.5f
     * rounds each size to the nearest pixel.
     */
    private Bitmap getScoreBitmap(float score, Paint scorePaint) {
        float baseline = -scorePaint.ascent(); // ascent() is negative

        int width = (int) (scorePaint.measureText("+" + score) + 0.5f);
        int height = (int) (baseline + scorePaint.descent() + 0.5f);

        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(image);
        // The score is cast to int, so 12.7 is drawn as +12.
        c.drawText("+" + (int)score, 0, baseline, scorePaint);
        return image;

    }

    /**
     * Builds a closed outline: the current point, the history from newest to oldest at +loudness,
     * then back from oldest to newest at -loudness, ending at the mirrored current point. With 35
     * samples that is 72 points, forming a band symmetric about y = 0.
     */
    private Path renderHistory(List<Pair<Float,Integer>> history, Pair<Float,Integer> player) {
        List<Point> points = new ArrayList<>();
        points.add(new Point(player.first,player.second));

        for (int i = 0; i < history.size(); i++) {
            Pair<Float,Integer> current = history.get(i);
            points.add(new Point(current.first,current.second));
        }

        for (int i = history.size() - 1; i >= 0; i--) {
            Pair<Float,Integer> current = history.get(i);
            points.add(new Point(current.first,-current.second));
        }
        points.add(new Point(player.first,-player.second));

        // Smooths the outline with quadratic curves between the midpoints of neighbouring points,
        // each point serving as a control point. For points A, B and C: moveTo A, lineTo mid(A,B),
        // quadTo B up to mid(B,C), then lineTo C.
        Path historyPath = new Path();
        if (points.size() > 1) {
            Point previousPoint = null;
            for (int i = 0; i < points.size(); i++) {
                Point point = points.get(i);
                if (i == 0) {
                    historyPath.moveTo(point.x,point.y);
                }
                else {
                    float midX = (previousPoint.x + point.x) / 2;
                    float midY = (previousPoint.y + point.y) / 2;
                    if (i == 1) {
                        historyPath.lineTo(midX,midY);
                    }
                    else {
                        historyPath.quadTo(previousPoint.x,previousPoint.y,midX,midY);
                    }
                }
                previousPoint = point;
            }
            // The midpoint curves stop short of the last point, so a straight segment finishes
            // there.
            historyPath.lineTo(previousPoint.x,previousPoint.y);
        }
        // Closing joins the mirrored current point back to the first point.
        historyPath.close();
        return historyPath;
    }
}

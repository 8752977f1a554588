package telritro.telritro.game;

/**
 * Game loop repeatedly updates GameLogic and GameRenderer
 */

public class GameLoop extends Thread {

    private static final int MAX_FPS = 50;
    /**
     * 1000 / 50 = 20 ms per frame.
     */
    private static final int FRAME_PERIOD = 1000 / MAX_FPS;          // milliseconds
    private static final int MAX_FRAME_SKIPS = 5;

    private volatile boolean running;

    private GameLogic logic;
    private GameRenderer renderer;

    GameLoop(GameLogic logic, GameRenderer renderer) {
        this.logic = logic;
        this.renderer = renderer;
    }

    void setRunning(boolean run) {
        running = run;
    }

    @Override
    public void run() {
        long beginTime;
        long timeDiff;
        int sleepTime;
        int framesSkipped;

        while (running) {
            beginTime = System.currentTimeMillis();
            framesSkipped = 0;

            logic.update();
            renderer.render();

            timeDiff = System.currentTimeMillis() - beginTime;
            sleepTime = (int)(FRAME_PERIOD - timeDiff);

            if (sleepTime > 0) {
                // if sleepTime > 0 we're OK
                try {
                    // send the thread to sleep for a short period
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {}
            }

            // Catch-up runs logic only, with no rendering. A 65 ms frame gives sleepTime -45, then
            // -25, -5 and +15, so there are 3 extra updates. At most 5 are run per frame, so a
            // slow device falls behind rather than stalling.
            while (sleepTime < 0 && framesSkipped < MAX_FRAME_SKIPS) {
                // we need to catch up, update without rendering
                logic.update();
                sleepTime += FRAME_PERIOD; // add frame period to check if in next frame
                framesSkipped++;
            }
        }
    }

    boolean isRunning() {
        return running;
    }
}

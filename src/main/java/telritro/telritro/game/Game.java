/*
 * Builds one player shared by a logic and a renderer for the given level, and drives both with a
 * GameLoop thread. Pause and stop only clear the running flag. Because a Java thread can be
 * started only once, resume and restart each create a fresh GameLoop. restart joins the old loop
 * first, then resets the renderer and the logic.
 */
package telritro.telritro.game;

import telritro.telritro.game.levels.Level;

/**
 * Ties together the logic, renderer and loop of a game on one level.
 */

public class Game {
    private GameLoop loop;
    private GameLogic logic;
    private GameRenderer renderer;
    private Level level;

    public Game(Level level, Settings settings) {
        // The level is initialised before the logic and renderer are built from it.
        level.initialize();
        Player player = new Player();
        this.level = level;
        logic = new GameLogic(player, level, settings);
        renderer = new GameRenderer(player, level);
        loop = new GameLoop(logic, renderer);
    }

    public GameLogic getLogic() {
        return logic;
    }

    public int getLevelId(){
        return level.getLevelId();
    }

    public GameRenderer getRenderer() {
        return renderer;
    }

    public void setOnGameEnded(OnGameEnd onGameEnded) {
        logic.setOnGameEnded(onGameEnded);
    }

    public void pause() {
        loop.setRunning(false);
    }

    /**
     * A new thread is needed because the previous GameLoop cannot be started again.
     */
    public void resume() {
        loop.setRunning(false);
        loop = new GameLoop(logic, renderer);
        loop.setRunning(true);
        loop.start();
    }

    public void start() {
        loop.setRunning(true);
        loop.start();
    }

    public void restart() {
        loop.setRunning(false);
        // The old loop ends its last frame before the state is reset and the new loop starts.
        try {
            loop.join();
        } catch (InterruptedException e) {}
        renderer.restart();
        logic.restart();
        loop = new GameLoop(logic, renderer);
        loop.setRunning(true);
        loop.start();
    }

    public boolean isRunning() {
        return loop.isRunning();
    }

    public void stop() {
        loop.setRunning(false);
    }
}

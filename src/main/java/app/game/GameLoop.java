/*
 * Runs on its own thread; an exception from a load step ends the loop early, is printed, and
 * leaves loadProgress below 100.
 */
package app.game;

/**
 * 反复调用 Game.loadStep()，直到进度达到 100。
 */
final class GameLoop extends Thread {

    @Override
    public final void run() {
        try {
            while (Game.loadProgress < 100) {
                Game.loadStep();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

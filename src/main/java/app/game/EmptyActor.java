/*
 * Provides an Actor that never acts: checkAction always returns false, no direction or animation
 * is ever set, and onCreate gives it an empty params array.
 */
package app.game;

public final class EmptyActor extends Actor {

    @Override
    public final boolean checkAction(short flag) {
        return false;
    }

    @Override
    public final byte mapDirection(short oppositeDir) {
        return -1;
    }

    @Override
    public final short computeAnimation(short action, short arrive) {
        // Returning -1 makes setDirection do nothing.
        return -1;
    }

    @Override
    public final void onCreate() {
        params = new int[0];
    }

    public boolean dirty = false;
    public int weight = 1;

}

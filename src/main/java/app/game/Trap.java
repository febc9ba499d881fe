/*
 * Plays one animation, chosen directly by the number given to attach, and counts how often it
 * reaches its last frame in state 1. When the count set by attach runs out, it clears the owner's
 * moving flag and, if looping was asked for, goes back to state 0. The owner passed to attach must
 * be set before counting ends, since checkAction reads it.
 */
package app.game;

public final class Trap extends Actor {

    @Override
    public final void attach(Actor owner, int dir, int exps, boolean loop) {
        super.attach(owner, dir, exps, loop);
        // Enters state 1 first, then uses dir directly as the animation number, since
        // computeAnimation returns it unchanged.
        setState((short) 1);
        setDirection((short) dir, stats[15]);
    }

    @Override
    public final boolean checkAction(short currentState) {
        // Counting needs duration above 0, so a duration of 0 never clears the owner's flag; the
        // last-frame test uses the animator at stats[6].
        switch (currentState) {
            case 1:
                // 动画播到末帧时计数。
                if (Game.animators[stats[6]].isLastFrame(stats[7], frame) && duration > 0) {
                    duration--;
                    if (duration <= 0) {
                        owner.moving = false;
                        if (repeat) {
                            setState((short) 0);
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Always false, whatever the state.
        return false;
    }

    @Override
    public final byte mapDirection(short action) {
        // Direction and animation use the same number, so setDirection(5, ...) selects animation
        // 5.
        return (byte) action;
    }

    @Override
    public final short computeAnimation(short action, short arrive) {
        return action;
    }

    @Override
    public final void onCreate() {
    }
}

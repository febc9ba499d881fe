/*
 * Runs ten walkers that each trace a straight line over the map one frame at a time. A walker
 * stops at a tile with flag bit 2, at a matching actor's hitbox, at the map edge, or after four
 * frames. Its data sits in two small arrays reached by one key, and key 0 is its phase: 1 steps in
 * updateAll, while 2 waits for its pooled node to finish before both are reset. initAll must run
 * before updateAll or sendAll.
 */
package app.game;

import java.util.Vector;

/**
 * 固定数量的直线寻路器。
 */
public final class Pathfinder {

    /** 开启 DebugOptions.tracePath 时记录的路径点。 */
    public static Vector pathPoints;

    private static Pathfinder[] walkers;

    /**
     * Pool of ten nodes handed to finished walkers; slotFree marks which ones are unused.
     */
    private static PooledActor[] slots = new PooledActor[10];
    private static boolean[] slotFree = new boolean[10];

    /**
     * Offsets of 4 units each way, combined with each probe point into probeBuf for the actor hit
     * test.
     */
    private static final short[] probeOffsets = new short[]{-4, -4, 4, 4};
    private static short[] probeBuf = new short[4];

    /**
     * Scratch values for walkStep, shared by all walkers and valid only during one call.
     */
    private static int deltaX, deltaY;
    private static int startX, startY;
    private static int curX, curY;
    private static int direction, stepCount, stepDx, stepDy;

    /**
     * 非负下标的数据，负下标的数据保存在 stateShorts 中。
     */
    private byte[] stateBytes;
    /** @see #stateBytes */
    private short[] stateShorts;

    /**
     * Counts running frames; above 3 the walker finishes with result 2.
     */
    private byte phase;

    /** -1-未完成，0-越界或受阻，1-碰到角色，2-超过次数 */
    private byte result = -1;

    private PooledActor target;

    /**
     * Counts walkStep calls; after 10 of them walkStep returns -1 at once.
     */
    private int tries;

    /**
     * 非负下标读取 stateBytes，负下标读取 stateShorts。<br>
     * @param index 下标
     * @return 返回短整值
     */
    private short valueAt(int index) {
        // stateShorts is read at -index, so key -1 reads stateShorts[1] and stateShorts[0] is
        // never reached.
        return index >= 0 ? stateBytes[index] : stateShorts[-index];
    }

    /**
     * 初始化所有寻路器和寻路点。
     */
    public static void initAll() {
        // The walker array is made once, but each call rebuilds every walker and node, dropping
        // any run in progress.
        if (walkers == null) {
            walkers = new Pathfinder[10];
        }
        for (int i = 0; i < walkers.length; i++) {
            walkers[i] = new Pathfinder();
            walkers[i].reset();
            // Key 3 stores the walker's own index.
            walkers[i].stateBytes[3] = (byte) i;
        }
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new PooledActor((short) -1, (short) -1, 1);
            slotFree[i] = true;
        }
    }

    private void setValue(int key, int value) {
        if (key >= 0) {
            // Values are cut to the slot's width, so 200 stored under a byte key reads back as
            // -56.
            stateBytes[key] = (byte) value;
        } else {
            stateShorts[-key] = (short) value;
        }
    }

    /**
     * 推进所有寻路器。
     */
    public static void updateAll() {
        for (int i = 0; i < walkers.length; i++) {
            Pathfinder walker = walkers[i];
            switch (walker.valueAt(0)) {
                case 1:
                    walker.phase++;
                    boolean finished = false;
                    // 超出地图范围。
                    int ax = walker.valueAt(-1);
                    int ay = walker.valueAt(-2);
                    // The edge check uses the position from before this frame's step.
                    if (!MathUtil.pointInRect(ax, ay, 0, 0, Game.map.getWidth(), Game.map.getHeight())) {
                        walker.result = 0;
                        finished = true;
                    }
                    // walkStep returns 0 when clear, -1 when blocked by a tile or out of tries,
                    // and -2 on an actor hit.
                    int check = walker.walkStep();
                    if (check == 0) {
                    } else if (check == -1) {
                        walker.result = 0;
                        finished = true;
                    } else if (check == -2) {
                        walker.result = 1;
                        finished = true;
                    }
                    // This check comes last, so on the fourth running frame it overrides any other
                    // outcome with result 2, and a walker takes at most four steps.
                    if (walker.phase > 3) {
                        walker.result = 2;
                        finished = true;
                    }
                    // 运行完毕。
                    if (finished) {
                        // 设置返回类型。
                        walker.setValue(0, 2);
                        // Takes the first free slot and marks it taken. Ten walkers hold at most
                        // ten slots, so one is always free.
                        PooledActor freeSlot = null;
                        // 取第一个空闲的寻路点。
                        for (int j = 0; j < slots.length; j++) {
                            if (slotFree[j]) {
                                freeSlot = slots[j];
                                slotFree[j] = false;
                                break;
                            }
                        }
                        // Key 0 is now 2, so later frames wait on this node instead of stepping.
                        walker.target = freeSlot;
                        switch (walker.result) {
                            default:
                                break;
                        }
                    }
                    break;
                case 2:
                    // The walker stays in phase 2 until its node finishes; then the node goes back
                    // to the pool and the walker returns to phase 0.
                    if (walker.target.isFinished()) {
                        PooledActor node = walker.target;
                        // 释放重复利用的寻路点
                        for (int j = 0; j < slots.length; j++) {
                            if (slots[j] == node) {
                                slotFree[j] = true;
                                slots[j].reset((short) -1, (short) -1, -1);
                                break;
                            }
                        }
                        walker.reset();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 为所有运行中的寻路器添加精灵。
     */
    public static void sendAll() {
        for (int i = 0; i < walkers.length; i++) {
            // Idle walkers are skipped; the rest send their index, position and key -3 to
            // SpriteList with the value 2.
            if (walkers[i].valueAt(0) == 0) {
                continue;
            }
            SpriteList.add((short) i, (byte) 2, walkers[i].valueAt(-1), walkers[i].valueAt(-2), walkers[i].valueAt(-3));
        }
    }

    private void reset() {
        // New arrays start at zero, so every key, key 3 included, reads 0 after reset.
        stateBytes = new byte[5];
        stateShorts = new short[6];
        setValue(0, 0);
        setValue(1, 0);
        setValue(2, 0);
        setValue(-4, 0);
        phase = 0;
        tries = 0;
        result = -1;
    }

    private int walkStep() {
        int result = -1;
        // tries is checked first, so past 10 calls nothing is read or moved.
        tries++;
        if (tries > 10) {
            return result;
        }
        // Keys 1 and 2 give the whole delta, keys -1 and -2 the current position, and key -4 the
        // angle used for the tan correction.
        deltaX = valueAt(1);
        deltaY = valueAt(2);
        startX = valueAt(-1);
        startY = valueAt(-2);
        curX = startX;
        curY = startY;
        int destX = curX;
        int destY = curY;
        // 扫描的角度。
        direction = valueAt(-4);
        // The delta is split into parts of about 4 units each, so a delta of 20 by 8 gives
        // stepCount 5 with steps of 4 and 1.
        if (Math.abs(deltaX) < 4 && Math.abs(deltaY) < 4) {
            stepCount = 1;
            stepDx = deltaX;
            stepDy = deltaY;
        } else {
            stepCount = (Math.abs(deltaX) > Math.abs(deltaY) ? Math.abs(deltaX)
                    : Math.abs(deltaY)) * 256 / 4 >> 8;
            stepDx = (deltaX << 8) / stepCount >> 8;
            stepDy = (deltaY << 8) / stepCount >> 8;
        }
        result = 0;
        int index = 0;
        while (index < stepCount) {
            try {
                if (Math.abs(stepDx) >= Math.abs(stepDy)) {
                    curX += stepDx;
                    if (direction != 90 && direction != 270) {
                        curY = (MathUtil.tan(direction) * -(curX - startX)>> 12)
                                + startY;
                    }
                } else {
                    curY += stepDy;
                    if (direction != 90 && direction != 270) {
                        curX = ((-(curY - startY)<< 16) / MathUtil
                                .tan(direction)>> 4) + startX;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            if (DebugOptions.tracePath) {
                pathPoints.addElement(new int[]{
                        curX, curY});
            }
            // A tile with flag bit 2 stops the walk before the point is accepted, so the saved
            // position stays at the last clear point.
            if ((Game.map.getFlags(curX, curY) & 2) == 2) {
                result = -1;
                break;
            }
            // Only actors with type flag 1, status bit 8 set and status bit 128 clear can stop the
            // walker.
            for (int i = 0; i < Game.actorCount; i++) {
                Actor actor = Game.findActor(Game.actorIds[i]);
                if ((actor != null)
                        && actor.hasFlag(1)
                        && actor.hasStatus(8)
                        && !actor.hasStatus(128)) {
                    MathUtil.offsetBox(probeOffsets, probeBuf, curX, curY);
                    if (actor.hitsBox(probeBuf)) {
                        result = -2;
                        break;
                    }
                }
            }
            // The inner break leaves only the actor loop, so this check ends the walk on an actor
            // hit as well.
            if (result != 0) {
                break;
            }
            // 记录最后一个可用的坐标。
            destX = curX;
            destY = curY;
            index++;
        }
        // 更新内置数据。
        setValue(-1, destX);
        // The last clear point is stored, so the next frame goes on from it, or from the unchanged
        // start when the first point was blocked.
        setValue(-2, destY);
        return result;
    }

}

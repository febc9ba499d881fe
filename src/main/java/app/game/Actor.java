/*
 * Holds the shared state and per-frame behaviour of a game actor. A short array of stats carries
 * state, flags, animation, position, box and mode, and it sits beside the animation frame counters
 * and the route-following fields. Each tick counts down or resumes a route through Game's route
 * calls, then passes the current state to the subclass's checkAction. render draws through the
 * animator chosen by stats[6] and advances the frame. bindState must run before most methods,
 * since they read stats, and load and save handle the same fields in the same order, so they must
 * change together.
 */
package app.game;

import gef.graphics.GraphicsCanvas;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public abstract class Actor {


    /** 进入当前状态后经过的帧数（setState 时清零）。 */
    public short stateTicks = 0;
    /** 绘制时传给 drawWithStates 的状态参数。 */
    public short[] modifiers;
    public short hitCount = 0;
    public short idleTicks = 0;
    /**
     * 动画状态。<br>
     * 0-当前帧序号
     */
    public short[] frame = new short[2];
    public byte facing = 0;
    public byte speedLevel = 0;
    /** getBox 使用的缓冲。 */
    public short[] boundsBuf = new short[4];
    Vector effects = new Vector();
    /**
     * Stays -1 until setGroup assigns a group code.
     */
    public int group = -1;
    private short[] hitBuf = new short[2];
    /**
     * Set from mapDirection in bindState and from the dir argument in setDirection, which keeps
     * the old value in prevDirection.
     */
    protected byte direction = -1;
    /** 上一次的方向。 */
    private byte prevDirection = -1;
    /**
     * Set together with direction in bindState and not changed anywhere else in this class.
     */
    protected byte nextDirection = -1;
    int stepIndex = 0;
    /** 当前执行的路线编号（routes 的下标）。 */
    public int routeIndex = -1;
    /** 暂存的路线坐标 x */
    public int pendingX = -1;
    /** 暂存的路线坐标 y */
    public int pendingY = -1;

    public Actor() {
    }

    /**
     * Static, so when false, render still draws every actor but advances no one's animation.
     */
    public static boolean showTips = true;

    public static byte baseSpeed = 1;
    public static byte baseTurn = 1;
    public short rank = 0;

    private int cooldown = 0;

    private static short[] scratch = new short[4];

    /**
     * Static, so it holds the remaining distance only for the moveSteps call in progress; its
     * value between calls means nothing.
     */
    private static int stepsLeft;

    /**
     * 返回指定方向的反方向。
     * @param dir
     * @return 反方向
     */
    public static final byte oppositeDirection(int dir) {
        // Pairs swap as 0 and 1, 2 and 3, 4 and 7, 5 and 6; anything outside 0..7 gives -1, so 5
        // returns 6 and 8 returns -1.
        switch (dir) {
            case 0:
                dir = 1;
                break;
            case 1:
                dir = 0;
                break;
            case 2:
                dir = 3;
                break;
            case 3:
                dir = 2;
                break;
            case 4:
                dir = 7;
                break;
            case 5:
                dir = 6;
                break;
            case 6:
                dir = 5;
                break;
            case 7:
                dir = 4;
                break;
            default:
                dir = -1;
                break;
        }
        return (byte) dir;
    }

    /**
     * Frame counters used only by renderIcon, kept apart from frame so drawing an icon does not
     * disturb the actor's own animation.
     */
    private short[] frameBuf = new short[2];

    protected short maxLife = 2;

    /**
     * 实现单步移动及碰撞检测。
     * @param dir 方向（0-左，1-右，2-上，3-下）
     * @param step 步进
     * @return 实际移动的距离
     */
    public final int moveSteps(short dir, int step) {
        // 从精灵当前坐标开始逐段试探。
        short x = tileX = stats[8];
        short y = tileY = stats[9];
        // The request is split into chunks of at most 4, so a step of 10 is tried as 4, 4 and then
        // 2.
        stepsLeft = step;
        int moved = 0;
        while (stepsLeft > 0) {
            // 本段被阻挡的步数。
            int count = 0;
            if (stepsLeft > 4) {
                step = 4;
                stepsLeft -= step;
            } else {
                step = stepsLeft;
                stepsLeft = 0;
            }
            switch (dir) {
                case 0:
                    tileX -= step;
                    break;
                case 1:
                    tileX += step;
                    break;
                case 2:
                    tileY -= step;
                    break;
                case 3:
                    tileY += step;
                    break;
                default:
                    break;
            }
            // A non-zero map flag at the probed point blocks the whole chunk: count becomes the
            // chunk length, stepReal drops to 0, and onHit receives the tile found there.
            if (Game.map.getFlags(tileX, tileY) != 0) {
                if (step > 0) {
                    count = step;
                }
                // 通知碰撞。
                onHit((byte) Game.map.getTile(tileX, tileY, true));
            }
            // For the player only, a probe that falls outside the camera bounds also blocks the
            // whole chunk.
            if (this == Game.player) {
                short[] edgeBuf = Camera.getBounds();
                // 超出范围时视为阻挡。
                if (!MathUtil.pointInRect(tileX, tileY, edgeBuf[0], edgeBuf[1], edgeBuf[2], edgeBuf[3])
                        && step > count) {
                    count = step;
                }
            }
            // A chunk moves either in full or not at all; with a step of 10 and a wall in the
            // second chunk, x moves 4 and the method returns 4.
            int stepReal = step - count;
            switch (dir) {
                case 0:
                    x -= stepReal;
                    break;
                case 1:
                    x += stepReal;
                    break;
                case 2:
                    y -= stepReal;
                    break;
                case 3:
                    y += stepReal;
                    break;
                default:
                    break;
            }
            moved += stepReal;
            // The probe is reset to the accepted position so the next chunk starts from it.
            tileX = x;
            tileY = y;
            // Any block ends the loop, so movement never goes past a blocking point.
            if (count > 0) {
                stepsLeft = 0;
            }
        }
        // Only the accepted position is written back; the return value is the distance covered,
        // which is 0 if the first chunk was blocked.
        stats[8] = x;
        stats[9] = y;
        return moved;
    }

    public void reset() {
    }

    /**
     * 触发精灵碰撞通知。
     * @param touched
     */
    protected void onHit(byte touched) {
    }

    /**
     * Set by attach or setup; Trap clears this actor's moving flag when its count runs out.
     */
    protected Actor owner;
    protected boolean ready;

    /**
     * 初始化陷阱的相关属性。
     *
     * @param owner 所属精灵
     * @param dir   方向
     * @param exps  持续次数
     * @param loop  结束后是否回到状态 0
     */
    public void attach(Actor owner, int dir, int exps, boolean loop) {
        // The base version stores the count, the loop flag and the owner and ignores dir, which
        // Trap uses as the animation number.
        duration = exps;
        repeat = loop;
        this.owner = owner;
    }

    /**
     * Remaining completions, counted down by Trap.checkAction; at 0 or less no counting happens.
     */
    protected int duration;

    /**
     * When true, Trap goes back to state 0 once duration reaches zero.
     */
    protected boolean repeat;

    /**
     * 渲染精灵，并推进动画。
     */
    public void render(GraphicsCanvas g, int sx, int sy) {
        // mirror stays false, so the flip argument is true only when the mode in stats[15] is 0, 4
        // or 6.
        boolean mirror = false;
        MapData a = getAnimator();
        try {
            // Type flag 32 selects drawWithStates, which lifts the sprite by stats[4] and passes
            // modifiers; otherwise draw is used, and a Chaser is drawn at the screen's vertical
            // middle instead of at sy.
            if (!hasFlag(32)) {
                try {
                    if (this instanceof Chaser) {
                        a.draw(g, stats[7], frame[0], sx, Display.halfHeight, stats[15] == 0 || stats[15] == 4 || stats[15] == 6 ? true : mirror);
                    } else {
                        a.draw(g, stats[7], frame[0], sx, sy, stats[15] == 0 || stats[15] == 4 || stats[15] == 6 ? true : mirror);
                    }
                } catch (Exception e) {
                    // A failed draw is printed and does not stop the frame advance below.
                    e.printStackTrace();
                }
            } else {
                a.drawWithStates(g, stats[7], frame[0], sx, sy - stats[4], stats[15] == 0 || stats[15] == 4 || stats[15] == 6 ? true : mirror, modifiers);
            }
            // 动画时间推进。
            if (Actor.showTips) {
                // Status bit 512 in stats[2] holds the animation still; a negative animation
                // number or a missing animator also skips the advance.
                if (!hasStatus(512)) {
                    short animation = stats[7];
                    if (animation >= 0 && (a = getAnimator()) != null) {
                        if (animation == 5) {
                            a.advanceFrame(animation, frame);
                        } else {
                            a.advanceFrame(animation, frame);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 推进并渲染指定动画。
     * @param g 图形类
     * @param a 动画
     * @param animation 动画编号
     */
    public final void renderIcon(GraphicsCanvas g, MapData a, short animation) {
        // Drawn at the actor's world position minus the camera offset, 60 units higher and never
        // mirrored; frameBuf keeps the icon's progress between calls.
        a.advanceFrame(animation, frameBuf);
        a.draw(g, animation, frameBuf[0], stats[8] - Camera.getCameraX(), stats[9] - Camera.getCameraY() - 60, false);
    }

    /** 路线数据，按 routeIndex 取用。 */
    public byte[][] routes;

    public byte[][] dataTables;

    public byte[] rawData;

    /**
     * moving 为 true 时剩余的帧数。
     */
    public int waitTicks;
    /**
     * 路线执行中。
     */
    public boolean moving;

    /**
     * 加载数据。
     * @throws IOException
     */
    public void load(DataInputStream dis) throws IOException {
        // Fields are read in exactly the order save writes them, so a new field must be added to
        // both at the same position.
        stats = MathUtil.readShorts(dis);
        params = MathUtil.readInts(dis);
        moving = dis.readBoolean();
        waitTicks = dis.readInt();
        routeIndex = dis.readInt();
        pendingX = dis.readInt();
        pendingY = dis.readInt();
        routes = MathUtil.readByteTable(dis);
        lifeTime = dis.readShort();
        DataRecord.log("actor " + stats[1] + " parse.");
    }

    /**
     * 存档。
     */
    public void save(DataOutputStream dos) throws IOException {
        // stats[1] appears in the log line, so stats must hold at least two entries.
        MathUtil.writeShorts(stats, dos);
        MathUtil.writeInts(params, dos);
        dos.writeBoolean(moving);
        dos.writeInt(waitTicks);
        dos.writeInt(routeIndex);
        dos.writeInt(pendingX);
        dos.writeInt(pendingY);
        MathUtil.writeByteTable(routes, dos);
        dos.writeShort(lifeTime);
        DataRecord.log("actor " + stats[1] + " save.");
    }

    /**
     * 设置坐标信息。
     * @param x x
     * @param y y
     * @param dx 第三个参数
     * @param dy 未使用
     */
    public void setup(short x, short y, short dx, short dy, boolean ready, Actor owner) {
        // Only originX, originY and spawnX take coordinates; dy is not stored.
        this.ready = ready;
        this.owner = owner;
        originX = x;
        originY = y;
        spawnX = dx;
    }

    /**
     * 绑定属性数组并初始化状态。
     */
    public final void bindState(short[] states) {
        // The array is kept by reference, so the caller and this actor share the same stats.
        this.stats = states;
        // State 0 is forced before the actor is registered with Game.
        stats[3] = 0;
        // The actor is added to Game before onCreate runs, and the home position is taken from
        // stats[8] and stats[9] at bind time.
        Game.addActor(this);
        homeX = this.stats[8];
        homeY = this.stats[9];
        onCreate();
        // A stats array of 15 entries or fewer has no mode slot, so mode falls back to 0.
        if (this.stats.length > 15) {
            mode = this.stats[15];
        } else {
            mode = 0;
        }
        // The starting direction comes from mapDirection applied to the animation number in
        // stats[7].
        nextDirection = direction = mapDirection(this.stats[7]);
        debugName = "null";
    }

    private String debugName;

    /** 出生点 x 坐标 */
    protected short homeX;
    /** 出生点 y 坐标 */
    protected short homeY;

    /** 精灵的属性数组。 */
    public short[] stats;

    protected short bonusAttack;
    protected short bonusDefense;
    protected short bonusSpeed;
    protected short bonusRange;

    /**
     * 判断目标的坐标是否落在我的范围盒内。
     * @param actor 目标
     * @return 状态为 9~11 时总是 false。
     */
    public boolean collidesWith(Actor actor) {
        boolean hit;
        // A target in state 9, 10 or 11 never collides; otherwise the test is whether the target's
        // position lies inside this actor's box from stats[10..13].
        if (actor.stats[3] <= 11 && actor.stats[3] >= 9) {
            hit = false;
        } else {
            short[] box = getBox();
            hit = MathUtil.pointInRect(actor.stats[8], actor.stats[9], box[0], box[1], box[2], box[3]);
        }
        return hit;
    }

    /**
     * 向移动动画方向转方向数据。<br>
     * @param dir
     * @return 方向（对应的动画）
     */
    public abstract byte mapDirection(short dir);

    /**
     * 按角度和速度移动精灵。
     * @param angle 角度
     * @param speed 速度
     * @return 总是 0
     */
    public final int moveTowards(int angle, final int speed) {

        // The y projection is negated, so a positive projection lowers y.
        int stepX = MathUtil.projectX(speed, angle);
        int stepY = -MathUtil.projectY(speed, angle);
        // 记录起点坐标。
        short startX = stats[8];
        short startY = stats[9];
        // 准备执行步进计算。
        int stepTotal = 1;
        // 位移小于 4 时只走一步。
        if (Math.abs(stepX) < 4 && Math.abs(stepY) < 4) {
        } else {
            // A large move is split into about one step per 4 units of the longer axis, with
            // values scaled by 256 for precision: stepX 20 and stepY 8 give stepTotal 20*256/4>>8
            // = 5, stepX 5120/5>>8 = 4 and stepY 2048/5>>8 = 1.
            stepTotal = (Math.abs(stepX) > Math.abs(stepY) ? Math.abs(stepX) : Math.abs(stepY)) * 256 / 4 >> 8;
            stepX = (stepX * 256) / stepTotal >> 8;
            stepY = (stepY * 256) / stepTotal >> 8;
        }
        // 预计新坐标。
        int destX = startX;
        int destY = startY;
        int index = 0;
        while (index < stepTotal) {
            try {
                // The dominant axis advances by its step, and the other axis is recomputed from
                // tan(angle) relative to the start, with shifts that treat tan as scaled by 4096;
                // at 90 and 270 the other axis stays where it is.
                if (Math.abs(stepX) >= Math.abs(stepY)) {
                    destX += stepX;
                    if (angle != 90 && angle != 270) {
                        int offsetX = destX - startX;
                        destY = (MathUtil.tan(angle) * -offsetX >> 12) + startY;
                    }
                } else {
                    destY += stepY;
                    if (angle != 90 && angle != 270) {
                        int offsetY = destY - startY;
                        destX = ((-offsetY << 16) / MathUtil.tan(angle) >> 4) + startX;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            getHitbox();
            index++;
        }
        // Only the final point is written, with no collision test along the way, and the method
        // always returns 0.
        setTile((short) destX, (short) destY);
        return 0;
    }

    /**
     * 该精灵的当前帧范围是否与给定的盒子重叠。
     * @param hitbox 目标的碰撞盒
     * @return true-有重叠。
     */
    public final boolean hitsBox(short[] hitbox) {
        // A null box on either side counts as no overlap.
        short[] ownBox = getHitbox();
        if ((hitbox != null) && (ownBox != null)) {
            return MathUtil.boxesOverlap(ownBox, hitbox);
        }
        return false;
    }

    /**
     * 获取当前动画画面的范围框。
     * 用于确定动画命中的范围等。
     * @return 碰撞盒
     */
    private short[] getHitbox() {
        // 获取到当前正在处理的动画帧。
        short[] buf = Game.animators[stats[6]].getFrameSlots(stats[7], frame[0]);
        // Modes 0, 4 and 6 flip the frame box, which is changed in place: buf[0] -10 and buf[2] 30
        // give right 20, so they become -30 and 10.
        if (stats[15] == 0 || stats[15] == 4 || stats[15] == 6) {
            // 需要将坐标放到对应的朝向。
            short right = (short) (buf[0] + buf[2]);
            if (right < 0) right = (short) -right;
            buf[0] -= right;
            buf[2] -= right;
        }
        MathUtil.translateBox(buf, stats[8], stats[9], stats[4]);
        return buf;
    }

    protected short lifeTime;

    /**
     * 切换状态，并记录之前的状态。
     */
    public void setState(short newState) {
        // prevState keeps the old value and stateTicks restarts, so checkAction code can time a
        // state from its entry.
        prevState = stats[3];
        stats[3] = newState;
        stateTicks = 0;
    }

    /**
     * 切换方向及对应的动画。
     * @param dir 方向
     * @param arrive 传给 computeAnimation 的参数
     */
    public void setDirection(short dir, short arrive) {
        // A negative animation from computeAnimation leaves direction, animation and bonuses as
        // they were.
        short animation = computeAnimation(dir, arrive);
        // 为负数时不处理。
        if (animation < 0) {
            return;
        }
        prevDirection = direction;
        direction = (byte) dir;
        // setFrame writes stats[7] first, so the bonuses below are read for the new animation; a
        // 127 in any of them keeps the previous bonus.
        setFrame(animation);
        // 使用动画中记录的属性数据。
        if (getAnimator() != null) {
            // 更新当前动画的属性。
            short attack = (short) getAnimator().getAttackBonus(stats[7]);
            short defense = (short) getAnimator().getDefenseBonus(stats[7]);
            short speed = (short) getAnimator().getSpeedBonus(stats[7]);
            short range = (short) getAnimator().getRangeBonus(stats[7]);
            // 127 表示不修改。
            if (attack != 127) {
                bonusAttack = attack;
            }
            if (defense != 127) {
                bonusDefense = defense;
            }
            if (speed != 127) {
                bonusSpeed = speed;
            }
            if (range != 127) {
                bonusRange = range;
            }
        }
    }

    /**
     * 根据当前的方向值计算得到正确的动画编号。
     * @return 返回值为 -1 时，不会处理。
     */
    public abstract short computeAnimation(short dir, short arrive);

    /**
     * 设置动画编号并重置动画状态。
     */
    public void setFrame(short frame) {
        // Both counters restart, so the new animation plays from its first frame and isIdle is
        // true right after.
        stats[7] = frame;
        this.frame[1] = 0;
        this.frame[0] = 0;
    }

    /**
     * Copied from stats[15] at bind time; setMode writes stats[15] but does not update this field.
     */
    protected short mode;

    public MapData getAnimator() {
        MapData a = null;
        try {
            // A negative index or an empty slot gives null, and an index past the end is printed
            // and also gives null, since a is still null.
            int index = stats[6];
            if (index < 0) {
                return null;
            }
            a = Game.animators[index];
            if (a == null) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return a;
    }

    /**
     * @param mode 模式
     */
    public final void setMode(short mode) {
        stats[15] = mode;
    }

    /**
     * 设置坐标。
     * @param tileX x
     * @param tileY y
     */
    public final void setTile(short tileX, short tileY) {
        stats[8] = tileX;
        stats[9] = tileY;
    }

    /**
     * 检查精灵类型的标志位。<br>
     * @param flag 标志位
     * @return true-已设置
     */
    public final boolean hasFlag(int flag) {
        // Reads the type table Game.typeFlags through typeId, whereas hasStatus reads this actor's
        // own stats[2].
        return (Game.typeFlags[typeId] & flag) != 0;
    }

    public abstract void onCreate();

    /**
     * @param flag 参考 Game 成员
     */
    public final void addFlag(int flag) {
        // Sets bits in stats[2], the word hasStatus reads, not the type flags that hasFlag reads.
        stats[2] |= flag;
    }

    /**
     * @param flag 参考Game成员
     */
    public final void removeFlag(int flag) {
        stats[2] &= ~flag;
    }

    /**
     * 精灵的范围盒（stats[10]~stats[13]）。
     * @return 内部缓冲
     */
    public final short[] getBox() {
        // Returns the shared boundsBuf, which every call overwrites, so a caller must copy it to
        // keep the values.
        boundsBuf[0] = stats[10];
        boundsBuf[1] = stats[11] ;
        boundsBuf[2] = stats[12];
        boundsBuf[3] = stats[13];
        return boundsBuf;
    }

    /**
     * Read and written by load and save; EmptyActor sets it to an empty array.
     */
    public int[] params;

    /**
     * 动画状态是否处于起始位置。<br>
     */
    public final boolean isIdle() {
        return frame[0] == 0 && frame[1] == 0;
    }

    /**
     * @param status 状态数据
     * @return true-stats[2] 中设置了该状态位。<br>
     */
    public final boolean hasStatus(int status) {
        return (stats[2] & status) != 0;
    }

    /**
     * @param groupCode 组号
     */
    public final void setGroup(int groupCode) {
        if (group != groupCode) {
            group = groupCode;
        }
    }

    /**
     * 每帧更新路线，并执行当前状态的动作。
     *
     * @return checkAction 的结果。
     */
    public final boolean tick() {
        boolean alive = true;
        stateTicks++;
        // A negative stats[5] or a frozen game skips all route handling, but checkAction still
        // runs every frame.
        if (stats[5] >= 0) {
            if (!Game.isFrozen()) {
                // While moving, waitTicks counts down and moving ends when it reaches 0.
                if (moving) {
                    if (waitTicks > 0) {
                        waitTicks--;
                        if (waitTicks <= 0) {
                            moving = false;
                        }
                    }
                } else {
                    // When not moving but a route or pending point is stored, the route resumes
                    // from that point and then either stores the next point and moves, or ends the
                    // route.
                    if (routeIndex != -1 || pendingX != -1) {
                        Game.resumeRoute(this, routes[routeIndex], pendingX, pendingY);
                        pendingX = -1;
                        pendingY = -1;
                        if (!Game.routeDone()) {
                            moving = true;
                            pendingX = Game.routeX;
                            pendingY = Game.routeY;
                        } else {
                            routeIndex = -1;
                            Game.endRoute(this);
                        }
                    } else {
                        // With no route, pickRoute chooses one (negative means none this frame),
                        // and startRoute plus one stepRoute run before the same done check.
                        int nextIndex = Game.pickRoute(this);
                        if (nextIndex >= 0) {
                            routeIndex = nextIndex;
                            Game.startRoute(this, routes[routeIndex]);
                            Game.stepRoute(this);
                            if (!Game.routeDone()) {
                                moving = true;
                                pendingX = Game.routeX;
                                pendingY = Game.routeY;
                            } else {
                                routeIndex = -1;
                                Game.endRoute(this);
                            }
                        }
                    }
                }
            }
        }
        // The result is false whenever checkAction returns false, which EmptyActor and Trap always
        // do.
        if (!checkAction(stats[3])) {
            alive = false;
        }
        return alive;
    }

    /**
     * 执行指定状态的动作。
     *
     * @param action 状态
     * @return tick 的返回值
     */
    public abstract boolean checkAction(short action);

    /**
     * 上一个状态。
     */
    public short prevState;

    /**
     * moveSteps 中试探用的坐标。
     */
    public short tileX, tileY;

    /**
     * 在所在列中寻找可站立的格子并移动到其上方。
     */
    public final void findFreeTile() {
        // Works in tile units: the position divided by the tile size gives column bx and row by.
        short bx = (short) (stats[8] / Game.map.getTileWidth());
        short by = (short) (stats[9] / Game.map.getTileHeight());
        int i = 0;
        // Rows i below and above are checked for i from 0 up to the row count. A blocked row below
        // ends the search with y one unit above that row's top, so tile height 16, by 3 and row 5
        // blocked give y = 5*16-1 = 79. A blocked row above moves the actor but the search goes
        // on.
        while (i < Game.map.getRows()) {
            if (Game.map.isBlocked(bx, (short) (by+i))) {
                setTile(stats[8], (short)((i+by) * Game.map.getTileHeight() - 1));
                break;
            }
            if (Game.map.isBlocked(bx, (short) (by-i))) {
                setTile(stats[8], (short)((by-i) * Game.map.getTileHeight() - 1));
            }
            i++;
        }
    }

    /**
     * Set by setup, as are originY and spawnX.
     */
    public short originX;

    public short originY;

    /**
     * Holds the third argument of setup.
     */
    public short spawnX;

    public byte kind;

    /**
     * 类型编号（Game.typeFlags 的下标）。
     */
    public short typeId;
}

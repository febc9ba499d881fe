/*
 * Keeps one scrolling view over the map as static state: cameraX and cameraY are its top-left
 * corner, and view mirrors them as left, top, right and bottom. reset sizes the view and must come
 * first. setTarget then fixes the bounds rectangle that update clamps to. setFollowTarget picks an
 * actor whose position and facing update turns into a goal corner. startFollow instead queues a
 * straight glide to a map point, which update advances by followSpeed per call until the camera
 * arrives or stops moving. Both paths move the camera through setPosition, so view stays in step
 * with the corner.
 */
package app.game;

public final class Camera extends Actor {


    /**
     * The camera actor whose box, together with its edgeFlags, limits the view; null means
     * defaultView supplies every edge.
     */
    public static Camera instance;
    
    /**
     * Top-left x of the view in map pixels, written by reset and setPosition.
     */
    public static short cameraX;
    
    public static short cameraY;
    
    /**
     * Actor the view tracks in update; while it is non-null, a glide queued by startFollow is not
     * advanced.
     */
    private static Actor target;
    
    /**
     * Top-left corner the glide heads for; -1 when no glide is active.
     */
    private static short targetX;
    
    private static short targetY;
    
    /**
     * Position before the last glide step. If a step leaves the camera where it was, update ends
     * the glide instead of repeating it forever; these start at -1 so the first step never looks
     * stalled.
     */
    private static short lastX;
    private static short lastY;
    
    private static short followSpeed;
    
    private static boolean following;
    
    private static Actor follower;
    

    /**
     * Pixels per call that update moves toward its goal when not immediate, with extraStep added
     * on top.
     */
    public static int scrollSpeed;
	

    public static int extraStep;

    
    /**
     * Tenths of the view width or height left between the trailing view edge and the tracked
     * actor; 5 centres it.
     */
    public static int anchorWeight;
    
  
    /**
     * Clamping rectangle as left, top, right, bottom, built by setTarget; update reads it, so
     * setTarget must have run before update.
     */
    private static short[] bounds;

    private static short viewWidth;
    private static short viewHeight;
    
    private static short[] defaultView;
    
    /**
     * The same array is returned by getView and rewritten in place by setPosition, so anyone
     * holding it sees each later move.
     */
    private static short[] view;
    
    /**
     * True when update's last goal differed from its starting position, measured before any scroll
     * step limits the move.
     */
    private static boolean moved;
    
    public byte[] edgeFlags;
    
    /**
     * Puts the default view at the origin with the given size; setTarget uses it for every edge
     * whose flag is not 1.
     */
    public static void setDefaultSize(int width, int height) {
        Camera.defaultView[0] = 0;
        Camera.defaultView[1] = 0;
        Camera.defaultView[2] = (short)(width + Camera.defaultView[0]);
        Camera.defaultView[3] = (short)(height + Camera.defaultView[1]);
    }
    
    public static void setTarget(Camera instance, boolean refresh) {
        Camera.instance = instance;
        short[] box;
        byte[] flags;
        if (Camera.instance == null) {
            box = Camera.defaultView;
            flags = new byte[] { 1, 1, 1, 1 };
        }
        else {
            box = Camera.instance.getBox();
            flags = Camera.instance.edgeFlags;
        }
        // Each edge comes from the instance box when its flag is 1 and from defaultView otherwise;
        // flags are ordered left, right, top, bottom while bounds is left, top, right, bottom,
        // hence the crossed flag indexes.
        Camera.bounds = new short[] { (flags[0] == 1) ? box[0] : Camera.defaultView[0], (flags[2] == 1) ? box[1] : Camera.defaultView[1], (flags[1] == 1) ? box[2] : Camera.defaultView[2], (flags[3] == 1) ? box[3] : Camera.defaultView[3] };
        if (refresh) {
            update(true);
        }
    }
    
    public static void startFollow(Actor follower, int x, int y, short followSpeed) {
        final int width = Game.map.getWidth();
        final int height = Game.map.getHeight();
        // Clamps the requested centre so the view stays on the map, or centres on the map when it
        // is narrower than the screen. Example: map width 1000, halfWidth 120 and x 50 give x 120,
        // so targetX becomes 0.
        if (width < Display.screenWidth) {
            x = (short)(width / 2);
        }
        else if (x - Display.halfWidth < 0) {
            x = Display.halfWidth + 0;
        }
        else if (Display.halfWidth + x > width) {
            x = (short)(width - Display.halfWidth);
        }
        if (height < Display.screenHeight) {
            y = (short)(height / 2);
        }
        else if (y - Display.halfHeight < 0) {
            y = Display.halfHeight + 0;
        }
        else if (Display.halfHeight + y > height) {
            y = (short)(height - Display.halfHeight);
        }
        Camera.following = true;
        Camera.follower = follower;
        // Converts the centre into the top-left corner that update steps toward.
        Camera.targetX = (short)(x - Display.halfWidth);
        Camera.targetY = (short)(y - Display.halfHeight);
        Camera.lastX = -1;
        Camera.lastY = -1;
        Camera.followSpeed = followSpeed;
    }
    
    /**
     * Must run before setPosition, setDefaultSize or setTarget, because it allocates view and
     * defaultView.
     */
    public static void reset(final short width, final short height) {
        Camera.cameraX = 0;
        Camera.cameraY = 0;
        Camera.viewWidth = width;
        Camera.viewHeight = height;
        Camera.view = new short[4];
        Camera.view[0] = Camera.cameraX;
        Camera.view[1] = Camera.cameraY;
        Camera.view[2] = (short)(Camera.cameraX + Camera.viewWidth);
        Camera.view[3] = (short)(Camera.cameraY + Camera.viewHeight);
        Camera.defaultView = new short[4];
        Camera.instance = null;
    }
    
    public static void update(final boolean immediate) {
        // The glide only advances when no actor is being tracked.
        if (target == null && following) {
            int x = Camera.cameraX;
            int y = Camera.cameraY;
            boolean done = false;
            if (x == Camera.lastX && y == Camera.lastY) {
                done = true;
            }
            else if (MathUtil.distance(Camera.targetX - x, Camera.targetY - y) < Camera.followSpeed) {
                done = true;
                x = Camera.targetX;
                y = Camera.targetY;
            }
            else {
                Camera.lastX = (short)x;
                Camera.lastY = (short)y;
                // The y difference is negated for the angle and the projected y is negated back,
                // so the step points the right way in screen space, where y grows downward.
                final int angle = MathUtil.angle(Camera.targetX - x, -(Camera.targetY - y));
                x += MathUtil.projectX(Camera.followSpeed, angle);
                y += -MathUtil.projectY(Camera.followSpeed, angle);
            }
            setPosition((short)x, (short)y);
            // Finishing clears the follower's moving flag and all glide state; follower is
            // non-null here because startFollow set it.
            if (done) {
                Camera.follower.moving = false;
                Camera.targetX = -1;
                Camera.targetY = -1;
                Camera.followSpeed = 0;
                Camera.follower = null;
                Camera.following = false;
            }
        }
        final short currentX = Camera.cameraX;
        final int currentY = Camera.cameraY;
        short anchorX = 0;
        short anchorY = 0;
        if (target != null) {
            anchorX = target.stats[8];
            anchorY = target.stats[9];
        }
        int newX;
        int newY;
        if (target != null) {
            // Facing stats[15] places the actor anchorWeight tenths from the view's left or right
            // edge (0, 1), or from its top or bottom edge (2, 3), centred on the other axis.
            // Example: viewWidth 240, anchorWeight 3, facing 0 and anchor x 500 give 500 - 24 * 3
            // = 428.
            switch (target.stats[15]) {
                case 0: {
                    newX = anchorX - Camera.viewWidth / 10 * Camera.anchorWeight;
                    newY = anchorY - Camera.viewHeight / 2;
                    break;
                }
                case 1: {
                    newX = anchorX - Camera.viewWidth / 10 * (10 - Camera.anchorWeight);
                    newY = anchorY - Camera.viewHeight / 2;
                    break;
                }
                case 2: {
                    newY = anchorY - Camera.viewHeight / 10 * Camera.anchorWeight;
                    newX = anchorX - Camera.viewWidth / 2;
                    break;
                }
                case 3: {
                    newY = anchorY - Camera.viewHeight / 10 * (10 - Camera.anchorWeight);
                    newX = anchorX - Camera.viewWidth / 2;
                    break;
                }
                // Any other facing keeps the current position as the goal.
                default: {
                    newY = currentY;
                    newX = currentX;
                    break;
                }
            }
        }
        else {
            newY = currentY;
            newX = currentX;
        }
        final short minX = Camera.bounds[0];
        final short minY = Camera.bounds[1];
        final int rangeX = Camera.bounds[2] - Camera.bounds[0];
        final int rangeY = Camera.bounds[3] - Camera.bounds[1];
        // When the bounds are no wider than the view, the view is centred on them. Example: bounds
        // 0 to 200 with viewWidth 240 give 100 + 0 - 120 = -20.
        if (rangeX <= Camera.viewWidth) {
            newX = rangeX / 2 + minX - Camera.viewWidth / 2;
        }
        else if (newX < minX) {
            newX = minX;
        }
        else if (Camera.viewWidth + newX > minX + rangeX) {
            newX = minX + rangeX - Camera.viewWidth;
        }
        if (rangeY <= Camera.viewHeight) {
            newY = rangeY / 2 + minY - Camera.viewHeight / 2;
        }
        else if (newY < minY) {
            newY = minY;
        }
        else if (Camera.viewHeight + newY > minY + rangeY) {
            newY = minY + rangeY - Camera.viewHeight;
        }
        if (currentX == newX && currentY == newY) {
            Camera.moved = false;
        }
        else {
            Camera.moved = true;
        }
        // unless immediate, move at most one scroll step toward the target
        if (!immediate) {
            if (currentX > newX) {
                final int stepped = currentX - (Camera.scrollSpeed + Camera.extraStep);
                // If one step would pass the goal, newX stays at the goal, so the last step lands
                // exactly. Example: scrollSpeed 10 from 100 toward 130 gives 110; toward 105 it
                // gives 105.
                if (stepped >= newX) {
                    newX = stepped;
                }
            }
            else if (currentX < newX) {
                final int stepped = currentX + (Camera.scrollSpeed + Camera.extraStep);
                if (stepped <= newX) {
                    newX = stepped;
                }
            }
            if (currentY > newY) {
                final int stepped = currentY - (Camera.scrollSpeed + Camera.extraStep);
                if (stepped >= newY) {
                    newY = stepped;
                }
            }
            else if (currentY < newY) {
                final int stepped = currentY + (Camera.scrollSpeed + Camera.extraStep);
                if (stepped <= newY) {
                    newY = stepped;
                }
            }
        }
        setPosition((short)newX, (short)newY);
    }
    
    /**
     * Switches the tracked actor, possibly to null to stop tracking. Returns true only when update
     * is requested; that update is immediate, so it jumps straight to the new goal.
     */
    public static boolean setFollowTarget(final Actor target, final boolean update) {
        boolean result = true;
        if (target != Camera.target) {
            Camera.target = target;
        }
        if (update) {
            update(true);
        }
        else {
            result = false;
        }
        return result;
    }
    
    /**
     * edgeFlags takes stats 17, 18, 15, 16 in that order, which setTarget reads as the left,
     * right, top and bottom flags.
     */
    @Override
    public final void onCreate() {
        (this.params = new int[2])[0] = this.stats[19];
        // params keeps stats 19 and 20 of the level entry.
        this.params[1] = this.stats[20];
        this.edgeFlags = new byte[4];
        this.edgeFlags[0] = (byte)this.stats[17];
        this.edgeFlags[1] = (byte)this.stats[18];
        this.edgeFlags[2] = (byte)this.stats[15];
        this.edgeFlags[3] = (byte)this.stats[16];
    }
    
    @Override
    public final boolean checkAction(final short action) {
        return false;
    }
    
    @Override
    public final void setDirection(final short state, final short direction) {
    }
    
    @Override
    public final byte mapDirection(final short direction) {
        return -1;
    }
    
    @Override
    public final short computeAnimation(final short direction, final short previous) {
        return -1;
    }
    
    public static int getCameraX() {
        return Camera.cameraX;
    }
    
    public static int getCameraY() {
        return Camera.cameraY;
    }
    
    /**
     * Apart from reset, this is the only method that moves the camera, and it keeps view in step
     * with the corner.
     */
    public static void setPosition(final short cameraX, final short cameraY) {
        Camera.cameraX = cameraX;
        Camera.cameraY = cameraY;
        Camera.view[0] = Camera.cameraX;
        Camera.view[1] = Camera.cameraY;
        Camera.view[2] = (short)(Camera.cameraX + Camera.viewWidth);
        Camera.view[3] = (short)(Camera.cameraY + Camera.viewHeight);
    }
    
    public static short[] getBounds() {
        return Camera.bounds;
    }
    
    public static short[] getView() {
        return Camera.view;
    }
    
    public static Actor getTarget() {
        return Camera.target;
    }
    
    @Override
    public final boolean collidesWith(final Actor actor) {
        // The actor's position (stats 8 and 9) is tested against this camera's box, with stats 21
        // and 22 added to its first two coordinates and subtracted from its last two.
        final short[] box = this.getBox();
        return MathUtil.pointInRect(actor.stats[8], actor.stats[9], box[0] + this.stats[21], box[1] + this.stats[22], box[2] - this.stats[21], box[3] - this.stats[22]);
    }
    
    static {
        // anchorWeight 5 centres the tracked actor; the -1 and zero values mark that no glide is
        // in progress.
        Camera.scrollSpeed = 10;
        Camera.extraStep = 0;
        Camera.anchorWeight = 5;
        Camera.targetX = -1;
        Camera.targetY = -1;
        Camera.lastX = -1;
        Camera.lastY = -1;
        Camera.followSpeed = 0;
    }
}

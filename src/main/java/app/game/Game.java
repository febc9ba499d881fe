/*
 * Runs the whole game on a surface view. The constructor starts the frame loop, and loadStep fills
 * the static asset tables in stages keyed by loadProgress. Once loading has been shown complete,
 * onUpdate enters the hub level. Each frame samples the keys, then either runs the open menu page
 * or ticks the active actors, then updates projectiles, pooled actors, pathfinders and the camera.
 * A hub item chosen during the frame is opened only after all of that. Levels are rebuilt from
 * level.bin records into the shared actors and actorIds arrays, and every route script runs
 * through one static route cursor.
 */
package app.game;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import gef.core.app.dialog.ExitDialog;
import gef.graphics.BitmapImage;
import gef.graphics.BufferedSurfaceView;
import gef.graphics.GraphicsCanvas;
import leyozone.android.xsportsninjarunner.MainActivity;

/**
 * The game view: loads the assets, runs the actors of the current level every frame and draws the
 * map, the sprites and the menu pages.
 */
public final class Game extends BufferedSurfaceView {
	/** Game states, see changeState. */
	public static final byte STATE_LOADING = 0, STATE_HUB = 1, STATE_RUN = 2, STATE_OVER = 6;

	/** Key bits, as KeyState reports them. */
	public static final int KEY_UP = 1, KEY_DOWN = 2, KEY_LEFT = 4, KEY_RIGHT = 8, KEY_CONFIRM = 128,
			KEY_STAR = 256, KEY_POUND = 512, KEY_BACK = 8192;
	/** The key of each ninth of the screen, row by row from the top left. */
	private static final int[] TOUCH_KEYS = {KEY_STAR, KEY_UP, KEY_POUND, KEY_LEFT, KEY_CONFIRM, KEY_RIGHT,
			KEY_BACK, KEY_DOWN, KEY_CONFIRM};

	/** The event the hub's Menu sends with the chosen item's id. */
	public static final int EVENT_SELECT = 76;
	/** Ids of the hub's items. */
	public static final short ITEM_RUN = 1, ITEM_SHOP = 2, ITEM_STATUS = 3;
	/** MenuScreen pages opened from the hub. */
	public static final int PAGE_STATUS = 2, PAGE_SHOP = 18;

	/** Levels in level.bin. */
	public static final int LEVEL_HUB = 0, LEVEL_RUN = 1;
	/** Actor classes in level.bin; any other class (0) is an EmptyActor. */
	private static final byte CLASS_PLAYER = 1, CLASS_CHASER = 2, CLASS_ENEMY = 3, CLASS_MENU = 4,
			CLASS_CAMERA = 5, CLASS_TRAP = 6, CLASS_KEY = 7;

	/** Route commands; each is followed by its byte arguments. */
	public static final byte ROUTE_END = 0, ROUTE_WAIT = 1, ROUTE_EFFECT = 2, ROUTE_STATE = 3, ROUTE_PAN = 4,
			ROUTE_FOCUS = 5;

	/** Status bit of an actor that is ticked and drawn. */
	private static final int STATUS_ACTIVE = 16;

	/**
	 * Lives in the app's private file area. saveProgress writes it; restoreProgress reads it back
	 * and does nothing when the file does not exist.
	 */
	public static final String SAVE_FILE = "progress.sav";

	/** 0 to 100; the frame loop waits for 100. */
	public static volatile int loadProgress;
	/** The progress that the loading screen shows; the hub comes a frame after it shows 100. */
	private static int shownProgress;

	/**
	 * The current level's map, chosen by loadLevel from the record's first short. paintMap draws
	 * it, and loadLevel uses its pixel size to bound the camera.
	 */
	public static TileMap map;
	/**
	 * Every map from maps.bin, read at stage 45. Level records pick one by index.
	 */
	private static TileMap[] maps;
	/**
	 * Read at stage 30, after stage 10 has already passed the parts to MapData.setParts. shutdown
	 * releases each animator.
	 */
	public static MapData[] animators;
	/**
	 * Read from parts.bin at stage 10 and released by shutdown.
	 */
	private static SpriteAnimation[] parts;
	/** The animator of the current level's own effects (the souls). */
	public static int effectAnimator;
	/** Type flags by Actor.typeId: 1 stops Pathfinder's walkers, 32 draws with modifiers. */
	public static short[] typeFlags;
	/**
	 * The raw bytes of each level record. loadLevel builds a fresh stream over them every time, so
	 * the same level can be entered any number of times.
	 */
	private static byte[][] levels;
	/**
	 * Starts empty, so getSpeed returns 0 before any level has been loaded. loadLevel replaces it
	 * for each level.
	 */
	private static short[] speeds = new short[0];
	/**
	 * A single row of square tiles; paintMap takes tile n from source x = n times the tile width.
	 */
	private static BitmapImage tileImage;

	/**
	 * Built once, by the playerOnly load at the end of loadStep. Every later load re-places this
	 * same object through spawn.
	 */
	public static PlayerSprite player;
	/** The actor the camera follows; null leaves the camera where it is. */
	public static Actor focus;

	/**
	 * The registered actors in spawn order, with room for 64 per level. Slot i pairs with
	 * actorIds[i], and only the first actorCount slots belong to the current level.
	 */
	static Actor[] actors = new Actor[64];
	/**
	 * Each actor's stats[1], copied when addActor registers it. findActor searches this array.
	 */
	public static short[] actorIds = new short[64];
	/**
	 * loadLevel sets this back to 0 before adding the new level's actors.
	 */
	public static int actorCount;

	/** Where the route stopped (its next command), and whether it ended. */
	public static int routeX, routeY;
	/**
	 * The one route that stepRoute runs. startRoute replaces it, so only one route is in progress
	 * at a time.
	 */
	private static byte[] route;
	/**
	 * Set when stepRoute reaches an end command or runs past the last byte; startRoute clears it.
	 */
	private static boolean routeFinished;

	/**
	 * Holds one of the STATE_ values. It moves from loading to hub in onUpdate, from hub to run in
	 * open, and changeState sets STATE_OVER.
	 */
	private static byte state = STATE_LOADING;
	/**
	 * While true, onUpdate runs MenuScreen instead of ticking actors, and isFrozen reports true so
	 * routes stand still.
	 */
	private static boolean pageOpen;
	/**
	 * -1 means no item is chosen. sendEvent sets it, and the end of onUpdate consumes it.
	 */
	private static short chosenItem = -1;
	/**
	 * An index into Tips.TIPS, picked once per Game for the loading screen.
	 */
	private static int tip;

	/**
	 * The fields are static, so they outlive an earlier Game. They are reset here, before the loop
	 * that reads them starts.
	 */
	public Game() {
		super();
		loadProgress = shownProgress = 0;
		state = STATE_LOADING;
		pageOpen = false;
		chosenItem = -1;
		tip = MathUtil.random(Tips.TIPS.length);
		new GameLoop().start();
	}

	/**
	 * Opens a file from the app's assets through MainActivity.instance, which must already be set.
	 */
	public static InputStream openResource(final String name) throws IOException {
		return MainActivity.instance.getAssets().open(name);
	}

	private static DataInputStream openData(final String name) throws IOException {
		return new DataInputStream(openResource(name));
	}

	/** Loads the next part of the assets and raises loadProgress; 100 when all is loaded. */
	public static void loadStep() throws IOException {
		// Each call runs one stage, chosen by the current progress, and then sets progress to the
		// next stage's key. The stages run in the order 0, 10, 30, 45, 60, 75, and 90 falls to
		// default. Example: a call at 45 reads the maps, the tiles and the levels, and leaves 60.
		switch (loadProgress) {
		case 0:
			// Clears the inventory, the key bindings, the menu pages and the key state left from
			// any earlier session before loading.
			GameData.clearInventory();
			GameData.starKeyItem = GameData.poundKeyItem = null;
			MenuScreen.popAll();
			MenuScreen.reset();
			KeyState.reset();
			FlyerData.load();
			loadProgress = 10;
			break;
		case 10: {
			final DataInputStream in = openData("parts.bin");
			// parts.bin holds a short count followed by each SpriteAnimation.
			parts = new SpriteAnimation[in.readShort()];
			for (int i = 0; i < parts.length; i++) {
				parts[i] = SpriteAnimation.read(in);
			}
			// MapData receives the parts before animators.bin is read at the next stage.
			MapData.setParts(parts);
			loadProgress = 30;
			break;
		}
		case 30: {
			final DataInputStream in = openData("animators.bin");
			animators = new MapData[in.readShort()];
			for (int i = 0; i < animators.length; i++) {
				animators[i] = MapData.read(in);
			}
			loadProgress = 45;
			break;
		}
		case 45: {
			maps = TileMap.readAll(openData("maps.bin"));
			tileImage = BitmapImage.fromStream(openResource("tiles.png"));
			final DataInputStream in = openData("level.bin");
			// level.bin starts with the type flags, then a short level count, then for each level
			// an int length and that many bytes.
			typeFlags = MathUtil.readShorts(in);
			levels = new byte[in.readShort()][];
			for (int i = 0; i < levels.length; i++) {
				in.readFully(levels[i] = new byte[in.readInt()]);
			}
			loadProgress = 60;
			break;
		}
		case 60:
			WeaponDef.load();
			CharacterDef.load();
			GameData.load();
			SkillTree.load();
			loadProgress = 75;
			break;
		case 75:
			MenuScreen.load();
			PooledActor.initPool();
			Pathfinder.initAll();
			loadProgress = 90;
			break;
		default:
			// The player is made once from its entry in the run and keeps its record across levels.
			player = null;
			// Only the player is spawned here. The run's other actors are built when ITEM_RUN
			// loads the level again.
			loadLevel(LEVEL_RUN, true);
			MenuScreen.setPlayer(player);
			// The save is applied once the player exists and MenuScreen holds it. An IOException
			// here propagates out of loadStep.
			restoreProgress();
			// 100 is set last, so the frame loop treats loading as done only after every stage has
			// run.
			loadProgress = 100;
			break;
		}
	}

	/**
	 * Builds a level's actors from level.bin. Record layout: map index, animator of the level's
	 * effects, a count and the speeds, an actor count, then per actor its class byte, a count and
	 * its stats, a route count and each route (a length and its bytes), a count and its draw
	 * modifiers (none gives null). With playerOnly only the player is made.
	 */
	static void loadLevel(final int level, final boolean playerOnly) throws IOException {
		// Parses the stored bytes afresh, so the level data itself is never consumed.
		final DataInputStream in = new DataInputStream(new ByteArrayInputStream(levels[level]));
		// Drops the previous level's actors, draw list, menu items and camera focus before
		// building the new level.
		actorCount = 0;
		SpriteList.clear();
		Menu.clearItems();
		focus = null;
		map = maps[in.readShort()];
		effectAnimator = in.readShort();
		speeds = MathUtil.readShorts(in);
		Camera camera = null;
		Menu menu = null;
		for (int n = in.readShort(); n > 0; n--) {
			final byte kind = in.readByte();
			final short[] stats = MathUtil.readShorts(in);
			final byte[][] routes = new byte[in.readByte()][];
			for (int i = 0; i < routes.length; i++) {
				in.readFully(routes[i] = new byte[in.readShort()]);
			}
			final short[] modifiers = MathUtil.readShorts(in);
			// A skipped record has already been read in full, so the stream stays aligned on the
			// next actor's class byte.
			if (playerOnly && kind != CLASS_PLAYER) continue;
			// An empty modifier list is passed on as null.
			final Actor actor = spawn(kind, stats, routes, modifiers.length > 0 ? modifiers : null);
			// When a level holds several cameras or menus, the last one spawned is used.
			if (actor instanceof Camera) camera = (Camera) actor;
			if (actor instanceof Menu) menu = (Menu) actor;
		}
		// The camera is reset only after every actor exists. It is sized to the screen and bounded
		// by the map's pixel size: columns times tile width by rows times tile height.
		Camera.reset((short) Display.screenWidth, (short) Display.screenHeight);
		Camera.setDefaultSize(map.getWidth(), map.getHeight());
		// The camera targets the level's Camera actor, or null when there is none, and stops
		// following. onUpdate then sets the follow target to focus on every frame.
		Camera.setTarget(camera, false);
		Camera.setFollowTarget(null, true);
		if (menu != null) {
			// Every other actor of a level with a Menu is one of its items.
			for (int i = 0; i < actorCount; i++) {
				if (actors[i] != menu) Menu.addItem(actors[i]);
			}
			// Item 0 is the first non-menu actor in spawn order, so that item starts selected.
			menu.select(Menu.itemAt(0));
		}
	}

	private static Actor spawn(final byte kind, final short[] stats, final byte[][] routes, final short[] modifiers) {
		// Reusing the player replaces its stats with the new record's and clears its route
		// progress with -1 markers. It is then re-registered directly, without setup.
		if (kind == CLASS_PLAYER && player != null) {
			// A new run places the same player again, keeping its params and items.
			player.stats = stats;
			player.routes = routes;
			player.moving = false;
			player.waitTicks = 0;
			player.routeIndex = player.pendingX = player.pendingY = -1;
			player.fleeing = false;
			// stats[3] is the starting state, and stats[15] is passed to setDirection just as
			// route state commands pass it.
			player.setState(stats[3]);
			player.setDirection((short) 0, stats[15]);
			addActor(player);
			return player;
		}
		final Actor actor;
		switch (kind) {
		case CLASS_PLAYER:
			actor = player = new PlayerSprite();
			break;
		case CLASS_CHASER:
			actor = new Chaser();
			break;
		case CLASS_ENEMY:
			actor = new Enemy();
			break;
		case CLASS_MENU:
			actor = new Menu();
			break;
		case CLASS_CAMERA:
			actor = new Camera();
			break;
		case CLASS_TRAP:
			actor = new Trap();
			break;
		case CLASS_KEY:
			actor = new KeySprite();
			break;
		default:
			actor = new EmptyActor();
			break;
		}
		// stats[0] is the type id, which indexes typeFlags. stats[10] to stats[13] are handed to
		// setup.
		actor.typeId = stats[0];
		actor.routes = routes;
		actor.modifiers = modifiers;
		actor.bindState(stats);
		actor.setup(stats[10], stats[11], stats[12], stats[13], true, null);
		return actor;
	}

	public static void addActor(final Actor actor) {
		// Appends at actorCount. The id is copied at this moment, so a later change to stats[1] is
		// not seen by findActor.
		actors[actorCount] = actor;
		actorIds[actorCount] = actor.stats[1];
		actorCount++;
	}

	/** @return the registered actor with that id (stats[1]), or null */
	public static Actor findActor(final int id) {
		// A linear search; when two actors share an id, the one registered first is returned.
		for (int i = 0; i < actorCount; i++) {
			if (actorIds[i] == id) return actors[i];
		}
		return null;
	}

	/** @return the route that the actor's gate (stats[5]) opens, or -1 */
	public static int pickRoute(final Actor actor) {
		// Example: with three routes, gate 2 gives 2 and gate 3 gives -1. A gate closed by
		// endRoute is -1, which is less than the length, so that -1 is itself returned.
		return actor.routes != null && actor.stats[5] < actor.routes.length ? actor.stats[5] : -1;
	}

	public static void startRoute(final Actor actor, final byte[] steps) {
		route = steps;
		// Points the cursor at the first command. stepRoute only advances routeX; routeY just
		// carries what resumeRoute passes in.
		routeX = 0;
		routeY = 0;
		routeFinished = false;
	}

	/** Goes on with a route from the point that the last step stopped at. */
	public static void resumeRoute(final Actor actor, final byte[] steps, final int x, final int y) {
		// startRoute resets the route and its finished flag first. Then the cursor moves to x,
		// which is normally a routeX saved when an earlier step stopped.
		startRoute(actor, steps);
		routeX = x;
		routeY = y;
		stepRoute(actor);
	}

	/**
	 * Runs the route's commands up to the next one that blocks the actor: a wait, an effect that
	 * runs until it clears the actor's moving, or a camera pan that ends the same way. routeX is
	 * then the next command; the end of the route sets routeDone.
	 */
	public static void stepRoute(final Actor actor) {
		// Non-blocking commands (state, focus) continue the loop. Blocking ones return with routeX
		// already past their arguments. Example: the bytes 3, 2, 1, 5 set state 2, then wait 5
		// ticks and return with routeX at 4. The next call runs off the end and sets
		// routeFinished.
		while (routeX < route.length) {
			switch (route[routeX++]) {
			case ROUTE_WAIT:
				// The argument is a signed byte, so a wait can be at most 127 ticks.
				actor.waitTicks = route[routeX++];
				return;
			case ROUTE_EFFECT: {
				// Takes three arguments: the effect actor's id, then two bytes for attach. The
				// effect is placed at the actor's stats[8], stats[9] and activated before it
				// attaches.
				final Actor effect = findActor(route[routeX]);
				effect.setTile(actor.stats[8], actor.stats[9]);
				effect.addFlag(STATUS_ACTIVE);
				actor.waitTicks = 0;
				effect.attach(actor, route[routeX + 1], route[routeX + 2], true);
				routeX += 3;
				return;
			}
			case ROUTE_STATE:
				// A single argument is used twice, as the new state and as the direction value;
				// routeX advances past it once.
				actor.setState(route[routeX]);
				actor.setDirection(route[routeX++], actor.stats[15]);
				break;
			case ROUTE_PAN:
				actor.waitTicks = 0;
				// Pans the camera from the actor's position, using one byte argument.
				Camera.startFollow(actor, actor.stats[8], actor.stats[9], route[routeX++]);
				return;
			case ROUTE_FOCUS:
				// focus takes effect when onUpdate hands it to Camera.setFollowTarget.
				focus = actor;
				break;
			// ROUTE_END and any unknown byte both end the route.
			default:
				routeFinished = true;
				return;
			}
		}
		// Running past the last byte also counts as finished.
		routeFinished = true;
	}

	public static boolean routeDone() {
		return routeFinished;
	}

	/** A finished route closes the actor's gate, so it runs once. */
	public static void endRoute(final Actor actor) {
		// From now on pickRoute returns -1 for this actor.
		actor.stats[5] = -1;
	}

	/** Routes stand still while a page is open or the run is over. */
	public static boolean isFrozen() {
		return pageOpen || state == STATE_OVER;
	}

	/** @return the current level's speed of that index, 0 where it has none */
	public static short getSpeed(final int index) {
		// Example: with speeds 4 and 8, index 1 gives 8 and index 5 gives 0.
		return index < speeds.length ? speeds[index] : 0;
	}

	/** The end of a run (STATE_OVER) saves the progress and shows the banner. */
	public static void changeState(final byte newState) {
		state = newState;
		if (newState == STATE_OVER) {
			// Progress is saved at every run end, before the banner is shown.
			saveProgress();
			AdBanner.showAd();
		}
	}

	public static byte getState() {
		return state;
	}

	/** EVENT_SELECT opens what the chosen hub item names, once the frame's actors are done. */
	public static void sendEvent(final int event, final short id) {
		// Other events are ignored. The id is only stored, because opening it at once would let
		// loadLevel rebuild the actor list while onUpdate is still looping over it.
		if (event == EVENT_SELECT) chosenItem = id;
	}

	private static void open(final short item) throws IOException {
		switch (item) {
		case ITEM_RUN:
			// Rebuilds the full run level, re-placing the existing player, then switches to the
			// run state.
			loadLevel(LEVEL_RUN, false);
			state = STATE_RUN;
			break;
		case ITEM_SHOP:
			openPage(PAGE_SHOP);
			break;
		case ITEM_STATUS:
			openPage(PAGE_STATUS);
			break;
		default:
			break;
		}
	}

	private static void openPage(final int page) {
		// Pages stack inside MenuScreen. pageOpen stops actors from ticking until the page returns
		// 1 or 3.
		MenuScreen.pushPage(page);
		pageOpen = true;
	}

	public static void drawRegion(final GraphicsCanvas g, final BitmapImage image, final int x_src, final int y_src,
			final int width, final int height, final int x, final int y, final int transform) {
		// The library call takes the transform before the destination point, so the arguments are
		// reordered here.
		g.drawRotatedImage(image, x_src, y_src, width, height, transform, x, y);
	}

	/** Stops the frame loop and releases the animation data. */
	public static void shutdown() {
		// Stops the renderer first, then releases animators and parts while the references are
		// still set.
		if (AdBanner.renderer != null) AdBanner.renderer.requestStop();
		if (animators != null) {
			for (int i = 0; i < animators.length; i++) animators[i].release();
		}
		if (parts != null) {
			for (int i = 0; i < parts.length; i++) parts[i].release();
		}
		animators = null;
		parts = null;
		// Resetting the progress and state makes a new Game load from stage 0 again.
		loadProgress = 0;
		state = STATE_LOADING;
	}

	/** Writes the player's record and the inventory to the app's SAVE_FILE. */
	static void saveProgress() {
		// Nothing is saved before the player exists.
		if (player == null) return;
		try {
			final DataOutputStream out = new DataOutputStream(
					MainActivity.instance.openFileOutput(SAVE_FILE, Context.MODE_PRIVATE));
			try {
				// Writes the player's record, then a short item count, then each item's index and
				// count as shorts. restoreProgress reads them back in exactly this order.
				player.save(out);
				final WeaponDef[] items = GameData.toArray();
				out.writeShort(items.length);
				for (int i = 0; i < items.length; i++) {
					out.writeShort(items[i].index);
					out.writeShort(items[i].count);
				}
			} finally {
				// Closed even when a write throws.
				out.close();
			}
		} catch (IOException e) {
			// A failed save is only logged, and the game carries on.
			e.printStackTrace();
		}
	}

	private static void restoreProgress() throws IOException {
		// Without a save file the new player keeps the record it was built with.
		if (!MainActivity.instance.getFileStreamPath(SAVE_FILE).exists()) return;
		final DataInputStream in = new DataInputStream(MainActivity.instance.openFileInput(SAVE_FILE));
		try {
			player.load(in);
			for (int n = in.readShort(); n > 0; n--) {
				// Each item is looked up by its index and given the saved count before it joins
				// the inventory.
				final WeaponDef item = WeaponDef.forIndex(in.readShort());
				item.count = in.readShort();
				GameData.addItem(item);
			}
		} finally {
			in.close();
		}
	}

	@Override
	public void pause() {
		// No save happens while loading is still under way.
		if (state != STATE_LOADING) saveProgress();
		super.pause();
	}

	@Override
	protected void onTouchDown(final int x, final int y) {
		// The screen is split into a 3 by 3 grid, with column x*3/width clamped to 0..2. Example:
		// a touch at 400, 240 on an 800 by 480 screen gives column 1 and row 1, which is slot 4,
		// KEY_CONFIRM.
		final int col = Math.min(2, Math.max(0, x * 3 / Display.screenWidth));
		final int row = Math.min(2, Math.max(0, y * 3 / Display.screenHeight));
		KeyState.queue(TOUCH_KEYS[row * 3 + col]);
	}

	@Override
	protected void onTouchUp(final int x, final int y) {
		// Queuing 0 releases whatever key the touch had pressed.
		KeyState.queue(0);
	}

	@Override
	protected void onUpdate() {
		if (state == STATE_LOADING) {
			// shownProgress lags loadProgress by one frame. As a result the bar is painted full
			// once before the hub is entered.
			if (shownProgress >= 100) {
				state = STATE_HUB;
				enter(LEVEL_HUB);
			}
			shownProgress = loadProgress;
			return;
		}
		KeyState.sample();
		if (pageOpen) {
			// A result of 1 pops the page's state and closes it. A result of 3 closes without
			// popping. Any other result keeps the page open.
			final int result = MenuScreen.update();
			if (result == 1) MenuScreen.popState();
			if (result == 1 || result == 3) pageOpen = false;
		} else if (KeyState.isPressed(KEY_BACK | 32768)) {
			KeyState.reset();
			MainActivity.instance.gameLoop.pause();
			ExitDialog.show(MainActivity.instance, new AppLifecycleCallbacks());
			return;
		} else if (state == STATE_OVER) {
			// After a run ends, any key returns to the hub and hides the banner.
			if (KeyState.hasPressed()) {
				KeyState.reset();
				state = STATE_HUB;
				AdBanner.hideAd();
				enter(LEVEL_HUB);
				return;
			}
		} else if (state == STATE_RUN) {
			// Bound items only work during a run.
			useBoundItem(KEY_STAR, GameData.starKeyItem);
			useBoundItem(KEY_POUND, GameData.poundKeyItem);
		}
		// The draw list is rebuilt on every frame, including while a page is open, so frozen
		// actors are still drawn.
		SpriteList.clear();
		for (int i = 0; i < actorCount; i++) {
			final Actor actor = actors[i];
			// Inactive actors are neither ticked nor drawn.
			if (!actor.hasStatus(STATUS_ACTIVE)) continue;
			if (!pageOpen) {
				actor.reset();
				actor.tick();
			}
			// The entry's index is the actor's slot, which SpriteList.draw uses to find the actor
			// in Game.actors. stats[8] and stats[9] give both its position and its sort key.
			SpriteList.add((short) i, SpriteList.KIND_ACTOR, actor.stats[8], actor.stats[9], (short) 0);
		}
		// Projectiles are not updated in the hub.
		if (state != STATE_HUB) Projectile.updateAll();
		PooledActor.flushActive();
		Pathfinder.updateAll();
		Pathfinder.sendAll();
		Camera.setFollowTarget(focus, false);
		Camera.update(false);
		// This runs after actors, projectiles and the camera, so a level load cannot replace
		// actors in the middle of a frame.
		if (chosenItem >= 0) {
			final short item = chosenItem;
			// Cleared before opening, so an exception in open does not repeat the action on the
			// next frame.
			chosenItem = -1;
			try {
				open(item);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static void enter(final int level) {
		try {
			loadLevel(level, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** A bound item is used by its key while the inventory holds one. */
	private static void useBoundItem(final int key, final WeaponDef item) {
		// Example: while the inventory holds two of the item and its key is pressed, the player
		// gets the item's modifiers and one is consumed. Once the count is 0, the key does
		// nothing.
		if (item != null && KeyState.isPressed(key) && GameData.countItem(item.index) > 0) {
			player.applyModifiers(item);
			GameData.consumeItem(item.index, 1);
		}
	}

	@Override
	protected void paint(final GraphicsCanvas g) {
		// Clips to the screen and clears it to a dark background before any layer is drawn.
		g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
		g.setColor(0x202040);
		g.fillRect(0, 0, Display.screenWidth, Display.screenHeight);
		if (state == STATE_LOADING) {
			paintLoading(g);
			return;
		}
		paintMap(g);
		SpriteList.draw(g);
		MenuScreen.render(g);
		if (state == STATE_OVER) {
			// The over text is centred on the screen and drawn on top of the world and the pages.
			MathUtil.drawShadowText(g, "游戏结束", Display.halfWidth, Display.halfHeight, 0xFFFFFF, 0);
		}
	}

	private static void paintLoading(final GraphicsCanvas g) {
		// The bar is three quarters of the screen wide and centred. Example: on a 480-wide screen
		// the bar is 360 wide, and at 50 the fill is 180.
		final int width = Display.screenWidth * 3 / 4;
		final int x = (Display.screenWidth - width) / 2;
		g.setColor(0xFFFFFF);
		MenuScreen.drawTextBlock(g, Tips.TIPS[tip], 0, x, Display.halfHeight - 80, width, 70);
		g.drawRect(x, Display.halfHeight, width, 10);
		g.fillRect(x, Display.halfHeight, width * shownProgress / 100, 10);
	}

	/** Draws the tiles in view; tile n is the n-th square of tiles.png. */
	private static void paintMap(final GraphicsCanvas g) {
		final int tw = map.getTileWidth();
		final int th = map.getTileHeight();
		final int camX = Camera.getCameraX();
		final int camY = Camera.getCameraY();
		// The first column and row are the ones under the camera's top-left corner. Example: with
		// a tile width of 16 and camX 40, drawing starts at column 2, at screen x 32 - 40 = -8.
		final int firstCol = Math.max(0, camX / tw);
		final int firstRow = Math.max(0, camY / th);
		// Both loops stop at the map's edge or once a tile would start past the screen.
		for (int row = firstRow; row < map.getRows() && row * th < camY + Display.screenHeight; row++) {
			for (int col = firstCol; col < map.getCols() && col * tw < camX + Display.screenWidth; col++) {
				final int tile = map.getTile(col, row, false);
				if (tile != 0) {
					// Tile n's source x is n times the tile width on the single row of tiles.png.
					// Tile 0 is empty and is skipped.
					drawRegion(g, tileImage, tile * tw, 0, tw, th, col * tw - camX, row * th - camY, 0);
				}
			}
		}
	}
}

/*
 * Runs the in-game menu layer as shared static state. load reads menu.bin into bitmaps, sprite
 * defs, frame parts and page layouts. Pages then come and go on stateStack through pushPage,
 * popState and popAll, which call onEnter and onExit to fill or drop each page's rows. Each frame
 * the caller runs update, which reads keys only for the top page (currentState) and returns a
 * result code, and render, which draws every stacked page from bottom to top and then the marker
 * gliding toward the point set by setTrackTarget. load must run before any page is entered, and
 * setPlayer before the stats or equipment page is used.
 */
package app.game;

import gef.graphics.BitmapImage;
import gef.graphics.GraphicsCanvas;
import java.io.DataInputStream;
import java.lang.reflect.Array;

/**
 * All members are static, so the menu keeps one shared set of pages, cursors and marker state for
 * the whole program.
 */
public final class MenuScreen {

    public static boolean redrawFlag;

    /** 商店页布局：每行 {?, x, y, 宽, 高} */
    public static int[][] shopRows;

    /** 购买成功标志 */
    public static boolean purchased;

    /** 购买失败标志（魂不足） */
    public static boolean purchaseFailed;

    /** 提示消息文本 */
    public static String message;

    /** 精灵定义表：每项 {bitmap索引, 源x, 源y, 宽, 高, 变换标志} */
    public static short[][] spriteDefs;

    /**
     * Filled by load in the order of the PNG names in menu.bin; spriteDefs[n][0] picks an entry
     * here.
     */
    private static BitmapImage[] bitmaps;
    /**
     * Added to the x and y of every part drawIcon draws.
     */
    private static short offsetX;
    private static short offsetY;
    /**
     * After a push previousState is the page below the top; after a pop it is the page just
     * closed. currentState starts at 0 before any push, which is why getPage tests stateTop rather
     * than this field.
     */
    private static int previousState;
    private static int currentState;

    /**
     * The shop's selected item, or null when the cursor sits on a slot past the last record.
     */
    public static WeaponDef selectedWeapon;

    /**
     * Indexed [a][b][c] by the three bytes of a pack id. Each leaf is a flat list of (spriteDefs
     * index, x, y) triples that drawIcon walks three at a time.
     */
    public static short[][][][] frameParts;

    /**
     * Parallel to weaponList: the text of stat 7 of each item, rebuilt together with
     * quantityLabels.
     */
    private static String[] itemValueLabels;
    /**
     * Snapshot of GameData.toArray(), taken on entering the item page and again after each use.
     * cursorIndex(itemCursor) indexes it.
     */
    private static WeaponDef[] weaponList;
    /**
     * Popup rows 0 to 2, one per confirmOptions entry.
     */
    private static int[][] confirmRows;
    /**
     * Four entries each, filled from index 0 up to the worn item count; the rest stay null, and
     * initCursor limits the list to that count.
     */
    private static String[] listLabels;
    private static String[] detailHints;
    /**
     * One shop entry per shopItems index; slot i of the shop draws records[i].
     */
    private static DataRecord[] records;

    /**
     * The three skill result flags freeze handleSkillSelect while any is set; renderSkills clears
     * them together.
     */
    private static boolean notEnough; // 升级时魂不足
    private static boolean upgraded; // 刚刚升级成功
    private static boolean prerequisiteMissing;
    private static SkillTree skillTree;
    private static int skillIndex; // 当前选中的技能索引 (0-11)
    private static int cursorPos;
    /**
     * Scratch alias for the row table being drawn. A nested page draw can overwrite it, so callers
     * reload it after drawing one.
     */
    private static int[][] rows;
    /**
     * Per-page row tables, taken from layouts by onEnter and set to null by onExit, so each is
     * only valid while its page is open.
     */
    private static int[][] statusRows;
    private static int[][] statsRows;
    private static int[][] skillRows;
    private static int[][] itemRows;
    private static int[][] charRows;
    private static int[][] useRows;
    /**
     * True while the status page passes keys to the page of the selected tab instead of switching
     * tabs.
     */
    private static boolean inSubmenu;
    /**
     * A null entry is a card not yet obtained; it gets the odd icon frame and the "尚未获得" name.
     */
    private static CharacterDef[] characterDefs;
    private static String nameText;
    /**
     * While true the item list ignores keys; renderItemList clears it after MESSAGE_FRAMES frames.
     */
    private static boolean messageShown;
    /**
     * True while the use / star key / pound key popup takes the item page's keys.
     */
    private static boolean confirmOpen;
    private static String usedName; // 最近使用物品的名称
    private static String[] quantityLabels; // 预计算的 "名称xN" 标签
    private static byte screenSlot;
    private static byte pageSlot;
    /**
     * One frame counter shared by the shop, skill and item messages. Each restarts it at 0 when
     * its message starts, and its renderer counts it up.
     */
    private static int messageTick;
    /**
     * Scroll state for page 7. scrollUp counts scrollPos down to 0 and sets scrollDone. scrollDown
     * counts it up past scrollCount - 1, and then update returns 1.
     */
    private static boolean scrollUp;
    private static boolean scrollDown;
    private static boolean scrollDone;
    private static int scrollCount;
    private static int scrollPos;
    /**
     * Set by setPlayer; the stats page reads its params and the equipment page its worn items.
     */
    private static PlayerSprite player;
    /**
     * Scroll state for page 6, run like the page 7 set but stopping at scrollMax - 1.
     */
    private static boolean scrollFinished;
    private static boolean scrollingUp;
    private static boolean scrollingDown;
    private static int scrollMax;
    /**
     * Either flag stops page 6 from reading keys or scrolling; only paused stops page 7.
     */
    private static boolean inputLocked;
    private static boolean paused;
    private static String description;
    /**
     * The marker: track is where it is and target where it heads. step is the per-frame move of
     * length 30 toward it, and angle is the heading from MathUtil.angle.
     */
    private static int trackX;
    private static int trackY;
    private static int targetX;
    private static int targetY;
    private static int stepX;
    private static int stepY;
    private static int angle;

    static final int labelStride = Display.CHAR_WIDTH * 3;
    private static int[] scratchRect = new int[5];
    private static int[] spareRect = new int[5];
    private static final int[] fixedRect = new int[5];
    private static int[] extraRect = new int[5];

    /** 全屏矩形 {?, x, y, 宽, 高} */
    public static final int[] screenSize = {0, 0, 0, Display.screenWidth, Display.screenHeight};

    /**
     * Holds up to 15 open pages. stateTop indexes the top and is -1 when none is open; a 16th
     * distinct push would run past the array.
     */
    private static int[] stateStack = new int[15];
    private static int stateTop = -1;
    /**
     * Scratch row {?, x, y, w, h}, reassigned by most draw and input methods. drawLabel's
     * alignments 1 and 2 read it rather than their row argument, so callers set it to that row
     * first.
     */
    private static int[] currentRow = new int[5];

    /**
     * Frame ids built by pack with group 0, indexes into frameParts[0] like the FRAME_ ids below.
     */
    public static final int KEY_NONE = pack(0, 0, 0);
    public static final int KEY_HELP = pack(0, 2, 0);
    public static final int KEY_SOUND = pack(0, 3, 0);
    public static final int KEY_SOUND_ON = pack(0, 3, 1);
    public static final int KEY_ABOUT = pack(0, 4, 0);
    public static final int KEY_EXIT = pack(0, 5, 0);
    public static final int KEY_TAB = pack(0, 10, 0);
    public static final int KEY_11 = pack(0, 11, 0);
    public static final int KEY_9 = pack(0, 9, 0);

    public static String[] mainMenuLabels = {"新游戏", "继续游戏", "更多游戏", "声音 开", "帮助", "关于", "退出"};

    public static final int FRAME_1_15_0 = pack(1, 15, 0);
    public static final int FRAME_1_16_0 = pack(1, 16, 0);

    private static final int TYPE_A = pack(0, 7, 0);
    private static final int TYPE_B = pack(0, 7, 1);
    private static final int TYPE_C = pack(0, 7, 2);

    /**
     * Plus the tab position, so each status tab has its own background frame.
     */
    public static final int STATUS_TAB_BASE = pack(1, 1, 0);
    public static final int FRAME_1_7_0 = pack(1, 7, 0);
    /**
     * Plus i gives the icon for tab i.
     */
    public static final int TAB_ICON_BASE = pack(1, 6, 0);
    public static final int STATS_PANEL = pack(1, 2, 0);
    public static final int SKILL_PANEL = pack(1, 3, 0);
    public static final int ITEM_PANEL = pack(1, 4, 0);
    public static final int CARD_PANEL = pack(1, 5, 0);
    public static final int SCROLL_THUMB = pack(1, 8, 3);
    public static final int FRAME_1_4_2 = pack(1, 4, 2);
    /**
     * Same id as ITEM_PANEL, so the equipment page draws on the item panel background.
     */
    public static final int DETAIL_PANEL = ITEM_PANEL;
    public static final int FRAME_1_0_14 = pack(1, 0, 14);
    public static final int FRAME_1_0_15 = pack(1, 0, 15);
    public static final int FRAME_1_0_16 = pack(1, 0, 16);
    public static final int FRAME_1_0_17 = pack(1, 0, 17);
    public static final int FRAME_1_0_18 = pack(1, 0, 18);
    public static final int FRAME_1_0_19 = pack(1, 0, 19);
    public static final int FRAME_1_0_20 = pack(1, 0, 20);
    public static final int FRAME_1_8_0 = pack(1, 8, 0);
    public static final int FRAME_1_9_0 = pack(1, 9, 0);
    public static final int FRAME_1_10_0 = pack(1, 10, 0);
    public static final int FRAME_1_10_1 = pack(1, 10, 1);
    public static final int SHOP_PANEL = pack(1, 13, 0);
    public static final int FRAME_1_6_4 = pack(1, 6, 4);
    public static final int FRAME_1_6_2 = pack(1, 6, 2);
    public static final int FRAME_1_6_3 = pack(1, 6, 3);
    public static final int FRAME_1_12_0 = pack(1, 12, 0);
    public static final int FRAME_1_11_0 = pack(1, 11, 0);
    /**
     * Plus a record index. The low byte is then 8 + index, so shop indexes must stay below 248.
     */
    public static final int SHOP_ICON_BASE = pack(1, 11, 8);
    public static final int FRAME_1_14_0 = pack(1, 14, 0);
    public static final int FRAME_1_14_1 = pack(1, 14, 1);

    /** 状态页当前标签 */
    private static byte[] menuCursor = new byte[3];
    /** 标签位置 -> 子页面类型 */
    private static final byte[] submenuMap = {4, 0, 2, 1, 3};
    private static int lastSelection = -1;
    private static int lastOffset = -1;
    /**
     * Replaced by load with the design-size rectangle centred on the screen; page panels are drawn
     * at its centre.
     */
    private static int[] panelRect = new int[5];
    /**
     * Plus i*2 for an obtained card and i*2+1 for a missing one, so card i uses low bytes 1+2i and
     * 2+2i.
     */
    private static final int CARD_ICON_BASE = pack(1, 5, 1);
    /**
     * Int cursor as moveSelection reads it: [0] index, [1] item count, [2] visible span, [4] items
     * per row, [5] first visible index.
     */
    private static int[] cardCursor = new int[8];
    /**
     * Vertical offset of the card description, lowered by 2 each frame in renderCards.
     */
    static int textScroll = 0;
    /**
     * Paged byte cursor. [0] is the slot on the page, [1] the page, [2] the page count, [3] items
     * per page and [4] items on the last page. [5] and [6] are kept by initCursor, [7] is set to
     * 1, and [8] is a zero-or-negative line offset added to the index.
     */
    private static byte[] itemCursor = new byte[9];
    /**
     * handleCursorInput layout {position, count, mode}; onEnter sets mode 1 so up and down move
     * it.
     */
    private static byte[] confirmCursor = new byte[3];
    private static final int CONFIRM_PANEL = pack(1, 8, 2);
    /**
     * Popup choice 0 uses the item, 1 binds it to GameData.starKeyItem and 2 to
     * GameData.poundKeyItem.
     */
    private static final String[] confirmOptions = {"使用", "设为*键使用", "设为#键使用"};
    /**
     * Same paged layout as itemCursor, for the equipment list.
     */
    private static byte[] detailCursor = new byte[9];
    /**
     * Same moveSelection layout as cardCursor, for the eight shop slots.
     */
    public static int[] shopCursor = new int[8];
    private static boolean maxedOut = false; // 物品已达上限
    private static final int SKILL_ICON_OFF = pack(1, 3, 1);
    private static final int SKILL_ICON_ON = pack(1, 3, 2);

    public static final int FRAME_3_0_0 = pack(3, 0, 0);
    public static final int FRAME_3_0_1 = pack(3, 0, 1);
    public static final int FRAME_3_1_0 = pack(3, 1, 0);
    public static final int FRAME_3_2_0 = pack(3, 2, 0);
    public static final int FRAME_3_3_0 = pack(3, 3, 0);
    public static final int FRAME_3_4_0 = pack(3, 4, 0);
    private static final short[] spareShorts = new short[2];
    public static final int FRAME_5_0_0 = pack(5, 0, 0);
    public static final int FRAME_5_0_1 = pack(5, 0, 1);
    public static final int FRAME_5_0_2 = pack(5, 0, 2);
    public static final int FRAME_5_0_3 = pack(5, 0, 3);
    public static final int FRAME_5_0_4 = pack(5, 0, 4);
    public static final int FRAME_5_0_5 = pack(5, 0, 5);
    public static final int FRAME_5_13_0 = pack(5, 13, 0);
    public static final int FRAME_5_14_0 = pack(5, 14, 0);
    public static final int FRAME_5_15_0 = pack(5, 15, 0);
    private static short[] extraShorts = new short[2];
    public static final int FRAME_5_16_0 = pack(5, 16, 0);
    public static final int FRAME_5_2_0 = pack(5, 2, 0);
    public static final int FRAME_5_1_0 = pack(5, 1, 0);
    public static final int FRAME_5_3_0 = pack(5, 3, 0);
    public static final int FRAME_5_3_0_ALT = pack(5, 3, 0);
    public static final int FRAME_5_7_0 = pack(5, 7, 0);
    public static final int FRAME_5_8_0 = pack(5, 8, 0);
    public static final int FRAME_5_9_0 = pack(5, 9, 0);
    public static final int FRAME_5_10_0 = pack(5, 10, 0);
    public static final int FRAME_5_11_0 = pack(5, 11, 0);
    public static final int FRAME_5_12_0 = pack(5, 12, 0);
    public static final int FRAME_1_9_0_ALT = pack(1, 9, 0);
    private static byte savedCursor = -1;
    private static byte savedPage = -1;
    /**
     * Reset on entering page 5 with one entry per optionMap value.
     */
    private static byte[] optionCursor = new byte[3];
    private static final byte[] optionMap = {0, 3, 1, 4};
    private static int optionScroll = 0;
    private static final int FRAME_5_5_0 = pack(5, 5, 0);
    /**
     * handleCursorInput cursor for page 13; position 0 is "是" and 1 is "否".
     */
    private static byte[] yesNoState = new byte[3];
    private static String[] yesNoLabels = {"是", "否"};
    private static final String[] pauseLabels = {"继续游戏", "声音", "帮助", "返回主菜单"};
    private static byte[] pauseCursor = new byte[3];
    private static final int FRAME_2_0_0 = pack(2, 0, 0);
    private static final int FRAME_2_5_0 = pack(2, 5, 0);
    private static final int FRAME_2_6_0 = pack(2, 6, 0);
    private static final int FRAME_2_7_0 = pack(2, 7, 0);
    private static final int FRAME_2_8_0 = pack(2, 8, 0);
    private static byte[] actionCursor = new byte[3];
    private static byte[] actionBuf = new byte[9];
    private static final String[] subLabels = {"整理装备", "查看技能", "查看物品"};
    private static byte[] actionIndex = new byte[3];
    public static final int FRAME_5_10_0_ALT = pack(5, 10, 0);
    private static int scrollOffset = 0;
    public static final int FRAME_2_9_0 = pack(2, 9, 0);
    public static final int FRAME_5_17_0 = pack(5, 17, 0);
    public static final int FRAME_5_18_0 = pack(5, 18, 0);
    public static final int FRAME_5_19_0 = pack(5, 19, 0);
    public static final int FRAME_5_20_0 = pack(5, 20, 0);
    public static final int FRAME_5_21_0 = pack(5, 21, 0);
    public static final int FRAME_5_22_0 = pack(5, 22, 0);
    public static final int FRAME_5_22_1 = pack(5, 22, 1);
    private static final int FRAME_5_23_0 = pack(5, 23, 0);
    private static final int FRAME_5_24_0 = pack(5, 24, 0);
    private static final int FRAME_5_25_0 = pack(5, 25, 0);
    private static final int FRAME_1_0_0 = pack(1, 0, 0);
    private static final int FRAME_1_0_3 = pack(1, 0, 3);
    private static final int FRAME_1_0_1 = pack(1, 0, 1);
    private static final int FRAME_1_0_2 = pack(1, 0, 2);
    private static final int FRAME_1_0_4 = pack(1, 0, 4);
    private static final int FRAME_1_10_0_ALT = pack(1, 10, 0);

    // 数字字体，每种样式一组帧
    private static final int GLYPH_SET_0 = pack(6, 0, 0);
    private static final int GLYPH_SET_1 = pack(6, 1, 0);
    private static final int GLYPH_SET_2 = pack(6, 2, 0);
    private static final int GLYPH_SET_3 = pack(6, 3, 0);
    private static final int GLYPH_SET_4 = pack(6, 4, 0);
    private static final int GLYPH_SET_5 = pack(6, 5, 0);
    private static final int GLYPH_SET_6 = pack(6, 6, 0);
    private static final int GLYPH_SET_7 = pack(6, 7, 0);
    private static final int GLYPH_SET_8 = pack(6, 8, 0);
    /**
     * Position k here picks frame GLYPH_SET_m + k, so each glyph set holds its frames in this
     * order.
     */
    private static final char[] glyphChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '/', '+', '-'};
    /** 每种数字字体的 {字宽, 字高} */
    private static final int[][] glyphSizes = {{7, 7}, {5, 7}, {7, 10}, {4, 5}, {4, 5}, {10, 14}, {10, 14}, {16, 17}, {6, 7}};
    private static final int FRAME_7_0_0 = pack(7, 0, 0);
    private static final int FRAME_7_1_0 = pack(7, 1, 0);
    private static final int[][] frameLayouts = {{4, 4, 28, 3, 3, 22}, {3, 3, 29, 3, 3, 13}};
    private static final int FRAME_8_0_0 = pack(8, 0, 0);
    private static final int[][] iconSizes = {{32, 32}};
    /**
     * Plus i for trail point i, where 0 is the newest point.
     */
    private static final int TRAIL_BASE = pack(9, 0, 0);
    /** 光标拖尾各点坐标 */
    private static int[][] trailPoints = (int[][]) Array.newInstance(int.class, new int[]{3, 2});
    /**
     * render draws and moves the marker only while true. Entering the status page or the shop sets
     * it, and leaving either clears it.
     */
    public static boolean tracking = false;
    public static final int FRAME_10_0_0 = pack(10, 0, 0);
    public static final int FRAME_10_1_0 = pack(10, 1, 0);

    /**
     * The page layouts from menu.bin, moved to the screen: 0 status, 1 stats, 2 cards, 3 skills,
     * 4 items, 5 confirm popup, 6 details, 7 shop.
     */
    private static int[][][] layouts;
    /** The item indexes the shop sells, from menu.bin. */
    private static short[] shopItems;
    /** The page of each submenuMap entry. */
    private static final int[] subPages = {17, 15, 21, 20, 14};
    /** How many frames a result message stays up before its page takes keys again. */
    private static final int MESSAGE_FRAMES = 15;

    /**
     * Runs one frame of input for the top page and returns a code for the caller. It gives 0 for
     * nothing, 1 when a page backs out or finishes scrolling out, 3 after the status page popped
     * itself, 11 when a page starts scrolling out and 12 or 13 for the yes/no answer. Page 5 and
     * unknown pages give -1, and pages 0, 1, 3, 4, 10, 11, 12 and 14 take no keys here.
     */
    public static int update() {
        int result = 0;
        switch (currentState) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 10:
            case 11:
            case 12:
            case 14:
                break;

            case 2: // 状态页：标签切换 + 子页面分发
                // While a tab's page is active, its handler gets the keys and the tab selection
                // stays put.
                if (inSubmenu) {
                    int subResult;
                    switch (submenuMap[menuCursor[0]]) {
                        case 0:
                            subResult = handleSkillSelect();
                            break;
                        case 1:
                            subResult = handleCardSelect();
                            break;
                        case 2:
                            subResult = handleItemSelect();
                            break;
                        case 3:
                            subResult = handleDetailSelect();
                            break;
                        default:
                            subResult = 0;
                            break;
                    }
                    // A result of 1 means the tab's page backed out, so the marker returns to the
                    // tab, 2 px inside its lower right corner. A tab row {0, 40, 10, 30, 20} gives
                    // the point (68, 28).
                    if (subResult == 1) {
                        // 子页面返回：退出子菜单
                        inSubmenu = false;
                        currentRow = statusRows[menuCursor[0] + 1];
                        setTrackTarget((currentRow[1] + currentRow[3]) - 2, (currentRow[2] + currentRow[4]) - 2);
                    }
                    result = 0;
                    break;
                }
                // Saved before handleCursorInput moves the cursor, so the page of the tab being
                // left can be released below.
                int prevCol = menuCursor[0];
                // menuCursor is in left/right mode from resetCursorBuf. -3 means an arrow moved
                // the tab, -2 back, -1 confirm.
                switch (handleCursorInput(menuCursor)) {
                    case -3:
                        KeyState.reset();
                        currentRow = statusRows[menuCursor[0] + 1];
                        setTrackTarget((currentRow[3] + currentRow[1]) - 2, (currentRow[2] + currentRow[4]) - 2);
                        // 释放离开的子页面
                        switch (submenuMap[prevCol]) {
                            case 0:
                                onExit(17);
                                break;
                            case 1:
                                onExit(15);
                                break;
                            case 2:
                                onExit(21);
                                break;
                            case 3:
                                onExit(20);
                                break;
                            case 4:
                                onExit(14);
                                break;
                            default:
                                break;
                        }
                        // 通知进入的子页面
                        switch (submenuMap[menuCursor[0]]) {
                            case 0:
                                onEnter(17);
                                break;
                            case 1:
                                onEnter(15);
                                break;
                            case 2:
                                onEnter(21);
                                break;
                            case 3:
                                onEnter(20);
                                break;
                            case 4:
                                onEnter(14);
                                break;
                            default:
                                break;
                        }
                        break;
                    // Back on the tab row closes the whole status page, and onExit(2) hides the
                    // marker.
                    case -2:
                        KeyState.reset();
                        popState();
                        result = 3;
                        return result;
                    // Only tab types 0-3 have a key handler, so confirm on the stats tab (type 4)
                    // stays on the tab row.
                    case -1:
                        KeyState.reset();
                        switch (submenuMap[menuCursor[0]]) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                inSubmenu = true;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                result = 0;
                break;

            // Page 5 reports -1 every frame, the same code as an unknown page.
            case 5:
                result = -1;
                break;

            // While scrollingUp or scrollingDown is set, each frame moves scrollPos one step and
            // ends without reading keys. The scroll down started by back returns 1 once scrollPos
            // reaches scrollMax - 1.
            case 6:
                if (!paused && !inputLocked) {
                    if (scrollingUp) {
                        scrollPos--;
                        if (scrollPos < 0) {
                            scrollPos = 0;
                            scrollingUp = false;
                            scrollFinished = true;
                        }
                        break;
                    }
                    if (scrollingDown) {
                        scrollPos++;
                        if (scrollPos > scrollMax - 1) {
                            scrollPos = scrollMax - 1;
                            scrollingDown = false;
                            result = 1;
                        }
                        break;
                    }
                    switch (moveCursor(actionBuf)) {
                        case -3:
                            KeyState.reset();
                            break;
                        // Back starts the scroll out from 0 and reports 11 once, at its start.
                        case -2:
                            KeyState.reset();
                            scrollFinished = false;
                            scrollingDown = true;
                            scrollPos = 0;
                            result = 11;
                            break;
                        case -1:
                            KeyState.reset();
                            break;
                        default:
                            break;
                    }
                }
                break;

            // Run like page 6 but on itemCursor and scrollCount, and only paused stops it.
            case 7:
                if (!paused) {
                    if (scrollUp) {
                        scrollPos--;
                        if (scrollPos < 0) {
                            scrollUp = false;
                            scrollPos = 0;
                            scrollDone = true;
                        }
                        break;
                    }
                    if (scrollDown) {
                        scrollPos++;
                        if (scrollPos > scrollCount - 1) {
                            scrollDown = false;
                            result = 1;
                        }
                        break;
                    }
                    switch (moveCursor(itemCursor)) {
                        case -3:
                            KeyState.reset();
                            break;
                        case -2:
                            KeyState.reset();
                            scrollDown = true;
                            scrollDone = false;
                            scrollPos = 0;
                            result = 11;
                            break;
                        case -1:
                            KeyState.reset();
                            break;
                        default:
                            break;
                    }
                }
                break;

            // Only a confirm key answers: 12 for "是" (position 0) and 13 for "否".
            case 13:
                if (handleCursorInput(yesNoState) == -1) {
                    KeyState.reset();
                    result = yesNoState[0] == 0 ? 12 : 13;
                }
                break;

            case 15:
                result = handleCardSelect();
                break;

            case 17:
                result = handleSkillSelect();
                break;

            case 18:
                // Input is ignored while a purchase result shows; renderShop clears both flags
                // after MESSAGE_FRAMES frames.
                if (!purchaseFailed && !purchased) {
                    switch (moveSelection(shopCursor)) {
                        case -3: {
                            KeyState.reset();
                            // Slot rows start at shopRows[1], so slot i uses row i + 1.
                            currentRow = shopRows[shopCursor[0] + 1];
                            int index = shopCursor[0];
                            // The window spans 8 slots, so with 6 records the cursor can still
                            // reach slots 6 and 7. Those clear the text and the selection, and
                            // confirm on them does nothing.
                            if (index < records.length) {
                                nameText = records[index].getName();
                                description = records[index].getDescription();
                                selectedWeapon = (WeaponDef) records[index];
                            } else {
                                nameText = "";
                                description = "";
                                selectedWeapon = null;
                            }
                            // The marker aims 8 px inside the slot's lower right corner.
                            setTrackTarget((currentRow[1] + currentRow[3]) - 8, (currentRow[2] + currentRow[4]) - 8);
                            break;
                        }
                        case -2:
                            KeyState.reset();
                            result = 1;
                            break;
                        case -1:
                            KeyState.reset();
                            if (selectedWeapon != null) {
                                // 99 owned is the cap: the purchase is refused and the "已达持有上限99"
                                // message shows.
                                if (GameData.countItem(selectedWeapon.index) >= 99) {
                                    maxedOut = true;
                                    messageTick = 0;
                                    break;
                                }
                                // params[12] is the soul count. An exact match is enough: 50
                                // souls buy a 50-soul item and leave 0.
                                if (PlayerSprite.instance.params[12] >= selectedWeapon.getStat(9)) {
                                    PlayerSprite.instance.params[12] -= selectedWeapon.getStat(9);
                                    // The added item comes fresh from WeaponDef.forIndex by index,
                                    // not from the record shown in the slot.
                                    GameData.addItem(WeaponDef.forIndex(selectedWeapon.index));
                                    purchased = true;
                                    message = "获得一个" + selectedWeapon.name;
                                    messageTick = 0;
                                    break;
                                }
                                // With too few souls nothing is spent and the "魂不足" message shows.
                                purchaseFailed = true;
                                messageTick = 0;
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;

            case 20:
                result = handleDetailSelect();
                break;

            case 21:
                result = handleItemSelect();
                break;

            default:
                result = -1;
                break;
        }

        return result;
    }

    /**
     * Packs three byte-sized fields into one frame id, for example pack(1, 4, 2) = 0x010402.
     * drawIcon splits the id back into frameParts[a][b][c]. Each field must stay within 0-255.
     * Adding n to an id steps the low byte, so base + i works only while c + i stays below 256.
     */
    private static int pack(int a, int b, int c) {
        return (a << 16) | (b << 8) | c;
    }

    /**
     * Draws text wrapped to the box with its lines moved down by scrollY, and returns the height
     * the lines take; see wrapText.
     */
    public static int drawTextBlock(GraphicsCanvas graphics, String text, int scrollY, int x, int y, int width, int height) {
        return wrapText(graphics, text, scrollY, x, y, width, height);
    }

    /**
     * Same as drawTextBlock, with the box taken from a layout row {?, x, y, w, h}.
     */
    private static int drawTextInBox(GraphicsCanvas graphics, String text, int scrollY, int[] row) {
        return drawTextBlock(graphics, text, scrollY, row[1], row[2], row[3], row[4]);
    }

    private static int drawString(GraphicsCanvas graphics, String text, int[] row) {
        return wrapText(graphics, text, 0, row[1], row[2], row[3], row[4]);
    }

    /**
     * Total entries in a paged cursor: full pages times items per page plus the last page. 3 pages
     * of 4 with 2 on the last give 2 * 4 + 2 = 10, and 0 pages give 0.
     */
    private static int cursorCount(byte[] cursor) {
        return cursor[2] == 0 ? 0 : (cursor[2] - 1) * cursor[3] + cursor[4];
    }

    /**
     * Moves an int cursor on a grid and returns -3 when an arrow was pressed, 0 when none was, -1
     * for confirm and -2 for back. With 4 per row and the window at 0 spanning 8, down from 5
     * gives 9, past the window. With 10 items the window then moves to 4; with 8 items the index
     * stays 5.
     */
    private static final int moveSelection(int[] cursor) {
        int result = -3;
        int index = cursor[0];
        if (KeyState.isPressed(Game.KEY_UP)) {
            index -= cursor[4]; // 上：移动一整行（cursor[4] = 每行项数）
        } else if (KeyState.isPressed(Game.KEY_DOWN)) {
            index += cursor[4]; // 下：移动一整行
        } else if (KeyState.isPressed(Game.KEY_LEFT)) {
            index--; // 左：向前移动一项
        } else if (KeyState.isPressed(Game.KEY_RIGHT)) {
            index++; // 右：向后移动一项
        } else {
            result = 0;
        }

        // 将位置限制在可见窗口 [cursor[5], cursor[5] + cursor[2] - 1] 内
        if (index < cursor[5]) {
            if (index < 0) {
                // 超出列表开头：保持原位置
                index = cursor[0];
            } else {
                // 在可见窗口上方：窗口上移一行
                cursor[5] -= cursor[4];
            }
        } else if (index > cursor[5] + cursor[2] - 1) {
            if (index > cursor[1] - 1) {
                // 超出列表末尾：保持原位置
                index = cursor[0];
            } else {
                // 在可见窗口下方：窗口下移一行
                cursor[5] += cursor[4];
            }
        }
        cursor[0] = index;
        // The masks 16512 and 4096 count as confirm and 40960 as back, as in moveCursor. They are
        // checked after the move, so they override an arrow pressed in the same frame.
        if (KeyState.isPressed(16512) || KeyState.isPressed(4096)) {
            result = -1;
        } else if (KeyState.isPressed(40960)) {
            result = -2;
        }
        return result;
    }

    /**
     * Opens a page, or, when the page is already on the stack, cuts the stack back to it; the
     * pages above are dropped without onExit. Either way onEnter runs, so the page's rows and
     * cursors are set up again. With stack [2, 18], pushPage(2) leaves [2] with previousState -1.
     */
    public static void pushPage(int index) {
        boolean duplicate = false;
        int i = 0;
        while (i <= stateTop) {
            if (stateStack[i] != index) {
                i++;
                continue;
            }
            duplicate = true;
            stateTop = i;
            currentState = stateStack[stateTop];
            if (stateTop > 0) {
                previousState = stateStack[stateTop - 1];
            } else {
                previousState = -1;
            }
            break;
        }

        if (!duplicate) {
            previousState = currentState;
            currentState = index;
            stateTop++;
            stateStack[stateTop] = currentState;
        }
        onEnter(currentState);
    }

    /**
     * Aims the marker at a point and sets a step of length 30 toward it from where the marker is
     * now. Handlers call it every frame, so the heading is re-measured from the current position.
     * When the marker already sits on the point, target and step are left as they were.
     */
    private static void setTrackTarget(int aimX, int aimY) {
        if (trackX != aimX || trackY != aimY) {
            targetX = aimX;
            targetY = aimY;
            angle = MathUtil.angle(targetX - trackX, targetY - trackY);
            stepX = MathUtil.projectX(30, angle);
            stepY = MathUtil.projectY(30, angle);
        }
    }

    /**
     * Loads menu.bin: the design size, the bitmaps (a count and the PNG names), the sprite defs,
     * frameParts (a count, then per group a DataRecord.readStats table), the page layouts (a
     * DataRecord.readStats table of rows per page, moved so the design is centred on the screen)
     * and the shop's item indexes.
     */
    public static void load() {
        try {
            // On any failure the stack trace is printed; fields read so far keep their new values
            // and the rest keep their old ones.
            DataInputStream dis = new DataInputStream(Game.openResource("menu.bin"));
            int width = dis.readShort();
            int height = dis.readShort();
            bitmaps = new BitmapImage[dis.readShort()];
            for (int i = 0; i < bitmaps.length; i++) {
                bitmaps[i] = BitmapImage.fromStream(Game.openResource(dis.readUTF()));
            }
            spriteDefs = new short[dis.readShort()][];
            for (int i = 0; i < spriteDefs.length; i++) {
                spriteDefs[i] = MathUtil.readShorts(dis);
            }
            frameParts = new short[dis.readShort()][][][];
            for (int i = 0; i < frameParts.length; i++) {
                frameParts[i] = DataRecord.readStats(dis);
            }
            screenSize[3] = Display.screenWidth;
            screenSize[4] = Display.screenHeight;
            // Offsets that centre the design on the screen. A 240-wide screen and a 176-wide
            // design give x = 32, and a design larger than the screen gives a negative offset.
            int x = (Display.screenWidth - width) / 2;
            int y = (Display.screenHeight - height) / 2;
            panelRect = new int[]{0, x, y, width, height};
            short[][][] pages = DataRecord.readStats(dis);
            layouts = new int[pages.length][][];
            for (int i = 0; i < pages.length; i++) {
                layouts[i] = new int[pages[i].length][];
                for (int j = 0; j < pages[i].length; j++) {
                    short[] row = pages[i][j];
                    // Only x and y move; row[0], the width and the height are copied as read.
                    layouts[i][j] = new int[]{row[0], row[1] + x, row[2] + y, row[3], row[4]};
                }
            }
            shopItems = MathUtil.readShorts(dis);
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** @return the open page (the top state), or -1 when no page is open */
    public static int getPage() {
        return stateTop >= 0 ? currentState : -1;
    }

    public static void setPlayer(PlayerSprite playerSprite) {
        player = playerSprite;
    }

    /**
     * Draws the stacked pages from the bottom up so the top page covers the rest. Then, while
     * tracking, it draws the marker trail and makes one move of the marker.
     */
    public static void render(GraphicsCanvas graphics) {
        for (int i = 0; i <= stateTop; i++) {
            renderScreen(graphics, stateStack[i]);
        }
        if (tracking) {
            // Oldest point first, so the newest (TRAIL_BASE + 0) lands on top.
            for (int i = trailPoints.length - 1; i >= 0; i--) {
                drawIcon(graphics, TRAIL_BASE + i, trailPoints[i][0], trailPoints[i][1]);
            }
            // Farther than 30 away the marker moves one step; within 30 it snaps to the target.
            // From 70 away it moves about 30, then 30, then snaps the last 10.
            int distance = MathUtil.distance(targetX - trackX, targetY - trackY);
            if (distance > 0) {
                if (distance <= 30) {
                    trackX = targetX;
                    trackY = targetY;
                } else {
                    trackX += stepX;
                    trackY += stepY;
                }
            }
            // Each point takes the previous one's place, so the trail shows the last three
            // positions. The point drawn this frame lags the move by one frame.
            for (int i = trailPoints.length - 1; i >= 0; i--) {
                if ((i - 1) >= 0) {
                    trailPoints[i][0] = trailPoints[i - 1][0];
                    trailPoints[i][1] = trailPoints[i - 1][1];
                }
            }
            trailPoints[0][0] = trackX;
            trailPoints[0][1] = trackY;
        }
    }

    /**
     * Draws a frame centred on the whole screen.
     */
    public static final void drawMarker(GraphicsCanvas graphics2D, int frame) {
        drawCellAt(graphics2D, frame);
    }

    /**
     * Splits the frame id into its three bytes and walks that leaf of frameParts three shorts at a
     * time. Each part is drawn centred on (x, y) plus the part's offset and offsetX/offsetY. A
     * sprite def whose bitmap index is negative draws nothing, but its x and y are still skipped.
     */
    private static void drawIcon(GraphicsCanvas graphics, int frame, int offsetX, int offsetY) {
        short[] packedParts = frameParts[frame >> 16 & 0xff][frame >> 8 & 0xff][frame >> 0 & 0xff];
        int partX, partY;

        int partCount = packedParts.length;
        int i = 0;
        while (i < partCount) {
            short defIndex = packedParts[i++];
            short[] spriteDef = spriteDefs[defIndex];
            if (spriteDef[0] < 0) {
                i += 2;
                continue;
            }

            // A def of five shorts has no transform and is drawn with 0.
            short spriteTransform = spriteDef.length > 5 ? spriteDef[5]
                    : 0;
            partX = packedParts[i++];
            partY = packedParts[i++];

            BitmapImage bitmap = bitmaps[spriteDef[0]];
            // Subtracting half the width and height centres the region: a 16 x 10 region at part
            // point (50, 40) has its top left at (42, 35).
            Game.drawRegion(graphics, bitmap, spriteDef[1], spriteDef[2], spriteDef[3],
                    spriteDef[4],
                    partX + offsetX - (spriteDef[3] >> 1) + MenuScreen.offsetX,
                    MenuScreen.offsetY + (partY + offsetY - (spriteDef[4] >> 1)),
                    spriteTransform);
        }
    }

    /**
     * Fills a black rectangle and puts the previous colour back, so callers keep their text
     * colour.
     */
    private static void drawRect(GraphicsCanvas graphics, int x, int y, int width, int height) {
        int lastColor = graphics.getColor();
        graphics.setColor(0);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(lastColor);
    }

    /**
     * Draws a frame centred on a layout row {?, x, y, w, h}.
     */
    private static void drawAt(GraphicsCanvas graphics, int frame, int[] row) {
        drawIcon(graphics, frame, row[1] + (row[3] >> 1), row[2] + (row[4] >> 1));
    }

    /**
     * Draws text with the bitmap digit font: each character in glyphChars becomes frame
     * GLYPH_SET_mode + its position, and anything else is drawn with the canvas font in red. Every
     * character, font-drawn ones too, advances x by the glyph width of the mode, so "12/30" in
     * mode 8 is 5 * 6 = 30 px wide.
     */
    public static final void drawText(GraphicsCanvas canvas, String text, int x, int y, int mode) {
        int len = text.length();
        for (int i = 0; i < len; i++) {
            char ch = text.charAt(i);
            int frameIndex = -1;

            for (int k = 0; k < glyphChars.length; k++) {
                if (ch == glyphChars[k]) {
                    switch (mode) {
                        case 0:
                            frameIndex = GLYPH_SET_0 + k;
                            break;
                        case 1:
                            frameIndex = GLYPH_SET_1 + k;
                            break;
                        case 2:
                            frameIndex = GLYPH_SET_2 + k;
                            break;
                        case 3:
                            frameIndex = GLYPH_SET_3 + k;
                            break;
                        case 4:
                            frameIndex = GLYPH_SET_4 + k;
                            break;
                        case 5:
                            frameIndex = GLYPH_SET_5 + k;
                            break;
                        case 6:
                            frameIndex = GLYPH_SET_6 + k;
                            break;
                        case 7:
                            frameIndex = GLYPH_SET_7 + k;
                            break;
                        case 8:
                            frameIndex = GLYPH_SET_8 + k;
                            break;
                        default:
                            break;
                    }
                }
            }

            if (frameIndex >= 0) {
                drawIcon(canvas, frameIndex, x, y);
            } else {
                canvas.setColor(0x00FF0000);
                canvas.drawChar(ch, x, y, 0x11);
            }

            x += glyphSizes[mode][0];
        }
    }

    /**
     * Centres the glyph text in the row both ways, then align 1 moves it to the left edge of
     * currentRow and align 2 to its right edge. With row x 100, width 60 and "250" in mode 8, the
     * text is 18 wide and starts at x 121.
     */
    private static void drawLabel(GraphicsCanvas graphics, String text, int[] row, int mode, int align) {
        int len = text.length();
        int y = row[2] + (row[4] - glyphSizes[mode][1]) / 2;
        int x = row[1] + (row[3] - glyphSizes[mode][0] * len) / 2;
        switch (align) {
            case 1:
                x = currentRow[1];
                break;

            case 2:
                x = (currentRow[1] + currentRow[3]) - len * glyphSizes[mode][0];
                break;

            default:
                break;
        }

        drawText(graphics, text, x, y, mode);
    }

    /**
     * Draws the visible page: slot j shows entry perPage * page + cursor[8] + j, and drawing stops
     * at the first entry past the count. Only slot cursor[0] gets the frame and the selection
     * colour, and other slots are drawn black. Text is centred horizontally in its bound and
     * vertically by the font height.
     */
    private static void drawList(GraphicsCanvas g,
                                 byte[] cursor,     // 光标状态
                                 String[] names,    // 各项文字
                                 int[][] bounds,    // 各可见项的矩形
                                 int selFrame,      // 选中项背景帧，-1=不绘制
                                 int selNameColor)  // 选中项文字颜色，-1=不设置
    {
        if (cursor[2] > 0) {
            byte pageIdx = cursor[1];
            byte perPage = cursor[3];
            g.setColor(Display.listColor);
            for (int j = 0; j < cursor[3]; j++) {
                int nameIdx = perPage * pageIdx + cursor[8] + j;
                if (nameIdx >= cursorCount(cursor)) {
                    return;
                }
                if (j == cursor[0]) {
                    if (selFrame != -1) {
                        drawAt(g, selFrame, bounds[j]);
                    }
                    if (selNameColor != -1) {
                        g.setColor(selNameColor);
                    }
                } else {
                    g.setColor(0);
                }
                int textY = bounds[j][2]
                        + (bounds[j][4] - g.getFont().getHeight()) / 2;
                int drawX = bounds[j][1] + (bounds[j][3] / 2);
                g.drawString(names[nameIdx], drawX, textY, 17);
            }
        }
    }

    /**
     * Rebuilds a byte list cursor for total items, then steps forward to the old position, clamped
     * to the last item. A cursor at index 7 lands on 4 once the list shrinks to 5. Entries 5 and 6
     * survive the rebuild. The page count is stored in a byte, so total / perPage must stay below
     * 128.
     */
    private static void initCursor(byte[] cursor, int total) {
        // The old index must be read before the page bytes are cleared below.
        int index = cursorIndex(cursor);
        byte perPage = cursor[3];
        byte savedRows = cursor[5];
        byte spacing = cursor[6];

        cursor[0] = 0;
        cursor[8] = 0;
        cursor[1] = 0;
        // cursor[3] must be set and non-zero before the call. 10 items at 4 a page give 3 pages
        // with 2 on the last; 0 items give 0 pages, and the restore loop does not run.
        cursor[2] = (byte) (total / perPage);  // 总页数
        if (total % perPage != 0) {
            cursor[2]++;                     // 有余数时多一页
        }
        cursor[3] = perPage;
        cursor[4] = (byte) (total % perPage);  // 最后一页项数
        if (total != 0 && total % perPage == 0) { // 恰好整除时最后一页为满页
            cursor[4] = cursor[3];
        }
        cursor[5] = savedRows;
        cursor[6] = spacing;
        cursor[7] = 1;
        // 尽量恢复原来的光标位置
        for (int i = 0; i < index && i < cursorCount(cursor) - 1; i++) {
            advanceCursor(cursor);
        }
    }

    /**
     * Splits text into lines that fit the width and draws each, clipped to the box, at its line
     * position plus scrollY; it returns the height of all lines. A '&' ends a line and is not
     * drawn, and a character that overflows starts the next line. With a 12 px font three lines
     * return 3 * 13 = 39, empty text returns 0, and the clip is left at the full screen.
     */
    private static int wrapText(GraphicsCanvas graphics, String text, int scrollY, int x, int y, int width, int height) {
        String line = null;
        int lineWidth = 0;
        int start = 0;
        int bottom = 0;
        int lineY = y;
        for (int i = 0; i < text.length(); i++) {
            lineWidth += graphics.getFont().charWidth(text.charAt(i));
            if (text.charAt(i) == '&') {
                // '&' 为强制换行
                line = text.substring(start, i - 1 + 1);
                lineWidth = 0;
                start = i + 1;
            } else if (lineWidth > width) {
                // Stepping back one makes the loop read the overflowing character again, as the
                // first of the new line, with lineWidth counted from 0.
                i--;
                line = text.substring(start, i + 1);
                lineWidth = 0;
                start = i + 1;
            } else if (i == text.length() - 1) {
                line = text.substring(start, i + 1);
                lineWidth = 0;
            }
            if (line != null) {
                graphics.setClip(x, y, width, height);
                graphics.drawString(line, x, lineY + scrollY, 20);
                // Each line sits the font height plus 1 px below the one before.
                bottom = graphics.getFont().getHeight() + 1 + lineY;
                graphics.setClip(0, 0, Display.screenWidth, Display.screenHeight);
                line = null;
                lineY = bottom;
            }
        }
        return bottom - y;
    }

    /**
     * Moves a paged byte cursor: down advances it, up steps back with wrap to the end, and both
     * return -3 even when there are no entries. Confirm (16512 or 4096) gives -1 and back (40960)
     * gives -2, but only when no arrow is pressed, since the arrows are checked first.
     */
    private static int moveCursor(byte[] cursor) {
        int result;
        if (KeyState.isPressed(Game.KEY_DOWN)) {
            advanceCursor(cursor);
            result = -3;
        } else if (KeyState.isPressed(Game.KEY_UP)) {
            if (cursor[2] > 0) {
                cursor[0]--;
                // Stepping back from entry 0 wraps to the last entry. With 10 entries at 4 a page
                // this sets page 2, slot 3 and offset 10 - 1 - 8 - 3 = -2, so cursorIndex is 8 + 3
                // - 2 = 9.
                if (cursorIndex(cursor) < 0) {
                    // 回绕到最后一页
                    cursor[1] = (byte) (cursor[2] - 1);
                    if (cursor[2] == 1) {
                        // 只有一页：选中最后一项
                        cursor[0] = (byte) ((cursor[1] == cursor[2] - 1 ? cursor[4] : cursor[3]) - 1);
                        cursor[8] = 0;
                    } else {
                        cursor[0] = (byte) (cursor[3] - 1);
                        cursor[8] = (byte) (cursorCount(cursor) - 1 - cursor[3] * cursor[1] - cursor[0]);
                    }
                } else if (cursor[0] < 0) {
                    cursor[0]++;
                    cursor[8]--;
                    if (cursor[8] <= -cursor[3]) {
                        cursor[1]--;
                        cursor[8] = 0;
                    }
                }
            }
            result = -3;
        } else if (KeyState.isPressed(16512)
                || KeyState.isPressed(4096)) {
            result = -1;
        } else if (KeyState.isPressed(40960)) {
            result = -2;
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * Closes the top page and calls onExit for it, with previousState holding the closed page. On
     * an empty stack, stateTop is held at -1 and currentState becomes -1.
     */
    public static void popState() {
        previousState = currentState;
        stateTop--;
        if (stateTop >= 0) {
            currentState = stateStack[stateTop];
        } else {
            currentState = -1;

            if (stateTop < -1) {
                stateTop = -1;
            }
        }

        onExit(previousState);
    }

    /**
     * Fills the rows and lists of an entered page, mirroring onExit, and starts its cursor on
     * the first entry. The status page opens on its first tab, enters that tab's page and aims the
     * marker at the tab. The option and yes/no states reset their cursors too.
     */
    private static void onEnter(int state) {
        switch (state) {
            case 2:
                statusRows = layouts[0];
                resetCursorBuf(menuCursor, submenuMap.length);
                tracking = true;
                // resetCursorBuf put the tab at 0, so this enters the page of the first tab's type
                // (submenuMap[0] is 4, page 14).
                onEnter(subPages[submenuMap[menuCursor[0]]]);
                currentRow = statusRows[menuCursor[0] + 1];
                setTrackTarget((currentRow[1] + currentRow[3]) - 2, (currentRow[2] + currentRow[4]) - 2);
                break;
            case 14:
                statsRows = layouts[1];
                break;
            case 15:
                charRows = layouts[2];
                characterDefs = GameData.getCharacters();
                // Four cards a row, all of them visible.
                cardCursor[1] = cardCursor[2] = characterDefs.length;
                cardCursor[4] = 4;
                cardCursor[0] = cardCursor[5] = 0;
                // characterDefs must have at least one entry, since entry 0 is read here.
                nameText = characterDefs[0] == null ? "尚未获得" : characterDefs[0].name;
                description = characterDefs[0] == null ? "" : characterDefs[0].description;
                textScroll = 0;
                break;
            case 17:
                skillRows = layouts[3];
                skillTree = GameData.skillTree;
                skillIndex = 0;
                updateSkillText();
                break;
            case 18: {
                shopRows = layouts[7];
                // One record per shop index, built afresh on each entry.
                records = new DataRecord[shopItems.length];
                for (int i = 0; i < records.length; i++) {
                    records[i] = WeaponDef.forIndex(shopItems[i]);
                }
                // Slots shopRows[1..8], four a row.
                shopCursor[1] = records.length;
                shopCursor[2] = 8;
                shopCursor[4] = 4;
                shopCursor[0] = shopCursor[5] = 0;
                selectedWeapon = records.length > 0 ? (WeaponDef) records[0] : null;
                nameText = selectedWeapon == null ? "" : selectedWeapon.name;
                description = selectedWeapon == null ? "" : selectedWeapon.description;
                tracking = true;
                currentRow = shopRows[1];
                // The marker starts 8 px inside the first slot's lower right corner.
                setTrackTarget((currentRow[1] + currentRow[3]) - 8, (currentRow[2] + currentRow[4]) - 8);
                break;
            }
            case 20: {
                // What the player wears: main and off item, then the filled equipment slots, at
                // most the four boxes of useRows.
                useRows = layouts[6];
                listLabels = new String[4];
                detailHints = new String[4];
                int count = 0;
                // player must be set. Index 0 is the main item, 1 the off item, and from 2 on the
                // index maps to itemSlots[i - 2]; the loop stops once four boxes are filled.
                for (int i = 0; i < player.itemSlots.length + 2 && count < 4; i++) {
                    WeaponDef worn = i == 0 ? player.mainItem : i == 1 ? player.offItem : player.itemSlots[i - 2];
                    if (worn != null) {
                        listLabels[count] = (i == 0 ? "主手：" : i == 1 ? "副手：" : "装备：") + worn.name;
                        detailHints[count++] = worn.description;
                    }
                }
                detailCursor[3] = 4;
                // Zeroing the position first makes initCursor's restore loop run zero times, so
                // the list opens on its first entry.
                detailCursor[0] = detailCursor[1] = detailCursor[8] = 0;
                initCursor(detailCursor, count);
                break;
            }
            case 21:
                itemRows = layouts[4];
                confirmRows = layouts[5];
                // Labels read "namexN", with N the item's count.
                quantityLabels = new String[(weaponList = GameData.toArray()).length];
                itemValueLabels = new String[weaponList.length];
                for (int i = 0; i < weaponList.length; i++) {
                    quantityLabels[i] = weaponList[i].name + "x" + weaponList[i].count;
                    itemValueLabels[i] = String.valueOf(weaponList[i].getStat(7));
                }
                itemCursor[3] = 4;
                // As with the equipment list, zeroing the position opens the item list on its
                // first entry.
                itemCursor[0] = itemCursor[1] = itemCursor[8] = 0;
                initCursor(itemCursor, weaponList.length);
                resetCursorBuf(confirmCursor, confirmOptions.length);
                confirmCursor[2] = 1;
                confirmOpen = false;
                description = weaponList.length > 0 ? weaponList[0].description : "";
                break;
            case 5:
                resetCursorBuf(optionCursor, optionMap.length);
                optionCursor[0] = 0;
                cursorPos = 0;
                break;
            case 13:
                resetCursorBuf(yesNoState, 2);
                break;
            default:
                break;
        }
    }

    /**
     * Draws one card per characterDefs entry in rows 1 and on, the name in row 13 and the
     * description in row 14. The description scrolls up 2 px each frame.
     */
    private static void renderCards(GraphicsCanvas graphics) {
        drawAt(graphics, CARD_PANEL, panelRect);
        rows = charRows;
        for (int i = 0; i < characterDefs.length; i++) {
            currentRow = rows[i + 1];

            if (characterDefs[i] == null) {
                drawAt(graphics, CARD_ICON_BASE + i * 2 + 1, currentRow);
            } else {
                drawAt(graphics, CARD_ICON_BASE + i * 2, currentRow);
            }
        }

        currentRow = rows[13];
        MathUtil.drawShadowText(graphics, nameText, currentRow[3] / 2 + currentRow[1],
                (currentRow[4] - graphics.getFont().getHeight()) / 2 + currentRow[2], 0xFFFFFF, 0);
        currentRow = rows[14];
        graphics.setColor(0x00FFFFFF);
        int textHeight = drawTextInBox(graphics, description, textScroll, currentRow);
        // 描述文字向上滚动，滚出后从底部重新开始
        textScroll -= 2;
        // Once the text is 10 px above the box it restarts at the box bottom. With 40 px of text
        // and a start at 0, the reset comes on the 26th frame, when the offset reaches -52.
        if (textScroll < -textHeight - 10) {
            textScroll = currentRow[4];
        }
    }

    private static void drawCellAt(GraphicsCanvas graphics, int frame) {
        drawAt(graphics, frame, screenSize);
    }

    /**
     * Sets up a handleCursorInput cursor; only bytes 0 to 2 are touched.
     */
    private static void resetCursorBuf(byte[] cursor, int count) {
        cursor[0] = 0;              // 光标
        cursor[1] = (byte) count;   // 选项数
        cursor[2] = 0;              // 0 = 左右切换，1 = 上下切换
    }

    /**
     * Moves a paged cursor one entry forward, and past the last entry goes back to entry 0. At the
     * last slot of a page the slot stays and the line offset rises instead; when the offset would
     * turn positive, the next page is shown with offset 1 - perPage, so the index keeps counting.
     * With 4 a page, slot 3 on page 0 (index 3) goes to page 1, slot 3, offset -3, which is index
     * 4.
     */
    private static final int advanceCursor(byte[] cursor) {
        if (cursor[2] > 0) {
            cursor[0]++;
            if (cursorIndex(cursor) > cursorCount(cursor) - 1) {
                // 超出末尾：回到开头
                cursor[0] = 0;
                cursor[1] = 0;
                cursor[8] = 0;
            } else if (cursor[0] > cursor[3] - 1) {
                cursor[0] = (byte) (cursor[3] - 1);
                cursor[8]++;
                if (cursor[8] > 0) {
                    cursor[1]++;
                    cursor[8] = (byte) (-cursor[3] + 1);
                }
            }
        }
        return 0;
    }

    /**
     * Closes every page from the top down, each with its onExit.
     */
    public static void popAll() {
        while (stateTop >= 0) {
            popState();
        }
    }

    /**
     * Drops the row table of a closed page. Closing the item list also drops the confirm popup
     * rows. Closing the status page or the shop hides the marker.
     */
    private static void onExit(int state) {
        switch (state) {
            case 2:
                statusRows = null;
                tracking = false;
                break;
            case 18:
                tracking = false;
                break;
            case 14:
                statsRows = null;
                break;
            case 15:
                charRows = null;
                break;
            case 17:
                skillRows = null;
                break;
            case 20:
                useRows = null;
                break;
            case 21:
                itemRows = null;
                confirmRows = null;
                break;
            default:
                break;
        }
    }

    /**
     * Item page: rows 1-4 hold the list, 5 the scroll track and 6 the description, with the
     * confirm popup drawn over them when open. The thumb is the SCROLL_THUMB frame clipped to a
     * slice of height track / count at offset index * track / count. A track of 80 with 10 entries
     * at index 9 shows the 8 px slice at 72.
     */
    private static void renderItemList(GraphicsCanvas graphics) {
        drawAt(graphics, ITEM_PANEL, panelRect);
        rows = itemRows;
        int[][] bounds = {rows[1], rows[2], rows[3], rows[4]};
        drawList(graphics, itemCursor, quantityLabels, bounds, ITEM_PANEL + 1, 0);

        currentRow = rows[5];
        if (cursorCount(itemCursor) > 0) {
            // 滚动条滑块
            int scrollX = currentRow[1];
            int scrollY = currentRow[2];
            if (cursorCount(itemCursor) == 1) {
                scrollY += 0;
            } else {
                scrollY += cursorIndex(itemCursor) * currentRow[4]
                        / cursorCount(itemCursor);
            }
            graphics.setClip(scrollX, scrollY, currentRow[3],
                    currentRow[4] / cursorCount(itemCursor));
            drawAt(graphics, SCROLL_THUMB, currentRow);
            graphics.setClip(0, 0, Display.screenWidth, Display.screenHeight);

            currentRow = rows[6];
            graphics.setColor(0);
            drawTextInBox(graphics, description, 0, currentRow);

            if (confirmOpen) {
                drawAt(graphics, CONFIRM_PANEL, panelRect);
                rows = confirmRows;
                for (int i = 0; i < confirmOptions.length; i++) {
                    currentRow = rows[i];
                    if (i == confirmCursor[0]) {
                        graphics.setColor(0xFF0000);
                    } else {
                        graphics.setColor(0xFFFFFF);
                    }
                    graphics.drawString(confirmOptions[i], currentRow[1] + currentRow[3] / 2, currentRow[2]
                            + (currentRow[4] - graphics.getFont().getHeight()) / 2,
                            17);
                }
            }
        }
        // Shown also when the used item was the last one; clearing it gives the keys back.
        if (messageShown) {
            drawMessage(graphics, "使用了" + usedName);
            // messageTick starts at 0, so the message stays for MESSAGE_FRAMES renders and clears
            // on the last one.
            messageShown = ++messageTick < MESSAGE_FRAMES;
        }
    }

    /** A result message across the middle of the screen: yellow text on a black band. */
    private static void drawMessage(GraphicsCanvas graphics, String text) {
        int height = graphics.getFont().getHeight() + 12;
        drawRect(graphics, 0, Display.halfHeight - height / 2, Display.screenWidth, height);
        MathUtil.drawShadowText(graphics, text, Display.halfWidth, Display.halfHeight - height / 2 + 6, 0xFFFF00, 0);
    }

    /**
     * Draws one page by its number. The status page draws its background for the selected tab,
     * then the tab icons, then the page of that tab's type through a nested call, and last rows 6
     * and 7 of its own table.
     */
    private static void renderScreen(GraphicsCanvas graphics, int index) {
        switch (index) {
            case 2:
                drawCellAt(graphics, STATUS_TAB_BASE + menuCursor[0]);
                rows = statusRows;
                for (int i = 0; i < submenuMap.length; i++) {
                    currentRow = rows[i + 1];
                    drawAt(graphics, TAB_ICON_BASE + i, currentRow);
                }

                switch (submenuMap[menuCursor[0]]) {
                    case 0:
                        renderScreen(graphics, 17);
                        break;
                    case 1:
                        renderScreen(graphics, 15);
                        break;
                    case 2:
                        renderScreen(graphics, 21);
                        break;
                    case 3:
                        renderScreen(graphics, 20);
                        break;
                    case 4:
                        renderScreen(graphics, 14);
                        break;
                    default:
                        break;
                }

                // The nested call points rows at the embedded page's table, so it is set back to
                // statusRows here.
                currentRow = (rows = statusRows)[6];
                drawAt(graphics, FRAME_1_14_0, currentRow);
                currentRow = rows[7];
                drawAt(graphics, FRAME_1_14_1, currentRow);
                break;

            // Each bar draws "value/max" and then covers the unfilled right part in black. A 100
            // px bar with params[2] at 30 of params[1] at 120 keeps 25 px and covers 75.
            // params[1], params[3] and params[11] - params[15] must not be 0.
            case 14: {
                drawAt(graphics, STATS_PANEL, panelRect);
                currentRow = (rows = statsRows)[1];
                drawLabel(graphics, player.params[2] + "/" + player.params[1],
                        currentRow, 8, 0);
                // 数值条：遮住未填充的部分
                int scaledWidth = (currentRow = rows[2])[3] * player.params[2] / player.params[1];
                drawRect(graphics, currentRow[1] + scaledWidth, currentRow[2],
                        currentRow[3] - scaledWidth, currentRow[4]);
                currentRow = rows[3];
                drawLabel(graphics, player.params[4] + "/" + player.params[3],
                        currentRow, 8, 0);
                scaledWidth = (currentRow = rows[4])[3] * player.params[4]
                        / player.params[3];
                drawRect(graphics, currentRow[1] + scaledWidth, currentRow[2],
                        currentRow[3] - scaledWidth, currentRow[4]);
                currentRow = rows[5];
                // This bar is measured from params[15]: a value of 250 with base 200 and max
                // 300 shows 50/100, half full.
                drawLabel(graphics, (player.params[10] - player.params[15]) + "/"
                        + (player.params[11] - player.params[15]), currentRow, 8, 0);
                scaledWidth = (currentRow = rows[6])[3] * (player.params[10] - player.params[15])
                        / (player.params[11] - player.params[15]);
                drawRect(graphics, currentRow[1] + scaledWidth, currentRow[2],
                        currentRow[3] - scaledWidth, currentRow[4]);
                // Rows 7 to 11 show params[5] to params[9] as plain numbers.
                currentRow = rows[7];
                drawLabel(graphics, player.params[5] + "", currentRow, 8, 0);
                currentRow = rows[8];
                drawLabel(graphics, player.params[6] + "", currentRow, 8, 0);
                currentRow = rows[9];
                drawLabel(graphics, player.params[7] + "", currentRow, 8, 0);
                currentRow = rows[10];
                drawLabel(graphics, player.params[8] + "", currentRow, 8, 0);
                currentRow = rows[11];
                drawLabel(graphics, player.params[9] + "", currentRow, 8, 0);
                break;
            }

            case 15:
                renderCards(graphics);
                break;

            case 17:
                renderSkills(graphics);
                break;

            case 18:
                renderShop(graphics);
                break;

            // Equipment page, laid out like the item page without the popup. The selected entry is
            // drawn red instead of getting a frame, and row 6 shows the hint of the selected
            // entry.
            case 20: {
                drawAt(graphics, DETAIL_PANEL, panelRect);
                rows = useRows;
                int[][] bounds = {rows[1], rows[2], rows[3], rows[4]};
                drawList(graphics, detailCursor, listLabels, bounds, -1, 0xFF0000);

                currentRow = rows[5];
                if (cursorCount(detailCursor) > 0) {
                    int scrollX = currentRow[1];
                    int scrollY = currentRow[2];
                    if (cursorCount(detailCursor) == 1) {
                        scrollY += 0;
                    } else {
                        scrollY += cursorIndex(detailCursor)
                                * currentRow[4] / cursorCount(detailCursor);
                    }
                    graphics.setClip(scrollX, scrollY, currentRow[3],
                            currentRow[4] / cursorCount(detailCursor));
                    drawAt(graphics, SCROLL_THUMB, currentRow);
                    graphics.setClip(0, 0, Display.screenWidth, Display.screenHeight);

                    if (detailHints.length > 0) {
                        graphics.setColor(0);
                        currentRow = rows[6];
                        drawString(graphics, detailHints[cursorIndex(detailCursor)], currentRow);
                    }
                }
                break;
            }

            case 21:
                renderItemList(graphics);
                break;

            default:
                break;
        }
    }

    /** 光标在整个列表中的位置 */
    private static int cursorIndex(byte[] cursor) {
        // Page 1, 4 a page, slot 3 and offset -2 give 4 + 3 - 2 = 5.
        return cursor[1] * cursor[3] + cursor[0] + cursor[8];
    }

    /**
     * Sets screenSlot and pageSlot only; the page stack is left as it is.
     */
    public static void reset() {
        screenSlot = 2;
        pageSlot = 0;
    }

    /**
     * Shop page: row 0 holds the soul count, rows 1-8 the slots, 9 the name, 10 the cost, 11 the
     * description, 12 the owned count and 13-14 two fixed frames.
     */
    private static void renderShop(GraphicsCanvas graphics) {
        rows = shopRows;
        drawCellAt(graphics, SHOP_PANEL);
        currentRow = rows[0];
        drawLabel(graphics, String.valueOf(PlayerSprite.instance.params[12]), currentRow, 7, 0);
        currentRow = rows[9];
        MathUtil.drawShadowText(graphics, nameText, currentRow[3] / 2 + currentRow[1],
                currentRow[2] + currentRow[4] / 2 - graphics.getFont().getHeight() / 2, 0xFFFFFF, 0);
        currentRow = rows[10];
        if (selectedWeapon != null) {
            String cost = "需" + selectedWeapon.getStat(9) + "魂";
            MathUtil.drawShadowText(graphics, cost, currentRow[3] / 2 + currentRow[1],
                    currentRow[2] + currentRow[4] / 2 - graphics.getFont().getHeight() / 2, 0xFFFF00, 0);
        }
        currentRow = rows[11];
        graphics.setColor(0);
        drawTextInBox(graphics, description, 0, currentRow);
        currentRow = rows[12];
        if (selectedWeapon != null) {
            int owned = GameData.countItem(selectedWeapon.index);
            // Align 1 starts the count at row 12's left edge; currentRow is row 12 here, as
            // drawLabel requires.
            drawLabel(graphics, String.valueOf(owned), currentRow, 2, 1);
        }
        currentRow = rows[13];
        drawAt(graphics, FRAME_1_14_0, currentRow);
        currentRow = rows[14];
        drawAt(graphics, FRAME_1_14_1, currentRow);
        for (int i = 0; i < records.length; i++) {
            currentRow = rows[i + 1];
            // A slot's icon follows the record's index, so SHOP_ICON_BASE + index must name a
            // frame.
            drawAt(graphics, SHOP_ICON_BASE + records[i].getIndex(), currentRow);
        }
        // A purchase result shows for MESSAGE_FRAMES frames; clearing it gives the keys back.
        if (purchased || purchaseFailed || maxedOut) {
            // When several flags are set, a purchase wins over too few souls, which wins over the
            // cap.
            drawMessage(graphics, purchased ? message : purchaseFailed ? "魂不足" : "已达持有上限99");
            if (++messageTick >= MESSAGE_FRAMES) {
                purchased = purchaseFailed = maxedOut = false;
            }
        }
    }

    /**
     * Card page input: moves cardCursor, re-aims the marker at the card each frame and, on an
     * arrow, loads the card's name and text. The card window equals the card count, so the index
     * stays inside characterDefs. Confirm is consumed and does nothing; back returns 1.
     */
    private static int handleCardSelect() {
        int result = 0;
        int key = moveSelection(cardCursor);
        currentRow = charRows[cardCursor[0] + 1];
        setTrackTarget((currentRow[1] + currentRow[3]) - 2, (currentRow[2] + currentRow[4]) - 2);
        switch (key) {
            case -3:
                KeyState.reset();
                if (characterDefs[cardCursor[0]] == null) {
                    nameText = "尚未获得";
                    description = "";
                    break;
                }
                nameText = characterDefs[cardCursor[0]].name;
                description = characterDefs[cardCursor[0]].description;
                break;
            case -2:
                KeyState.reset();
                result = 1;
                break;
            case -1:
                KeyState.reset();
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Moves a {position, count, mode} cursor: mode 0 uses left and right, mode 1 up and down, and
     * both ends wrap, so left from 0 of 5 gives 4. It returns -3 on a move and 0 otherwise;
     * confirm (16512 only) gives -1 and back gives -2, overriding a move. With a count of 0 only
     * confirm and back are read.
     */
    private static int handleCursorInput(byte[] cursor) {
        int result;
        if (cursor[1] > 0) {
            if (cursor[2] == 0 && KeyState.isPressed(Game.KEY_LEFT) || cursor[2] == 1 && KeyState.isPressed(Game.KEY_UP)) {
                cursor[0] = --cursor[0] < 0 ? (byte) (cursor[1] - 1) : cursor[0];
                result = -3;
            } else {
                result = 0;
            }
            if (cursor[2] == 0 && KeyState.isPressed(Game.KEY_RIGHT) || cursor[2] == 1 && KeyState.isPressed(Game.KEY_DOWN)) {
                cursor[0] = ++cursor[0] > cursor[1] - 1 ? (byte) 0 : cursor[0];
                result = -3;
            }
        } else {
            result = 0;
        }
        if (KeyState.isPressed(16512)) {
            result = -1;
        } else if (KeyState.isPressed(40960)) {
            result = -2;
        }
        return result;
    }

    /**
     * Skill page: rows 1-12 are skill cells (row = skill + 1), 13 the soul count, 14 the name and
     * 15 the description. A cell shows the "on" frame when skillTree has the skill unlocked.
     */
    private static void renderSkills(GraphicsCanvas graphics) {
        drawAt(graphics, SKILL_PANEL, panelRect);
        rows = skillRows;
        for (int i = 1; i <= 12; i++) {
            if (skillTree.isSet(i - 1)) {
                drawAt(graphics, SKILL_ICON_ON, rows[i]);
            } else {
                drawAt(graphics, SKILL_ICON_OFF, rows[i]);
            }
        }
        currentRow = rows[13];
        drawLabel(graphics, String.valueOf(PlayerSprite.instance.params[12]), currentRow, 7, 0);
        currentRow = rows[14];
        MathUtil.drawShadowText(graphics, nameText, currentRow[3] / 2 + currentRow[1],
                (currentRow[4] - graphics.getFont().getHeight()) / 2 + currentRow[2], 0xFFFFFF, 0);
        currentRow = rows[15];
        graphics.setColor(0);
        drawTextInBox(graphics, description, 0, currentRow);
        // An unlock result shows for MESSAGE_FRAMES frames; clearing it gives the keys back.
        if (upgraded || notEnough || prerequisiteMissing) {
            drawMessage(graphics, upgraded ? "技能已解锁" : notEnough ? "魂不足" : "需先解锁前一个技能");
            if (++messageTick >= MESSAGE_FRAMES) {
                upgraded = notEnough = prerequisiteMissing = false;
            }
        }
    }

    /**
     * Item page input in two modes. With the popup open, arrows move the choice and return at
     * once, back closes the popup, and confirm runs the choice. Use applies the item's modifiers,
     * consumes one, rebuilds both label lists and the cursor (clamped to the shorter list) and
     * starts the "使用了" message. With the popup shut, arrows move the list and confirm opens the
     * popup if the list has entries.
     */
    private static int handleItemSelect() {
        int result = 0;
        if (confirmOpen) {
            int key = handleCursorInput(confirmCursor);
            // The popup opens only on a non-empty list, so this index is valid when it is read.
            WeaponDef item = weaponList[cursorIndex(itemCursor)];
            switch (key) {
                case -2:
                    break;
                case -1:
                    switch (confirmCursor[0]) {
                        case 0:
                            // 使用物品并重建列表
                            PlayerSprite.instance.applyModifiers(item);
                            GameData.consumeItem(item.index, 1);
                            quantityLabels = new String[(weaponList = GameData.toArray()).length];
                            itemValueLabels = new String[weaponList.length];
                            for (int i = 0; i < weaponList.length; i++) {
                                quantityLabels[i] = weaponList[i].name + "x" + weaponList[i].count;
                                itemValueLabels[i] = String.valueOf(weaponList[i].getStat(7));
                            }
                            initCursor(itemCursor, weaponList.length);
                            messageShown = true;
                            usedName = item.name;
                            messageTick = 0;
                            break;
                        case 1:
                            GameData.starKeyItem = item;
                            break;
                        case 2:
                            GameData.poundKeyItem = item;
                            confirmOpen = false;
                            return result;
                        default:
                            return result;
                    }
                    break;
                default:
                    return result;
            }
            confirmOpen = false;
        } else if (!messageShown) {
            if (weaponList.length > 0) {
                nameText = weaponList[cursorIndex(itemCursor)].name;
                description = weaponList[cursorIndex(itemCursor)].description;
            } else {
                nameText = "";
                description = "";
            }
            int key = moveCursor(itemCursor);
            currentRow = itemRows[itemCursor[0] + 1];
            setTrackTarget((currentRow[1] + currentRow[3]) - 2, (currentRow[2] + currentRow[4]) - 2);
            switch (key) {
                case -3:
                    KeyState.reset();
                    break;
                case -2:
                    KeyState.reset();
                    result = 1;
                    break;
                case -1:
                    KeyState.reset();
                    if (cursorCount(itemCursor) > 0) {
                        confirmOpen = true;
                    }
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * The equipment list is read-only: arrows move it, back returns 1 and every other frame
     * returns 0. The marker aims 5 px inside the entry's lower right corner.
     */
    private static int handleDetailSelect() {
        int result = 1;
        int key = moveCursor(detailCursor);
        currentRow = useRows[detailCursor[0] + 1];
        setTrackTarget((currentRow[1] + currentRow[3]) - 5, (currentRow[2] + currentRow[4]) - 5);
        switch (key) {
            case -2:
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }

    /**
     * The name shows only the lock state; the description comes from skillTree.
     */
    private static void updateSkillText() {
        if (skillTree.isLocked(skillIndex)) {
            nameText = "未解锁";
        } else {
            nameText = "已解锁";
        }
        description = skillTree.getDescription(skillIndex);
    }

    /**
     * Input is frozen while an upgrade result shows (renderSkills clears the flag after
     * MESSAGE_FRAMES frames). Arrows move through skillTree with left 0, right 1, up 2 and down
     * 3. Confirm on a locked skill spends souls to unlock it, or sets notEnough or
     * prerequisiteMissing instead. On an unlocked skill, confirm only restarts messageTick.
     */
    private static int handleSkillSelect() {
        int result = 0;
        if (!upgraded && !notEnough && !prerequisiteMissing) {
            if (KeyState.isPressed(Game.KEY_UP)) {
                KeyState.reset();
                skillIndex = skillTree.move(skillIndex, 2);
                updateSkillText();
            } else if (KeyState.isPressed(Game.KEY_DOWN)) {
                KeyState.reset();
                skillIndex = skillTree.move(skillIndex, 3);
                updateSkillText();
            } else if (KeyState.isPressed(Game.KEY_LEFT)) {
                KeyState.reset();
                skillIndex = skillTree.move(skillIndex, 0);
                updateSkillText();
            } else if (KeyState.isPressed(Game.KEY_RIGHT)) {
                KeyState.reset();
                skillIndex = skillTree.move(skillIndex, 1);
                updateSkillText();
            } else if (KeyState.isPressed(16512)) {
                KeyState.reset();
                if (skillTree.isLocked(skillIndex)) {
                    if (skillTree.canUpgrade(skillIndex)) {
                        // 花费魂解锁技能
                        if (PlayerSprite.instance.params[12] >= skillTree.getCost(skillIndex)) {
                            PlayerSprite.instance.params[12] -= skillTree.getCost(skillIndex);
                            skillTree.upgrade(skillIndex);
                            updateSkillText();
                            upgraded = true;
                        } else {
                            notEnough = true;
                        }
                    } else {
                        prerequisiteMissing = true;
                    }
                }
                // Reached after any confirm, so on an unlocked skill only the counter restarts and
                // no message shows.
                messageTick = 0;
            } else if (KeyState.isPressed(40960)) {
                KeyState.reset();
                return 1;
            }
            // On this page the marker aims at the centre of the skill cell rather than near its
            // corner.
            currentRow = skillRows[skillIndex + 1];
            setTrackTarget(currentRow[1] + currentRow[3] / 2, currentRow[2] + currentRow[4] / 2);
        }
        return result;
    }
}

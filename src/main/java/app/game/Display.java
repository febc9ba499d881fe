/*
 * Holds shared fonts, screen size and text layout constants as statics. setScreenSize keeps the
 * size and its halves in step.
 */
package app.game;

import gef.graphics.BitmapFont;

/**
 * 显示相关的常量与屏幕尺寸。<br>
 */
public final class Display {

    public static final BitmapFont FONT_SMALL = BitmapFont.create(0, 0, 8);
    public static final BitmapFont FONT_TINY = BitmapFont.create(0, 1, 0);
    public static final BitmapFont FONT_LARGE = BitmapFont.create(64, 1, 16);
    /** 列表项文字的颜色。 */
    public static final int listColor = 0xFFFFFF;
    /** 屏幕宽度。 */
    public static int screenWidth = 1;
    /** 屏幕高度。 */
    public static int screenHeight = 2;
    /** 屏幕宽度的一半。 */
    public static int halfWidth = 1;
    /** 屏幕高度的一半。 */
    public static int halfHeight = 2;
    /**
     * Built when the class loads, so the last two entries keep the sizes of that moment (1 and 2)
     * and do not follow later calls to setScreenSize.
     */
    public static final int[] SLOT_COUNTS = new int[]{0, 0, 0, screenWidth, screenHeight};
    /** 字体高度减 1。 */
    public static final int FONT_BOTTOM = FONT_SMALL.getHeight() - 1;
    /**
     * Width of one full-width character in the small font.
     */
    public static final int CHAR_WIDTH = FONT_SMALL.stringWidth("宽");
    /**
     * OFFSET is the baseline minus half of FONT_BOTTOM.
     */
    private static final int BASELINE = FONT_SMALL.getBaseline();
    /** 修正基准值。 */
    public static final int OFFSET = BASELINE - (FONT_BOTTOM >> 1);

    /**
     * 设置新的屏幕尺寸，同时更新半宽和半高。<br>
     * 宽度为 640 时改用 570x320。<br>
     */
    public static void setScreenSize(int width, int height) {
        if (width == 640) {
            width = 570;
            height = 320;
        }
        screenWidth = width;
        screenHeight = height;
        // The halves use a shift and round odd sizes down, so 570 gives 285.
        halfWidth = screenWidth >> 1;
        halfHeight = screenHeight >> 1;
    }

    /**
     * 禁止实例化。
     */
    private Display() {
    }
}

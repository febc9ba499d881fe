/*
 * Holds a fixed set of in-game hint strings in a static array, and the class is never
 * instantiated.
 */
package app.game;

/**
 * 游戏提示文本。
 */
public final class Tips {

    public static final String[] TIPS = {"按住“8键”可以蓄力，蓄满后松开，可以放出“闪杀技”。",
            "“神物”分布在游戏各个场景中，努力去探查地图吧。",
            "吸到足够的“魂”后，就去锻造自己的武具吧。",};

    private Tips() {
    }

}

/*
 * Loads five tables from one stream back to back into static arrays. Each table starts with a
 * short count, and each nested group starts with its own count. Hit boxes hold 14 shorts each,
 * with the fifth converted from degrees to a 256-step scale, and masks store bytes widened to
 * shorts.
 */
package app.game;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * flyer.bin 中的数据。
 */
public final class FlyerData {

    static short[][][] spawnPoints, hitBoxes, routeData, spriteData;
    static short[][] tileMasks;

    /**
     * 从资源文件中按顺序加载五组数据。<br>
     */
    public static void load() {
        // The five groups are read in a fixed order. An exception stops reading, and the later
        // groups are not loaded. The stream is closed either way.
        try (DataInputStream dis = new DataInputStream(Game.openResource("flyer.bin"))) {
            spawnPoints = readSpawns(dis);
            hitBoxes = readHitBoxes(dis);
            routeData = readRoutes(dis);
            tileMasks = readMasks(dis);
            spriteData = readSprites(dis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static short[][][] readSpawns(DataInputStream dis) throws IOException {
        short[][][] buf = new short[dis.readShort()][][];
        for (int i = 0; i < buf.length; i++) {
            short[][] spawn = new short[dis.readShort()][];
            for (int j = 0; j < spawn.length; j++) {
                spawn[j] = new short[]{
                        dis.readShort(), dis.readShort(), dis.readShort()};
            }
            buf[i] = spawn;
        }
        return buf;
    }

    private static short[][][] readHitBoxes(DataInputStream dis) throws IOException {
        short[][][] buf = new short[dis.readShort()][][];
        for (int i = 0; i < buf.length; i++) {
            short[][] box = new short[dis.readShort()][];
            for (int j = 0; j < box.length; j++) {
                short[] dim = new short[14];
                dim[0] = dis.readShort();
                dim[1] = dis.readShort();
                dim[2] = dis.readShort();
                dim[3] = dis.readShort();
                dim[4] = dis.readShort();
                // Negative degrees get 360 added, and the angle is then mapped to 256 steps and
                // reversed: 90 gives 256-64 = 192, -90 gives 64, and 0 gives 256.
                if (dim[4] < 0) {
                    dim[4] += 360;
                }
                // 角度换算为 256 分度。
                dim[4] = (short) (256 - (dim[4] * 256) / 360);
                dim[5] = dis.readShort();
                dim[6] = dis.readShort();
                dim[7] = dis.readShort();
                dim[8] = dis.readShort();
                dim[9] = dis.readShort();
                dim[10] = dis.readShort();
                dim[11] = dis.readShort();
                dim[12] = dis.readShort();
                dim[13] = dis.readShort();
                box[j] = dim;
            }
            buf[i] = box;
        }
        return buf;
    }

    private static short[][][] readRoutes(DataInputStream dis) throws IOException {
        short[][][] buf = new short[dis.readShort()][][];
        for (int i = 0; i < buf.length; i++) {
            short[][] routes = new short[dis.readShort()][];
            for (int j = 0; j < routes.length; j++) {
                routes[j] = new short[]{
                        dis.readShort(), dis.readShort(), dis.readShort(),
                        dis.readShort(), dis.readShort()};
            }
            buf[i] = routes;
        }
        return buf;
    }

    private static short[][] readMasks(DataInputStream dis) throws IOException {
        short[][] buf = new short[dis.readShort()][];
        for (int i = 0; i < buf.length; i++) {
            // The stored count is doubled, so a count of 3 reads 6 bytes, and each byte keeps its
            // sign as a short.
            short[] mask = new short[dis.readShort() << 1];
            for (int j = 0; j < mask.length; j++) {
                mask[j] = dis.readByte();
                // A count of 0 leaves this entry null, because the assignment sits inside the
                // inner loop.
                buf[i] = mask;
            }
        }
        return buf;
    }

    private static short[][][] readSprites(DataInputStream dis) throws IOException {
        short[][][] buf = new short[dis.readShort()][][];
        for (int i = 0; i < buf.length; i++) {
            short[][] sprites = new short[dis.readShort()][];
            for (int j = 0; j < sprites.length; j++) {
                sprites[j] = new short[]{
                        dis.readShort(), dis.readShort(), dis.readShort()};
            }
            buf[i] = sprites;
        }
        return buf;
    }

}

/*
 * Holds one animation set decoded from a binary stream and draws its frames as layered parts taken
 * from the shared parts array. read fills the tables in a fixed order. A tile is an animation
 * whose steps are two-short cellEntries records starting at tileOffsets[tile]; each names a row of
 * packed part placements in frameRefs and a duration in ticks. draw resolves each placement to a
 * part through packedRefs and entryTiles, and drawWithStates first retargets entryTiles per entry.
 * advanceFrame and isLastFrame walk a two-short cursor of step and tick through those durations.
 */
package app.game;

import gef.graphics.GraphicsCanvas;
import java.io.DataInputStream;
import java.io.IOException;

public final class MapData {
   
    private short[] bottomCells;
    private short tileInfoCount;
    private byte[] tileInfo;
    public short entryCount;
    /**
     * Ids read from the stream; entryTiles starts as a copy, and drawWithStates swaps in variant
     * ids from entryExtras.
     */
    private short[] entryIds;
    private short[] entryTiles;
    /**
     * Shared by every MapData and indexed by entry id, so setParts must run before any draw.
     */
    private static SpriteAnimation[] parts;
    private short[][] entryTileLists;
    private short[][] entryExtras;
    private short packedRefCount;
    /**
     * Each int packs an entry id in the high 16 bits and a frame number in the low 16.
     */
    private int[] packedRefs;
    private short rowCount;
    private byte[] rowBytes;
    private byte[] rowLengths;
    /**
     * rowStarts[r] is the first frameRefs index of row r, and rowLengths[r] is its count.
     */
    private short[] rowStarts;
    private short frameRefCount;
    /**
     * Each int packs a transform in bits 28-30, a part index in bits 18-27, and signed 9-bit x and
     * y offsets in bits 9-17 and 0-8.
     */
    private int[] frameRefs;
    
    public short tileCount; 
    public byte[] stepCounts;
    private byte[] indexes;

    private short cellEntryCount;
    
    private static short[] tempIndexA = new short[4];
    /**
     * Returned by getFrameSlots and refilled on each call.
     */
    private static short[] frameCache = new short[4];
    public short[] tileOffsets; 
    public short[] cellEntries; 
    private short topCellCount;
    private short bottomCellCount;
    private short[] topCells;
    private short[] defaultStates;
    
    public static MapData read(DataInputStream dataInputStream) throws IOException {
        MapData mapData = new MapData();
        // Sections are read in this exact order; a count that disagrees with the stream misaligns
        // every section after it.
        mapData.entryCount = dataInputStream.readShort();
        mapData.entryIds = new short[mapData.entryCount];
        mapData.entryTiles = new short[mapData.entryCount];
        mapData.entryTileLists = new short[mapData.entryCount][];
        mapData.entryExtras = new short[mapData.entryCount][];
        for (int n = 0; n < mapData.entryCount; n++) {
           
            mapData.entryIds[n] = dataInputStream.readShort();
          
            mapData.entryTiles[n] = mapData.entryIds[n];
        }
        for (int n = 0; n < mapData.entryCount; n++) {
            short count = dataInputStream.readShort();
            mapData.entryTileLists[n] = new short[count];
            for (int j = 0; j < count; j++) {
                mapData.entryTileLists[n][j] = dataInputStream.readShort();
            }
        }
        for (int n = 0; n < mapData.entryCount; n++) {
            // Extras counts are a single byte per entry, unlike the short counts above.
            byte count = dataInputStream.readByte();
            mapData.entryExtras[n] = new short[count];
            for (int j = 0; j < count; j++) {
                mapData.entryExtras[n][j] = dataInputStream.readShort();
            }
        }
        mapData.packedRefCount = dataInputStream.readShort();
        mapData.packedRefs = new int[mapData.packedRefCount];
        for (int n = 0; n < mapData.packedRefCount; n++) {
            mapData.packedRefs[n] = dataInputStream.readInt();
        }
        mapData.rowCount = dataInputStream.readShort();
        // Two bytes per row; getFrameSlots reads only the first.
        mapData.rowBytes = new byte[mapData.rowCount << 1];
        dataInputStream.readFully(mapData.rowBytes);
        mapData.rowLengths = new byte[mapData.rowCount];
        dataInputStream.readFully(mapData.rowLengths);
        mapData.rowStarts = new short[mapData.rowCount + 1];
        for (int n = 0; n < mapData.rowStarts.length; n++) {
            mapData.rowStarts[n] = dataInputStream.readShort();
        }
        mapData.frameRefCount = dataInputStream.readShort();
        mapData.frameRefs = new int[mapData.frameRefCount];
        for (int n = 0; n < mapData.frameRefCount; n++) {
            mapData.frameRefs[n] = dataInputStream.readInt();
        }
        mapData.tileCount = dataInputStream.readShort();
        mapData.indexes = new byte[mapData.tileCount];
        dataInputStream.readFully(mapData.indexes);
        mapData.stepCounts = new byte[mapData.tileCount];
        dataInputStream.readFully(mapData.stepCounts);
        mapData.tileOffsets = new short[mapData.tileCount + 1];
        for (int n = 0; n < mapData.tileOffsets.length; n++) {
            mapData.tileOffsets[n] = dataInputStream.readShort();
        }
        mapData.cellEntryCount = dataInputStream.readShort();
        // Two shorts per entry; the first packs a row index in bits 0-9 and a duration in ticks in
        // bits 10-14.
        mapData.cellEntries = new short[mapData.cellEntryCount << 1];
        for (int n = 0; n < mapData.cellEntries.length; n++) {
            mapData.cellEntries[n] = dataInputStream.readShort();
        }
        mapData.topCellCount = dataInputStream.readShort();
        mapData.bottomCellCount = dataInputStream.readShort();
        // Four shorts per cell.
        mapData.topCells = new short[mapData.topCellCount << 2];
        mapData.bottomCells = new short[mapData.bottomCellCount << 2];
        for (int n = 0; n < mapData.topCells.length; n++) {
            mapData.topCells[n] = dataInputStream.readShort();
        }
        for (int n = 0; n < mapData.bottomCells.length; n++) {
            mapData.bottomCells[n] = dataInputStream.readShort();
        }
        mapData.tileInfoCount = dataInputStream.readShort();
        // Five bytes per record. The get*Bonus methods read bytes 0-3 of the record chosen by
        // indexes[i].
        mapData.tileInfo = new byte[mapData.tileInfoCount * 5];
        dataInputStream.readFully(mapData.tileInfo);
        // A fresh MapData has no defaultStates, so each entry starts at variant 0 and frame 0.
        if (mapData.defaultStates == null) {
            mapData.defaultStates = new short[mapData.entryCount];
        }
        short[] states = new short[mapData.entryCount];
        System.arraycopy(mapData.defaultStates, 0, states, 0, mapData.entryCount);
        return mapData;
    }
    
    public static void setParts(SpriteAnimation[] parts) {
        MapData.parts = parts;
    }
    

    /**
     * Drops the decoded tables. Afterwards draw, advanceFrame, isLastFrame, get*Bonus,
     * getFrameSlots and getStepCount throw NullPointerException. markBits still works because the
     * entry tables are kept.
     */
    public final void release() {
        this.packedRefs = null;
        this.rowBytes = null;
        this.rowLengths = null;
        this.frameRefs = null;
        this.indexes = null;
        this.stepCounts = null;
        this.cellEntries = null;
        this.topCells = null;
        this.bottomCells = null;
        this.tileInfo = null;
    }
    
    
    public final void draw(GraphicsCanvas graphicsCanvas, int tile, int step, int x, int y, boolean flip) {
        // Step s of a tile is the entry at tileOffsets[tile] + 2s; its low 10 bits pick the row of
        // placements.
        int row = this.cellEntries[this.tileOffsets[tile] + (step << 1)] >> 0 & 0x3FF;
        for (int i = 0; i < this.rowLengths[row]; ++i) {
            int ref = this.rowStarts[row] + i;
            int partIndex = this.frameRefs[ref] >> 18 & 0x3FF;
            int dx = this.frameRefs[ref] >> 9 & 0x1FF;
            int dy = this.frameRefs[ref] & 0x1FF;
            int transform = this.frameRefs[ref] >> 28 & 0x7;
            // offsets are signed 9-bit values
            if ((dx & 0x100) != 0x0) {
                // Example: dx 0x1F0 has bit 8 set and becomes -16.
                dx |= 0xFFFFFE00;
            }
            if ((dy & 0x100) != 0x0) {
                dy |= 0xFFFFFE00;
            }
            int entryId = 0xFFFF & this.packedRefs[partIndex] >> 16;
            int frame = 0xFFFF & this.packedRefs[partIndex];
            int j;
            // Linear search for the entry whose id matches; that entry's current entryTiles value
            // picks the part.
            for (j = 0; j < this.entryCount; ++j) {
                if (this.entryIds[j] == entryId) {
                    break;
                }
            }
            SpriteAnimation spriteAnimation = parts[this.entryTiles[j]];
            // Flipping swaps transforms 0 and 4 and transforms 2 and 5, maps 1 to 6 and 3 to 7,
            // and mirrors the x offset.
            if (flip) {
                if (transform == 0) {
                    transform = 4;
                }
                else if (transform == 4) {
                    transform = 0;
                }
                else if (transform == 2) {
                    transform = 5;
                }
                else if (transform == 5) {
                    transform = 2;
                }
                else if (transform == 1) {
                    transform = 6;
                }
                else if (transform == 3) {
                    transform = 7;
                }
                int size;
                // The size is getFrameY for transforms 6 and 7 and getFrameX otherwise. Example:
                // dx 10 with size 16 gives -26.
                if (transform == 6 || transform == 7) {
                    size = spriteAnimation.getFrameY(frame);
                    dx = -dx - size;
                }
                else {
                    size = spriteAnimation.getFrameX(frame);
                    dx = -dx - size;
                }
            }
            spriteAnimation.draw(graphicsCanvas, frame, dx + x, y + dy, transform);
        }
    }
    
    public final void drawWithStates(GraphicsCanvas graphicsCanvas, int tile, int step, int x, int y, boolean flip, short[] states) {
        if (states == null) {
            states = this.defaultStates;
        }
        for (int i = 0; i < this.entryCount; ++i) {
            // The high byte picks the variant (0 is the entry's own id, n is entryExtras[i][n-1])
            // and the low byte picks the frame. Example: 0x0203 selects the second extra at frame
            // 3.
            int variant = states[i] >> 8 & 0xFF;
            int frame = states[i] & 0xFF;
            // entryTiles is changed in place, so this choice also holds for later plain draw
            // calls.
            this.entryTiles[i] = ((variant == 0) ? this.entryIds[i] : this.entryExtras[i][variant - 1]);
            parts[this.entryTiles[i]].shareFrom(parts[this.entryIds[i]], frame);
        }
        this.draw(graphicsCanvas, tile, step, x, y, flip);
    }
    
    public final void advanceFrame(short tile, short[] cursor) {
        // cursor[0] is the step and cursor[1] the tick within it. The step advances when the tick
        // reaches its duration and wraps after stepCounts[tile]. Example: duration 3 shows the
        // step on ticks 0 to 2; a duration of 0 advances on every call.
        ++cursor[1];
        int duration = (this.cellEntries[this.tileOffsets[tile] + (cursor[0] << 1)] >> 10 & 0x1F);
        if (cursor[1] >= duration) {
            cursor[1] = 0;
            cursor[0] = (short)(cursor[0] + 1);
            if (cursor[0] >= this.stepCounts[tile]) {
                cursor[0] = 0;
            }
        }
    }
    
    public final int getAttackBonus(int i) {
        // tileInfo bytes are signed, so each bonus ranges from -128 to 127.
        return this.tileInfo[this.indexes[i] * 5 + 0];
    }
    
    public final int getDefenseBonus(int i) {
        return this.tileInfo[this.indexes[i] * 5 + 1];
    }
    
    public final int getSpeedBonus(int i) {
        return this.tileInfo[this.indexes[i] * 5 + 2];
    }
    
    public final int getRangeBonus(int i) {
        return this.tileInfo[this.indexes[i] * 5 + 3];
    }
    
    public final void markBits(long[] bits) {
        for (int i = 0; i < this.entryIds.length; ++i) {
            // Sets bit id of a bitset, in word id / 64 at bit id % 64; example: id 70 sets bit 6
            // of bits[1]. The caller must size bits to hold the largest id.
            bits[this.entryIds[i] / 64] |= 1L << this.entryIds[i] % 64;
            for (int j = 0; j < this.entryExtras[i].length; ++j) {
                bits[this.entryExtras[i][j] / 64] |= 1L << this.entryExtras[i][j] % 64;
            }
        }
    }
    
    public final boolean isLastFrame(int tile, short[] cursor) {
        // Example: step durations 2 and 3 total 5; cursor step 1, tick 2 gives 2 + 2 = 4, the last
        // tick.
        int total = 0;
        for (int i = 0; i < this.stepCounts[tile]; ++i) {
            total += (this.cellEntries[this.tileOffsets[tile] + (i << 1)] >> 10 & 0x1F);
        }
        int elapsed = 0;
        for (int j = 0; j < cursor[0]; ++j) {
            elapsed += (this.cellEntries[this.tileOffsets[tile] + (j << 1)] >> 10 & 0x1F);
        }
        return elapsed + cursor[1] == total - 1;
    }
    
    public final short[] getFrameSlots(int tile, int step) {
        int row = this.cellEntries[this.tileOffsets[tile] + (step << 1)] >> 0 & 0x3FF;
        // The row's first byte, read unsigned, times four gives the start of a four-short record
        // in topCells.
        int offset = (this.rowBytes[row << 1] & 0xFF) << 2;
        System.arraycopy(this.topCells, offset, MapData.frameCache, 0, 4);
        return MapData.frameCache;
    }
    
 
    public final int getStepCount(int tile) {
        return this.stepCounts[tile];
    }

    public MapData() {
    }
}

/*
 * Holds each level's grid of tile bytes, read in bulk from one stream, and answers lookups by
 * column and row or by map pixel. Anything outside the grid reads as the empty tile 0, so callers
 * can probe past the edges. Every non-zero tile counts as blocking for both movement and walkers.
 */
package app.game;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A grid of tiles read from maps.bin. Tile 0 is empty; every other tile blocks, and its number is
 * what a blocked actor is told it hit (2 floor, 3 ceiling).
 */
public final class TileMap {
	/** Flags of a blocking tile: 1 blocks movement, 2 blocks Pathfinder's walkers. */
	private static final int BLOCKING = 1 | 2;

	private short tileWidth, tileHeight, cols, rows;
	private byte[] tiles;

	/**
	 * Stream layout: a map count, then per map tile width, tile height, columns and rows as
	 * shorts, then columns * rows tile bytes, row by row.
	 */
	public static TileMap[] readAll(final DataInputStream in) throws IOException {
		final TileMap[] maps = new TileMap[in.readShort()];
		for (int i = 0; i < maps.length; i++) {
			final TileMap map = maps[i] = new TileMap();
			map.tileWidth = in.readShort();
			map.tileHeight = in.readShort();
			map.cols = in.readShort();
			map.rows = in.readShort();
			// The grid is stored row-major with cols times rows bytes.
			map.tiles = new byte[map.cols * map.rows];
			in.readFully(map.tiles);
		}
		return maps;
	}

	/**
	 * @param pixels true when x and y are map pixels, false when they are a column and row
	 * @return the tile there, 0 outside the map
	 */
	public int getTile(int x, int y, final boolean pixels) {
		if (pixels) {
			// Negative pixels are rejected before dividing, because integer division rounds toward
			// zero: -5 / 16 would become column 0 and read a real tile.
			if (x < 0 || y < 0) return 0;
			x /= tileWidth;
			y /= tileHeight;
		}
		if (x < 0 || y < 0 || x >= cols || y >= rows) return 0;
		// Example: with 10 columns, column 3 of row 2 is tiles[23].
		return tiles[y * cols + x];
	}

	/** @return the flags of the tile at a map pixel */
	public int getFlags(final int x, final int y) {
		// Any non-zero tile gives both flags; there are no per-tile flags.
		return getTile(x, y, true) != 0 ? BLOCKING : 0;
	}

	public boolean isBlocked(final int col, final int row) {
		return getTile(col, row, false) != 0;
	}

	public int getTileWidth() {
		return tileWidth;
	}

	public int getTileHeight() {
		return tileHeight;
	}

	public int getRows() {
		return rows;
	}

	public int getCols() {
		return cols;
	}

	public int getWidth() {
		// The map's pixel width, which loadLevel passes to the camera as its bounds.
		return cols * tileWidth;
	}

	public int getHeight() {
		return rows * tileHeight;
	}
}

package app.game;

import gef.graphics.BitmapImage;
import gef.graphics.GraphicsCanvas;
import java.io.DataInputStream;

/**
 * <code>SpriteAnimation</code> represents static animation data.
 */
public final class SpriteAnimation {
	private short frameCount;

	private byte paletteCount;
	private short rowBytes;
	/** The palette matrix. Each row contains a palette row. */
	private byte[] paletteRows, pngBytes;
	private int currentPalette;
	/** The frame offsets. */
	private short[] frameRects, frameAnchors;
	private boolean hasOffsets, lazyPalettes;
	/** The frame palette table. Each row contains an array of palettized frames. */
	private BitmapImage[] frames, palettes;
	private BitmapImage currentFrame;

	/**
	 * Stream layout: a flag byte (0 means offsets follow) and a frame count. With offsets, that
	 * many rect pairs, then that many anchor pairs. Then a palette count byte and a row size
	 * short. A row size above 0 brings paletteCount*rowBytes palette bytes, then an int length and
	 * PNG bytes. Otherwise an int length and raw image bytes follow. Any failure is rethrown
	 * unwrapped.
	 */
	public static SpriteAnimation read(final DataInputStream in) {
		try {
			final SpriteAnimation animation = new SpriteAnimation();
			// Load frame offsets
			animation.hasOffsets = in.readByte() == 0;
			animation.frameCount = in.readShort();
			if (animation.hasOffsets) {
				animation.frameRects = new short[animation.frameCount << 1];
				for (int i = 0; i < animation.frameCount; ++i) {
					animation.frameRects[i << 1] = in.readShort();
					animation.frameRects[(i << 1) + 1] = in.readShort();
				}
				animation.frameAnchors = new short[animation.frameCount << 1];
				for (int i = 0; i < animation.frameCount; ++i) {
					animation.frameAnchors[i << 1] = in.readShort();
					animation.frameAnchors[(i << 1) + 1] = in.readShort();
				}
			}
			// Load palette data
			animation.palettes = new BitmapImage[animation.paletteCount = in.readByte()];
			if ((animation.rowBytes = in.readShort()) > 0) {
				animation.paletteRows = new byte[animation.paletteCount * animation.rowBytes];
				in.readFully(animation.paletteRows);
				animation.pngBytes = new byte[in.readInt()];
				in.readFully(animation.pngBytes);

				// Only if we have palettes do we allocate the palette image
				animation.frames = new BitmapImage[animation.frameCount * animation.paletteCount];

				// Set current palette
				animation.currentPalette = -1;
				// currentPalette is set to -1 first so that setPalette(0) is not skipped as
				// unchanged.
				animation.setPalette(0);
			} else {
				// Set no-palette image
				final byte[] rawBytes = new byte[in.readInt()];
				in.readFully(rawBytes);
				animation.currentFrame = BitmapImage.fromBytes(rawBytes, rawBytes.length);
			}
			return animation;
		} catch (final Throwable thrown) { throw rethrow(thrown); }
	}

	/**
	 * CRC-32 lookup table for PNG chunk checksums, built on the first palette patch.
	 */
	private static int[] crcTable;

	/**
	 * Injects a specified palette row into the PLTE chunk of a PNG and recomputes the chunk's CRC.
	 *
	 * @param png The PNG file
	 * @param palette The palette rows
	 * @param rowIndex The palette row to inject
	 * @param rowLength The palette row size in bytes
	 */
	private static void patchPalette(final byte[] png, final byte[] palette, final int rowIndex, final int rowLength) {
		// Look for palette chunk now
		for (int n = 8/*PNG signature*/, len;;) {
			// Reads the big-endian chunk length, after which n points at the chunk type. The loop
			// has no end check, so a PNG without a PLTE chunk runs off the array and throws. The
			// palette row must hold at least the PLTE length in bytes.
			len = ((png[n + 0] & 0xFF) << 24) + ((png[n + 1] & 0xFF) << 16)
				+ ((png[n + 2] & 0xFF) << 8) + (png[n + 3] & 0xFF); n += 4;
			// Check if we have a palette chunk
			if (png[n + 0] == 'P')
					if (png[n + 1] == 'L') if (png[n + 2] == 'T') if (png[n + 3] == 'E') {
				// Found it, inject it
				System.arraycopy(palette, rowIndex * rowLength, png, n + 4, len);
				// Calculate new checksum
				if (SpriteAnimation.crcTable == null) {
					crcTable = new int[256];
					for (int c, i = 0; i < 256; ++i) {
						c = i;
						for (int k = 0; k < 8; ++k)
							if ((c & 1) == 1) c = 0xEDB88320 ^ (c>>>1);
							else c = (c>>>1);
						SpriteAnimation.crcTable[i] = c;
					}
				}
				// The CRC covers the chunk type and data
				int crc = -1, beg = n, end = beg + len + 4;
				// The CRC covers bytes n through n+4+len-1, which are the 4 type bytes plus the
				// data.
				for (int i = beg; i < end; ++i)
					crc = SpriteAnimation.crcTable[(crc ^ png[i]) & 0xFF] ^ (crc>>>8);
				crc = crc ^ -1;
				// Write new CRC code
				png[beg = end + 0] = (byte)((crc & 0xFF000000) >> 24);
				png[beg = end + 1] = (byte)((crc & 0x00FF0000) >> 16);
				png[beg = end + 2] = (byte)((crc & 0x0000FF00) >> 8);
				png[beg = end + 3] = (byte)((crc & 0x000000FF) >> 0);
				// Skips the data, the type and the CRC; n is already past the length field.
				// Example: IHDR with length 13 at offset 8 gives n=12, then next n = 12+13+8 = 33.
				return; } n += len + 4 + 4;
		}
	}

	/**
	 * Switches to a specified palette, building its image on first use.
	 * @param palette
	 */
	private void setPalette(final int palette) {
		// Return if nothing to do
		if (palette == this.currentPalette) return;

		// Check integrity
		if (palette < 0 || palette >= this.paletteCount)
			throw new IllegalArgumentException("ContractionMLG->setPallette():Pallette index is illegal!");

		// Return if pallette set already
		if (palette == this.currentPalette) return;

		// Store the palette frame image
		this.currentFrame = null; this.currentPalette = palette;

		// Ignore sets
		if (this.lazyPalettes) return;

		// Load the palette if necessary
		if (this.palettes[this.currentPalette] == null) {
			// Inject the palette
			patchPalette(this.pngBytes, this.paletteRows, this.currentPalette, this.rowBytes);
			// The shared PNG buffer is patched in place for each palette, then decoded and cached
			// by palette index. Once every palette is cached, the source bytes are released.
			final BitmapImage paletteImage = BitmapImage.fromBytes(
					this.pngBytes, this.pngBytes.length);

			// Store the frame image
			this.palettes[this.currentPalette] = paletteImage;
			this.currentFrame = paletteImage;
			// Check done.. nothing left to do
			for (int i = 0; i < this.paletteCount; ++i)
				if (this.palettes[i] == null) return;

			// Free the palette data
			this.paletteRows = null;
			this.pngBytes = null;
		} else this.currentFrame = this.palettes[this.currentPalette];
	}

	/**
	 * Needs an offsets table, either its own or one shared through shareFrom; without one this
	 * throws NullPointerException.
	 */
	public int getFrameX(final int anim) {
		return this.frameRects[anim << 1];
	}

	/**
	 * Frees this animation set.
	 */
	public void release() {
		// Drops all references; a later draw throws.
		this.frameRects = this.frameAnchors = null;
		this.paletteRows = this.pngBytes = null;
		this.palettes = null;
		this.frames = null;
		this.paletteRows = this.pngBytes = null;
		this.currentFrame = null;
		this.frames = null;
	}

	/**
	 * Draws a frame to a specified <code>Graphics</code> context.
	 * @param g
	 * @param anim
	 * @param x
	 * @param y
	 * @param transform
	 */
	public void draw(final GraphicsCanvas g, final int anim, final int x,
			final int y, final int transform) {
		// Crop the part of the frame we want to draw
		final short cX = this.frameRects[anim<<1], cY = this.frameRects[(anim<<1)+1];
		// With no current image, draws the per-palette frame at slot frameCount*palette+anim.
		// Example: 10 frames, palette 2, frame 3 gives slot 23. Otherwise crops the shared image
		// at the frame's anchor.
		if (this.currentFrame == null)
			// Draw frame
			Game.drawRegion(g, this.frames[(this.frameCount*this.currentPalette)+anim],
				0, 0, cX, cY, x, y, transform);
		else {
			// Get the offsets
			final short oX = this.frameAnchors[anim<<1], oY = this.frameAnchors[(anim<<1)+1];
			// Now draw offset
			Game.drawRegion(g, this.currentFrame, oX, oY, cX, cY, x, y, transform);
		}
	}

	public int getFrameY(final int anim) {
		return this.frameRects[(anim << 1) + 1];
	}

	/**
	 * Copies the animation offset table from a specified animation, unless this animation has its own offsets,
	 * and switches to a specified palette.
	 * @param source
	 * @param palette
	 */
	public void shareFrom(final SpriteAnimation source, final int palette) {
		// An animation with its own offsets keeps them; the palette switch happens either way.
		if (!this.hasOffsets) {
			this.frameRects = source.frameRects;
			this.frameAnchors = source.frameAnchors;
		}
		this.setPalette(palette);
	}

	/** Rethrows a throwable without wrapping or declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		// The unchecked cast is erased, so the original throwable propagates as-is. The return
		// type only lets callers write "throw rethrow(...)".
		throw (T) thrown;
	}
}

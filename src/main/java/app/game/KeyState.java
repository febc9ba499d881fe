package app.game;

/**
 * Keypad input state. Tracks held, newly pressed and released keys as bit
 * masks and detects double taps.
 */
public final class KeyState {
	/** Held keys bitmask, and the keys pressed and released at the last sample. */
	private static int heldKeys, pressedKeys, releasedKeys,
	/** Double tap detection state. */
	doubleTapKeys, pendingTapKeys, framesSinceTap;
	/** Current key bitmask. */
	public static int rawState;

	/** Write and read cursors of the key history buffer. */
	private static int historyWriteIndex = 0, historyIndex = 0;
	/**
	 * Ring buffer of queued key states. While queued states remain, sample takes one per call in
	 * place of rawState.
	 */
	private static int[] keyHistory = new int[6];

	/**
	 * Use this to reset the user input.
	 */
	public static void reset() {
		heldKeys = pressedKeys = releasedKeys =
			KeyState.doubleTapKeys = KeyState.pendingTapKeys =
			KeyState.framesSinceTap  = KeyState.rawState = 0;
		for (int i = 0; i < 6; ++i) KeyState.keyHistory[i] = 0;
		KeyState.historyIndex = KeyState.historyWriteIndex = 0;
	}

	/**
	 * Queues a key state for sample to take in order, so a press and its release within one frame
	 * are both seen. When the buffer is full the state is dropped. The state is also kept as
	 * rawState, which sample takes once the queue is empty, so a key held down stays held.
	 */
	public static void queue(final int state) {
		KeyState.rawState = state;
		final int next = (KeyState.historyWriteIndex + 1) % KeyState.keyHistory.length;
		if (next == KeyState.historyIndex) return;
		KeyState.keyHistory[KeyState.historyWriteIndex] = state;
		KeyState.historyWriteIndex = next;
	}

	public static boolean isHeld(final int keyCode) {
		return (KeyState.heldKeys & keyCode) != 0;
	}

	public static void sample() {
		// Take the buffered key state if there is one, else the current one
		int keys;
		if (KeyState.historyWriteIndex == KeyState.historyIndex)
			keys = KeyState.rawState;
		else
		{
			keys = KeyState.keyHistory[KeyState.historyIndex];
			KeyState.historyIndex = (KeyState.historyIndex + 1) % KeyState.keyHistory.length;
		}

		// Pressed keys are bits set now but not held before; released keys are the reverse.
		// Example: held 0101 and current 0110 give pressed 0010 and released 0001.
		KeyState.pressedKeys = (~KeyState.heldKeys) & (keys);
		KeyState.releasedKeys = KeyState.heldKeys & (~keys);
		KeyState.heldKeys = keys;
		KeyState.framesSinceTap++;

		if (KeyState.pressedKeys != 0) {
			// A double tap is the same key set pressed again within fewer than 6 samples of the
			// first press. doubleTapKeys lasts only until the next sample with no new press.
			if (KeyState.pendingTapKeys != 0 && KeyState.framesSinceTap < 6 && KeyState.pendingTapKeys == KeyState.pressedKeys) {
				KeyState.doubleTapKeys = KeyState.pressedKeys;
				KeyState.pendingTapKeys = 0;
			} else {
				KeyState.framesSinceTap = 0;
				KeyState.doubleTapKeys = 0;
				KeyState.pendingTapKeys = KeyState.pressedKeys;
			}
		} else if (KeyState.doubleTapKeys != 0) KeyState.doubleTapKeys = 0;
	}

	/**
	 * Returns true if one of the given keys was pressed or, for a key code of
	 * <em>0</em>, if no key was pressed.
	 * @param keyCode
	 * @return
	 */
	public static boolean isPressed(final int keyCode) {
		// && binds tighter than ||. The result is (keyCode is 0 and nothing pressed) or (any of
		// keyCode's bits pressed).
		return keyCode == 0 &&
			KeyState.pressedKeys == 0 || (KeyState.pressedKeys & (keyCode)) != 0;
	}

	public static boolean hasPressed() {
		return KeyState.pressedKeys != 0;
	}
}

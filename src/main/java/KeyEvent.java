import javax.microedition.lcdui.Canvas;

public class KeyEvent {
	// soft key codes of Nokia, Sony Ericsson and MicroEmulator, then Motorola, then Siemens
	static final int[] LEFT_SOFTKEY_CODES = {-6, -21, -1};
	static final int[] RIGHT_SOFTKEY_CODES = {-7, -22, -4};

	public static int getLeftSoftkeyCode(Canvas canvas) {
		return findSoftkeyCode(canvas, LEFT_SOFTKEY_CODES, "1", "LEFT");
	}

	public static int getRightSoftkeyCode(Canvas canvas) {
		return findSoftkeyCode(canvas, RIGHT_SOFTKEY_CODES, "2", "RIGHT");
	}

	// the first code whose key name says it is that soft key ("SOFT1", "Left Soft"), else the Nokia code
	static int findSoftkeyCode(Canvas canvas, int[] codes, String number, String side) {
		for (int i = 0; i < codes.length; i++) {
			try {
				// getKeyName throws IllegalArgumentException for a code the device lacks, and that
				// code is then skipped.
				String name = canvas.getKeyName(codes[i]).toUpperCase();
				// The name is upper-cased, so "Left Soft" and "SOFT1" both match.
				if (name.indexOf("SOFT") != -1 && (name.indexOf(number) != -1 || name.indexOf(side) != -1)) {
					return codes[i];
				}
			} catch (IllegalArgumentException e) {
			}
		}
		return codes[0];
	}
}

import javax.microedition.lcdui.Canvas;

public final class KeyMap {
	public static int keyUp = 1, keyDown = 2, keyLeft = 3, keyRight = 4, keyFire = 5, keySoftLeft = 6, keySoftRight = 7;

	/**
	 * Order matters: directions are tested first, and fire excludes -1 and -4 so those codes reach
	 * the soft key checks. Returns 0 when nothing matches.
	 */
	public static int getKeyAction(int aKeyCode, Canvas aCanvas) {
		int action = 0;
		if(aCanvas.getGameAction(aKeyCode) == Canvas.RIGHT || aKeyCode == Midlet.keyCodeRight) action = keyRight;
		else if(aCanvas.getGameAction(aKeyCode) == Canvas.LEFT || aKeyCode == Midlet.keyCodeLeft) action = keyLeft;
		else if(aCanvas.getGameAction(aKeyCode) == Canvas.UP || aKeyCode == Midlet.keyCodeUp) action = keyUp;
		else if(aCanvas.getGameAction(aKeyCode) == Canvas.DOWN || aKeyCode == Midlet.keyCodeDown) action = keyDown;
		else if((aCanvas.getGameAction(aKeyCode) == Canvas.FIRE || aKeyCode == Canvas.KEY_NUM5) && aKeyCode != -1 && aKeyCode != -4) action = keyFire;
		else if(aKeyCode == -21 || aKeyCode == -1 || aKeyCode == -6) action = keySoftLeft;
		else if(aKeyCode == -22 || aKeyCode == -4 || aKeyCode == -7) action = keySoftRight;
		return(action);
	}
}

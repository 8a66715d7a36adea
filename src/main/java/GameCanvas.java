import javax.microedition.lcdui.Canvas;

/**
 * The game's canvas: each screen paints itself, and refresh asks for a repaint.
 */
public abstract class GameCanvas extends Canvas {
	public void refresh() {
		// Only asks for a repaint; paint runs later on the display's thread.
		repaint();
	}
}

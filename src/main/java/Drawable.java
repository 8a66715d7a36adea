import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A picture placed on a screen at x, y with an anchor; with backdrop set the screen is blacked out
 * first. The loading screen's background and the engine pages' drawables are of this type.
 */
public class Drawable {
	public int x, y, anchor;
	public boolean backdrop;

	public Drawable(int aX, int aY, int aAnchor, boolean aBackdrop) {
		x = aX;
		y = aY;
		anchor = aAnchor;
		backdrop = aBackdrop;
	}

	public void draw(Graphics aGraphics, Image aImage) {
		if(backdrop) {
			aGraphics.setColor(0, 0, 0);
			// Fills from the origin to the clip's right and bottom edges, covering the whole clip.
			aGraphics.fillRect(0, 0, aGraphics.getClipX() + aGraphics.getClipWidth(), aGraphics.getClipY() + aGraphics.getClipHeight());
		}
		// With no image only the backdrop shows.
		if(aImage != null) aGraphics.drawImage(aImage, x, y, anchor);
	}

	/**
	 * Frees the picture; there is nothing held here, a holder overrides it.
	 */
	public void release() {
	}
}

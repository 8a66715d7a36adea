import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the game's texts in one of MIDP's fonts. Align 0 is left, 1 centre, 2 right; the flag
 * puts a dark shadow under text that stands on a picture.
 */
public final class GameFont {
	public Font font;

	public GameFont(Font aFont) {
		font = aFont;
	}

	public final void drawText(Graphics aGraphics, String aText, int aX, int aY, int aColor, boolean aShadow) {
		drawAligned(aGraphics, aText, aX, aY, aColor, aShadow, 0);
	}

	public final void drawText(Graphics aGraphics, String aText, int aX, int aY, int aColor, boolean aShadow, int aAlign) {
		drawAligned(aGraphics, aText, aX, aY, aColor, aShadow, aAlign);
	}

	public final void drawText(Graphics aGraphics, String aText, int aX, int aY, int aColor, boolean aShadow, int aAlign, int aWidth) {
		drawWrapped(aGraphics, aText, aX, aY, aColor, aShadow, aAlign, aWidth);
	}

	/**
	 * The horizontal anchor of an align code.
	 */
	public static int anchor(int aAlign) {
		return(aAlign == 1 ? Graphics.HCENTER : aAlign == 2 ? Graphics.RIGHT : Graphics.LEFT);
	}

	public final void drawAligned(Graphics aGraphics, String aText, int aX, int aY, int aColor, boolean aShadow, int aAlign) {
		int anchor = Graphics.TOP | anchor(aAlign);
		aGraphics.setFont(font);
		if(aShadow) {
			aGraphics.setColor(0x202020);
			// Shadow first, one pixel down and right, so the text lies on top of it.
			aGraphics.drawString(aText, aX + 1, aY + 1, anchor);
		}
		aGraphics.setColor(aColor);
		aGraphics.drawString(aText, aX, aY, anchor);
	}

	/**
	 * Breaks the text at each '~' and wherever the next word would pass aWidth; returns the height
	 * drawn.
	 */
	public final int drawWrapped(Graphics aGraphics, String aText, int aX, int aY, int aColor, boolean aShadow, int aAlign, int aWidth) {
		int start = 0, y = aY;
		// With <=, text ending in '~' draws a last empty line, and empty text still takes one
		// line.
		while(start <= aText.length()) {
			int end = start, fit = -1;
			while(end < aText.length() && aText.charAt(end) != '~') {
				if(aText.charAt(end) == ' ') {
					// Breaks at the last space that fit; fit > start keeps a single word wider
					// than aWidth whole on its line.
					if(font.substringWidth(aText, start, end - start) > aWidth && fit > start) break;
					fit = end;
				}
				end++;
			}
			if(font.substringWidth(aText, start, end - start) > aWidth && fit > start) end = fit;
			drawAligned(aGraphics, aText.substring(start, end), aX, y, aColor, aShadow, aAlign);
			y += font.getHeight();
			// Skips the '~' or the space the line broke at.
			start = end + 1;
		}
		// Example: "a~b" in a 12-pixel font returns 24.
		return(y - aY);
	}
}

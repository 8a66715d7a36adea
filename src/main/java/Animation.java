/*
 * Holds a positioned, named sprite whose frames list mixes Integer delays and Image frames;
 * advance walks that list in a loop, where a delay entry restarts the countdown and an image entry
 * swaps the current image.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Animation {
	public int x, y, delay, length, count, frameIndex;
	public boolean active;
	public Drawable shape;
	public String name, label, text;
	public Vector frames;
	public Image image;
	
	public Animation() {
	}
	
	public Animation(int aX, int aY, Drawable aShape, String aName, Image aImage, String aText, String aLabel) {
		x = aX;
		y = aY;
		shape = aShape;
		name = aName;
		image = aImage;
		text = aText;
		label = aLabel;
		active = true;
	}
	
	/**
	 * Returns true only when an image entry was reached, so the caller knows to redraw.
	 */
	public final boolean advance(int aDelta) {
		boolean Result = false;
		
		delay -= aDelta;
		if(delay < 0) {
			frameIndex++;
			if(frameIndex >= frames.size()) frameIndex = 0;
			Object Frame = frames.elementAt(frameIndex);
			if(Frame instanceof Integer) delay = ((Integer)Frame).intValue();
			else if(Frame instanceof Image) {image = (Image)Frame; Result = true;}
		}
		
		return(Result);
	}
}

/*
 * Shows a loading screen on a full-screen canvas and controls when the player may go on. A 40 ms
 * fixed-rate timer counts ticks, and at the threshold advance resets the count, copies finished
 * into loaded and refreshes the canvas. paint picks its texts from GameEngine.isReady. keyPressed
 * relies on loaded: the left soft key suspends while loading is still under way, and the right
 * soft key, or fire once loaded, stops the timer, frees the background and opens the main menu.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen {
	public Midlet midlet;
	public Timer timer;
	public TimerTask task;
	/**
	 * With the 40 ms period, a threshold of 25 ticks makes advance run about once a second.
	 */
	public int tick, threshold = 25;//Counter
	public boolean finished;
	public int progress;
	public GameCanvas canvas;
	private boolean loaded;
	
	public LoadingScreen(Midlet aMIDlet) {
		midlet = aMIDlet;
		canvas = new GameCanvas() {
			private void requestRepaint() {
				repaint();
			}
			
			public final void paint(Graphics aGraphics) {
				setFullScreenMode(true);
	
				midlet.background.draw(aGraphics, midlet.backgroundImage);
				if(finished) midlet.font.drawText(aGraphics, Midlet.texts[0], midlet.width / 2, 20, 0xffffff, false, 1, 108);
				else midlet.font.drawText(aGraphics, Midlet.texts[1], midlet.width / 2, 20, 0xffffff, false, 1, 108);
				midlet.font.drawText(aGraphics, "" + progress, midlet.width / 2, 40, 0xffffff, false, 1);
				if(!GameEngine.isReady()) {
					midlet.font.drawText(aGraphics, Midlet.texts[2], midlet.width / 2, 60, 0xffffff, false, 1);
					midlet.font.drawText(aGraphics, Midlet.texts[3], midlet.width / 2, 80, 0xffffff, false, 1);
					midlet.font.drawText(aGraphics, Midlet.texts[4], midlet.width / 2, 100, 0xffffff, false, 1);
					midlet.font.drawText(aGraphics, Midlet.texts[5], midlet.width - 2, midlet.height - 12, 0xc0c0c0, false, 2);
				}
				else {
					midlet.font.drawText(aGraphics, Midlet.texts[6], midlet.width / 2, 60, 0xffffff, false, 1);
					midlet.font.drawText(aGraphics, Midlet.texts[7], midlet.width / 2, 80, 0xffffff, false, 1);
					midlet.font.drawText(aGraphics, Midlet.texts[8], midlet.width / 2, 100, 0xffffff, false, 1);
					midlet.font.drawText(aGraphics, Midlet.texts[9], midlet.width - 2, midlet.height - 12, 0xc0c0c0, false, 2);
					midlet.font.drawText(aGraphics, Midlet.texts[10], 2, midlet.height - 12, 0xc0c0c0, false);
				}
	
				//Blank out the area outside the game view
				if(midlet.screenHeight > midlet.height + 25 || midlet.screenWidth > midlet.width) {
					aGraphics.setColor(0, 0, 0);
					// Fills the strip below the view and its 25-pixel band, then the strip right
					// of the view over the full height.
					aGraphics.fillRect(0, midlet.height + 25, midlet.width, midlet.screenHeight - midlet.height - 25);
					aGraphics.fillRect(midlet.width, 0, midlet.screenWidth - midlet.width, midlet.screenHeight);
				}
			}
	
			public final void keyPressed(int aKeyCode) {
				// Soft left suspends only before loaded is set; after that it falls through to the
				// repaint branch.
				if(KeyMap.getKeyAction(aKeyCode, this) == KeyMap.keySoftLeft && !isLoaded(LoadingScreen.this)) {
					iMidlet.suspendGame();
					stopTimer();
					midlet.background.release();
				}
				else if(KeyMap.getKeyAction(aKeyCode, this) == KeyMap.keySoftRight || (KeyMap.getKeyAction(aKeyCode, this) == KeyMap.keyFire && isLoaded(LoadingScreen.this))) {
					stopTimer();
					midlet.background.release();
	
					midlet.loadGame();
					midlet.menus.mainMenu.show();
				}
				else {
					requestRepaint();
				}
			}
	
			public final void keyRepeated(int aKeyCode) {
				requestRepaint();
			}
		};
	}
	
	public final void startTimer() {
		// Clearing loaded means a restarted timer needs a fresh threshold tick before fire can
		// continue.
		loaded = false;
		resetTick();
		timer = new Timer();
		task = new TimerTask() {
			public final void run() {
				tick++;
				if(tick >= threshold) advance(LoadingScreen.this);
			}
		};
		timer.scheduleAtFixedRate(task, 0, 40);
	}
	
	public final void stopTimer() {
		timer.cancel();
	}
	
	private void resetTick() {
		tick = 0;
	}
	
	private void resetCounter() {
		tick = 0;
	}
	
	public static boolean isLoaded(LoadingScreen aLoadingScreen) {
		return(aLoadingScreen.loaded);
	}
	
	public static void advance(LoadingScreen aLoadingScreen) {
		aLoadingScreen.resetCounter();
		// loaded mirrors finished only as of the latest advance, so setting finished takes effect
		// up to about a second later.
		aLoadingScreen.loaded = aLoadingScreen.finished;
		aLoadingScreen.canvas.refresh();
	}
}

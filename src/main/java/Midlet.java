import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The game's MIDlet base: its texts, fonts, screens and the loading that leads to the main menu.
 */
public abstract class Midlet extends MIDlet {
	public static String[] texts;
	public static int keyCodeUp = Canvas.KEY_NUM2, keyCodeDown = Canvas.KEY_NUM8, keyCodeLeft = Canvas.KEY_NUM4, keyCodeRight = Canvas.KEY_NUM6;
	public Display display;
	public GameWorld world;
	public Menus menus;
	public LoadingScreen loadingScreen;
	public boolean loading, soundOn, soundPreset;
	public int width, height, screenWidth, screenHeight, viewWidth, viewHeight;
	public GameFont font, smallFont;
	public Image backgroundImage;
	public Drawable background;

	public static void freeMemory() {
		System.gc();
	}

	/**
	 * Shows the loading screen with a fresh timer and starts the loading once. After the player has
	 * gone on to the menu, the screen that resumeGame restored stays as it is.
	 */
	public void startGame() throws Exception {
		display = Display.getDisplay(this);
		// font is null only before the first call; later calls just show the loading screen again.
		if(font == null) {
			// Static, so the texts stay loaded for any later MIDlet instance in the same VM.
			if(texts == null) {
				ResourceReader reader = new ResourceReader("/texts.txt");
				String text = reader.readText();
				reader.close();
				texts = new String[TextUtil.countLines(text)];
				// getLine counts lines from 1, hence i + 1.
				for(int i = 0; i < texts.length; i++) texts[i] = TextUtil.getLine(text, i + 1);
			}
			font = new GameFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			smallFont = new GameFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			loadingScreen = new LoadingScreen(this);
			loadingScreen.canvas.setFullScreenMode(true);
			screenWidth = loadingScreen.canvas.getWidth();
			screenHeight = loadingScreen.canvas.getHeight();
			// The playing width is capped at 240 on wider screens; the height is the full screen.
			viewWidth = width = Math.min(screenWidth, 240);
			viewHeight = height = screenHeight;
			background = new Drawable(width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER, true) {
				public void release() {
					// Dropping the image lets the next startGame load it again.
					backgroundImage = null;
				}
			};
			// On its own thread, so startGame returns and the loading screen can paint progress.
			new Thread() {
				public void run() {
					loadGame();
				}
			}.start();
		}
		//The menu has taken over from the loading screen
		if(loadingScreen == null) return;
		if(backgroundImage == null) backgroundImage = Image.createImage("/images/loading.png");
		display.setCurrent(loadingScreen.canvas);
		loadingScreen.startTimer();
	}

	/**
	 * Builds the main menu once; a call while the loading runs waits for it.
	 */
	public synchronized void loadGame() {
		// A second call waits on the lock and returns once the first has built the menus.
		if(menus != null) return;
		setProgress(0);
		menus = new Menus();
		setProgress(50);
		menus.mainMenu = new MenuScreen(this);
		setProgress(100);
		// Set last, only after the main menu exists.
		loadingScreen.finished = true;
	}

	private void setProgress(int aProgress) {
		loadingScreen.progress = aProgress;
		loadingScreen.canvas.refresh();
	}

	public void destroyApp(boolean aUnconditional) throws MIDletStateChangeException {
		// Stops the world's timer and music before dropping it.
		if(world != null) world.stop();
		world = null;
	}
}

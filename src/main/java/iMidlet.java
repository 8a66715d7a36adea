import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDletStateChangeException;

public class iMidlet extends Midlet {
	public static String title = "MeteorDefense";//Title
	public static String versionText = "2";//Text version
	public static int version;//Numeric version
	public static iMidlet instance;
	public boolean started = false;
	public boolean destroyed = false;
	public boolean running = false;
	public static GameEngine engine = null;
	private static Display display;
	private static Displayable savedScreen;

	
	public static String getTitle() {
		return (title);
	}
	
	public static long getVersion() {
		return (version);
	}
	
	public static int getDefaultFlags() {
		return (0);
	}
	
	public iMidlet() {
		// versionText must hold a plain integer or construction fails.
		version = Integer.parseInt(versionText);
		instance = this;
	}

	
	public static void restoreScreen() {
		display.setCurrent(savedScreen);
		savedScreen = null;
	}
	
	public void pauseApp() {
	}
	
	public final void resumeGame() {
		try {
			System.out.println("--Starting application >");
			running = true;
			if(savedScreen != null) display.setCurrent(savedScreen);

			super.startGame();

			System.out.println("--Starting application <");
		}
		catch (Exception aError) {
			aError.printStackTrace();
		}
	}
	
	public final void quit() {
		try {
			// An unconditional destroyApp takes the shutdown branch, which notifies the platform
			// itself.
			destroyed = true;
			destroyApp(true);
		}
		catch(MIDletStateChangeException aError) {

		}
	}
	
	/**
	 * The first conditional call only marks destroyed, forwards a fire key and the exit command to
	 * the engine and refuses by throwing. An unconditional call, which the platform does not let a
	 * MIDlet refuse, the second call, or any call after quit set the flag, really shuts down.
	 */
	public void destroyApp(boolean aUnconditional) throws MIDletStateChangeException {
		System.out.println("--Destroy: " + aUnconditional);
		if(!destroyed && !aUnconditional) {
			destroyed = true;
			engine.handleKeys(new int[] {KeyMap.keyFire});
			engine.sendCommand(GameEngine.MODE_EXIT);
			throw new MIDletStateChangeException("");
		}
		else {
			destroyed = true;
			GameEngine.shutdown();
			System.out.println("Webber terminated!");
			super.destroyApp(true);
			super.notifyDestroyed();
		}
	}
	
	public void startApp() {
		// startApp runs again on every resume, so the engine is created only once.
		if(!started) {
			started = true;
			display = Display.getDisplay(this);
			savedScreen = display.getCurrent();
			engine = new GameEngine(this);
			engine.launch();
		}
	}

	
	/**
	 * Remembers the visible screen so resumeGame and restoreScreen can bring it back.
	 */
	public static void suspendGame() {
		savedScreen = display.getCurrent();
		engine.suspend();
	}
	
	public static void terminate() {
		// Skipped once destroyed, so shutdown never runs twice from here.
		if(!instance.destroyed) try {instance.destroyApp(false);} catch(Exception aError) {}
	}
}

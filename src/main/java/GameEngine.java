import javax.microedition.lcdui.Display;

/**
 * The game's own pages: one shown when the game hands the screen over, and the exit page. Both
 * are bundle texts shipped as resources; a page's "+exit" gives the screen back to the game.
 */
public final class GameEngine {
    /** Mode of the page shown on suspend; the exit page is shown in mode 16, the exit command. */
    public static final byte MODE_PAGE = 1;
    public static final byte MODE_EXIT = 16;
    /**
     * The soft-key record added to every page but modes 4, 8 and 16, by language (0 Russian,
     * 1 English); BundleLoader cuts its last character.
     */
    public static final String[] commandRecords = new String[]{"A:\u041d\u0430\u0437\u0430\u0434:0:+return;",
            "A:Back:0:+return;"};
    /**
     * Static, so the pages outlive an engine instance until shutdown clears them.
     */
    private static Bundle page;
    private static Bundle exitPage;
    private static boolean ready;
    public iMidlet midlet;
    public int language;
    /** The page on screen, or null. */
    public BundleForm form;

    public GameEngine(iMidlet midlet) {
        this.midlet = midlet;
        String locale = System.getProperty("microedition.locale");
        // A missing locale falls back to English.
        this.language = locale != null && locale.startsWith("ru") ? 0 : 1;
    }

    /**
     * Loads the pages, then hands the screen to the game.
     */
    public final void launch() {
        page = load("/pages/page.txt");
        exitPage = load("/pages/exit.txt");
        // Set even when a page failed to load; isSupported tells whether the page exists.
        ready = true;
        this.midlet.resumeGame();
    }

    private static Bundle load(String name) {
        try {
            ResourceReader reader = new ResourceReader(name);
            Bundle bundle = new Bundle(reader.readText());
            reader.close();
            return bundle;
        } catch (Exception e) {
            log("no page " + name);
            return null;
        }
    }

    public static boolean isReady() {
        return ready;
    }

    public static boolean isSupported() {
        return page != null;
    }

    /**
     * Shows the page; with none, the screen goes straight back to the game.
     */
    public final void suspend() {
        if (page == null) {
            this.midlet.resumeGame();
        } else {
            show(page, MODE_PAGE);
        }
    }

    /**
     * Command 16 is the exit: the exit page, or with none the MIDlet quits at once.
     */
    public final void sendCommand(byte command) {
        // Other commands are ignored.
        if (command == MODE_EXIT) {
            if (exitPage == null) {
                this.midlet.quit();
            } else {
                show(exitPage, MODE_EXIT);
            }
        }
    }

    private void show(Bundle bundle, byte mode) {
        // form is set before the canvas shows, so the first key finds it.
        this.form = new BundleLoader(bundle, this.midlet, this, mode).form;
        Display.getDisplay(this.midlet).setCurrent(this.form.canvas);
    }

    /**
     * Key actions, in KeyMap's codes, for the page on screen.
     */
    public final void handleKeys(int[] actions) {
        // Stops once a page action clears form, dropping the rest of the batch.
        for (int i = 0; i < actions.length && this.form != null; i++) {
            this.form.act(actions[i]);
        }
    }

    public static void shutdown() {
        ready = false;
        // After this, suspend resumes the game directly and isSupported is false.
        page = null;
        exitPage = null;
    }

    public static void log(String text) {
        System.out.println(text);
    }
}

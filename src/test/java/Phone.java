import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: the suite in MicroEmulator's headless mode, keys sent the way the phone sends them.
 */
public final class Phone {
    /**
     * Navigation uses number keys 2, 8, 4, 6 and 5. Soft keys use the -6 and -7 codes that KeyMap
     * accepts.
     */
    public static final int UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8, LEFT = Canvas.KEY_NUM4,
            RIGHT = Canvas.KEY_NUM6, FIRE = Canvas.KEY_NUM5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static {
        // Runs once, when the class loads, so the headless emulator is up before any test creates
        // a MIDlet.
        Headless.main(new String[0]);
    }

    public interface Condition {
        boolean holds();
    }

    /** Starts the game as the launcher does: it becomes the phone's current MIDlet. */
    public static iMidlet start() {
        iMidlet midlet = new iMidlet();
        try {
            // startApp is protected, so it is reached through the emulator's bridge, as the
            // launcher reaches it.
            MIDletBridge.getMIDletAccess(midlet).startApp();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return midlet;
    }

    /** Starts the game and goes on to the main menu with the right soft key. */
    public static iMidlet menu() {
        final iMidlet midlet = start();
        press(midlet.loadingScreen.canvas, SOFT_RIGHT);
        shows(midlet, midlet.menus.mainMenu.canvas);
        return midlet;
    }

    /** Waits until the phone shows the screen; the display changes screens on its own thread. */
    public static void shows(final iMidlet midlet, final Displayable screen) {
        waitFor(new Condition() {
            public boolean holds() {
                return Display.getDisplay(midlet).getCurrent() == screen;
            }
        });
    }

    public static void press(Canvas canvas, int... keyCodes) {
        try {
            // keyPressed is protected. Invoking it runs the canvas's override on this thread, so
            // its effects are visible as soon as press returns.
            Method method = Canvas.class.getDeclaredMethod("keyPressed", int.class);
            method.setAccessible(true);
            for (int keyCode : keyCodes) {
                method.invoke(canvas, keyCode);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void waitFor(Condition condition) {
        // Polls every 20 ms and fails after 5 seconds, so a screen that never appears does not
        // hang the suite.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}

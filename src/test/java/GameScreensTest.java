/*
 * Tests that drive the game's screens in a headless emulator through the Phone helper, which
 * starts the MIDlet, presses keys on a screen's canvas and polls until the display shows an
 * expected screen. Most tests start at the loading screen or the main menu and check the state
 * left by each key press. The options tests share one record store named "options", so each of
 * them deletes it before it writes or reads. The remaining tests call KeyMap, TextUtil and
 * ImageArchive directly.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class GameScreensTest {
    @Test
    public void startShowsLoadingScreenAfterEngineHandsOver() {
        final iMidlet midlet = Phone.start();
        // By the time start returns, the engine must already report itself ready.
        assertTrue(GameEngine.isReady());
        Phone.shows(midlet, midlet.loadingScreen.canvas);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                // Loading runs while the test waits, so the test polls the finished flag instead
                // of checking it once.
                return midlet.loadingScreen.finished;
            }
        });
        assertEquals(100, midlet.loadingScreen.progress);
        // Both the first and a later entry of the shared text table must be filled once loading
        // ends.
        assertEquals("Ready", Midlet.texts[0]);
        assertEquals("Exit", Midlet.texts[47]);
    }

    @Test
    public void loadingScreenKeys() {
        final iMidlet midlet = Phone.start();
        final LoadingScreen screen = midlet.loadingScreen;
        // Fire does nothing before the screen counts as loaded; soft left goes to the engine's page.
        Phone.press(screen.canvas, Phone.FIRE);
        Phone.shows(midlet, screen.canvas);
        Phone.press(screen.canvas, Phone.SOFT_LEFT);
        BundleForm page = iMidlet.engine.form;
        Phone.shows(midlet, page.canvas);
        // Its Continue hands the screen back, and the loading screen ticks again.
        Phone.press(page.canvas, Phone.DOWN, Phone.FIRE);
        Phone.shows(midlet, screen.canvas);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return LoadingScreen.isLoaded(screen);
            }
        });
        // Once the screen counts as loaded, soft left no longer opens a page: the engine's form is
        // expected to stay null.
        Phone.press(screen.canvas, Phone.SOFT_LEFT);
        assertNull(iMidlet.engine.form);
        Phone.press(screen.canvas, Phone.FIRE);
        Phone.shows(midlet, midlet.menus.mainMenu.canvas);
    }

    @Test
    public void mainMenuWrapsAtBothEnds() {
        MenuScreen menu = Phone.menu().menus.mainMenu;
        // Four DOWN presses from the menu's starting entry are expected to reach index 6. One more
        // wraps to index 2, and UP from there wraps back to 6.
        Phone.press(menu.canvas, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertEquals(6, menu.menuIndex);
        Phone.press(menu.canvas, Phone.DOWN);
        assertEquals(2, menu.menuIndex);
        Phone.press(menu.canvas, Phone.UP);
        assertEquals(6, menu.menuIndex);
    }

    @Test
    public void optionsAreChangedSavedAndReadAtNextStart() throws Exception {
        deleteOptions();
        iMidlet midlet = Phone.menu();
        MenuScreen menu = midlet.menus.mainMenu;
        // DOWN then FIRE opens the options, which the menu records as screen state 1.
        Phone.press(menu.canvas, Phone.DOWN, Phone.FIRE);
        assertEquals(1, menu.screenState);
        Phone.press(menu.canvas, Phone.LEFT);
        assertTrue(midlet.soundOn);
        Phone.press(menu.canvas, Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.LEFT);
        assertEquals(110, menu.volume);
        Phone.press(menu.canvas, Phone.LEFT);
        assertEquals(100, menu.volume);
        Phone.press(menu.canvas, Phone.LEFT, Phone.RIGHT, Phone.FIRE);
        assertEquals(0, menu.screenState);
        assertEquals(3, menu.menuIndex);
        // The options are saved when the player leaves the options screen, so the record already
        // exists here. It is compared byte for byte.
        RecordStore store = RecordStore.openRecordStore("options", false);
        assertArrayEquals(new byte[]{1, 1, 1}, store.getRecord(1));
        store.closeRecordStore();

        // A fresh start must read the saved record back, not keep the values of the earlier
        // instance.
        iMidlet next = Phone.menu();
        assertTrue(next.soundOn);
        assertEquals(110, next.menus.mainMenu.volume);
    }

    @Test
    public void badOrMissingOptionsRecordGivesDefaults() throws Exception {
        iMidlet midlet = Phone.menu();
        // Five malformed records: four of the right length with values the loader must reject, and
        // one that is two bytes long.
        byte[][] bad = {{2, 1, 0}, {0, 2, 0}, {1, 1, 11}, {1, 1, -1}, {1, 1}};
        for (int i = 0; i < bad.length; i++) {
            deleteOptions();
            RecordStore store = RecordStore.openRecordStore("options", true);
            store.addRecord(bad[i], 0, bad[i].length);
            store.closeRecordStore();
            // A new MenuScreen reads the options record, and any record it rejects must leave the
            // default settings.
            assertDefaults(midlet, new MenuScreen(midlet));
        }
        deleteOptions();
        // A store with no record at all must give the same defaults.
        assertDefaults(midlet, new MenuScreen(midlet));
    }

    @Test
    public void pagesWalkFromThreeToSixAndBack() {
        MenuScreen menu = Phone.menu().menus.mainMenu;
        // UP twice from the starting entry selects the entry whose FIRE opens page 3.
        Phone.press(menu.canvas, Phone.UP, Phone.UP, Phone.FIRE);
        for (int page = 3; page <= 6; page++) {
            assertEquals(page, menu.screenState);
            Phone.press(menu.canvas, Phone.FIRE);
        }
        // FIRE on page 6 returns to the menu, state 0. By then the page images are loaded at their
        // known widths.
        assertEquals(0, menu.screenState);
        assertEquals(108, menu.panelImage.getWidth());
        assertEquals(8, menu.iconImage.getWidth());
    }

    @Test
    public void keyMapTakesNumberAndSoftKeys() {
        Canvas canvas = Phone.start().loadingScreen.canvas;
        // Both codes -6 and -21 are expected to give soft left, and both -7 and -22 soft right. A
        // number key with no game action maps to 0.
        int[][] expected = {{Phone.UP, KeyMap.keyUp}, {Phone.DOWN, KeyMap.keyDown}, {Phone.LEFT, KeyMap.keyLeft},
                {Phone.RIGHT, KeyMap.keyRight}, {Phone.FIRE, KeyMap.keyFire}, {-6, KeyMap.keySoftLeft},
                {-21, KeyMap.keySoftLeft}, {-7, KeyMap.keySoftRight}, {-22, KeyMap.keySoftRight},
                {Canvas.KEY_NUM1, 0}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("key " + expected[i][0], expected[i][1], KeyMap.getKeyAction(expected[i][0], canvas));
        }
    }

    @Test
    public void textUtilLinesAndIntersection() {
        String text = "ab\r\ncd\r\n\r\nef";
        // Line numbers start at 1, and an empty line between two CRLF pairs still counts. A
        // trailing lone CR does not start another line.
        assertEquals(4, TextUtil.countLines(text));
        assertEquals(1, TextUtil.countLines("ab\r"));
        assertEquals("ab", TextUtil.getLine(text, 1));
        assertEquals("cd", TextUtil.getLine(text, 2));
        assertEquals("", TextUtil.getLine(text, 3));
        assertEquals("ef", TextUtil.getLine(text, 4));
        // Asking past the last line, or for any line of an empty string, gives null.
        assertNull(TextUtil.getLine(text, 5));
        assertNull(TextUtil.getLine("", 1));
        assertNull(TextUtil.getLine("ab\r", 2));
        Bounds box = new Bounds(0, 10, 0, 10);
        // Boxes that only meet at the value 10 count as intersecting. A gap of one, at 11, on
        // either coordinate pair means no intersection.
        assertTrue(TextUtil.intersects(box, new Bounds(10, 20, 10, 20)));
        assertFalse(TextUtil.intersects(box, new Bounds(11, 20, 0, 10)));
        assertFalse(TextUtil.intersects(box, new Bounds(0, 10, 11, 20)));
    }

    @Test
    public void imageArchiveReadsOnlyPrefetchedImages() throws Exception {
        Phone.menu();
        // Only indices queued before applyPrefetch are loaded, so an image that was never queued
        // comes back as null.
        ImageArchive.open("meteo.pak");
        ImageArchive.prefetchIndices(new int[]{ImageIds.icon, ImageIds.panel});
        ImageArchive.applyPrefetch();
        assertEquals(8, ImageArchive.getImage(ImageIds.icon).getHeight());
        assertNull(ImageArchive.getImage(ImageIds.decoration));
        assertEquals(62, ImageArchive.getImage(ImageIds.panel).getHeight());
        // An image before the last one read is read from the start of the pack.
        ImageArchive.prefetchIndex(ImageIds.decoration);
        ImageArchive.applyPrefetch();
        assertEquals(60, ImageArchive.getImage(ImageIds.decoration).getHeight());
    }

    private static void assertDefaults(iMidlet midlet, MenuScreen menu) {
        assertFalse(midlet.soundOn);
        assertTrue(menu.musicOn);
        assertEquals(100, menu.volume);
    }

    /**
     * A missing store makes deleteRecordStore throw, and the exception is ignored so that tests
     * can start from an empty state either way.
     */
    private static void deleteOptions() {
        try {
            RecordStore.deleteRecordStore("options");
        } catch (Exception e) {
        }
    }
}

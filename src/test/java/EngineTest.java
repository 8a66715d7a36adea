/*
 * Drives the engine pages through key presses on the shown canvases, and destroys MIDlets through
 * the emulator's MIDletBridge. It also checks BundleLoader's record parsing, Tokenizer's escaping
 * and Animation's frame stepping on their own. The page tests start from the main menu and check
 * which form and screen are current afterwards. The other tests build forms straight from record
 * strings and check the resulting fields. GameEngine keeps its pages in static fields, so shutdown
 * clears them for the whole engine.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class EngineTest {
    @Test
    public void pageFromMenuSelectsItemsAndGivesScreenBack() {
        iMidlet midlet = Phone.menu();
        MenuScreen menu = midlet.menus.mainMenu;
        // Down twice and fire on the main menu opens the suspend page, which becomes the engine's
        // form.
        Phone.press(menu.canvas, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        BundleForm page = iMidlet.engine.form;
        Phone.shows(midlet, page.canvas);
        assertEquals("MeteorDefense", page.title);
        assertEquals(16, item(page, page.selected).type);
        Phone.press(page.canvas, Phone.DOWN);
        assertEquals("Continue", item(page, page.selected).label);
        // Continue is the last item that acts, so a second Down leaves the selection on it.
        Phone.press(page.canvas, Phone.DOWN);
        assertEquals("Continue", item(page, page.selected).label);
        // Firing Continue gives the screen back to the menu, whose selection is still 4.
        Phone.press(page.canvas, Phone.UP, Phone.DOWN, Phone.FIRE);
        Phone.shows(midlet, menu.canvas);
        assertEquals(4, menu.menuIndex);
        // The engine's Back soft key brings back the saved screen.
        Phone.press(menu.canvas, Phone.FIRE);
        page = iMidlet.engine.form;
        Phone.shows(midlet, page.canvas);
        // Soft left runs the first action, the engine's Back with "+return", which restores the
        // menu screen.
        Phone.press(page.canvas, Phone.SOFT_LEFT);
        Phone.shows(midlet, menu.canvas);
    }

    @Test
    public void withoutPageMenuShowsPageTwo() {
        MenuScreen menu = Phone.menu().menus.mainMenu;
        // With the pages cleared, the same menu entry leads to screen state 2 and no form is made.
        GameEngine.shutdown();
        Phone.press(menu.canvas, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(2, menu.screenState);
        assertNull(iMidlet.engine.form);
    }

    @Test
    public void exitPageContinueEndsTheMidlet() {
        iMidlet midlet = Phone.menu();
        // Up and fire sends the exit command, and the exit page in mode 16 gets no command record,
        // so it has no actions.
        Phone.press(midlet.menus.mainMenu.canvas, Phone.UP, Phone.FIRE);
        BundleForm page = iMidlet.engine.form;
        Phone.shows(midlet, page.canvas);
        assertEquals(GameEngine.MODE_EXIT, page.mode);
        assertEquals(0, page.actions.size());
        assertFalse(midlet.destroyed && !GameEngine.isReady());
        // Firing the selected item ends the MIDlet, and the engine must no longer be ready.
        Phone.press(page.canvas, Phone.FIRE);
        assertTrue(midlet.destroyed);
        assertFalse(GameEngine.isReady());
    }

    @Test
    public void unconditionalDestroyShutsTheEngineDown() throws Exception {
        iMidlet midlet = Phone.menu();
        // destroyApp is run through the emulator's access, as the platform would run it.
        MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        assertTrue(midlet.destroyed);
        assertFalse(GameEngine.isReady());
    }

    @Test
    public void destroyingDummyMidletShowsExitPage() throws Exception {
        final iMidlet midlet = Phone.menu();
        // A one-element array lets the anonymous thread hand its exception back, since it can only
        // use final locals.
        final Throwable[] thrown = new Throwable[1];
        // A MIDlet of its own, as the platform has it, on a thread of its own.
        Thread platform = new Thread() {
            public void run() {
                try {
                    new dummyMidlet().destroyApp(true);
                } catch (Throwable e) {
                    thrown[0] = e;
                }
            }
        };
        platform.start();
        // join makes the assertions wait until destroyApp has returned or thrown.
        platform.join();
        // Destroying the dummy MIDlet throws MIDletStateChangeException, marks the game MIDlet
        // destroyed and leaves the exit page on screen.
        assertTrue(thrown[0] instanceof MIDletStateChangeException);
        assertTrue(midlet.destroyed);
        assertEquals(GameEngine.MODE_EXIT, iMidlet.engine.form.mode);
        Phone.shows(midlet, iMidlet.engine.form.canvas);
    }

    @Test
    public void bundleRecordsLandInFormAndBrokenOnesAreSkipped() {
        iMidlet midlet = Phone.start();
        // The C record with thirteen fields is skipped, so colors keep 1, 2 and 0 from the short C
        // record, and the Z record is ignored.
        String text = "H:Title;C:000001:000002;G:/frx.png;D:a:1:2:/frx.png;D:a:9:9:/none.png;D:b:3:4:/frx.png;"
                + "D:a:x:2:/frx.png;C:1:2:3:4:5:6:7:8:9:10:11:12:13;I:L:/frx.png;I:C:/frx.png:A:Go:+return;S:L:Plain;"
                + "S:C:Acts:A:OK:val;Q:R:Quest:A:OK:q;N:C:Cmd:A:OK:n;T:Text:x:B;L:B:Link:http:://h/p:x:top;"
                + "A:Soft:0:go;Z:unknown";
        BundleForm form = new BundleLoader(text, midlet, iMidlet.engine, (byte) 1).form;
        assertEquals("Title", form.title);
        assertEquals(1, form.colors[0]);
        assertEquals(2, form.colors[1]);
        assertEquals(0, form.colors[2]);
        assertNotNull(form.background);
        assertEquals(2, form.drawables.size());
        // Two of the three 'a' records make frames, giving four entries of image and delay; 'b'
        // makes the second animation.
        assertEquals(4, ((Animation) form.drawables.elementAt(0)).frames.size());
        // An image with an A part becomes 13, while a text with one stays 11; Q gives 13, N 14, T
        // 12 and L 16.
        int[] types = {10, 13, 11, 11, 13, 14, 12, 16};
        assertEquals(types.length, form.items.size());
        for (int i = 0; i < types.length; i++) {
            assertEquals("item " + i, types[i], item(form, i).type);
        }
        // Item 1, the image with "+return", is the first item that acts.
        assertEquals(1, form.selected);
        assertEquals("+return", item(form, 1).value);
        assertEquals("Go", item(form, 1).action);
        // The escaped '::' turns back into ':', and the link's last field is appended after '#'.
        assertEquals("http://h/p#top", item(form, 7).value);
        // The text has its own return, so no Continue; the engine's Back is added in mode 1.
        assertEquals(2, form.actions.size());
        assertEquals("go", ((String[]) form.actions.elementAt(0))[1]);
        assertEquals("Back", ((String[]) form.actions.elementAt(1))[0]);
    }

    @Test
    public void defaultContinueInEngineLanguageAndCommandRecordByMode() {
        iMidlet midlet = Phone.start();
        GameEngine engine = iMidlet.engine;
        // Modes 4, 8 and 16 get no command record, and mode 0 gets no default Continue item.
        byte[] modes = {1, 4, 8, 16, 0};
        int[] actions = {1, 0, 0, 0, 1};
        for (int i = 0; i < modes.length; i++) {
            BundleForm form = new BundleLoader("H:T", midlet, engine, modes[i]).form;
            assertEquals("mode " + modes[i], actions[i], form.actions.size());
            assertEquals("mode " + modes[i], modes[i] == 0 ? 0 : 1, form.items.size());
        }
        assertEquals("Continue", item(new BundleLoader("H:T", midlet, engine, (byte) 1).form, 0).label);
        // An item of its own with "+exit" stops the default Continue, and mode 16 adds no Back.
        assertEquals(0, new BundleLoader("N:C:Go:A:OK:+exit", midlet, engine, (byte) 16).form.actions.size());
        assertEquals(1, new BundleLoader("N:C:Go:A:OK:+exit", midlet, engine, (byte) 16).form.items.size());
        // Language 0 switches the default Continue label to the Russian text.
        engine.language = 0;
        assertEquals("\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c",
                item(new BundleLoader("H:T", midlet, engine, (byte) 1).form, 0).label);
    }

    @Test
    public void tokenizerKeepsEscapedDelimiters() {
        // '::' gives ':' inside a token, and ':::' ends "c:" after its escaped colon; after the
        // last token, nextToken returns null.
        Tokenizer tokenizer = new Tokenizer("a::b:c:::d", ':');
        assertEquals("a:b", tokenizer.nextToken());
        assertEquals("c:", tokenizer.nextToken());
        assertEquals("d", tokenizer.nextToken());
        assertNull(tokenizer.nextToken());
        assertEquals("http:://h", Tokenizer.escapeDelimiter("http://h", ':'));
        // A leading delimiter yields an empty first token, while a leading '::' is kept as a
        // literal ':'.
        tokenizer = new Tokenizer(":a", ':');
        assertEquals("", tokenizer.nextToken());
        assertEquals("a", tokenizer.nextToken());
        assertEquals(":a", new Tokenizer("::a", ':').nextToken());
    }

    @Test
    public void animationStepsThroughDelaysAndFrames() {
        Phone.start();
        Image first = Image.createImage(1, 1);
        Image second = Image.createImage(2, 2);
        Animation animation = new Animation(0, 0, null, "a", first, "", "");
        animation.frames = new Vector();
        animation.frames.addElement(first);
        animation.frames.addElement(new Integer(300));
        animation.frames.addElement(second);
        animation.frames.addElement(new Integer(300));
        // With two frames of 300, steps of 100 and 300 keep the first image and one more tick
        // switches to the second. A step of 0 changes nothing, and 301 wraps back to the first.
        assertFalse(animation.advance(100));
        assertFalse(animation.advance(300));
        assertTrue(animation.advance(1));
        assertSame(second, animation.image);
        assertFalse(animation.advance(0));
        assertTrue(animation.advance(301));
        assertSame(first, animation.image);
    }

    private static BundleForm.Item item(BundleForm form, int index) {
        return (BundleForm.Item) form.items.elementAt(index);
    }
}

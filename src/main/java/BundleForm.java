/*
 * Builds a page from BundleLoader's records and runs it on its own full-screen canvas. The canvas
 * paints through draw and sends each key, mapped by KeyMap, to the engine, which passes it on to
 * act on its current form. A timer advances the drawables' animations while the canvas is shown.
 * Items whose value is not empty can be selected, and the "+exit" and "+return" values clear the
 * engine's form and hand the screen back.
 */
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One engine page as BundleLoader builds it: title, colours, background, drawables, items and
 * soft-key actions, and the canvas that shows them. Item types: 10 image, 11 text, 12 'T' text,
 * 13 action item, 14 command, 16 link; an item with a value acts when fire is pressed on it.
 */
public final class BundleForm {
    /**
     * Each animation frame is stored with this delay, so a frame lasts three runs of the TICK
     * timer.
     */
    public static final int FRAME_DELAY = 300;
    public static final int TICK = 100;
    public GameEngine engine;
    public iMidlet midlet;
    /**
     * GameEngine.MODE_EXIT makes "+exit" quit the MIDlet; any other mode resumes the game instead.
     */
    public byte mode;
    public String title = "";
    /** background, text, title, selection frame and soft keys; a C record sets all twelve. */
    public int[] colors = new int[]{0x000000, 0xffffff, 0xffff00, 0x00ff00, 0xc0c0c0};
    public Image background;
    public Vector drawables = new Vector();
    public Vector items = new Vector();
    /** Soft-key actions as {label, value}: the first on soft left, the second on soft right. */
    public Vector actions = new Vector();
    /**
     * Index into items of the selected item, or -1 when no item acts.
     */
    public int selected = -1;
    public GameCanvas canvas;
    /**
     * Pixels the page is shifted up; draw adjusts it to keep the selected item in view, and build
     * resets it to 0.
     */
    private int scroll;
    /**
     * A new timer is made on each showNotify and cancelled on hideNotify, so animations tick only
     * while the page is on screen.
     */
    private Timer timer;

    /**
     * One page entry; action is the text shown in the middle of the soft-key bar while the item is
     * selected.
     */
    public static final class Item {
        public int type;
        public int align;
        public String label;
        public String value;
        public Image image;
        public String attribute;
        public String action;
        public boolean acts;
    }

    public BundleForm(Bundle bundle, BundleLoader loader, iMidlet midlet, GameEngine engine, byte mode) {
        this.midlet = midlet;
        this.engine = engine;
        this.mode = mode;
        this.canvas = new GameCanvas() {
            public final void paint(Graphics graphics) {
                draw(graphics, getWidth(), getHeight());
            }

            public final void keyPressed(int keyCode) {
                // Each press becomes a one-action array; once run has cleared engine.form,
                // handleKeys stops passing keys to this page.
                BundleForm.this.engine.handleKeys(new int[]{KeyMap.getKeyAction(keyCode, this)});
            }

            protected final void showNotify() {
                startAnimation();
            }

            protected final void hideNotify() {
                if (timer != null) {
                    timer.cancel();
                }
            }
        };
        this.canvas.setFullScreenMode(true);
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setColors(int c0, int c1, int c2, int c3, int c4, int c5, int c6, int c7, int c8, int c9,
            int c10, int c11) {
        this.colors = new int[]{c0, c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11};
    }

    public final void setBackground(Image image) {
        this.background = image;
    }

    /**
     * Drawables of one kind make one animation: each record adds a frame, shown for FRAME_DELAY.
     */
    public final void addDrawable(char kind, int x, int y, Image image) {
        Animation animation = null;
        // The loop has no break, but a kind's animation is created only once. A later record of
        // the same kind adds a frame, and its own x and y are ignored.
        for (int i = 0; i < this.drawables.size(); i++) {
            if (((Animation) this.drawables.elementAt(i)).name.equals("" + kind)) {
                animation = (Animation) this.drawables.elementAt(i);
            }
        }
        if (animation == null) {
            animation = new Animation(x, y, new Drawable(x, y, Graphics.TOP | Graphics.LEFT, false), "" + kind, image, "",
                    "");
            animation.frames = new Vector();
            this.drawables.addElement(animation);
        }
        // Frames alternate an image and an Integer delay, so each record adds two entries: two
        // records of one kind give four.
        animation.frames.addElement(image);
        animation.frames.addElement(new Integer(FRAME_DELAY));
    }

    public final void addItem(int type, int align, String label, String value, Image image, String attribute,
            String extra, String action) {
        Item item = new Item();
        item.type = type;
        item.align = align;
        item.label = label;
        item.value = value;
        item.image = image;
        item.attribute = attribute;
        item.action = action;
        // value must not be null; an empty value leaves the item unselectable, as plain text or an
        // image.
        item.acts = value.length() > 0;
        this.items.addElement(item);
    }

    public final void addAction(String label, String value) {
        this.actions.addElement(new String[]{label, value});
    }

    /**
     * Selects the first item that acts.
     */
    public final void build() {
        // With no item that acts, next returns its start of -1, so selected stays -1 and fire does
        // nothing.
        this.selected = next(-1, 1);
        this.scroll = 0;
    }

    /**
     * Returns the first item that acts beyond from in the direction of step, or from itself if
     * none lies that way, so the selection stops at the ends and does not wrap. With acts {false,
     * true, false, true}, next(1, 1) is 3, next(3, 1) stays 3 and next(1, -1) stays 1.
     */
    private int next(int from, int step) {
        for (int i = from + step; i >= 0 && i < this.items.size(); i += step) {
            if (((Item) this.items.elementAt(i)).acts) {
                return i;
            }
        }
        return from;
    }

    private void startAnimation() {
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            public final void run() {
                boolean changed = false;
                for (int i = 0; i < drawables.size(); i++) {
                    // The |= does not short-circuit, so every animation advances on every run,
                    // even after an earlier one has changed frame.
                    changed |= ((Animation) drawables.elementAt(i)).advance(TICK);
                }
                if (changed) {
                    canvas.refresh();
                }
            }
        }, TICK, TICK);
    }

    /**
     * Up and down move the selection among the items that act, fire runs the selected one, the
     * soft keys run the actions.
     */
    public final void act(int action) {
        if (action == KeyMap.keyUp) {
            this.selected = next(this.selected, -1);
        } else if (action == KeyMap.keyDown) {
            this.selected = next(this.selected, 1);
        } else if (action == KeyMap.keyFire && this.selected >= 0) {
            Item item = (Item) this.items.elementAt(this.selected);
            // A link hands its URL to the platform; if that fails, the error is logged and the
            // page stays.
            if (item.type == 16) {
                try {
                    this.midlet.platformRequest(item.value);
                } catch (Exception e) {
                    GameEngine.log("link failed " + item.value);
                }
            } else {
                run(item.value);
            }
        } else if (action == KeyMap.keySoftLeft && this.actions.size() > 0) {
            run(((String[]) this.actions.elementAt(0))[1]);
        } else if (action == KeyMap.keySoftRight && this.actions.size() > 1) {
            run(((String[]) this.actions.elementAt(1))[1]);
        }
        // Repaints after every key, even an unmapped one.
        this.canvas.refresh();
    }

    /**
     * "+exit" gives the screen back to the game, or in the exit page ends the MIDlet; "+return"
     * brings back the screen saved on suspend.
     */
    private void run(String value) {
        // The form is cleared first so that handleKeys feeds no further actions of the same batch
        // to this page. Any other value does nothing.
        if (value.equals("+exit") || value.equals("+return")) {
            this.engine.form = null;
        }
        if (value.equals("+exit")) {
            if (this.mode == GameEngine.MODE_EXIT) {
                this.midlet.quit();
            } else {
                this.midlet.resumeGame();
            }
        } else if (value.equals("+return")) {
            iMidlet.restoreScreen();
        }
    }

    private void draw(Graphics graphics, int width, int height) {
        // Soft-key bar height: one line of the small font plus two pixels.
        int bar = this.midlet.smallFont.font.getHeight() + 2;
        graphics.setColor(this.colors[0]);
        graphics.fillRect(0, 0, width, height);
        if (this.background != null) {
            graphics.drawImage(this.background, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        for (int i = 0; i < this.drawables.size(); i++) {
            Animation animation = (Animation) this.drawables.elementAt(i);
            animation.shape.draw(graphics, animation.image);
        }
        int y = 2 - this.scroll;
        y += this.midlet.font.drawWrapped(graphics, this.title, width / 2, y, this.colors[2], false, 1, width - 8) + 4;
        int top = 0;
        int bottom = 0;
        for (int i = 0; i < this.items.size(); i++) {
            Item item = (Item) this.items.elementAt(i);
            // Align 1 centres on the middle, 2 right-aligns 4 pixels from the edge, and any other
            // value left-aligns at 4.
            int x = item.align == 1 ? width / 2 : item.align == 2 ? width - 4 : 4;
            int start = y;
            if (item.image != null) {
                graphics.drawImage(item.image, x, y, Graphics.TOP | GameFont.anchor(item.align));
                y += item.image.getHeight();
            }
            if (item.label.length() > 0) {
                // An attribute containing 'B' takes the bold font, so attribute must not be null
                // for an item with a label.
                GameFont font = item.attribute.indexOf('B') >= 0 ? this.midlet.font : this.midlet.smallFont;
                y += font.drawWrapped(graphics, item.label, x, y, this.colors[1], false, item.align, width - 8);
            }
            // top and bottom record where the selected item lies on screen for the scroll step
            // below; with nothing selected both stay 0, so there is no scroll.
            if (i == this.selected) {
                top = start;
                bottom = y;
                graphics.setColor(this.colors[3]);
                graphics.drawRect(1, start - 1, width - 3, y - start + 1);
            }
            y += 3;
        }
        // Scrolls so that the selected item stands above the soft-key bar.
        int shift = top < 0 ? top : Math.min(top, Math.max(0, bottom - height + bar));
        // Example: height 320, bar 16, and the selected item spans 300 to 330. Shift is min(300,
        // 330 - 320 + 16) = 26, so scroll grows by 26, and the repaint draws the item at 274 to
        // 304, where shift is 0. This frame was drawn with the old offset, so a repaint is needed.
        if (shift != 0) {
            this.scroll += shift;
            this.canvas.refresh();
        }
        // The bar is painted last, over any item that runs into it.
        graphics.setColor(this.colors[0]);
        graphics.fillRect(0, height - bar, width, bar);
        if (this.selected >= 0) {
            this.midlet.smallFont.drawText(graphics, ((Item) this.items.elementAt(this.selected)).action, width / 2,
                    height - bar + 1, this.colors[4], false, 1);
        }
        // The first action's label sits at the left edge and the second is right-aligned at the
        // right edge, matching the soft keys act maps them to.
        if (this.actions.size() > 0) {
            this.midlet.smallFont.drawText(graphics, ((String[]) this.actions.elementAt(0))[0], 2, height - bar + 1,
                    this.colors[4], false);
        }
        if (this.actions.size() > 1) {
            this.midlet.smallFont.drawText(graphics, ((String[]) this.actions.elementAt(1))[0], width - 2,
                    height - bar + 1, this.colors[4], false, 2);
        }
    }
}

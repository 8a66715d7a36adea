/*
 * Draws and drives a full-screen menu whose key and paint handlers share screenState and
 * menuIndex. State 0 is the item list (menuIndex 2 to 6), state 1 is the options page (row 1
 * sound, row 2 volume), and states 2 to 6 are text or image pages that fire steps through and
 * leaves. The constructor loads images, then reads sound, music and volume from the three-byte
 * "options" record store, which the options page rewrites when it closes. Choosing item 2 drops
 * the menu images, sets midlet.loading and hands off to StartGameTask after 500 ms; while loading,
 * keys are ignored and paint shows only loading text.
 */
import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class MenuScreen {
    public Midlet midlet;
    /**
     * Starts on 2, the first list entry; it is set to 3 on leaving options, so the cursor comes
     * back to the entry that opened them.
     */
    public int menuIndex = 2;
    public boolean musicOn;
    /**
     * Kept between 100 and 200 in steps of 10 and stored as a step from 0 to 10, e.g. 140 is saved
     * as 4 and shown as 80%.
     */
    public int volume = 100;
    /**
     * Volume scaled by 220 / viewHeight; it is recomputed on each paint and on each volume change.
     */
    public int barHeight;
    /**
     * Top-left corner of a centered 128 by 128 area in which the menu text and boxes are laid out.
     */
    private int offsetX;
    private int offsetY;
    public byte screenState = 0;
    public Timer timer;
    public StartGameTask startTask;
    public Image introImage;
    public Image panelImage;
    public Image iconImage;
    public GameCanvas canvas;

    public MenuScreen(Midlet app) {
        System.out.println("!1");
        this.midlet = app;
        this.canvas = new GameCanvas() {
            public final void refresh() {
                repaint();
            }

            public final void keyPressed(int keyCode) {
                // Key presses are dropped while the game is being set up, so a repeated fire does
                // not schedule a second StartGameTask.
                if (midlet.loading) {
                    return;
                }
                boolean changed = false;
                if (screenState == 1) {
                    // On the volume row, left and right move volume by 10 within 100 to 200; on
                    // the sound row either key flips the sound flag. Only a volume change returns
                    // here, while a sound flip falls through to the repaint below.
                    if (KeyMap.getKeyAction(keyCode, this) == KeyMap.keyLeft) {
                        if (menuIndex == 2) {
                            if (volume > 100) {
                                volume -= 10;
                                changed = true;
                            }
                        } else if (menuIndex == 1) {
                            midlet.soundOn = !midlet.soundOn;
                        }
                    } else if (KeyMap.getKeyAction(keyCode, this) == KeyMap.keyRight) {
                        if (menuIndex == 2) {
                            if (volume < 200) {
                                volume += 10;
                                changed = true;
                            }
                        } else if (menuIndex == 1) {
                            midlet.soundOn = !midlet.soundOn;
                        }
                    }
                    if (changed) {
                        updateBarHeight();
                        canvas.refresh();
                        return;
                    }
                }
                if (screenState != 0) {
                    if (KeyMap.getKeyAction(keyCode, this) == KeyMap.keyFire) {
                        // Fire on the options page saves the settings and returns to the list.
                        if (screenState == 1) {
                            menuIndex = 3;
                            screenState = 0;
                            // options record: sound flag, music flag, volume step
                            byte[] data = new byte[3];
                            if (midlet.soundOn) {
                                data[0] = 1;
                            } else {
                                data[0] = 0;
                            }
                            if (musicOn) {
                                data[1] = 1;
                            } else {
                                data[1] = 0;
                            }
                            // Volume to step, e.g. (140 - 100) / 10 = 4.
                            data[2] = (byte) ((volume - 100) / 10);
                            try {
                                // The store is deleted and recreated so the new settings become
                                // record 1, which the constructor reads; a missing store or a
                                // failed write is ignored.
                                RecordStore.deleteRecordStore("options");
                            } catch (RecordStoreException e) {
                            }
                            try {
                                RecordStore store = RecordStore.openRecordStore("options", true);
                                try {
                                    store.addRecord(data, 0, 3);
                                } finally {
                                    store.closeRecordStore();
                                }
                            } catch (RecordStoreException e) {
                            }
                        } else if (screenState != 2 && screenState != 6) {
                            screenState++;
                        } else {
                            screenState = 0;
                        }
                    }
                    // On the options page, up and down wrap between rows 1 and 2.
                    if (screenState == 1) {
                        if (KeyMap.getKeyAction(keyCode, this) == KeyMap.keyDown) {
                            menuIndex++;
                            if (menuIndex > 2) {
                                menuIndex = 1;
                            }
                        } else if (KeyMap.getKeyAction(keyCode, this) == KeyMap.keyUp) {
                            menuIndex--;
                            if (menuIndex < 1) {
                                menuIndex = 2;
                            }
                        }
                    }
                    canvas.refresh();
                    return;
                }
                // In the list, down after 6 wraps to 2 and up before 2 wraps to 6.
                if (KeyMap.getKeyAction(keyCode, this) == KeyMap.keyDown) {
                    menuIndex++;
                    if (menuIndex > 6) {
                        menuIndex = 2;
                    }
                } else if (KeyMap.getKeyAction(keyCode, this) == KeyMap.keyUp) {
                    menuIndex--;
                    if (menuIndex < 2) {
                        menuIndex = 6;
                    }
                } else if (KeyMap.getKeyAction(keyCode, this) == KeyMap.keyFire) {
                    if (menuIndex == 1) {
                        canvas.refresh();
                        return;
                    }
                    if (menuIndex == 2) {
                        // The menu images are released before the game world is built; show()
                        // loads them again.
                        introImage = null;
                        panelImage = null;
                        iconImage = null;
                        Midlet.freeMemory();
                        midlet.loading = true;
                        canvas.refresh();
                        // The world is built on a Timer thread 500 ms later, which gives the
                        // loading text requested by the refresh above time to be painted.
                        timer = new Timer();
                        startTask = new StartGameTask(MenuScreen.this);
                        timer.schedule(startTask, 500L);
                        return;
                    }
                    if (menuIndex == 3) {
                        screenState = 1;
                        menuIndex = 1;
                    } else if (menuIndex == 4) {
                        // Item 4 calls iMidlet.suspendGame() when GameEngine.isSupported() holds;
                        // otherwise it opens page 2.
                        if (GameEngine.isSupported()) {
                            iMidlet.suspendGame();
                        } else {
                            screenState = 2;
                        }
                    } else if (menuIndex == 5) {
                        screenState = 3;
                    } else if (menuIndex == 6) {
                        try {
                            // Any exception from destroyApp is discarded.
                            midlet.destroyApp(false);
                        } catch (Exception e) {
                        }
                    }
                }
                canvas.refresh();
            }

            public final void paint(Graphics graphics) {
                // Sizes are re-read on every paint, and view width is capped at 240, e.g. a
                // 176-pixel-wide screen gives offsetX = (176 - 128) / 2 = 24.
                setFullScreenMode(true);
                midlet.screenWidth = getWidth();
                midlet.screenHeight = getHeight();
                if (midlet.screenWidth > 240) {
                    midlet.viewWidth = 240;
                } else {
                    midlet.viewWidth = midlet.screenWidth;
                }
                midlet.viewHeight = midlet.screenHeight;
                offsetX = (midlet.viewWidth - 128) / 2;
                offsetY = (midlet.viewHeight - 128) / 2;
                updateBarHeight();
                if (midlet.loading) {
                    graphics.setColor(0, 0, 0);
                    // The fill runs 25 pixels below the reported screen height.
                    graphics.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight + 25);
                    midlet.font.drawAligned(graphics, Midlet.texts[11], midlet.viewWidth / 2, midlet.viewHeight / 2 - 20,
                            0xffffff, false, 1);
                    midlet.font.drawAligned(graphics, Midlet.texts[12], midlet.viewWidth / 2, midlet.viewHeight / 2,
                            0xc0c0c0, false, 1);
                    midlet.font.drawAligned(graphics, Midlet.texts[13], midlet.viewWidth / 2, midlet.viewHeight / 2 + 10,
                            0xc0c0c0, false, 1);
                    return;
                }
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight + 25);
                graphics.drawImage(introImage, midlet.viewWidth / 2, midlet.viewHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                if (screenState == 0) {
                    // Item i (2 to 6) uses text 41 + i at row offsetY + 45 + (i - 2) * 15; the
                    // selection box starts 3 pixels above its row, e.g. menuIndex 4 puts the box
                    // at offsetY + 72 around text at offsetY + 75.
                    for (int i = 2; i <= 6; i++) {
                        midlet.font.drawText(graphics, Midlet.texts[42 + i - 1], offsetX + 13,
                                offsetY + 45 + (i - 2) * 15, 0xffffff, true);
                    }
                    graphics.setColor(255, 255, 255);
                    graphics.drawRect(offsetX + 10, offsetY + 42 + (menuIndex - 2) * 15, 108, 13);
                    midlet.smallFont.drawAligned(graphics, Midlet.texts[14], midlet.viewWidth / 2, midlet.viewHeight - 12,
                            0xc0c0c0, true, 1);
                } else {
                    if (screenState != 2) {
                        // The page title is text 33 + screenState, e.g. options uses text 34 and
                        // page 3 uses text 36; page 2 has no title.
                        midlet.font.drawAligned(graphics, Midlet.texts[34 + screenState - 1], midlet.viewWidth / 2,
                                offsetY + 45, 0xffffff, true, 1);
                    }
                    // The options page shows two hint lines; every other page shows one.
                    if (screenState != 1) {
                        midlet.font.drawAligned(graphics, Midlet.texts[15], midlet.viewWidth / 2, midlet.viewHeight - 12,
                                0xc0c0c0, true, 1);
                    } else {
                        midlet.font.drawAligned(graphics, Midlet.texts[16], midlet.viewWidth / 2, midlet.viewHeight - 22,
                                0xc0c0c0, true, 1);
                        midlet.font.drawAligned(graphics, Midlet.texts[17], midlet.viewWidth / 2, midlet.viewHeight - 12,
                                0xc0c0c0, true, 1);
                    }
                }
                if (screenState == 1) {
                    // Option rows 1 and 2 sit at offsetY + 60 and offsetY + 75, and the box at
                    // offsetY + 42 + menuIndex * 15 lines up 3 pixels above them.
                    for (int i = 1; i <= 2; i++) {
                        midlet.font.drawText(graphics, Midlet.texts[40 + i - 1], offsetX + 13, offsetY + 45 + i * 15,
                                0xffffff, true);
                    }
                    graphics.setColor(255, 255, 255);
                    graphics.drawRect(offsetX + 10, offsetY + 42 + menuIndex * 15, 108, 13);
                    if (midlet.soundOn) {
                        midlet.font.drawAligned(graphics, Midlet.texts[18], offsetX + 111, offsetY + 60, 0xffffff, true,
                                2);
                    } else {
                        midlet.font.drawAligned(graphics, Midlet.texts[19], offsetX + 111, offsetY + 60, 0xffffff, true,
                                2);
                    }
                    // Shows 150 - volume / 2 percent, so 100 shows 100% and 200 shows 50%; raising
                    // volume lowers the figure.
                    midlet.font.drawAligned(graphics, "" + (150 - volume / 2) + "%",
                            offsetX + 111, offsetY + 75, 0xffffff, true, 2);
                    return;
                }
                if (screenState == 2) {
                    midlet.font.drawWrapped(graphics, Midlet.texts[20], offsetX + 10, offsetY + 30, 0xffffff, true, 0,
                            108);
                    midlet.font.drawWrapped(graphics, Midlet.texts[21], offsetX + 10, offsetY + 40, 0xffffff, true, 0,
                            108);
                    midlet.font.drawWrapped(graphics, Midlet.texts[22], offsetX + 10, offsetY + 50, 0xffffff, true, 0,
                            108);
                    midlet.font.drawWrapped(graphics, Midlet.texts[23], offsetX + 10, offsetY + 60, 0xffffff, true, 0,
                            108);
                    midlet.font.drawWrapped(graphics, Midlet.texts[24], offsetX + 10, offsetY + 80, 0xffffff, true, 0,
                            108);
                    return;
                }
                if (screenState == 3) {
                    midlet.font.drawWrapped(graphics, Midlet.texts[25], midlet.viewWidth / 2, offsetY + 60, 0xffffff, true, 1,
                            108);
                    midlet.smallFont.drawWrapped(graphics, "Sample Studio~~www.studio.example", midlet.viewWidth / 2,
                            offsetY + 70, 0xffffff, true, 1, 108);
                    return;
                }
                if (screenState == 4) {
                    midlet.font.drawWrapped(graphics, Midlet.texts[26], midlet.viewWidth / 2, offsetY + 60, 0xffffff, true, 1,
                            108);
                    return;
                }
                if (screenState == 5) {
                    // panelImage and iconImage are null after a game start until loadAssets runs
                    // again.
                    graphics.drawImage(panelImage, offsetX + 10, offsetY + 60, 0);
                    midlet.font.drawAligned(graphics, Midlet.texts[27], offsetX + 28, offsetY + 63, 0xffffff, true, 0);
                    midlet.font.drawAligned(graphics, Midlet.texts[28], offsetX + 28, offsetY + 78, 0xffffff, true, 0);
                    midlet.font.drawAligned(graphics, Midlet.texts[29], offsetX + 28, offsetY + 93, 0xffffff, true, 0);
                    midlet.font.drawAligned(graphics, Midlet.texts[30], offsetX + 28, offsetY + 108, 0xffffff, true, 0);
                    return;
                }
                if (screenState == 6) {
                    graphics.drawImage(iconImage, offsetX + 10, offsetY + 60, 0);
                    midlet.font.drawAligned(graphics, Midlet.texts[31], offsetX + 20, offsetY + 61, 0xffffff, true, 0);
                    midlet.font.drawAligned(graphics, Midlet.texts[32], offsetX + 20, offsetY + 71, 0xffffff, true, 0);
                    midlet.font.drawAligned(graphics, Midlet.texts[33], offsetX + 20, offsetY + 81, 0xffffff, true, 0);
                }
            }
        };
        Midlet.freeMemory();
        this.loadAssets();
        System.out.println("!2");
        System.out.println("!3");
        int size = 0;
        byte[] data = null;
        try {
            // If the store does not exist, size stays 0 and the defaults below are used.
            RecordStore store = RecordStore.openRecordStore("options", false);
            try {
                data = new byte[size = store.getRecordSize(1)];
                data = store.getRecord(1);
            } finally {
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
        }
        boolean valid = true;
        // The record is kept only when it has three bytes, both flags are 0 or 1 and the volume
        // step is 0 to 10; otherwise the defaults are sound off, music on and volume 100.
        if (size == 3 && data != null) {
            if (data[0] != 0 && data[0] != 1) {
                valid = false;
            }
            if (data[1] != 0 && data[1] != 1) {
                valid = false;
            }
            if (data[2] < 0 || data[2] > 10) {
                valid = false;
            }
        } else {
            valid = false;
        }
        if (!valid) {
            data = new byte[3];
            data[0] = 0;
            data[1] = 1;
            data[2] = 0;
        }
        // When soundPreset is set, the stored sound flag is ignored and soundOn keeps its value.
        if (!app.soundPreset) {
            if (data[0] == 1) {
                app.soundOn = true;
            } else {
                app.soundOn = false;
            }
        }
        if (data[1] == 1) {
            this.musicOn = true;
        } else {
            this.musicOn = false;
        }
        // Step to volume, e.g. 4 gives 100 + 40 = 140.
        this.volume = 100 + 10 * data[2];
    }

    /**
     * Fetches each image only while its field is null, so a repeat call after a game start reloads
     * just what was released. A failure to open the archive is ignored; later failures are printed
     * and leave the remaining images null.
     */
    public final void loadAssets() {
        System.out.println("check30");
        try {
            try {
                ImageArchive.open("meteo.pak");
            } catch (Exception e) {
            }
            System.out.println("check301");
            ImageArchive.prefetchIndices(new int[]{ImageIds.icon, ImageIds.decoration, ImageIds.panel});
            System.out.println("check302");
            ImageArchive.applyPrefetch();
            System.out.println("check31");
            if (this.panelImage == null) {
                this.panelImage = ImageArchive.getImage(ImageIds.panel);
            }
            if (this.iconImage == null) {
                this.iconImage = ImageArchive.getImage(ImageIds.icon);
            }
            System.out.println("check32");
            if (this.introImage != null) {
                return;
            }
            try {
                // The intro image comes from the jar, not from the archive.
                this.introImage = Image.createImage("/images/intro.png");
                System.out.println("check33");
            } catch (NullPointerException e) {
                System.out.println(e);
                System.out.println("check25");
                return;
            }
        } catch (Exception e) {
            System.out.println(e);
            System.out.println("check26");
        }
    }

    /**
     * Shows the menu, which takes over from the loading screen, with the images that starting a
     * game released.
     */
    public final void show() {
        this.midlet.loadingScreen = null;
        // Reloads the images that the start item released before the canvas is shown again.
        this.loadAssets();
        this.canvas.setFullScreenMode(true);
        this.midlet.display.setCurrent(this.canvas);
        this.canvas.refresh();
    }

    public final void updateBarHeight() {
        // Divides by viewHeight, which must be nonzero, e.g. volume 150 on a 220-pixel-high view
        // gives 150.
        this.barHeight = this.volume * 220 / this.midlet.viewHeight;
    }

}

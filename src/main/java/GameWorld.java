import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game: meteors fall, the gun along the bottom shoots them down, and a meteor that reaches the
 * bottom ends the game and brings back the main menu.
 */
public final class GameWorld {
    /**
     * Milliseconds per step; meteor spawn intervals count in these ticks.
     */
    public static final int TICK = 100;
    public static final int GUN_WIDTH = 16;
    public static final int ENEMY_WIDTH = 28;
    public static final int ENEMY_HEIGHT = 20;
    /**
     * Indexed by enemy.kind, so kind must stay within 0 to 3.
     */
    private static final int[] ENEMY_COLORS = new int[]{0x996633, 0x888888, 0xcc6600, 0xcc0000};
    public Midlet midlet;
    public Random random = new Random();
    public int stage = 1;
    public int score;
    public Level level;
    /**
     * Starts true: nothing moves or takes keys until it is cleared.
     */
    public boolean paused = true;
    public boolean ended;
    public GameCanvas canvas;
    public Vector enemies = new Vector();
    public Vector projectiles = new Vector();
    public int gunX;
    public MusicPlayer music = new MusicPlayer();
    private int nextEnemy;
    private Timer timer;
    private Image decoration;

    public GameWorld(Midlet midlet) {
        this.midlet = midlet;
        this.canvas = new GameCanvas() {
            public final void paint(Graphics graphics) {
                draw(graphics);
            }

            public final void keyPressed(int keyCode) {
                act(KeyMap.getKeyAction(keyCode, this));
            }

            public final void keyRepeated(int keyCode) {
                act(KeyMap.getKeyAction(keyCode, this));
            }
        };
    }

    public final void init() {
        this.canvas.setFullScreenMode(true);
        // The level's width is Midlet's capped width, at most 240.
        this.level = new Level(this.midlet.menus.mainMenu, this.midlet.width);
        // Enemy speed divides by barHeight, which is otherwise only set when the menu paints.
        this.level.menu.updateBarHeight();
        this.decoration = ImageArchive.getImage(ImageIds.decoration);
        // Centred: width 240 puts the gun at 112.
        this.gunX = (this.level.width - GUN_WIDTH) / 2;
    }

    /**
     * Starts the ticking, and the music when sound and music are both on.
     */
    public final void start() {
        if (this.midlet.soundOn && this.level.menu.musicOn) {
            this.music.play();
        }
        // A fresh Timer each start, because a cancelled java.util.Timer cannot be scheduled again.
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            public final void run() {
                tick();
            }
        }, TICK, TICK);
    }

    public final void stop() {
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.music.stop();
    }

    /**
     * One step: a meteor appears when its turn comes, meteors fall, projectiles rise and hit.
     * Nothing moves while paused.
     */
    public final void tick() {
        // The game ends outside the lock, so the menu shows while the canvas can still paint.
        if (step()) {
            end();
        }
    }

    private synchronized boolean step() {
        if (this.paused || this.ended) {
            return false;
        }
        // Meteors come more often as the stage rises.
        if (--this.nextEnemy <= 0) {
            this.enemies.addElement(new Enemy(this));
            // Stage 1 waits 29 ticks, about 2.9 s; stage 25 waits 5.
            this.nextEnemy = 30 - this.stage;
        }
        for (int i = 0; i < this.enemies.size(); i++) {
            Enemy enemy = (Enemy) this.enemies.elementAt(i);
            enemy.y += enemy.speed;
            // Returns at once: the rest of the step and its repaint are skipped, and ended stops
            // further steps and keys.
            if (enemy.y + ENEMY_HEIGHT >= this.midlet.height) {
                this.ended = true;
                return true;
            }
        }
        // Walks backwards so removing a projectile does not skip the next one.
        for (int i = this.projectiles.size() - 1; i >= 0; i--) {
            Projectile projectile = (Projectile) this.projectiles.elementAt(i);
            projectile.y -= projectile.distance;
            projectile.elapsed++;
            if (projectile.y < 0 || hit(projectile)) {
                this.projectiles.removeElementAt(i);
            }
        }
        this.canvas.refresh();
        return false;
    }

    /**
     * A hit takes one from the meteor's level; at 0 the meteor is destroyed and scored, and every
     * five points raise the stage, up to 25, so that Enemy's speed factor 100 + (25 - stage) * 3
     * stays at 100 or more.
     */
    private boolean hit(Projectile projectile) {
        // Six rows, y to y + 5, matching the 6-pixel rectangle draw paints.
        Bounds shot = new Bounds(projectile.x, projectile.x + projectile.width - 1, projectile.y, projectile.y + 5);
        for (int i = 0; i < this.enemies.size(); i++) {
            Enemy enemy = (Enemy) this.enemies.elementAt(i);
            // A shot hits only the first overlapping meteor in the list.
            if (TextUtil.intersects(shot, new Bounds(enemy.x, enemy.x + ENEMY_WIDTH - 1, enemy.y,
                    enemy.y + ENEMY_HEIGHT - 1))) {
                if (--enemy.level == 0) {
                    this.enemies.removeElementAt(i);
                    this.score++;
                    // Example: score 5 gives stage 2; from score 120 on the stage stays 25.
                    this.stage = Math.min(25, 1 + this.score / 5);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The game is over: the world stops and the main menu shows again.
     */
    private void end() {
        // Runs on the timer's own thread; cancelling there lets the running task finish.
        stop();
        this.midlet.world = null;
        this.midlet.menus.mainMenu.show();
    }

    private synchronized void act(int action) {
        if (this.paused || this.ended) {
            return;
        }
        if (action == KeyMap.keyLeft) {
            // Steps of 6 pixels, held between 0 and width - GUN_WIDTH.
            this.gunX = Math.max(0, this.gunX - 6);
        } else if (action == KeyMap.keyRight) {
            this.gunX = Math.min(this.level.width - GUN_WIDTH, this.gunX + 6);
        } else if (action == KeyMap.keyFire) {
            // The shot starts at the barrel's top, height - 16, near the gun's centre.
            this.projectiles.addElement(new Projectile(this, 10, this.gunX + GUN_WIDTH / 2 - 1, this.midlet.height - 16, 3));
        }
        this.canvas.refresh();
    }

    private synchronized void draw(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        // Clears the whole screen, not only the playing width, which may be narrower.
        graphics.fillRect(0, 0, this.midlet.screenWidth, this.midlet.screenHeight);
        if (this.decoration != null) {
            graphics.drawImage(this.decoration, this.midlet.width / 2, this.midlet.height / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        for (int i = 0; i < this.enemies.size(); i++) {
            Enemy enemy = (Enemy) this.enemies.elementAt(i);
            graphics.setColor(ENEMY_COLORS[enemy.kind]);
            graphics.fillArc(enemy.x, enemy.y, ENEMY_WIDTH, ENEMY_HEIGHT, 0, 360);
            // The meteor's remaining level, centred on it with a shadow.
            this.midlet.smallFont.drawText(graphics, "" + enemy.level, enemy.x + ENEMY_WIDTH / 2, enemy.y + 3,
                    0xffffff, true, 1);
        }
        graphics.setColor(255, 255, 0);
        for (int i = 0; i < this.projectiles.size(); i++) {
            Projectile projectile = (Projectile) this.projectiles.elementAt(i);
            graphics.fillRect(projectile.x, projectile.y, projectile.width, 6);
        }
        graphics.setColor(0, 200, 255);
        graphics.fillRect(this.gunX, this.midlet.height - 10, GUN_WIDTH, 8);
        graphics.fillRect(this.gunX + GUN_WIDTH / 2 - 2, this.midlet.height - 16, 4, 6);
        this.midlet.font.drawText(graphics, "" + this.score, 2, 2, 0xffffff, true);
        this.midlet.font.drawText(graphics, "" + this.stage, this.midlet.width - 2, 2, 0xffffff, true, 2);
    }
}

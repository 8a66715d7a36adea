/*
 * Runs on the Timer thread that the menu's start item schedules: it builds, initializes, unpauses
 * and starts the GameWorld, shows its canvas, and only then clears midlet.loading, so menu keys
 * stay blocked until the world is on screen.
 */
import java.util.TimerTask;

/**
 * Timer task that creates the game world and shows its canvas.
 */
public final class StartGameTask extends TimerTask {
    private final MenuScreen screen;

    public StartGameTask(MenuScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        this.screen.midlet.world = new GameWorld(this.screen.midlet);
        this.screen.midlet.world.init();
        this.screen.midlet.world.paused = false;
        this.screen.midlet.world.start();
        this.screen.midlet.display.setCurrent(this.screen.midlet.world.canvas);
        Midlet.freeMemory();
        this.screen.midlet.loading = false;
        this.screen.midlet.world.canvas.refresh();
    }
}

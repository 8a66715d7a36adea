/*
 * Tests for the running game world, mostly built by a helper that skips the world's timer, so each
 * test advances it one step at a time with tick. Tests place meteors and shots directly in the
 * world's enemies and projectiles vectors and then check the gun, scores, stage and pause
 * behaviour. The private player field of MusicPlayer is read by reflection to tell whether music
 * is playing. Some tests go through the menu instead, to check starting and ending a game.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

public class GameWorldTest {
    @Test
    public void startGameFromMenuShowsFallingMeteors() {
        final iMidlet midlet = Phone.menu();
        // FIRE on the main menu's starting entry starts a game and sets loading until the world is
        // built.
        Phone.press(midlet.menus.mainMenu.canvas, Phone.FIRE);
        assertTrue(midlet.loading);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return !midlet.loading;
            }
        });
        final GameWorld world = midlet.world;
        Phone.shows(midlet, world.canvas);
        assertFalse(world.paused);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                // A meteor is expected to appear and fall below y -20 by itself, which shows the
                // world's own timer is running.
                return world.enemies.size() > 0 && ((Enemy) world.enemies.elementAt(0)).y > -20;
            }
        });
        // Stops the timer of the world the menu started, since this test does not tick it itself.
        world.stop();
    }

    @Test
    public void keysMoveGunAndFire() {
        iMidlet midlet = Phone.menu();
        GameWorld world = world(midlet);
        int x = world.gunX;
        Phone.press(world.canvas, Phone.LEFT);
        // Each LEFT or RIGHT moves the gun by 6, so one LEFT and two RIGHT presses end 6 to the
        // right of the start.
        assertEquals(x - 6, world.gunX);
        Phone.press(world.canvas, Phone.RIGHT, Phone.RIGHT);
        assertEquals(x + 6, world.gunX);
        Phone.press(world.canvas, Phone.FIRE);
        assertEquals(1, world.projectiles.size());
        Projectile shot = (Projectile) world.projectiles.elementAt(0);
        assertEquals(world.gunX + GameWorld.GUN_WIDTH / 2 - 1, shot.x);
        // The shot's distance scales with the volume: at volume 100 it is 10 * 100 / 100 = 10.
        assertEquals(10 * midlet.menus.mainMenu.volume / 100, shot.distance);
        for (int i = 0; i < 40; i++) {
            Phone.press(world.canvas, Phone.RIGHT);
        }
        // Forty RIGHT presses move the gun well past the edge, and it must stop where its right
        // side meets the level width.
        assertEquals(world.level.width - GameWorld.GUN_WIDTH, world.gunX);
    }

    @Test
    public void hitsTakeLevelsThenDestroyScoreAndRaiseStage() {
        GameWorld world = world(Phone.menu());
        Enemy meteor = meteor(world, 20, 40, 0, 2);
        // This shot misses the meteor at (20, 40), so the meteor keeps level 2 and the shot stays.
        world.projectiles.addElement(new Projectile(world, 0, 100, 50, 3));
        world.tick();
        assertEquals(2, meteor.level);
        assertEquals(1, world.projectiles.size());
        world.projectiles.removeAllElements();
        // A hit takes one level off the meteor and removes the shot.
        world.projectiles.addElement(new Projectile(world, 0, 45, 59, 3));
        world.tick();
        assertEquals(1, meteor.level);
        assertEquals(0, world.projectiles.size());
        // Hitting a meteor at level 1 destroys it, scores one point and moves to stage 1.
        world.projectiles.addElement(new Projectile(world, 0, 25, 50, 3));
        world.tick();
        assertFalse(world.enemies.contains(meteor));
        assertEquals(1, world.score);
        assertEquals(1, world.stage);
        // Going from score 4 to 5 is expected to raise the stage to 2.
        world.score = 4;
        meteor(world, 20, 40, 0, 1);
        world.projectiles.addElement(new Projectile(world, 0, 25, 50, 3));
        world.tick();
        assertEquals(5, world.score);
        assertEquals(2, world.stage);
    }

    @Test
    public void pausedWorldStandsStill() {
        GameWorld world = world(Phone.menu());
        Enemy meteor = meteor(world, 20, 40, 5, 1);
        int gun = world.gunX;
        world.paused = true;
        world.tick();
        // While the world is paused, a tick must not move the meteor, and key presses must neither
        // move the gun nor fire.
        Phone.press(world.canvas, Phone.LEFT, Phone.FIRE);
        assertEquals(40, meteor.y);
        assertEquals(gun, world.gunX);
        assertEquals(0, world.projectiles.size());
        world.paused = false;
        world.tick();
        // After unpausing, one tick moves the speed-5 meteor from y 40 to 45.
        assertEquals(45, meteor.y);
    }

    @Test
    public void meteorAtBottomEndsGameAndBringsBackMenu() throws Exception {
        iMidlet midlet = Phone.menu();
        MenuScreen menu = midlet.menus.mainMenu;
        GameWorld world = world(midlet);
        // The world is registered on the MIDlet so that ending the game can clear it.
        midlet.world = world;
        midlet.soundOn = true;
        world.start();
        assertNotNull(player(world.music));
        // Clearing the intro image lets the test see that ending the game loads it again.
        menu.introImage = null;
        // Five pixels above the bottom at speed 5, so a single tick takes the meteor to the
        // bottom.
        meteor(world, 20, midlet.height - GameWorld.ENEMY_HEIGHT - 5, 5, 1);
        world.tick();
        assertNull(midlet.world);
        assertNull(player(world.music));
        Phone.shows(midlet, menu.canvas);
        assertNotNull(menu.introImage);
    }

    @Test
    public void musicOnlyWithSoundAndStopsWhenMidletIsDestroyed() throws Exception {
        iMidlet midlet = Phone.menu();
        midlet.soundOn = false;
        GameWorld world = world(midlet);
        world.start();
        // With sound off, starting the world creates no player.
        assertNull(player(world.music));
        world.stop();
        midlet.soundOn = true;
        midlet.world = world = world(midlet);
        world.start();
        assertNotNull(player(world.music));
        // Quitting must stop the music and drop the world.
        midlet.quit();
        assertNull(player(world.music));
        assertNull(midlet.world);
    }

    /** A world as StartGameTask builds it, without its timer, so tests tick it themselves. */
    private static GameWorld world(iMidlet midlet) {
        GameWorld world = new GameWorld(midlet);
        world.init();
        // Tests expect an unpaused world, whatever init leaves.
        world.paused = false;
        return world;
    }

    /**
     * Adds an enemy with the given position, speed and level to the world's list, so the next tick
     * includes it.
     */
    private static Enemy meteor(GameWorld world, int x, int y, int speed, int level) {
        Enemy meteor = new Enemy(world);
        meteor.x = x;
        meteor.y = y;
        meteor.speed = speed;
        meteor.level = level;
        world.enemies.addElement(meteor);
        return meteor;
    }

    /**
     * A null player means no music is playing.
     */
    private static Object player(MusicPlayer music) throws Exception {
        Field field = MusicPlayer.class.getDeclaredField("player");
        field.setAccessible(true);
        return field.get(music);
    }
}

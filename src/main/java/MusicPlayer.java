/*
 * Plays a bundled MIDI resource in an endless loop from time zero. Each step swallows its
 * exceptions, so a failing stage leaves playback silent rather than throwing.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer {
	private Player player = null;

	public final synchronized void play() {
    	load("/audio/music.mid","audio/midi");
	}

    public final synchronized void stop() {
        try {player.deallocate();} catch (Exception aError) {}
        try {player.close();} catch (Exception aError) {}
        player = null;
    }
    
    private void load(String aName, String aType) {
    	// Stopping first releases any earlier player, so repeated play calls keep only one.
    	stop();
    	try {player = Manager.createPlayer(getClass().getResourceAsStream(aName), aType);} catch (Exception aError) {}
    	try {player.realize();} catch (Exception aError) {}
    	try {
    		player.prefetch();
    		player.setMediaTime(0);
    	}
    	catch (Exception aError) {}
    	try {
    		player.setLoopCount(-1);
    		player.start();
    	}
    	catch (Exception aError) {}
    }
}

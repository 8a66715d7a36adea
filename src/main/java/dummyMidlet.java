/*
 * An inert MIDlet that, on destroy, asks iMidlet to terminate and then always refuses by throwing.
 */
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class dummyMidlet extends MIDlet {
	public void pauseApp() {
	}

	public void startApp() {
	}

	public void destroyApp(boolean aUnconditional) throws MIDletStateChangeException {
		iMidlet.terminate();
		throw new MIDletStateChangeException();
	}
}

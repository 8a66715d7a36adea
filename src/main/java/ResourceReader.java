/*
 * Reads a bundled resource through a data stream and returns it as UTF-8 text after dropping three
 * leading bytes.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceReader {
	private DataInputStream dataStream = null;
	private InputStream stream = null;

	public ResourceReader(String aName) {
		stream = getClass().getResourceAsStream(aName);
		dataStream = new DataInputStream(stream);
	}

	public final void close() throws IOException {
		dataStream.close();
	}

	public final String readText() throws IOException {
		int available = dataStream.available();
		// The buffer holds everything available minus the three skipped bytes.
		byte[] data = new byte[available - 3];
		//Skip the three leading bytes
		dataStream.read();
		dataStream.read();
		dataStream.read();
		dataStream.read(data);
		return(new String(data, "UTF-8"));
	}
}

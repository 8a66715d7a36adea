/*
 * Loads images from one packed resource, which holds a count, an offset and size for each image,
 * then the image bytes. open must run first to read that index. Callers mark indices with the
 * prefetch methods and then call applyPrefetch, which keeps the marked images, loads any that are
 * missing and frees the rest. All state is static and shared, so one pack is in use at a time.
 * getImage and getImageRange return null for images not loaded.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageArchive 
{
	private static DataInputStream dataStream = null;

	private static InputStream inputStream = null;

	private static Image[] images;

	private static boolean[] prefetchFlags;

	private static int[] offsets;

	private static int[] sizes;
	
	private static int lastOffset = -1;
	
	private static String packName;
	
	private ImageArchive(String pack) 
	{
		packName		= pack;
		inputStream 	= getClass().getResourceAsStream(pack);
		dataStream  	= new DataInputStream(inputStream);
	}

	public static void open(String pack ) throws IOException 
	{
		new ImageArchive(pack);
		readIndex();
		// Treats the stream, now just past the index, as standing at the first image's offset, so
		// reading image 0 next needs no skip.
		lastOffset = offsets[0];
	}

	private static void readIndex() throws IOException 
	{
		int count = dataStream.readInt();
		images = new Image[count];
		prefetchFlags = new boolean[count];
		offsets = new int[count];
		sizes 	= new int[count];
		for (int i = 0; i < count; i++) 
		{	
			offsets[i] = dataStream.readInt();
			sizes[i]   = dataStream.readInt();
		}
	}

	public static void close() throws IOException 
	{
		dataStream.close();
	}

	public static void prefetchRange(int start, int count) 
	{
		for (int i = 0; i < count; i++) 
		{
			prefetchFlags[start + i] = true;
		}
	}

	public static void prefetchIndices(int[] indices) 
	{
		for (int i = 0; i < indices.length; i++) 
		{
			prefetchFlags[indices[i]] = true;
		}
	}

	public static void prefetchIndex(int pos) 
	{
		prefetchFlags[pos] = true;
	}

	public static void applyPrefetch() throws IOException 
	{
		// Unmarked images are dropped before loading so the collector can free them before new
		// ones are decoded.
		for ( int i = 0; i < prefetchFlags.length; i++ )
			if ( !prefetchFlags[i] )
				images[i] = null;
		System.gc();
		System.out.println("applyPrefetch1");
		for (int i = 0; i < prefetchFlags.length; i++) 
		{
			if (prefetchFlags[i] && (images[i] == null)) 
			{
				System.out.println("applyPrefetch2 on pic num " + i);
				try 
				{
					// A failed load is printed and leaves its slot null; the other images still
					// load.
					images[i] = loadImage(i);	 
				} 
				catch (Exception e) 
				{
					System.out.println(e);
				}
			}
		}
		System.out.println("applyPrefetch3");

		// Marks last for one call only, so any image not marked again before the next call is
		// freed then.
		for (int i = 0; i < prefetchFlags.length; i++) 
		{
			prefetchFlags[i] = false;
		}
	}

	private static Image loadImage(int index) throws IOException 
	{
		return readImage(offsets[index], sizes[index]);
	}

	/**
	 * lastOffset marks the stream position after the previous image. The stream only reads
	 * forward, so an earlier offset opens the pack again and skips from its start.
	 */
	private static Image readImage(int offset, int length) throws IOException 
	{
		byte[] imageData = new byte[length];
		
		// Example: lastOffset 100 and offset 140 skip 40 bytes; equal offsets match neither branch
		// and read at once.
		if ( offset > lastOffset && lastOffset != -1)
		{	
			skipBytes( dataStream, offset - lastOffset );
		}
		else if ( offset < lastOffset || lastOffset == -1 )
		{
			System.out.println("dfhgdfghdf");
			close();
			new ImageArchive(packName);
			if ( -1 == dataStream.skip(offset) ) 
				throw new IOException();
		}
		// The next read continues from the end of this image.
		lastOffset = offset + length;
		
		dataStream.readFully(imageData);
		return Image.createImage(imageData, 0, length );
	}

	public static Image[] getImageRange(int startIndex, int count) 
	{
		int[] range = new int[count];
		for (int i = 0; i < range.length; i++) 
		{
			range[i] = (startIndex + i);
		}

		return getImages(range);
	}

	private static Image[] getImages(int[] indices) 
	{
		Image[] rc = new Image[indices.length];
		for (int i = 0; i < indices.length; i++) 
		{
			rc[i] = images[indices[i]];
		}
		return rc;
	}
	
	public static Image getImage(int index) 
	{
		return images[index];
	}
	
	private static void skipBytes(DataInputStream stream, int count) throws IOException 
	{
		for ( int j = 0 ; j < count; ++j ) stream.read();
	}	
}

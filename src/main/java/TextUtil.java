import java.util.Date;

public final class TextUtil {
	
	public static long now() {
		return ((new Date()).getTime());
	}

	public static int abs(int aValue) {
		return (aValue < 0 ? -aValue : aValue);
	}
	
	/**
	 * Edges are inclusive, so rectangles that only touch count as intersecting.
	 */
	public static boolean intersects(Bounds aBounds1, Bounds aBounds2) {
		if(aBounds1.left <= aBounds2.right && aBounds1.right >= aBounds2.left && aBounds2.bottom >= aBounds1.top && aBounds2.top <= aBounds1.bottom) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Lines are split on '\r' and aStart is 1-based; returns null for empty text or when aStart
	 * exceeds the line count. For "ab\r\ncd", aStart 2 gives "cd".
	 */
	public static String getLine(String aText, int aStart) {
		if(aText.length() == 0) return(null);
		
		int Line = 0, Length = aText.length(), Position = 0, End = 0;
		while(Position < Length) {
			End = Position;
			while(End < Length && aText.charAt(End) != '\r') End++;
			if(++Line == aStart) break;
			Position = End + 1;
		}
		
		String Result = null;
		//The '\n' after each '\r' is skipped; the first line has none
		if(Line == aStart) Result = aText.substring(Line == 1 ? Position : Position + 1, End);
		return(Result);
	}
	
	/**
	 * Text must be non-empty. A trailing '\r' adds no extra line, so "a\rb" and "a\rb\r" both
	 * count 2.
	 */
	public static int countLines(String aText) {
		int Count = 0;
		for(int i = 0, n = aText.length(); i < n; i++) {
			if(aText.charAt(i) == '\r') Count++;
		}
		if(aText.charAt(aText.length() - 1) != '\r') Count++;
		return(Count);
	}
}

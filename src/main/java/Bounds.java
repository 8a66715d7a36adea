/**
 * A rectangle by its edges, inclusive, as TextUtil.intersects takes it.
 */
public final class Bounds 
{
	public int left;
	public int right;
	public int top;
	public int bottom;
	
	/**
	 * Edges are inclusive: a 28-wide meteor at x 10 has right 37.
	 */
	public Bounds(int l, int r, int t, int b) 
	{
		left	= l;
		right	= r;
		top		= t;
		bottom	= b;
	}
}

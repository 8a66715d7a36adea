/**
 * Holds a projectile's position and width, with distance scaled by the menu volume as a
 * percentage.
 */
public final class Projectile 
{
	public int x;
	public int y;
	public int distance;
	public int width;
	public int elapsed = 0;
	
	public Projectile(GameWorld world, int aDistance, int aX, int aY, int aWidth) 
	{
		distance 	= (aDistance * world.level.menu.volume) / 100;
		x	    	= aX;
		y	    	= aY;
		width	    = aWidth;
	}
}

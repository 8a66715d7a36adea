/**
 * What a game world's pieces read of the level they play in.
 */
public final class Level 
{
	public MenuScreen menu;		// volume and barHeight
	public int width;			// the playing field's width
	public boolean reverse;
	
	public Level(MenuScreen aMenu, int aWidth) 
	{
		menu	= aMenu;
		// aWidth is the playing width that Midlet caps at 240.
		width	= aWidth;
	}
}

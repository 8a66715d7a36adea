public final class Enemy 
{
	public int x;				// x coordinate 
	public int y;				// y coordinate 
	public int initialSpeed;
	public int speed;
	public int level;
	public int frame;
	public int kind;
	public boolean shielded;
	
	public Enemy(GameWorld world) 
	{
		// Example with stage 5, volume equal to barHeight: roll 0..2 gives 3..5 times 160/100, so
		// speed 4 to 8.
		speed 		  = (TextUtil.abs(world.random.nextInt() % 3) + 3) * (100 + (25 - world.stage) * 3) * world.level.menu.volume / (world.level.menu.barHeight * 100);
		initialSpeed  = speed;
		// The enemy's width keeps it inside the level width, which must be wider or the modulo fails.
		x 			  = TextUtil.abs( world.random.nextInt() % (world.level.width - GameWorld.ENEMY_WIDTH) );
		y 			  = -GameWorld.ENEMY_HEIGHT;
		
		do
		{
			// kind 3 is kept only on a coin flip or when the level is reversed
			kind = TextUtil.abs(world.random.nextInt() % 4);
		} while ((kind==3) && ( (TextUtil.abs(world.random.nextInt() % 2) != 1) && !world.level.reverse));
		
		level 	 = kind + 1 ;
		frame 	 = 0;
		shielded = false;
	}
}

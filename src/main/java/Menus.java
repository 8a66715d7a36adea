/**
 * The game's menus; the main menu is the MenuScreen.
 */
public final class Menus {
	/**
	 * Set after Menus exists, so it is null for part of loadGame.
	 */
	public MenuScreen mainMenu;
}

package game;

/**
 * The common base of the objects placed in the game's world. BootForm makes one while it
 * preloads the game's classes.
 */
public class GameObject
{
	public GameObject()
	{
	}
}

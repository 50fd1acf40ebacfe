package game;

/**
 * An object of the game's world. BootForm makes one while it preloads the game's classes.
 */
public class GameObject
{
	public GameObject()
	{
	}
}

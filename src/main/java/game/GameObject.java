package game;

public class GameObject
{
}

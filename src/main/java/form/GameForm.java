package form;

public class GameForm extends MyFormBase
{
	public GameForm() { super(2); }
}

package form;

public class SubForm extends MyFormBase
{
	public SubForm() { this(0); }
	public SubForm(int subType) { super(4); }
}

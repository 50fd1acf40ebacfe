package ralrarex.android.ui;

import ralrarex.android.form.FormManager;

/** The activity that the framework's tests run under: an application whose game thread does nothing. */
public class TestApplication extends IApplication
{
	@Override
	protected void runMain()
	{
	}

	@Override
	public void releaseSurfaces()
	{
	}

	@Override
	public FormManager getFormManager()
	{
		return form.FormManager.getInstance();
	}
}

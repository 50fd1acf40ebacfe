/*
 * Lazily creates one shared MyLineup in the inherited instance field and lets callers reload its
 * lineup.
 */
package system.lineup;

import system.lineup.ui.LineupManager;

public class MyLineup extends LineupManager
{
	protected MyLineup()
	{
	}

	public static MyLineup getInstance()
	{
		if (instance == null)
			instance = new MyLineup();
		return (MyLineup) instance;
	}

	public final void reload()
	{
		super.loadLineup();
	}

}

package main;

import java.io.IOException;

import ralrarex.android.ui.SaveRecorder;

/**
 * The game's autosave: AppData makes the one instance at start. The form manager asks it to save
 * when the app goes to the background (channel 1) or the screen locks (2), and on exit (8);
 * Canvas.openUri asks before it leaves for a URI (4). Each saves the game in play to its slot.
 */
public class GameSaveRecorder extends SaveRecorder
{
	@Override
	protected boolean shouldSave(int channel)
	{
		return (channel & (1 | 2 | 4 | 8)) != 0 && AppData.getInstance().player != null;
	}

	@Override
	protected void writeData() throws IOException
	{
		AppData.getInstance().saveData();
	}
}

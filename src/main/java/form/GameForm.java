package form;

import java.io.IOException;

import ralrarex.android.ui.Graphics;

import surface.GameView;
import surface.SurfaceManager;

/**
 * The main in-game screen (form kind 2): the base form under the menu bar and the HUD once the
 * title has handed over (AppData.mainForm after the title). The menu and the popups read its mode
 * and state to know whether the player is free to act.
 */
public class GameForm extends MyFormBase
{
	/** mode of normal interactive play */
	public static final int MODE_PLAY = 2;
	/** state of normal play; 0, 1 and 3 to 6 are the scripted states that freeze the menu */
	public static final int STATE_PLAY = 2;

	/** the size of the game's view in view pixels, re-read by resetStaticState */
	public static int screenWidth = 240;
	public static int screenHeight = 240;

	private int mode;
	private int state;
	private int frameCount;

	public GameForm()
	{
		super(2);
	}

	/** Re-reads the view size after the input mode, the orientation or the surface changed. */
	public static void resetStaticState()
	{
		GameView view = SurfaceManager.gameView;
		if (view != null) {
			screenWidth = view.getScaledWidth();
			screenHeight = view.getScaledHeight();
		}
	}

	public int getMode()
	{
		return mode;
	}

	public int getState()
	{
		return state;
	}

	public void setState(int state)
	{
		this.state = state;
	}

	/** frames since the form was loaded; the blinking badges time themselves on it */
	public int getFrameCount()
	{
		return frameCount;
	}

	@Override
	public boolean load() throws IOException
	{
		super.load();
		resetStaticState();
		mode = MODE_PLAY;
		state = STATE_PLAY;
		frameCount = 0;
		return true;
	}

	@Override
	public boolean process() throws IOException, InterruptedException
	{
		super.process();
		frameCount = (frameCount + 1) % Integer.MAX_VALUE;
		return true;
	}

	@Override
	public void draw(Graphics g)
	{
		super.draw(g);
		g.setColor(Graphics.toOpaqueColor(226, 214, 186));
		g.fillRect(0, 0, screenWidth, screenHeight);
	}
}

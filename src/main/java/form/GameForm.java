package form;

import java.io.IOException;

import ralrarex.android.ui.Graphics;

import surface.GameView;
import surface.SurfaceManager;

/**
 * The main in-game screen (form kind 2): the base form under the menu bar and the HUD once the
 * title has handed over (TitleForm sets it as the root form). The menu, the camera and the popups
 * read its mode and state to know whether the player is free to act. The office view itself
 * comes with the office job.
 */
public class GameForm extends MyFormBase
{
	/** mode of normal interactive play */
	public static final int MODE_PLAY = 2;
	/** state of normal play; 0, 1 and 3 to 6 are the states that freeze the menu (3 to 5 hide it) */
	public static final int STATE_PLAY = 2;

	/** the size of the game's view in view pixels, re-read by resetStaticState */
	public static int screenWidth = 240;
	public static int screenHeight = 240;

	/** set while the view moves between floors */
	public boolean transitioning;
	/** set while a piece of furniture is held by touch */
	public boolean touchingFurniture;
	/** asks the camera to centre on the office once */
	public boolean needCenter;

	private int mode;
	private int state;
	private int step;
	private int flags;
	private int frameCount;
	private int viewWidth = 240;
	private int viewHeight = 240;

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

	@Override
	public int getMode()
	{
		return mode;
	}

	public int getState()
	{
		return state;
	}

	/** Enters a state and its first step (e.g. 3, 6: placing the furniture chosen in FurnitureData.current). */
	public void setState(int state, int step)
	{
		this.state = state;
		this.step = step;
	}

	/** Sets flag bits (the title sets 32 as it hands over). */
	public void setFlag(int flag)
	{
		flags |= flag;
	}

	/** frames since the form was loaded; the blinking badges time themselves on it */
	public int getFrameCount()
	{
		return frameCount;
	}

	/** width of the office view the camera scrolls over */
	public int getViewWidth()
	{
		return viewWidth;
	}

	public int getViewHeight()
	{
		return viewHeight;
	}

	/** The camera has reached the drop point: the held furniture is let go to fall into place. */
	public void markDropStart()
	{
		touchingFurniture = false;
	}

	/** Back to normal play, e.g. after a meeting ends. */
	public void reset()
	{
		mode = MODE_PLAY;
		setState(STATE_PLAY, 0);
		transitioning = false;
		touchingFurniture = false;
		needCenter = true;
	}

	@Override
	public boolean load() throws IOException
	{
		super.load();
		resetStaticState();
		frameCount = 0;
		reset();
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
		appData.drawEffects(g);
	}
}

package form;

import data.AvatarTalkData;
import data.DataManager;
import data.FurnitureData;

import ext.util.Lib;

import game.Camera;
import game.Player;
import game.Proposal;
import game.Room;

import java.io.IOException;

import main.AppData;

import ralrarex.android.surface.TouchEvent;
import ralrarex.android.surface.TouchOption;
import ralrarex.android.ui.Graphics;
import ralrarex.common.cfg.Config;

import surface.GameView;
import surface.SurfaceManager;

import system.friend.ui.FriendData;

/**
 * The main in-game screen (form kind 2): the base form under the menu bar and the HUD once the
 * title has handed over (TitleForm sets it as the root form). The menu, the camera and the popups
 * read its mode and state to know whether the player is free to act.
 *
 * Each frame it advances the office (the player's per-frame update and weather, every floor's
 * staff and furniture), moves the camera, and draws the floors from the top one down at the
 * camera's position, with the HUD and the menu bar over them (both leave the drawing to this
 * form while it is in front). A drag on the office scrolls the camera; in state 3 a tap places
 * the furniture chosen in FurnitureData.current on the tile under it.
 */
public class GameForm extends MyFormBase
{
	/** the touch type of the office's drag area, which overlaps the floors' buttons */
	private static final int DRAG_AREA = 17;
	/** the frame the placing last ended: the floors' buttons under the finger let that touch go */
	private int placedFrame = -1;
	/** the soft key label that gives up the placing (AppData.softKeyLabels) */
	private static final int CANCEL = 10;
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
	private Camera camera;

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

	/**
	 * Enters a state and its first step (e.g. 3, 6: placing the furniture chosen in
	 * FurnitureData.current, which the right soft key 「取消」 gives up).
	 */
	public void setState(int state, int step)
	{
		if (state == 3)
			showMessage(title, AppData.softKeyLabels[CANCEL]);
		else if (this.state == 3)
			showMessage(title, "");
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
		camera = Camera.getInstance();
		// the view starts on the ground floor
		camera.setPositionX(0);
		reset();
		// with Config.debug, the left soft key opens the debug menu
		showMessage(Config.debug ? AppData.softKeyLabels[6] : "", "");
		return true;
	}

	/**
	 * One frame of the office: the player's per-frame update (events, items, idle count, level,
	 * frame count) and weather, every floor, the camera. The player's clock ticks in the HUD
	 * (RealTimeForm.process, once a second).
	 */
	@Override
	public boolean process() throws IOException, InterruptedException
	{
		super.process();
		frameCount = (frameCount + 1) % Integer.MAX_VALUE;
		// flag 32: the title has just handed over, so the session starts on the server's clock
		if ((flags & 32) != 0)
		{
			flags &= ~32;
			AppData.showForm(SubForm.createSync(true));
		}
		// a development saved in progress (Player.load) goes on once the session's popups close;
		// till then the office stands still, so that its game does not start selling (Proposal.update)
		if (appData.player.meetingStateLoaded)
		{
			if (formManager.getTopForm() != this)
				return true;
			appData.player.meetingStateLoaded = false;
			return formManager.setRootForm(appData.developForm);
		}
		Player player = appData.player;
		player.update();
		player.updateWeather();
		// each floor moves its staff (their walk, words and popups) and its furniture
		for (int i = 0; i < player.getRoomCount(); i++)
		{
			player.getRoom(i).update();
		}
		camera.update();
		if (state == 3 && AppData.isKeyTriggered(CANCEL))
			setState(STATE_PLAY, 0);
		if (Config.debug && AppData.isKeyTriggered(6))
			return formManager.pushForm(new DebugForm());
		return true;
	}

	@Override
	public void draw(Graphics g)
	{
		super.draw(g);
		g.setColor(Graphics.toOpaqueColor(226, 214, 186));
		g.fillRect(0, 0, screenWidth, screenHeight);
		Player player = appData.player;
		int x = Camera.getOffsetX();
		int y = Camera.getOffsetY();
		// upper floors lie further up the screen and behind, so the ground floor is drawn last
		for (int i = player.getRoomCount() - 1; i >= 0; i--)
		{
			drawFloor(g, player.getRoom(i), x, y);
		}
		player.drawOverlay(g);
		drawSales(g);
		appData.drawEffects(g);
		// the whole view takes drags (one step a pixel) and taps, and passes them on (kind 1) to the
		// menu bar's slots over it, as the lists' drag areas do, and to the floors' buttons under it:
		// a plain area (type 17), so that it cuts none of their type-2 areas (GameView splits those)
		GameView.addGraphicButtonWithOption(g, DRAG_AREA, 0, 0, screenWidth, screenHeight, 0, TouchOption.obtainSingle().setKind(1));
		appData.infoForm.drawHud(g);
		if (state != 3 && state != 4 && state != 5)
		{
			appData.menuForm.drawMenu(g);
		}
	}

	/**
	 * A floor in its layers: tiles and walls, furniture and staff, their bubbles, words and bars,
	 * the panels. Room's draw modes 0 to 3 add the edit layers, which mark the tiles that take
	 * FurnitureData.current; mode 0 while it is being placed (state 3), none (-1) in play.
	 */
	private void drawFloor(Graphics g, Room room, int x, int y)
	{
		room.drawRoom(g, x, y, state == 3 ? 0 : -1);
		room.drawLowerChips(g, x, y);
		room.drawUpperChips(g, x, y);
		room.drawTopChips(g, x, y);
		room.drawChips(g, x, y);
		room.drawDevelopmentPanel(g, x, y);
		room.drawReinforcePanel(g, x, y);
	}

	/**
	 * The game that sells (the current proposal, run by Player's update) in a strip under the HUD:
	 * its name, its week and its downloads; over the office its download milestone while
	 * alertTimer runs (Proposal.update: 100万, 1000万, 1亿 DL) and the new record while flashTimer
	 * runs.
	 */
	private void drawSales(Graphics g)
	{
		Proposal proposal = appData.currentProposal;
		if (proposal == null || !proposal.isActive())
			return;
		g.setColor(Graphics.toArgb(0, 0, 0, 128));
		g.fillRect(0, 34, screenWidth, 16);
		g.setColor(Graphics.toOpaqueColor(255, 255, 255));
		g.drawStringAligned(proposal.getName(), 4, 42, 32);
		g.drawStringAligned(translateWith("第<0>周 <1>DL", (proposal.currentStage() + 1) + "\t" + AppData.formatNumber(proposal.totalScore())), screenWidth - 4, 42, 36);
		g.setColor(AppData.colorMain);
		if (proposal.alertTimer > 0)
			g.drawStringOutline(proposal.milestone, screenWidth / 2, screenHeight / 2 - 16, AppData.colorSub, 34);
		if (proposal.flashTimer > 0)
			g.drawStringOutline("记录更新!", screenWidth / 2, screenHeight / 2, AppData.colorSub, 34);
	}

	/** The menu bar drawn by this form sends its slot taps here (0x30000): they go on to the menu. */
	@Override
	public void applySetting(int id, int option)
	{
		if ((id & 0xFFFF0000) == 0x30000)
		{
			appData.menuForm.applySetting(id, option);
			return;
		}
		super.applySetting(id, option);
	}

	/**
	 * Touches on the office: a drag scrolls the camera by the finger's steps; in state 3 the press
	 * holds the chosen furniture (the camera then scrolls at the screen's edges) and the release
	 * sets it on the tile under the finger when it fits there; either way the placing ends.
	 */
	@Override
	public boolean onTouch(TouchEvent e)
	{
		if (state == 3)
		{
			if (e.type == 0)
				touchingFurniture = true;
			if (e.type == 5)
			{
				touchingFurniture = false;
				// the price is the one before the piece counts among those owned
				long price = FurnitureData.current.getTotalValue();
				if (placeFurniture(gameView.cursorX, gameView.cursorY))
				{
					appData.player.spendMoney(price, false);
					appData.saveData();
				}
				placedFrame = frameCount;
				setState(STATE_PLAY, 0);
			}
		}
		else if (e.type == 8)
		{
			camera.setPosition(Camera.getOffsetX() + e.valueX, Camera.getOffsetY() + e.valueY);
		}
		else if (e.type == 5 && e.component.type == 2 && state == STATE_PLAY && frameCount != placedFrame)
		{
			tapOffice(e.component.id);
		}
		return true;
	}

	/**
	 * The ground floor's taps (Room.drawRoom): the president (1002) says a word of his
	 * (AvatarTalkData, 社長の話); the PC (1004) opens the proposals waiting there; 1100, the meeting
	 * table, slides the bar to the meetings' page; a friend company's seat or visitor (1008 + its
	 * index in appData.friendCompanies; 1008 also the visitors' count) opens the friends; the
	 * partners' sign (1101) the partner companies once guide flag 3 publishes them; a helper
	 * (1200 + its id) its report (SubForm2 157); the gifts' panel (1300) the gift received (160).
	 */
	private void tapOffice(int id)
	{
		Player player = appData.player;
		DataManager data = DataManager.getInstance();
		if (id == 1002)
		{
			AvatarTalkData talk = data.avatarTalks[Lib.randomInt(data.avatarTalks.length)];
			AppData.showForm(SubForm.createMessage(talk.lines[Lib.randomInt(talk.lines.length)]));
		}
		else if (id == 1004 && !player.proposals.isEmpty())
			AppData.showForm(SubForm.create(SubForm.PROPOSALS));
		else if (id == 1100)
			appData.menuForm.select(0);
		else if (id == 1101 && player.isGuideUnlocked(3))
			AppData.showForm(SubForm.create(161));
		else if (id >= 1008 && id < 1100)
			formManager.pushForm(FriendData.current().createDefaultForm());
		else if (id >= 1200 && id < 1200 + data.helpers.length)
			AppData.showForm(SubForm2.createHelperForm(data.helpers[id - 1200]));
		else if (id == 1300)
			AppData.showForm(SubForm.create(160));
	}

	/**
	 * Places FurnitureData.current on the tile at the screen point, on the first floor that takes
	 * it there. The tile is the one whose chip centre ((cx + cy) * 20 + 20, (cy - cx) * 10 + 18),
	 * as the rooms draw their chips, lies nearest.
	 */
	private boolean placeFurniture(int px, int py)
	{
		FurnitureData furniture = FurnitureData.current;
		Player player = appData.player;
		for (int i = 0; i < player.getRoomCount(); i++)
		{
			Room room = player.getRoom(i);
			int sx = Camera.getOffsetX() + room.getScreenOffsetX() + (room.mapCols - 4) * 80 / 2;
			int sy = Camera.getOffsetY() + room.getScreenOffsetY();
			float u = (px - sx - 20) / 20.0f;
			float v = (py - sy - 18) / 10.0f;
			int cx = Math.round((u - v) / 2);
			int cy = Math.round((u + v) / 2);
			if (room.checkPlacement(cx, cy, furniture, false))
			{
				return room.canPlace(cx, cy, furniture);
			}
		}
		return false;
	}
}

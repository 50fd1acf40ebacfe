/*
 * Runs one meeting screen as a per-frame state machine: update() advances the field state and
 * paint() draws what that state shows, and both share the instance fields and the static
 * singletons cached by init(). A Meeting is built by create(), and init() must run before update()
 * or paint(). It picks random staff from the player's rooms and slides them in. Each staff member
 * emits a point bubble that flies to the centre and then to one side, where its amount is added to
 * the score. After a white fade and a scrolling curtain, the scores choose one idea per requested
 * count, and the cards are revealed one by one while quantities and know-how are added. The exits
 * release the idea icons and hand control to reward, friend, team or result forms, and release()
 * frees the cached background.
 */
package game;

import android.graphics.Bitmap;

import data.DataManager;
import data.HelperData;
import data.IdeaData;
import data.ItemData;

import ext.util.Lib;

import form.FormManager;
import form.SubForm;
import form.SubForm2;

import java.util.Vector;

import ralrarex.android.graph.Graph;
import ralrarex.android.m3d4.util3d.FastMath;
import ralrarex.android.surface.TouchOption;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Image;
import ralrarex.android.ui.Seb;
import ralrarex.android.util.FastVector;
import ralrarex.android.util.Log;

import main.AppData;

import surface.GameView;

import system.form.BillingForm;
import system.friend.MyFriend;
import system.friend.ui.Friend;

public class Meeting {
	/**
	 * Staff count per mode, indexed by mode: 6 for mode 0 and 12 for mode 1. It sizes staffs, and
	 * it is also the number of bubble arrivals or deposits that ends the spawn and wait steps, so
	 * mode must be 0 or 1.
	 */
	static final int[] staffLimits = { 6, 12 };
	/**
	 * Home positions, in the order staffs is filled: mode 0 uses the first six pairs and mode 1
	 * all twelve. A pair with x below 120 enters from the left and gets the left-side animations;
	 * the others enter from the right.
	 */
	static final int[][] staffPositions = { // 員工位置
			{ 46, 64 }, { 35, 73 }, { 23, 83 }, { 194, 64 }, { 205, 73 }, { 217, 83 }, { 59, 67 }, { 49, 77 }, { 36, 90 }, { 181, 67 }, { 191, 77 }, { 204, 90 }, };
	// 提示
	static final String[] hintTexts = { "还可能发现人才哦", "还可能发现稀有道具哦", "还可能发现追加哦", "还可能发现帮手哦", "还可能发现技能道具哦", "还可能发现进化道具哦" };
	/**
	 * Two-slot output for Graph.calcCurvePoint while bubbles fly to the sides. It is static, so
	 * every instance shares it, and it is read straight after each call.
	 */
	public static int[] pointBuffer = new int[2];
	/**
	 * Rectangle values passed to TouchOption.setRect for every button that drawButton registers.
	 */
	static final int[] touchMargins = { 10, 10, 10, 10 };

	// variables
	private static Canvas canvas;
	/**
	 * Cached by init(). Because these are static, the latest init() sets them for all instances,
	 * and static helpers such as getMaxMembers need init() to have run first.
	 */
	private static AppData appData;
	private static FormManager formManager;
	private static GameView gameView;
	private static DataManager dataManager;

	// variables
	public int selection;
	/**
	 * 0 or 1. Selects the staffLimits entry, the background tile, the title text, the button set
	 * shown in state 0 and the exit path after the reveal.
	 */
	private int mode;
	/**
	 * When set, state 0 starts at once without input, and the entrance ends on its first frame and
	 * jumps to the curtain (state 6), so no bubbles are spawned.
	 */
	private boolean autoPlay;
	/**
	 * Used only in mode 0: when set, starting spends meeting points equal to count.
	 */
	private boolean persist;
	/**
	 * Chooses the exits: when set, mode 0 fades to black in state 10 and then resets the menu and
	 * game forms; otherwise the parent form is closed.
	 */
	private boolean isLastStep;
	private boolean closeOnExit;
	/**
	 * 0 menu, 1 entrance, 2 spawn, 3 wait, 4 fade to white, 5 fade from white, 6 curtain, 7 idea
	 * setup, 8 reveal, 9 reward fade, 10 black fade, 11 team form.
	 */
	private int state;
	/**
	 * Number of ideas to draw: 1, getMaxMembers() from the repeat button in mode 0, or 2 for
	 * avatar style 2 in mode 1. It sizes scores, ideas, ideaImages and cards.
	 */
	private int count;
	/**
	 * Staff that have not yet emitted a bubble. It is drawn with 人 during states 0 to 4.
	 */
	private int remaining;
	private int tick;
	private int timer;
	/**
	 * In a rare reveal, the number of label characters typed so far. Otherwise it is a frame
	 * counter that paces know-how awards.
	 */
	private int revealCount;
	private int waitTimer;
	/**
	 * Starts at -1 so the catch sprite stays hidden until the first bubble reaches the centre.
	 * Each later arrival selects a bigger sprite.
	 */
	private int catchCount;
	/**
	 * Counts bubbles reaching the centre during spawn. It is reset when spawn ends and then counts
	 * bubbles deposited at the sides during wait.
	 */
	private int doneCount;
	/**
	 * -1 means idle. A deposit sets it to 0, update() counts it up to 10, and drawStaffBadge
	 * shrinks the badge back from double size meanwhile.
	 */
	private int pulseTimer;
	private int exitTimer;
	private int scrollIndex;
	/**
	 * Flip angle of the rare card in degrees. Each frame adds spin to it, and spin decays toward
	 * 5.
	 */
	private int angle;
	private int spin;
	/**
	 * Set when the last card slides past the left edge. From then on a tap leaves the reveal.
	 */
	private boolean finished;
	/**
	 * True once the current card has arrived or a rare card's spin has slowed down. It enables the
	 * glow, the level, the banner and the particles.
	 */
	private boolean celebrating;
	private boolean soundPlayed;
	private SubForm parentForm;
	private ItemData pickedItem;
	private HelperData pickedHelper;
	private SubForm pendingForm;
	private FriendCompany partner;
	/**
	 * The three label strings drawn in states 8 and 9. A rare reveal fills them character by
	 * character.
	 */
	private String[] lines;
	/**
	 * Score per idea. Slot 0 gathers deposited bubble amounts, or salaries under autoPlay; the
	 * other slots get salary sums in prepareIdeas.
	 */
	private int[] scores;
	private Staff[] staffs;
	/**
	 * Every bubble spawned in this run. Finished bubbles stay in the vector with phase 4 and are
	 * cleared only by release().
	 */
	private Vector<Bubble> bubbles;

	private IdeaData[] ideas;
	private Image[] ideaImages;

	private boolean rareFound;
	/**
	 * Slots: [0] current idea index, [1] timer step per frame, [2] hold length (100 rare, 60
	 * normal), [3] hold counter, [5] know-how still to award, [6] bonus shown as "+N".
	 */
	private int[] ideaState;

	/**
	 * Background baked by rebuildBuffer at the scaled view size. paint() rebuilds it whenever that
	 * size changes.
	 */
	private Image buffer;
	private Graphics bufferGraphics;
	/**
	 * One slot per idea. Each card's x is eased toward targetX, and targetX drops by 150 after
	 * every reveal.
	 */
	private CardSlot[] cards;

	/**
	 * Instances come only from create().
	 */
	private Meeting() {
	}

	/**
	 * initial
	 * 
	 * @param type 會議模式
	 */
	public static Meeting create(int type, boolean actionState, boolean persist, boolean isLastStep, SubForm parentForm) {
		// Stores the options only. init() must follow, because staffs, bubbles, the buffer and the
		// singletons are set there. closeOnExit always starts false.
		Meeting meeting = new Meeting();
		meeting.mode = type;
		meeting.autoPlay = actionState;
		meeting.persist = persist;
		meeting.isLastStep = isLastStep;
		meeting.closeOnExit = false;
		meeting.parentForm = parentForm;
		return meeting;
	}

	private static void drawPlaque(Graphics graphics, int frameOffset, int mirrorMode, int tick) {
		// The result is used as the x coordinate of the plaque. It alternates every 6 ticks, in
		// opposite phase when mirrored: for ticks 0–5 both plaques sit at offset+2, and for ticks
		// 6–11 the plain one is at offset+4 and the mirrored one at offset+0.
		int frameIndex = (tick / 6 % 2 + 1) * 2 + frameOffset;
		if (mirrorMode == 1) frameIndex = (1 - tick / 6 % 2) * 2 + frameOffset;
		graphics.setMirrorMode(mirrorMode);
		graphics.drawImage(AppData.getInstance().resources.images[26], frameIndex, 188.0F);
		graphics.setMirrorMode(0);
	}

	private void drawStaffBadge(Graphics graphics, int maxStars, int mirrorMode, int x, int y) {
		appData.meetingSprites.drawSeb(graphics, x, y, 1, 1);
		// Frame 7 is used for mirrorMode 2, and frame 6 for any other value.
		int frameIndex = 6;
		if (mirrorMode == 1) frameIndex = 6;
		else if (mirrorMode == 2) frameIndex = 7;
		if (pulseTimer >= 0) {
			Seb seb = appData.meetingSprites.sebs[2];
			int[] frames = seb.getFrameData(frameIndex, 0);
			// Pulse after a deposit: the percentage runs from 200 toward 100 as pulseTimer
			// advances. The scaled frame is centred on the unscaled one; for a 20×20 frame at
			// 200%, it is drawn 40×40, starting 10 px up and left.
			int sizePercent = Graph.interpolate(200, 100, 10, pulseTimer, 80);
			int baseWidth = frames[4];
			int baseHeight = frames[5];
			int scaledWidth = baseWidth * sizePercent / 100;
			int scaledHeight = baseHeight * sizePercent / 100;
			AppData.drawSebStretch(graphics, x + 9 + baseWidth / 2 - scaledWidth / 2, y - 1 + baseHeight / 2 - scaledHeight / 2, seb, frameIndex, scaledWidth,
					scaledHeight);
		} else {
			appData.meetingSprites.drawSeb(graphics, x + 9, y - 1, 2, frameIndex);
		}
		// Despite the parameter name, the value drawn here is whatever number the caller passes.
		// Both callers pass a score.
		AppData.drawNumber(graphics, (long) maxStars, 12, x + 28, y + 5, 0, 2);
	}

	private void drawButton(Graphics graphics, String label, int centerX, int selectIndex, boolean showPlaque) {
		int optionX = touchMargins[0];
		int optionY = touchMargins[1];
		int optionWidth = touchMargins[2];
		int optionHeight = touchMargins[3];
		// The button is 80 px wide and 27 px tall at y 179, centred on centerX. The plaques flank
		// it only when showPlaque is set, which callers use to mark the current selection.
		int buttonX = centerX - 40;
		SubForm.drawButtonBase(graphics, buttonX, 179, 80);
		graphics.setColor(AppData.textColor);
		graphics.drawStringAligned(label, buttonX + 40, 192.0F, 34);
		if (showPlaque) drawPlaque(graphics, buttonX + 80 - 5 + 0, 1, tick);
		if (showPlaque) drawPlaque(graphics, buttonX - 15 + 0, 0, tick);
		// The registered id is 0x20000 combined with selectIndex, so each button of a pair reports
		// its own index.
		GameView.addGraphicButtonWithOption(graphics, 2, buttonX, 179, 80, 27, 0x20000 | selectIndex,
				TouchOption.obtain().setRect(optionX, optionY, optionWidth, optionHeight));
	}

	private static void drawFrame(Graphics graphics) {
		// Both the baked background and every live paint go through this call, so they share the
		// same 240×172 viewport and the same −21 vertical shift.
		AppData.setViewport(graphics, 240, 172);
		Lib.shiftY(graphics, -21);
	}

	// ---------------- state machine ----------------

	private boolean updateEntrance() {
		// 員工入場
		int steps = canvas.isButtonPressed(1048576) ? 4 : 1;
		// While button 1048576 is held, the step runs four times per frame. The break stops the
		// extra passes once the state has changed.
		for (int i = 0; i < steps; i++) {
			for (int j = 0; j < staffs.length; j++) {
				Staff staff = staffs[j];
				int baseX = staffPositions[j][0];
				// Staff start 70 px outside their home x, on the side of the screen they enter
				// from.
				int offsetX = baseX < 120 ? -70 : 70;
				// For the first pair (x 46), posX eases from −24 to 46 as timer runs to 30.
				staff.posX = Graph.interpolate(baseX + offsetX, baseX, 30, timer, 80);
				staff.advanceFrame(Graph.interpolate(8, 1, 30, timer, 80));
			}
			timer++;
			if (timer > 30) {
				timer = 0;
				// autoPlay skips spawn and wait, so scores[0] is filled later from salaries in
				// prepareIdeas.
				if (autoPlay) {
					state = 6;
				} else {
					state = 2;
				}
				for (int j = 0; j < staffs.length; j++) {
					Staff staff = staffs[j];
					staffs[j].setAnim(staff.posX < 120 ? 24 : 25);
				}
				// The per-idea arrays are allocated here because count is known only after the
				// menu. ideaState has seven slots, and slot 4 goes unread.
				scores = new int[count];
				Lib.fillArray(scores, 0);
				ideas = new IdeaData[count];
				ideaImages = new Image[count];
				ideaState = new int[7];
				cards = new CardSlot[count];
				break;
			}
		}
		return false;
	}

	private boolean updateSpawn() {
		int steps = canvas.isButtonPressed(1048576) ? 4 : 1;
		for (int i = 0; i < steps; i++) {
			for (int j = 0; j < staffs.length; j++) {
				Staff staff = staffs[j];
				staff.advanceFrame(1);
				// Staff j emits at its own tick 20 + 10·j, so six staff emit at ticks 20 to 70.
				// The tick cap of 999 is far beyond the last emission at 130.
				if (staff.tick == 20 + j * 10) {
					staff.frame = 0;
					staff.setAnim(staff.posX < 120 ? 27 : 28);
					staff.queuedAnim = staff.posX < 120 ? 10 : 13;
					// Points come from the salary for currentAvatar(), which is the partner's
					// avatar when a partner is set.
					int points = staff.calcSalary(currentAvatar());
					int bubbleX = (int) staff.posX;
					// The bubble starts 30 px above the staff member and keeps this point as the
					// base of its arc.
					int bubbleY = (int) staff.posY - 30;
					Bubble bubble = new Bubble();
					bubble.x = bubbleX;
					bubble.y = bubbleY;
					bubble.baseX = bubbleX;
					bubble.baseY = bubbleY;
					bubble.frame = 0;
					bubble.amount = points;
					bubble.phase = 0;
					bubbles.addElement(bubble);
					remaining--;
					appData.playSound(18);
				}
				staff.tick++;
				if (staff.tick > 999) staff.tick = 999;
			}
			updateBubbles();
			// Spawn ends when every bubble has reached the centre. doneCount is reset here so that
			// wait can count deposits.
			if (doneCount >= staffLimits[mode]) {
				doneCount = 0;
				state = 3;
				break;
			}
		}
		return false;
	}

	private boolean updateWait() {
		int steps = canvas.isButtonPressed(1048576) ? 4 : 1;
		for (int i = 0; i < steps; i++) {
			for (int j = 0; j < staffs.length; j++) {
				Staff staff = staffs[j];
				staff.advanceFrame(1);
			}
			// On every fifth timer value, the first bubble still waiting at the centre is sent
			// toward a side; twelve bubbles take about 60 frames at normal speed.
			if (timer % 5 == 0) {
				for (int j = 0; j < bubbles.size(); j++) {
					Bubble bubble = bubbles.elementAt(j);
					if (bubble.phase == 2) {
						bubble.phase = 3;
						appData.playSound(20);
						break;
					}
				}
			}
			updateBubbles();
			// After all deposits, 21 more frames pass before the fade to white.
			if (doneCount >= staffLimits[mode]) {
				waitTimer++;
				if (waitTimer > 20) {
					waitTimer = 0;
					state = 4;
					break;
				}
			}
			timer = (timer + 1) % Integer.MAX_VALUE;
		}
		return false;
	}

	/**
	 * Staff keep animating for 16 frames while paint() fades the screen to white, driven by
	 * exitTimer.
	 */
	private boolean updateLeadIn() {
		for (int i = 0; i < staffs.length; i++) {
			Staff staff = staffs[i];
			staff.advanceFrame(1);
		}
		exitTimer++;
		if (exitTimer > 15) {
			exitTimer = 0;
			state = 5;
		}
		return false;
	}

	/**
	 * Second 16-frame span, during which paint() fades the white back out before the curtain.
	 */
	private boolean updateSlide() {
		for (int i = 0; i < staffs.length; i++) {
			Staff staff = staffs[i];
			staff.advanceFrame(1);
		}
		exitTimer++;
		if (exitTimer > 15) {
			exitTimer = 0;
			state = 6;
		}
		return false;
	}

	/**
	 * Advances the curtain frame every third tick. It stops on the last frame of sprite set 3 and
	 * hands over to idea setup.
	 */
	private boolean updateScroll() {
		for (int i = 0; i < staffs.length; i++) {
			Staff staff = staffs[i];
			staff.advanceFrame(1);
		}
		Seb seb = appData.meetingSprites.sebs[3];
		if (tick % 3 == 0) {
			scrollIndex++;
			if (scrollIndex > seb.getFrameCount() - 1) {
				scrollIndex = seb.getFrameCount() - 1;
				state = 7;
			}
		}
		return false;
	}

	/**
	 * Runs once in state 7. It builds the ideas, icons and cards for the reveal, then moves to
	 * state 8.
	 */
	private boolean prepareIdeas() {
		// 生成idea
		if (autoPlay) {
			Avatar ava = currentAvatar();
			for (int j = 0; j < staffs.length; j++) {
				Staff staff = staffs[j];
				scores[0] += staff.calcSalary(ava);
			}
		}
		// Ideas after the first have no bubbles and get a plain salary sum each.
		if (count > 1) {
			Avatar ava = currentAvatar();
			for (int k = 1; k < count; k++) {
				for (int j = 0; j < staffs.length; j++) {
					Staff staff = staffs[j];
					scores[k] += staff.calcSalary(ava);
				}
			}
		}
		// If an idea has the same base value as the previous one, it is drawn once more. Then it
		// is drawn up to three more times while its stage is 0, which favours stage-1 (rare)
		// ideas.
		for (int s = 0; s < count; s++) {
			int baseScore = scores[s];
			IdeaData idea = appData.pickIdea(baseScore, mode);
			if (s > 0 && ideas[s - 1].getBaseValue() == idea.getBaseValue()) idea = appData.pickIdea(baseScore, mode);
			for (int p = 0; p < 3 && idea.stage == 0; p++)
				idea = appData.pickIdea(baseScore, mode);
			ideas[s] = idea;
		}
		for (int j = 0; j < count; j++) {
			ideaImages[j] = ideas[j].createIcon();
		}
		for (int i = 0; i < cards.length; i++) {
			CardSlot card = new CardSlot();
			// The first card starts at x 254, and each later one 150 px further right.
			card.x = (104 + 150) + i * 150;
			card.targetX = card.x;
			cards[i] = card;
		}
		// The first idea's setup: a rare idea holds for 100 frames and gets no know-how; an
		// unlocked normal one awards 5, and a locked one awards 1.
		IdeaData first = ideas[0];
		rareFound = first.stage == 1;
		ideaState[2] = rareFound ? 100 : 60;
		ideaState[3] = 0;
		ideaState[4] = 0;
		ideaState[1] = 1;
		if (rareFound) {
			ideaState[5] = ideaState[6] = 0;
			dataManager.events[114].fireUnchecked();
		} else if (first.isUnlocked()) {
			ideaState[5] = ideaState[6] = 5;
		} else {
			ideaState[5] = ideaState[6] = 1;
		}
		timer = 0;
		waitTimer = 0;
		state = 8;
		return false;
	}

	/**
	 * One frame of the reveal in state 8. The current card slides in, waits through its hold,
	 * awards quantity and know-how, and then the next card is taken. A tap after finished leaves
	 * through the mode-specific exit.
	 */
	private boolean updateReveal() {
		// 一個一個收
		int idx = ideaState[0];
		IdeaData idea = ideas[idx];
		String labelA = IdeaData.kindNames[idea.kind];
		String labelB = "「" + idea.name + "」";
		String labelC = rareFound ? "发现!!" : "基础知识UP!";
		boolean tapped = false;
		// The first tap completes the typed labels. A later tap on a rare card jumps its hold
		// counter to the end.
		if (canvas.consumeButton(1048576)) {
			tapped = true;
			int total = labelA.length() + labelB.length() + labelC.length();
			if (revealCount < labelA.length() + labelB.length() + labelC.length()) {
				revealCount = total;
			} else {
				if (idea.stage == 1 && ideaState[3] < ideaState[2]) ideaState[3] = ideaState[2];
			}
			// For a normal idea with nothing left to award, any tap also ends the hold.
			if (!rareFound && ideaState[5] == 0) ideaState[3] = ideaState[2];
			if (finished) {
				if (mode == 0) {
					releaseImages();
					// The first meeting held publishes the formal meeting (guide flag 4).
					if (!appData.player.isGuideUnlocked(4)) appData.player.setGuideFlag(4);
					if (!autoPlay) appData.saveData();

					// The calendar form, if open, gets its resumeTime set to the current time.
					SubForm calender = formManager.findSubFormByMode();
					if (calender != null) calender.resumeTime = System.currentTimeMillis();
					if (isLastStep) {
						timer = 0;
						exitTimer = 0;
						state = 10;
						return false;
					} else {
						return parentForm.close();
					}
				} else if (mode == 1) {
					if (closeOnExit) {
						releaseImages();
						if (isLastStep) {
							appData.closeForm(parentForm);
							appData.menuForm.reset();
						}
						return parentForm.close();
					} else {
						if (isLastStep) {
							appData.closeForm(parentForm);
							appData.menuForm.reset();
						}
						// Offers the partner as a friend only when the partner is not unlocked,
						// save slot 61 is below 3, the friend search finds them and the friend
						// list still has room.
						if (partner != null && !partner.unlocked && appData.saveData.ints[61] < 3) {
							Friend partnerInfo = null;
							MyFriend friendManager = MyFriend.getInstance();
							try {
								partnerInfo = friendManager.searchFriend(partner.gameData.firstValue.getInt() + "");
							} catch (Exception e) {
								Log.error();
							}
							// The inner condition is nested, so the form is replaced only when
							// both checks pass.
							if (partnerInfo != null) if (friendManager.friends.size() < friendManager.maxFriends) {
								parentForm.hasChild = true;
								parentForm.replaceWith(SubForm2.createFriendForm(partner, partnerInfo));
							}
						}
						// Returns true after switching to state 11, which opens the team form on a
						// later frame.
						state = 11;
						exitTimer = 0;
						timer = 0;
						return true;
					}
				}
			}
		}
		// move cards
		for (int i = 0; i < cards.length; i++) {
			// The card eases from targetX toward targetX − 150 while timer runs 0 to 6. For the
			// first card, that is from 254 to 104.
			CardSlot card = cards[i];
			card.x = Graph.interpolate(card.targetX, card.targetX - 150, 6, timer, 80);
			// A card past x −33 is pinned there and marked gone, and its thumbnail counter then
			// runs up to 10. The last card leaving sets finished.
			if (card.x < -33) {
				card.x = -33;
				card.state = 2;
				if (i == cards.length - 1) finished = true;
			}
			if (card.state == 2) {
				card.counter++;
				if (card.counter > 10) card.counter = 10;
			}
		}
		if (idea.stage == 1) {
			// Spin decays by 3% per frame, from 50 to 48 to 46 and so on. When it would drop below
			// 5, it is held at 5 and the celebration starts.
			angle = (angle + spin) % 360;
			spin = (int) (spin * 0.97f);
			if (spin < 5) {
				spin = 5;
				celebrating = true;
			}
			int n = revealCount > labelA.length() ? labelA.length() : revealCount;
			lines[0] = labelA.substring(0, n);
			n = revealCount - labelA.length();
			n = n > labelB.length() ? labelB.length() : n < 0 ? 0 : n;
			lines[1] = labelB.substring(0, n);
			n = revealCount - labelA.length() - labelB.length();
			n = n > labelC.length() ? labelC.length() : n < 0 ? 0 : n;
			lines[2] = labelC.substring(0, n);
			if (tick % 5 == 0) revealCount = (revealCount + 1) % Integer.MAX_VALUE;
			appData.resources.sebs[34].nextFrame();
		} else {
			lines[0] = labelA;
			lines[1] = labelB;
			lines[2] = labelC;
			// For a normal idea, a tap pays all remaining know-how at once. Otherwise, after 20
			// frames, one point is paid every fourth frame.
			if (!rareFound) {
				if (tapped) {
					idea.addKnowHow(ideaState[5]);
					ideaState[5] = 0;
				}
				if (revealCount > 20 && revealCount % 4 == 0 && ideaState[5] > 0) {
					idea.addKnowHow(1);
					ideaState[5]--;
				}
			}
			revealCount = (revealCount + 1) % Integer.MAX_VALUE;
		}
		// For ideas of level 3 or more, particles burst on waitTimer values 6 to 9, one per level.
		// Positions and speeds are shifted left 12 bits, as addEffect expects.
		if (celebrating && idea.getLevel() >= 3) {
			waitTimer++;
			if (waitTimer > 5 && waitTimer < 10) {
				for (int j = 0; j < idea.getLevel(); j++) {
					int sx = (Lib.randomRange(-20, 20) + 120) << 12;
					int sy = (Lib.randomRange(-10, 10) + 88) << 12;
					int vx = Lib.randomRange(-5, 5) << 12;
					int vy = Lib.randomRange(-7, -2) << 12;
					appData.addEffect(new int[] { 31, sx, sy, vx, vy }, 4);
				}
			}
		}
		// Once timer passes 6, the card has arrived. The hold counter then runs once per frame,
		// and the arrival sound plays once per card.
		if (!finished) {
			timer += ideaState[1];
			if (timer > 6) {
				timer = 6;
				celebrating = true;
				ideaState[3]++;
				if (!soundPlayed) {
					if (idea.stage == 1) appData.playSound(9);
					else appData.playSound(15);
					soundPlayed = true;
				}
				// When the hold ends, quantity 3 is added (for normal ideas only when locked), and
				// the reveal moves to the next idea. The index is clamped at the last card, so the
				// final pass just slides it away.
				if (ideaState[3] > ideaState[2]) {
					ideaState[3] = 0;
					timer = 0;
					revealCount = 0;
					celebrating = false;
					soundPlayed = false;
					spin = 50;
					if (idea.stage == 1) {
						idea.addQuantity(3);
					} else {
						dataManager.events[159].fireUnchecked();
						if (!idea.isUnlocked()) idea.addQuantity(3);
					}
					boolean done = false;
					ideaState[0]++;
					if (ideaState[0] > cards.length - 1) {
						ideaState[0] = cards.length - 1;
						done = true;
					}
					idea = ideas[ideaState[0]];
					ideaState[2] = idea.stage == 1 ? 100 : 60;
					if (!done) {
						if (idea.stage == 0) {
							if (idea.isUnlocked()) {
								ideaState[5] = ideaState[6] = 5;
							} else {
								ideaState[5] = ideaState[6] = 1;
							}
							rareFound = false;
						} else {
							rareFound = true;
							dataManager.events[114].fireUnchecked();
						}
					}
					// Moving every target left by 150 puts the next card at 104 and sends the
					// current one toward −46.
					for (int i = 0; i < cards.length; i++)
						cards[i].targetX = cards[i].targetX - 150;
					waitTimer = 0;
				}
			}
		} else {
			ideaState[4] -= 2;
			if (ideaState[4] < -30) ideaState[4] = -30;
		}
		return false;
	}

	/**
	 * Moves every bubble by one frame through its phases: 0 grows, 1 arcs to the centre, 2 waits
	 * there, 3 flies to a side and 4 is finished. Arrivals and deposits bump doneCount, which
	 * spawn and wait check.
	 */
	private void updateBubbles() {
		for (int i = 0; i < bubbles.size(); i++) {
			Bubble bubble = bubbles.elementAt(i);
			// Growth lasts 21 frames before the bubble starts its flight.
			if (bubble.phase == 0) {
				// 由小到大
				bubble.frame++;
				if (bubble.frame > 20) {
					bubble.frame = 0;
					bubble.phase = 1;
				}
			} else if (bubble.phase == 1) {
				// 移動
				// 高度使用插值
				int diff = 120 - bubble.baseX;
				int start = diff > 0 ? 180 : 360;
				int end = diff > 0 ? 360 : 180;
				int degree = Graph.interpolate(start, end, 40, bubble.frame, 30);
				float x = FastMath.cosDegrees(degree);
				float y = FastMath.sinDegrees(degree);
				int width = (int) FastMath.abs(diff / 2);
				bubble.x = (int) (x * width) + (diff / 2 + bubble.baseX);
				bubble.y = (int) (y * width) + bubble.baseY;
				// A drift added on top lowers the end point to y 76. For baseY 34 the drift is 42
				// (86 − 34 − 10).
				bubble.y += Graph.interpolate(0, 86 - bubble.baseY - 10, 40, bubble.frame, 0);
				bubble.frame++;
				if (bubble.frame > 40) {
					bubble.frame = 0;
					bubble.phase = 2;
					for (int k = 0; k < 3; k++) {
						int sx = (120 + Lib.randomRange(-3, 3)) << 12;
						int sy = (66 + bubble.y + Lib.randomRange(-3, 3)) << 12;
						int vx = Lib.randomRange(-5, 5) << 12;
						int vy = Lib.randomRange(-7, -2) << 12;
						appData.addEffect(new int[] { 31, sx, sy, vx, vy }, 4);
					}
					// catchCount grows the centre sprite. The effect and sound fire only on the
					// exact arrival that reaches the staff limit.
					catchCount++;
					doneCount++;
					appData.playSound(9);
					if (doneCount == staffLimits[mode]) {
						appData.spawnEffect(1, 120, 126, 15, 4);
						appData.playSound(23);
					}
				}
			} else if (bubble.phase == 3) {
				// 移動到左右兩側
				int sx = 120 + 100 * (i % 2 == 0 ? 1 : -1);
				int sy = Graph.interpolate(0, 4096, 20, bubble.frame, -50);
				Graph.calcCurvePoint(sx, sy, pointBuffer);
				bubble.x = pointBuffer[0];
				bubble.y = pointBuffer[1];
				bubble.frame++;
				if (bubble.frame > 20) {
					appData.spawnEffect(1, bubble.x, bubble.y + 3 + 66, 0, 4);
					// On arrival, the amount joins the first score and the badge pulse restarts.
					scores[0] += bubble.amount;
					pulseTimer = 0;
					doneCount++;
					bubble.phase = 4;
					appData.playSound(9);
				}
			}
		}
	}

	/**
	 * Bakes the static backdrop: a mode tile, the same side art drawn on both halves with the
	 * right half mirrored, then the framed panels. The previous buffer is released first.
	 */
	private void rebuildBuffer() {
		releaseBuffer();
		int width = gameView.getScaledWidth();
		int height = gameView.getScaledHeight();
		buffer = Image.createImage(width, height, false, Bitmap.Config.RGB_565);
		bufferGraphics = buffer.getGraphics();
		Graphics graphics = bufferGraphics;
		Image tile = null;
		if (mode == 0) {
			tile = appData.meetingSprites.images[5];
		} else {
			tile = appData.resources.images[55];
		}
		Lib.drawTiledImage(graphics, tile, 0, 0, width);
		graphics.drawImageScaled(appData.resources.images[216], 0.0F, 0.0F, width / 2, height, 0, 0, 120, 360);
		graphics.setMirrorMode(1);
		graphics.drawImageScaled(appData.resources.images[216], width / 2, 0.0F, width / 2 + 1, height, 0, 0, 120, 360);
		graphics.setMirrorMode(0);
		drawFrame(graphics);
		appData.meetingSprites.drawSebFrame(graphics, width / 2, 30.0F, 9, mode, 2);
		appData.meetingSprites.drawSeb(graphics, 0.0F, 66.0F, 5, mode);
	}

	/**
	 * The Graphics canvas is released before its image is disposed.
	 */
	private void releaseBuffer() {
		if (bufferGraphics != null) {
			bufferGraphics.releaseCanvas();
			bufferGraphics = null;
		}
		if (buffer != null) {
			buffer.dispose();
			buffer = null;
		}
	}

	/**
	 * Disposes every icon created so far. It returns at once when the icon array has not been
	 * allocated yet, which is the case before the entrance ends.
	 */
	private void releaseImages() {
		if (ideaImages == null) return;
		for (int i = 0; i < ideaImages.length; i++) {
			Image img = ideaImages[i];
			if (img != null) img.dispose();
		}
	}

	/**
	 * Meeting points capped at 10; for example, 14 points allow 10 ideas.
	 */
	private static int getMaxMembers() {
		int points = appData.player.getMeetingPoints();
		return AppData.min(points, 10);
	}

	/**
	 * The partner's avatar stands in for the player's whenever a partner is set. It decides
	 * salaries, hints, rewards and the fade colour.
	 */
	private Avatar currentAvatar() {
		return partner != null ? partner.avatar : appData.player.avatar;
	}

	// ---------------- common ----------------

	public final void init() {
		// Must run before update() and paint(). It resets every per-run counter, bakes the
		// background and picks the staff.
		appData = AppData.getInstance();
		canvas = Canvas.getInstance();
		formManager = FormManager.getInstance();
		gameView = GameView.getInstance();
		dataManager = DataManager.getInstance();
		state = 0;
		selection = 0;
		bubbles = new Vector<Bubble>();
		tick = 0;
		timer = 0;
		revealCount = 0;
		waitTimer = 0;
		// -1 keeps the catch sprite hidden until the first arrival.
		catchCount = -1;
		doneCount = 0;
		pulseTimer = -1;
		exitTimer = 0;
		scrollIndex = 0;
		angle = 0;
		spin = 50;
		finished = false;
		partner = null;
		lines = new String[] { "", "", "" };
		scores = new int[1];
		Lib.fillArray(scores, 0);
		rebuildBuffer();
		int total = staffLimits[mode];
		remaining = total;
		staffs = new Staff[total];
		int roomCount = appData.player.getRoomCount();
		int spawned = 0;
		// Rooms are drawn at random until enough staff are copied. At least one room must hold
		// staff for this loop to end.
		while (spawned < total) {
			int roomIndex = Lib.randomInt(roomCount);
			Room room = appData.player.getRoom(roomIndex);
			if (room.getStaffCount() > 0) {
				Staff staff = room.pickRandomStaffCopy();
				staffs[spawned] = staff;
				spawned++;
			}
		}
		// Each staff member starts 70 px outside its home x and uses the entering animation for
		// its side.
		for (int i = 0; i < total; i++) {
			Staff staff = staffs[i];
			staff.posX = staffPositions[i][0];
			staff.posY = staffPositions[i][1];
			boolean left = staff.posX < 120.0F;
			staff.posX += left ? -70.0F : 70.0F;
			staff.setAnim(left ? 1 : 4);
			staff.tick = 0;
		}
		// Only one start event fires: the autoPlay one takes precedence over the two per-mode
		// ones.
		if (autoPlay) dataManager.events[95].fireUnchecked();
		else if (mode == 0) dataManager.events[112].fireUnchecked();
		else if (mode == 1) dataManager.events[113].fireUnchecked();
	}

	/**
	 * Draws the current state over the baked background. Labels, the staff area and the cards use
	 * the shifted frame. Buttons, the partner bar, thumbnails, the coin bar and the fades use
	 * untranslated screen coordinates, and the translation is restored at the end.
	 */
	public final void paint(Graphics graphics) {
		int width = gameView.getScaledWidth();
		int height = gameView.getScaledHeight();
		// The background is rebuilt whenever the scaled view size changes.
		if (buffer == null || buffer.getWidth() != width || buffer.getHeight() != height) rebuildBuffer();
		graphics.drawImage(buffer, 0.0F, 0.0F);
		drawFrame(graphics);
		if (state == 8 || state == 9) {
			graphics.setColor(AppData.accentColor);
			graphics.drawStringOutline(lines[0], 28.0F, 38.0F, AppData.textColor, 1);
			graphics.setColorRgb(255, 241, 193);
			graphics.drawStringOutline(lines[1], 120.0F, 38.0F, Lib.makeColor(217, 135, 0), 2);
			graphics.setColor(AppData.accentColor);
			graphics.drawStringOutline(lines[2], 217.0F, 38.0F, AppData.textColor, 4);
		} else {
			int bg = AppData.accentColor;
			String text = mode == 0 ? "会议" : "正式会议";
			int col = mode == 0 ? AppData.textColor : Lib.makeColor(179, 74, 29);
			graphics.setColor(bg);
			graphics.drawStringOutline(text, width / 2, 43.0F, col, 34);
		}

		// 中央
		if (partner != null) {
			// With a partner, the partner stands at the centre and the player is drawn 46 px to
			// the left and higher up.
			partner.avatar.draw(graphics, width / 2, 169);
			appData.player.avatar.draw(graphics, width / 2 - 46, 127);
		} else {
			appData.player.avatar.draw(graphics, width / 2, 169);
		}
		if (state == 0 || state == 1 || state == 2 || state == 3 || state == 4) {
			int slotX = width / 2;
			appData.meetingSprites.drawSebFrame(graphics, slotX, 65.0F, 6, mode, 2);
			int starMode = mode == 0 ? 1 : 2;
			drawStaffBadge(graphics, scores[0], starMode, slotX - 20, 83);
		}
		// hint
		if (mode == 1 && state == 0) {
			int style = currentAvatar().getStyle();
			AppData.drawOutlinedText(graphics, hintTexts[style], width / 2, 140 - tick / 10 % 2, 20, Lib.makeColor(254, 249, 125), Lib.makeColor(128, 99, 0));
		}
		// Frames 0–5 are drawn directly. Beyond that, frame 5 grows by 10% per extra catch: at
		// catchCount 8 it is 130%, so 58×46 from 45×36.
		if ((state == 0 || state == 1 || state == 2) && catchCount >= 0) {
			if (catchCount <= 5) appData.meetingSprites.drawSeb(graphics, width / 2, 152.0F, 8, catchCount);
			else {
				Seb seb = appData.meetingSprites.sebs[8];
				int size = 100 + (catchCount - 5) * 10;
				int baseWidth = 45;
				int baseHeight = 36;
				AppData.drawSebFrameScaled(graphics, width / 2 + 22 - baseWidth * size / 100 / 2, 170 - baseHeight * size / 100 / 2, seb, 5, 2, baseWidth * size / 100,
						baseHeight * size / 100);
			}
		}
		// 員工
		graphics.clipScaled(8.0F, 74.0F, width - 16, 95.0F);
		for (int i = 0; i < staffs.length; i++) {
			Staff staff = staffs[i];
			staff.drawWithOffset(graphics, 0, 66);
		}
		for (int i = 0; i < bubbles.size(); i++) {
			Bubble bubble = bubbles.elementAt(i);
			Seb seb = appData.meetingSprites.sebs[2];
			int[] frames = seb.getFrameData(0, 0);
			// A growing bubble is stretched only vertically and anchored at its bottom edge.
			if (bubble.phase == 0) {
				int percent = Graph.interpolate(0, 100, 20, bubble.frame, 100);
				int baseWidth = frames[4];
				int baseHeight = frames[5];
				int width2 = baseWidth;
				int height2 = baseHeight * percent / 100;
				AppData.drawSebStretch(graphics, bubble.x, bubble.y + 66 + (frames[5] - height2), seb, 0, width2, height2);
			} else if (bubble.phase == 1) {
				// A flying bubble wobbles ±30% in width and height, out of phase with each other.
				int bubblePercent = (int) (100.0f + FastMath.sinDegrees(tick * 10 % 360) * 30.0f);
				int bubbleHeight = (int) (100.0f + FastMath.cosDegrees(tick * 10 % 360) * 30.0f);
				int bubbleScaledWidth = bubblePercent * frames[4] / 100;
				int bubbleScaledHeight = bubbleHeight * frames[5] / 100;
				AppData.drawSebStretch(graphics, bubble.x, bubble.y + 66, seb, 0, bubbleScaledWidth, bubbleScaledHeight);
			} else if (bubble.phase == 3) {
				appData.meetingSprites.drawSeb(graphics, bubble.x, bubble.y + 66, 2, 0);
			}
		}
		// The dark overlay deepens as the curtain frame advances, and 24 strips of the current
		// curtain frame are stacked over the panel.
		if (state >= 6) {
			int alpha = Graph.interpolate(0, 128, appData.meetingSprites.sebs[3].getFrameCount(), scrollIndex, 80);
			Lib.drawAlphaBox(graphics, 8, 74, 224, 96, Lib.black, alpha);
			for (int i = 0; i < 24; i++)
				appData.meetingSprites.drawSeb(graphics, 8.0F, i * 4 + 8 + 66, 3, scrollIndex);
		}
		// remain
		if (state == 0 || state == 1 || state == 2 || state == 3 || state == 4) {
			appData.meetingSprites.drawSeb(graphics, width - 38, 75.0F, 7, 4);
			AppData.drawString(graphics, remaining + "人", 12, width - 11, 76, 4);
		}
		if (state == 8 || state == 9) {
			for (int idx = 0; idx < ideas.length; idx++) {
				IdeaData idea = ideas[idx];
				Image ideaImage = ideaImages[idx];
				if (idea.stage == 1) {
					int imgWidth = ideaImage.getWidth();

					// 旋轉中的卡片寬度
					int sp = (int) Math.abs(FastMath.sinDegrees(angle) * imgWidth);
					// The width is kept at least 2 px so the edge-on card stays drawable.
					if (sp < 2) sp = 2;
					if (celebrating && idx == ideaState[0]) {
						Seb seb = appData.meetingSprites.sebs[4];
						int[] frames = seb.getFrameData(0, 0);
						int targetWidth = sp * 100 / 32;

						AppData.drawSebStretch(graphics, 120 - (targetWidth * frames[4] / 100) / 2, 117 - frames[5] / 2, seb, 0, (targetWidth * frames[4] / 100),
								frames[5]);
					}
					graphics.drawImageScaled(ideaImage, cards[idx].x + imgWidth / 2 - sp / 2, 93.0F, sp, ideaImage.getHeight(), 0, 0, imgWidth,
							ideaImage.getHeight());
					// Shading follows the visible width: at full width the alpha is 0, and edge-on
					// (ratio 0.5) it is 128 − 32 = 96.
					float ratio = (float) sp / imgWidth * 0.5f + 0.5f;
					int alpha = (int) (ratio * ratio * 128.0f);
					alpha = 128 - alpha;
					if (alpha > 255) alpha = 255;
					else if (alpha < 0) alpha = 0;
					Lib.drawAlphaBox(graphics, cards[idx].x + imgWidth / 2 - sp / 2, 93, sp, ideaImage.getHeight(), Lib.black, alpha);
					float degValue = FastMath.cosDegrees(angle % 180);
					graphics.clipScaled(120 - sp / 2, 93.0F, sp, ideaImage.getHeight());
					AppData.setBlend(graphics, 1, 160, 255);
					// A highlight sprite sweeps vertically with the flip angle, clipped to the
					// card.
					appData.resources.drawSprite(graphics, cards[idx].x + imgWidth / 2 - sp / 2, (int) (degValue * (ideaImage.getHeight() * 2)) + 43 + 66, 170);
					AppData.resetBlend(graphics);

					graphics.restoreClip();
					if (celebrating && idx == ideaState[0]) {
						graphics.restoreClip();
						appData.resources.drawSeb(graphics, 120.0F, 12.0F, 173, 2);
						graphics.clipScaled(8.0F, 74.0F, 224.0F, 96.0F);
						AppData.drawLevel(graphics, 120, 144, idea.getLevel(), 1, 2);
						if (!idea.isUnlocked()) AppData.drawString(graphics, "×3", 5, 139, 112, 1);
					}
				} else {
					// Normal cards slide flat. The current one shows know-how with the +N bonus,
					// and either a marker when unlocked or "×3"/"+3" and its quantity when locked.
					if (celebrating && idx == ideaState[0]) appData.meetingSprites.drawSeb(graphics, 120.0F, 117.0F, 4, 34);
					graphics.drawImage(ideaImage, cards[idx].x, 93.0F);
					if (celebrating && idx == ideaState[0]) {
						int wid = AppData.drawNumber(graphics, (long) idea.getKnowHow(), 12, 120, 144, 0, 2);
						AppData.drawTextWithOffset(graphics, "+" + ideaState[6], 45, (120 + wid / 2) + 5, 144, 0, 1);
						appData.resources.drawSebFrame(graphics, 120 - wid / 2 - 5, 142.0F, 50, 0, 4);
						if (!idea.isUnlocked()) {
							AppData.drawString(graphics, "×3", 5, 139, 112, 1);
							AppData.drawString(graphics, "+3", 45, 158, 112, 1);
						}
						if (idea.isUnlocked()) appData.resources.drawSeb(graphics, cards[idx].x + 32 + 2, 91.0F, 164, 4);
						else AppData.drawString(graphics, "×" + idea.getQuantity(), 8, cards[idx].x + 32 + 2, 91, 4);
					}
				}

				// The banner opens over 6 frames, widens and flattens over the next 4, then
				// settles to 120×40.
				if (celebrating && idea.getLevel() >= 3) {
					int cWid = 120;
					int cHei = 0;
					if (waitTimer <= 6) {
						cHei = Graph.interpolate(0, 50, 6, waitTimer, -100);
					} else if (waitTimer > 6 && waitTimer <= 10) {
						int sssT = waitTimer - 6;
						cWid = Graph.interpolate(120, 130, 4, sssT, 80);
						cHei = Graph.interpolate(50, 35, 4, sssT, -100);
					} else if (waitTimer > 10) {
						int sssT = waitTimer - 10;
						cWid = Graph.interpolate(130, 120, 3, sssT, -100);
						cHei = Graph.interpolate(35, 40, 3, sssT, 80);
					}
					graphics.restoreClip();
					AppData.drawSebStretch(graphics, 60 - (cWid - 120) / 2, 40 - cHei + 1 + 66, appData.resources.sebs[171], idea.getLevel() - 3, cWid, cHei);

				}
			}
		}
		graphics.resetClipState();
		// 底部資訊
		if (state == 8 || state == 9 || state == 10) {
			int starCount = mode == 0 ? 1 : 2;
			// The badge shows the score of the idea currently revealed.
			drawStaffBadge(graphics, scores[ideaState[0]], starCount, 100, 158);
		}
		// button
		if (state == 0) {
			// In mode 0 a repeat button appears only when more than one idea is allowed. Mode 1
			// always offers start and the partner change.
			if (mode == 0) {
				if (getMaxMembers() > 1) {
					drawButton(graphics, "开始", 65, 0, selection == 0);
					drawButton(graphics, AppData.format("连续<0>次", getMaxMembers()), 175, 1, selection == 1);
					appData.drawPointer(graphics, 12, 171 - tick / 10 % 2, 0);
				} else {
					drawButton(graphics, "开始", 120, 0, selection == 0);
					appData.drawPointer(graphics, 67, 171 - tick / 10 % 2, 0);
				}
			} else if (mode == 1) {
				drawButton(graphics, "开始", 65, 0, selection == 0);
				drawButton(graphics, "改变负责人", 175, 1, selection == 1);
			}
		} else if (state == 1 || state == 2 || state == 3) {
			drawButton(graphics, "跳过", 120, 0, selection == 0);
		} else if (state == 8) {
			if (finished) drawButton(graphics, "获得!", 120, 0, selection == 0);
		}

		// 伙伴身份
		int ox = graphics.getTranslateX();
		int oy = graphics.getTranslateY();
		graphics.setTranslation(0, 0);
		if (state == 0 && partner != null) {
			int top = height - 37;
			graphics.setColorRgb(217, 136, 129);
			graphics.fillRect(0.0F, top, width, 19.0F);
			partner.avatar.draw(graphics, 24, top + 18);
			graphics.setColor(AppData.accentColor);
			graphics.drawStringAligned(AppData.format("<0> 负责会议!", partner.gameData.name), width / 2, top + 9, 34);
		}
		if (state == 8 || state == 9) {
			for (int idx = 0; idx < ideas.length; idx++) {
				// Each card's thumbnail slides in from the right edge to slot idx·22 + 5 once its
				// card has left the panel.
				int x = Graph.interpolate(240, idx * 22 + 5, 10, cards[idx].counter, 80);
				graphics.drawImage(ideaImages[idx], x, height - 50);
			}
		}
		// 下方狀態
		Lib.drawTiledImage(graphics, appData.resources.images[131], 0, height - 17, width);
		appData.resources.drawSeb(graphics, width - 60, height - 14, 87, 4);
		AppData.drawNumber(graphics, (long) appData.player.getCoins(), 12, width - 4, height - 12, 4);
		// States 4 and 9 fade in over 15 frames; state 9 turns black for avatar style 2. State 5
		// fades white out, and state 10 fades to black over 10 frames.
		if (state == 4 || state == 9) {
			Lib.drawColoredBox(graphics, state == 9 && currentAvatar().getStyle() == 2 ? Lib.black : Lib.white, 0, 0, width, height,
					Graph.interpolate(0, 255, 15, exitTimer, -100));
		} else if (state == 5) {
			int alpha = Graph.interpolate(255, 0, 15, exitTimer, -100);
			Lib.drawColoredBox(graphics, Lib.white, 0, 0, width, height, alpha);
		} else if (state == 10) {
			int alpha = Graph.interpolate(0, 255, 10, exitTimer, -100);
			Lib.drawColoredBox(graphics, Lib.black, 0, 0, width, height, alpha);
		}
		graphics.setTranslation(ox, oy);
		if (state != 0) GameView.findComponent(5);
	}

	/**
	 * Advances one frame. It returns true when the meeting hands control away, either by replacing
	 * or closing the parent form or by resetting the menu and game forms.
	 */
	public final boolean update() {
		tick = (tick + 1) % Integer.MAX_VALUE;
		if (state == 0) {
			// A finished partner form with result 1 sets the partner. Picking the player's own
			// avatar clears it instead.
			if (pendingForm != null && pendingForm.result == 1) {
				if (pendingForm.selectedFriend.avatar != appData.player.avatar) partner = pendingForm.selectedFriend;
				else partner = null;
				pendingForm = null;
			}
			int maxIndex = 1;
			if (mode == 0) {
				if (getMaxMembers() > 1) maxIndex = 2;
				else maxIndex = 1;
			} else if (mode == 1) {
				maxIndex = 2;
			}
			// Selection wraps: with two buttons, going back from 0 gives (0 − 1 + 2) % 2 = 1.
			if (canvas.wasButtonHeld(262144)) {
				selection = (selection + 1) % maxIndex;
			} else if (canvas.wasButtonHeld(65536)) {
				selection = (selection - 1 + maxIndex) % maxIndex;
			} else if (!canvas.consumeButton(1048576) && !autoPlay) {
				if (AppData.isKeyTriggered(3)) {
					if (parentForm.close()) return true;
				}
			} else {
				boolean valid = true;
				appData.saveData.ints[9] = 0;
				if (mode == 0) {
					if (selection == 0) count = 1;
					else if (selection == 1) count = getMaxMembers();
					if (persist) appData.player.spendMeetingPoints(count);
					// A timer of 30 lets the entrance finish on its first frame.
					if (autoPlay) timer = 30;
					state = 1;
				} else if (mode == 1) {
					count = 1;
					if (selection == 0) {
						// The mode-1 start costs 8 coins. If they cannot be spent, the billing
						// form replaces the parent.
						if (!appData.player.spendCoins(8)) {
							parentForm.hasChild = true;
							valid = false;
							if (parentForm.replaceWith(new BillingForm(6))) return true;
						} else {
							if (autoPlay) timer = 30;
							int style = currentAvatar().getStyle();
							// The avatar style decides the extra reward. Style 0 picks an item
							// only when no room has an event and no reserve slot is free. Styles
							// 1, 4 and 5 pick from item groups 8, 16 and 32. Style 2 doubles the
							// ideas, and style 3 picks a helper without flag 1.
							if (style == 0) {
								if (!appData.player.anyRoomHasEvent() && appData.player.countFreeReserveSlots() <= 0) {
									FastVector items = appData.collectItems(8, Lib.randomInt(5) + 1);
									pickedItem = (ItemData) items.get(Lib.randomInt(items.size()));
								} else {
									pickedItem = null;
								}
							} else if (style == 1 || style == 4 || style == 5) {
								int typeId = 8;
								if (style == 1) typeId = 8;
								else if (style == 4) typeId = 16;
								else if (style == 5) typeId = 32;
								FastVector items = appData.collectItems(typeId, Lib.randomInt(5) + 1);
								pickedItem = (ItemData) items.get(Lib.randomInt(items.size()));
							} else if (style == 2) {
								count = 2;
							} else if (style == 3) {
								HelperData[] helpers = dataManager.helpers;
								Vector<HelperData> available = new Vector<HelperData>();
								for (int hi = 0; hi < helpers.length; hi++) {
									if (!helpers[hi].hasFlag(1)) available.addElement(helpers[hi]);
								}
								pickedHelper = available.elementAt(Lib.randomInt(available.size()));
							}
							state = 1;
						}
					} else if (selection == 1) {
						parentForm.hasChild = true;
						pendingForm = SubForm.create(142);
						valid = false;
						if (parentForm.replaceWith(pendingForm)) return true;
					} else valid = false;

				} else valid = false;
				// The message is shown only when the meeting actually started.
				if (valid) parentForm.showMessage(AppData.softKeyLabels[0], AppData.softKeyLabels[0]);
			}
		} else if (state == 1) {
			if (updateEntrance()) return true;
		} else if (state == 2) {
			if (updateSpawn()) return true;
		} else if (state == 3) {
			if (updateWait()) return true;
		} else if (state == 4) {
			if (updateLeadIn()) return true;
		} else if (state == 5) {
			if (updateSlide()) return true;
		} else if (state == 6) {
			if (updateScroll()) return true;
		} else if (state == 7) {
			if (prepareIdeas()) return true;
		} else if (state == 8) {
			if (updateReveal()) return true;
		} else if (state == 9) {
			// A tap skips the remaining reward fade.
			if (canvas.consumeButton(1048576)) exitTimer = 15;
			exitTimer++;
			if (exitTimer > 15) {
				releaseImages();
				parentForm.close();
				// The else belongs to the inner test, so it runs for a partner that is not
				// unlocked. Such a partner is removed from both friend lists.
				if (partner != null) if (partner.unlocked) {
					int idx = AppData.findFriendIndex(partner.gameData.firstValue.getInt());
					// Blocks that friend for 7,200,000 ms, that is two hours, from now.
					if (idx != -1) appData.player.friendMeetingRevivalTimes[idx].setLong(appData.player.getCurrentTime() + 7200000L);
				} else {
					int idx = appData.friendCompanies.indexOf(partner);
					if (idx != -1) {
						appData.friendCompanies.removeElementAt(idx);
						idx = appData.friendGameDataList.indexOf(partner.gameData);
						if (idx != -1) appData.friendGameDataList.removeElementAt(idx);
					}
				}
				int style = currentAvatar().getStyle();
				if ((style == 1 || style == 4 || style == 5 || style == 0) && pickedItem != null) {
					int[] itemSlot = new int[6];
					itemSlot[0] = 2;
					itemSlot[1] = pickedItem.dataId;
					// The item's group id is shifted by a random −1, 0 or +1.
					itemSlot[2] = pickedItem.groupId + Lib.randomRange(-1, 1);
					appData.player.addSlotEntry(2, itemSlot);
					SubForm room = SubForm.createRoomForm(appData.player.getRoom(0), 2);
					room.rewardMode = true;
					appData.saveData();
					parentForm.replaceWith(room);
				} else if (style == 3 && pickedHelper != null) {
					Player.activateHelper(pickedHelper);
					parentForm.replaceWith(SubForm2.createHelperForm(pickedHelper));
				} else if (style == 0) parentForm.replaceWith(SubForm.createResultForm(false, isLastStep, null, true));
			}
		} else if (state == 10) {
			// After 11 frames of black fade, either the menu and game forms are reset or the
			// parent form is closed.
			exitTimer++;
			if (exitTimer > 10) {
				if (isLastStep) {
					appData.setPaused(false);
					appData.menuForm.reset();
					appData.gameForm.reset();
					return true;
				} else {
					if (parentForm.close()) return true;
				}
			}
		} else if (state == 11) {
			// Without a partner, the meeting goes straight to the reward fade. Otherwise the team
			// form is opened once, and the next pass of state 11 moves on to state 9.
			if (partner == null) {
				state = 9;
			} else {
				if (pendingForm == null) {
					pendingForm = SubForm2.createTeamForm(2, new int[] { 0, partner.gameData.firstValue.getInt(), partner.gameData.secondValue.getInt() });
					if (parentForm.replaceWith(pendingForm)) return true;
				} else {
					pendingForm = null;
					state = 9;
				}
			}
		}
		// 頭像隨機變化
		if (tick % 20 == 0) {
			// Every 20 ticks, each avatar gets a random layer and facing.
			appData.player.avatar.layer = Lib.randomInt(2) == 0 ? 0 : 1;
			appData.player.avatar.facing = Lib.randomInt(2) == 0 ? 0 : 1;
		}
		if (partner != null && tick % 20 == 0) {
			partner.avatar.layer = Lib.randomInt(2) == 0 ? 0 : 1;
			partner.avatar.facing = Lib.randomInt(2) == 0 ? 0 : 1;
		}
		// 分數跳動
		if (pulseTimer >= 0) {
			// The badge pulse lasts 11 frames, then goes idle again.
			pulseTimer++;
			if (pulseTimer > 10) pulseTimer = -1;
		}
		return false;
	}

	/**
	 * Frees the background and drops the bubbles. The idea icons are disposed separately, on the
	 * exit paths.
	 */
	public final void release() {
		releaseBuffer();
		bubbles.removeAllElements();
	}

	/**
	 * A point bubble. Its x and y are panel-relative, base is the arc start, frame counts within a
	 * phase, and amount joins scores[0] on deposit.
	 */
	final class Bubble {
		public int x;
		public int y;
		public int baseX;
		public int baseY;
		public int frame;
		public int amount;
		public int phase;

		Bubble() {
		}
	}

	/**
	 * A reveal card position. A state of 2 marks a card that has left the panel, and counter then
	 * drives its thumbnail slide from 0 to 10.
	 */
	final class CardSlot {
		public int x;
		public int targetX;
		public int counter;
		public int state;

		CardSlot() {
		}
	}
}

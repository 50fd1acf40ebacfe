/*
 * Runs the development minigame screen as a frame-driven state machine: process() advances timers,
 * staff, the enemy and the current state each frame, draw() paints the board into a cached
 * off-screen image, and onTouch() handles staff, helper and scroll input. load() either starts a
 * fresh session from the current proposal and room, or restores one from the Develop snapshot that
 * load(InputStream) fills; save(OutputStream) writes the same fields in the same order. Hits and
 * rewards are queued as int[] effect records in `effects`, and updateEffects() applies their
 * results when they land: enemy damage, parameter gains, resources and treasures. developStep
 * counts the rounds, values of 4 and above mark the late phase, and state 11 ends the session
 * through finishDevelop().
 */
package form;

import android.graphics.Bitmap;

import data.DataManager;
import data.EnemySkillData;
import data.EventData;
import data.FurnitureData;
import data.HelperData;
import data.IdeaData;
import data.ItemData;
import data.SkillData;
import data.StaffData;

import ext.util.Lib;

import game.Avatar;
import game.Develop;
import game.Enemy;
import game.ObjChip;
import game.Player;
import game.Proposal;
import game.Room;
import game.Staff;
import game.Treasure;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.Vector;

import ralrarex.android.graph.Graph;
import ralrarex.android.m3d4.util3d.FastMath;
import ralrarex.android.math.RalrarexMath;
import ralrarex.android.surface.TouchComponent;
import ralrarex.android.surface.TouchEvent;
import ralrarex.android.surface.TouchOption;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Image;
import ralrarex.android.ui.Seb;
import ralrarex.android.util.FastVector;
import ralrarex.android.util.Log;
import ralrarex.android.util.StreamUtil;

import main.AppData;

import surface.GameView;

import util.Vector2D;

public class DevelopForm extends MyFormBase {

	/**
	 * Five labels, one for each of the five entries in paramValues, barStates and the 5-wide
	 * hitWeights rows.
	 */
	public static final String[] statNames = { "沉迷度", "冲击", "操作性", "社交", "持久力" };

	/**
	 * Rows are indexed by the reward rank, which rewardPlayer clamps to 1..5, so row 0 is never
	 * read there. A money reward is a random value between the row's two bounds, rounded down to
	 * tens; rank 3 gives 600..1200.
	 */
	static final int[][] rankThresholds = { { 0, 0 }, { 100, 200 }, { 250, 500 }, { 600, 1200 }, { 2000, 4500 },
			{ 5000, 9500 }, };

	/**
	 * Indexed by bonusType (0..3) through getBonusRate(). Type 1 (no staff of job 1) yields 50,
	 * type 3 yields 110.
	 */
	static final int[] rateByState = { 100, 50, 105, 110 };

	/**
	 * Indexed by bonusType. updateWaitStaff only queues a notice when bonusType is non-zero, so
	 * the empty entry 0 is never shown.
	 */
	static final String[] comboHints = { "", "没有程序员! 能力减半…", "全职业聚集! 能力+5%", "出色的成员! 能力+10%", };

	/**
	 * Row index is currentProposal.counts[0] / 20 in calcMatchRewards, so with seven rows
	 * counts[0] must stay below 140. The pair is the random range for each sample; for example,
	 * counts[0] = 65 selects {75, 100}.
	 */
	static final int[][] matchRanges = { { 10, 40 }, { 40, 60 }, { 50, 80 }, { 75, 100 }, { 90, 115 }, { 120, 150 },
			{ 240, 280 }, };

	/**
	 * Frame counts for intro subStates 0..3. updateIntro divides (scaled width + 80) by the entry,
	 * so each wipe crosses the screen in about that many frames. At width 240, subState 0 moves
	 * each row 320 / 15 = 21 px per frame.
	 */
	static final int[] phaseDurations = { 15, 5, 10, 20 };
	/**
	 * levelOf returns the highest index whose breakpoint is at or below the value. For example,
	 * 300 passes 0, 80 and 250, giving level 2.
	 */
	static final int[] levelBreakpoints = { 0, 80, 250, 400, 650, 1000, 3500 };

	/**
	 * Chance threshold per treasure kind, indexed by kind. rollTreasure copies this table,
	 * overrides entries 1, 4 and 9, and compares each with a Lib.randomInt(101) roll.
	 */
	static final int[] treasureChances = { 20, 38, 70, -1, 10, 13, 20, 20, 38, 18 };
	/**
	 * Order in which rollTreasure tries the kinds. The first kind whose roll passes its chance
	 * wins, and kind 2 is the fallback when none passes.
	 */
	static final int[] outcomeOrder = { 9, 0, 1, 2, 8, 7, 5, 6, 4, 3 };

	/**
	 * Indexed by match rank (lookupMatchValue / 20) in calcRollPercent. The value scales the idea
	 * level: rank 2 with level 3 gives 136 * 3 / 100 = 4 before jitter.
	 */
	static final int[] spacingSteps = { 160, 148, 136, 124, 112, 100, 88 };
	/**
	 * Indexed by job priority 0..2 in updateEffects. Multiplied by a 4..9 rate interpolated from
	 * the job's costBase, it gives the percent chance that a hit also sends a resource icon.
	 */
	static final int[] rateTiers = { 6, 1, 3 };

	/**
	 * Indexed by job type. Each row lists the parameter slots a bonus icon from that job may fly
	 * to, and one is picked at random. Job 1, for example, can only hit slots 0, 2 and 4.
	 */
	static final int[][] slotOffsets = { { 0, 1, 2, 3, 4 }, { 0, 2, 4 }, { 0, 1, 4 }, { 0, 1, 3 }, { 0, 3, 4 }, };
	/**
	 * [job type][slot] percent weights. A landed bonus icon adds weight * amount / 100 to that
	 * parameter, with a floor of 1, and drawing uses the same product to pick the icon row: 100 or
	 * less, 500 or less, or above. Job 1 hitting slot 0 with amount 90 adds 90.
	 */
	static final int[][] hitWeights = { { 30, 30, 30, 10, 5 }, { 100, 0, 70, 0, 10 }, { 50, 100, 0, 0, 10 },
			{ 70, 50, 0, 20, 0 }, { 20, 0, 0, 100, 50 }, };

	/**
	 * Indexed by developStep (0..5) to choose the board background image in draw().
	 */
	static final int[] stageBackgroundIds = { 12, 13, 14, 14, 27, 27 };

	static final int[] bgColors = { Graphics.toOpaqueColor(255, 246, 197), Graphics.toOpaqueColor(255, 234, 210), Graphics.toOpaqueColor(224, 208, 249),
			Graphics.toOpaqueColor(224, 208, 249), Graphics.toOpaqueColor(240, 184, 142), Graphics.toOpaqueColor(240, 184, 142), };

	/**
	 * Number font sprite chosen by the digit count (1..3) of a displayed parameter value; four or
	 * more digits reuse the third entry.
	 */
	static final int[] panelSprites = { 12, 107, 27 };
	/**
	 * Static and overwritten from gameView's scaled size at the start of every draw(). Static
	 * layout helpers such as panelY, slotX and boardY therefore follow the most recent draw.
	 */
	public static int screenWidth = 240;
	public static int screenHeight = 240;
	/** section heights for the 5 vertical zones. */
	static final int[] sectionHeights = { 30, 61, 88, 67, 20 };

	/** staff formation layouts (6 columns). */
	static final int[][] staffLayouts = { { 0, 1, 1, 1, 1, 0, 0, 1, 1, 1, 0, 0 }, { 0, 1, 1, 1, 1, 0, 0, 1, 1, 1, 1, 0 },
			{ 0, 1, 1, 1, 1, 0, 1, 1, 1, 1, 1, 0 }, { 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0 }, { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 }, };

	static final int[][] glowColors = { { Graphics.toOpaqueColor(0, 238, 91), Graphics.toOpaqueColor(175, 255, 186) },
			{ Graphics.toOpaqueColor(163, 249, 196), Graphics.toOpaqueColor(224, 255, 232) }, };

	// ============ Static fields ============
	static Vector<Staff> pendingStaff = new Vector<>();

	// ============ Instance fields ============
	private int[] skillCounts;
	/**
	 * Per-parameter amounts gained this combat. They are shown as "+n" beside each parameter and
	 * zeroed when updateCombat leaves combat.
	 */
	private int[] gainedParams;
	private Room room;
	private FastVector staffList;
	/**
	 * Round timer that starts at 100. process() lowers it every fourth tick while canAct() holds,
	 * by 1 in early steps and by 2 in the late phase. On reaching zero it forces all staff to rest
	 * and moves to state 8.
	 */
	private int timeLeft;
	private int tick;
	private int stateTimer;
	private int subTimer;
	/**
	 * Frame counter for the 20-frame experience ramp in updateDevelop and updateCombat; resetRound
	 * zeroes it and updateWait sets it to -40.
	 */
	private int dropRate;
	private int shakeX;
	private int shakeY;
	/**
	 * Current state. process() dispatches on it, states 4 and 5 go to updateAlert, and -1 is the
	 * fresh-load value until setState(0).
	 */
	private int state;
	private boolean finished;
	private boolean boardActive;
	private int fadeAlpha;
	private int overlayAlpha;
	private String[] stateLabels;
	private int debugCount;
	private FastVector<HelperData> helpers;
	private int roomIdx;
	private int[] cachedCount;
	private int bonusType;
	private int bonusRateLocal;
	private int[] staffRates;
	private int[] bonusMinArr;
	private SkillData[] staffSkills;
	private int pendingGain;
	private int lastGain;
	private int dropRateLocal;
	private boolean skillFlag;
	private int phaseFrame;
	private int spawnWaves;
	private int[] bounceOffsets;
	private int[] bounceTimers;
	private int[] bouncePhase;
	private int frameTicks;
	private int introStage;
	private int attackTimer;
	private int[] pointsBuf;
	/**
	 * [0] frames since the last resetChargeStat, capped at 40; [1] enemy HP percent at that reset;
	 * [2] HP percent in 4096ths, eased toward the live value so the gauge's trailing bar lags
	 * behind.
	 */
	private int[] chargeStats;
	private int coinFrame;
	private FastVector treasureRecords;
	/**
	 * One-element array holding updateWait's phase (0 = decide, 1 = wait before battle start);
	 * setState resets it to 0.
	 */
	private int[] waitPhase;
	private boolean recipeShown;
	private int selectedSlot;
	private SubForm pendingSub;
	private boolean bossSpawned;
	private boolean hardMode;
	private Image boardImage;
	private Graphics boardGraphics;
	private SubForm popup;
	/**
	 * Per-screen-row x position of the intro wipe lines. setSubState sizes it to the scaled
	 * height, and updateIntro shifts every row left by the same step each frame.
	 */
	private int[] scrollX;
	private int subState;
	private int helperSelect;
	private float dragAccum;
	private boolean dragging;
	private Image cachedImage;
	private Graphics cachedGraphics;
	private FastVector<Object[]> messages;
	private int spinAngle;
	private int cellSize;
	private int cellGap;
	private int visibleCols;
	private int helperCount;
	private int helperScroll;
	private int scrollPage;
	private float touchVelocityX;
	private float touchDeltaX;
	private float touchResidue;
	public Enemy enemy;
	public boolean[] spawnFlags;
	/**
	 * Five rows, one per parameter: [0] displayed value, [1] value when the last change began, [2]
	 * frames into the 20-frame ease, [3] size of the last change, [4] countdown of the 40-frame
	 * "+delta" label.
	 */
	public int[][] barStates;
	/**
	 * [0] late-phase counter clamped to 0..999, [1] ever-increasing phase of the counter's wobble,
	 * [2] wobble amplitude that process() decays by 1 per frame.
	 */
	public int[] resources;
	/** Effect records; index 0 of each record is the effect type. */
	public FastVector effects;
	public boolean instantCollect;
	public boolean reversed;
	public int[][] skillBonus;
	public Vector<SkillData> activeSkills;
	public boolean firstShow;
	public int uiOffset;
	/**
	 * Round counter. Steps 0..3 are early rounds and 4 and above are the late phase (isLateStage);
	 * updateResult ends the session when it reaches 3 or 5.
	 */
	private int developStep;
	private int[] paramValues;
	private int[] paramBonus;
	private int[] paramSnapshot;
	boolean unlockedAFlag = false;
	boolean unlockedBFlag = false;
	public int difficulty = 100;
	FastVector<Treasure> treasures = new FastVector<>();
	int treasureIndex = -1; // tick counter, -1 = not active
	FastVector<int[]> pendingEffects = new FastVector<>();
	Vector<Object[]> notices = new Vector<>(); // [text, [timer]]
	int lastWidth = 0;
	int lastHeight = 0;
	public boolean needRedraw = true;
	FastVector flashGroups = new FastVector<>();
	boolean tapAllowed = true;
	Vector2D scrollPos = new Vector2D();
	FastVector touchHistory = new FastVector<>(); // recent touch samples [x, y]
	DataManager dataManager;
	public Develop develop;

	/**
	 * Only fetches the shared singletons. Leaving develop null makes the next load() start a fresh
	 * session instead of restoring a snapshot.
	 */
	public DevelopForm() {
		super(11);
		appData = AppData.getInstance();
		canvas = Canvas.getInstance();
		formManager = FormManager.getInstance();
		dataManager = DataManager.getInstance();
		develop = null;
	}

	/**
	 * The list excludes states 0, 1, 2 and 4 through 14, so the player can act only in state 3 (or
	 * a state outside 0..14), with the enemy active and at least one staff able to continue.
	 */
	private boolean canAct() {
		return state != 0 && state != 2 && state != 4 && state != 5 && state != 1 && state != 10 && state != 11
				&& state != 8 && state != 7 && state != 12 && state != 6 && state != 9 && state != 13
				&& state != 14 && enemy.isActive() && !allStaffIdle();
	}

	private void nextStepAdvance() {
		developStep++;
	}

	/**
	 * subState 0 waits 40 frames, resumes all staff and grants rewards. On a first-show
	 * combination it also prepares an experience gain and switches to subState 1; otherwise it
	 * goes straight to state 3. subState 1 hands the gain out over 20 frames, then moves to state
	 * 3.
	 */
	private void updateDevelop() {
		if (subState == 0) {
			stateTimer++;
			if (stateTimer > 40) {
				for (int idx = 0; idx < staffList.size(); idx++) {
					((Staff) staffList.get(idx)).resumeWork();
				}
				IdeaData idea = enemy.idea;
				if (idea != null && idea.kind == 0 && !idea.visible) {
					rewardPlayer(false, 3);
				}
				if (!isLateStage() && firstShow) {
					rewardPlayer(false, 2);
					int level = idea.getLevel();
					// The gain grows with the square of the idea level: level 3 gives 3 * 3 * 5 +
					// 2 = 47 experience.
					pendingGain = idea.getLevel() * level * 5 + 2;
					dropRate = 0;
					subState = 1;
				} else {
					setState(3);
				}
			}
		} else if (subState == 1) {
			dropRate++;
			if (dropRate <= 20) {
				// Only the difference from the previous frame is passed to gainExp, so the total
				// handed out over the ramp is pendingGain, spread along the interpolation curve.
				int value = Graph.interpolate(0, pendingGain, 20, dropRate, 0);
				appData.player.gainExp(value - lastGain);
				lastGain = value;
			} else {
				setState(3);
			}
		}
	}

	/**
	 * Runs as state 11 each frame. On the first pass, with no late rounds done and a positive
	 * resources[0], it opens a prompt and keeps it in popup. The next pass finds popup set and
	 * finalises: it copies the parameters into appData and the proposal, saves, retires the staff
	 * and replaces the form with the result screen.
	 */
	private void finishDevelop() {
		boolean flag = false;
		if (popup == null && debugCount == 0 && resources[0] > 0) {
			popup = SubForm.createBugFixPrompt("有错误进行反错误", isLateStage());
			replaceWith(popup);
		} else {
			popup = null;
			appData.developParams = new int[5];
			for (int idx = 0; idx < appData.developParams.length; idx++) {
				appData.developParams[idx] = paramValues[idx];
			}
			appData.saveData();
			java.lang.System.arraycopy(paramValues, 0, appData.currentProposal.recordStats, 0, paramValues.length);
			appData.currentProposal.hardware.exp++;
			for (int idx = 0; idx < staffList.size(); idx++) {
				((Staff) staffList.get(idx)).retire();
			}
			finished = true;
			// The saved counter plus one is used as the ordinal shown in the completion text.
			int level = appData.saveData.ints[20] + 1;
			// debugCount of 0 or 1 uses the plain completion text; above 1 it uses the late-phase
			// completion text and flags the result screen.
			String text = translateWith(debugCount <= 1 ? "第<0>作 <1>\n开发完了!" : "第<0>作 <1>\n反错误完了!",
					level + "\t" + appData.currentProposal.getDisplayName(1));
			replaceWith(SubForm.createDevelopResult(room, resources[0], debugCount > 1 ? true : flag, text));
		}
	}

	/**
	 * Runs as state 7. It does nothing until stateTimer passes 20, then rebuilds the enemy and
	 * clears every per-round flag, treasure and skill list before returning to state 2. Callers
	 * that set stateTimer = 20 after setState(7) make it proceed on the very next frame.
	 */
	private void resetRound() {
		stateTimer++;
		if (stateTimer > 20) {
			dropRate = 0;
			timeLeft = 100;
			fadeAlpha = 255;
			overlayAlpha = 255;
			enemy.initEnemy();
			chargeStats[1] = enemy.getHpPercent();
			recipeShown = false;
			for (int idx = 0; idx < spawnFlags.length; idx++) {
				spawnFlags[idx] = false;
			}
			for (int idx = 0; idx < staffList.size(); idx++) {
				Staff staff = (Staff) staffList.get(idx);
				// Staff that cannot continue are charged one unit through consumeEnergy at the
				// start of each round.
				if (!staff.canContinue()) {
					staff.consumeEnergy(1);
				}
			}
			bossSpawned = false;
			treasures.clear();
			this.instantCollect = false;
			bonusRateLocal = 0;
			reversed = false;
			HelperData[] helperArr = dataManager.helpers;
			for (int idx = 0; idx < helperArr.length; idx++) {
				helperArr[idx].finished = false;
			}
			activeSkills.removeAllElements();
			pendingGain = 0;
			lastGain = 0;
			if (isPremium() && appData.currentProposal.stage == 0) {
				dropRateLocal = 50;
			} else {
				updateDropRate();
			}
			subState = 0;
			setState(2);
		}
	}

	/**
	 * Outside steps 1 and 2 the base chance is 20. In those steps it comes from the match rank of
	 * the enemy idea against the main idea: a match value of 105 gives rank 5 and a chance of 36.
	 */
	private void updateDropRate() {
		if (developStep != 1 && developStep != 2) {
			dropRateLocal = 20;
		} else {
			int rank = enemy.idea.lookupMatchValue(appData.currentProposal.getIdea(0)) / 20;
			if (rank >= 6) {
				dropRateLocal = 48;
			} else if (rank >= 5) {
				dropRateLocal = 36;
			} else if (rank >= 4) {
				dropRateLocal = 28;
			} else {
				dropRateLocal = 20;
			}
		}
	}

	/**
	 * Runs as state 12. While spawnWaves is positive it rolls a bonus treasure every fifth frame.
	 * Afterwards it waits 40 frames, or ends at once if time ran out with the enemy alive, then
	 * advances developStep. Steps 3 and 5 reset all staff to stage 8 and finish via state 11;
	 * other steps go to state 13.
	 */
	private void updateResult() {
		if (spawnWaves > 0) {
			if (stateTimer % 5 == 0) {
				rollTreasure(true);
				spawnWaves--;
				if (spawnWaves < 0) {
					stateTimer = 0;
					spawnWaves = 0;
				}
			}
		} else {
			int flag = timeLeft <= 0 && enemy.getHp() > 0 ? 1 : 0;
			if (stateTimer > 40 || flag != 0) {
				stateTimer = 0;
				attackTimer = 0;
				nextStepAdvance();
				if (developStep == 3) {
					for (int idx = 0; idx < staffList.size(); idx++) {
						Staff staff = (Staff) staffList.get(idx);
						staff.stageTicks = 0;
						staff.tick = 0;
						staff.frame = 0;
						staff.setAnim(1);
						staff.progressCounter = 0;
						staff.endBusy();
						staff.clampEnergy();
						staff.stage = 8;
					}
					setState(11);
				} else if (developStep == 5) {
					for (int idx = 0; idx < staffList.size(); idx++) {
						Staff staff = (Staff) staffList.get(idx);
						staff.stageTicks = 0;
						staff.tick = 0;
						staff.frame = 0;
						staff.setAnim(1);
						staff.progressCounter = 0;
						staff.endBusy();
						staff.clampEnergy();
						staff.stage = 8;
					}
					setState(11);
				} else {
					setState(13);
				}
			}
		}
		stateTimer++;
	}

	/**
	 * Iterates from the end and draws only treasures whose extra is 1 (settled on the row),
	 * pinning their y to that row so later move effects start from it.
	 */
	private void drawTreasures(Graphics graphics, int y) {
		for (int idx = treasures.size() - 1; idx >= 0; idx--) {
			Treasure treasure = treasures.get(idx);
			if (treasure.getExtra() == 1) {
				treasure.drawAt(graphics, treasure.x, y + 10);
				treasure.y = y + 10;
			}
		}
	}

	/**
	 * Builds the gauge from three frame parts of developSprites seb 6: part 0 is the frame (left
	 * column, stretched middle, right column), part 1 the previous percent and part 2 the current
	 * percent. A frame whose image entry is -1 is skipped.
	 */
	private void drawGauge(Graphics graphics, int x, int y, int width, int value, int previous) {
		int[][] frames = appData.developSprites.sebs[6].getFrameParts(0);
		Image[] images = appData.developSprites.images;
		for (int idx = 0; idx < frames.length; idx++) {
			int[] frame = frames[idx];
			if (frame[1] != -1) {
				if (idx == 0) {
					int inner = width - 2;
					graphics.drawImageRegion(images[frame[1]], frame[6] + x, frame[7] + y, frame[2], frame[3], 1, frame[5]);
					graphics.drawImageScaled(images[frame[1]], frame[6] + x + 1, frame[7] + y, inner, frame[5], frame[2] + 1, frame[3],
							1, frame[5]);
					graphics.drawImageRegion(images[frame[1]], frame[6] + x + 1 + inner, frame[7] + y, frame[2] + 1 + frame[4] - 2,
							frame[3], 1, frame[5]);
				}
				if (idx == 1 && previous > 0) {
					int fill = (width - 2) * previous / 100;
					graphics.drawImageScaled(images[frame[1]], frame[6] + x, frame[7] + y, fill, frame[5], frame[2], frame[3], 1,
							frame[5]);
				}
				if (idx == 2 && value > 0) {
					int fill = (width - 2) * value / 100;
					// A positive value always shows at least one pixel: width 50 and value 1 give
					// 48 * 1 / 100 = 0, raised to 1.
					if (value > 0 && fill <= 0) {
						fill = 1;
					}
					graphics.drawImageScaled(images[frame[1]], frame[6] + x, frame[7] + y, fill, frame[5], frame[2], frame[3], 1,
							frame[5]);
				}
			}
		}
	}

	/**
	 * Draws one staff seat at (x, y). Staff that cannot continue are drawn 10 px lower inside a
	 * pushed graphics state that must be popped before the status overlays. The remaining layers
	 * add the progress bar, satisfaction, energy gauge, priority arrows, skill badges, the
	 * floating work number, the level label and, when tapping is allowed, a touch button keyed
	 * 0x20000 | index.
	 */
	private void drawStaff(Graphics graphics, Staff staff, int x, int y, int index) {
		int offsetY;
		if (!staff.canContinue()) {
			offsetY = 10;
		} else {
			offsetY = 0;
		}
		int baseY = y + offsetY;
		this.appData.developSprites.drawSeb(graphics, x + 20, baseY + 25, 27, 2);
		if (!staff.canContinue()) {
			graphics.pushState(0, 128, 255);
		}
		ObjChip chip = room.getChipByIndex(staff.chipId);
		if (chip != null) {
			FurnitureData furniture = chip.furniture;
			this.appData.drawSeb(graphics, x - 7, baseY + 25, this.appData.furnitureAnimations.sebs[furniture.altImageIndex], this.appData.furnitureAnimations.images[furniture.overlayIndex],
					1);
		}
		drawChipOverlay(graphics, staff, x, baseY, 1);
		if (staff.hasFlag(32)) {
			this.appData.developSprites.drawSprite(graphics, x + 13 + (int) staff.offsetX, baseY + 33 + (int) staff.offsetY + 3, 19);
		} else {
			Staff.drawFrameAt(graphics, (int) staff.offsetX + (x + 13), (int) staff.offsetY + (baseY + 33), staff.getAnim(), 100, staff.staffData.dataId,
					staff.frame);
			if (staff.canContinue() && staff.isBusy()) {
				AppData.setBlend(graphics, 1, 192, 63);
				staff.drawAnimationFrames(graphics, x + 13 + (int) staff.offsetX, baseY + 33 + (int) staff.offsetY);
				AppData.resetBlend(graphics);
			}
		}
		if (staff.stage != 0) {
			drawChipOverlay(graphics, staff, x, baseY, 2);
		}
		if (!staff.canContinue()) {
			graphics.popState();
		}
		if (!staff.hasFlag(32) && staff.canContinue()) {
			int barColor = staff.isDeveloping ? Graphics.toOpaqueColor(255, 0, 0) : Graphics.toOpaqueColor(255, 255, 0);
			int barX = x + 20 - 8 + 22;
			int barY = baseY + 37 - 9 - 13 + 10;
			// Multiplying by 100 and dividing by 100 leaves progressCounter unchanged, so the
			// 10-px bar fills at progressCounter / 10: a progress of 45 fills 4 px, and any
			// positive progress shows at least 1 px.
			int percent = staff.progressCounter * 100 / 100;
			graphics.setColorRgb(60, 60, 60);
			graphics.drawFrameInset(barX, barY, 4.0F, 12.0F);
			graphics.setColorRgb(43, 15, 9);
			graphics.fillRect(barX + 1, barY + 1, 2.0F, 10.0F);
			int fillH = percent * 10 / 100;
			if (fillH > 10) {
				fillH = 10;
			}
			if (percent > 0 && fillH <= 0) {
				fillH = 1;
			}
			graphics.setColor(barColor);
			graphics.fillRect(barX + 1, barY + 12 - 1 - fillH, 2.0F, fillH);
		}
		if (developStep < 4 && staff.canContinue()) {
			AppData.drawSatisfaction(graphics, x + 20 - 8, baseY + 34, staff.satisfaction);
		}
		if (staff.canContinue()) {
			// Gauge width grows with skill value 5 and is capped at 16: a value of 200 gives 200 /
			// 50 + 10 = 14 px. Below 30 % energy the colour blinks every 10 ticks.
			int width = AppData.min(staff.getSkillValue(5) / 50 + 10, 16);
			int color;
			if (staff.getEnergyPercent() < 30) {
				if (tick / 10 % 2 == 0) {
					color = Graphics.toOpaqueColor(255, 0, 0);
				} else {
					color = Graphics.toOpaqueColor(160, 0, 0);
				}
			} else {
				color = Graphics.toOpaqueColor(38, 235, 235);
			}
			AppData.drawGauge(graphics, x + 20 - width / 2, baseY + 37, width, staff.getEnergyPercent(), color, color);
		}
		if (state == 2 && staff.canContinue() && this.enemy.idea != null) {
			int priority = this.enemy.idea.priorityOf(staff.getJobType());
			// With reversed set, priority 0 becomes 2 and 2 becomes 1, while 1 stays 1. The same
			// remapping is repeated wherever priority is read.
			if (this.reversed) {
				if (priority == 0) {
					priority = 2;
				} else if (priority == 2) {
					priority = 1;
				}
			}
			if (priority == 1) {
				this.appData.developSprites.drawSpriteFrame(graphics, x + 20, baseY + 3 + tick / 5 % 2, 25, 0);
			} else if (priority == 0) {
				this.appData.developSprites.drawSpriteFrame(graphics, x + 20, baseY + 25 - tick / 5 % 2, 25, 1);
			}
		}
		if (state == 2) {
			if (developStep == 0) {
				SkillData skill = staff.getSkill();
				if (skill.cost == 0 && skill.isActive() && skill.hasFlag(4)) {
					this.appData.developSprites.drawSebFrame(graphics, x + 20, baseY + 33 - tick / 5 % 2, 41, 0, 2);
				}
				if (skill.type == 2) {
					this.appData.developSprites.drawSebFrame(graphics, x + 20, baseY + 44 - tick / 5 % 2, 41, 6, 2);
				}
			} else if (developStep == 4 && staff.getSkill().type == 11) {
				this.appData.developSprites.drawSebFrame(graphics, x + 20, baseY + 42 - tick / 5 % 2, 41, 7, 2);
			}
		}
		if (staff.effectFrame >= 0) {
			this.appData.developSprites.drawSpriteFrame(graphics, x + 20, baseY + 9, 17, staff.effectFrame);
		}
		if (!staff.canContinue()) {
			this.appData.developSprites.drawSprite(graphics, x + 20, baseY - 3 + offsetY, 19);
			this.appData.resources.drawSprite(graphics, x + 20 + 1, baseY - 21 + offsetY, 123);
		}
		if (staff.canContinue() && this.enemy.idea != null
				&& (state == 3 || state == 4 || state == 2 || state == 5 || state == 6)) {
			int priority = this.enemy.idea.priorityOf(staff.getJobType());
			if (this.reversed) {
				if (priority == 0) {
					priority = 2;
				} else if (priority == 2) {
					priority = 1;
				}
			}
			if (priority == 1) {
				this.appData.developSprites.drawSebFrame(graphics, x + 8, baseY + 14, 38, 1, 34);
			} else if (priority == 0) {
				this.appData.developSprites.drawSebFrame(graphics, x + 8, baseY + 14, 38, 0, 34);
			}
		}
		// The floating number is the share of the work amount already done, and it rises from the
		// seat as progressCounter approaches 80 through the interpolation.
		int gain = staff.getWorkAmount() * staff.progressCounter / 100;
		if (staff.canContinue() && gain > 0 && !staff.hasFlag(32) && staff.progressCounter < 100) {
			if (staff.isDeveloping) {
				this.appData.developSprites.drawSpriteFrame(graphics, x + 20 - 7, baseY + 0 + (int) (FastMath.sinDegrees(tick * 120 % 360) * 2.0F), 23,
						0);
				AppData.drawNumber(graphics, gain, 46, x + 20, baseY + 6 + Graph.interpolate(100, 0, 100, staff.progressCounter, 80), 2, (byte) 1);
			} else if (staff.progressCounter >= 80) {
				int rank = isLateStage() ? 5 : staff.getJobMax();
				this.appData.resources.drawSpriteFrame(graphics, x + 20, baseY + 0 + (int) (FastMath.sinDegrees(tick * 120 % 360) * 2.0F), 79,
						rank);
				AppData.drawNumber(graphics, gain, 46, x + 20, baseY + 6 + Graph.interpolate(100, 0, 100, staff.progressCounter, 80), 2, (byte) 1);
			}
		}
		if (staff.canContinue() && staff.hasFlag(32)) {
			this.appData.resources.drawSprite(graphics, x + 20, baseY - 5, 75);
		}
		if (state == 1 && (staff.stage == 1 || staff.stage == 2 || staff.stage == 5) || state == 2 && developStep == 0) {
			int bob = tick / 10 % 2;
			int labelW = AppData.numberWidth((long) staff.level, 12) + 16;
			this.appData.resources.drawSprite(graphics, x + 20 - labelW / 2, baseY + 7 - 15 + bob, 192);
			AppData.drawNumber(graphics, (long) staff.level, 12, labelW / 2 + (x + 20), baseY + 7 - 15 + bob, 4);
		}
		if (timeLeft > 0 && canAct() && staff.canContinue() && staff.isMaxLevelSatisfied() && !staff.hasFlag(32)) {
			int scale = gameView.getScalePercent();
			// Board coordinates are shifted by (screenWidth - 240) / 2 and scaled by the view
			// percent to get screen coordinates. onTouch reads the low 16 bits of the id back as
			// the staff index, and getValue(0x20000) reports selectedSlot.
			TouchComponent component = GameView.addGraphicButtonWithOption(graphics, 10, ((screenWidth - 240) / 2 + x + 2) * scale / 100,
					(baseY + 10) * scale / 100, scale * 35 / 100, scale * 35 / 100, 0x20000 | index,
					TouchOption.obtainOfKind(16).setRect(0, 0, 0, 0));
			if (component != null && GameView.isCurrent(component.getKey())) {
				if (staff.getSkill().isActive()) {
					this.appData.developSprites.drawSeb(graphics, x + 20, baseY + 31, 39, 2);
				} else {
					this.appData.developSprites.drawSebFrame(graphics, x + 20, baseY + 25, 41, 1, 34);
				}
			}
		}
	}

	/**
	 * Runs as state 10. It first fades both overlays out, then requires three conditions: subTimer
	 * has reached 40 (forced when time ran out with the enemy alive), no kind-25 card effect is
	 * pending once the enemy is beaten, and the experience ramp has passed 20 frames. After five
	 * more frames it snapshots the parameters and chooses the next state.
	 */
	private void updateCombat() {
		fadeAlpha -= 10;
		if (fadeAlpha < 0) {
			fadeAlpha = 0;
		}
		overlayAlpha -= 20;
		if (overlayAlpha < 0) {
			overlayAlpha = 0;
		}
		if (fadeAlpha <= 0 && overlayAlpha <= 0) {
			if (timeLeft <= 0 && enemy.getHp() > 0) {
				subTimer = 40;
			}
			int flagA;
			if (subTimer >= 40) {
				subTimer = 40;
				flagA = 1;
			} else {
				flagA = 0;
			}
			for (int idx = 0; idx < paramValues.length; idx++) {
				syncParams();
			}
			// The modulo keeps the counter non-negative if it ever reaches Integer.MAX_VALUE.
			subTimer = (subTimer + 1) % Integer.MAX_VALUE;
			int flagB;
			if ((enemy.getHp() <= 0 ? 1 : 0) != 0) {
				int scan = 0;
				while (true) {
					if (scan >= effects.size()) {
						flagB = 1;
						break;
					}
					if (((int[]) effects.get(scan))[0] == 25) {
						flagB = 0;
						break;
					}
					scan++;
				}
			} else {
				flagB = 1;
			}
			dropRate++;
			int flagC;
			if (dropRate <= 20) {
				int value = Graph.interpolate(0, pendingGain, 20, dropRate, 0);
				appData.player.gainExp(value - lastGain);
				lastGain = value;
				flagC = 0;
			} else {
				flagC = 1;
			}
			if (flagA != 0 && flagB != 0 && flagC != 0) {
				if (stateTimer > 5) {
					stateTimer = 0;
					attackTimer = 0;
					pendingGain = 0;
					lastGain = 0;
					for (int idx = 0; idx < paramValues.length; idx++) {
						paramBonus[idx] = 0;
						paramSnapshot[idx] = paramValues[idx];
					}
					// Enemy beaten: reveal its hidden idea, sometimes schedule one extra treasure
					// wave when 10 or less time remained, gather treasures and show results (state
					// 12). If every staff is idle, the round is skipped ahead and floating
					// treasures burst. Otherwise it goes to the result state.
					if (enemy.getHp() <= 0) {
						IdeaData idea = enemy.idea;
						if (idea != null && !idea.visible) {
							idea.visible = true;
							idea.addKnowHow(5);
						}
						// The extra wave needs both low time and a Lib.randomInt(101) roll of at
						// most 50.
						if (timeLeft <= 10 && Lib.randomInt(101) <= 50) {
							spawnWaves = 1;
						} else {
							spawnWaves = 0;
						}
						collectTreasures();
						setState(12);
					} else if (allStaffIdle()) {
						nextStepAdvance();
						if (developStep == 3) {
							setState(11);
						} else if (developStep == 5) {
							setState(11);
						} else {
							setState(13);
						}
						for (int idx = 0; idx < treasures.size(); idx++) {
							Treasure treasure = treasures.get(idx);
							addEffect(1, treasure.x - 20, treasure.y - 20, 5);
						}
						treasures.clear();
					} else {
						setState(12);
					}
					for (int idx = 0; idx < skillCounts.length; idx++) {
						gainedParams[idx] = 0;
					}
				} else {
					stateTimer = (stateTimer + 1) % Integer.MAX_VALUE;
				}
			}
		}
	}

	/**
	 * Runs as state 8. Phase 0 waits until no projectile-type effect (kinds 11, 16, 28) is in
	 * flight; stateTimer++ then makes it positive, so the decision happens on the first clear
	 * frame. A timeout with the enemy alive makes it fall, quarters pendingGain and enters phase
	 * 1, which waits 40 frames before state 9.
	 */
	private void updateWait() {
		if (waitPhase[0] == 0) {
			for (int idx = 0; idx < effects.size(); idx++) {
				int kind = ((int[]) effects.get(idx))[0];
				if (kind == 11 || kind == 16 || kind == 28) {
					return;
				}
			}
			stateTimer++;
			if (stateTimer > 0) {
				stateTimer = 0;
				if (timeLeft <= 0 && enemy.getHp() > 0) {
					enemy.startFall();
					if (!isLateStage()) {
						for (int idx = 0; idx < treasures.size(); idx++) {
							Treasure treasure = treasures.get(idx);
							addEffect(1, treasure.x - 20, treasure.y - 20, 5);
						}
						treasures.clear();
					}
					// Quartering integer-divides the pending experience: 47 becomes 11.
					pendingGain /= 4;
					waitPhase[0] = 1;
					return;
				}
				if (enemy.idea != null && enemy.idea.kind == 0 && !enemy.idea.visible && enemy.isDefeated()) {
					treasureIndex = 0;
					for (int idx = 0; idx < 4; idx++) {
						int offset = panelY(2) + 20;
						// Queues reward cards as kind-25 records {kind, start x, end x, y, seb,
						// frame counter, angle, frame}. process() releases one every third frame
						// through treasureIndex, and each card slides 50 px further than the last
						// from off the right edge.
						pendingEffects.add(new int[] { 25, idx * 50 + 240, idx * 50 + 20, offset, 32, 0, 0, idx });
					}
				} else if (!enemy.isActive()) {
					treasureIndex = 0;
					for (int idx = 0; idx < 3; idx++) {
						int offset = panelY(2) + 20;
						pendingEffects.add(new int[] { 25, idx * 50 + 240, idx * 50 + 45, offset, 32, 0, 0, idx + 1 });
					}
				}
				// Starting the ramp at -40 means updateCombat runs its dropRate <= 20 branch for
				// 61 frames before the ramp condition can pass.
				dropRate = -40;
				setState(10);
			}
			return;
		}
		if (waitPhase[0] == 1) {
			stateTimer++;
			if (stateTimer > 40) {
				stateTimer = 0;
				attackTimer = 0;
				setState(9);
			}
		}
	}

	/**
	 * Runs as state 6. For each parameter, skillCounts[idx] indexes the next chunk to send, and a
	 * chunk leaves every (digits of chunk * 2) frames as a bonus icon that adds it to the
	 * parameter on landing. When no parameter has chunks left, the counters reset and state 8
	 * follows.
	 */
	private void updateBonusCount() {
		int flag = 1;
		for (int idx = 0; idx < paramValues.length; idx++) {
			int bonus = paramBonus[idx];
			FastVector list = new FastVector<>();
			// Breaks each bonus into power-of-ten chunks of RalrarexMath.power(10, digit - 1), largest
			// first, and sends one icon per chunk.
			for (int digit = AppData.digitCount((long) bonus); digit > 0; digit--) {
				for (int rep = 0; rep < AppData.digitAt(bonus, digit); rep++) {
					list.add(new Integer(RalrarexMath.power(10, digit - 1)));
				}
			}
			int[] counts = new int[list.size()];
			for (int idx2 = 0; idx2 < counts.length; idx2++) {
				counts[idx2] = (Integer) list.get(idx2);
			}
			int pos = skillCounts[idx];
			if (pos < counts.length) {
				int width = AppData.digitCount((long) counts[pos]);
				if (stateTimer % (width * 2) == 0) {
					addAttackEffect(screenWidth / 2, boardY(), 59, idx, -1, slotX(idx) + 7 + 9,
							slotY(idx, panelY(1)) + 7, -5, AppData.min(counts[skillCounts[idx]] * 10, 200),
							counts[pos], 0, 0);
					skillCounts[idx]++;
					if (skillCounts[idx] > counts.length) {
						skillCounts[idx] = counts.length;
					}
				}
				flag = 0;
			}
		}
		stateTimer = (stateTimer + 1) % Integer.MAX_VALUE;
		if (flag != 0) {
			stateTimer = 0;
			for (int idx = 0; idx < skillCounts.length; idx++) {
				skillCounts[idx] = 0;
			}
			setState(8);
		}
	}

	/**
	 * Runs in states 4 and 5 (set by setRunning). Only state 5 shakes the view, by up to ±10 px,
	 * after its first 20 frames. After 30 frames it returns to state 3 and restores each staff's
	 * stage from sideId, except staff at stage 7 or without energy.
	 */
	private void updateAlert() {
		if (state == 5) {
			if (stateTimer > 20) {
				shakeX = Lib.randomInt(21) - 10;
				shakeY = Lib.randomInt(21) - 10;
			} else {
				shakeX = 0;
				shakeY = 0;
			}
		}
		stateTimer = (stateTimer + 1) % Integer.MAX_VALUE;
		if (stateTimer > 30) {
			stateTimer = 0;
			shakeX = 0;
			shakeY = 0;
			setState(3);
			for (int idx = 0; idx < staffList.size(); idx++) {
				Staff staff = (Staff) staffList.get(idx);
				if (staff.stage != 7 && staff.getEnergy() > 0) {
					String label = "员工： " + staff.getFullName();
					Log.debug();
					String label2 = "staff.developState_ = " + Staff.stateLabels[staff.stage];
					Log.debug();
					String label3 = "staff.developStateBackup_ = " + Staff.stateLabels[staff.sideId];
					Log.debug();
					staff.stage = staff.sideId;
				}
			}
		}
	}

	/**
	 * Runs as state 1 while staff walk in. The button mask 1048576 speeds this up to four updates
	 * per frame. Any staff not at stage 3 after any of those updates keeps the state waiting; once
	 * all are at stage 3 the board becomes active and state 2 begins.
	 */
	private void updateWaitStaff() {
		int steps = canvas.isButtonPressed(1048576) ? 4 : 1;
		int allIdle = 1;
		for (int step = 0; step < steps; step++) {
			for (int idx = 0; idx < staffList.size(); idx++) {
				Staff staff = (Staff) staffList.get(idx);
				staff.update();
				if (staff.stage != 3) {
					allIdle = 0;
				}
			}
		}
		if (allIdle != 0) {
			boardActive = true;
			if (bonusType != 0) {
				String hint = comboHints[bonusType];
				int[] timer = { 0 };
				notices.addElement(new Object[] { hint, timer });
			}
			subState = 0;
			setState(2);
		}
	}

	/**
	 * Intro sequence in state 0: subState 0 scrolls the gradient in, 1 holds it, 2 scrolls it out
	 * while the title panel slides in, and 3 holds the panel. When 3 ends, developStep is reset
	 * and staff entry (state 1) starts. Each subState lasts phaseDurations[subState] + 1 frames
	 * because phaseFrame is checked before it is incremented.
	 */
	private void updateIntro() {
		int idx = 0;
		int step = (gameView.getScaledWidth() + 80) / phaseDurations[subState];
		if (subState == 0) {
			for (; idx < scrollX.length; idx++) {
				scrollX[idx] -= step;
			}
			if (phaseFrame > phaseDurations[subState]) {
				setSubState(1);
			}
		} else if (subState == 1) {
			if (phaseFrame > phaseDurations[subState]) {
				setSubState(2);
			}
		} else if (subState == 2) {
			for (; idx < scrollX.length; idx++) {
				scrollX[idx] -= step;
			}
			if (phaseFrame > phaseDurations[subState]) {
				setSubState(3);
			}
		} else if (subState == 3 && phaseFrame > phaseDurations[subState]) {
			developStep = 0;
			setState(1);
			if (!DataManager.getInstance().events[84].fireUnchecked()) {
				DataManager.getInstance().events[85].fireUnchecked();
			}
		}
		phaseFrame++;
	}

	/**
	 * Converts every current parameter into its level and stores it in the proposal's levelStats.
	 */
	private void syncParams() {
		for (int idx = 0; idx < paramValues.length; idx++) {
			appData.currentProposal.levelStats[idx] = levelOf(paramValues[idx]);
		}
	}

	/**
	 * Returns the x position for the next treasure placed on the top row: one slot width per
	 * treasure not yet collected (extra != 2). With 8 or fewer saved records a slot is 4 + 25 = 29
	 * px, so three uncollected treasures give 87; with 9 records the gap becomes 4 - 10 = -6 and a
	 * slot is 19 px.
	 */
	private int calcTreasureSpacing() {
		int count = 0;
		int total = treasureRecords.size();
		int rowH = 4;
		if (total > 8) {
			rowH = 4 - (total - 8) * 10;
		}
		int slotH = rowH + 25;
		int fullW = rowH * (total - 1) + total * 25;
		if (fullW > DevelopForm.screenWidth) {
			int overflow = DevelopForm.screenWidth - fullW;
			int pw = DevelopForm.screenWidth;
			slotH -= overflow / total;
			if (slotH <= 0) {
				slotH = 1;
			}
		}
		int used = 0;
		for (; count < treasures.size(); count++) {
			if (treasures.get(count).getExtra() != 2) {
				used++;
			}
		}
		return slotH * used + 0;
	}

	/**
	 * True when no staff can continue, including when the list is empty.
	 */
	private boolean allStaffIdle() {
		boolean result = false;
		for (int idx = 0; idx < staffList.size(); idx++) {
			if (((Staff) staffList.get(idx)).canContinue()) {
				return result;
			}
		}
		result = true;
		return result;
	}

	/**
	 * Advances every effect record by one frame, dispatching on record[0]. Coordinates of kinds
	 * 11, 12, 16 and 21 are fixed point with 4096 per pixel. Landing effects apply the gameplay
	 * results: damage to staff or enemy, parameter gains, resources, meeting progress and treasure
	 * hand-over. A second loop then steps the flash groups, and a third handles kind 27
	 * separately.
	 */
	private void updateEffects() {
		if (effects != null) {
			for (int idx = 0; idx < effects.size(); idx++) {
				int[] eff = (int[]) effects.get(idx);
				if (eff[0] == 1) {
					eff[4]++;
					int duration = appData.effectSprites.sebs[eff[3]].getFrameCount();
					if (eff[4] >= duration) {
						removeEffect(idx);
					}
				} else if (eff[0] == 10) {
					eff[3] += eff[4];
					if (eff[3] > 0) {
						eff[3] = 0;
					}
					eff[4] += 6;
					eff[5]++;
					if (eff[5] >= appData.developSprites.sebs[eff[7]].getFrameCount()) {
						removeEffect(idx);
					}
				} else if (eff[0] == 11) {
					// Phase 0: the y velocity in eff[4] grows by one pixel per frame. Once it
					// reaches 4 px per frame, the direction to the target (eff[5], eff[6]) is
					// normalised so eff[3] and eff[4] hold one pixel per frame in 4096ths, and
					// phase 1 begins.
					if (eff[9] == 0) {
						eff[2] += eff[4];
						eff[4] += 4096;
						if (eff[4] >= 16384) {
							int dx = eff[5] - eff[1];
							int dy = eff[6] - eff[2];
							float dist = FastMath.sqrt(dx / 4096.0F * dx / 4096.0F + dy / 4096.0F * dy / 4096.0F);
							eff[3] = (int) (dx * 1.0F / dist);
							eff[4] = (int) (dy * 1.0F / dist);
							eff[9] = 1;
						}
					} else if (eff[9] == 1) {
						// Phase 1 accelerates: eff[10] counts frames and the step is direction *
						// eff[10]. The shot lands once the squared remaining distance is within
						// one step's length squared.
						eff[10]++;
						eff[1] += eff[3] * eff[10];
						eff[2] += eff[4] * eff[10];
						int dx = eff[5] - eff[1];
						int dy = eff[6] - eff[2];
						if (dx * (dx / 4096) + dy * (dy / 4096) <= eff[10] * eff[10] * 4096) {
							// eff[12] != 0 marks a shot aimed at the staff with slotId eff[11];
							// zero marks a shot from that staff at the enemy.
							if (eff[12] != 0) {
								appData.spawnEffect(2, eff[1] / 4096, eff[2] / 4096, 0, 11);
								Staff staff = staffById(eff[11]);
								// bonusRateLocal is a percent cut, so boostRate() halves incoming
								// damage. A busy staff of variant 1 subtracts a further percent
								// from its skill's values[2].
								int dmg = (100 - bonusRateLocal) * eff[8] / 100;
								if (staff.isBusy() && staff.variant == 1) {
									dmg = AppData.max(dmg * (100 - staff.getSkill().values[2]) / 100, 0);
								}
								int baseX = slotPosition(staff.deskIndex) + 20 - 2;
								int baseY = slotCenter(staff.deskIndex) + 45;
								addEffect(20, baseX + 2, baseY - 5 - 7, 13);
								// Checks the seats at slotId offsets -1, 0 and +1 in turn. The
								// first continuing staff with a type-6 skill that wins a 30 % roll
								// cuts the damage by its effects[4][0] percent; otherwise the
								// damage is unchanged.
								int targetOffset = -1;
								int finalDmg;
								while (true) {
									if (targetOffset > 1) {
										finalDmg = dmg;
										break;
									}
									Staff neighbor = staffById(eff[11] + targetOffset);
									if (neighbor != null && neighbor.canContinue()) {
										SkillData skill = neighbor.getSkill();
										if (skill.type == 6) {
											int reduce = skill.effects[4][0];
											if (Lib.randomInt(100) < 30) {
												int reduced = dmg - dmg * reduce / 100;
												if (reduced < 0) {
													reduced = 0;
												}
												addEffect(new int[] { 29, slotPosition(neighbor.deskIndex) + 20,
														slotCenter(neighbor.deskIndex) + 42, 41, 0, 3 });
												finalDmg = reduced;
												break;
											}
										}
									}
									targetOffset++;
								}
								if (finalDmg > 0) {
									int numW = appData.resources.sebs[45].getFrameData(0, 0)[4] * AppData.digitCount((long) finalDmg);
									addEffect(new int[] { 15, baseX + 3 - numW / 2, baseY - 5 - 10, 78, 0, finalDmg, 0,
											-4, 0, AppData.digitCount((long) finalDmg) });
								} else {
									addEffect(1, baseX + 2, baseY - 7 - 5, 11);
								}
								int attackerId = eff[11];
								int skillIdx = eff[13];
								if (enemy.getHp() > 0) {
									EnemySkillData enemySkill = DataManager.getInstance().enemySkills[skillIdx];
									for (int idx2 = 0; idx2 < staffList.size(); idx2++) {
										Staff other = (Staff) staffList.get(idx2);
										if (other.slotId == attackerId) {
											other.takeDamage(finalDmg);
											other.applySkillEffect(enemySkill);
											break;
										}
									}
									appData.playSound(23);
								}
							} else {
								Staff staff = staffById(eff[11]);
								int priority;
								// Late-phase shots always use priority 2; earlier shots use the
								// enemy idea's priority for the staff's job.
								if (isLateStage()) {
									priority = 2;
								} else {
									priority = enemy.idea.priorityOf(staff.getJobType());
								}
								if (reversed) {
									if (priority == 0) {
										priority = 2;
									} else if (priority == 2) {
										priority = 1;
									}
								}
								int rawDmg = eff[8];
								int dealt = enemy.applyIdeaBonus(rawDmg, priority);
								// A hit that finds the enemy already at zero HP deals nothing
								// unless the shooter has a type-12 skill.
								if (enemy.getHp() <= 0) {
									int flag = 0;
									Staff special = null;
									if (staff.getSkill().type == 12) {
										flag = 1;
										special = staff;
									}
									if (flag != 0) {
										addEffect(new int[] { 29, slotPosition(special.deskIndex) + 20,
												slotCenter(special.deskIndex) + 42, 41, 0, 5 });
									} else {
										dealt = 0;
									}
								}
								addEffect(new int[] { 10, screenWidth / 2 - 16, boardY(), 0, -7, 0, dealt, 8 });
								int soundId = 0;
								if (dealt > 0) {
									if (isLateStage()) {
										soundId = 184;
									} else {
										int pr = enemy.idea.priorityOf(staff.getJobType());
										soundId = pr == 0 ? 183 : pr == 1 ? 185 : 184;
									}
								} else {
									addEffect(1, screenWidth / 2, boardY(), 11);
								}
								int attackerId = eff[11];
								if (developStep < 4) {
									// Experience earned is a tenth of the hit, capped at the
									// enemy's remaining HP, so an overkill does not pay extra.
									int gainStep = dealt / 10;
									if (gainStep > enemy.getHp()) {
										gainStep = enemy.getHp();
									}
									pendingGain = gainStep + pendingGain;
									enemy.takeDamage(dealt);
									Staff staff1 = staffById(attackerId);
									int spread = dealt / Lib.randomRange(4, 10);
									// For example, a 200-damage hit gives (10 * 10) / 2 = 50 plus
									// 200 / randomRange(4, 10), such as 40, for 90. That amount
									// rides a kind-28 number which later turns into a bonus icon
									// for a slot allowed for the shooter's job.
									int bonusAmt = AppData.min(dealt / 20 * (dealt / 20) / 2, 300) + spread;
									if (bonusAmt > 0) {
										int jobType = staff1.getJobType();
										int[] offsets = slotOffsets[jobType];
										int pick = offsets[Lib.randomInt(offsets.length)];
										int cx = screenWidth / 2;
										int cy = boardY();
										int angle = Lib.randomInt(360);
										int radius;
										if (dealt < 100) {
											radius = 35;
										} else {
											radius = 40;
										}
										int targetX = (int) (screenWidth / 2 + FastMath.cosDegrees(angle) * radius);
										float centerY = boardY();
										addEffect(new int[] { 28, dealt, soundId, cx, cy, targetX,
												(int) (radius * FastMath.sinDegrees(angle) + centerY), cx, cy, 0, 100, pick,
												attackerId, bonusAmt, jobType });
										SkillData skill = staff1.getSkill();
										if (skill.type == 0 && skill.effects[0][pick] != 100) {
											addEffect(new int[] { 29, slotPosition(staff1.deskIndex) + 20,
													slotCenter(staff1.deskIndex) + 42, 41, 0, 2 });
										}
									} else {
										Log.debug();
									}
									int pr = enemy.idea.priorityOf(staff1.getJobType());
									// The base rate is interpolated from 9 down to 4 as the job's
									// costBase rises; rateTiers then multiplies it by the priority
									// tier to give the percent chance of sending a resource icon
									// (staffId -2).
									int rate = Graph.interpolate(9, 4, 100, staff1.getJob().costBase, 0);
									if (Lib.randomInt(100) < rateTiers[pr] * rate) {
										addAttackEffect(screenWidth / 2, boardY(), 23, 0, -2, 36,
												panelY(2) + 12 + 24, -5, 0, 0, calcRollPercent(), 0);
									}
								} else if (enemy.isActive()) {
									enemy.takeDamage(dealt);
									// In the late phase, damage dealt to the enemy is also removed
									// from resources[0], floored at 0.
									this.resources[0] -= dealt;
									if (this.resources[0] < 0) {
										this.resources[0] = 0;
									}
									if (Lib.randomInt(101) <= 95) {
										int hits = 0;
										// The meeting progress sent is the number of 68 %
										// successes over one trial per damage point, at least 1.
										for (int idx2 = 0; idx2 < dealt; idx2++) {
											hits += Lib.randomInt(100) < 68 ? 1 : 0;
										}
										int shown = hits <= 0 ? 1 : hits;
										addEffect(new int[] { 24, 0, 0, 4, 0, screenWidth / 2, boardY(), 157,
												panelY(2) + 13 + 14, shown });
									} else {
										rollTreasure(true);
									}
								}
								appData.playSound(22);
							}
							removeEffect(idx);
						}
						// Every third frame the shot leaves a kind-12 particle whose velocity is
						// the shot's, slowed by 1.1 and jittered.
						if (eff[7] % 3 == 0) {
							addEffect(new int[] { 12, eff[1], eff[2],
									(int) (eff[3] / 1.1F + (Lib.randomInt(2) - 1) * 4096),
									(int) (eff[4] / 1.1F + (Lib.randomInt(2) - 1) * 4096), 0 });
						}
					}
					eff[7]++;
				} else if (eff[0] == 12) {
					// Particles keep drifting with 5 % friction per frame and disappear after
					// their eleventh frame.
					eff[1] += eff[3];
					eff[2] += eff[4];
					eff[3] = (int) (eff[3] * 0.95F);
					eff[4] = (int) (eff[4] * 0.95F);
					if (eff[5] > 10) {
						removeEffect(idx);
					}
					eff[5]++;
				} else if (eff[0] == 13) {
					eff[4]++;
					int duration = appData.developSprites.sebs[eff[3]].getFrameCount();
					if (eff[4] >= duration) {
						removeEffect(idx);
					}
				} else if (eff[0] == 14) {
					// Bouncing digit: eff[5] is the y offset and eff[6] its velocity. Each landing
					// at offset 0 counts a bounce in eff[4], and the record is removed after 20
					// bounces.
					eff[5] += eff[6];
					if (eff[5] >= 0) {
						eff[5] = 0;
						eff[4]++;
						if (eff[4] > 20) {
							removeEffect(idx);
						}
					}
					eff[6]++;
				} else if (eff[0] == 15) {
					// Kind 15 is one digit of a number. eff[6] is the y offset, with velocity
					// eff[7] starting at -4 and growing by 2 each frame. Near the top of the first
					// hop it spawns the next digit one frame width to the right with eff[9] - 1
					// remaining, so 345 is drawn as 3, then 4, then 5.
					eff[6] += eff[7];
					if (eff[6] >= 0) {
						eff[6] = 0;
						eff[4]++;
						if (eff[4] > 15) {
							removeEffect(idx);
						}
					}
					eff[7] += 2;
					if (eff[8] == 0 && eff[7] >= -1) {
						int startY = eff[5];
						if (eff[9] > 1) {
							int[] frame = appData.resources.sebs[eff[3]].getFrameData(0, 0);
							int shiftX = eff[3] == 46 ? -1 : 0;
							addEffect(new int[] { 15, shiftX + (frame[4] + eff[1]), eff[2], eff[3], 0, startY, 0, -4, 0,
									eff[9] - 1 });
						}
						eff[8] = 1;
					}
				} else if (eff[0] == 16) {
					// Bonus icon homing like kind 11, except the speed in eff[10] grows only on
					// odd frames. Arrival is forced after 999 frames.
					if (eff[11] == 0) {
						int dx = eff[8] - eff[1];
						int dy = eff[9] - eff[2];
						float dist = FastMath.sqrt(dx / 4096.0F * dx / 4096.0F + dy / 4096.0F * dy / 4096.0F);
						eff[6] = (int) (dx / dist);
						eff[7] = (int) (dy / dist);
					}
					eff[10] += eff[11] % 2 * 1;
					eff[1] += eff[6] * eff[10];
					eff[2] += eff[7] * eff[10];
					if (eff[11] % 3 == 0) {
						addEffect(new int[] { 12, eff[1], eff[2], (int) (eff[6] / 1.1F + (Lib.randomInt(2) - 1) * 4096),
								(int) (eff[7] / 1.1F + (Lib.randomInt(2) - 1) * 4096), 0 });
					}
					int dx = eff[8] - eff[1];
					int dy = eff[9] - eff[2];
					long lx = (long) dx * dx / 4096L;
					if ((long) dy * dy / 4096L + lx <= eff[10] * eff[10] * 4096 || eff[11] > 999) {
						eff[1] = eff[8];
						eff[2] = eff[9];
						addEffect(1, eff[8] / 4096, eff[9] / 4096, 0);
						// Target -2 adds eff[14] to resources[0], clamped to 0..999, and starts a
						// wobble of amplitude 13.
						if (eff[5] == -2) {
							int gainAmt = eff[14];
							int[] res = this.resources;
							res[0] = gainAmt + res[0];
							this.resources[0] = AppData.clamp(this.resources[0], 0, 999);
							this.resources[1] = 0;
							this.resources[2] = 13;
						} else if (eff[5] == -1) {
							int amount = eff[13];
							int slot = eff[4];
							addParam(slot, amount);
							gainedParams[slot] += amount;
							bounceTimers[slot] = 20;
							bouncePhase[slot] = 0;
							addEffect(new int[] { 17, slotX(slot) + 30, slotY(slot, panelY(1)), 45, 0, amount,
									slotY(slot, panelY(1)) });
						} else {
							// Otherwise eff[5] is the shooter's slotId and the gain is
							// hitWeights[job][slot] * amount / 100. A type-0 skill scales it again
							// by its percent for that slot, with a floor of 1. The bounce only
							// restarts if the previous bounce has finished.
							int kind = eff[15];
							int slot = eff[4];
							int baseVal = eff[14];
							int target = eff[5];
							int dmgVal = hitWeights[kind][slot] * baseVal / 100;
							Staff staff = staffById(target);
							if (staff != null) {
								SkillData skill = staff.getSkill();
								String dbg = "onBonusIconHit " + staff.getFullName();
								Log.debug();
								if (skill.type == 0) {
									Log.debug();
									dmgVal = dmgVal * skill.effects[0][slot] / 100;
								}
							}
							if (dmgVal <= 0) {
								dmgVal = 1;
							}
							addParam(slot, dmgVal);
							if (bounceTimers[slot] <= 0) {
								bounceTimers[slot] = 20;
								bouncePhase[slot] = 0;
							}
						}
						appData.playSound(15);
						removeEffect(idx);
					}
					eff[11]++;
				} else if (eff[0] == 17) {
					// Text rises 10 px over 15 frames from its starting y in eff[6].
					eff[2] = Graph.interpolate(eff[6], eff[6] - 10, 15, eff[4], 100);
					eff[4]++;
					if (eff[4] > 15) {
						removeEffect(idx);
					}
				} else if (eff[0] == 18) {
					// Over 20 frames the scale grows from 100 to 300 percent while the alpha fades
					// from 255 to 0.
					eff[5] = Graph.interpolate(100, 300, 20, eff[4], -100);
					eff[6] = Graph.interpolate(255, 0, 20, eff[4], -100);
					eff[4]++;
					if (eff[4] > 20) {
						removeEffect(idx);
					}
				} else if (eff[0] == 20) {
					eff[4]++;
					int duration = appData.developSprites.sebs[eff[3]].getFrameCount();
					if (eff[4] >= duration) {
						removeEffect(idx);
					}
				} else if (eff[0] == 21) {
					// Homing like kind 16, but arrival is forced after 80 frames and landing only
					// plays a sound.
					if (eff[10] == 0) {
						int dx = eff[7] - eff[1];
						int dy = eff[8] - eff[2];
						float dist = FastMath.sqrt(dx / 4096.0F * dx / 4096.0F + dy / 4096.0F * dy / 4096.0F);
						eff[5] = (int) (dx / dist);
						eff[6] = (int) (dy / dist);
					}
					eff[9] += eff[10] % 2 * 1;
					eff[1] += eff[5] * eff[9];
					eff[2] += eff[6] * eff[9];
					int dx = eff[7] - eff[1];
					int dy = eff[8] - eff[2];
					long lx = (long) dx * dx / 4096L;
					if ((long) dy * dy / 4096L + lx <= eff[9] * eff[9] * 4096 || eff[10] > 80) {
						eff[1] = eff[7];
						eff[2] = eff[8];
						appData.playSound(9);
						removeEffect(idx);
					}
					eff[10]++;
				} else if (eff[0] == 22) {
					eff[3] += 2;
					eff[4] += 2;
					eff[5] = Graph.interpolate(255, 0, 10, eff[6], 80);
					eff[6]++;
					if (eff[6] > 10) {
						removeEffect(idx);
					}
				} else if (eff[0] == 23) {
					eff[3] = Graph.interpolate(1, eff[4], 20, eff[6], 80);
					eff[5] = Graph.interpolate(255, 0, 20, eff[6], 80);
					eff[6]++;
					if (eff[6] > 20) {
						removeEffect(idx);
					}
				} else if (eff[0] == 24) {
					// Slides from (eff[5], eff[6]) to (eff[7], eff[8]) over 20 frames, then adds
					// eff[9] meeting progress and shows it as "+n".
					eff[1] = Graph.interpolate(eff[5], eff[7], 20, eff[4], 80);
					eff[2] = Graph.interpolate(eff[6], eff[8], 20, eff[4], 80);
					eff[4]++;
					if (eff[4] > 20) {
						int amount = eff[9];
						appData.player.addMeetingProgress(amount, false);
						addEffect(1, eff[1] + 1, eff[2] - 5, 0);
						addEffect(new int[] { 17, eff[1] + 1, eff[2] - 17, 45, 0, amount, eff[2] - 17 });
						appData.playSound(9);
						removeEffect(idx);
					}
				} else if (eff[0] == 25) {
					// Card flip: for 30 frames the angle runs from 0 to 1260 degrees (three and a
					// half turns), then from 0 to 180 over 10 frames. At frame 61 the card bursts
					// and is removed. Fast-forward runs four steps per frame.
					int reps = canvas.isButtonPressed(1048576) ? 4 : 1;
					for (int rep = 0; rep < reps; rep++) {
						if (eff[5] <= 30) {
							eff[6] = Graph.interpolate(0, 1260, 30, eff[5], 80);
						} else if (eff[5] > 30) {
							eff[6] = Graph.interpolate(0, 180, 10, eff[5] - 30, 0);
						}
						eff[5]++;
						if (eff[5] > 60) {
							addEffect(new int[] { 1, eff[2] + 25, eff[3] + 25, 0, 0 });
							removeEffect(idx);
							break;
						}
					}
				} else if (eff[0] == 26) {
					// Moves treasure eff[6] to (eff[3], eff[4]) over 10 frames. A treasure with
					// extra 0 settles on the row (extra 1); one with extra 2 is given to the
					// player's slot queue 3 and removed. Other kind-26 records pointing past it
					// are then decremented so their indices still match the list.
					if (treasures.isEmpty()) {
						removeEffect(idx);
					} else if (eff[6] < treasures.size()) {
						Treasure treasure = treasures.get(eff[6]);
						treasure.x = Graph.interpolate(eff[1], eff[3], 10, eff[5], 80);
						treasure.y = Graph.interpolate(eff[2], eff[4], 10, eff[5], 80);
						eff[5]++;
						if (eff[5] > 10) {
							if (treasure.getExtra() == 0) {
								treasure.setExtra(1);
							} else if (treasure.getExtra() == 2) {
								int[] payload = { treasure.getType(), treasure.getSubtype(), treasure.getAmount() };
								appData.player.addSlotEntry(3, payload);
								treasures.remove(treasure);
								treasures.size();
								for (int idx2 = 0; idx2 < effects.size(); idx2++) {
									int[] other = (int[]) effects.get(idx2);
									if (other[0] == 26 && other[6] > eff[6]) {
										other[6]--;
									}
								}
							}
							removeEffect(idx);
						}
					}
				} else if (eff[0] == 28) {
					// Damage number that moves to (eff[5], eff[6]) over 20 frames. eff[10] is a
					// keyframed scale percent: it pops to 140, settles to 100, shrinks to 0 at
					// frame 30 with a burst, then grows back. After frame 37 it becomes a kind-16
					// bonus icon carrying amount eff[13] and job eff[14].
					eff[7] = Graph.interpolate(eff[3], eff[5], 20, eff[9], 80);
					eff[8] = Graph.interpolate(eff[4], eff[6], 20, eff[9], 80);
					if (eff[9] <= 6) {
						eff[10] = Graph.interpolate(0, 140, 6, eff[9], -100);
					} else if (eff[9] > 6 && eff[9] <= 10) {
						eff[10] = Graph.interpolate(140, 90, 4, eff[9] - 6, 80);
					} else if (eff[9] > 10 && eff[9] <= 13) {
						eff[10] = Graph.interpolate(90, 100, 3, eff[9] - 10, -100);
					} else if (eff[9] >= 25 && eff[9] < 30) {
						eff[10] = Graph.interpolate(100, 0, 5, eff[9] - 25, 80);
					} else if (eff[9] >= 30 && eff[9] < 35) {
						eff[10] = Graph.interpolate(0, 130, 5, eff[9] - 30, 80);
					} else if (eff[9] >= 35 && eff[9] < 37) {
						eff[10] = Graph.interpolate(120, 95, 2, eff[9] - 35, 80);
					}
					eff[9]++;
					if (eff[9] == 30) {
						addEffect(new int[] { 1, eff[7], eff[8], 0, 0 });
					} else if (eff[9] > 37) {
						addAttackEffect(eff[7], eff[8], 59, eff[11], eff[12], slotX(eff[11]) + 7 + 9,
								slotY(eff[11], panelY(1)) + 7, 0, AppData.min(eff[13] * 10, 200), 0, eff[13], eff[14]);
						removeEffect(idx);
					}
				} else if (eff[0] == 29) {
					eff[4]++;
					if (eff[4] > 40) {
						removeEffect(idx);
					}
				}
			}
			// Each row of a flash group starts once the row above has run for 2 frames. The
			// group's y origin drifts up 2 px per frame, and the whole group is dropped once its
			// last row passes 15 frames.
			for (int idx = 0; idx < flashGroups.size(); idx++) {
				Object[] group = (Object[]) flashGroups.get(idx);
				int[][] rows = (int[][]) group[0];
				((int[]) group[1])[0] -= 2;
				for (int row = 0; row < rows.length; row++) {
					int[] cell = rows[row];
					if (cell[5] != -1) {
						cell[3] += cell[4];
						if (cell[3] > cell[2]) {
							cell[3] = cell[2];
						}
						cell[4] += 4;
						cell[5]++;
						if (cell[5] > 1 && row < rows.length - 1) {
							int[] next = rows[row + 1];
							if (next[5] == -1) {
								next[5] = 0;
							}
						}
						if (cell[5] > 15 && row == rows.length - 1) {
							flashGroups.removeAt(idx);
						}
					}
				}
			}
			// The count is captured before the loop, so digits spawned in this pass wait until the
			// next frame. On removal the index and count step back so the record shifted into that
			// index is still visited.
			int effectCount = effects.size();
			for (int idx = 0; idx < effectCount; idx++) {
				int[] eff = (int[]) effects.get(idx);
				if (eff[0] == 27) {
					eff[6] += eff[7];
					if (eff[6] >= 0) {
						eff[6] = 0;
						eff[4]++;
						if (eff[4] > 15) {
							removeEffect(idx);
							idx--;
							effectCount--;
						}
					}
					eff[7] += 2;
					if (eff[8] == 0 && eff[7] >= -1) {
						int startY = eff[5];
						if (eff[9] > 1) {
							int[] frame = appData.resources.sebs[eff[3]].getFrameData(0, 0);
							int shiftX = eff[3] == 46 ? -1 : 0;
							addEffect(new int[] { 27, shiftX + (frame[4] + eff[1]), eff[2], eff[3], 0, startY, 0, -4, 0,
									eff[9] - 1, 0 });
						}
						eff[8] = 1;
					}
				}
			}
		}
	}

	private boolean isPremium() {
		return appData.currentProposal.hasFlag(256);
	}

	/**
	 * Scans all breakpoints and keeps the last one reached; for example, 1000 gives 5 and anything
	 * from 3500 up gives 6.
	 */
	public static int levelOf(int value) {
		int level = 0;
		for (int idx = 0; idx < levelBreakpoints.length; idx++) {
			if (value >= levelBreakpoints[idx]) {
				level = idx;
			}
		}
		return level > 6 ? 6 : level;
	}

	/**
	 * Draws the time bar, then markers for the enemy's skill slots except the last. A marker
	 * appears only once its position is within 3 of timeLeft; position p maps to x = p * 228 / 100
	 * + 6. Used slots (below currentSlot) take the next frame.
	 */
	private void drawHelperIcons(Graphics graphics, int y) {
		AppData.drawTimeBar(graphics, this.appData.developSprites, y, timeLeft * 100 / 100);
		int count = this.enemy.getSkillCount();
		for (int idx = count - 1; idx >= 0; idx--) {
			if (idx != count - 1) {
				int val = this.enemy.getSkillValue(idx, 2);
				int base;
				if (DataManager.getInstance().enemySkills[val].type == 1) {
					base = 0;
				} else {
					base = 2;
				}
				int frame = idx < this.enemy.currentSlot ? base + 1 : base;
				int posX = this.enemy.getSkillValue(idx, 0);
				if (posX - timeLeft <= 3) {
					this.appData.developSprites.drawSpriteFrame(graphics, posX * 228 / 100 + 6, y - 8, 0, frame);
				}
			}
		}
	}

	/**
	 * Draws one layer of the seat's furniture chip; drawStaff calls it with layer 1 behind the
	 * staff and layer 2 in front. Staff with flag 32 get no chip overlay.
	 */
	private void drawChipOverlay(Graphics graphics, Staff staff, int x, int y, int layer) {
		if (!staff.hasFlag(32)) {
			ObjChip chip = room.getChipByIndex(staff.chipId);
			if (chip != null) {
				FurnitureData furniture = chip.furniture;
				appData.furnitureAnimations.drawSpriteFrame(graphics, x - 7, y + 25, furniture.imageIndex, layer);
			}
		}
	}

	/**
	 * A roll of randomInt(100) below 13 gives nothing. Otherwise the kinds are tried in
	 * outcomeOrder against an adjusted copy of the chances: kind 1 uses 50 for saves whose counter
	 * is at most 5 and 16 after that, hard mode removes kinds 1 and 4, and kind 9 is disabled when
	 * its item is already owned, an early non-premium cycle is running, or it was already awarded.
	 */
	private void rollTreasure(boolean z) {
		int idx = 0;
		if (Lib.randomInt(100) >= 13) {
			int[] chances = new int[treasureChances.length];
			java.lang.System.arraycopy(treasureChances, 0, chances, 0, treasureChances.length);
			if (appData.saveData.ints[20] <= 5) {
				chances[1] = 50;
			} else {
				chances[1] = 16;
			}
			if (hardMode) {
				chances[1] = 0;
				chances[4] = 0;
			}
			IdeaData idea = appData.currentProposal.getIdea(0);
			if (idea.getItem().getCount() > 0 || !isPremium() && idea.getStageCycle() < 4 || skillFlag) {
				Log.debug();
				chances[9] = 0;
			}
			int kind;
			while (true) {
				if (idx >= chances.length) {
					kind = 2;
					break;
				}
				kind = outcomeOrder[idx];
				if (Lib.randomInt(101) <= chances[kind]) {
					break;
				}
				idx++;
			}
			// Once kind 1 or kind 4 has been awarded, both fall back to kind 2 for the rest of the
			// session.
			if (kind == 1 && (unlockedAFlag || unlockedBFlag)) {
				kind = 2;
			}
			if (kind == 4 && (unlockedBFlag || unlockedAFlag)) {
				kind = 2;
			}
			// Kind 3 is paid out as kind 2.
			rewardPlayer(z, kind == 3 ? 2 : kind);
		}
	}

	/**
	 * subState 0 fills the screen black and draws each row from its scrollX to the right edge;
	 * subState 2 draws from the left edge to scrollX, so the gradient leaves to the right. Row
	 * colour runs from (0, 128, 155) at the top toward (1, 20, 29) at the bottom.
	 */
	private void drawIntro(Graphics graphics) {
		int idx = 0;
		int length = scrollX.length;
		if (subState == 0) {
			graphics.setColor(Lib.black);
			graphics.fillRect(0.0F, 0.0F, gameView.getScaledWidth(), gameView.getScaledHeight());
			for (; idx < length; idx++) {
				int pct = idx * 100 / length;
				int r = pct * 1 / 100 + 0;
				int g = pct * -108 / 100 + 128;
				int b = pct * -126 / 100 + 155;
				int x = scrollX[idx];
				int p = DevelopForm.screenWidth;
				graphics.setColorRgb(r, g, b);
				graphics.drawLine(x, idx + 0, p, idx + 0);
			}
		} else if (subState == 1) {
			for (; idx < length; idx++) {
				int pct = idx * 100 / length;
				graphics.setColorRgb(pct * 1 / 100 + 0, pct * -108 / 100 + 128, pct * -126 / 100 + 155);
				graphics.drawLine(0.0F, idx + 0, DevelopForm.screenWidth, idx + 0);
			}
		} else if (subState == 2) {
			for (; idx < length; idx++) {
				int pct = idx * 100 / length;
				int r = pct * 1 / 100 + 0;
				int g = pct * -108 / 100 + 128;
				int b = pct * -126 / 100 + 155;
				int x = scrollX[idx];
				graphics.setColorRgb(r, g, b);
				graphics.drawLine(0.0F, idx + 0, x, idx + 0);
			}
			drawBackgroundPanel(graphics);
		} else if (subState == 3) {
			drawBackgroundPanel(graphics);
		}
	}

	/**
	 * Premium proposals draw one 240x80 sprite. Others lay 9 frames in rows of 5, 45 px apart,
	 * with the second row 48 px lower and 22 px to the right. In subState 2 the panel slides from
	 * the right edge over 10 frames.
	 */
	private void drawBackgroundPanel(Graphics graphics) {
		int width = isPremium() ? 240 : 225;
		int height = isPremium() ? 80 : 96;
		int x = screenWidth / 2 - width / 2 - (isPremium() ? 0 : 10);
		int y = screenHeight / 2 - height / 2;
		if (subState == 2) {
			x = Graph.interpolate(screenWidth, x, 10, phaseFrame, 80);
		}
		if (isPremium()) {
			appData.developSprites.drawSprite(graphics, x, y, 42);
		} else {
			for (int idx = 0; idx < 9; idx++) {
				int col = idx % 5 * 45 + x;
				int row = idx / 5 * 22 + col;
				int rowY = y + idx / 5 * 48;
				appData.developSprites.drawSpriteFrame(graphics, row, rowY, 33, idx);
			}
		}
	}

	/**
	 * Together with slotX, this lays the five parameters in two columns: slotX gives -2 for
	 * indices 0 and 1 and 118 for 2..4, while the row offsets are 18, 36, 0, 18, 36 plus 4.
	 */
	private static int slotY(int index, int base) {
		return base + 4 + (index + 1) % 3 * 18;
	}

	/**
	 * Ten 24-px strips cover 240 px.
	 */
	private void drawBackground(Graphics graphics) {
		for (int idx = 0; idx < 10; idx++) {
			graphics.drawImageRegion(appData.resources.images[193], idx * 24, 0.0F, 0, 0, 24, gameView.getScaledHeight());
		}
	}

	/**
	 * Processes each queued staff that can continue. A value of -1 refills energy; otherwise mode
	 * 0 consumes value directly and mode 1 consumes value percent of skill value 5. Each processed
	 * staff also gets a burst effect and popup 55, and the queue is emptied afterwards.
	 */
	private void applyStaffEffect(int value, int mode) {
		if (!pendingStaff.isEmpty()) {
			for (int idx = 0; idx < pendingStaff.size(); idx++) {
				Staff staff = pendingStaff.elementAt(idx);
				if (staff.canContinue()) {
					if (value == -1) {
						staff.refillEnergy();
					} else {
						staff.consumeEnergy(mode == 0 ? value : mode == 1 ? staff.getSkillValue(5) * value / 100 : 0);
					}
					int deskIdx = staff.deskIndex;
					addEffect(1, slotPosition(deskIdx) + 20, slotCenter(deskIdx) + 33, 10);
					staff.showRandomPopup(new int[] { 55 });
				}
			}
			pendingStaff.removeAllElements();
		}
	}

	/**
	 * Up to six staff sit in one centred row 40 px apart, and their popups are drawn after all
	 * seats so they overlap neighbours. Seven to twelve staff use staffLayouts[count - 7], whose
	 * second row is 10 px right and 29 px lower.
	 */
	private void drawStaffRow(Graphics graphics) {
		int idx = 0;
		int rowY = panelY(3);
		appData.developSprites.drawSprite(graphics, 0.0F, rowY, 26);
		int count = staffList.size();
		if (count <= 6) {
			int startX = screenWidth / 2 - count * 40 / 2;
			int offY = sectionHeights[3] / 2 - 33;
			for (int idx2 = 0; idx2 < count; idx2++) {
				drawStaff(graphics, (Staff) staffList.get(idx2), idx2 * 40 + 0 + startX, rowY + offY, idx2);
			}
			for (; idx < count; idx++) {
				Staff staff = (Staff) staffList.get(idx);
				staff.drawPopupAt(graphics, idx * 40 + 0 + startX + 13 + (int) staff.offsetX, rowY + offY + 33 + (int) staff.offsetY);
			}
		} else {
			int[] layout = staffLayouts[count - 7];
			int staffIdx = 0;
			for (; idx < layout.length; idx++) {
				if (layout[idx] == 1) {
					Staff staff = (Staff) staffList.get(staffIdx);
					drawStaff(graphics, staff, idx % 6 * 40 + 0 + idx / 6 * 10, idx / 6 * 29 + rowY - 6, staffIdx);
					staff.drawPopupAt(graphics, idx % 6 * 40 + 0 + idx / 6 * 10 + 13 + (int) staff.offsetX,
							idx / 6 * 29 + rowY - 6 + 33 + (int) staff.offsetY);
					staffIdx++;
				}
			}
		}
	}

	/**
	 * Helper bar: each ready helper takes a 33-px cell, shifted by helperScroll and clipped to the
	 * bar. Used-up helpers are darkened, finished ones pulse white, and the remaining use count is
	 * drawn. When time is low the whole bar is covered.
	 */
	private void drawHelperBar(Graphics graphics) {
		int rowY = panelY(4);
		appData.developSprites.drawSprite(graphics, 0.0F, rowY, 29);
		appData.developSprites.drawSprite(graphics, 1.0F, rowY + 2, 35);
		int top = rowY + 1;
		int barW = visibleCols * 32 + (visibleCols - 1) * 1;
		graphics.clipScaled(34.0F, top, barW + (screenWidth - 34 - barW), 18.0F);
		int shown = 0;
		for (int idx = 0; idx < helpers.size(); idx++) {
			HelperData helper = helpers.get(idx);
			if (helper.isReady()) {
				int hx = shown * 33 + 34 + helperScroll;
				appData.developSprites.drawSprite(graphics, hx, top, 36);
				graphics.clipScaled(hx + 1, top + 1, 30.0F, 16.0F);
				if (helper.hasFlag(1)) {
					Avatar avatar = appData.player.avatar;
					avatar.facing = 0;
					avatar.layer = 0;
					avatar.draw(graphics, hx + 16, top + 24);
				} else {
					Staff.drawStaffAt(graphics, hx + 16, top + 24, 10, helper.imageId, 0);
				}
				graphics.restoreClip();
				int count = helper.getUseCount();
				if (count == 0) {
					Lib.drawBoxWithColor(graphics, Lib.black, hx, top, 32, 18);
				}
				if (helper.finished) {
					int alpha = (int) ((FastMath.sinDegrees(tick * 10 % 360) + 1.0F) / 2.0F * 160.0F);
					Lib.drawColoredBox(graphics, Lib.white, hx, top, 32, 18, alpha);
				}
				if (count > 0 && !helper.hasFlag(1)) {
					AppData.drawNumber(graphics, (long) count, 12, hx + 33, top + 8, 4);
				}
				shown++;
			}
		}
		graphics.restoreClip();
		if (isLowTime()) {
			for (int idx = 0; idx < 8; idx++) {
				appData.developSprites.drawSprite(graphics, idx * 30 + 0, rowY, 34);
			}
		}
	}

	private void drawTouchAreas(Graphics graphics) {
		int top = panelY(4) + 1;
		int barW = visibleCols * 32 + (visibleCols - 1) * 1;
		// While a drag on the bar is active, the drag area covers a 2000-px square so the drag
		// keeps its events after leaving the bar.
		if (gameView.hasActiveTouch(17)) {
			GameView.addGraphicButtonWithOption(graphics, 17, -1000, -1000, 2000, 2000, 0, TouchOption.obtainSingle().setKind(32));
		} else {
			GameView.addGraphicButtonWithOption(graphics, 17, 34, top, barW, 18, 0, TouchOption.obtainSingle().setKind(1));
		}
		int shown = 0;
		for (int idx = 0; idx < helpers.size(); idx++) {
			HelperData helper = helpers.get(idx);
			if (helper.isReady()) {
				int hx = helperScroll + (shown * 33 + 34);
				// Helper buttons are only added outside states 1 and 2, while time is not low, and
				// while the current drag has not cancelled taps. Their ids are dataId + 1000,
				// which onTouch uses to tell helpers from staff seats.
				if (state != 1 && state != 2 && !isLowTime()) {
					int idNum = helper.dataId + 1000;
					if (tapAllowed) {
						int width = 32;
						int left = hx - 32;
						int right = hx + 32 - (barW + 32 + 4);
						if (left < 0) {
							hx = 32;
							width = left + 32;
						} else if (right > 0) {
							width = 32 - right;
						}
						if (width > 0) {
							GameView.addGraphicButtonWithOption(graphics, 10, hx, top, width, 18, 0x20000 | idNum,
									TouchOption.obtain().setKind(1).setRect(0, 0, 0, 0));
						}
					}
				}
				shown++;
			}
		}
	}

	/**
	 * The messages list is rebuilt during each full draw. The first int passed to addNotice is
	 * used as the colour, the next two as the position and the last as the alignment.
	 */
	private void drawMessages(Graphics graphics) {
		for (int idx = 0; idx < messages.size(); idx++) {
			Object[] msg = messages.get(idx);
			String text = (String) msg[0];
			int[] pos = (int[]) msg[1];
			graphics.setColor(pos[0]);
			graphics.drawStringAligned(text, pos[1], pos[2], pos[3]);
		}
	}

	/**
	 * Draws every record by kind. The first loop covers effects up to kind 29, then the flash
	 * groups are drawn, then kind-27 digits, so those digits appear on top.
	 */
	private void drawEffects(Graphics graphics) {
		if (effects != null) {
			int count = effects.size();
			for (int idx = 0; idx < count; idx++) {
				int[] eff = (int[]) effects.get(idx);
				if (eff[0] == 1) {
					this.appData.effectSprites.drawSpriteFrame(graphics, eff[1], eff[2], eff[3], eff[4]);
				} else if (eff[0] == 10) {
					int ex = eff[1];
					int ey = eff[2];
					this.appData.developSprites.drawSpriteFrame(graphics, ex, ey, eff[7], eff[5]);
				} else if (eff[0] == 11) {
					int ex = eff[1] / 4096;
					int ey = eff[2] / 4096;
					if (eff[12] == 0) {
						int imgIdx = isLateStage() ? 5 : staffById(eff[11]).getJobMax();
						this.appData.resources.drawSpriteFrame(graphics, ex, ey, 79, imgIdx);
					}
					if (eff[12] == 1) {
						Seb seb = this.appData.effectSprites.sebs[2];
						Image image = this.appData.effectSprites.images[9];
						this.appData.drawSeb(graphics, ex, ey, seb, image, 2);
					}
				} else if (eff[0] == 12) {
					int ex = eff[1] / 4096;
					int ey = eff[2] / 4096;
					this.appData.effectSprites.drawSpriteFrame(graphics, ex, ey, 2, 0);
				} else if (eff[0] == 13) {
					this.appData.developSprites.drawSpriteFrame(graphics, eff[1], eff[2], 9, eff[4]);
				} else if (eff[0] == 14) {
					this.appData.developSprites.drawSpriteFrame(graphics, eff[1], eff[2] + eff[5], eff[3], 0);
				} else if (eff[0] == 15) {
					// Selects one digit of eff[5], counted from the right by eff[9]: for 345 with
					// eff[9] = 2 it draws 4.
					int digit = eff[5] / RalrarexMath.power(10, eff[9] - 1) % 10;
					int flip = eff[3] == 46 ? 1 : 0;
					AppData.drawNumberDigits(graphics, (long) digit, eff[3], eff[1], eff[2] + eff[6] - graphics.getTranslateY(), 1, flip);
				} else if (eff[0] == 16) {
					if (eff[3] == 23) {
						int ex = eff[1] / 4096 - 7;
						int ey = eff[2] / 4096 - 10;
						this.appData.developSprites.drawSpriteFrame(graphics, ex, ey, eff[3], 0);
					} else {
						int ex = eff[1] / 4096 - 14;
						int ey = eff[2] / 4096 - 14;
						int sx = eff[4] * 28;
						int kind = eff[15];
						int slot = eff[4];
						int baseVal = eff[14];
						int weight = hitWeights[kind][slot] * baseVal / 100;
						// Uses the same weight product as the landing value to choose the icon
						// row. A multiplier other than 100 is printed with as many decimals as it
						// needs: 150 prints "1.5".
						int sy = weight <= 100 ? 0 : weight <= 500 ? 28 : 56;
						graphics.drawImageRegion(this.appData.resources.images[155], ex, ey, sx, sy, 28, 28);
						int mult = eff[16];
						if (mult != 100) {
							AppData.drawString(graphics,
									translateWith("<0>倍",
											String.format(mult % 100 == 0 ? "%.0f" : mult % 10 == 0 ? "%.1f" : "%.2f",
													Float.valueOf(mult / 100.0F))),
									12, ex + 14, ey + 28 - 3, 2);
						}
					}
				} else if (eff[0] == 17) {
					AppData.drawTextWithOffset(graphics, "+" + eff[5], eff[3], eff[1], eff[2], 0, 2);
				} else if (eff[0] == 18) {
					Seb seb = this.appData.resources.sebs[eff[3]];
					Image image = this.appData.resources.images[seb.getFrameData(eff[7], 0)[1]];
					AppData.setBlend(graphics, 1, eff[6], 255 - eff[6]);
					this.appData.drawSebScaled(graphics, eff[1], eff[2], eff[5], seb, image, eff[7]);
					AppData.resetBlend(graphics);
				} else if (eff[0] == 20) {
					this.appData.developSprites.drawSpriteFrame(graphics, eff[1], eff[2], eff[3], eff[4]);
				} else if (eff[0] == 21) {
					this.appData.resources.drawSpriteFrame(graphics, eff[1] / 4096, eff[2] / 4096, eff[3], eff[4]);
					if (eff[11] != -1) {
						this.appData.resources.drawSpriteFrame(graphics, eff[1] / 4096 - 4, eff[2] / 4096 - 15, 56, eff[11]);
					}
				} else if (eff[0] == 22) {
					int ex = eff[1];
					int ey = eff[2];
					int d = AppData.min(eff[6] / 3, 2);
					this.appData.effectSprites.drawSebFrame(graphics, ex, ey, 13, d, 34);
				} else if (eff[0] == 23) {
					graphics.pushState(1, eff[5], 255 - eff[5]);
					int ex = eff[1];
					int ey = eff[2];
					int a = Graph.interpolate(100, 200, 20, eff[6], 80);
					AppData.drawSebStretch(graphics, ex + 30 - a * 30 / 100, ey + 30 - a * 30 / 100, this.appData.effectSprites.sebs[14], eff[8],
							a * 60 / 100, a * 60 / 100);
					graphics.popState();
				} else if (eff[0] == 24) {
					this.appData.effectSprites.drawSpriteFrameAlpha(graphics, eff[1], eff[2], eff[3], 2, 0);
				} else if (eff[0] == 25) {
					int a = Graph.interpolate(eff[1], eff[2], 20, eff[5], 80);
					int ey = eff[3];
					if (eff[5] <= 40) {
						int w = (int) (FastMath.sinDegrees(eff[6]) * 50.0F);
						int flip = 0;
						if (w < 0) {
							w = -w;
							flip = 1;
						}
						int clipW = AppData.clamp(w, 0, 50);
						graphics.setMirrorMode(flip);
						AppData.drawSebStretch(graphics, clipW / 2 + a, ey, this.appData.developSprites.sebs[eff[4]], eff[7], 50 - clipW, 50);
						graphics.setMirrorMode(0);
					} else if (eff[5] > 40) {
						int w = 50 - (int) (FastMath.sinDegrees(eff[6]) * 10.0F);
						int h = 50 - (int) (FastMath.sinDegrees(eff[6]) * 10.0F);
						AppData.drawSebStretch(graphics, a + (25 - w / 2), ey + (25 - h / 2), this.appData.developSprites.sebs[eff[4]], eff[7], w,
								h);
					}
				} else if (eff[0] == 26) {
					if (!treasures.isEmpty() && eff[6] < treasures.size()) {
						treasures.get(eff[6]).draw(graphics);
					}
				} else if (eff[0] == 28) {
					if (eff[9] < 30) {
						int w;
						int h;
						if (eff[9] < 25) {
							w = 100;
							h = eff[10];
						} else {
							w = eff[10];
							h = eff[10];
						}
						AppData.drawNumberScaled(graphics, (long) eff[1], eff[2], eff[7], eff[8], w, h, 34);
					} else {
						int w = eff[10] * 28 / 100;
						int h = eff[10] * 28 / 100;
						int dx = eff[7] - w / 2;
						int dy = eff[8] - h / 2;
						int sx = eff[11] * 28;
						int kind = eff[14];
						int slot = eff[11];
						int baseVal = eff[13];
						int weight = hitWeights[kind][slot] * baseVal / 100;
						int sy = weight <= 100 ? 0 : weight <= 500 ? 28 : 56;
						graphics.drawImageScaled(this.appData.resources.images[155], dx, dy, w, h, sx, sy, 28, 28);
					}
				} else if (eff[0] == 29) {
					int ex = eff[1];
					int ey = eff[2];
					int id = eff[3];
					int frame = eff[5];
					this.appData.developSprites.drawSebFrame(graphics, ex, tick / 10 % 2 + ey, id, frame, 2);
				}
			}
			for (int idx = 0; idx < flashGroups.size(); idx++) {
				Object[] group = (Object[]) flashGroups.get(idx);
				int[][] rows = (int[][]) group[0];
				int[] origin = (int[]) group[1];
				for (int row = 0; row < rows.length; row++) {
					int[] cell = rows[row];
					if (cell[5] != -1) {
						long value = cell[0];
						int cx = origin[1];
						int cy = cell[1];
						int off = cell[3];
						AppData.drawNumberDigits(graphics, value, cx, cy, origin[0] + off, 1, 0);
					}
				}
			}
			int effectCount = effects.size();
			for (int idx = 0; idx < effectCount; idx++) {
				int[] eff = (int[]) effects.get(idx);
				if (eff[0] == 27) {
					if (eff[10] == 1) {
						this.appData.developSprites.drawSpriteFrame(graphics, eff[1], eff[2] - 5, 40, eff[4]);
					}
					int digit = eff[5] / RalrarexMath.power(10, eff[9] - 1) % 10;
					int flip = eff[3] == 46 ? 1 : 0;
					AppData.drawNumberDigits(graphics, (long) digit, eff[3], eff[1], eff[2] + eff[6] - graphics.getTranslateY(), 1, flip);
				}
			}
		}
	}

	/**
	 * Every state change restarts stateTimer, subTimer and updateWait's phase; entering state 0
	 * also restarts the intro wipe.
	 */
	private void setState(int newState) {
		if (newState == 0) {
			setSubState(0);
		}
		state = newState;
		stateTimer = 0;
		subTimer = 0;
		waitPhase[0] = 0;
	}

	/**
	 * Recreates scrollX whenever the scaled height changed. subState 0 starts rows between width
	 * and width + 80 so they wipe in from off the right edge, and subState 2 starts them between
	 * width and width + 79.
	 */
	private void setSubState(int value) {
		int idx = 0;
		phaseFrame = 0;
		subState = value;
		if (scrollX == null || scrollX.length != gameView.getScaledHeight()) {
			scrollX = new int[gameView.getScaledHeight()];
		}
		if (subState == 0) {
			for (; idx < scrollX.length; idx++) {
				scrollX[idx] = screenWidth + 80 - Lib.randomInt(80);
			}
		} else if (subState == 2) {
			for (; idx < scrollX.length; idx++) {
				scrollX[idx] = screenWidth + Lib.randomInt(80);
			}
		}
	}

	/**
	 * Returns the top of section index by subtracting that section and every later one from
	 * screenHeight. At height 240 this gives -26, 4, 65, 153 and 220 for sections 0..4, and
	 * boardY() is 65 + 32 = 97.
	 */
	private static int panelY(int index) {
		int q = DevelopForm.screenHeight;
		for (int idx = sectionHeights.length - 1; idx >= index; idx--) {
			q -= sectionHeights[idx];
		}
		return q;
	}

	public static int centerX() {
		return screenWidth / 2;
	}

	private static int slotX(int index) {
		return (index + 1) / 3 * 120 - 2;
	}

	public static int boardY() {
		return panelY(2) + 8 + 24;
	}

	private void removeEffect(int idx) {
		effects.removeAt(idx);
	}

	private int countStaffOfType(int type) {
		int count = 0;
		for (int idx = 0; idx < staffList.size(); idx++) {
			if (((Staff) staffList.get(idx)).getJobType() == type) {
				count++;
			}
		}
		return count;
	}

	public final int getRoomId() {
		return room.floorLevel;
	}

	public final void restStaff() {
		for (int idx = 0; idx < staffList.size(); idx++) {
			Staff staff = (Staff) staffList.get(idx);
			if (staff.canContinue()) {
				staff.startBusy(false);
			}
		}
	}

	/**
	 * Finds the highest parameter, keeping the first on ties and index 0 if all are zero. If every
	 * parameter is at least 100 it fires event 185; otherwise it fires 180 plus that index, always
	 * after event 92.
	 */
	public final void recordTopStat() {
		int idx = 0;
		int[] values = this.paramValues;
		int topIdx = 0;
		int topVal = 0;
		for (int scan = 0; scan < values.length; scan++) {
			if (values[scan] > topVal) {
				topVal = values[scan];
				topIdx = scan;
			}
		}
		int scan = 0;
		while (true) {
			if (scan >= values.length) {
				idx = 1;
				break;
			}
			if (values[scan] < 100) {
				break;
			}
			scan++;
		}
		DataManager.getInstance().events[92].fireUnchecked();
		if (idx != 0) {
			DataManager.getInstance().events[185].fireUnchecked();
		} else {
			DataManager.getInstance().events[topIdx + 180].fireUnchecked();
		}
	}

	public final boolean isLateStage() {
		return developStep >= 4;
	}

	/**
	 * The first pass moves helpers with no uses left to the end, checking exactly size() entries
	 * so moved helpers are not revisited. The second pass moves helpers with flag 1 to the front.
	 */
	public final void refreshHelpers() {
		int checked = 0;
		for (int idx = 0; checked < helpers.size(); idx++, checked++) {
			HelperData helper = helpers.get(idx);
			if (helper.getUseCount() == 0) {
				helpers.removeIdentity(helper);
				helpers.add(helper);
				idx--;
			}
		}
		for (int idx = 0; idx < helpers.size(); idx++) {
			HelperData helper = helpers.get(idx);
			if (helper.hasFlag(1)) {
				helpers.removeIdentity(helper);
				helpers.insert(helper, 0);
			}
		}
	}

	public final int getBonusRate() {
		return rateByState[bonusType];
	}

	public final void boostRate() {
		bonusRateLocal = 50;
	}

	public final void maxStaffEnergy() {
		for (int idx = 0; idx < staffList.size(); idx++) {
			((Staff) staffList.get(idx)).satisfaction = 1000;
		}
	}

	public final FastVector getStaffList() {
		return staffList;
	}

	/**
	 * Re-fetches the room by roomIdx and points the snapshot and each of its staff at it.
	 */
	public final void reloadRoom() {
		room = appData.player.getRoom(roomIdx);
		if (develop != null) {
			develop.room = room;
			for (int idx = 0; idx < develop.list.size(); idx++) {
				((Staff) develop.list.get(idx)).reloadRoom();
			}
		}
		String msg = "state = " + state;
		Log.debug();
		String msg2 = "step = " + this.developStep;
		Log.debug();
	}

	@Override
	public final int getValue(int key, int param) {
		// The upper 16 bits of the key pick the setting group; the low bits are dropped before
		// delegating.
		int masked = key & 0xFFFF0000;
		int result;
		switch (masked) {
		case 0x20000:
			result = this.selectedSlot;
			break;
		case 0x30000:
			result = appData.settingStore.getValue(masked, param);
			break;
		case 0x130000:
			result = helperSelect;
			break;
		default:
			result = super.getValue(masked, param);
			break;
		}
		return result;
	}

	public final int getStaffCenterX(Staff staff) {
		return slotPosition(staff.deskIndex) + 20;
	}

	/**
	 * Applies damage with the same reward formula as a staff hit. For example, 100 damage gives
	 * 100 / randomRange(4, 10) + min(5 * 5 / 2, 300) = 12 plus the random part, sent as a bonus
	 * icon, and shows the damage as a kind-27 digit chain centred on the board.
	 */
	public final void playHit(int dmg, int jobType, int staffId) {
		enemy.takeDamage(dmg);
		int rewardAmt = dmg / Lib.randomRange(4, 10) + AppData.min(dmg / 20 * (dmg / 20) / 2, 300);
		if (rewardAmt > 0) {
			int[] offsets = slotOffsets[jobType];
			int pick = offsets[Lib.randomInt(offsets.length)];
			addAttackEffect(screenWidth / 2, boardY(), 59, pick, staffId, slotX(pick) + 7 + 9,
					slotY(pick, panelY(1)) + 7, -5, 0, 0, rewardAmt, jobType);
			appData.playSound(22);
		}
		int width = AppData.numberWidth((long) dmg, 27);
		addEffect(new int[] { 27, screenWidth / 2 - width / 2, boardY(), 27, 0, dmg, 0, -4, 0, AppData.digitCount((long) dmg),
				1 });
	}

	/**
	 * Short records {kind, x, y, param, 0}: param is the sprite or seb and index 4 the frame
	 * counter.
	 */
	public final void addEffect(int kind, int x, int y, int param) {
		addEffect(new int[] { kind, x, y, param, 0 });
	}

	/** Adds a bonus icon that flies from (x, y) to the target point. */
	public final void addAttackEffect(int x, int y, int image, int slot, int staffId, int targetX, int targetY,
			int speed, int scale, int value, int amount, int kind) {
		// power is the percent multiplier that drawEffects prints beside the icon: the type-0
		// skill's value for the target slot, or 100. Positions are stored times 4096 for the
		// fixed-point update.
		int power = 100;
		Staff staff = staffById(staffId);
		if (staff != null) {
			SkillData skill = staff.getSkill();
			if (skill.type == 0) {
				power = skill.effects[0][slot];
			}
		}
		addEffect(new int[] { 16, x * 4096, y * 4096, image, slot, staffId, 0, 0, targetX * 4096, targetY * 4096,
				speed, 0, scale, value, amount, kind, power });
	}

	/**
	 * Queues the staff and its direct list neighbours (one at either end, two in the middle), then
	 * applies the effect. The second argument is passed on as the value, always with mode 1
	 * (percentage).
	 */
	public final void addStaff(Staff staff, int mode) {
		pendingStaff.addElement(staff);
		int count = staffList.size();
		if (count < 2) {
			applyStaffEffect(mode, 1);
		} else {
			for (int idx = 0; idx < count; idx++) {
				if ((Staff) staffList.get(idx) == staff) {
					if (idx == 0) {
						Staff neighbor = (Staff) staffList.get(idx + 1);
						pendingStaff.addElement(neighbor);
					} else if (idx == count - 1) {
						Staff neighbor = (Staff) staffList.get(idx - 1);
						pendingStaff.addElement(neighbor);
					} else {
						Staff neighbor = (Staff) staffList.get(idx + 1);
						pendingStaff.addElement(neighbor);
						Staff neighbor2 = (Staff) staffList.get(idx - 1);
						pendingStaff.addElement(neighbor2);
					}
				}
			}
			applyStaffEffect(mode, 1);
		}
	}

	/**
	 * Reads fields in exactly the order save() writes them. The trailing booleans are read only
	 * when the save's version int is at least 43 and 60. Everything is placed in a new Develop
	 * snapshot, which load() then uses to restore the session.
	 */
	public final void load(InputStream stream) {
		int idx = 0;
		this.developStep = StreamUtil.readInt(stream);
		paramValues = Lib.readIntArray(stream);
		paramBonus = Lib.readIntArray(stream);
		paramSnapshot = Lib.readIntArray(stream);
		skillCounts = Lib.readIntArray(stream);
		gainedParams = Lib.readIntArray(stream);
		// save() writes room.floorLevel here, and reloadRoom passes this value to player.getRoom.
		roomIdx = StreamUtil.readInt(stream);
		staffList = new FastVector<>();
		int staffCount = StreamUtil.readInt(stream);
		for (int i2 = 0; i2 < staffCount; i2++) {
			Staff staff = new Staff();
			staff.load(stream);
			staffList.add(staff);
		}
		state = StreamUtil.readInt(stream);
		spawnWaves = StreamUtil.readInt(stream);
		treasureRecords = new FastVector<>();
		int recordCount = StreamUtil.readInt(stream);
		for (int i2 = 0; i2 < recordCount; i2++) {
			int[] rec = Lib.readIntArray(stream);
			treasureRecords.add(rec);
		}
		resources = Lib.readIntArray(stream);
		debugCount = StreamUtil.readInt(stream);
		recipeShown = StreamUtil.readBoolean(stream);
		if (appData.saveData.ints[6] >= 43) {
			unlockedBFlag = StreamUtil.readBoolean(stream);
			unlockedAFlag = StreamUtil.readBoolean(stream);
		}
		if (appData.saveData.ints[6] >= 60) {
			skillFlag = StreamUtil.readBoolean(stream);
		}
		develop = new Develop();
		develop.level = this.developStep;
		develop.level_data = paramValues;
		develop.branch_data = paramBonus;
		develop.level_count = paramSnapshot;
		develop.level_limit = skillCounts;
		develop.stock_month_data = gainedParams;
		develop.list = staffList;
		develop.max_level = state;
		develop.capacity = spawnWaves;
		develop.items = treasureRecords;
		develop.price = resources;
		develop.count = debugCount;
		develop.visible = recipeShown;
		develop.done = unlockedBFlag;
		develop.locked = unlockedAFlag;
		develop.active = skillFlag;
		for (; idx < develop.level_data.length; idx++) {
			String msg = "param[" + idx + "] = " + develop.level_data[idx];
			Log.debug();
		}
	}

	/**
	 * After the fixed fields it always writes all three trailing booleans, raising the version int
	 * to at least 60 so load() knows to read them.
	 */
	public final void save(OutputStream stream) throws IOException {
		int idx = 0;
		StreamUtil.writeInt(stream, developStep);
		Lib.writeIntArray(stream, paramValues);
		Lib.writeIntArray(stream, paramBonus);
		Lib.writeIntArray(stream, paramSnapshot);
		Lib.writeIntArray(stream, skillCounts);
		Lib.writeIntArray(stream, gainedParams);
		StreamUtil.writeInt(stream, room.floorLevel);
		StreamUtil.writeInt(stream, staffList.size());
		for (int i2 = 0; i2 < staffList.size(); i2++) {
			((Staff) staffList.get(i2)).save(stream);
		}
		StreamUtil.writeInt(stream, state);
		StreamUtil.writeInt(stream, spawnWaves);
		StreamUtil.writeInt(stream, treasureRecords.size());
		for (; idx < treasureRecords.size(); idx++) {
			Lib.writeIntArray(stream, (int[]) treasureRecords.get(idx));
		}
		Lib.writeIntArray(stream, resources);
		StreamUtil.writeInt(stream, debugCount);
		StreamUtil.writeBoolean(stream, recipeShown);
		if (appData.saveData.ints[6] < 43) {
			appData.saveData.ints[6] = 43;
		}
		StreamUtil.writeBoolean(stream, unlockedBFlag);
		StreamUtil.writeBoolean(stream, unlockedAFlag);
		if (appData.saveData.ints[6] < 60) {
			appData.saveData.ints[6] = 60;
		}
		StreamUtil.writeBoolean(stream, skillFlag);
	}

	public final void addNotice(String text, int x, int y, int w, int h) {
		messages.add(new Object[] { text, new int[] { x, y, w, h } });
	}

	/**
	 * Copies the scaled size into the static layout size, and repaints the outer background for
	 * three frames after a size change or update(). The board image is recreated when its size no
	 * longer matches. When unchanged and another form is on top, the cached board is reused;
	 * otherwise everything is redrawn into it and the overlays follow. Exceptions only reset
	 * translation and clip; other throwables are rethrown after the reset.
	 */
	@Override
	public final void draw(Graphics graphics) {
		super.draw(graphics);
		try {
			DevelopForm.screenWidth = gameView.getScaledWidth();
			screenHeight = gameView.getScaledHeight();
			screenHeight = gameView.getScaledHeight();
			if (lastWidth != gameView.getScaledWidth() || lastHeight != gameView.getScaledHeight()) {
				needRedraw = true;
				this.uiOffset = 3;
			}
			if (needRedraw || this.uiOffset > 0) {
				graphics.setTranslation(0, 0);
				graphics.resetClipState();
				graphics.setColorRgb(0, 0, 0);
				graphics.fillRect(0.0F, 0.0F, gameView.getScaledWidth(), gameView.getScaledHeight());
				int tiles = gameView.getScaledWidth() / 24;
				if (gameView.getScaledWidth() % 24 > 0) {
					tiles++;
				}
				for (int idx = 0; idx < tiles; idx++) {
					graphics.drawImageRegion(this.appData.resources.images[193], idx * 24, 0.0F, 0, 0, 24, gameView.getScaledHeight());
				}
				if (needRedraw) {
					needRedraw = false;
					lastWidth = gameView.getScaledWidth();
					lastHeight = gameView.getScaledHeight();
				}
				this.uiOffset--;
			}
			int rebuild;
			if (boardImage != null && boardImage.getWidth() == DevelopForm.screenWidth && boardImage.getHeight() == screenHeight) {
				rebuild = 0;
			} else {
				if (boardImage != null) {
					boardGraphics.detachCanvas();
					boardImage.dispose();
				}
				boardImage = Image.createImage(DevelopForm.screenWidth, screenHeight, false, Bitmap.Config.RGB_565);
				boardGraphics = boardImage.getGraphics();
				for (int idx = 0; idx < staffList.size(); idx++) {
					((Staff) staffList.get(idx)).posY = gameView.getScaledHeight() - 11;
				}
				rebuild = 1;
			}
			if (rebuild == 0 && formManager.getTopForm() != this) {
				graphics.setTranslation(gameView.getScaledWidth() / 2 - DevelopForm.screenWidth / 2, 0);
				graphics.drawImage(boardImage, 0.0F, 0.0F);
				drawMessages(graphics);
				drawBackground(graphics);
			} else {
				messages.clear();
				Graphics boardG = canvas.obtainGraphics(boardGraphics);
				boardG.setTranslation(0, 0);
				Image image = this.appData.developSprites.images[stageBackgroundIds[this.developStep]];
				Seb seb = this.appData.developSprites.sebs[12];
				int tileW = seb.getFrameData(0, 0)[4];
				// Number of 32-px tiles, rounded up: width 250 gives 7 + 1 = 8.
				int tileCount = DevelopForm.screenWidth / 32 + AppData.sign(DevelopForm.screenWidth % 32);
				for (int idx = 0; idx < tileCount; idx++) {
					this.appData.drawSeb(boardG, idx * tileW, 0, seb, image, 0);
				}
				if (!isLateStage()) {
					panelY(0);
				}
				int topY = panelY(1);
				this.appData.developSprites.drawSprite(boardG, 0.0F, topY, 28);
				int barY = topY + 4;
				boardG.setColorRgb(104, 233, 255);
				boardG.drawFrameInset(3.0F, barY, 121.0F, 16.0F);
				Lib.drawGradientRect(boardG, 4, barY + 1, 119, 14, Lib.makeColor(214, 255, 248), Lib.makeColor(129, 255, 234), 1);
				addNotice(this.appData.currentProposal.getDisplayName(1), AppData.colorMain, boardG.getTranslateX() + 63, barY + 8 + boardG.getTranslateY(), 34);
				for (int idx = 0; idx < 5; idx++) {
					int px = slotX(idx);
					int py = slotY(idx, topY);
					int curVal = paramValues[idx];
					int[] bar = this.barStates[idx];
					int gained = gainedParams[idx];
					int shownVal = bar[0];
					int recent = bar[4];
					int delta = bar[3];
					this.appData.resources.drawSpriteFrame(boardG, px + 9, py, 59, idx);
					this.appData.resources.drawSpriteFrame(boardG, px + 19, bounceOffsets[idx] + py, 60, idx);
					int digits = AppData.digitCount((long) curVal);
					// Short values (under four digits) are drawn further right with a different
					// alignment argument than longer ones.
					int numX = digits < 4 ? px + 112 : px + 90;
					int numSize = digits < 4 ? 4 : 2;
					int numY;
					if (digits == 1) {
						numY = py + 5;
					} else if (digits == 2) {
						numY = py + 3;
					} else {
						numY = py + 5;
					}
					int fontIdx = AppData.min(AppData.digitCount((long) shownVal), 3);
					AppData.drawNumber(boardG, (long) shownVal, panelSprites[fontIdx - 1], numX, numY, 0, numSize);
					if (gained > 0) {
						AppData.drawString(boardG, appData.resources, "+" + gained, 8, px + 68, py + 12, 0, 1, (byte) 1, 0, 0, (byte) 1);
					} else if (recent > 0) {
						AppData.drawString(boardG, appData.resources, "+" + delta, 8, px + 68, py + 12, 0, 1, (byte) 1, 0, 0, (byte) 1);
					}
				}
				int panelTop = panelY(2);
				this.appData.developSprites.drawSprite(boardG, 1.0F, panelTop, 1);
				this.appData.developSprites.drawSeb(boardG, DevelopForm.screenWidth / 2 + 0, panelTop + 21, 4, 2);
				drawHelperIcons(boardG, panelTop + 3);
				int row = panelTop + 12;
				if (!isLateStage()) {
					this.appData.developSprites.drawSprite(boardG, 20.0F, row, 31);
					row += 12;
					drawIconBlock(boardG, 23, row);
				}
				int enemyX = DevelopForm.screenWidth / 2 + 0;
				int enemyY = panelTop + 8;
				this.enemy.draw(boardG, enemyX - 16, enemyY);
				this.enemy.drawSkillEffect(boardG, enemyX - 16, enemyY + 23);
				int nameX = DevelopForm.screenWidth / 2 + 0;
				int nameY = panelTop + 48;
				if (!this.enemy.isDefeated()) {
					IdeaData idea = getSelectedIdea();
					if (idea != null) {
						AppData.drawLevel(boardG, nameX, nameY, idea.getLevel(), 1, 2);
					}
					AppData.drawNumber(boardG, (long) this.enemy.getHp(), 8, nameX - 2, nameY + 16, 4);
					AppData.drawString(boardG, "/", 8, nameX, nameY + 16, 2);
					AppData.drawNumber(boardG, (long) this.enemy.getMaxHp(), 8, nameX + 4, nameY + 16, 1);
					// HP bar width is maxHp / 50 + 25, capped at 86: 1000 HP gives 45 px.
					int barW = AppData.min(this.enemy.getMaxHp() / 50 + 25, 86);
					int barX = nameX - barW / 2;
					nameY += 23;
					drawGauge(boardG, barX, nameY, barW, this.enemy.getHpPercent(), chargeStats[2] / 4096);
				}
				int row2 = panelTop + 12;
				if (!isLateStage()) {
					this.appData.developSprites.drawSprite(boardG, 183.0F, row2, 31);
					this.appData.developSprites.drawSeb(boardG, 199.0F, row2 + 4, 20, 2);
					this.appData.resources.drawSebFrame(boardG, 199.0F, row2 + 13, 51, this.appData.currentProposal.hardware.dataId, 2);
				}
				int footY = panelTop + 67;
				int cntImg = AppData.max(coinFrame, 0);
				this.appData.developSprites.drawSpriteFrame(boardG, 4.0F, footY, 16, cntImg);
				AppData.drawTextWithOffset(boardG, "×" + this.appData.player.getSlotQueueSize(3), 5, 26, footY + 7, 0, 1);
				int labelY = panelTop + 71;
				this.appData.developSprites.drawSprite(boardG, 156.0F, labelY, 30);
				addNotice(stateLabels[this.developStep], AppData.colorSub, boardG.getTranslateX() + 195, labelY + 9 + boardG.getTranslateY(), 34);
				int topRow = panelTop + 13;
				if (isLateStage()) {
					AppData.drawMoneyPanel(boardG, 145, topRow, 255);
					AppData.drawMoney(boardG, (long) this.appData.player.getMoney(), 213, topRow + 34, 0, 0);
				}
				drawStaffRow(boardG);
				drawHelperBar(boardG);
				drawEffects(boardG);
				if (state == 1) {
					GameView.findComponent(5);
				} else if (state == 10) {
					GameView.findComponent(5);
				}
				canvas.releaseGraphics(boardG);
				graphics.setTranslation(gameView.getScaledWidth() / 2 - DevelopForm.screenWidth / 2, 0);
				graphics.drawImage(boardImage, 0.0F, 0.0F);
				drawTouchAreas(graphics);
				drawMessages(graphics);
				if (!isLateStage() && state == 2 && firstShow) {
					graphics.setColorRgb(235, 255, 13);
					graphics.drawStringOutline("第一次的组合!", 120.0F, panelY(2) + 29 + tick / 10 % 2, Lib.makeColor(130, 103, 64), 2);
				}
				int noticeY = panelY(3);
				if (!notices.isEmpty()) {
					Object[] notice = notices.elementAt(0);
					String text = (String) notice[0];
					int[] timer = (int[]) notice[1];
					// The front notice rises 32 px and fades over 40 frames; process() removes it
					// after 40.
					int dy = Graph.interpolate(0, -32, 40, timer[0], 0);
					int alpha = Graph.interpolate(255, 0, 40, timer[0], -100);
					graphics.setArgb(255, 244, 75, alpha);
					graphics.drawStringOutline(text, DevelopForm.screenWidth / 2 + 0, noticeY + dy, Lib.makeColorArgb(255, 0, 0, alpha), 2);
				}
				this.appData.infoForm.draw(graphics);
				if (!isLateStage() && (state == 10 || state == 2 && subState == 1)) {
					AppData.drawString(graphics, "+" + Graph.interpolate(pendingGain, 0, 20, dropRate, 0), 8, 72, 4, 4);
				}
				if (!isLateStage()) {
					drawTreasures(graphics, panelY(0));
				}
				if (state == 0) {
					drawIntro(graphics);
				}
				if (rebuild != 0 && formManager.getTopForm() != this) {
					drawBackground(graphics);
				}
			}
			if (finished) {
				graphics.setTranslation(0, 0);
				Lib.drawFilledBox(graphics, 0, 0, DevelopForm.screenWidth, screenHeight);
				this.appData.infoForm.draw(graphics);
			}
		} catch (Exception ex) {
			graphics.setTranslation(0, 0);
			graphics.resetClipState();
			return;
		} catch (Throwable ex) {
			graphics.setTranslation(0, 0);
			graphics.resetClipState();
			throw ex;
		}
		graphics.setTranslation(0, 0);
		graphics.resetClipState();
	}

	public final void drawIconBlock(Graphics graphics, int x, int y) {
		drawIconBlock(graphics, x, y, 0, 100);
	}

	public final void drawStaffBar(Graphics graphics, int x, int y, int frame) {
		drawIconBlock(graphics, x, y, frame, Graph.interpolate(100, 200, 100, resources[0], 80));
	}

	/**
	 * Scales both sprites and the number by size percent around a fixed centre. drawStaffBar grows
	 * it from 100 to 200 percent as resources[0] goes from 0 to 100, and the wobble amplitude
	 * resources[2] makes the number shake after a gain.
	 */
	public final void drawIconBlock(Graphics graphics, int x, int y, int frame, int size) {
		int w = size * 25 / 100;
		int h = size * 23 / 100;
		AppData.drawSebStretch(graphics, x + 12 - w / 2, y + 11 - h / 2, this.appData.developSprites.sebs[24], 0, w, h);
		int w2 = size * 15 / 100;
		int h2 = size * 20 / 100;
		AppData.drawSebStretch(graphics, x + 6 - 1 + 7 - w2 / 2, y - 5 + 10 - h2 / 2, this.appData.developSprites.sebs[23], frame, w2, h2);
		int wobble = (int) (FastMath.sinDegrees(resources[1] * 25) * resources[2] / 2.0F);
		AppData.drawNumberScaled(graphics, (long) resources[0], 68, x + 12 + 2 - 1, y + 12 + wobble, size, size, 2);
	}

	/**
	 * Parks every continuing staff at stage 10 and saves its stage in sideId for updateAlert to
	 * restore. Staff already at stage 10 keep their saved value so repeated calls do not lose it.
	 */
	public final void setRunning(boolean running) {
		stateTimer = 0;
		if (running) {
			setState(5);
		} else {
			setState(4);
		}
		for (int idx = 0; idx < staffList.size(); idx++) {
			Staff staff = (Staff) staffList.get(idx);
			if (staff.canContinue()) {
				if (staff.stage != 10) {
					staff.sideId = staff.stage;
				}
				staff.stage = 10;
			}
		}
	}

	/**
	 * The reward rank is the enemy idea's level (or the average of the three idea levels from step
	 * 4), plus the staff skill bonus for that kind, clamped to 1..5. The bonus also sets flag 8.
	 * The record gets a level: the rank for money, kind 7's own value, -1 plus flag 2 for kinds 3,
	 * 5, 6 and 8, and rank ± 1 in 1..6 otherwise. A replace reward is saved in treasureRecords and
	 * flies to the bottom counter; others settle on the top row.
	 */
	public final void rewardPlayer(boolean replace, int kind) {
		int level;
		if (this.developStep < 4) {
			level = enemy.idea.getLevel();
		} else {
			int sum = 0;
			for (int idx = 0; idx < 3; idx++) {
				sum += appData.currentProposal.getIdea(idx).getLevel();
			}
			level = sum / 3;
		}
		int flags = 1;
		int rankBonus = bonusMinArr[kind];
		int rank = AppData.clamp(level + rankBonus, 1, 5);
		if (rankBonus > 0) {
			flags = 9;
		}
		int amount = 0;
		int extra;
		if (kind == 0) {
			int[] range = rankThresholds[rank];
			amount = Lib.randomRange(range[0], range[1]) / 10 * 10;
			String dbg = "[金钱获得] " + amount;
			Log.debug();
			extra = -1;
		} else if (kind == 1) {
			StaffData[] staffs = dataManager.staffs;
			int length = staffs.length;
			Vector<StaffData> pool = new Vector<>();
			// The staff-level cap comes from avatar stat 1 through AppData.curve, with ±1 jitter
			// and a range of 1..4. A cap of 4 drops to 3 half the time.
			int maxSkill = AppData.min(AppData.max((int) (AppData.curve((float) ((appData.player.avatar.getStat(1) * 5 + 1000) / 1000))
					* 270.0F / 100.0F + 1.0F) + Lib.randomRange(-1, 1), 1), 4);
			if (maxSkill >= 4 && Lib.randomInt(100) < 50) {
				maxSkill--;
				maxSkill = AppData.max(maxSkill, 1);
			}
			for (int idx = 0; idx < length; idx++) {
				StaffData data = staffs[idx];
				int areaIdx = data.age - 1;
				// Staff with age 0 have no area requirement; otherwise their area (age - 1) must
				// be done.
				if ((areaIdx < 0 || dataManager.areas[areaIdx].done) && data.skill <= maxSkill) {
					pool.addElement(data);
				}
			}
			StaffData chosen = appData.pickStaff(pool, false);
			if (appData.player.hasStaffType(chosen.dataId)) {
				chosen = appData.pickStaff(pool, false);
			}
			amount = chosen.dataId;
			unlockedAFlag = true;
			String dbg = "[应募文件获得] 主意等级 = " + rank + ", 员工 = " + chosen.name + ", 等级  = " + chosen.skill;
			Log.debug();
			extra = -1;
		} else if (kind == 2) {
			FastVector pool = appData.collectItems(64, rank);
			ItemData item = (ItemData) pool.get(Lib.randomInt(pool.size()));
			amount = item.dataId;
			String dbg = "[道具获得] 主意等级 = " + rank + ", 道具 = " + item.name + ", 等级 = " + item.groupId;
			Log.debug();
			extra = -1;
		} else if (kind == 4) {
			IdeaData[] ideas = dataManager.ideas;
			int length = ideas.length;
			Vector pool = new Vector<>();
			for (int idx = 0; idx < length; idx++) {
				IdeaData idea = ideas[idx];
				if (idea.getLevel() >= rank - 1 && idea.getLevel() <= rank) {
					pool.addElement(idea);
				}
			}
			IdeaData idea = (IdeaData) pool.elementAt(Lib.randomInt(pool.size()));
			amount = idea.dataId;
			unlockedBFlag = true;
			String dbg = "[会议获得] 主意等级 = " + rank + ", 主意 = " + idea.name + ", 等级 = " + idea.getLevel();
			Log.debug();
			extra = -1;
		} else if (kind == 3) {
			amount = 1;
			extra = -1;
		} else if (kind == 5) {
			HelperData[] helperArr = dataManager.helpers;
			int length = helperArr.length;
			amount = -1;
			// Full passes over all helpers repeat until one wins its cooldown-in-1000 roll;
			// earlier helpers get the first chance in each pass.
			while (amount == -1) {
				for (int idx = 0; idx < length; idx++) {
					if (Lib.randomInt(1000) < helperArr[idx].cooldown) {
						amount = idx;
						break;
					}
				}
			}
			extra = -1;
		} else if (kind == 6) {
			amount = 1;
			extra = -1;
		} else if (kind == 7) {
			extra = Lib.randomRange(1, 3);
			// For example, a random tier of 2 at player level 10 gives (2 + 2) * (10 + 5) * 85 /
			// 100 = 51.
			amount = (extra + 2) * (appData.player.getLevel() + 5) * 85 / 100;
		} else if (kind == 8) {
			amount = Lib.randomInt(3);
			extra = -1;
		} else {
			if (kind == 9) {
				amount = appData.currentProposal.getIdea(0).getItem().dataId;
				skillFlag = true;
			}
			extra = -1;
		}
		int[] payload = new int[6];
		payload[0] = kind;
		payload[1] = amount;
		if (kind == 0) {
			extra = rank;
		} else if (kind != 7) {
			if (kind != 3 && kind != 5 && kind != 6 && kind != 8) {
				extra = AppData.clamp(Lib.randomRange(-1, 1) + rank, 1, 6);
			} else {
				extra = -1;
				flags |= 2;
			}
		}
		String dbg = "宝物等级 = " + extra;
		Log.debug();
		payload[2] = extra;
		payload[3] = 1;
		if (replace) {
			treasureRecords.add(payload);
		}
		int pos = treasures.size();
		int mode = replace ? 2 : 0;
		treasures.add(Treasure.create(kind, extra, amount, mode, flags));
		addEffect(1, screenWidth / 2, boardY(), 5);
		addEffect(new int[] { 26, screenWidth / 2, boardY(), replace ? 15 : calcTreasureSpacing(),
				replace ? panelY(2) + 67 + 9 : panelY(0) + 10, 0, pos });
	}

	public final void addEffect(int[] payload) {
		effects.add(payload);
	}

	/**
	 * With no snapshot it starts fresh: parameters are seeded from the proposal's record, staff
	 * are copied from the saved room and placed at their seats, and state 0 is set at the end.
	 * With a snapshot it restores the stored fields and shows the parameters at their current
	 * values. Both paths then rebuild the enemy, helpers, job-composition bonus and skill tables.
	 */
	@Override
	public final boolean load() throws IOException {
		super.load();
		if (develop == null) {
			this.developStep = 0;
			paramValues = new int[5];
			paramBonus = new int[5];
			Lib.fillArray(paramBonus, 0);
			skillCounts = new int[5];
			gainedParams = new int[5];
			room = appData.player.getRoom(appData.saveData.ints[51]);
			staffList = room.getStaffCopies();
			state = -1;
			spawnWaves = 0;
			treasureRecords = new FastVector<>();
			resources = new int[3];
			Lib.fillArray(resources, 0);
			debugCount = 0;
			recipeShown = false;
			Proposal proposal = appData.currentProposal;
			if (proposal.hasRecord()) {
				for (int idx = 0; idx < paramValues.length; idx++) {
					// Starting value is levelOf(record) * 5 percent of the recorded value: a
					// record of 300 is level 2, so it starts at 10 % = 30.
					int bonus = levelOf(proposal.record.params[idx]) * 5;
					paramValues[idx] = bonus * proposal.record.params[idx] / 100;
				}
			} else {
				for (int idx = 0; idx < paramValues.length; idx++) {
					paramValues[idx] = 0;
				}
			}
			staffList.size();
			for (int idx = 0; idx < staffList.size(); idx++) {
				Staff staff = (Staff) staffList.get(idx);
				staff.deskIndex = idx;
				staff.posX = slotPosition(idx);
				staff.posY = slotCenter(idx);
				staff.offsetX = -20.0F;
				staff.offsetY = 5.0F;
				staff.setAnim(1);
				// The middle seat is index (size - 1) / 2, so with 4 staff index 1 gets true.
				staff.enterOffice(idx == (staffList.size() - 1) / 2);
			}
			paramSnapshot = Lib.copyArray(paramValues);
			boardActive = false;
			int[] dims = { 5, 5 };
			barStates = (int[][]) Array.newInstance(int.class, dims);
			unlockedBFlag = false;
			unlockedAFlag = false;
			skillFlag = false;
		} else {
			this.developStep = develop.level;
			paramValues = develop.level_data;
			paramBonus = develop.branch_data;
			paramSnapshot = develop.level_count;
			skillCounts = develop.level_limit;
			gainedParams = develop.stock_month_data;
			staffList = develop.list;
			state = develop.max_level;
			spawnWaves = develop.capacity;
			treasureRecords = develop.items;
			resources = develop.price;
			debugCount = develop.count;
			recipeShown = develop.visible;
			unlockedBFlag = develop.done;
			unlockedAFlag = develop.locked;
			skillFlag = develop.active;
			boardActive = true;
			int[] dims = { 5, 5 };
			barStates = (int[][]) Array.newInstance(int.class, dims);
			for (int idx = 0; idx < barStates.length; idx++) {
				barStates[idx][0] = paramValues[idx];
				String msg = "displayParams_[" + idx + "] = " + barStates[idx][0];
				Log.debug();
			}
			Log.debug();
		}
		subState = 0;
		selectedSlot = 0;
		bossSpawned = false;
		tick = 0;
		stateTimer = 0;
		subTimer = 0;
		dropRate = 0;
		timeLeft = 100;
		fadeAlpha = 255;
		overlayAlpha = 255;
		popup = null;
		finished = false;
		coinFrame = -1;
		bounceOffsets = new int[5];
		bounceTimers = new int[5];
		bouncePhase = new int[5];
		pointsBuf = new int[2];
		waitPhase = new int[1];
		effects = new FastVector<>();
		messages = new FastVector<>();
		bossSpawned = false;
		treasures.clear();
		hardMode = false;
		// Hard mode needs a save counter of at least 50 and a Lib.randomInt(101) roll of at most
		// 90.
		if (appData.saveData.ints[20] >= 50 && Lib.randomInt(101) <= 90) {
			hardMode = true;
			Log.debug();
		}
		int count;
		if (isPremium() && appData.currentProposal.stage == 0) {
			count = 10;
		} else {
			count = 4;
		}
		count++;
		// Premium stage-0 proposals get 11 drop checkpoints, others 5. process() spaces them by
		// 100 / length percent of enemy HP, and index 0 never triggers because HP percent cannot
		// drop below 0.
		spawnFlags = new boolean[count];
		Lib.clearFlags(spawnFlags);
		enemy = new Enemy();
		enemy.setDevelopForm(this);
		enemy.initEnemy();
		chargeStats = new int[3];
		chargeStats[1] = enemy.getHpPercent();
		chargeStats[2] = enemy.getHpPercent() * 4096;
		for (int idx = 0; idx < staffList.size(); idx++) {
			((Staff) staffList.get(idx)).setEnemy(enemy);
		}
		this.difficulty = 100;
		for (int idx = 0; idx < dataManager.managements.length; idx++) {
			if (dataManager.managements[idx].mirrored == 7) {
				this.difficulty = dataManager.managements[idx].getCurrentValue();
				break;
			}
		}
		stateLabels = new String[6];
		stateLabels[0] = appData.currentProposal.getIdea(0).name;
		if (appData.currentProposal.hasRecord()) {
			stateLabels[1] = appData.currentProposal.getIdea(1).name;
		} else {
			stateLabels[1] = "";
		}
		stateLabels[2] = "";
		stateLabels[3] = "辛苦了";
		stateLabels[4] = "反错误";
		stateLabels[5] = "反错误结束";
		helpers = new FastVector<>();
		for (int idx = 0; idx < dataManager.helpers.length; idx++) {
			HelperData helper = dataManager.helpers[idx];
			if (develop == null) {
				helper.markUsed();
			}
			helper.finished = false;
			if (helper.isReady()) {
				helpers.add(helper);
			}
		}
		refreshHelpers();
		helperCount = helpers.size();
		visibleCols = 6;
		helperScroll = 0;
		scrollPage = 0;
		scrollPos.x = 0;
		scrollPos.y = 0;
		helperSelect = 0;
		if (develop == null) {
			setState(0);
		}
		cachedCount = new int[5];
		for (int idx = 0; idx < cachedCount.length; idx++) {
			cachedCount[idx] = countStaffOfType(idx);
		}
		// 1 when no staff has job 1, 3 for exactly 0/3/5/2/2 staff of jobs 0..4, and 2 when every
		// job is present.
		bonusType = 0;
		if (cachedCount[1] <= 0) {
			bonusType = 1;
		} else if (cachedCount[0] == 0 && cachedCount[1] == 3 && cachedCount[2] == 5 && cachedCount[3] == 2
				&& cachedCount[4] == 2) {
			bonusType = 3;
		} else if (cachedCount[0] > 0 && cachedCount[1] > 0 && cachedCount[2] > 0 && cachedCount[3] > 0
				&& cachedCount[4] > 0) {
			bonusType = 2;
		}
		this.instantCollect = false;
		reversed = false;
		bonusRateLocal = 0;
		staffSkills = new SkillData[staffList.size()];
		for (int idx = 0; idx < staffList.size(); idx++) {
			Staff staff = (Staff) staffList.get(idx);
			staffSkills[idx] = staff.getSkill();
		}
		staffRates = new int[5];
		for (int idx = 0; idx < 5; idx++) {
			staffRates[idx] = 100;
		}
		int[] dims = { 5, 5 };
		skillBonus = (int[][]) Array.newInstance(int.class, dims);
		// Every row starts at 100 percent and each active type-4 skill multiplies it by its
		// effects[1] percentages, so two skills of 120 give 144.
		for (int idx = 0; idx < skillBonus.length; idx++) {
			int[] row = skillBonus[idx];
			for (int col = 0; col < row.length; col++) {
				row[col] = 100;
			}
		}
		for (int idx = 0; idx < staffSkills.length; idx++) {
			SkillData skill = staffSkills[idx];
			if (skill.type == 4 && skill.isActive()) {
				int[] base = skill.effects[1];
				for (int row = 0; row < skillBonus.length; row++) {
					int[] target = skillBonus[row];
					for (int col = 0; col < base.length; col++) {
						target[col] = base[col] * target[col] / 100;
					}
				}
			}
		}
		bonusMinArr = new int[10];
		for (int idx = 0; idx < bonusMinArr.length; idx++) {
			bonusMinArr[idx] = 0;
		}
		// For each reward kind, keeps the largest effects[2] bonus among type-5 skills whose
		// staff's job has priority 1 for the main idea.
		for (int idx = 0; idx < staffList.size(); idx++) {
			Staff staff = (Staff) staffList.get(idx);
			SkillData skill = staff.getSkill();
			if (skill.type == 5 && appData.currentProposal.getIdea(0).priorityOf(staff.getJobType()) == 1) {
				for (int col = 0; col < bonusMinArr.length; col++) {
					int v = skill.effects[2][col];
					if (v > bonusMinArr[col]) {
						bonusMinArr[col] = v;
					}
				}
			}
		}
		activeSkills = new Vector<>();
		pendingGain = 0;
		lastGain = 0;
		dropRateLocal = 20;
		if (isPremium() && appData.currentProposal.stage == 0) {
			dropRateLocal = 50;
		}
		firstShow = false;
		appData.playBgm(13);
		showMessage(AppData.softKeyLabels[17], AppData.softKeyLabels[8]);
		return true;
	}

	@Override
	public final boolean onTouch(TouchEvent event) {
		boolean handled = false;
		TouchComponent comp = event.component;
		// Type 17 is the helper bar drag area. Action 0 starts a drag and re-enables taps, action
		// 1 ends it and stores a fling delta, and action 8 adds valueX to helperScroll, clamped to
		// the scrollable width. Once the accumulated drag exceeds 3 px, helper taps are cancelled.
		if (comp.type == 17) {
			int action = event.type;
			int group = comp.id;
			TouchComponent comp2 = event.component;
			float fx = event.valueX;
			float fy = event.valueY;
			touchVelocityX = 0.0F;
			String msg = "type = " + action;
			Log.debug();
			switch (action) {
			case 0:
				touchHistory.clear();
				dragging = true;
				tapAllowed = true;
				break;
			case 1:
				if (touchHistory.size() > 0 && dragging) {
					// Samples are inserted at index 0, so first() is the most recent one and the
					// fling is the release x minus that sample's x.
					int[] last = (int[]) touchHistory.first();
					int size = this.cellSize;
					touchDeltaX = (int) fx - last[0];
					touchResidue = 0.0F;
				}
				dragAccum = 0.0F;
				dragging = false;
				break;
			case 8: {
				Log.debug();
				if (dragging) {
					Log.debug();
					if (this.cellSize > 0) {
						Log.debug();
						helperScroll = (int) (helperScroll + fx);
						String msg2 = "touchScroll_ = " + helperScroll;
						Log.debug();
						int pageW = this.cellSize * visibleCols + cellGap * (visibleCols - 1);
						int rangeW = this.cellSize * helperCount + cellGap * (helperCount - 1) - pageW;
						int clampVal = helperCount < visibleCols ? 0 : rangeW;
						helperScroll = AppData.clamp(helperScroll, -clampVal, 0);
						dragAccum += fx;
					}
					if (Math.abs(dragAccum) > 3.0F) {
						tapAllowed = false;
					}
				}
				int[] sample;
				// Keeps at most five samples, reusing the oldest array instead of allocating a new
				// one.
				if (touchHistory.size() < 5) {
					sample = new int[] { (int) fx, (int) fy };
				} else {
					sample = (int[]) touchHistory.last();
					sample[0] = (int) fx;
					sample[1] = (int) fy;
					touchHistory.removeAt(touchHistory.size() - 1);
				}
				touchHistory.insert(sample, 0);
				break;
			}
			default:
				break;
			}
			handled = true;
		} else if (comp.type == 2 && comp.id == 1000) {
			if (timeLeft > 0 && canAct()) {
				if (event.type == 5) {
					replaceWith(SubForm.create(65));
				}
				handled = true;
			} else {
				handled = true;
			}
		} else if (comp.type == 10) {
			// Low 16 bits of the id: values under 1000 are staff seat indices from drawStaff, and
			// 1000 and up are helper ids plus 1000 from drawTouchAreas.
			int slotIdx = comp.id & 0xFFFF;
			if (slotIdx < 1000) {
				if (timeLeft <= 0 || !canAct()) {
					return true;
				}
				if (event.type == 5 && GameView.isCurrent(comp.getKey())) {
					selectedSlot = slotIdx;
					try {
						dataManager.events[86].fireUnchecked();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					Staff staff = (Staff) staffList.get(selectedSlot);
					if (staff.getEnergy() > 0 && staff.canContinue() && !staff.hasFlag(32) && staff.isMaxLevelSatisfied()) {
						SkillData skill = staff.getSkill();
						String msg = "技能 = " + skill.name + ", " + staff.getFullName();
						Log.debug();
						// Active skills start overtime unless the staff is already busy; other
						// skills reset satisfaction and show badge 8 or 9 for skill types 3 and 1.
						if (skill.isActive()) {
							if (!staff.isBusy()) {
								staff.startOvertime();
								String msg2 = "气场发动: " + staff.getFullName();
								Log.debug();
							}
						} else {
							String msg2 = "技能 " + skill.name + " 发动: " + staff.getFullName();
							Log.debug();
							staff.resetSatisfaction();
							if (skill.type == 3) {
								addEffect(new int[] { 29, slotPosition(staff.deskIndex) + 20, slotCenter(staff.deskIndex) + 42, 41, 0,
										8 });
							} else if (skill.type == 1) {
								addEffect(new int[] { 29, slotPosition(staff.deskIndex) + 20, slotCenter(staff.deskIndex) + 42, 41, 0,
										9 });
							}
						}
						appData.playSound(16);
					}
				}
			} else if (slotIdx >= 1000) {
				if (timeLeft > 0 && canAct()) {
					if (event.type == 5) {
						helperSelect = slotIdx - 1000;
						String msg = "selectHelper_ = " + helperSelect;
						Log.debug();
						HelperData helper = dataManager.helpers[helperSelect];
						if (helper.getUseCount() <= 0) {
							replaceWith(SubForm.createMessage("没有帮手。"));
							return handled;
						}
						if (helper.isActive()) {
							replaceWith(SubForm.createMessage("同样的帮手\n只能使用一次。"));
							return handled;
						}
						appData.setPaused(false);
						replaceWith(SubForm2.createHelperForm(helper));
					}
					return true;
				}
				return true;
			}
			handled = true;
		} else {
			handled = true;
		}
		return handled;
	}

	/**
	 * Averages count + 1 random samples from the matchRanges row chosen by counts[0] / 20. Each of
	 * the five rewards is rolled from that average, then scaled by getMaxBonus() and difficulty
	 * and floored at 0. For example, a 150 % bonus and difficulty 100 turn a roll of 40 into 60.
	 */
	public final int[] calcMatchRewards(int idx) {
		IdeaData idea = appData.currentProposal.getIdea(idx);
		int rowIdx = appData.currentProposal.counts[0] / 20;
		int count = appData.currentProposal.counts[1];
		String msg = "matchingResult = " + rowIdx;
		Log.debug();
		int[] range = matchRanges[rowIdx];
		int sum = 0;
		for (int idx2 = 0; idx2 < count + 1; idx2++) {
			sum += Lib.randomRange(range[0], range[1]);
		}
		int avg = sum / (count + 1);
		IdeaData ref = appData.currentProposal.getIdea(0);
		int bonus = getMaxBonus();
		int[] rewards = new int[5];
		for (int idx2 = 0; idx2 < rewards.length; idx2++) {
			int value = idea.rollValue(idx2, avg, count, ref) * bonus / 100 * difficulty / 100;
			if (value < 0) {
				value = 0;
			}
			rewards[idx2] = value;
		}
		String msg2 = "组合奖励倍率 = " + avg;
		Log.debug();
		return rewards;
	}

	public final int getStaffCenterY(Staff staff) {
		return slotCenter(staff.deskIndex) + 45;
	}

	@Override
	public final void applySetting(int key, int value) {
		int masked = key & 0xFFFF0000;
		switch (masked) {
		case 0x20000:
			// Values under 1000 select a staff seat, and larger ones select a helper after
			// subtracting 1000, matching the ids added by the touch areas.
			if (value < 1000) {
				this.selectedSlot = value;
				break;
			}
			helperSelect = value - 1000;
			break;
		case 0x30000:
			appData.settingStore.applySetting(masked, value);
			break;
		case 0x130000:
			helperSelect = value;
			break;
		default:
			super.applySetting(masked, value);
			break;
		}
	}

	public final void drawVisitorCount(Graphics graphics) {
		Player player = appData.player;
		int count = Player.countActiveHelpers();
		if (count > 0) {
			appData.resources.drawSprite(graphics, 6.0F, 44.0F, 83);
			AppData.drawString(graphics, appData.resources, count + "人", 45, 58, 49, 0, 4, (byte) 1, 0, 0, (byte) 1);
		}
	}

	@Override
	public final boolean process() throws IOException, InterruptedException {
		boolean result = true;
		super.process();
		if (pendingSub != null) {
			// A result of 1 from the quit prompt ends the session: staff are reset to stage 8,
			// effects are cleared and state 11 runs finishDevelop.
			if (pendingSub.result == 1) {
				stateTimer = 0;
				waitPhase[0] = 0;
				for (int idx = 0; idx < staffList.size(); idx++) {
					Staff staff = (Staff) staffList.get(idx);
					staff.stageTicks = 0;
					staff.tick = 0;
					staff.frame = 0;
					staff.setAnim(1);
					staff.progressCounter = 0;
					staff.endBusy();
					staff.clampEnergy();
					staff.stage = 8;
				}
				effects.clear();
				setState(11);
			}
			pendingSub = null;
		}
		finished = false;
		// Music sequence: start track 3, wait until its sound state reads 3, then request track 4
		// on every frame from then on.
		if (introStage == 0) {
			this.appData.playBgm(3);
			introStage = 1;
		} else if (introStage == 1) {
			if (this.appData.soundResources.sounds[3].getState() == 3) {
				introStage = 2;
			}
		} else if (introStage == 2) {
			this.appData.playBgm(4);
		}
		if (AppData.isKeyTriggered(8)) {
			finished = true;
			pendingSub = SubForm.createQuitConfirm(isLateStage());
			result = replaceWith(pendingSub);
		} else {
			if (!AppData.isKeyTriggered(17)) {
				// Runs once; the early return skips the whole frame while this form is not the one
				// being shown.
				for (int once = 0; once <= 0; once++) {
					if (!AppData.isShowing(this)) {
						return result;
					}
					frameTicks++;
					// Releases one queued card every third frame, starting at once, and stops when
					// the queue is empty.
					if (treasureIndex >= 0) {
						if (treasureIndex % 3 == 0) {
							addEffect(pendingEffects.get(0));
							pendingEffects.removeAt(0);
						}
						treasureIndex++;
						if (pendingEffects.isEmpty()) {
							treasureIndex = -1;
						}
					}
					if (boardActive) {
						int count = staffList.size();
						for (int idx = 0; idx < count; idx++) {
							((Staff) staffList.get(idx)).update();
						}
						this.enemy.update(screenWidth / 2 - 16, panelY(2) + 8);
						// The timer drops every fourth tick, so 100 units last about 400 frames in
						// early rounds and 200 in the late phase.
						if (canAct() && tick % 4 == 0) {
							if (isLateStage()) {
								timeLeft -= 2;
							} else {
								timeLeft--;
							}
							if (timeLeft < 0) {
								timeLeft = 0;
								stateTimer = 0;
								for (int idx = 0; idx < count; idx++) {
									((Staff) staffList.get(idx)).forceRest();
								}
								setState(8);
							}
						}
						if (!isLateStage()) {
							int slotSize = 100 / spawnFlags.length;
							for (int idx = 0; idx < spawnFlags.length; idx++) {
								// Each unfired checkpoint fires once HP falls below its threshold.
								// With 5 checkpoints these are 20, 40, 60 and 80 percent.
								if (!spawnFlags[idx] && this.enemy.getHpPercent() < slotSize * idx) {
									spawnFlags[idx] = true;
									if (Lib.randomInt(101) <= dropRateLocal) {
										String msg = "宝箱get 出现率 = " + dropRateLocal;
										Log.debug();
										// A miss raises the next chance by 30 (20 for premium
										// stage 0), up to 100, so drops cannot fail forever. A hit
										// resets the chance.
										rollTreasure(this.instantCollect);
										if (isPremium() && this.appData.currentProposal.stage == 0) {
											dropRateLocal = 50;
										} else {
											updateDropRate();
										}
									} else {
										if (isPremium() && this.appData.currentProposal.stage == 0) {
											dropRateLocal += 20;
										} else {
											dropRateLocal += 30;
										}
										if (dropRateLocal > 100) {
											dropRateLocal = 100;
										}
										String msg = "宝箱。 下次出现率 = " + dropRateLocal;
										Log.debug();
									}
								}
							}
						}
						if (this.developStep < 4 && (state == 3 || state == 4 || state == 5) && !allStaffIdle()) {
							if (canvas.wasButtonHeld(262144)) {
								// The enclosing !allStaffIdle() check guarantees that these while
								// loops find a staff that can continue.
								selectedSlot = (selectedSlot + 1) % staffList.size();
								while (!((Staff) staffList.get(selectedSlot)).canContinue()) {
									selectedSlot = (selectedSlot + 1) % staffList.size();
								}
							} else if (canvas.wasButtonHeld(65536)) {
								selectedSlot = (selectedSlot - 1 + staffList.size()) % staffList.size();
								while (!((Staff) staffList.get(selectedSlot)).canContinue()) {
									selectedSlot = (selectedSlot - 1 + staffList.size()) % staffList.size();
								}
							}
							EventData event = DataManager.getInstance().events[99];
							if (!event.isPending()) {
								for (int idx = 0; idx < count; idx++) {
									if (((Staff) staffList.get(idx)).isMaxLevelSatisfied()) {
										event.fireUnchecked();
										break;
									}
								}
							}
							EventData event2 = DataManager.getInstance().events[87];
							if (!event2.isPending()) {
								for (int idx = 0; idx < count; idx++) {
									Staff staff = (Staff) staffList.get(idx);
									if (staff.getEnergyPercent() > 0 && staff.getEnergyPercent() < 30) {
										event2.fireUnchecked();
										break;
									}
								}
							}
						}
						if (allStaffIdle() && !bossSpawned) {
							DataManager.getInstance().events[179].fireUnchecked();
							bossSpawned = true;
						}
						// Helper cells are 32 px plus a 1-px gap, so every position in the list is
						// 33 px apart.
						cellSize = 32;
						cellGap = 1;
						int viewW = visibleCols * 32;
						int viewSpan = (visibleCols - 1) * 1 + viewW;
						int totalW = helperCount * 32;
						int totalSpan = (helperCount - 1) * 1 + totalW;
						int first = Math.abs(helperScroll) / 33;
						canvas.wasButtonHeld(524288);
						canvas.wasButtonHeld(131072);
						boolean forward = canvas.wasButtonHeld(262144);
						boolean backward = canvas.wasButtonHeld(65536);
						if (!forward && !backward) {
							// Fling: the delta is added to a fractional residue and divided by 1.2
							// each frame until it drops below 0.5, and only whole pixels move
							// helperScroll. For example, a delta of 6 moves 6, then 5, 4, 3 and so
							// on.
							if (touchDeltaX != 0.0F) {
								touchResidue += touchDeltaX;
								touchDeltaX /= 1.2F;
								if (Math.abs(touchDeltaX) < 0.5F) {
									touchDeltaX = 0.0F;
								}
								int whole = (int) touchResidue;
								touchResidue += (float) -whole;
								helperScroll -= whole;
							}
						} else {
							// Button navigation moves the highlighted helper and wraps at both
							// ends; the scroll follows so the highlight stays in the visible six
							// cells.
							if (forward) {
								scrollPos.x++;
								if (scrollPos.x > helperCount - 1) {
									scrollPos.x = 0;
								}
								if (helperCount > visibleCols) {
									if (scrollPos.x > scrollPage + visibleCols - 1) {
										scrollPage = (scrollPage + 1) % (helperCount - visibleCols + 1);
									} else if (scrollPos.x == 0) {
										scrollPage = 0;
									}
								}
								if (scrollPos.x - first > visibleCols - 1) {
									helperScroll = (scrollPos.x - visibleCols + 1) * -33;
								} else if (scrollPos.x < first) {
									helperScroll = scrollPos.x * -33;
								}
							} else if (backward) {
								scrollPos.x--;
								if (scrollPos.x < 0) {
									scrollPos.x = AppData.max(helperCount - 1, 0);
								}
								if (helperCount > visibleCols) {
									if (scrollPos.x < scrollPage) {
										scrollPage = (scrollPage - 1 + (helperCount - visibleCols + 1))
												% (helperCount - visibleCols + 1);
									} else if (scrollPos.x == helperCount - 1) {
										scrollPage = helperCount - visibleCols;
									}
								}
								if (scrollPos.x < first) {
									helperScroll = scrollPos.x * -33;
								}
								if (scrollPos.x > visibleCols + first - 1) {
									helperScroll = (scrollPos.x - visibleCols + 1) * -33;
								}
							}
							if (scrollPos.x == 0) {
								helperScroll = 0;
								scrollPage = 0;
								first = 0;
							} else if (scrollPos.x == helperCount - 1) {
								helperScroll = (helperCount - visibleCols) * -33;
								first = helperCount - visibleCols;
							}
							touchDeltaX = 0.0F;
						}
						// Final clamps keep the view within the list: with fewer helpers than
						// visible columns, the scroll is pinned to 0.
						scrollPage = AppData.clamp(first, 0, helperCount - visibleCols);
						int clampAmt = totalSpan - viewSpan;
						if (helperCount < visibleCols) {
							clampAmt = 0;
						}
						helperScroll = AppData.clamp(helperScroll, -clampAmt, 0);
					}
					// Each displayed parameter eases from its start value to the live value over
					// 20 frames, while the "+delta" label timer counts down from 40.
					for (int idx = 0; idx < this.barStates.length; idx++) {
						int from = this.barStates[idx][1];
						int elapsed = this.barStates[idx][2];
						int fade = this.barStates[idx][4];
						this.barStates[idx][0] = Graph.interpolate(from, paramValues[idx], 20, elapsed, 80);
						int nextElapsed = elapsed + 1;
						if (nextElapsed > 20) {
							nextElapsed = 20;
						}
						this.barStates[idx][2] = nextElapsed;
						int nextFade = fade - 1;
						if (nextFade < 0) {
							nextFade = 0;
						}
						this.barStates[idx][4] = nextFade;
					}
					if (state == 0) {
						updateIntro();
					} else if (state == 1) {
						updateWaitStaff();
					} else if (state == 2) {
						updateDevelop();
					} else if (state == 3) {
						if (allStaffIdle()) {
							stateTimer = 0;
							setState(8);
						}
					} else if (state != 4 && state != 5) {
						if (state == 6) {
							updateBonusCount();
						} else if (state == 8) {
							updateWait();
						} else if (state == 9) {
							try {
								DataManager.getInstance().events[100].fireUnchecked();
							} catch (Exception ex) {
							}
							if (popup == null) {
								popup = SubForm.createBattleStart(isLateStage());
								replaceWith(popup);
							} else {
								popup = null;
								fadeAlpha = 0;
								overlayAlpha = 0;
								setState(10);
							}
						} else if (state == 10) {
							updateCombat();
						} else if (state == 12) {
							updateResult();
						} else if (state == 13) {
							if (this.developStep == 1 || this.developStep == 2) {
								if (this.appData.currentProposal.hasRecord() && this.developStep == 1) {
									setState(14);
									DataManager.getInstance().events[176].fireUnchecked();
								} else {
									int ideaIdx;
									if (this.developStep == 1) {
										ideaIdx = 1;
									} else if (this.developStep == 2) {
										ideaIdx = 2;
									} else {
										ideaIdx = 0;
									}
									if (!recipeShown) {
										recipeShown = true;
										firstShow = false;
										replaceWith(SubForm.createRecipeForm(ideaIdx, staffList));
									} else {
										IdeaData idea = this.appData.currentProposal.getIdea(ideaIdx);
										if (this.developStep == 1) {
											stateLabels[1] = idea.name;
										} else if (this.developStep == 2) {
											stateLabels[2] = idea.name;
										}
										if (this.develop != null && this.develop.ready) {
											this.develop.ready = false;
											setState(7);
											stateTimer = 20;
										} else {
											setState(14);
										}
									}
								}
							} else {
								setState(14);
							}
						} else if (state == 14) {
							stateTimer++;
							if (stateTimer > 40) {
								stateTimer = 0;
								setState(7);
							}
						} else if (state == 7) {
							resetRound();
						} else if (state == 11) {
							finishDevelop();
						}
					} else {
						updateAlert();
					}
					// The fast-forward button skips the fades; in combat it also snapshots the
					// parameters and sets stateTimer to 60.
					if (canvas.consumeButton(1048576)) {
						fadeAlpha = 0;
						overlayAlpha = 0;
						if (state == 10) {
							for (int idx = 0; idx < paramValues.length; idx++) {
								paramSnapshot[idx] = paramValues[idx];
								syncParams();
							}
							stateTimer = 60;
						} else {
							int same = state;
						}
					}
					tick = (tick + 1) % Integer.MAX_VALUE;
					spinAngle += 7;
					if (spinAngle >= 360) {
						spinAngle -= 360;
					}
					this.appData.effectSprites.sebs[7].nextFrame();
					this.appData.resources.sebs[75].nextFrame();
					this.appData.developSprites.sebs[19].nextFrame();
					this.appData.developSprites.sebs[39].nextFrame();
					for (int idx = 0; idx < bounceOffsets.length; idx++) {
						// Bounce offset is a sine of a phase advancing 25 degrees per frame, with
						// an amplitude of half the remaining timer: 20 frames start at ±10 px and
						// decay to 0.
						bounceOffsets[idx] = (int) (FastMath.sinDegrees(bouncePhase[idx]) * bounceTimers[idx] / 2.0F);
						bounceTimers[idx]--;
						if (bounceTimers[idx] < 0) {
							bounceTimers[idx] = 0;
						}
						bouncePhase[idx] += 25;
					}
					chargeStats[0]++;
					if (chargeStats[0] > 40) {
						chargeStats[0] = 40;
					}
					// Moves the smoothed HP a tenth of the way toward the live value each frame.
					int delta = chargeStats[2] - this.enemy.getHpPercent() * 4096;
					chargeStats[2] -= delta / 10;
					if (coinFrame >= 0) {
						coinFrame++;
						if (coinFrame > this.appData.developSprites.sebs[16].getFrameCount()) {
							coinFrame = -1;
						}
					}
					if (state != 4 && state != 5) {
						shakeX = 0;
						shakeY = 0;
					}
					resources[2]--;
					if (resources[2] < 0) {
						resources[2] = 0;
					}
					resources[1]++;
					if (!notices.isEmpty()) {
						int[] timer = (int[]) notices.elementAt(0)[1];
						timer[0]++;
						if (timer[0] > 40) {
							notices.removeElementAt(0);
						}
					}
					updateEffects();
				}
				return result;
			}
			finished = true;
			result = replaceWith(SubForm.createDevelopMenu(room.floorLevel, 0, true));
		}
		return result;
	}

	public final int getParam(int idx) {
		return paramValues != null ? paramValues[idx] : 0;
	}

	/**
	 * Parameters are capped at 99999. The bar animation restarts from the value currently
	 * displayed, so a second gain during an ease does not jump.
	 */
	public final void addParam(int idx, int value) {
		if (barStates != null) {
			paramValues[idx] += value;
			if (paramValues[idx] > 99999) {
				paramValues[idx] = 99999;
			}
			barStates[idx][1] = barStates[idx][0];
			barStates[idx][2] = 0;
			barStates[idx][3] = value;
			barStates[idx][4] = 40;
		}
	}

	/**
	 * Up to six staff are centred 40 px apart: four staff at width 240 start at 40, so index 2
	 * sits at 120. Larger teams follow staffLayouts: with 8 staff, index 4 is cell 7, giving 40 +
	 * 10 = 50. An index with no cell returns 0.
	 */
	public final int slotPosition(int index) {
		int pos = 0;
		int count = staffList.size();
		if (count <= 6) {
			pos = index * 40 + 0 + (screenWidth / 2 - count * 40 / 2);
		} else {
			int[][] layouts = DevelopForm.staffLayouts;
			count -= 7;
			int[] layout = layouts[count];
			int seen = 0;
			for (int idx = 0; idx < layout.length; idx++) {
				if (layout[idx] == 1) {
					if (seen == index) {
						return idx % 6 * 40 + 0 + idx / 6 * 10;
					}
					seen++;
				}
			}
			Log.debug();
		}
		return pos;
	}

	/**
	 * Queues every staff, not only continuing ones; applyStaffEffect then skips those that cannot
	 * continue.
	 */
	public final void applyFrames(int value, int mode) {
		for (int idx = 0; idx < staffList.size(); idx++) {
			pendingStaff.addElement((Staff) staffList.get(idx));
		}
		applyStaffEffect(value, mode);
	}

	@Override
	public final boolean update() {
		super.update();
		needRedraw = true;
		uiOffset = 3;
		return true;
	}

	/**
	 * All staff share one row y when there are six or fewer; in larger layouts, cells 6..11 are 29
	 * px lower.
	 */
	public final int slotCenter(int index) {
		int pos = 0;
		int count = staffList.size();
		if (count <= 6) {
			int offY = sectionHeights[3] / 2 - 33;
			pos = panelY(3) + offY;
		} else {
			int[][] layouts = DevelopForm.staffLayouts;
			count -= 7;
			int[] layout = layouts[count];
			int seen = 0;
			for (int idx = 0; idx < layout.length; idx++) {
				if (layout[idx] == 1) {
					if (seen == index) {
						return panelY(3) + idx / 6 * 29 - 6;
					}
					seen++;
				}
			}
			Log.debug();
		}
		return pos;
	}

	@Override
	public final boolean handleInput() {
		super.handleInput();
		enemy.release();
		helpers.clear();
		effects.clear();
		if (cachedGraphics != null) {
			cachedGraphics.detachCanvas();
			cachedGraphics = null;
		}
		if (cachedImage != null) {
			cachedImage.dispose();
			cachedImage = null;
		}
		if (boardGraphics != null) {
			boardGraphics.detachCanvas();
			boardGraphics = null;
		}
		if (boardImage != null) {
			boardImage.dispose();
			boardImage = null;
		}
		if (develop != null) {
			develop = null;
		}
		return true;
	}

	/**
	 * Uses the same conditions as a staff seat tap in onTouch.
	 */
	public final int countActiveStaff() {
		int count = 0;
		for (int idx = 0; idx < staffList.size(); idx++) {
			Staff staff = (Staff) staffList.get(idx);
			if (staff.getEnergy() > 0 && staff.canContinue() && !staff.hasFlag(32) && staff.isMaxLevelSatisfied()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Looks staff up by slotId, not by list index; returns null when no staff has that id.
	 */
	public final Staff staffById(int id) {
		int count = staffList.size();
		Staff staff;
		for (int idx = 0; idx < count; idx++) {
			staff = (Staff) staffList.get(idx);
			if (staff.slotId == id) {
				return staff;
			}
		}
		staff = null;
		return staff;
	}

	public final FastVector staffOfKind(int kind) {
		FastVector list = new FastVector<>();
		for (int idx = 0; idx < staffList.size(); idx++) {
			Staff staff = (Staff) staffList.get(idx);
			if (staff.canContinue() && staff.getJobType() == kind) {
				list.add(staff);
			}
		}
		return list;
	}

	public final boolean exitToMenu() {
		appData.saveData();
		appData.player.startProposalMeeting();
		appData.player.startRelease(3);
		// the office becomes the root again, and the development form leaves (its next start loads afresh)
		return formManager.setRootForm(appData.gameForm);
	}

	/**
	 * Starts overtime for every staff meeting the tap conditions and returns how many started; the
	 * sound plays even when none did.
	 */
	public final int harvestStaff() {
		int count = 0;
		for (int idx = 0; idx < staffList.size(); idx++) {
			Staff staff = (Staff) staffList.get(idx);
			if (staff.getEnergy() > 0 && staff.canContinue() && !staff.hasFlag(32) && staff.isMaxLevelSatisfied()) {
				staff.startOvertime();
				count++;
			}
		}
		appData.playSound(16);
		return count;
	}

	public final Staff pickStaff(int kind) {
		FastVector list = staffOfKind(kind);
		return list.isEmpty() ? null : (Staff) list.get(Lib.randomInt(list.size()));
	}

	/**
	 * Switches to the late phase, raises debugCount, resets every staff to stage 2, enters state 7
	 * and saves.
	 */
	public final void advanceToLate() {
		developStep = 4;
		stateTimer = 20;
		setState(7);
		debugCount++;
		for (int idx = 0; idx < staffList.size(); idx++) {
			Staff staff = (Staff) staffList.get(idx);
			staff.progressCounter = 0;
			staff.finishBreak();
			staff.stage = 2;
			staff.isDeveloping = false;
		}
		appData.saveData();
	}

	/**
	 * Starts at 100 and keeps the largest effects[7][0] among type-9 skills whose staff's job ends
	 * at priority 1 after the reversed remapping.
	 */
	public final int getMaxBonus() {
		IdeaData idea = appData.currentProposal.getIdea(0);
		int best = 100;
		for (int idx = 0; idx < staffList.size(); idx++) {
			Staff staff = (Staff) staffList.get(idx);
			SkillData skill = staff.getSkill();
			if (skill.type == 9) {
				int pr = idea.priorityOf(staff.getJobType());
				if (reversed) {
					if (pr == 0) {
						pr = 2;
					} else if (pr == 2) {
						pr = 1;
					}
				}
				if (pr == 1) {
					int val = skill.effects[7][0];
					if (val > best) {
						best = val;
					}
				}
			}
		}
		return best;
	}

	/**
	 * For staff that cannot continue, calls consumeEnergy with percent of their skill value 5,
	 * sets them to stage 3 and shows a burst at their seat.
	 */
	public final void applyRecovery(int percent) {
		for (int idx = 0; idx < staffList.size(); idx++) {
			Staff staff = (Staff) staffList.get(idx);
			if (!staff.canContinue()) {
				staff.consumeEnergy(staff.getSkillValue(5) * percent / 100);
				staff.stage = 3;
				int deskIdx = staff.deskIndex;
				addEffect(1, slotPosition(deskIdx) + 20, slotCenter(deskIdx) + 33, 10);
			}
		}
	}

	/**
	 * Marks every treasure not yet collected for hand-over and sends it to the bottom counter; on
	 * arrival the kind-26 update gives it to the player.
	 */
	public final void collectTreasures() {
		for (int idx = 0; idx < treasures.size(); idx++) {
			Treasure treasure = treasures.get(idx);
			if (treasure.getExtra() != 2) {
				treasure.setExtra(2);
				addEffect(new int[] { 26, treasure.x, treasure.y, 15, panelY(2) + 67 + 9, 0, idx });
			}
		}
	}

	/**
	 * For example, 300 at 50 percent becomes 150, kept within 0..999.
	 */
	public final void scaleResources(int percent) {
		resources[0] = resources[0] * percent / 100;
		resources[0] = AppData.clamp(resources[0], 0, 999);
	}

	/**
	 * For example, rank 2 (match 40..59) with idea level 3 gives 136 * 3 / 100 = 4 plus -3..2
	 * jitter, at least 1, and doubled for premium proposals.
	 */
	public final int calcRollPercent() {
		int value = 0;
		if (enemy.idea != null) {
			int rank = enemy.idea.lookupMatchValue(appData.currentProposal.getIdea(0)) / 20;
			int n = enemy.idea.getLevel();
			value = AppData.max(spacingSteps[rank] * n / 100 + Lib.randomRange(-3, 2), 1);
			if (isPremium()) {
				value = value * 200 / 100;
			}
		}
		return value;
	}

	/**
	 * Restarts the charge window only after 40 frames since the last restart.
	 */
	public final void resetChargeStat() {
		if (chargeStats[0] >= 40) {
			chargeStats[1] = enemy.getHpPercent();
			chargeStats[0] = 0;
		}
	}

	/**
	 * In early steps each parameter's round bonus is scaled by (timeLeft + 100) / 100, so 50 time
	 * left gives 1.5 times the roll. It then rests all staff and enters state 6, where
	 * updateBonusCount pays the bonus out.
	 */
	public final void endRound() {
		if (developStep < 4) {
			IdeaData idea = enemy.idea;
			IdeaData ref = appData.currentProposal.getIdea(0);
			for (int idx = 0; idx < 5; idx++) {
				int gained = idea.rollWithPenalty(idx, ref) * (timeLeft + 100) / 100;
				if (this.paramBonus != null) {
					int[] bonus = this.paramBonus;
					bonus[idx] = gained + bonus[idx];
				}
			}
			idea.addKnowHow(1);
		}
		for (int idx = 0; idx < staffList.size(); idx++) {
			((Staff) staffList.get(idx)).forceRest();
		}
		shakeX = 0;
		shakeY = 0;
		setState(6);
		Log.debug();
	}

	public final void resetStateTimer() {
		stateTimer = 0;
	}

	public final boolean isLowTime() {
		return timeLeft <= 10;
	}

	public final int getTimeLeft() {
		return timeLeft;
	}

	public final int getDevelopStep() {
		return developStep;
	}

	public final Staff pickRandomStaffCopy() {
		return ((Staff) staffList.get(Lib.randomInt(staffList.size()))).copy();
	}

	public final Staff pickRandomStaff() {
		return (Staff) staffList.get(Lib.randomInt(staffList.size()));
	}

	public final Staff pickRandomActive() {
		FastVector list = getActiveStaffList();
		return list.isEmpty() ? null : (Staff) list.get(Lib.randomInt(list.size()));
	}

	public final FastVector getActiveStaffList() {
		FastVector list = new FastVector<>();
		for (int idx = 0; idx < staffList.size(); idx++) {
			Staff staff = (Staff) staffList.get(idx);
			if (staff.canContinue()) {
				list.add(staff);
			}
		}
		return list;
	}

	public final int[] getStaffDataIds() {
		int[] ids = new int[staffList.size()];
		for (int idx = 0; idx < ids.length; idx++) {
			ids[idx] = ((Staff) staffList.get(idx)).staffData.dataId;
		}
		return ids;
	}

	/**
	 * Steps 0, 1 and 2..3 use ideas 0, 1 and 2; the late phase (4 and up) returns null.
	 */
	public final IdeaData getSelectedIdea() {
		IdeaData idea = null;
		if (developStep == 0) {
			idea = appData.currentProposal.getIdea(0);
		} else if (developStep == 1) {
			idea = appData.currentProposal.getIdea(1);
		} else if (developStep == 2 || developStep == 3) {
			idea = appData.currentProposal.getIdea(2);
		}
		return idea;
	}

	public final void resetBoard() {
		// Refills energy for every staff that can continue.
		applyFrames(-1, 1);
	}

}

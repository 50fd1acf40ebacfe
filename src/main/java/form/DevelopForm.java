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

	public static final String[] statNames = { "沉迷度", "冲击", "操作性", "社交", "持久力" };

	static final int[][] rankThresholds = { { 0, 0 }, { 100, 200 }, { 250, 500 }, { 600, 1200 }, { 2000, 4500 },
			{ 5000, 9500 }, };

	static final int[] rateByState = { 100, 50, 105, 110 };

	static final String[] comboHints = { "", "没有程序员! 能力减半…", "全职业聚集! 能力+5%", "出色的成员! 能力+10%", };

	static final int[][] matchRanges = { { 10, 40 }, { 40, 60 }, { 50, 80 }, { 75, 100 }, { 90, 115 }, { 120, 150 },
			{ 240, 280 }, };

	static final int[] phaseDurations = { 15, 5, 10, 20 };
	static final int[] levelBreakpoints = { 0, 80, 250, 400, 650, 1000, 3500 };

	static final int[] treasureChances = { 20, 38, 70, -1, 10, 13, 20, 20, 38, 18 };
	static final int[] outcomeOrder = { 9, 0, 1, 2, 8, 7, 5, 6, 4, 3 };

	static final int[] spacingSteps = { 160, 148, 136, 124, 112, 100, 88 };
	static final int[] rateTiers = { 6, 1, 3 };

	static final int[][] slotOffsets = { { 0, 1, 2, 3, 4 }, { 0, 2, 4 }, { 0, 1, 4 }, { 0, 1, 3 }, { 0, 3, 4 }, };
	static final int[][] hitWeights = { { 30, 30, 30, 10, 5 }, { 100, 0, 70, 0, 10 }, { 50, 100, 0, 0, 10 },
			{ 70, 50, 0, 20, 0 }, { 20, 0, 0, 100, 50 }, };

	static final int[] stageBackgroundIds = { 12, 13, 14, 14, 27, 27 };

	static final int[] bgColors = { Graphics.a(255, 246, 197), Graphics.a(255, 234, 210), Graphics.a(224, 208, 249),
			Graphics.a(224, 208, 249), Graphics.a(240, 184, 142), Graphics.a(240, 184, 142), };

	static final int[] panelSprites = { 12, 107, 27 };
	public static int screenWidth = 240;
	public static int screenHeight = 240;
	/** section heights for the 5 vertical zones. */
	static final int[] sectionHeights = { 30, 61, 88, 67, 20 };

	/** staff formation layouts (6 columns). */
	static final int[][] staffLayouts = { { 0, 1, 1, 1, 1, 0, 0, 1, 1, 1, 0, 0 }, { 0, 1, 1, 1, 1, 0, 0, 1, 1, 1, 1, 0 },
			{ 0, 1, 1, 1, 1, 0, 1, 1, 1, 1, 1, 0 }, { 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0 }, { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 }, };

	static final int[][] glowColors = { { Graphics.a(0, 238, 91), Graphics.a(175, 255, 186) },
			{ Graphics.a(163, 249, 196), Graphics.a(224, 255, 232) }, };

	// ============ Static fields ============
	static Vector<Staff> pendingStaff = new Vector<>();

	// ============ Instance fields ============
	private int[] skillCounts;
	private int[] gainedParams;
	private Room room;
	private FastVector staffList;
	private int timeLeft;
	private int tick;
	private int stateTimer;
	private int subTimer;
	private int dropRate;
	private int shakeX;
	private int shakeY;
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
	private int[] chargeStats;
	private int coinFrame;
	private FastVector treasureRecords;
	private int[] waitPhase;
	private boolean recipeShown;
	private int selectedSlot;
	private SubForm pendingSub;
	private boolean bossSpawned;
	private boolean hardMode;
	private Image boardImage;
	private Graphics boardGraphics;
	private SubForm popup;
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
	public int[][] barStates;
	public int[] resources;
	/** Effect records; index 0 of each record is the effect type. */
	public FastVector effects;
	public boolean instantCollect;
	public boolean reversed;
	public int[][] skillBonus;
	public Vector<SkillData> activeSkills;
	public boolean firstShow;
	public int uiOffset;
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

	public DevelopForm() {
		super(11);
		appData = AppData.g();
		canvas = Canvas.a();
		formManager = FormManager.a();
		dataManager = DataManager.b();
		develop = null;
	}

	/**
	 * Acting is allowed only in state 3, or in a state outside 0..14 such as the -1 a fresh load
	 * sets. The enemy must also report e() and at least one staff member must be active. Every
	 * other state is excluded by name.
	 */
	private boolean canAct() {
		return state != 0 && state != 2 && state != 4 && state != 5 && state != 1 && state != 10 && state != 11
				&& state != 8 && state != 7 && state != 12 && state != 6 && state != 9 && state != 13
				&& state != 14 && enemy.e() && !allStaffIdle();
	}

	private void nextStepAdvance() {
		developStep++;
	}

	private void updateDevelop() {
		if (subState == 0) {
			stateTimer++;
			if (stateTimer > 40) {
				for (int idx = 0; idx < staffList.f(); idx++) {
					((Staff) staffList.a(idx)).d();
				}
				IdeaData idea = enemy.b;
				if (idea != null && idea.c == 0 && !idea.v) {
					rewardPlayer(false, 3);
				}
				if (!isLateStage() && firstShow) {
					rewardPlayer(false, 2);
					int level = idea.n();
					// The gain grows with the square of the idea level: level 3 gives 3 * 3 * 5 +
					// 2 = 47.
					pendingGain = idea.n() * level * 5 + 2;
					dropRate = 0;
					subState = 1;
				} else {
					setState(3);
				}
			}
		} else if (subState == 1) {
			dropRate++;
			if (dropRate <= 20) {
				int value = Graph.a(0, pendingGain, 20, dropRate, 0);
				appData.bz.t(value - lastGain);
				lastGain = value;
			} else {
				setState(3);
			}
		}
	}

	private void finishDevelop() {
		boolean flag = false;
		// First call: a popup is shown when no debug run has happened and resources[0] is above 0.
		// The next call, with the popup still set, finishes the run.
		if (popup == null && debugCount == 0 && resources[0] > 0) {
			popup = SubForm.a("有错误进行反错误", isLateStage());
			a(popup);
		} else {
			popup = null;
			appData.bI = new int[5];
			for (int idx = 0; idx < appData.bI.length; idx++) {
				appData.bI[idx] = paramValues[idx];
			}
			appData.s();
			java.lang.System.arraycopy(paramValues, 0, appData.bJ.p, 0, paramValues.length);
			appData.bJ.b.e++;
			for (int idx = 0; idx < staffList.f(); idx++) {
				((Staff) staffList.a(idx)).i();
			}
			appData.bz.af();
			finished = true;
			int level = appData.bx.b[20] + 1;
			String text = b(debugCount <= 1 ? "第<0>作 <1>\n开发完了!" : "第<0>作 <1>\n反错误完了!",
					level + "\t" + appData.bJ.b(1));
			a(SubForm.a(room, resources[0], debugCount > 1 ? true : flag, text));
		}
	}

	private void resetRound() {
		stateTimer++;
		if (stateTimer > 20) {
			dropRate = 0;
			timeLeft = 100;
			fadeAlpha = 255;
			overlayAlpha = 255;
			enemy.a();
			chargeStats[1] = enemy.d();
			recipeShown = false;
			for (int idx = 0; idx < spawnFlags.length; idx++) {
				spawnFlags[idx] = false;
			}
			for (int idx = 0; idx < staffList.f(); idx++) {
				Staff staff = (Staff) staffList.a(idx);
				if (!staff.m()) {
					staff.n(1);
				}
			}
			bossSpawned = false;
			treasures.d();
			this.instantCollect = false;
			bonusRateLocal = 0;
			reversed = false;
			HelperData[] helperArr = dataManager.z;
			for (int idx = 0; idx < helperArr.length; idx++) {
				helperArr[idx].r = false;
			}
			activeSkills.removeAllElements();
			pendingGain = 0;
			lastGain = 0;
			if (isPremium() && appData.bJ.E == 0) {
				dropRateLocal = 50;
			} else {
				updateDropRate();
			}
			subState = 0;
			setState(2);
		}
	}

	private void updateDropRate() {
		if (developStep != 1 && developStep != 2) {
			dropRateLocal = 20;
		} else {
			// The rank divides the match score by 20; ranks 4, 5 and 6 or above raise the base
			// drop chance from 20 to 28, 36 and 48. Only steps 1 and 2 use the match score.
			int rank = SubForm.a(appData.bJ.c(0), enemy.b) / 20;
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
			int flag = timeLeft <= 0 && enemy.c() > 0 ? 1 : 0;
			if (stateTimer > 40 || flag != 0) {
				stateTimer = 0;
				attackTimer = 0;
				nextStepAdvance();
				if (developStep == 3) {
					for (int idx = 0; idx < staffList.f(); idx++) {
						Staff staff = (Staff) staffList.a(idx);
						staff.u = 0;
						staff.S = 0;
						staff.p = 0;
						staff.e(1);
						staff.Q = 0;
						staff.k();
						staff.e();
						staff.R = 8;
					}
					setState(11);
				} else if (developStep == 5) {
					for (int idx = 0; idx < staffList.f(); idx++) {
						Staff staff = (Staff) staffList.a(idx);
						staff.u = 0;
						staff.S = 0;
						staff.p = 0;
						staff.e(1);
						staff.Q = 0;
						staff.k();
						staff.e();
						staff.R = 8;
					}
					setState(11);
				} else {
					setState(13);
				}
			}
		}
		stateTimer++;
	}

	private void drawTreasures(Graphics graphics, int y) {
		for (int idx = treasures.f() - 1; idx >= 0; idx--) {
			Treasure treasure = treasures.a(idx);
			if (treasure.d() == 1) {
				treasure.a(graphics, treasure.a, y + 10);
				treasure.b = y + 10;
			}
		}
	}

	private void drawGauge(Graphics graphics, int x, int y, int width, int value, int previous) {
		int[][] frames = appData.bf.b[6].c(0);
		Image[] images = appData.bf.a;
		for (int idx = 0; idx < frames.length; idx++) {
			int[] frame = frames[idx];
			if (frame[1] != -1) {
				if (idx == 0) {
					int inner = width - 2;
					graphics.a(images[frame[1]], frame[6] + x, frame[7] + y, frame[2], frame[3], 1, frame[5]);
					graphics.a(images[frame[1]], frame[6] + x + 1, frame[7] + y, inner, frame[5], frame[2] + 1, frame[3],
							1, frame[5]);
					graphics.a(images[frame[1]], frame[6] + x + 1 + inner, frame[7] + y, frame[2] + 1 + frame[4] - 2,
							frame[3], 1, frame[5]);
				}
				if (idx == 1 && previous > 0) {
					// The fill bar is scaled to the inner width: width 86 and value 50 give 84 *
					// 50 / 100 = 42 px. A positive value always draws at least 1 px.
					int fill = (width - 2) * previous / 100;
					graphics.a(images[frame[1]], frame[6] + x, frame[7] + y, fill, frame[5], frame[2], frame[3], 1,
							frame[5]);
				}
				if (idx == 2 && value > 0) {
					int fill = (width - 2) * value / 100;
					if (value > 0 && fill <= 0) {
						fill = 1;
					}
					graphics.a(images[frame[1]], frame[6] + x, frame[7] + y, fill, frame[5], frame[2], frame[3], 1,
							frame[5]);
				}
			}
		}
	}

	private void drawStaff(Graphics graphics, Staff staff, int x, int y, int index) {
		int offsetY;
		if (!staff.m()) {
			offsetY = 10;
		} else {
			offsetY = 0;
		}
		int baseY = y + offsetY;
		this.appData.bf.b(graphics, x + 20, baseY + 25, 27, 2);
		if (!staff.m()) {
			graphics.d(0, 128, 255);
		}
		ObjChip chip = room.b(staff.B);
		if (chip != null) {
			FurnitureData furniture = chip.d;
			this.appData.a(graphics, x - 7, baseY + 25, this.appData.aX.b[furniture.f], this.appData.aX.a[furniture.h],
					1);
		}
		drawChipOverlay(graphics, staff, x, baseY, 1);
		if (staff.k(32)) {
			this.appData.bf.a(graphics, x + 13 + (int) staff.i, baseY + 33 + (int) staff.j + 3, 19);
		} else {
			Staff.b(graphics, (int) staff.i + (x + 13), (int) staff.j + (baseY + 33), staff.n(), 100, staff.c.o,
					staff.p);
			if (staff.m() && staff.M()) {
				AppData.e(graphics, 1, 192, 63);
				staff.d(graphics, x + 13 + (int) staff.i, baseY + 33 + (int) staff.j);
				AppData.b(graphics);
			}
		}
		if (staff.R != 0) {
			drawChipOverlay(graphics, staff, x, baseY, 2);
		}
		if (!staff.m()) {
			graphics.m();
		}
		if (!staff.k(32) && staff.m()) {
			int barColor = staff.X ? Graphics.a(255, 0, 0) : Graphics.a(255, 255, 0);
			int barX = x + 20 - 8 + 22;
			int barY = baseY + 37 - 9 - 13 + 10;
			int percent = staff.Q * 100 / 100;
			graphics.c(60, 60, 60);
			graphics.h(barX, barY, 4.0F, 12.0F);
			graphics.c(43, 15, 9);
			graphics.i(barX + 1, barY + 1, 2.0F, 10.0F);
			// The 10 px bar uses Q as a percent, capped at 10 px and at least 1 px when Q is
			// positive.
			int fillH = percent * 10 / 100;
			if (fillH > 10) {
				fillH = 10;
			}
			if (percent > 0 && fillH <= 0) {
				fillH = 1;
			}
			graphics.a(barColor);
			graphics.i(barX + 1, barY + 12 - 1 - fillH, 2.0F, fillH);
		}
		if (developStep < 4 && staff.m()) {
			AppData.k(graphics, x + 20 - 8, baseY + 34, staff.G);
		}
		if (staff.m()) {
			int width = AppData.d(staff.f(5) / 50 + 10, 16);
			int color;
			if (staff.L() < 30) {
				if (tick / 10 % 2 == 0) {
					color = Graphics.a(255, 0, 0);
				} else {
					color = Graphics.a(160, 0, 0);
				}
			} else {
				color = Graphics.a(38, 235, 235);
			}
			AppData.b(graphics, x + 20 - width / 2, baseY + 37, width, staff.L(), color, color);
		}
		if (state == 2 && staff.m() && this.enemy.b != null) {
			int priority = this.enemy.b.d(staff.ab());
			if (this.reversed) {
				if (priority == 0) {
					priority = 2;
				} else if (priority == 2) {
					priority = 1;
				}
			}
			if (priority == 1) {
				this.appData.bf.a(graphics, x + 20, baseY + 3 + tick / 5 % 2, 25, 0);
			} else if (priority == 0) {
				this.appData.bf.a(graphics, x + 20, baseY + 25 - tick / 5 % 2, 25, 1);
			}
		}
		if (state == 2) {
			if (developStep == 0) {
				SkillData skill = staff.am();
				if (skill.c == 0 && skill.b() && skill.c(4)) {
					this.appData.bf.b(graphics, x + 20, baseY + 33 - tick / 5 % 2, 41, 0, 2);
				}
				if (skill.b == 2) {
					this.appData.bf.b(graphics, x + 20, baseY + 44 - tick / 5 % 2, 41, 6, 2);
				}
			} else if (developStep == 4 && staff.am().b == 11) {
				this.appData.bf.b(graphics, x + 20, baseY + 42 - tick / 5 % 2, 41, 7, 2);
			}
		}
		if (staff.T >= 0) {
			this.appData.bf.a(graphics, x + 20, baseY + 9, 17, staff.T);
		}
		if (!staff.m()) {
			this.appData.ba.a(graphics, x + 20, baseY - 3 + offsetY, 19);
			this.appData.aZ.a(graphics, x + 20 + 1, baseY - 21 + offsetY, 123);
		}
		if (staff.m() && this.enemy.b != null
				&& (state == 3 || state == 4 || state == 2 || state == 5 || state == 6)) {
			int priority = this.enemy.b.d(staff.ab());
			if (this.reversed) {
				if (priority == 0) {
					priority = 2;
				} else if (priority == 2) {
					priority = 1;
				}
			}
			if (priority == 1) {
				this.appData.bf.b(graphics, x + 8, baseY + 14, 38, 1, 34);
			} else if (priority == 0) {
				this.appData.bf.b(graphics, x + 8, baseY + 14, 38, 0, 34);
			}
		}
		int gain = staff.g() * staff.Q / 100;
		if (staff.m() && gain > 0 && !staff.k(32) && staff.Q < 100) {
			if (staff.X) {
				this.appData.bf.a(graphics, x + 20 - 7, baseY + 0 + (int) (FastMath.c(tick * 120 % 360) * 2.0F), 23,
						0);
				AppData.c(graphics, gain, 46, x + 20, baseY + 6 + Graph.a(100, 0, 100, staff.Q, 80), 2, 1);
			} else if (staff.Q >= 80) {
				int rank = isLateStage() ? 5 : staff.r();
				this.appData.aZ.a(graphics, x + 20, baseY + 0 + (int) (FastMath.c(tick * 120 % 360) * 2.0F), 79,
						rank);
				AppData.c(graphics, gain, 46, x + 20, baseY + 6 + Graph.a(100, 0, 100, staff.Q, 80), 2, 1);
			}
		}
		if (staff.m() && staff.k(32)) {
			this.appData.aZ.a(graphics, x + 20, baseY - 5, 75);
		}
		if (state == 1 && (staff.R == 1 || staff.R == 2 || staff.R == 5) || state == 2 && developStep == 0) {
			int bob = tick / 10 % 2;
			int labelW = AppData.a((long) staff.d, 12) + 16;
			this.appData.aZ.a(graphics, x + 20 - labelW / 2, baseY + 7 - 15 + bob, 192);
			AppData.a(graphics, (long) staff.d, 12, labelW / 2 + (x + 20), baseY + 7 - 15 + bob, 4);
		}
		if (timeLeft > 0 && canAct() && staff.m() && staff.aa() && !staff.k(32)) {
			int scale = display.j();
			TouchComponent component = GameView.a(graphics, 10, ((screenWidth - 240) / 2 + x + 2) * scale / 100,
					(baseY + 10) * scale / 100, scale * 35 / 100, scale * 35 / 100, 0x20000 | index,
					TouchOption.a(16).a(0, 0, 0, 0));
			if (component != null && GameView.a(component.b())) {
				if (staff.am().b()) {
					this.appData.bf.b(graphics, x + 20, baseY + 31, 39, 2);
				} else {
					this.appData.bf.b(graphics, x + 20, baseY + 25, 41, 1, 34);
				}
			}
		}
	}

	private void updateCombat() {
		fadeAlpha -= 10;
		if (fadeAlpha < 0) {
			fadeAlpha = 0;
		}
		overlayAlpha -= 20;
		if (overlayAlpha < 0) {
			overlayAlpha = 0;
		}
		// Results are processed only once both fades reach 0: 26 frames from 255 at 10 per frame,
		// and 13 frames at 20.
		if (fadeAlpha <= 0 && overlayAlpha <= 0) {
			if (timeLeft <= 0 && enemy.c() > 0) {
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
			subTimer = (subTimer + 1) % Integer.MAX_VALUE;
			int flagB;
			// A defeated enemy still waits for every type-25 effect to finish before the round can
			// close.
			if ((enemy.c() <= 0 ? 1 : 0) != 0) {
				int scan = 0;
				while (true) {
					if (scan >= effects.f()) {
						flagB = 1;
						break;
					}
					if (((int[]) effects.a(scan))[0] == 25) {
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
				// Paying value - lastGain each frame means the total paid always ends at the last
				// value, whatever curve Graph.a follows.
				int value = Graph.a(0, pendingGain, 20, dropRate, 0);
				appData.bz.t(value - lastGain);
				lastGain = value;
				flagC = 0;
			} else {
				flagC = 1;
			}
			// Closes only when the timer is at 40, the effects are finished and the 20-frame gain
			// payout has run, plus 5 more frames.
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
					if (enemy.c() <= 0) {
						IdeaData idea = enemy.b;
						if (idea != null && !idea.v) {
							idea.v = true;
							idea.b(5);
						}
						// Finishing with 10 or less time left gives an extra treasure wave when
						// AppData.c(101) returns 50 or less.
						if (timeLeft <= 10 && AppData.c(101) <= 50) {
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
						for (int idx = 0; idx < treasures.f(); idx++) {
							Treasure treasure = treasures.a(idx);
							addEffect(1, treasure.a - 20, treasure.b - 20, 5);
						}
						treasures.d();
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

	private void updateWait() {
		if (waitPhase[0] == 0) {
			for (int idx = 0; idx < effects.f(); idx++) {
				int kind = ((int[]) effects.a(idx))[0];
				// Waits while any in-flight icon (types 11, 16 and 28) remains, so parameters
				// settle before the next phase.
				if (kind == 11 || kind == 16 || kind == 28) {
					return;
				}
			}
			stateTimer++;
			if (stateTimer > 0) {
				stateTimer = 0;
				if (timeLeft <= 0 && enemy.c() > 0) {
					enemy.h();
					if (!isLateStage()) {
						for (int idx = 0; idx < treasures.f(); idx++) {
							Treasure treasure = treasures.a(idx);
							addEffect(1, treasure.a - 20, treasure.b - 20, 5);
						}
						treasures.d();
					}
					// A timeout with the enemy still alive keeps only a quarter of the pending
					// gain, then waits 40 frames before state 9.
					pendingGain /= 4;
					waitPhase[0] = 1;
					return;
				}
				if (enemy.b != null && enemy.b.c == 0 && !enemy.b.v && enemy.f()) {
					treasureIndex = 0;
					for (int idx = 0; idx < 4; idx++) {
						int offset = panelY(2) + 20;
						pendingEffects.a(new int[] { 25, idx * 50 + 240, idx * 50 + 20, offset, 32, 0, 0, idx });
					}
				} else if (!enemy.e()) {
					treasureIndex = 0;
					for (int idx = 0; idx < 3; idx++) {
						int offset = panelY(2) + 20;
						pendingEffects.a(new int[] { 25, idx * 50 + 240, idx * 50 + 45, offset, 32, 0, 0, idx + 1 });
					}
				}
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

	private void updateBonusCount() {
		int flag = 1;
		for (int idx = 0; idx < paramValues.length; idx++) {
			int bonus = paramBonus[idx];
			FastVector list = new FastVector<>();
			// Breaks each bonus into power-of-ten chunks of RalrarexMath.a(10, digit - 1), largest
			// first, and sends one icon per chunk.
			for (int digit = AppData.i((long) bonus); digit > 0; digit--) {
				for (int rep = 0; rep < AppData.e(bonus, digit); rep++) {
					list.a(new Integer(RalrarexMath.a(10, digit - 1)));
				}
			}
			int[] counts = new int[list.f()];
			for (int idx2 = 0; idx2 < counts.length; idx2++) {
				counts[idx2] = (Integer) list.a(idx2);
			}
			int pos = skillCounts[idx];
			if (pos < counts.length) {
				int width = AppData.i((long) counts[pos]);
				// A larger chunk waits longer: a 3-digit chunk fires every 6 frames.
				if (stateTimer % (width * 2) == 0) {
					addAttackEffect(screenWidth / 2, boardY(), 59, idx, -1, slotX(idx) + 7 + 9,
							slotY(idx, panelY(1)) + 7, -5, AppData.d(counts[skillCounts[idx]] * 10, 200),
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
		// Goes to state 8 only after every slot has sent all its chunks.
		if (flag != 0) {
			stateTimer = 0;
			for (int idx = 0; idx < skillCounts.length; idx++) {
				skillCounts[idx] = 0;
			}
			setState(8);
		}
	}

	private void updateAlert() {
		if (state == 5) {
			if (stateTimer > 20) {
				shakeX = AppData.c(21) - 10;
				shakeY = AppData.c(21) - 10;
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
			// Restores the state saved by setRunning, except for staff in state 7 or with K() of 0
			// or less.
			for (int idx = 0; idx < staffList.f(); idx++) {
				Staff staff = (Staff) staffList.a(idx);
				if (staff.R != 7 && staff.K() > 0) {
					String label = "员工： " + staff.x();
					Log.a();
					String label2 = "staff.developState_ = " + Staff.a[staff.R];
					Log.a();
					String label3 = "staff.developStateBackup_ = " + Staff.a[staff.V];
					Log.a();
					staff.R = staff.V;
				}
			}
		}
	}

	private void updateWaitStaff() {
		int steps = canvas.a(1048576) ? 4 : 1;
		int allIdle = 1;
		for (int step = 0; step < steps; step++) {
			for (int idx = 0; idx < staffList.f(); idx++) {
				Staff staff = (Staff) staffList.a(idx);
				staff.b();
				if (staff.R != 3) {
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

	private void updateIntro() {
		int idx = 0;
		// The speed lets every scanline travel the screen width plus 80 within the phase: at 240
		// px and 15 frames that is 21 px per frame.
		int step = (display.u() + 80) / phaseDurations[subState];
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
			if (!DataManager.b().d[84].c()) {
				DataManager.b().d[85].c();
			}
		}
		phaseFrame++;
	}

	private void syncParams() {
		for (int idx = 0; idx < paramValues.length; idx++) {
			appData.bJ.d[idx] = levelOf(paramValues[idx]);
		}
	}

	private int calcTreasureSpacing() {
		int count = 0;
		int total = treasureRecords.f();
		int rowH = 4;
		if (total > 8) {
			// Up to 8 records use a 29-pixel pitch (4 + 25). A ninth record drops rowH to -6,
			// giving 19. Treasures already in state 2 are not counted.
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
		for (; count < treasures.f(); count++) {
			if (treasures.a(count).d() != 2) {
				used++;
			}
		}
		return slotH * used + 0;
	}

	private boolean allStaffIdle() {
		boolean result = false;
		for (int idx = 0; idx < staffList.f(); idx++) {
			if (((Staff) staffList.a(idx)).m()) {
				return result;
			}
		}
		result = true;
		return result;
	}

	private void updateEffects() {
		if (effects != null) {
			for (int idx = 0; idx < effects.f(); idx++) {
				int[] eff = (int[]) effects.a(idx);
				if (eff[0] == 1) {
					eff[4]++;
					int duration = appData.bb.b[eff[3]].d();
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
					if (eff[5] >= appData.bf.b[eff[7]].d()) {
						removeEffect(idx);
					}
				} else if (eff[0] == 11) {
					if (eff[9] == 0) {
						eff[2] += eff[4];
						// Launch phase: vertical speed grows by 4096 per frame for four frames,
						// until it reaches 16384. The flight direction is then fixed as a unit
						// vector toward the target.
						eff[4] += 4096;
						if (eff[4] >= 16384) {
							int dx = eff[5] - eff[1];
							int dy = eff[6] - eff[2];
							float dist = FastMath.d(dx / 4096.0F * dx / 4096.0F + dy / 4096.0F * dy / 4096.0F);
							eff[3] = (int) (dx * 1.0F / dist);
							eff[4] = (int) (dy * 1.0F / dist);
							eff[9] = 1;
						}
					} else if (eff[9] == 1) {
						eff[10]++;
						eff[1] += eff[3] * eff[10];
						eff[2] += eff[4] * eff[10];
						int dx = eff[5] - eff[1];
						int dy = eff[6] - eff[2];
						// dx * (dx / 4096) keeps the product inside int range for on-screen
						// distances. The hit triggers once the remaining distance is under the
						// current step length eff[10].
						if (dx * (dx / 4096) + dy * (dy / 4096) <= eff[10] * eff[10] * 4096) {
							if (eff[12] != 0) {
								appData.a(2, eff[1] / 4096, eff[2] / 4096, 0, 11);
								Staff staff = staffById(eff[11]);
								// boostRate sets bonusRateLocal to 50, which halves incoming
								// damage. 80 becomes 40.
								int dmg = (100 - bonusRateLocal) * eff[8] / 100;
								if (staff.M() && staff.H == 1) {
									dmg = AppData.c(dmg * (100 - staff.am().g[2]) / 100, 0);
								}
								int baseX = slotPosition(staff.Y) + 20 - 2;
								int baseY = slotCenter(staff.Y) + 45;
								addEffect(20, baseX + 2, baseY - 5 - 7, 13);
								int targetOffset = -1;
								int finalDmg;
								// Neighbours are looked up by staff id (id - 1, id, id + 1), not
								// by board position. The first type-6 skill whose 30% roll
								// succeeds cuts the damage by f[4][0] percent and ends the search.
								while (true) {
									if (targetOffset > 1) {
										finalDmg = dmg;
										break;
									}
									Staff neighbor = staffById(eff[11] + targetOffset);
									if (neighbor != null && neighbor.m()) {
										SkillData skill = neighbor.am();
										if (skill.b == 6) {
											int reduce = skill.f[4][0];
											if (Lib.a(100) < 30) {
												int reduced = dmg - dmg * reduce / 100;
												if (reduced < 0) {
													reduced = 0;
												}
												addEffect(new int[] { 29, slotPosition(neighbor.Y) + 20,
														slotCenter(neighbor.Y) + 42, 41, 0, 3 });
												finalDmg = reduced;
												break;
											}
										}
									}
									targetOffset++;
								}
								if (finalDmg > 0) {
									int numW = appData.aZ.b[45].a(0, 0)[4] * AppData.i((long) finalDmg);
									addEffect(new int[] { 15, baseX + 3 - numW / 2, baseY - 5 - 10, 78, 0, finalDmg, 0,
											-4, 0, AppData.i((long) finalDmg) });
								} else {
									addEffect(1, baseX + 2, baseY - 7 - 5, 11);
								}
								int attackerId = eff[11];
								int skillIdx = eff[13];
								if (enemy.c() > 0) {
									EnemySkillData enemySkill = DataManager.b().u[skillIdx];
									for (int idx2 = 0; idx2 < staffList.f(); idx2++) {
										Staff other = (Staff) staffList.a(idx2);
										if (other.b == attackerId) {
											other.c(finalDmg);
											other.a(enemySkill);
											break;
										}
									}
									appData.g(23);
								}
							} else {
								Staff staff = staffById(eff[11]);
								int priority;
								if (isLateStage()) {
									priority = 2;
								} else {
									priority = enemy.b.d(staff.ab());
								}
								// Reversal remaps priority 0 to 2 and 2 to 1, and leaves 1
								// unchanged. The same mapping appears in drawStaff and getMaxBonus
								// and must stay identical in all of them.
								if (reversed) {
									if (priority == 0) {
										priority = 2;
									} else if (priority == 2) {
										priority = 1;
									}
								}
								int rawDmg = eff[8];
								int dealt = enemy.b(rawDmg, priority);
								// A killing blow shows as zero damage unless the attacker's skill
								// type is 12. In that case a badge is shown over that staff member
								// instead.
								if (enemy.c() <= 0) {
									int flag = 0;
									Staff special = null;
									if (staff.am().b == 12) {
										flag = 1;
										special = staff;
									}
									if (flag != 0) {
										addEffect(new int[] { 29, slotPosition(special.Y) + 20,
												slotCenter(special.Y) + 42, 41, 0, 5 });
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
										int pr = enemy.b.d(staff.ab());
										soundId = pr == 0 ? 183 : pr == 1 ? 185 : 184;
									}
								} else {
									addEffect(1, screenWidth / 2, boardY(), 11);
								}
								int attackerId = eff[11];
								if (developStep < 4) {
									// The score gain is a tenth of the damage dealt, but never
									// more than the enemy has left. Dealing 150 to an enemy with 8
									// left adds 8.
									int gainStep = dealt / 10;
									if (gainStep > enemy.c()) {
										gainStep = enemy.c();
									}
									pendingGain = gainStep + pendingGain;
									enemy.a(dealt);
									Staff staff1 = staffById(attackerId);
									int spread = dealt / AppData.a(4, 10);
									// The squared term grows fast: dealt 100 gives (5 * 5) / 2 =
									// 12, and dealt 400 gives 200. It is passed through AppData.d
									// with 300.
									int bonusAmt = AppData.d(dealt / 20 * (dealt / 20) / 2, 300) + spread;
									if (bonusAmt > 0) {
										int jobType = staff1.ab();
										int[] offsets = slotOffsets[jobType];
										int pick = offsets[AppData.c(offsets.length)];
										int cx = screenWidth / 2;
										int cy = boardY();
										int angle = Lib.a(360);
										int radius;
										if (dealt < 100) {
											radius = 35;
										} else {
											radius = 40;
										}
										int targetX = (int) (screenWidth / 2 + FastMath.b(angle) * radius);
										float centerY = boardY();
										addEffect(new int[] { 28, dealt, soundId, cx, cy, targetX,
												(int) (radius * FastMath.c(angle) + centerY), cx, cy, 0, 100, pick,
												attackerId, bonusAmt, jobType });
										SkillData skill = staff1.am();
										if (skill.b == 0 && skill.f[0][pick] != 100) {
											addEffect(new int[] { 29, slotPosition(staff1.Y) + 20,
													slotCenter(staff1.Y) + 42, 41, 0, 2 });
										}
									} else {
										Log.a();
									}
									int pr = enemy.b.d(staff1.ab());
									int rate = Graph.a(9, 4, 100, staff1.y().h, 0);
									// rateTiers is indexed by priority 0..2, so a priority-0 job
									// gets six times the chance of a priority-1 job.
									if (AppData.c(100) < rateTiers[pr] * rate) {
										addAttackEffect(screenWidth / 2, boardY(), 23, 0, -2, 36,
												panelY(2) + 12 + 24, -5, 0, 0, calcRollPercent(), 0);
									}
								} else if (enemy.e()) {
									// In the late stage, hits drain resources[0], which never goes
									// below 0. Most hits pay coins: each point of damage counts
									// with a 68% chance, and at least 1 coin is shown.
									enemy.a(dealt);
									this.resources[0] -= dealt;
									if (this.resources[0] < 0) {
										this.resources[0] = 0;
									}
									if (AppData.c(101) <= 95) {
										int hits = 0;
										for (int idx2 = 0; idx2 < dealt; idx2++) {
											hits += Lib.a(100) < 68 ? 1 : 0;
										}
										int shown = hits <= 0 ? 1 : hits;
										addEffect(new int[] { 24, 0, 0, 4, 0, screenWidth / 2, boardY(), 157,
												panelY(2) + 13 + 14, shown });
									} else {
										rollTreasure(true);
									}
								}
								appData.g(22);
							}
							removeEffect(idx);
						}
						if (eff[7] % 3 == 0) {
							addEffect(new int[] { 12, eff[1], eff[2],
									(int) (eff[3] / 1.1F + (AppData.c(2) - 1) * 4096),
									(int) (eff[4] / 1.1F + (AppData.c(2) - 1) * 4096), 0 });
						}
					}
					eff[7]++;
				} else if (eff[0] == 12) {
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
					int duration = appData.bf.b[eff[3]].d();
					if (eff[4] >= duration) {
						removeEffect(idx);
					}
				} else if (eff[0] == 14) {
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
					eff[6] += eff[7];
					if (eff[6] >= 0) {
						eff[6] = 0;
						eff[4]++;
						if (eff[4] > 15) {
							removeEffect(idx);
						}
					}
					eff[7] += 2;
					// Each digit effect spawns the next lower digit once its bounce speed reaches
					// -1. Effect 15 needs eff[8] set so that this happens only once.
					if (eff[8] == 0 && eff[7] >= -1) {
						int startY = eff[5];
						if (eff[9] > 1) {
							int[] frame = appData.aZ.b[eff[3]].a(0, 0);
							int shiftX = eff[3] == 46 ? -1 : 0;
							addEffect(new int[] { 15, shiftX + (frame[4] + eff[1]), eff[2], eff[3], 0, startY, 0, -4, 0,
									eff[9] - 1 });
						}
						eff[8] = 1;
					}
				} else if (eff[0] == 16) {
					if (eff[11] == 0) {
						int dx = eff[8] - eff[1];
						int dy = eff[9] - eff[2];
						float dist = FastMath.d(dx / 4096.0F * dx / 4096.0F + dy / 4096.0F * dy / 4096.0F);
						eff[6] = (int) (dx / dist);
						eff[7] = (int) (dy / dist);
					}
					// Speed grows by 1 on every other frame. A negative starting speed such as -5
					// first carries the icon backwards, then turns it toward the target.
					eff[10] += eff[11] % 2 * 1;
					eff[1] += eff[6] * eff[10];
					eff[2] += eff[7] * eff[10];
					if (eff[11] % 3 == 0) {
						addEffect(new int[] { 12, eff[1], eff[2], (int) (eff[6] / 1.1F + (AppData.c(2) - 1) * 4096),
								(int) (eff[7] / 1.1F + (AppData.c(2) - 1) * 4096), 0 });
					}
					int dx = eff[8] - eff[1];
					int dy = eff[9] - eff[2];
					long lx = (long) dx * dx / 4096L;
					// Squared distances are compared in 1/4096 units, so the icon lands once it is
					// within one step of the target. Frame 1000 forces arrival so an icon can
					// never orbit forever.
					if ((long) dy * dy / 4096L + lx <= eff[10] * eff[10] * 4096 || eff[11] > 999) {
						eff[1] = eff[8];
						eff[2] = eff[9];
						addEffect(1, eff[8] / 4096, eff[9] / 4096, 0);
						// eff[5] == -2 adds to resources[0], clamped to 0..999, and restarts the
						// wobble timer at 13. eff[5] == -1 adds the amount straight to the slot.
						// Any other value is a staff id whose hit is weighted by job kind.
						if (eff[5] == -2) {
							int gainAmt = eff[14];
							int[] res = this.resources;
							res[0] = gainAmt + res[0];
							this.resources[0] = AppData.a(this.resources[0], 0, 999);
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
							int kind = eff[15];
							int slot = eff[4];
							int baseVal = eff[14];
							int target = eff[5];
							// Weighted gain is hitWeights[kind][slot] percent of the base. Kind 0,
							// slot 0, base 50 gives 30 * 50 / 100 = 15. A type-0 skill scales that
							// again by its own percent, and the result is never below 1.
							int dmgVal = hitWeights[kind][slot] * baseVal / 100;
							Staff staff = staffById(target);
							if (staff != null) {
								SkillData skill = staff.am();
								String dbg = "onBonusIconHit " + staff.x();
								Log.a();
								if (skill.b == 0) {
									Log.a();
									dmgVal = dmgVal * skill.f[0][slot] / 100;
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
						appData.g(15);
						removeEffect(idx);
					}
					eff[11]++;
				} else if (eff[0] == 17) {
					eff[2] = Graph.a(eff[6], eff[6] - 10, 15, eff[4], 100);
					eff[4]++;
					if (eff[4] > 15) {
						removeEffect(idx);
					}
				} else if (eff[0] == 18) {
					eff[5] = Graph.a(100, 300, 20, eff[4], -100);
					eff[6] = Graph.a(255, 0, 20, eff[4], -100);
					eff[4]++;
					if (eff[4] > 20) {
						removeEffect(idx);
					}
				} else if (eff[0] == 20) {
					eff[4]++;
					int duration = appData.bf.b[eff[3]].d();
					if (eff[4] >= duration) {
						removeEffect(idx);
					}
				} else if (eff[0] == 21) {
					if (eff[10] == 0) {
						int dx = eff[7] - eff[1];
						int dy = eff[8] - eff[2];
						float dist = FastMath.d(dx / 4096.0F * dx / 4096.0F + dy / 4096.0F * dy / 4096.0F);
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
						appData.g(9);
						removeEffect(idx);
					}
					eff[10]++;
				} else if (eff[0] == 22) {
					eff[3] += 2;
					eff[4] += 2;
					eff[5] = Graph.a(255, 0, 10, eff[6], 80);
					eff[6]++;
					if (eff[6] > 10) {
						removeEffect(idx);
					}
				} else if (eff[0] == 23) {
					eff[3] = Graph.a(1, eff[4], 20, eff[6], 80);
					eff[5] = Graph.a(255, 0, 20, eff[6], 80);
					eff[6]++;
					if (eff[6] > 20) {
						removeEffect(idx);
					}
				} else if (eff[0] == 24) {
					eff[1] = Graph.a(eff[5], eff[7], 20, eff[4], 80);
					eff[2] = Graph.a(eff[6], eff[8], 20, eff[4], 80);
					eff[4]++;
					if (eff[4] > 20) {
						int amount = eff[9];
						appData.bz.a(amount, false);
						addEffect(1, eff[1] + 1, eff[2] - 5, 0);
						addEffect(new int[] { 17, eff[1] + 1, eff[2] - 17, 45, 0, amount, eff[2] - 17 });
						appData.g(9);
						removeEffect(idx);
					}
				} else if (eff[0] == 25) {
					// When canvas.a(1048576) is set, this animation advances four steps per frame,
					// the same as in updateWaitStaff.
					int reps = canvas.a(1048576) ? 4 : 1;
					for (int rep = 0; rep < reps; rep++) {
						if (eff[5] <= 30) {
							eff[6] = Graph.a(0, 1260, 30, eff[5], 80);
						} else if (eff[5] > 30) {
							eff[6] = Graph.a(0, 180, 10, eff[5] - 30, 0);
						}
						eff[5]++;
						if (eff[5] > 60) {
							addEffect(new int[] { 1, eff[2] + 25, eff[3] + 25, 0, 0 });
							removeEffect(idx);
							break;
						}
					}
				} else if (eff[0] == 26) {
					if (treasures.b()) {
						removeEffect(idx);
					} else if (eff[6] < treasures.f()) {
						Treasure treasure = treasures.a(eff[6]);
						treasure.a = Graph.a(eff[1], eff[3], 10, eff[5], 80);
						treasure.b = Graph.a(eff[2], eff[4], 10, eff[5], 80);
						eff[5]++;
						if (eff[5] > 10) {
							// At arrival, a state-0 treasure becomes state 1. A state-2 treasure
							// is paid out to the player as {a(), c(), b()} and removed from the
							// list.
							if (treasure.d() == 0) {
								treasure.a(1);
							} else if (treasure.d() == 2) {
								int[] payload = { treasure.a(), treasure.c(), treasure.b() };
								appData.bz.a(3, payload);
								treasures.f(treasure);
								treasures.f();
							}
							removeEffect(idx);
						}
					}
				} else if (eff[0] == 28) {
					// Scale keyframes: 0 to 140 over 6 frames, down to 90 over 4, to 100 over 3,
					// held until frame 25, down to 0 by 30, up to 130 by 35, then 120 to 95. At
					// frame 30 a burst is added; after frame 37 the effect is replaced by a flying
					// type-16 icon.
					eff[7] = Graph.a(eff[3], eff[5], 20, eff[9], 80);
					eff[8] = Graph.a(eff[4], eff[6], 20, eff[9], 80);
					if (eff[9] <= 6) {
						eff[10] = Graph.a(0, 140, 6, eff[9], -100);
					} else if (eff[9] > 6 && eff[9] <= 10) {
						eff[10] = Graph.a(140, 90, 4, eff[9] - 6, 80);
					} else if (eff[9] > 10 && eff[9] <= 13) {
						eff[10] = Graph.a(90, 100, 3, eff[9] - 10, -100);
					} else if (eff[9] >= 25 && eff[9] < 30) {
						eff[10] = Graph.a(100, 0, 5, eff[9] - 25, 80);
					} else if (eff[9] >= 30 && eff[9] < 35) {
						eff[10] = Graph.a(0, 130, 5, eff[9] - 30, 80);
					} else if (eff[9] >= 35 && eff[9] < 37) {
						eff[10] = Graph.a(120, 95, 2, eff[9] - 35, 80);
					}
					eff[9]++;
					if (eff[9] == 30) {
						addEffect(new int[] { 1, eff[7], eff[8], 0, 0 });
					} else if (eff[9] > 37) {
						addAttackEffect(eff[7], eff[8], 59, eff[11], eff[12], slotX(eff[11]) + 7 + 9,
								slotY(eff[11], panelY(1)) + 7, 0, AppData.d(eff[13] * 10, 200), 0, eff[13], eff[14]);
						removeEffect(idx);
					}
				} else if (eff[0] == 29) {
					eff[4]++;
					if (eff[4] > 40) {
						removeEffect(idx);
					}
				}
			}
			for (int idx = 0; idx < flashGroups.f(); idx++) {
				Object[] group = (Object[]) flashGroups.a(idx);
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
						// Each row starts one frame after the row above it. The group is dropped
						// once the last row has run for more than 15 frames.
						if (cell[5] > 1 && row < rows.length - 1) {
							int[] next = rows[row + 1];
							if (next[5] == -1) {
								next[5] = 0;
							}
						}
						if (cell[5] > 15 && row == rows.length - 1) {
							flashGroups.b(idx);
						}
					}
				}
			}
			int effectCount = effects.f();
			// Type 27 is updated in its own pass after the flash groups. effectCount is read
			// first, so digits spawned during this pass first move on the next frame.
			for (int idx = 0; idx < effectCount; idx++) {
				int[] eff = (int[]) effects.a(idx);
				if (eff[0] == 27) {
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
							int[] frame = appData.aZ.b[eff[3]].a(0, 0);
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
		return appData.bJ.e(256);
	}

	/**
	 * Highest breakpoint reached: 300 gives 2 and 3500 or more gives 6. Anything below 80,
	 * negatives included, gives 0.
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

	private void drawHelperIcons(Graphics graphics, int y) {
		AppData.a(graphics, this.appData.bf, y, timeLeft * 100 / 100);
		int count = this.enemy.i();
		for (int idx = count - 1; idx >= 0; idx--) {
			if (idx != count - 1) {
				int val = this.enemy.c(idx, 2);
				int base;
				if (DataManager.b().u[val].c == 1) {
					base = 0;
				} else {
					base = 2;
				}
				int frame = idx < this.enemy.a ? base + 1 : base;
				int posX = this.enemy.c(idx, 0);
				if (posX - timeLeft <= 3) {
					this.appData.bf.a(graphics, posX * 228 / 100 + 6, y - 8, 0, frame);
				}
			}
		}
	}

	private void drawChipOverlay(Graphics graphics, Staff staff, int x, int y, int layer) {
		if (!staff.k(32)) {
			ObjChip chip = room.b(staff.B);
			if (chip != null) {
				FurnitureData furniture = chip.d;
				appData.aX.a(graphics, x - 7, y + 25, furniture.g, layer);
			}
		}
	}

	private void rollTreasure(boolean z) {
		int idx = 0;
		// Nothing drops unless AppData.c(100) returns 13 or more.
		if (AppData.c(100) >= 13) {
			int[] chances = new int[treasureChances.length];
			// Copy so that the per-roll overrides never touch the static table.
			java.lang.System.arraycopy(treasureChances, 0, chances, 0, treasureChances.length);
			if (appData.bx.b[20] <= 5) {
				chances[1] = 50;
			} else {
				chances[1] = 16;
			}
			if (hardMode) {
				chances[1] = 0;
				chances[4] = 0;
			}
			IdeaData idea = appData.bJ.c(0);
			if (idea.m().c() > 0 || !isPremium() && idea.g() < 4 || skillFlag) {
				Log.a();
				chances[9] = 0;
			}
			int kind;
			// Kinds are tried in outcomeOrder, each with its own chance. The first one that passes
			// wins, and if none pass the kind is 2. Kind 3 carries -1, so its check fails for any
			// non-negative roll.
			while (true) {
				if (idx >= chances.length) {
					kind = 2;
					break;
				}
				kind = outcomeOrder[idx];
				if (AppData.c(101) <= chances[kind]) {
					break;
				}
				idx++;
			}
			// Once either unlock flag is set, kinds 1 and 4 turn into kind 2. rewardPlayer sets
			// those flags, so at most one staff file or idea drops per run.
			if (kind == 1 && (unlockedAFlag || unlockedBFlag)) {
				kind = 2;
			}
			if (kind == 4 && (unlockedBFlag || unlockedAFlag)) {
				kind = 2;
			}
			rewardPlayer(z, kind == 3 ? 2 : kind);
		}
	}

	private void drawIntro(Graphics graphics) {
		int idx = 0;
		int length = scrollX.length;
		if (subState == 0) {
			graphics.a(Lib.a);
			graphics.i(0.0F, 0.0F, display.u(), display.v());
			for (; idx < length; idx++) {
				// Vertical gradient: green goes from 128 down to 20 and blue from 155 down to 29
				// from the top row to the bottom.
				int pct = idx * 100 / length;
				int r = pct * 1 / 100 + 0;
				int g = pct * -108 / 100 + 128;
				int b = pct * -126 / 100 + 155;
				int x = scrollX[idx];
				int p = DevelopForm.screenWidth;
				graphics.c(r, g, b);
				graphics.e(x, idx + 0, p, idx + 0);
			}
		} else if (subState == 1) {
			for (; idx < length; idx++) {
				int pct = idx * 100 / length;
				graphics.c(pct * 1 / 100 + 0, pct * -108 / 100 + 128, pct * -126 / 100 + 155);
				graphics.e(0.0F, idx + 0, DevelopForm.screenWidth, idx + 0);
			}
		} else if (subState == 2) {
			for (; idx < length; idx++) {
				int pct = idx * 100 / length;
				int r = pct * 1 / 100 + 0;
				int g = pct * -108 / 100 + 128;
				int b = pct * -126 / 100 + 155;
				int x = scrollX[idx];
				graphics.c(r, g, b);
				graphics.e(0.0F, idx + 0, x, idx + 0);
			}
			drawBackgroundPanel(graphics);
		} else if (subState == 3) {
			drawBackgroundPanel(graphics);
		}
	}

	private void drawBackgroundPanel(Graphics graphics) {
		int width = isPremium() ? 240 : 225;
		int height = isPremium() ? 80 : 96;
		int x = screenWidth / 2 - width / 2 - (isPremium() ? 0 : 10);
		int y = screenHeight / 2 - height / 2;
		if (subState == 2) {
			x = Graph.a(screenWidth, x, 10, phaseFrame, 80);
		}
		if (isPremium()) {
			appData.bf.a(graphics, x, y, 42);
		} else {
			for (int idx = 0; idx < 9; idx++) {
				// Nine tiles, five per row, 45 px apart; the second row moves 22 px right and 48
				// px down.
				int col = idx % 5 * 45 + x;
				int row = idx / 5 * 22 + col;
				int rowY = y + idx / 5 * 48;
				appData.bf.a(graphics, row, rowY, 33, idx);
			}
		}
	}

	/**
	 * Rows are 18 px apart: slots 2, 0 and 3 sit 4 px below base, then slots 0 and 3 at 22, and
	 * slots 1 and 4 at 40.
	 */
	private static int slotY(int index, int base) {
		return base + 4 + (index + 1) % 3 * 18;
	}

	private void drawBackground(Graphics graphics) {
		for (int idx = 0; idx < 10; idx++) {
			graphics.a(appData.aZ.a[193], idx * 24, 0.0F, 0, 0, 24, display.v());
		}
	}

	/**
	 * Value -1 calls Q(). Otherwise mode 0 sets the value directly, mode 1 sets that percent of
	 * f(5), and any other mode sets 0. Staff with m() false are skipped. The static queue is
	 * always emptied afterwards.
	 */
	private void applyStaffEffect(int value, int mode) {
		if (!pendingStaff.isEmpty()) {
			for (int idx = 0; idx < pendingStaff.size(); idx++) {
				Staff staff = pendingStaff.elementAt(idx);
				if (staff.m()) {
					if (value == -1) {
						staff.Q();
					} else {
						staff.n(mode == 0 ? value : mode == 1 ? staff.f(5) * value / 100 : 0);
					}
					int deskIdx = staff.Y;
					addEffect(1, slotPosition(deskIdx) + 20, slotCenter(deskIdx) + 33, 10);
					staff.a(new int[] { 55 });
				}
			}
			pendingStaff.removeAllElements();
		}
	}

	private void drawStaffRow(Graphics graphics) {
		int idx = 0;
		int rowY = panelY(3);
		appData.bf.a(graphics, 0.0F, rowY, 26);
		int count = staffList.f();
		// Up to 6 staff are centred at a 40 px pitch; with 6 the row starts at x = 0.
		if (count <= 6) {
			int startX = screenWidth / 2 - count * 40 / 2;
			int offY = sectionHeights[3] / 2 - 33;
			for (int idx2 = 0; idx2 < count; idx2++) {
				drawStaff(graphics, (Staff) staffList.a(idx2), idx2 * 40 + 0 + startX, rowY + offY, idx2);
			}
			for (; idx < count; idx++) {
				Staff staff = (Staff) staffList.a(idx);
				staff.g(graphics, idx * 40 + 0 + startX + 13 + (int) staff.i, rowY + offY + 33 + (int) staff.j);
			}
		} else {
			// More than 6 staff use a two-row layout of 12 cells. Layout k has k + 7 filled cells,
			// so at most 12 staff fit, and the second row shifts 10 px right.
			int[] layout = staffLayouts[count - 7];
			int staffIdx = 0;
			for (; idx < layout.length; idx++) {
				if (layout[idx] == 1) {
					Staff staff = (Staff) staffList.a(staffIdx);
					drawStaff(graphics, staff, idx % 6 * 40 + 0 + idx / 6 * 10, idx / 6 * 29 + rowY - 6, staffIdx);
					staff.g(graphics, idx % 6 * 40 + 0 + idx / 6 * 10 + 13 + (int) staff.i,
							idx / 6 * 29 + rowY - 6 + 33 + (int) staff.j);
					staffIdx++;
				}
			}
		}
	}

	private void drawHelperBar(Graphics graphics) {
		int rowY = panelY(4);
		appData.bf.a(graphics, 0.0F, rowY, 29);
		appData.bf.a(graphics, 1.0F, rowY + 2, 35);
		int top = rowY + 1;
		int barW = visibleCols * 32 + (visibleCols - 1) * 1;
		graphics.b(34.0F, top, barW + (screenWidth - 34 - barW), 18.0F);
		int shown = 0;
		for (int idx = 0; idx < helpers.f(); idx++) {
			HelperData helper = helpers.a(idx);
			if (helper.b()) {
				int hx = shown * 33 + 34 + helperScroll;
				appData.bf.a(graphics, hx, top, 36);
				graphics.b(hx + 1, top + 1, 30.0F, 16.0F);
				if (helper.c(1)) {
					Avatar avatar = appData.bz.d;
					avatar.k = 0;
					avatar.j = 0;
					avatar.a(graphics, hx + 16, top + 24);
				} else {
					Staff.a(graphics, hx + 16, top + 24, 10, helper.f, 0);
				}
				graphics.b();
				int count = helper.g();
				if (count == 0) {
					Lib.a(graphics, Lib.a, hx, top, 32, 18);
				}
				if (helper.r) {
					int alpha = (int) ((FastMath.c(tick * 10 % 360) + 1.0F) / 2.0F * 160.0F);
					Lib.b(graphics, Lib.b, hx, top, 32, 18, alpha);
				}
				if (count > 0 && !helper.c(1)) {
					AppData.a(graphics, (long) count, 12, hx + 33, top + 8, 4);
				}
				shown++;
			}
		}
		graphics.b();
		if (isLowTime()) {
			for (int idx = 0; idx < 8; idx++) {
				appData.bf.a(graphics, idx * 30 + 0, rowY, 34);
			}
		}
	}

	private void drawTouchAreas(Graphics graphics) {
		int top = panelY(4) + 1;
		int barW = visibleCols * 32 + (visibleCols - 1) * 1;
		if (display.b(17)) {
			GameView.a(graphics, 17, -1000, -1000, 2000, 2000, 0, TouchOption.b().b(32));
		} else {
			GameView.a(graphics, 17, 34, top, barW, 18, 0, TouchOption.b().b(1));
		}
		int shown = 0;
		for (int idx = 0; idx < helpers.f(); idx++) {
			HelperData helper = helpers.a(idx);
			if (helper.b()) {
				int hx = helperScroll + (shown * 33 + 34);
				if (state != 1 && state != 2 && !isLowTime()) {
					int idNum = helper.o + 1000;
					if (tapAllowed) {
						int width = 32;
						int left = hx - 32;
						int right = hx + 32 - (barW + 32 + 4);
						// Touch areas are clipped to the visible strip so a half-hidden helper
						// cannot be tapped outside it.
						if (left < 0) {
							hx = 32;
							width = left + 32;
						} else if (right > 0) {
							width = 32 - right;
						}
						if (width > 0) {
							GameView.a(graphics, 10, hx, top, width, 18, 0x20000 | idNum,
									TouchOption.a().b(1).a(0, 0, 0, 0));
						}
					}
				}
				shown++;
			}
		}
	}

	private void drawMessages(Graphics graphics) {
		for (int idx = 0; idx < messages.f(); idx++) {
			Object[] msg = messages.a(idx);
			String text = (String) msg[0];
			int[] pos = (int[]) msg[1];
			graphics.a(pos[0]);
			graphics.a(text, pos[1], pos[2], pos[3]);
		}
	}

	private void drawEffects(Graphics graphics) {
		if (effects != null) {
			int count = effects.f();
			for (int idx = 0; idx < count; idx++) {
				int[] eff = (int[]) effects.a(idx);
				if (eff[0] == 1) {
					this.appData.bb.a(graphics, eff[1], eff[2], eff[3], eff[4]);
				} else if (eff[0] == 10) {
					int ex = eff[1];
					int ey = eff[2];
					this.appData.bf.a(graphics, ex, ey, eff[7], eff[5]);
				} else if (eff[0] == 11) {
					int ex = eff[1] / 4096;
					int ey = eff[2] / 4096;
					if (eff[12] == 0) {
						int imgIdx = isLateStage() ? 5 : staffById(eff[11]).r();
						this.appData.aZ.a(graphics, ex, ey, 79, imgIdx);
					}
					if (eff[12] == 1) {
						Seb seb = this.appData.bb.b[2];
						Image image = this.appData.bb.a[9];
						this.appData.a(graphics, ex, ey, seb, image, 2);
					}
				} else if (eff[0] == 12) {
					int ex = eff[1] / 4096;
					int ey = eff[2] / 4096;
					this.appData.bb.a(graphics, ex, ey, 2, 0);
				} else if (eff[0] == 13) {
					this.appData.bf.a(graphics, eff[1], eff[2], 9, eff[4]);
				} else if (eff[0] == 14) {
					this.appData.bf.a(graphics, eff[1], eff[2] + eff[5], eff[3], 0);
				} else if (eff[0] == 15) {
					// Picks one decimal digit: value 345 with eff[9] = 3 gives 345 / 100 % 10 = 3.
					int digit = eff[5] / RalrarexMath.a(10, eff[9] - 1) % 10;
					int flip = eff[3] == 46 ? 1 : 0;
					AppData.b(graphics, (long) digit, eff[3], eff[1], eff[2] + eff[6] - graphics.k(), 1, flip);
				} else if (eff[0] == 16) {
					if (eff[3] == 23) {
						int ex = eff[1] / 4096 - 7;
						int ey = eff[2] / 4096 - 10;
						this.appData.bf.a(graphics, ex, ey, eff[3], 0);
					} else {
						int ex = eff[1] / 4096 - 14;
						int ey = eff[2] / 4096 - 14;
						int sx = eff[4] * 28;
						int kind = eff[15];
						int slot = eff[4];
						int baseVal = eff[14];
						int weight = hitWeights[kind][slot] * baseVal / 100;
						int sy = weight <= 100 ? 0 : weight <= 500 ? 28 : 56;
						graphics.a(this.appData.aZ.a[155], ex, ey, sx, sy, 28, 28);
						int mult = eff[16];
						if (mult != 100) {
							AppData.a(graphics,
									b("<0>倍",
											String.format(mult % 100 == 0 ? "%.0f" : mult % 10 == 0 ? "%.1f" : "%.2f",
													Float.valueOf(mult / 100.0F))),
									12, ex + 14, ey + 28 - 3, 2);
						}
					}
				} else if (eff[0] == 17) {
					AppData.a(graphics, "+" + eff[5], eff[3], eff[1], eff[2], 0, 2);
				} else if (eff[0] == 18) {
					Seb seb = this.appData.aZ.b[eff[3]];
					Image image = this.appData.aZ.a[seb.a(eff[7], 0)[1]];
					AppData.e(graphics, 1, eff[6], 255 - eff[6]);
					this.appData.a(graphics, eff[1], eff[2], eff[5], seb, image, eff[7]);
					AppData.b(graphics);
				} else if (eff[0] == 20) {
					this.appData.bf.a(graphics, eff[1], eff[2], eff[3], eff[4]);
				} else if (eff[0] == 21) {
					this.appData.aZ.a(graphics, eff[1] / 4096, eff[2] / 4096, eff[3], eff[4]);
					if (eff[11] != -1) {
						this.appData.aZ.a(graphics, eff[1] / 4096 - 4, eff[2] / 4096 - 15, 56, eff[11]);
					}
				} else if (eff[0] == 22) {
					int ex = eff[1];
					int ey = eff[2];
					int d = AppData.d(eff[6] / 3, 2);
					this.appData.bb.b(graphics, ex, ey, 13, d, 34);
				} else if (eff[0] == 23) {
					graphics.d(1, eff[5], 255 - eff[5]);
					int ex = eff[1];
					int ey = eff[2];
					int a = Graph.a(100, 200, 20, eff[6], 80);
					AppData.a(graphics, ex + 30 - a * 30 / 100, ey + 30 - a * 30 / 100, this.appData.bb.b[14], eff[8],
							a * 60 / 100, a * 60 / 100);
					graphics.m();
				} else if (eff[0] == 24) {
					this.appData.bb.a(graphics, eff[1], eff[2], eff[3], 2, 0);
				} else if (eff[0] == 25) {
					int a = Graph.a(eff[1], eff[2], 20, eff[5], 80);
					int ey = eff[3];
					if (eff[5] <= 40) {
						int w = (int) (FastMath.c(eff[6]) * 50.0F);
						int flip = 0;
						if (w < 0) {
							w = -w;
							flip = 1;
						}
						int clipW = AppData.a(w, 0, 50);
						graphics.b(flip);
						AppData.a(graphics, clipW / 2 + a, ey, this.appData.bf.b[eff[4]], eff[7], 50 - clipW, 50);
						graphics.b(0);
					} else if (eff[5] > 40) {
						int w = 50 - (int) (FastMath.c(eff[6]) * 10.0F);
						int h = 50 - (int) (FastMath.c(eff[6]) * 10.0F);
						AppData.a(graphics, a + (25 - w / 2), ey + (25 - h / 2), this.appData.bf.b[eff[4]], eff[7], w,
								h);
					}
				} else if (eff[0] == 26) {
					if (!treasures.b() && eff[6] < treasures.f()) {
						treasures.a(eff[6]).a(graphics);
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
						AppData.a(graphics, (long) eff[1], eff[2], eff[7], eff[8], w, h, 34);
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
						graphics.a(this.appData.aZ.a[155], dx, dy, w, h, sx, sy, 28, 28);
					}
				} else if (eff[0] == 29) {
					int ex = eff[1];
					int ey = eff[2];
					int id = eff[3];
					int frame = eff[5];
					this.appData.bf.b(graphics, ex, tick / 10 % 2 + ey, id, frame, 2);
				}
			}
			for (int idx = 0; idx < flashGroups.f(); idx++) {
				Object[] group = (Object[]) flashGroups.a(idx);
				int[][] rows = (int[][]) group[0];
				int[] origin = (int[]) group[1];
				for (int row = 0; row < rows.length; row++) {
					int[] cell = rows[row];
					if (cell[5] != -1) {
						long value = cell[0];
						int cx = origin[1];
						int cy = cell[1];
						int off = cell[3];
						AppData.b(graphics, value, cx, cy, origin[0] + off, 1, 0);
					}
				}
			}
			int effectCount = effects.f();
			for (int idx = 0; idx < effectCount; idx++) {
				int[] eff = (int[]) effects.a(idx);
				if (eff[0] == 27) {
					if (eff[10] == 1) {
						this.appData.bf.a(graphics, eff[1], eff[2] - 5, 40, eff[4]);
					}
					int digit = eff[5] / RalrarexMath.a(10, eff[9] - 1) % 10;
					int flip = eff[3] == 46 ? 1 : 0;
					AppData.b(graphics, (long) digit, eff[3], eff[1], eff[2] + eff[6] - graphics.k(), 1, flip);
				}
			}
		}
	}

	private void setState(int newState) {
		if (newState == 0) {
			setSubState(0);
		}
		state = newState;
		stateTimer = 0;
		subTimer = 0;
		waitPhase[0] = 0;
	}

	private void setSubState(int value) {
		int idx = 0;
		phaseFrame = 0;
		subState = value;
		if (scrollX == null || scrollX.length != display.v()) {
			scrollX = new int[display.v()];
		}
		if (subState == 0) {
			for (; idx < scrollX.length; idx++) {
				scrollX[idx] = screenWidth + 80 - Lib.a(80);
			}
		} else if (subState == 2) {
			for (; idx < scrollX.length; idx++) {
				scrollX[idx] = screenWidth + Lib.a(80);
			}
		}
	}

	/**
	 * Subtracts the zone heights from index up to 4 from the screen height. At 240 px: zone 4 is
	 * at 220, 3 at 153, 2 at 65, 1 at 4, and 0 at -26, because the zones total 266.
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

	/**
	 * Slots 0 and 1 sit in the left column at -2, and slots 2 to 4 in the right column at 118.
	 */
	private static int slotX(int index) {
		return (index + 1) / 3 * 120 - 2;
	}

	/**
	 * 32 px below zone 2's top; 97 at a height of 240.
	 */
	public static int boardY() {
		return panelY(2) + 8 + 24;
	}

	private void removeEffect(int idx) {
		effects.b(idx);
	}

	private int countStaffOfType(int type) {
		int count = 0;
		for (int idx = 0; idx < staffList.f(); idx++) {
			if (((Staff) staffList.a(idx)).ab() == type) {
				count++;
			}
		}
		return count;
	}

	public final int getRoomId() {
		return room.g;
	}

	public final void restStaff() {
		for (int idx = 0; idx < staffList.f(); idx++) {
			Staff staff = (Staff) staffList.a(idx);
			if (staff.m()) {
				staff.b(false);
			}
		}
	}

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
		DataManager.b().d[92].c();
		if (idx != 0) {
			DataManager.b().d[185].c();
		} else {
			DataManager.b().d[topIdx + 180].c();
		}
	}

	public final boolean isLateStage() {
		return developStep >= 4;
	}

	public final void refreshHelpers() {
		for (int idx = 0; idx < helpers.f(); idx++) {
			HelperData helper = helpers.a(idx);
			// Helpers with no uses left move to the end of the list, and helpers with c(1) move to
			// the front.
			if (helper.g() == 0) {
				helpers.g(helper);
				helpers.a(helper);
			}
		}
		for (int idx = 0; idx < helpers.f(); idx++) {
			HelperData helper = helpers.a(idx);
			if (helper.c(1)) {
				helpers.g(helper);
				helpers.a(helper, 0);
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
		for (int idx = 0; idx < staffList.f(); idx++) {
			((Staff) staffList.a(idx)).G = 1000;
		}
	}

	public final FastVector getStaffList() {
		return staffList;
	}

	public final void reloadRoom() {
		room = appData.bz.m(roomIdx);
		if (develop != null) {
			develop.d = room;
			for (int idx = 0; idx < develop.e.f(); idx++) {
				((Staff) develop.e.a(idx)).ar();
			}
		}
		String msg = "state = " + state;
		Log.a();
		String msg2 = "step = " + this.developStep;
		Log.a();
	}

	@Override
	public final int getValue(int key, int param) {
		// The upper 16 bits choose the channel. In 0x20000, values below 1000 are staff slots and
		// values of 1000 or more are helper ids plus 1000.
		int masked = key & 0xFFFF0000;
		int result;
		switch (masked) {
		case 0x20000:
			result = this.selectedSlot;
			break;
		case 0x30000:
			result = appData.aQ.a(masked, param);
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
		return slotPosition(staff.Y) + 20;
	}

	public final void playHit(int dmg, int jobType, int staffId) {
		enemy.a(dmg);
		int rewardAmt = dmg / AppData.a(4, 10) + AppData.d(dmg / 20 * (dmg / 20) / 2, 300);
		if (rewardAmt > 0) {
			int[] offsets = slotOffsets[jobType];
			int pick = offsets[AppData.c(offsets.length)];
			addAttackEffect(screenWidth / 2, boardY(), 59, pick, staffId, slotX(pick) + 7 + 9,
					slotY(pick, panelY(1)) + 7, -5, 0, 0, rewardAmt, jobType);
			appData.g(22);
		}
		int width = AppData.a((long) dmg, 27);
		addEffect(new int[] { 27, screenWidth / 2 - width / 2, boardY(), 27, 0, dmg, 0, -4, 0, AppData.i((long) dmg),
				1 });
	}

	public final void addEffect(int kind, int x, int y, int param) {
		addEffect(new int[] { kind, x, y, param, 0 });
	}

	/** Adds a bonus icon that flies from (x, y) to the target point. */
	public final void addAttackEffect(int x, int y, int image, int slot, int staffId, int targetX, int targetY,
			int speed, int scale, int value, int amount, int kind) {
		int power = 100;
		Staff staff = staffById(staffId);
		if (staff != null) {
			SkillData skill = staff.am();
			if (skill.b == 0) {
				power = skill.f[0][slot];
			}
		}
		// Effect 16 layout: [1,2] position and [8,9] target, both times 4096 (x = 120 becomes
		// 491520); [4] slot; [5] target staff id, or -1/-2 for direct param or resource gains;
		// [6,7] unit direction; [10] speed; [11] frame count; [13] value; [14] amount; [15] job
		// kind; [16] skill power percent.
		addEffect(new int[] { 16, x * 4096, y * 4096, image, slot, staffId, 0, 0, targetX * 4096, targetY * 4096,
				speed, 0, scale, value, amount, kind, power });
	}

	public final void addStaff(Staff staff, int mode) {
		pendingStaff.addElement(staff);
		int count = staffList.f();
		if (count < 2) {
			// The caller's mode is passed as the percentage, with mode 1, so the healing is that
			// percent of f(5).
			applyStaffEffect(mode, 1);
		} else {
			// Along with the target, its list neighbours are queued: one at either end, two in the
			// middle.
			for (int idx = 0; idx < count; idx++) {
				if ((Staff) staffList.a(idx) == staff) {
					if (idx == 0) {
						Staff neighbor = (Staff) staffList.a(idx + 1);
						pendingStaff.addElement(neighbor);
					} else if (idx == count - 1) {
						Staff neighbor = (Staff) staffList.a(idx - 1);
						pendingStaff.addElement(neighbor);
					} else {
						Staff neighbor = (Staff) staffList.a(idx + 1);
						pendingStaff.addElement(neighbor);
						Staff neighbor2 = (Staff) staffList.a(idx - 1);
						pendingStaff.addElement(neighbor2);
					}
				}
			}
			applyStaffEffect(mode, 1);
		}
	}

	/**
	 * Reads fields in exactly the order save() writes them, then packs them into develop so load()
	 * can resume from it.
	 */
	public final void load(InputStream stream) {
		int idx = 0;
		this.developStep = StreamUtil.e(stream);
		paramValues = Lib.a(stream);
		paramBonus = Lib.a(stream);
		paramSnapshot = Lib.a(stream);
		skillCounts = Lib.a(stream);
		gainedParams = Lib.a(stream);
		roomIdx = StreamUtil.e(stream);
		staffList = new FastVector<>();
		int staffCount = StreamUtil.e(stream);
		for (int i2 = 0; i2 < staffCount; i2++) {
			Staff staff = new Staff();
			staff.a(stream);
			staffList.a(staff);
		}
		state = StreamUtil.e(stream);
		spawnWaves = StreamUtil.e(stream);
		treasureRecords = new FastVector<>();
		int recordCount = StreamUtil.e(stream);
		for (int i2 = 0; i2 < recordCount; i2++) {
			int[] rec = Lib.a(stream);
			treasureRecords.a(rec);
		}
		resources = Lib.a(stream);
		debugCount = StreamUtil.e(stream);
		recipeShown = StreamUtil.g(stream);
		// Older saves stop after recipeShown; the flags then keep their defaults.
		if (appData.bx.b[6] >= 43) {
			unlockedBFlag = StreamUtil.g(stream);
			unlockedAFlag = StreamUtil.g(stream);
		}
		if (appData.bx.b[6] >= 60) {
			skillFlag = StreamUtil.g(stream);
		}
		develop = new Develop();
		develop.a = this.developStep;
		develop.f = paramValues;
		develop.g = paramBonus;
		develop.h = paramSnapshot;
		develop.i = skillCounts;
		develop.j = gainedParams;
		develop.e = staffList;
		develop.b = state;
		develop.k = spawnWaves;
		develop.l = treasureRecords;
		develop.m = resources;
		develop.c = debugCount;
		develop.n = recipeShown;
		develop.p = unlockedBFlag;
		develop.o = unlockedAFlag;
		develop.q = skillFlag;
		for (; idx < develop.f.length; idx++) {
			String msg = "param[" + idx + "] = " + develop.f[idx];
			Log.a();
		}
	}

	public final void save(OutputStream stream) throws IOException {
		int idx = 0;
		StreamUtil.a(stream, developStep);
		Lib.a(stream, paramValues);
		Lib.a(stream, paramBonus);
		Lib.a(stream, paramSnapshot);
		Lib.a(stream, skillCounts);
		Lib.a(stream, gainedParams);
		// Written as room.g and read back into roomIdx, which reloadRoom uses.
		StreamUtil.a(stream, room.g);
		StreamUtil.a(stream, staffList.f());
		for (int i2 = 0; i2 < staffList.f(); i2++) {
			((Staff) staffList.a(i2)).a(stream);
		}
		StreamUtil.a(stream, state);
		StreamUtil.a(stream, spawnWaves);
		StreamUtil.a(stream, treasureRecords.f());
		for (; idx < treasureRecords.f(); idx++) {
			Lib.a(stream, (int[]) treasureRecords.a(idx));
		}
		Lib.a(stream, resources);
		StreamUtil.a(stream, debugCount);
		StreamUtil.a(stream, recipeShown);
		if (appData.bx.b[6] < 43) {
			appData.bx.b[6] = 43;
		}
		// The two flags are always written, and bx.b[6] is raised to at least 60 first.
		// load(InputStream) reads them only for those version values, so the order B, A, skill
		// must match it.
		StreamUtil.a(stream, unlockedBFlag);
		StreamUtil.a(stream, unlockedAFlag);
		if (appData.bx.b[6] < 60) {
			appData.bx.b[6] = 60;
		}
		StreamUtil.a(stream, skillFlag);
	}

	public final void addNotice(String text, int x, int y, int w, int h) {
		messages.a(new Object[] { text, new int[] { x, y, w, h } });
	}

	@Override
	public final void draw(Graphics graphics) {
		super.draw(graphics);
		try {
			DevelopForm.screenWidth = display.u();
			screenHeight = display.v();
			screenHeight = display.v();
			if (lastWidth != display.u() || lastHeight != display.v()) {
				needRedraw = true;
				this.uiOffset = 3;
			}
			// The full background is cleared for 3 frames after a size change or update(), in case
			// earlier frames are still visible.
			if (needRedraw || this.uiOffset > 0) {
				graphics.a(0, 0);
				graphics.c();
				graphics.c(0, 0, 0);
				graphics.i(0.0F, 0.0F, display.u(), display.v());
				int tiles = display.u() / 24;
				if (display.u() % 24 > 0) {
					tiles++;
				}
				for (int idx = 0; idx < tiles; idx++) {
					graphics.a(this.appData.aZ.a[193], idx * 24, 0.0F, 0, 0, 24, display.v());
				}
				if (needRedraw) {
					needRedraw = false;
					lastWidth = display.u();
					lastHeight = display.v();
				}
				this.uiOffset--;
			}
			int rebuild;
			// The cached board is rebuilt only when the screen size changes. While another form is
			// on top, the stored image is drawn again as it is.
			if (boardImage != null && boardImage.f() == DevelopForm.screenWidth && boardImage.e() == screenHeight) {
				rebuild = 0;
			} else {
				if (boardImage != null) {
					boardGraphics.d();
					boardImage.g();
				}
				boardImage = Image.a(DevelopForm.screenWidth, screenHeight, false, Bitmap.Config.RGB_565);
				boardGraphics = boardImage.d();
				for (int idx = 0; idx < staffList.f(); idx++) {
					((Staff) staffList.a(idx)).f = display.v() - 11;
				}
				rebuild = 1;
			}
			if (rebuild == 0 && formManager.o() != this) {
				graphics.a(display.u() / 2 - DevelopForm.screenWidth / 2, 0);
				graphics.a(boardImage, 0.0F, 0.0F);
				drawMessages(graphics);
				drawBackground(graphics);
			} else {
				messages.d();
				Graphics boardG = canvas.a(boardGraphics);
				boardG.a(0, 0);
				Image image = this.appData.bf.a[stageBackgroundIds[this.developStep]];
				Seb seb = this.appData.bf.b[12];
				int tileW = seb.a(0, 0)[4];
				int tileCount = DevelopForm.screenWidth / 32 + AppData.e(DevelopForm.screenWidth % 32);
				for (int idx = 0; idx < tileCount; idx++) {
					this.appData.a(boardG, idx * tileW, 0, seb, image, 0);
				}
				if (!isLateStage()) {
					panelY(0);
				}
				int topY = panelY(1);
				this.appData.bf.a(boardG, 0.0F, topY, 28);
				int barY = topY + 4;
				boardG.c(104, 233, 255);
				boardG.h(3.0F, barY, 121.0F, 16.0F);
				AppData.a(boardG, 4, barY + 1, 119, 14, new int[] { 214, 255, 248 }, new int[] { 129, 255, 234 }, 1);
				addNotice(this.appData.bJ.b(1), AppData.F, boardG.j() + 63, barY + 8 + boardG.k(), 34);
				for (int idx = 0; idx < 5; idx++) {
					int px = slotX(idx);
					int py = slotY(idx, topY);
					int curVal = paramValues[idx];
					int[] bar = this.barStates[idx];
					int gained = gainedParams[idx];
					int shownVal = bar[0];
					int recent = bar[4];
					int delta = bar[3];
					this.appData.aZ.a(boardG, px + 9, py, 59, idx);
					this.appData.aZ.a(boardG, px + 19, bounceOffsets[idx] + py, 60, idx);
					int digits = AppData.i((long) curVal);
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
					int fontIdx = AppData.d(AppData.i((long) shownVal), 3);
					AppData.a(boardG, (long) shownVal, panelSprites[fontIdx - 1], numX, numY, 0, numSize);
					if (gained > 0) {
						AppData.a(boardG, "+" + gained, 8, px + 68, py + 12, 0, 1, (byte) 1, 0, 0, (byte) 1);
					} else if (recent > 0) {
						AppData.a(boardG, "+" + delta, 8, px + 68, py + 12, 0, 1, (byte) 1, 0, 0, (byte) 1);
					}
				}
				int panelTop = panelY(2);
				this.appData.bf.a(boardG, 1.0F, panelTop, 1);
				this.appData.bf.b(boardG, DevelopForm.screenWidth / 2 + 0, panelTop + 21, 4, 2);
				drawHelperIcons(boardG, panelTop + 3);
				int row = panelTop + 12;
				if (!isLateStage()) {
					this.appData.bf.a(boardG, 20.0F, row, 31);
					row += 12;
					drawIconBlock(boardG, 23, row);
				}
				int enemyX = DevelopForm.screenWidth / 2 + 0;
				int enemyY = panelTop + 8;
				this.enemy.a(boardG, enemyX - 16, enemyY);
				this.enemy.b(boardG, enemyX - 16, enemyY + 23);
				int nameX = DevelopForm.screenWidth / 2 + 0;
				int nameY = panelTop + 48;
				if (!this.enemy.f()) {
					IdeaData idea = getSelectedIdea();
					if (idea != null) {
						AppData.b(boardG, nameX, nameY, idea.n(), 1, 2);
					}
					AppData.a(boardG, (long) this.enemy.c(), 8, nameX - 2, nameY + 16, 4);
					AppData.a(boardG, "/", 8, nameX, nameY + 16, 2);
					AppData.a(boardG, (long) this.enemy.b(), 8, nameX + 4, nameY + 16, 1);
					int barW = AppData.d(this.enemy.b() / 50 + 25, 86);
					int barX = nameX - barW / 2;
					nameY += 23;
					drawGauge(boardG, barX, nameY, barW, this.enemy.d(), chargeStats[2] / 4096);
				}
				int row2 = panelTop + 12;
				if (!isLateStage()) {
					this.appData.bf.a(boardG, 183.0F, row2, 31);
					this.appData.bf.b(boardG, 199.0F, row2 + 4, 20, 2);
					this.appData.aZ.b(boardG, 199.0F, row2 + 13, 51, this.appData.bJ.b.o, 2);
				}
				int footY = panelTop + 67;
				int cntImg = AppData.c(coinFrame, 0);
				this.appData.bf.a(boardG, 4.0F, footY, 16, cntImg);
				AppData.a(boardG, "×" + this.appData.bz.z(3), 5, 26, footY + 7, 0, 1);
				int labelY = panelTop + 71;
				this.appData.bf.a(boardG, 156.0F, labelY, 30);
				addNotice(stateLabels[this.developStep], AppData.c, boardG.j() + 195, labelY + 9 + boardG.k(), 34);
				int topRow = panelTop + 13;
				if (isLateStage()) {
					AppData.m(boardG, 145, topRow, 255);
					AppData.c(boardG, (long) this.appData.bz.p(), 213, topRow + 34, 0, 0);
				}
				drawStaffRow(boardG);
				drawHelperBar(boardG);
				drawEffects(boardG);
				if (state == 1) {
					GameView.e(5);
				} else if (state == 10) {
					GameView.e(5);
				}
				canvas.b(boardG);
				graphics.a(display.u() / 2 - DevelopForm.screenWidth / 2, 0);
				graphics.a(boardImage, 0.0F, 0.0F);
				drawTouchAreas(graphics);
				drawMessages(graphics);
				if (!isLateStage() && state == 2 && firstShow) {
					graphics.c(235, 255, 13);
					graphics.a("第一次的组合!", 120.0F, panelY(2) + 29 + tick / 10 % 2, Lib.a(130, 103, 64), 2);
				}
				int noticeY = panelY(3);
				if (!notices.isEmpty()) {
					Object[] notice = notices.elementAt(0);
					String text = (String) notice[0];
					int[] timer = (int[]) notice[1];
					int dy = Graph.a(0, -32, 40, timer[0], 0);
					int alpha = Graph.a(255, 0, 40, timer[0], -100);
					graphics.b(255, 244, 75, alpha);
					graphics.a(text, DevelopForm.screenWidth / 2 + 0, noticeY + dy, Lib.a(255, 0, 0, alpha), 2);
				}
				this.appData.aR.b(graphics);
				if (!isLateStage() && (state == 10 || state == 2 && subState == 1)) {
					AppData.a(graphics, "+" + Graph.a(pendingGain, 0, 20, dropRate, 0), 8, 72, 4, 4);
				}
				if (!isLateStage()) {
					drawTreasures(graphics, panelY(0));
				}
				if (state == 0) {
					drawIntro(graphics);
				}
				if (rebuild != 0 && formManager.o() != this) {
					drawBackground(graphics);
				}
			}
			if (finished) {
				graphics.a(0, 0);
				Lib.a(graphics, 0, 0, DevelopForm.screenWidth, screenHeight);
				this.appData.aR.b(graphics);
			}
		} catch (Exception ex) {
			graphics.a(0, 0);
			graphics.c();
			return;
		} catch (Throwable ex) {
			graphics.a(0, 0);
			graphics.c();
			throw ex;
		}
		graphics.a(0, 0);
		graphics.c();
	}

	public final void drawIconBlock(Graphics graphics, int x, int y) {
		drawIconBlock(graphics, x, y, 0, 100);
	}

	public final void drawStaffBar(Graphics graphics, int x, int y, int frame) {
		drawIconBlock(graphics, x, y, frame, Graph.a(100, 200, 100, resources[0], 80));
	}

	public final void drawIconBlock(Graphics graphics, int x, int y, int frame, int size) {
		// At size 100 the block is 25×23; drawStaffBar grows it toward 200 as resources[0] rises.
		int w = size * 25 / 100;
		int h = size * 23 / 100;
		AppData.a(graphics, x + 12 - w / 2, y + 11 - h / 2, this.appData.bf.b[24], 0, w, h);
		int w2 = size * 15 / 100;
		int h2 = size * 20 / 100;
		AppData.a(graphics, x + 6 - 1 + 7 - w2 / 2, y - 5 + 10 - h2 / 2, this.appData.bf.b[23], frame, w2, h2);
		// resources[2] is the wobble amplitude, counting down from 13 after a gain, and
		// resources[1] its phase.
		int wobble = (int) (FastMath.c(resources[1] * 25) * resources[2] / 2.0F);
		AppData.a(graphics, (long) resources[0], 68, x + 12 + 2 - 1, y + 12 + wobble, size, size, 2);
	}

	public final void setRunning(boolean running) {
		stateTimer = 0;
		if (running) {
			setState(5);
		} else {
			setState(4);
		}
		for (int idx = 0; idx < staffList.f(); idx++) {
			Staff staff = (Staff) staffList.a(idx);
			if (staff.m()) {
				// The old state is backed up only once, so calling this twice cannot overwrite the
				// backup with 10.
				if (staff.R != 10) {
					staff.V = staff.R;
				}
				staff.R = 10;
			}
		}
	}

	public final void rewardPlayer(boolean replace, int kind) {
		int level;
		if (this.developStep < 4) {
			level = enemy.b.n();
		} else {
			int sum = 0;
			for (int idx = 0; idx < 3; idx++) {
				sum += appData.bJ.c(idx).n();
			}
			// In the late stage the level is the average of the three ideas.
			level = sum / 3;
		}
		int flags = 1;
		// bonusMinArr holds, per reward kind, the best rank bonus from type-5 skills whose job has
		// priority 1. Any bonus also sets flag 9 on the treasure.
		int rankBonus = bonusMinArr[kind];
		// rank is used as an index into rankThresholds, whose rows run 0..5.
		int rank = AppData.a(level + rankBonus, 1, 5);
		if (rankBonus > 0) {
			flags = 9;
		}
		int amount = 0;
		int extra;
		if (kind == 0) {
			int[] range = rankThresholds[rank];
			amount = AppData.a(range[0], range[1]) / 10 * 10;
			String dbg = "[金钱获得] " + amount;
			Log.a();
			extra = -1;
		} else if (kind == 1) {
			StaffData[] staffs = dataManager.g;
			int length = staffs.length;
			Vector<StaffData> pool = new Vector<>();
			int maxSkill = AppData.d(AppData.c((int) (AppData.b((float) ((appData.bz.d.a(1) * 5 + 1000) / 1000))
					* 270.0F / 100.0F + 1.0F) + AppData.a(-1, 1), 1), 4);
			if (maxSkill >= 4 && Lib.a(100) < 50) {
				maxSkill--;
				maxSkill = AppData.c(maxSkill, 1);
			}
			for (int idx = 0; idx < length; idx++) {
				StaffData data = staffs[idx];
				int areaIdx = data.q - 1;
				if ((areaIdx < 0 || dataManager.t[areaIdx].h) && data.f <= maxSkill) {
					pool.addElement(data);
				}
			}
			StaffData chosen = appData.a(pool, false);
			if (appData.bz.G(chosen.o)) {
				chosen = appData.a(pool, false);
			}
			amount = chosen.o;
			unlockedAFlag = true;
			String dbg = "[应募文件获得] 主意等级 = " + rank + ", 员工 = " + chosen.b + ", 等级  = " + chosen.f;
			Log.a();
			extra = -1;
		} else if (kind == 2) {
			FastVector pool = appData.g(64, rank);
			ItemData item = (ItemData) pool.a(AppData.c(pool.f()));
			amount = item.o;
			String dbg = "[道具获得] 主意等级 = " + rank + ", 道具 = " + item.d + ", 等级 = " + item.e;
			Log.a();
			extra = -1;
		} else if (kind == 4) {
			IdeaData[] ideas = dataManager.h;
			int length = ideas.length;
			Vector pool = new Vector<>();
			for (int idx = 0; idx < length; idx++) {
				IdeaData idea = ideas[idx];
				if (idea.n() >= rank - 1 && idea.n() <= rank) {
					pool.addElement(idea);
				}
			}
			IdeaData idea = (IdeaData) pool.elementAt(AppData.c(pool.size()));
			amount = idea.o;
			unlockedBFlag = true;
			String dbg = "[会议获得] 主意等级 = " + rank + ", 主意 = " + idea.b + ", 等级 = " + idea.n();
			Log.a();
			extra = -1;
		} else if (kind == 3) {
			amount = 1;
			extra = -1;
		} else if (kind == 5) {
			HelperData[] helperArr = dataManager.z;
			int length = helperArr.length;
			amount = -1;
			while (amount == -1) {
				for (int idx = 0; idx < length; idx++) {
					if (Lib.a(1000) < helperArr[idx].d) {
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
			extra = Lib.b(1, 3);
			// Amount example: extra 2 and t() of 10 give (2 + 2) * 15 * 85 / 100 = 51.
			amount = (extra + 2) * (appData.bz.t() + 5) * 85 / 100;
		} else if (kind == 8) {
			amount = Lib.a(3);
			extra = -1;
		} else {
			if (kind == 9) {
				amount = appData.bJ.c(0).m().o;
				skillFlag = true;
			}
			extra = -1;
		}
		int[] payload = new int[6];
		payload[0] = kind;
		payload[1] = amount;
		// Final tier: kind 0 uses the rank and kind 7 keeps its roll. Kinds 3, 5, 6 and 8 get -1
		// plus flag 2. All others get rank plus a roll of -1..1, passed through AppData.a with 1
		// and 6.
		if (kind == 0) {
			extra = rank;
		} else if (kind != 7) {
			if (kind != 3 && kind != 5 && kind != 6 && kind != 8) {
				extra = AppData.a(Lib.b(-1, 1) + rank, 1, 6);
			} else {
				extra = -1;
				flags |= 2;
			}
		}
		String dbg = "宝物等级 = " + extra;
		Log.a();
		payload[2] = extra;
		payload[3] = 1;
		// Only treasures that drop straight into the tray are recorded in treasureRecords, which
		// save() writes out.
		if (replace) {
			treasureRecords.a(payload);
		}
		int pos = treasures.f();
		int mode = replace ? 2 : 0;
		treasures.a(Treasure.a(kind, extra, amount, mode, flags));
		addEffect(1, screenWidth / 2, boardY(), 5);
		addEffect(new int[] { 26, screenWidth / 2, boardY(), replace ? 15 : calcTreasureSpacing(),
				replace ? panelY(2) + 67 + 9 : panelY(0) + 10, 0, pos });
	}

	public final void addEffect(int[] payload) {
		effects.a(payload);
	}

	@Override
	public final boolean load() throws IOException {
		super.load();
		// A null develop means a fresh run; otherwise every field is restored from the loaded
		// snapshot.
		if (develop == null) {
			this.developStep = 0;
			paramValues = new int[5];
			paramBonus = new int[5];
			Lib.a(paramBonus, 0);
			skillCounts = new int[5];
			gainedParams = new int[5];
			room = appData.bz.m(appData.bx.b[51]);
			staffList = room.q();
			state = -1;
			spawnWaves = 0;
			treasureRecords = new FastVector<>();
			resources = new int[3];
			Lib.a(resources, 0);
			debugCount = 0;
			recipeShown = false;
			Proposal proposal = appData.bJ;
			if (proposal.l()) {
				for (int idx = 0; idx < paramValues.length; idx++) {
					// The starting value is levelOf(l) * 5 percent of l. For l = 300 that is level
					// 2, so 10% of 300 gives 30.
					int bonus = levelOf(proposal.o.l[idx]) * 5;
					paramValues[idx] = bonus * proposal.o.l[idx] / 100;
				}
			} else {
				for (int idx = 0; idx < paramValues.length; idx++) {
					paramValues[idx] = 0;
				}
			}
			staffList.f();
			for (int idx = 0; idx < staffList.f(); idx++) {
				Staff staff = (Staff) staffList.a(idx);
				staff.Y = idx;
				staff.e = slotPosition(idx);
				staff.f = slotCenter(idx);
				staff.i = -20.0F;
				staff.j = 5.0F;
				staff.e(1);
				// Only the middle staff member, at index (count - 1) / 2, gets true.
				staff.a(idx == (staffList.f() - 1) / 2);
			}
			paramSnapshot = Lib.a(paramValues);
			boardActive = false;
			int[] dims = { 5, 5 };
			barStates = (int[][]) Array.newInstance(int.class, dims);
			unlockedBFlag = false;
			unlockedAFlag = false;
			skillFlag = false;
		} else {
			this.developStep = develop.a;
			paramValues = develop.f;
			paramBonus = develop.g;
			paramSnapshot = develop.h;
			skillCounts = develop.i;
			gainedParams = develop.j;
			staffList = develop.e;
			state = develop.b;
			spawnWaves = develop.k;
			treasureRecords = develop.l;
			resources = develop.m;
			debugCount = develop.c;
			recipeShown = develop.n;
			unlockedBFlag = develop.p;
			unlockedAFlag = develop.o;
			skillFlag = develop.q;
			boardActive = true;
			int[] dims = { 5, 5 };
			barStates = (int[][]) Array.newInstance(int.class, dims);
			for (int idx = 0; idx < barStates.length; idx++) {
				barStates[idx][0] = paramValues[idx];
				String msg = "displayParams_[" + idx + "] = " + barStates[idx][0];
				Log.a();
			}
			Log.a();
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
		treasures.d();
		hardMode = false;
		if (appData.bx.b[20] >= 50 && AppData.c(101) <= 90) {
			hardMode = true;
			Log.a();
		}
		int count;
		if (isPremium() && appData.bJ.E == 0) {
			count = 10;
		} else {
			count = 4;
		}
		// One more flag than the base count, so 5 or 11. process() spaces their thresholds as 100
		// / length.
		count++;
		spawnFlags = new boolean[count];
		Lib.a(spawnFlags);
		enemy = new Enemy();
		enemy.a(this);
		enemy.a();
		chargeStats = new int[3];
		chargeStats[1] = enemy.d();
		chargeStats[2] = enemy.d() * 4096;
		for (int idx = 0; idx < staffList.f(); idx++) {
			((Staff) staffList.a(idx)).a(enemy);
		}
		this.difficulty = 100;
		for (int idx = 0; idx < dataManager.A.length; idx++) {
			if (dataManager.A[idx].f == 7) {
				this.difficulty = dataManager.A[idx].h();
				break;
			}
		}
		stateLabels = new String[6];
		stateLabels[0] = appData.bJ.c(0).b;
		if (appData.bJ.l()) {
			stateLabels[1] = appData.bJ.c(1).b;
		} else {
			stateLabels[1] = "";
		}
		stateLabels[2] = "";
		stateLabels[3] = "辛苦了";
		stateLabels[4] = "反错误";
		stateLabels[5] = "反错误结束";
		helpers = new FastVector<>();
		for (int idx = 0; idx < dataManager.z.length; idx++) {
			HelperData helper = dataManager.z[idx];
			if (develop == null) {
				helper.d();
			}
			helper.r = false;
			if (helper.b()) {
				helpers.a(helper);
			}
		}
		refreshHelpers();
		helperCount = helpers.f();
		visibleCols = 6;
		helperScroll = 0;
		scrollPage = 0;
		scrollPos.a = 0;
		scrollPos.b = 0;
		helperSelect = 0;
		if (develop == null) {
			setState(0);
		}
		cachedCount = new int[5];
		for (int idx = 0; idx < cachedCount.length; idx++) {
			cachedCount[idx] = countStaffOfType(idx);
		}
		bonusType = 0;
		// Combo rules: no type-1 staff halves the rate (bonusType 1). The exact 0/3/5/2/2 line-up
		// gives bonusType 3. Any team with all five types gives bonusType 2. These index
		// rateByState and comboHints in step.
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
		staffSkills = new SkillData[staffList.f()];
		for (int idx = 0; idx < staffList.f(); idx++) {
			Staff staff = (Staff) staffList.a(idx);
			staffSkills[idx] = staff.am();
		}
		staffRates = new int[5];
		for (int idx = 0; idx < 5; idx++) {
			staffRates[idx] = 100;
		}
		int[] dims = { 5, 5 };
		skillBonus = (int[][]) Array.newInstance(int.class, dims);
		for (int idx = 0; idx < skillBonus.length; idx++) {
			int[] row = skillBonus[idx];
			for (int col = 0; col < row.length; col++) {
				row[col] = 100;
			}
		}
		for (int idx = 0; idx < staffSkills.length; idx++) {
			SkillData skill = staffSkills[idx];
			if (skill.b == 4 && skill.b()) {
				int[] base = skill.f[1];
				for (int row = 0; row < skillBonus.length; row++) {
					int[] target = skillBonus[row];
					for (int col = 0; col < base.length; col++) {
						// Type-4 skills multiply percentages: two skills at 120 give 144 in every
						// cell.
						target[col] = base[col] * target[col] / 100;
					}
				}
			}
		}
		bonusMinArr = new int[10];
		for (int idx = 0; idx < bonusMinArr.length; idx++) {
			bonusMinArr[idx] = 0;
		}
		for (int idx = 0; idx < staffList.f(); idx++) {
			Staff staff = (Staff) staffList.a(idx);
			SkillData skill = staff.am();
			if (skill.b == 5 && appData.bJ.c(0).d(staff.ab()) == 1) {
				for (int col = 0; col < bonusMinArr.length; col++) {
					int v = skill.f[2][col];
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
		if (isPremium() && appData.bJ.E == 0) {
			dropRateLocal = 50;
		}
		firstShow = false;
		soundPlayer.a(appData.br.b[13]);
		e(AppData.bl[17], AppData.bl[8]);
		return true;
	}

	@Override
	public final boolean onTouch(TouchEvent event) {
		boolean handled = false;
		TouchComponent comp = event.i;
		if (comp.b == 17) {
			int action = event.a;
			int group = comp.g;
			TouchComponent comp2 = event.i;
			float fx = event.d;
			float fy = event.e;
			touchVelocityX = 0.0F;
			String msg = "type = " + action;
			Log.a();
			switch (action) {
			case 0:
				touchHistory.d();
				dragging = true;
				tapAllowed = true;
				break;
			case 1:
				if (touchHistory.f() > 0 && dragging) {
					int[] last = (int[]) touchHistory.a();
					int size = this.cellSize;
					touchDeltaX = (int) fx - last[0];
					touchResidue = 0.0F;
				}
				dragAccum = 0.0F;
				dragging = false;
				break;
			case 8: {
				Log.a();
				if (dragging) {
					Log.a();
					if (this.cellSize > 0) {
						Log.a();
						helperScroll = (int) (helperScroll + fx);
						String msg2 = "touchScroll_ = " + helperScroll;
						Log.a();
						int pageW = this.cellSize * visibleCols + cellGap * (visibleCols - 1);
						int rangeW = this.cellSize * helperCount + cellGap * (helperCount - 1) - pageW;
						int clampVal = helperCount < visibleCols ? 0 : rangeW;
						helperScroll = AppData.a(helperScroll, -clampVal, 0);
						dragAccum += fx;
					}
					// A drag of more than 3 px cancels the tap, so scrolling the helper bar never
					// selects a helper.
					if (Math.abs(dragAccum) > 3.0F) {
						tapAllowed = false;
					}
				}
				int[] sample;
				// Keeps the 5 most recent samples with the newest first, reusing the oldest array.
				if (touchHistory.f() < 5) {
					sample = new int[] { (int) fx, (int) fy };
				} else {
					sample = (int[]) touchHistory.c();
					sample[0] = (int) fx;
					sample[1] = (int) fy;
					touchHistory.b(touchHistory.f() - 1);
				}
				touchHistory.a(sample, 0);
				break;
			}
			default:
				break;
			}
			handled = true;
		} else if (comp.b == 2 && comp.g == 1000) {
			if (timeLeft > 0 && canAct()) {
				if (event.a == 5) {
					a(SubForm.a(65));
				}
				handled = true;
			} else {
				handled = true;
			}
		} else if (comp.b == 10) {
			// Staff touch areas carry their index and helper areas carry o + 1000, both in the low
			// 16 bits.
			int slotIdx = comp.g & 0xFFFF;
			if (slotIdx < 1000) {
				if (timeLeft <= 0 || !canAct()) {
					return true;
				}
				if (event.a == 5 && GameView.a(comp.b())) {
					selectedSlot = slotIdx;
					try {
						dataManager.d[86].c();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					Staff staff = (Staff) staffList.a(selectedSlot);
					if (staff.K() > 0 && staff.m() && !staff.k(32) && staff.aa()) {
						SkillData skill = staff.am();
						String msg = "技能 = " + skill.a + ", " + staff.x();
						Log.a();
						if (skill.b()) {
							if (!staff.M()) {
								staff.j();
								String msg2 = "气场发动: " + staff.x();
								Log.a();
							}
						} else {
							String msg2 = "技能 " + skill.a + " 发动: " + staff.x();
							Log.a();
							staff.l();
							if (skill.b == 3) {
								addEffect(new int[] { 29, slotPosition(staff.Y) + 20, slotCenter(staff.Y) + 42, 41, 0,
										8 });
							} else if (skill.b == 1) {
								addEffect(new int[] { 29, slotPosition(staff.Y) + 20, slotCenter(staff.Y) + 42, 41, 0,
										9 });
							}
						}
						appData.g(16);
					}
				}
			} else if (slotIdx >= 1000) {
				if (timeLeft > 0 && canAct()) {
					if (event.a == 5) {
						helperSelect = slotIdx - 1000;
						String msg = "selectHelper_ = " + helperSelect;
						Log.a();
						HelperData helper = dataManager.z[helperSelect];
						if (helper.g() <= 0) {
							a(SubForm.c("没有帮手。"));
							return handled;
						}
						if (helper.c()) {
							a(SubForm.c("同样的帮手\n只能使用一次。"));
							return handled;
						}
						appData.b(false);
						a(SubForm.a(helper));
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

	public final int[] calcMatchRewards(int idx) {
		IdeaData idea = appData.bJ.c(idx);
		int rowIdx = appData.bJ.t[0] / 20;
		int count = appData.bJ.t[1];
		String msg = "matchingResult = " + rowIdx;
		Log.a();
		// Rewards average count + 1 rolls from row t[0] / 20, so a score of 45 uses 50..80. They
		// are then scaled by the best skill bonus and the difficulty, and never go below 0.
		int[] range = matchRanges[rowIdx];
		int sum = 0;
		for (int idx2 = 0; idx2 < count + 1; idx2++) {
			sum += AppData.a(range[0], range[1]);
		}
		int avg = sum / (count + 1);
		IdeaData ref = appData.bJ.c(0);
		int bonus = getMaxBonus();
		int[] rewards = new int[5];
		for (int idx2 = 0; idx2 < rewards.length; idx2++) {
			int value = idea.a(idx2, avg, count, ref) * bonus / 100 * difficulty / 100;
			if (value < 0) {
				value = 0;
			}
			rewards[idx2] = value;
		}
		String msg2 = "组合奖励倍率 = " + avg;
		Log.a();
		return rewards;
	}

	public final int getStaffCenterY(Staff staff) {
		return slotCenter(staff.Y) + 45;
	}

	@Override
	public final void applySetting(int key, int value) {
		int masked = key & 0xFFFF0000;
		switch (masked) {
		case 0x20000:
			if (value < 1000) {
				this.selectedSlot = value;
				break;
			}
			helperSelect = value - 1000;
			break;
		case 0x30000:
			appData.aQ.b(masked, value);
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
		Player player = appData.bz;
		int count = Player.U();
		if (count > 0) {
			appData.aZ.a(graphics, 6.0F, 44.0F, 83);
			AppData.a(graphics, count + "人", 45, 58, 49, 0, 4, (byte) 1, 0, 0, (byte) 1);
		}
	}

	@Override
	public final boolean process() throws IOException, InterruptedException {
		boolean result = true;
		super.process();
		if (pendingSub != null) {
			// A result of 1 from the pending sub form resets all staff and effects and jumps
			// straight to state 11.
			if (pendingSub.F == 1) {
				stateTimer = 0;
				waitPhase[0] = 0;
				for (int idx = 0; idx < staffList.f(); idx++) {
					Staff staff = (Staff) staffList.a(idx);
					staff.u = 0;
					staff.S = 0;
					staff.p = 0;
					staff.e(1);
					staff.Q = 0;
					staff.k();
					staff.e();
					staff.R = 8;
				}
				effects.d();
				setState(11);
			}
			pendingSub = null;
		}
		finished = false;
		if (introStage == 0) {
			this.appData.f(3);
			introStage = 1;
		} else if (introStage == 1) {
			if (this.appData.bk.c[3].c() == 3) {
				introStage = 2;
			}
		} else if (introStage == 2) {
			this.appData.f(4);
		}
		if (AppData.d(8)) {
			finished = true;
			pendingSub = SubForm.a(isLateStage());
			result = a(pendingSub);
		} else {
			if (!AppData.d(17)) {
				for (int once = 0; once <= 0; once++) {
					if (!AppData.a(this)) {
						return result;
					}
					frameTicks++;
					// Queued effects are released one every 3 ticks until the queue is empty; then
					// treasureIndex goes back to -1.
					if (treasureIndex >= 0) {
						if (treasureIndex % 3 == 0) {
							addEffect(pendingEffects.a(0));
							pendingEffects.b(0);
						}
						treasureIndex++;
						if (pendingEffects.b()) {
							treasureIndex = -1;
						}
					}
					if (boardActive) {
						int count = staffList.f();
						for (int idx = 0; idx < count; idx++) {
							((Staff) staffList.a(idx)).b();
						}
						this.enemy.a(screenWidth / 2 - 16, panelY(2) + 8);
						// The clock drops every 4 ticks, so 100 lasts 400 ticks, or 200 in the
						// late stage where it drops by 2. Running out forces state 8.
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
									((Staff) staffList.a(idx)).h();
								}
								setState(8);
							}
						}
						if (!isLateStage()) {
							// With 5 flags, a drop is checked each time enemy.d() falls under 20,
							// 40, 60 or 80; index 0 needs a value below 0. With 11 flags the step
							// is 9.
							int slotSize = 100 / spawnFlags.length;
							for (int idx = 0; idx < spawnFlags.length; idx++) {
								if (!spawnFlags[idx] && this.enemy.d() < slotSize * idx) {
									spawnFlags[idx] = true;
									if (AppData.c(101) <= dropRateLocal) {
										String msg = "宝箱get 出现率 = " + dropRateLocal;
										Log.a();
										rollTreasure(this.instantCollect);
										if (isPremium() && this.appData.bJ.E == 0) {
											dropRateLocal = 50;
										} else {
											updateDropRate();
										}
									} else {
										// A missed check raises the next chance by 30, or by 20 in
										// premium mode, up to 100. A hit resets the chance through
										// updateDropRate.
										if (isPremium() && this.appData.bJ.E == 0) {
											dropRateLocal += 20;
										} else {
											dropRateLocal += 30;
										}
										if (dropRateLocal > 100) {
											dropRateLocal = 100;
										}
										String msg = "宝箱。 下次出现率 = " + dropRateLocal;
										Log.a();
									}
								}
							}
						}
						if (this.developStep < 4 && (state == 3 || state == 4 || state == 5) && !allStaffIdle()) {
							if (canvas.c(262144)) {
								// The loop needs at least one staff member with m() true; the
								// !allStaffIdle() check above guarantees that.
								selectedSlot = (selectedSlot + 1) % staffList.f();
								while (!((Staff) staffList.a(selectedSlot)).m()) {
									selectedSlot = (selectedSlot + 1) % staffList.f();
								}
							} else if (canvas.c(65536)) {
								selectedSlot = (selectedSlot - 1 + staffList.f()) % staffList.f();
								while (!((Staff) staffList.a(selectedSlot)).m()) {
									selectedSlot = (selectedSlot - 1 + staffList.f()) % staffList.f();
								}
							}
							EventData event = DataManager.b().d[99];
							if (!event.d()) {
								for (int idx = 0; idx < count; idx++) {
									if (((Staff) staffList.a(idx)).aa()) {
										event.c();
										break;
									}
								}
							}
							EventData event2 = DataManager.b().d[87];
							if (!event2.d()) {
								for (int idx = 0; idx < count; idx++) {
									Staff staff = (Staff) staffList.a(idx);
									if (staff.L() > 0 && staff.L() < 30) {
										event2.c();
										break;
									}
								}
							}
						}
						if (allStaffIdle() && !bossSpawned) {
							DataManager.b().d[179].c();
							bossSpawned = true;
						}
						cellSize = 32;
						cellGap = 1;
						int viewW = visibleCols * 32;
						int viewSpan = (visibleCols - 1) * 1 + viewW;
						int totalW = helperCount * 32;
						int totalSpan = (helperCount - 1) * 1 + totalW;
						int first = Math.abs(helperScroll) / 33;
						canvas.c(524288);
						canvas.c(131072);
						boolean forward = canvas.c(262144);
						boolean backward = canvas.c(65536);
						if (!forward && !backward) {
							// Fling: the speed decays by 1.2 per frame and stops below 0.5. Only
							// whole pixels move the bar; the fraction carries over in
							// touchResidue.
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
							if (forward) {
								scrollPos.a++;
								if (scrollPos.a > helperCount - 1) {
									scrollPos.a = 0;
								}
								if (helperCount > visibleCols) {
									if (scrollPos.a > scrollPage + visibleCols - 1) {
										scrollPage = (scrollPage + 1) % (helperCount - visibleCols + 1);
									} else if (scrollPos.a == 0) {
										scrollPage = 0;
									}
								}
								if (scrollPos.a - first > visibleCols - 1) {
									helperScroll = (scrollPos.a - visibleCols + 1) * -33;
								} else if (scrollPos.a < first) {
									helperScroll = scrollPos.a * -33;
								}
							} else if (backward) {
								scrollPos.a--;
								if (scrollPos.a < 0) {
									scrollPos.a = AppData.c(helperCount - 1, 0);
								}
								if (helperCount > visibleCols) {
									if (scrollPos.a < scrollPage) {
										scrollPage = (scrollPage - 1 + (helperCount - visibleCols + 1))
												% (helperCount - visibleCols + 1);
									} else if (scrollPos.a == helperCount - 1) {
										scrollPage = helperCount - visibleCols;
									}
								}
								if (scrollPos.a < first) {
									helperScroll = scrollPos.a * -33;
								}
								if (scrollPos.a > visibleCols + first - 1) {
									helperScroll = (scrollPos.a - visibleCols + 1) * -33;
								}
							}
							if (scrollPos.a == 0) {
								helperScroll = 0;
								scrollPage = 0;
								first = 0;
							} else if (scrollPos.a == helperCount - 1) {
								helperScroll = (helperCount - visibleCols) * -33;
								first = helperCount - visibleCols;
							}
							touchDeltaX = 0.0F;
						}
						scrollPage = AppData.a(first, 0, helperCount - visibleCols);
						// Each cell is 32 px plus a 1 px gap. With 10 helpers the strip is 329 px
						// against a 197 px view, so helperScroll stays within -132..0.
						int clampAmt = totalSpan - viewSpan;
						if (helperCount < visibleCols) {
							clampAmt = 0;
						}
						helperScroll = AppData.a(helperScroll, -clampAmt, 0);
					}
					for (int idx = 0; idx < this.barStates.length; idx++) {
						int from = this.barStates[idx][1];
						int elapsed = this.barStates[idx][2];
						int fade = this.barStates[idx][4];
						// barStates columns: [0] shown value, [1] start value, [2] elapsed frames
						// 0..20, [3] last delta, [4] highlight timer starting at 40.
						this.barStates[idx][0] = Graph.a(from, paramValues[idx], 20, elapsed, 80);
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
								DataManager.b().d[100].c();
							} catch (Exception ex) {
							}
							// Alternates on popup: one frame opens the sub form, and the next one
							// clears it and starts combat.
							if (popup == null) {
								popup = SubForm.c(isLateStage());
								a(popup);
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
								if (this.appData.bJ.l() && this.developStep == 1) {
									setState(14);
									DataManager.b().d[176].c();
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
										a(SubForm.a(ideaIdx, staffList));
									} else {
										IdeaData idea = this.appData.bJ.c(ideaIdx);
										if (this.developStep == 1) {
											stateLabels[1] = idea.b;
										} else if (this.developStep == 2) {
											stateLabels[2] = idea.b;
										}
										if (this.develop != null && this.develop.r) {
											this.develop.r = false;
											// setState zeroes stateTimer, so it is set to 20
											// afterwards. resetRound waits for stateTimer above
											// 20, so the next round starts on the very next frame
											// instead of after 20 frames.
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
					if (canvas.b(1048576)) {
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
					this.appData.bb.b[7].e();
					this.appData.aZ.b[75].e();
					this.appData.bf.b[19].e();
					this.appData.bf.b[39].e();
					for (int idx = 0; idx < bounceOffsets.length; idx++) {
						// Bounce amplitude is half the remaining timer: 20 frames gives 10 px,
						// fading out while the phase advances 25 per frame.
						bounceOffsets[idx] = (int) (FastMath.c(bouncePhase[idx]) * bounceTimers[idx] / 2.0F);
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
					// chargeStats[2] trails enemy.d() * 4096 by a tenth of the gap each frame and
					// feeds the gauge's trailing bar.
					int delta = chargeStats[2] - this.enemy.d() * 4096;
					chargeStats[2] -= delta / 10;
					if (coinFrame >= 0) {
						coinFrame++;
						if (coinFrame > this.appData.bf.b[16].d()) {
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
			result = a(SubForm.a(room.g, 0, true));
		}
		return result;
	}

	public final int getParam(int idx) {
		return paramValues != null ? paramValues[idx] : 0;
	}

	public final void addParam(int idx, int value) {
		if (barStates != null) {
			paramValues[idx] += value;
			// Parameters are capped at 99999. The bar then animates from its shown value over 20
			// frames.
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
	 * Must stay in step with drawStaffRow so that effects land on the drawn staff.
	 */
	public final int slotPosition(int index) {
		int pos = 0;
		int count = staffList.f();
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
			Log.a();
		}
		return pos;
	}

	public final void applyFrames(int value, int mode) {
		for (int idx = 0; idx < staffList.f(); idx++) {
			pendingStaff.addElement((Staff) staffList.a(idx));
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

	public final int slotCenter(int index) {
		int pos = 0;
		int count = staffList.f();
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
						return panelY(3) + idx / 6 * 23;
					}
					seen++;
				}
			}
			Log.a();
		}
		return pos;
	}

	@Override
	public final boolean handleInput() {
		super.handleInput();
		enemy.g();
		helpers.d();
		effects.d();
		if (cachedGraphics != null) {
			cachedGraphics.d();
			cachedGraphics = null;
		}
		if (cachedImage != null) {
			cachedImage.g();
			cachedImage = null;
		}
		if (boardGraphics != null) {
			boardGraphics.d();
			boardGraphics = null;
		}
		if (boardImage != null) {
			boardImage.g();
			boardImage = null;
		}
		if (develop != null) {
			develop = null;
		}
		return true;
	}

	public final int countActiveStaff() {
		int count = 0;
		for (int idx = 0; idx < staffList.f(); idx++) {
			Staff staff = (Staff) staffList.a(idx);
			if (staff.K() > 0 && staff.m() && !staff.k(32) && staff.aa()) {
				count++;
			}
		}
		return count;
	}

	public final Staff staffById(int id) {
		int count = staffList.f();
		Staff staff;
		for (int idx = 0; idx < count; idx++) {
			staff = (Staff) staffList.a(idx);
			if (staff.b == id) {
				return staff;
			}
		}
		staff = null;
		return staff;
	}

	public final FastVector staffOfKind(int kind) {
		FastVector list = new FastVector<>();
		for (int idx = 0; idx < staffList.f(); idx++) {
			Staff staff = (Staff) staffList.a(idx);
			if (staff.m() && staff.ab() == kind) {
				list.a(staff);
			}
		}
		return list;
	}

	public final boolean exitToMenu() {
		appData.bJ = null;
		appData.s();
		appData.bz.af();
		appData.bz.x(3);
		return formManager.c(appData.aP);
	}

	public final int harvestStaff() {
		int count = 0;
		for (int idx = 0; idx < staffList.f(); idx++) {
			Staff staff = (Staff) staffList.a(idx);
			if (staff.K() > 0 && staff.m() && !staff.k(32) && staff.aa()) {
				staff.j();
				count++;
			}
		}
		appData.g(16);
		return count;
	}

	public final Staff pickStaff(int kind) {
		FastVector list = staffOfKind(kind);
		return list.b() ? null : (Staff) list.a(AppData.c(list.f()));
	}

	public final void advanceToLate() {
		developStep = 4;
		stateTimer = 20;
		setState(7);
		debugCount++;
		for (int idx = 0; idx < staffList.f(); idx++) {
			Staff staff = (Staff) staffList.a(idx);
			staff.Q = 0;
			staff.f();
			staff.R = 2;
			staff.X = false;
		}
		appData.y();
	}

	public final int getMaxBonus() {
		IdeaData idea = appData.bJ.c(0);
		int best = 100;
		for (int idx = 0; idx < staffList.f(); idx++) {
			Staff staff = (Staff) staffList.a(idx);
			SkillData skill = staff.am();
			if (skill.b == 9) {
				int pr = idea.d(staff.ab());
				if (reversed) {
					if (pr == 0) {
						pr = 2;
					} else if (pr == 2) {
						pr = 1;
					}
				}
				if (pr == 1) {
					int val = skill.f[7][0];
					if (val > best) {
						best = val;
					}
				}
			}
		}
		return best;
	}

	public final void applyRecovery(int percent) {
		for (int idx = 0; idx < staffList.f(); idx++) {
			Staff staff = (Staff) staffList.a(idx);
			if (!staff.m()) {
				staff.n(staff.f(5) * percent / 100);
				staff.R = 3;
				int deskIdx = staff.Y;
				addEffect(1, slotPosition(deskIdx) + 20, slotCenter(deskIdx) + 33, 10);
			}
		}
	}

	public final void collectTreasures() {
		for (int idx = 0; idx < treasures.f(); idx++) {
			Treasure treasure = treasures.a(idx);
			if (treasure.d() != 2) {
				treasure.a(2);
				addEffect(new int[] { 26, treasure.a, treasure.b, 15, panelY(2) + 67 + 9, 0, idx });
			}
		}
	}

	public final void scaleResources(int percent) {
		resources[0] = resources[0] * percent / 100;
		resources[0] = AppData.a(resources[0], 0, 999);
	}

	public final int calcRollPercent() {
		int value = 0;
		if (enemy.b != null) {
			int rank = SubForm.a(appData.bJ.c(0), enemy.b) / 20;
			int n = enemy.b.n();
			// Base drop count from spacingSteps[rank] times the idea level, plus a roll from
			// -3..2, never below 1. Premium mode doubles it.
			value = AppData.c(spacingSteps[rank] * n / 100 + AppData.a(-3, 2), 1);
			if (isPremium()) {
				value = value * 200 / 100;
			}
		}
		return value;
	}

	public final void resetChargeStat() {
		// Restarts only after the 40-frame counter is full, so repeated calls within that time
		// leave the snapshot as it is.
		if (chargeStats[0] >= 40) {
			chargeStats[1] = enemy.d();
			chargeStats[0] = 0;
		}
	}

	public final void endRound() {
		if (developStep < 4) {
			IdeaData idea = enemy.b;
			IdeaData ref = appData.bJ.c(0);
			for (int idx = 0; idx < 5; idx++) {
				// Leftover time scales the gain: 50 time left gives ×1.5, and a full 100 gives ×2.
				int gained = idea.a(idx, ref) * (timeLeft + 100) / 100;
				if (this.paramBonus != null) {
					int[] bonus = this.paramBonus;
					bonus[idx] = gained + bonus[idx];
				}
			}
			idea.b(1);
		}
		for (int idx = 0; idx < staffList.f(); idx++) {
			((Staff) staffList.a(idx)).h();
		}
		shakeX = 0;
		shakeY = 0;
		setState(6);
		Log.a();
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
		return ((Staff) staffList.a(AppData.c(staffList.f()))).J();
	}

	public final Staff pickRandomStaff() {
		return (Staff) staffList.a(AppData.c(staffList.f()));
	}

	public final Staff pickRandomActive() {
		FastVector list = getActiveStaffList();
		return list.b() ? null : (Staff) list.a(AppData.c(list.f()));
	}

	public final FastVector getActiveStaffList() {
		FastVector list = new FastVector<>();
		for (int idx = 0; idx < staffList.f(); idx++) {
			Staff staff = (Staff) staffList.a(idx);
			if (staff.m()) {
				list.a(staff);
			}
		}
		return list;
	}

	public final int[] getStaffDataIds() {
		int[] ids = new int[staffList.f()];
		for (int idx = 0; idx < ids.length; idx++) {
			ids[idx] = ((Staff) staffList.a(idx)).c.o;
		}
		return ids;
	}

	public final IdeaData getSelectedIdea() {
		IdeaData idea = null;
		if (developStep == 0) {
			idea = appData.bJ.c(0);
		} else if (developStep == 1) {
			idea = appData.bJ.c(1);
		} else if (developStep == 2 || developStep == 3) {
			idea = appData.bJ.c(2);
		}
		return idea;
	}

	public final void resetBoard() {
		applyFrames(-1, 1);
	}

}

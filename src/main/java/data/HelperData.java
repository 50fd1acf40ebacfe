/*
 * HelperData is one helper skill: static fields from a record plus saved state, an icon, and
 * applyEffect, which acts on the app's DevelopForm according to skillType. addUsage raises
 * useCount and clears unlocked, and consume lowers useCount but not below 0. Saves are versioned
 * through saveData.ints[6]: version 11 adds four fields and version 12 adds lastTurn. Writing an
 * older save first counts matching miscQueue entries into useCount.
 */
package data;

import ext.util.Lib;
import ext.util.StringArrayStream;

import form.DevelopForm;

import game.Enemy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.graph.Graph;
import ralrarex.android.ui.Image;
import ralrarex.android.util.FastVector;
import ralrarex.android.util.JarInflater;
import ralrarex.android.util.Log;
import ralrarex.android.util.StreamUtil;

import main.AppData;

public class HelperData extends BaseData {
	public String name;
	public String description;
	public int requiredLevel;
	public int cooldown;
	public int effectType;
	public int imageId;
	public int imageNumber;
	public int targetType;
	public int repeatIndex;
	public int tier;
	public int skillType;
	public int[] params;
	public byte stage;
	public boolean finished;
	public Image icon;
	private int baseValue;
	/**
	 * 1 after reset and 0 once any usage is added; isReady tests for 0.
	 */
	private byte unlocked;
	/**
	 * applyEffect sets this to 0, which isActive reports, and markUsed sets it back to 1.
	 */
	private byte ready;
	private int useCount;
	private byte flag;
	/**
	 * -1 means triggerOnce has not run yet.
	 */
	private int lastTurn;

	@Override
	public final void reset() {
		unlocked = 1;
		useCount = 0;
		ready = 1;
		flag = 0;
		stage = 1;
		lastTurn = -1;
	}

	public final void addUsage(int delta) {
		useCount += delta;
		if (unlocked == 1) {
			unlocked = 0;
		}
	}

	@Override
	public final void load(StringArrayStream is) {
		dataId = is.readInt();
		name = is.readString();
		description = is.readString();
		requiredLevel = is.readInt();
		cooldown = is.readInt();
		effectType = is.readInt();
		baseValue = is.readInt();
		imageId = is.readInt();
		imageNumber = is.readInt();
		targetType = is.readInt();
		repeatIndex = is.readInt();
		tier = is.readInt();
		skillType = is.readInt();
		params = is.readIntArray();
		flags = is.readInt();
		is.endRecord();
	}

	@Override
	public final void readExtra(InputStream is) {
		// Saves below version 11 carry none of these fields, so the values from reset stay.
		if (app.saveData.ints[6] >= 11) {
			unlocked = StreamUtil.readByte(is);
			ready = StreamUtil.readByte(is);
			useCount = StreamUtil.readInt(is);
			flag = StreamUtil.readByte(is);
		}
		if (app.saveData.ints[6] >= 12) {
			lastTurn = StreamUtil.readInt(is);
		}
	}

	@Override
	public final void writeExtra(OutputStream os) {
		// For saves older than version 11, each miscQueue entry whose first element equals this
		// helper's id adds one use before writing. The shared version is then raised so later
		// writes skip this step.
		if (app.saveData.ints[6] < 11) {
			FastVector pendingEvents = app.player.miscQueue;
			int i = 0;
			while (true) {
				if (i >= pendingEvents.size()) {
					break;
				}
				int[] evt = (int[]) pendingEvents.get(i);
				if (evt[0] == this.dataId) {
					addUsage(1);
				}
				i++;
			}
			app.saveData.ints[6] = 11;
		}
		StreamUtil.writeByte(os, unlocked);
		StreamUtil.writeByte(os, ready);
		StreamUtil.writeInt(os, useCount);
		StreamUtil.writeByte(os, flag);
		if (app.saveData.ints[6] < 12) {
			app.saveData.ints[6] = 12;
		}
		StreamUtil.writeInt(os, lastTurn);
	}

	public final void loadImage(JarInflater jar) throws IOException {
		if (icon != null) {
			icon.dispose();
			icon = null;
		}
		// An imageId of -1 means no icon; the file name comes from imageNumber, and any old icon
		// is disposed first.
		if (imageId != -1) {
			icon = Image.createImage(jar.readBytes("helper" + imageNumber + ".png"));
		}
	}

	public final boolean isReady() {
		return unlocked == 0;
	}

	public final boolean isActive() {
		return ready == 0;
	}

	public final void markUsed() {
		ready = 1;
	}

	public final void consume() {
		useCount--;
		useCount = AppData.max(useCount, 0);
	}

	public final int getUseCount() {
		return useCount;
	}

	public final boolean canApply() {
		// Helpers with flag 1 never apply; otherwise requiredLevel is checked as an unlock id.
		return !hasFlag(1) ? AppData.hasUnlock(requiredLevel) : false;
	}

	/**
	 * Marks the helper active, then dispatches on skillType; types above 18 do nothing further.
	 * Types 7, 8 and 17 set finished.
	 */
	public final void applyEffect() {
		int i = 0;
		ready = 0;
		DevelopForm dev = app.developForm;
		if (skillType <= 4) {
			int playerLv = app.player.getLevel();
			int lo = params[0];
			int hi = params[1];
			// The rate runs from params[0] to params[1] across 98 player levels.
			int effectRate = Graph.interpolate(lo, hi, 98, playerLv, 0);
			int scaleVal = 100;
			// The scale comes from the first management entry whose mirrored field is 8, and stays
			// 100 when there is none.
			for (i = 0; i < dataManager.managements.length; i++) {
				if (dataManager.managements[i].mirrored == 8) {
					scaleVal = dataManager.managements[i].getCurrentValue();
					Log.debug();
					break;
				}
			}
			int base = dev.getParam(skillType);
			// Each step truncates. With base 200, rate 50 and scale 80: 200·50/100 = 100,
			// 100·80/100 = 80, plus 20 gives 100 added to the parameter.
			int scaledBase = base * effectRate / 100;
			int reduced = scaledBase * scaleVal / 100;
			int finalVal = reduced + 20;
			dev.addParam(skillType, finalVal);
			String paramText = "param = " + base;
			Log.debug();
			String rateText = "effectRate = " + effectRate;
			Log.debug();
			String scaleText = "rate = " + scaleVal;
			Log.debug();
			String riseText = "param上昇値 = " + (scaledBase * scaleVal / 100 + 20);
			Log.debug();
		} else if (skillType == 5) {
			// With flag 1, the frames are avatar stat 3 plus 20 in mode 0; otherwise a random
			// count in the params range in mode 1.
			if (hasFlag(1)) {
				int bonus = app.player.avatar.getStat(3);
				dev.applyFrames(bonus + 20, 0);
			} else {
				int frames = Lib.randomRange(params[0], params[1]);
				dev.applyFrames(frames, 1);
			}
		} else if (skillType == 6) {
			dev.restStaff();
		} else if (skillType == 7) {
			dev.instantCollect = true;
			dev.collectTreasures();
			finished = true;
		} else if (skillType == 8) {
			dev.reversed = true;
			finished = true;
		} else if (skillType == 9) {
			dev.playHit(Lib.randomRange(params[0], params[1]), 1, -3);
		} else if (skillType == 10) {
			dev.playHit(Lib.randomRange(params[0], params[1]), 0, -3);
		} else if (skillType == 11) {
			dev.playHit(Lib.randomRange(params[0], params[1]), 4, -3);
		} else if (skillType == 12 || skillType == 13) {
			Enemy enemy = dev.enemy;
			if (enemy != null) {
				IdeaData idea = enemy.idea;
				if (idea != null) {
					int level = idea.getLevel();
					// Rolls the idea level ±1 and clamps it to 2..4 rewards, so level 5 always
					// gives 4. Type 12 grants resource 2 and type 13 grants resource 0; nothing
					// happens without an enemy and idea.
					int rolled = Lib.randomRange(level - 1, level + 1);
					int clamped = AppData.clamp(rolled, 2, 4);
					int resType = skillType == 12 ? 2 : 0;
					for (int j = 0; j < clamped; j++) {
						dev.rewardPlayer(dev.instantCollect, resType);
					}
				}
			}
		} else if (skillType == 14) {
			dev.scaleResources(50);
		} else if (skillType == 15) {
			dev.scaleResources(10);
		} else if (skillType == 16) {
			int healAmt = Lib.randomRange(params[0], params[1]);
			Enemy e = dev.enemy;
			if (e != null) {
				// Max HP is raised before healing by the same amount, so the heal is not cut off
				// by the old maximum.
				e.addMaxHp(healAmt);
				e.heal(healAmt);
			}
		} else if (skillType == 17) {
			dev.boostRate();
			finished = true;
		} else if (skillType == 18) {
			int count = Lib.randomRange(params[0], params[1]);
			dev.applyRecovery(count);
		}
	}

	/**
	 * effectType 1 returns baseValue unchanged. Otherwise the result is (level/4)² × base / 8,
	 * floored at 10. Level 20 with base 6 gives 25·6/8 = 18, and level 7 gives 6/8 = 0, raised to
	 * 10.
	 */
	public final int calcEffect() {
		int result = 0;
		int playerLv = app.player.getLevel();
		if (effectType == 1) {
			result = baseValue;
		} else {
			int base = baseValue;
			int lvDiv = playerLv / 4;
			int tierCalc = lvDiv * lvDiv * base;
			int divided = tierCalc / 8;
			result = divided;
			result = AppData.max(divided, 10);
		}
		return result;
	}

	public final void releaseImage() {
		if (icon != null) {
			icon.dispose();
			icon = null;
		}
	}

	public final void triggerOnce() {
		// Runs once: lastTurn moves from -1 to 100, and each miscQueue entry whose first element
		// matches this helper's id adds one use.
		if (lastTurn == -1) {
			lastTurn = 100;
			FastVector pendingEvents = app.player.miscQueue;
			int i = 0;
			while (true) {
				if (i >= pendingEvents.size()) {
					break;
				}
				int[] evt = (int[]) pendingEvents.get(i);
				if (evt[0] == this.dataId) {
					addUsage(1);
				}
				i++;
			}
		}
	}
}

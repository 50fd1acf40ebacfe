/*
 * Keeps one character's profile and progress (five clamped ExInt stats, experience, a packed birth
 * date, chosen profile options, notes and dated records) and draws it from the shared sprite
 * sheets in AppData. setType and setBirth both call applyType, which advances the growth stage and
 * picks the sprite indices held in cellY and cellX. addExp only queues experience; repeated
 * tickExp calls drain it into totalExp and raise the level. read and write use one fixed field
 * order, with the later fields gated by version numbers kept in app.saveData, and write also
 * stores names and option text into app.saveData.
 */
package game;

import data.DataManager;

import ext.util.ExInt;
import ext.util.Lib;

import form.SubForm;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Image;
import ralrarex.android.util.FastVector;
import ralrarex.android.util.Log;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.StringUtil;

import main.AppData;

public class Avatar {

	public static final int[] upperLimits = { 999, 3000, 5000, 2000, 5 };
	/**
	 * Per-stat bounds applied by setStat and indexed like stats: index 0 is the level read by
	 * getLevel and index 4 is the spendable amount checked by canAfford.
	 */
	public static final int[] maxValues = { 999, 9999, 9999, 9999, 5 };
	public static final int[] minValues = { 1, 0, 0, 0, 0 };
	/**
	 * getAnchor returns these for type 1 avatars, and applyType copies them into cellY and cellX
	 * as image indices at stage 2.
	 */
	public static final int[] origin = { 56, 84 };
	public static final String[] typeNames = { "发现招人类型", "发现稀有道具类型", "追加主意类型", "发现帮手类型", "发现技能道具类型", "发现进化道具类型" };
	/**
	 * Shared by every Avatar and overwritten on each getAge call, which reads the calendar fields
	 * right after setting them.
	 */
	static Date today = new Date();
	static Calendar calendar = Calendar.getInstance();
	public String firstName = "???";
	public String lastName = "???";
	/**
	 * addRecord appends this text to notes when it is given the -99 activity marker.
	 */
	public String pendingText = "";
	public FastVector notes;
	public FastVector records;
	protected ExInt[] stats;
	public boolean isOwn;
	/**
	 * Frame index into the sprite frame tables; nextFrame wraps it by the frame count of sebs[0].
	 */
	public int frame;
	public int homeX;
	public int homeY;
	public int layer;
	public int facing;
	/**
	 * draw passes cellY as the base image index and cellX as the overlay index, so the -1 set in
	 * initialize means no overlay is drawn.
	 */
	public int cellX;
	public int cellY;
	public int scale;
	public int stage;
	public int version;
	private int type;
	private int style;
	private int totalExp;
	private int pendingExp;
	/**
	 * Set to 8192 by addExp and grown on each tickExp call.
	 */
	private int expSpeed;
	/**
	 * Created by resetSlots with one entry per profile and -1 for no choice; setType stores the
	 * chosen index and getOption reads it.
	 */
	private int[] slots;
	private int age;
	private String nickname;
	private String[] optionNames;
	private ExInt points;
	private AppData app;
	/**
	 * -1 means no birth date; getLabel and getAgeText then show "???".
	 */
	private int birthInfo;

	public Avatar() {
		// Defaults to an own avatar at layout 102, the layout that write produces, so read expects
		// points, nickname and style.
		this(true, 102);
	}

	public Avatar(boolean isOwn, int version) {
		this.isOwn = isOwn;
		this.version = version;
		initialize();
	}

	private void drawLayers(Graphics graphics, int baseX, int baseY, int layerType, int overlayType, int scalePercent) {
		Image baseImg = null;
		Image overlayImg = null;
		int flip = facing;
		int frameIdx = frame;
		// Stage 0 or 1 forces 303, which the next block turns into a per-stage or per-type image.
		// At stage 2, types 0, 1 and 2 keep the caller's index and any other type falls back to
		// image 0.
		if (stage > 1) {
			if (type != 0 && type != 1) {
				if (type == 2) {
					int[][] allRects = SubForm.typeOffsets;
				} else {
					layerType = 0;
				}
			}
		} else {
			layerType = 303;
		}
		// Picks the early-stage image: 300 for stage 0, 301 for type 0, 302 for type 1 and 303
		// otherwise.
		if (layerType == 303) {
			if (stage == 0) {
				layerType = 300;
			} else if (type == 0) {
				layerType = 301;
			} else if (type == 1) {
				layerType = 302;
			} else {
				layerType = 303;
			}
		}
		baseImg = app.avatarSprites.images[layerType];
		int stage1 = stage;
		int stage2 = stage;
		int imgW = baseImg.getWidth();
		int imgH = baseImg.getHeight();
		int[] origins = origin;
		// facing selects frame table sebs[0] or sebs[1]. Per the drawImageRegion arguments,
		// entries 6 and 7 offset the position and entries 2 to 5 give the source region.
		int rectSet = flip == 0 ? 0 : 1;
		int[] spriteRect = app.avatarSprites.sebs[rectSet].getFrameData(frameIdx, 0);
		graphics.setMirrorMode(flip);
		if (scalePercent == 100) {
			graphics.drawImageRegion(baseImg, baseX + spriteRect[6], baseY + spriteRect[7], spriteRect[2], spriteRect[3], spriteRect[4], spriteRect[5]);
		} else {
			if (flip == 1) {
				baseImg.getWidth();
			}
			// Size and offset scale by integer percent; a 40-pixel wide frame at 50 draws 20 wide,
			// and odd sizes round down.
			int dstW = spriteRect[4] * scalePercent / 100;
			int dstH = spriteRect[5] * scalePercent / 100;
			int dstOffX = spriteRect[6] * scalePercent / 100;
			int dstOffY = spriteRect[7] * scalePercent / 100;
			graphics.drawImageScaled(baseImg, baseX + dstOffX, baseY + dstOffY, dstW, dstH, spriteRect[2], spriteRect[3], spriteRect[4], spriteRect[5]);
		}
		// Mirroring is reset so the overlay and any later drawing start unmirrored.
		graphics.setMirrorMode(0);
		int layerIdx = layer;
		int frameIdx2 = frame;
		// -1 skips the overlay completely.
		if (overlayType != -1) {
			if (type != 0 && type != 1) {
				int[][] allRects2 = SubForm.typeOffsets;
			}
			overlayImg = app.avatarSprites.images[overlayType];
			int ow = overlayImg.getWidth();
			int oh = overlayImg.getHeight();
			int[] origins2 = origin;
			graphics.setMirrorMode(layerIdx);
			// The overlay is drawn one pixel above the base. Its mirroring and frame table come
			// from the layer field, not from facing.
			int y2 = baseY - 1;
			int flip2 = layerIdx;
			if (flip2 == 0) {
				flip2 = 0;
			} else {
				flip2 = 1;
			}
			// Part 1 of the frame data holds the overlay rectangle, and part 0 holds the base
			// rectangle.
			int[] spriteRect2 = app.avatarSprites.sebs[flip2].getFrameData(frameIdx2, 1);
			if (scalePercent == 100) {
				graphics.drawImageRegion(overlayImg, baseX + spriteRect2[6], y2 + spriteRect2[7], spriteRect2[2], spriteRect2[3], spriteRect2[4], spriteRect2[5]);
			} else {
				int odstW = spriteRect2[4] * scalePercent / 100;
				int odstH = spriteRect2[5] * scalePercent / 100;
				int odstOffX = spriteRect2[6] * scalePercent / 100;
				int odstOffY = spriteRect2[7] * scalePercent / 100;
				if (layerIdx == 1) {
					overlayImg.getWidth();
				}
				graphics.drawImageScaled(overlayImg, baseX + odstOffX, y2 + odstOffY, odstW, odstH, spriteRect2[2], spriteRect2[3], spriteRect2[4], spriteRect2[5]);
			}
			graphics.setMirrorMode(0);
		}
	}

	// each level needs 1000 experience points
	public static int levelFor(int expPoints) {
		int level = 1;

		int count = level;
		// The result is the largest n with n*1000 <= expPoints, but never below 1; for 2500, the
		// 2000 test passes and the 3000 test fails, so it returns 2.
		while ((count + 1) * 1000 <= expPoints) {
			count++;
			level = count;
		}
		return level;
	}

	public static int countOptions() {
		return DataManager.getInstance().profiles[3].choices.length;
	}

	private void initialize() {
		app = AppData.getInstance();
		cellY = 0;
		cellX = -1;
		homeY = -1;
		// homeX and homeY both become -1, which read leaves untouched when it shifts type 1
		// coordinates.
		homeX = homeY;
		scale = 100;
		stats = new ExInt[5];
		for (int i = 0; i < stats.length; i++) {
			stats[i] = new ExInt();
		}
		// The level starts at 1, its minimum, and stat 4 starts at 5, its maximum.
		stats[0].setInt(1);
		stats[4].setInt(5);
		age = -1;
		// With level 1 this gives 1000, so getProgress starts at 0.
		totalExp = getLevel() * 1000;
		pendingExp = 0;
		expSpeed = 8192;
		records = new FastVector<int[]>();
		birthInfo = -1;
		type = -1;
		stage = 0;
		notes = new FastVector();
		points = new ExInt(0);
		nickname = "???";
		// read overwrites this random style for version 102 saves.
		style = Lib.randomInt(6);
	}

	// birth year is packed into the upper 16 bits of birthInfo
	private int getBirthYear() {
		// Bits 24-31 become the high byte and bits 16-23 the low byte; a year of 300 (0x012C) is
		// stored as 0x01 and 0x2C.
		return (birthInfo >> 24 & 255) << 8 | birthInfo >> 16 & 255;
	}

	private void applyType() {
		// Each call moves the stage up by one, capped at 2, so repeated setBirth or setType calls
		// end at stage 2.
		stage = stage + 1;
		if (stage > 2) {
			stage = 2;
		}
		// At stage 1 the base image index is type + 1.
		if (stage == 1) {
			cellY = type + 1;
		} else if (stage == 2) {
			if (type == 0) {
				cellY = 0;
				cellX = cellY;
				app.player.avatarParts[0][cellY] = 0;
				app.player.avatarParts[1][cellX] = 0;
			} else if (type == 1) {
				cellY = origin[0];
				cellX = origin[1];
				app.player.avatarParts[0][cellY] = 0;
				app.player.avatarParts[1][cellX] = 0;
			} else if (type == 2) {
				cellY = origin[0];
				cellX = 0;
				app.player.avatarParts[0][cellX] = 0;
				app.player.avatarParts[1][cellX] = 0;
			}
			// Only the first helper with flag 1 is activated and the player gets flag 8; the
			// return ends the loop after one match.
			for (int i = 0; i < DataManager.getInstance().helpers.length; i++) {
				if (DataManager.getInstance().helpers[i].hasFlag(1)) {
					Player player = app.player;
					Player.activateHelper(DataManager.getInstance().helpers[i]);
					app.player.setFlag(8);
					return;
				}
			}
		}
	}

	public final int getStat(int statIdx) {
		return stats[statIdx].getInt();
	}

	public final void resetSlots() {
		// Must run before setType, setOption or getLabel, because initialize creates neither slots
		// nor optionNames.
		slots = new int[DataManager.getInstance().profiles.length];
		for (int i = 0; i < slots.length; i++) {
			slots[i] = -1;
		}
		optionNames = new String[slots.length];
		for (int i = 0; i < optionNames.length; i++) {
			optionNames[i] = "???";
		}
		firstName = app.saveData.strings[8];
		lastName = app.saveData.strings[9];
	}

	public final void setStat(int statIdx, int delta) {
		stats[statIdx].addInt(delta);
		// Adds the delta and then clamps, so stat 4 at 5 plus 3 is stored as 5.
		stats[statIdx].setInt(AppData.clamp(stats[statIdx].getInt(), minValues[statIdx], maxValues[statIdx]));
	}

	// packs year (upper 16 bits), month and day into birthInfo
	public final void setBirth(int year, int month, int day) {
		// The month goes in bits 8-15 and the day in bits 0-7; for month 3 and day 15 the low 16
		// bits are 0x030F.
		birthInfo = (short) ((year & 65280) >> 8) << 24 | (short) (year & 255) << 16 | month << 8 | day;
		applyType();
	}

	public final void setOption(int idx, String value) {
		optionNames[idx] = value;
		// Besides storing the text, this marks the profile as viewed in DataManager.
		DataManager.getInstance().profiles[idx].viewed = true;
	}

	public final void read(InputStream in) {
		// The field order must match write exactly, since the stream carries no tags.
		cellX = StreamUtil.readInt(in);
		cellY = StreamUtil.readInt(in);
		homeX = StreamUtil.readInt(in);
		homeY = StreamUtil.readInt(in);
		stats = Lib.readExIntArray(in);
		slots = Lib.readIntArray(in);
		age = StreamUtil.readInt(in);
		birthInfo = StreamUtil.readInt(in);
		totalExp = StreamUtil.readInt(in);
		pendingExp = StreamUtil.readInt(in);
		expSpeed = StreamUtil.readInt(in);
		int recCount = StreamUtil.readInt(in);
		records = new FastVector();
		for (int i = 0; i < recCount; i++) {
			int[] rec = Lib.readIntArray(in);
			records.add(rec);
		}
		type = StreamUtil.readInt(in);
		stage = StreamUtil.readInt(in);
		int noteCount = StreamUtil.readInt(in);
		notes = new FastVector();
		for (int i = 0; i < noteCount; i++) {
			String note = StreamUtil.readString(in);
			notes.add(note);
		}
		firstName = app.saveData.strings[8];
		lastName = app.saveData.strings[9];
		// For other avatars, option names come from the newline-joined text that write stores in
		// strings[7].
		if (!isOwn) {
			optionNames = StringUtil.split(app.saveData.strings[7], "\n", false, false);
		}
		// Points and nickname exist only in own saves of version 101 or later, or in other saves
		// whose saveData marks ints[6] >= 27 and layout ints[53] >= 101.
		if (isOwn && version >= 101 || !isOwn && app.saveData.ints[6] >= 27 && app.saveData.ints[53] >= 101) {
			points = new ExInt(StreamUtil.readInt(in));
			nickname = StreamUtil.readString(in);
		}
		if (isOwn && version >= 102 || !isOwn && app.saveData.ints[6] >= 27 && app.saveData.ints[53] >= 102) {
			style = StreamUtil.readInt(in);
		}
		// Type 1 coordinates below the typeOffsets thresholds are shifted up by that threshold;
		// homes of -1 stay -1.
		if (type == 1) {
			int y = SubForm.typeOffsets[0][0];
			if (homeY != -1 && homeY < y) {
				homeY += y;
			}
			if (cellY < y) {
				cellY += y;
			}
			int x = SubForm.typeOffsets[1][0];
			if (homeX != -1 && homeX < x) {
				homeX += x;
			}
			if (cellX < x) {
				cellX += x;
			}
		}
	}

	public final void write(OutputStream out) {
		int i;
		// Records layout 102, which read checks in ints[53] for avatars that are not the player's
		// own.
		app.saveData.ints[53] = 102;
		StreamUtil.writeInt(out, cellX);
		StreamUtil.writeInt(out, cellY);
		StreamUtil.writeInt(out, homeX);
		StreamUtil.writeInt(out, homeY);
		Lib.writeExIntArray(out, stats);
		Lib.writeIntArray(out, slots);
		StreamUtil.writeInt(out, age);
		StreamUtil.writeInt(out, birthInfo);
		StreamUtil.writeInt(out, totalExp);
		StreamUtil.writeInt(out, pendingExp);
		StreamUtil.writeInt(out, expSpeed);
		StreamUtil.writeInt(out, records.size());
		for (i = 0; i < records.size(); i++) {
			int[] rec = (int[]) records.get(i);
			Lib.writeIntArray(out, rec);
		}
		StreamUtil.writeInt(out, type);
		StreamUtil.writeInt(out, stage);
		StreamUtil.writeInt(out, notes.size());
		for (i = 0; i < notes.size(); i++) {
			String note = (String) notes.get(i);
			StreamUtil.writeString(out, note);
		}
		// The nickname goes into strings[8], which read loads back as firstName.
		app.saveData.strings[8] = nickname;
		app.saveData.strings[9] = "";
		// Option names are joined with newlines and no trailing separator, so the split in read
		// gives the same count back.
		if (!isOwn) {
			String flat = "";
			for (i = 0; i < optionNames.length; i++) {
				flat += optionNames[i];
				if (i < optionNames.length - 1) {
					flat += "\n";
				}
			}
			app.saveData.strings[7] = flat;
		}
		// ints[6] is raised to at least 27 before the gated fields are written, which satisfies
		// the >= 27 test in read.
		if (app.saveData.ints[6] < 22) {
			app.saveData.ints[6] = 22;
		}
		StreamUtil.writeInt(out, points.getInt());
		if (app.saveData.ints[6] < 27) {
			app.saveData.ints[6] = 27;
		}
		StreamUtil.writeString(out, nickname);
		StreamUtil.writeInt(out, style);
	}

	public final void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public final void draw(Graphics graphics, int x, int y) {
		draw(graphics, x, y, 100);
	}

	public final void draw(Graphics graphics, int x, int y, int scalePercent) {
		// Base image index comes from cellY and overlay index from cellX.
		int cellY = this.cellY;
		int cellX = this.cellX;
		int frame = this.frame;
		drawLayers(graphics, x, y, cellY, cellX, scalePercent);
	}

	public final void nextFrame() {
		frame = (frame + 1) % app.avatarSprites.sebs[0].getFrameCount();
	}

	public final void addExp(int amount) {
		// Experience only reaches totalExp and the level through later tickExp calls.
		pendingExp += amount;
		expSpeed = 8192;
	}

	public final void setType(int typeKey, int typeValue) {
		// Only key 1 changes type and advances the stage. Every key stores the choice, and
		// typeValue must index that profile's choices.
		if (typeKey == 1) {
			type = typeValue;
			applyType();
		}
		slots[typeKey] = typeValue;
		optionNames[typeKey] = DataManager.getInstance().profiles[typeKey].choices[typeValue];
	}

	public final void addRecord(int day, int category, int activityIdx) {
		// -99 marks a free-text entry: pendingText is appended to notes and its index stored, with
		// flag 0.
		boolean hasActivity = activityIdx != -99;
		if (!hasActivity) {
			activityIdx = notes.size();
			notes.add(pendingText);
		}
		// Records stay sorted by day, newest first, and a new record goes ahead of equal days;
		// days [10,5] plus 7 gives [10,7,5].
		if (!records.isEmpty()) {
			for (int i = 0; i < records.size(); i++) {
				int[] rec = (int[]) records.get(i);
				if (day >= rec[0]) {
					records.insert(new int[] { day, category, activityIdx, hasActivity ? 1 : 0 }, i);
					return;
				}
			}
			records.add(new int[] { day, category, activityIdx, hasActivity ? 1 : 0 });
		} else {
			records.add(new int[] { day, category, activityIdx, hasActivity ? 1 : 0 });
		}
	}

	public final void draw2(Graphics graphics, int layer, int alt) {
		// Draws at fixed point 110,73 at full scale with the caller's base and overlay indices.
		int frame = this.frame;
		drawLayers(graphics, 110, 73, layer, alt, 100);
	}

	public final void resetFrame() {
		frame = 0;
	}

	public final int totalStats() {
		int total = 0;
		for (int i = 0; i < 5; i++) {
			total += getStat(i);
		}
		return total;
	}

	public final String getLabel(int slotIdx) {
		// Slot 0 gives the nickname, and slot 2 fills the <0>, <1> and <2> placeholders with
		// tab-separated year, month and day.
		if (slotIdx == 0) {
			return nickname;
		}
		if (slotIdx == 2) {
			return birthInfo == -1 ? "???" : AppData.format("<0>年<1>月<2>日", getBirthYear() + "\t" + getBirthMonth() + "\t" + getBirthDay());
		}
		return optionNames[slotIdx];
	}

	public final String getNickname() {
		return nickname;
	}

	public final String getOption(int slotIdx) {
		// Slot 2 always uses detail 0, and the other slots use the stored choice.
		int idx = slotIdx == 2 ? 0 : slots[slotIdx];
		return DataManager.getInstance().profiles[slotIdx].details[idx];
	}

	public final int getAnchor(int axis) {
		// Only type 1 gets a nonzero anchor.
		return type != 0 && type != 2 && type == 1 ? origin[axis] : 0;
	}

	public final boolean tickExp() {
		boolean levelUp = false;
		// Up to 5 points drain per call, and gained is the amount actually drained (less when
		// fewer than 5 remain).
		if (pendingExp > 0) {
			int before = pendingExp;
			pendingExp -= 5;
			if (pendingExp < 0) {
				pendingExp = 0;
			}
			// Adds speed squared over 4096, divided by 100: 8192 gives 16384/100 = 163, so it
			// becomes 8355.
			expSpeed = (int) ((long) expSpeed * expSpeed / 4096L) / 100 + expSpeed;
			if (expSpeed > 40960) {
				expSpeed = 81920;
			}
			int gained = before - pendingExp;
			int levelCount = 0;
			// At level 999 experience is pinned at 999000 and no level-up is reported.
			if (stats[0].getInt() >= 999) {
				totalExp = 999000;
				stats[0].setInt(999);
			} else {
				// From 1998 at level 1, gaining 5 gives 2003, levelFor returns 2, and the call
				// returns true.
				totalExp += gained;
				int newLevel = levelFor(totalExp);
				levelCount = newLevel - stats[0].getInt();
				if (levelCount > 0) {
					stats[0].setInt(newLevel);
				} else {
					levelCount = 0;
				}
			}
			if (levelCount > 0) {
				levelUp = true;
			}
		}
		return levelUp;
	}

	public final int getProgress() {
		int progress;
		if (getLevel() >= 999) {
			progress = 100;
		} else {
			int level = getLevel();
			// The denominator is always 1000; 2350 experience at level 2 gives 35.
			progress = (totalExp - level * 1000) * 100 / ((level + 1) * 1000 - level * 1000);
		}
		return progress;
	}

	public final boolean canAfford(int cost) {
		return stats[4].getInt() >= cost;
	}

	public final int getLevel() {
		return stats[0].getInt();
	}

	/**
	 * 检查是否足够，若足够则扣除并返回 true
	 */
	public final boolean trySpend(int amount) {
		boolean success = false;
		if (canAfford(amount)) {
			stats[4].addInt(-amount);
			// Removes the amount and then keeps stat 4 within 0 to 5.
			stats[4].setInt(AppData.min(AppData.max(stats[4].getInt(), 0), 5));
			success = true;
		}
		return success;
	}

	public final int getExp() {
		return totalExp;
	}

	public final String getNote(int idx) {
		return (String) notes.get(idx);
	}

	public final int getPending() {
		return pendingExp;
	}

	public final void deductPoints(int amount) {
		points.addInt(-amount);
		// Points stay within 0 to 999, as in addPoints.
		points.setInt(AppData.clamp(points.getInt(), 0, 999));
	}

	public final void setStyle(int styleIdx) {
		// An out-of-range value leaves style unchanged and only logs.
		if (styleIdx >= 0 && styleIdx < 6) {
			style = styleIdx;
		} else {
			String message = "Avatar.changeType(): \u8b0etype " + styleIdx;
			Log.debug();
		}
	}

	public final int getBirthMonth() {
		return birthInfo >> 8 & 255;
	}

	public final int getBirthDay() {
		return birthInfo & 255;
	}

	public final int getAge() {
		today.setTime(app.player.getCurrentTime());
		calendar.setTime(today);
		// Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH, and MONTH counts from zero,
		// hence the +1.
		int year = calendar.get(1);
		int month = calendar.get(2) + 1;
		int day = calendar.get(5);
		// Starts one below the year difference and adds one once this year's birthday is reached;
		// with a difference of 24 the age is 23 before the birthday and 24 on or after it.
		age = year - getBirthYear() - 1;
		if (month > getBirthMonth() || month >= getBirthMonth() && day >= getBirthDay()) {
			age++;
		}
		if (age < 0) {
			age = 0;
		}
		return age;
	}

	public final String getAgeText() {
		// The age is recomputed from the current time on each call.
		return birthInfo == -1 ? "???" : "" + getAge();
	}

	public final int getType() {
		return type;
	}

	/**
	 * 获取剩余百分比 (0-100)
	 */
	public final int getEnergyPercent() {
		// Stat 4 has a maximum of 5, so 3 gives 60.
		return stats[4].getInt() * 100 / 5;
	}

	public final int getPoints() {
		return points.getInt();
	}

	public final void addPoints() {
		points.addInt(1);
		points.setInt(AppData.clamp(points.getInt(), 0, 999));
	}

	public final int getStyle() {
		return style;
	}
}

/*
 * FurnitureData describes one furniture item: fields loaded from a record plus a saved used flag
 * and status byte. Drawing depends on kind: an animated sprite frame, or a seb image combined with
 * an overlay image. The price grows with the count owned. Use is gated by player level and an
 * unlock id. The save version in saveData.ints[6] decides whether the status byte is present.
 */
package data;

import ext.util.StringArrayStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.ui.Graphics;
import ralrarex.android.util.StreamUtil;

import main.AppData;

public class FurnitureData extends BaseData {
	public String name;
	public String description;
	public int[] requirement;
	public int imageIndex;
	public int altImageIndex;
	public int overlayIndex;
	public int level;
	public int maxLevel;
	public int jobIndex;
	public int priority;
	public int[] bonuses;
	public int kind;
	public int category;
	public int[][] effects;
	public int cost;
	public int sellPrice;
	private int basePrice;
	public int exp;
	public int quantity;
	public boolean used;
	public byte status;
	/**
	 * Kept between 0 and 999 by addOwned and removeOwned; it feeds getTotalValue and is not
	 * written by writeExtra.
	 */
	private int ownedCount;
	private int priceGrowth;

	public static FurnitureData current = null;

	@Override
	public final void reset() {
		ownedCount = 0;
		quantity = 1;
		used = false;
		status = 0;
	}

	@Override
	public final void load(StringArrayStream is) {
		dataId = is.readInt();
		name = is.readString();
		kind = is.readInt();
		category = is.readInt();
		basePrice = is.readInt();
		priceGrowth = is.readInt();
		description = is.readString();
		requirement = is.readIntArray();
		imageIndex = is.readInt();
		altImageIndex = is.readInt();
		overlayIndex = is.readInt();
		level = is.readInt();
		maxLevel = is.readInt();
		jobIndex = is.readInt();
		// Stored in the inherited flags field that hasFlag tests; flag 4 switches the icon and
		// flags 32 and 64 change the type name.
		flags = is.readInt();
		exp = is.readInt();
		priority = is.readInt();
		bonuses = is.readIntArray();
		effects = is.readIntArray2D();
		cost = is.readInt();
		sellPrice = is.readInt();
		is.endRecord();
	}

	@Override
	public final void readExtra(InputStream is) {
		used = StreamUtil.readBoolean(is);
		if (app.saveData.ints[6] >= 10) {
			status = StreamUtil.readByte(is);
		}
	}

	@Override
	public final void writeExtra(OutputStream os) throws IOException {
		StreamUtil.writeBoolean(os, used);
		// Status is always written, so the shared version is raised to at least 10 to match what
		// readExtra will expect.
		if (app.saveData.ints[6] < 10) {
			app.saveData.ints[6] = 10;
		}
		StreamUtil.writeByte(os, status);
	}

	public final void drawIcon(Graphics g, int idx) {
		int sprite = imageIndex;
		if (hasFlag(4)) {
			sprite = altImageIndex;
		}
		app.furnitureAnimations.drawSpriteFrame(g, 154.0f, 150.0f, sprite, idx);
	}

	public final void drawAt(Graphics g, int x, int y) {
		drawFurniture(g, x, y, false);
	}

	/**
	 * Offsets depend on kind. With an overlay, imageIndex selects the seb, optionally over effect
	 * frame 8 when useDefault is set. Kind 0 uses (x-2, y+25) and mode 1, while the other kinds
	 * use 0. Kind 2 with imageIndex 15 also draws frame 14 on top. Kinds outside 0 to 4 draw
	 * nothing.
	 */
	public final void drawFurniture(Graphics g, int x, int y, boolean useDefault) {
		if (kind == 0) {
			if (overlayIndex != -1) {
				if (useDefault) {
					app.effectSprites.drawSpriteFrame(g, x - 2, y + 25, 8, 0);
				}
				app.drawSeb(g, x - 2, y + 25, app.furnitureAnimations.sebs[imageIndex], app.furnitureAnimations.images[overlayIndex],
						1);
				return;
			}
			app.furnitureAnimations.drawSpriteFrame(g, x + 11, y + 20, imageIndex, 2);
		} else if (kind == 1) {
			if (overlayIndex != -1) {
				if (useDefault) {
					app.effectSprites.drawSpriteFrame(g, x + 5, y + 26, 8, 0);
				}
				app.drawSeb(g, x + 5, y + 26, app.furnitureAnimations.sebs[imageIndex], app.furnitureAnimations.images[overlayIndex],
						0);
				return;
			}
			app.furnitureAnimations.drawSpriteFrame(g, x + 5, y + 20, imageIndex, 2);
		} else if (kind == 2) {
			if (overlayIndex != -1) {
				if (useDefault) {
					app.effectSprites.drawSpriteFrame(g, x + 5, y + 26, 8, 0);
				}
				app.drawSeb(g, x + 5, y + 26, app.furnitureAnimations.sebs[imageIndex], app.furnitureAnimations.images[overlayIndex],
						0);
			} else {
				app.furnitureAnimations.drawSpriteFrame(g, x + 5, y + 20, imageIndex, 2);
			}
			if (imageIndex == 15) {
				app.furnitureAnimations.drawSpriteFrame(g, x + 5, y + 20, 14, 2);
			}
		} else if (kind == 3) {
			if (overlayIndex != -1) {
				if (useDefault) {
					app.effectSprites.drawSpriteFrame(g, x + 5, y + 26, 8, 0);
				}
				app.drawSeb(g, x + 5, y + 26, app.furnitureAnimations.sebs[imageIndex], app.furnitureAnimations.images[overlayIndex],
						0);
			} else {
				app.furnitureAnimations.drawSpriteFrame(g, x + 5, y + 20, imageIndex, 2);
			}
		} else if (kind == 4) {
			if (overlayIndex != -1) {
				if (useDefault) {
					app.effectSprites.drawSpriteFrame(g, x + 5, y + 26, 8, 0);
				}
				app.drawSeb(g, x + 5, y + 26, app.furnitureAnimations.sebs[imageIndex], app.furnitureAnimations.images[overlayIndex],
						0);
				return;
			}
			app.furnitureAnimations.drawSpriteFrame(g, x + 5, y + 40, imageIndex, 0);
		}
	}

	public final void drawIndicator(Graphics g, int x, int y) {
		// Levels below 5 pick a frame of sprite 23 by level; level 5 and above draw sprite 84
		// shifted 3 left and 2 down.
		if (level < 5) {
			app.iconSet.drawSpriteFrame(g, x, y, 23, level);
		} else {
			app.iconSet.drawSprite(g, x - 3, y + 2, 84);
		}
	}

	public final boolean isNormal() {
		return status == 0;
	}

	public final int getStars() {
		// One star per 5 exp, capped at 3: exp 12 gives 2 and exp 20 gives 3.
		int starCount = exp / 5;
		return starCount > 3 ? 3 : starCount;
	}

	public final void addOwned() {
		ownedCount++;
		ownedCount = ownedCount > 999 ? 999 : ownedCount;
		// Owning an item of category 2 or 5 does not mark it used.
		if (category != 5 && category != 2) {
			used = true;
		}
	}

	public final void removeOwned() {
		ownedCount--;
		ownedCount = ownedCount < 0 ? 0 : ownedCount;
	}

	public final long getTotalValue() {
		// Kind 0 keeps the base price. Other kinds add growth × owned × max(owned−1, 1), computed
		// in long to avoid int overflow. With base 100, growth 10 and 3 owned, the result is 100 +
		// 10·3·2 = 160; with 1 owned it is 110, and with 0 owned it is 100.
		return kind == 0 ? basePrice : basePrice + (long) priceGrowth * ownedCount * AppData.max(ownedCount - 1, 1);
	}

	public final int getBasePrice() {
		return basePrice;
	}

	public final boolean canUse() {
		// requirement[0] is the minimum player level and requirement[1] the unlock id; both must
		// pass.
		int playerLevel = app.player.getLevel();
		int reqLevel = requirement[0];
		return playerLevel >= reqLevel ? AppData.hasUnlock(requirement[1]) : false;
	}

	public final boolean isNotSpecial() {
		return requirement[1] != 7;
	}

	public final String getTypeName() {
		// Flag 32 is tested before flag 64, and the job category name is used only when neither is
		// set.
		return hasFlag(32) ? "利用者" : hasFlag(64) ? "全员" : JobData.categoryNames[jobIndex];
	}
}

/*
 * Models one timed upgrade that applies an item to an idea. getTimeCost picks a duration from
 * timeTable by the item's upgradeType, and progress accumulates time against it. roll decides the
 * outcome, held as a byte where 0 means success. save and load keep the same field order and store
 * the idea and item as DataManager ids.
 */
package game;

import data.DataManager;
import data.IdeaData;
import data.ItemData;

import ext.util.ExByte;
import ext.util.ExLong;
import ext.util.Lib;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.util.StreamUtil;

import main.AppData;

public class Reinforce {
	/**
	 * Durations are in milliseconds. Row 1 is indexed by idea level: 3 hours per level up to 12
	 * hours at level 4, and 0 at levels 0 and 5. Row 2 holds one 5-hour entry.
	 */
	public static final long[][] timeTable = {
		new long[0],
		new long[] {
			0,
			3*60*60*1000,
			6*60*60*1000,
			9*60*60*1000,
			12*60*60*1000,
			0,
		},
		new long[] {
			5*60*60*1000,
		}
	};
	
	public int level;
	public IdeaData idea;
	public ItemData item;	
	public ExLong progress;
	private ExByte resultFlag;
	
	public Reinforce() {
		this(0, null, null);
	}
	
	public Reinforce(int level, IdeaData idea, ItemData item) {
		this.level = level;
		this.idea = idea;
		this.item = item;
		this.progress = new ExLong(0);
		// The result starts at 1, meaning failure, until roll runs.
		this.resultFlag = new ExByte((byte) 1);		
	}
	
	public final long getTimeCost() {
		if(item.upgradeType == 1) {
			return timeTable[1][idea.getLevel()];
		}
		else if(item.upgradeType == 2) {
			return timeTable[2][0];
		}
		else {
			return 0;
		}
	}
	
	public final void roll(int chance) {
		// Succeeds when n is at most chance, so chance 30 succeeds for n from 0 to 30.
		int n = Lib.randomInt(100+1);
		byte result = (n <= chance)?(byte)0:(byte)1;
		this.resultFlag.setByte(result);
	}
	
	public final void load(InputStream in) {
		level = StreamUtil.readInt(in);
		DataManager dataMgr = DataManager.getInstance();
		idea = dataMgr.ideas[StreamUtil.readInt(in)];
		item = dataMgr.items[StreamUtil.readInt(in)];
		progress = new ExLong(StreamUtil.readLong(in));
		resultFlag = new ExByte(StreamUtil.readByte(in));
	}
	
	public final void save(OutputStream out) throws IOException {
		StreamUtil.writeInt(out, level);
		StreamUtil.writeInt(out, idea.dataId);
		StreamUtil.writeInt(out, item.dataId);
		StreamUtil.writeLong(out, progress.getLong());
		StreamUtil.writeByte(out, resultFlag.getByte());
	}
	
	public final long getRemainingTime() {
		return AppData.clampLong(getTimeCost() - progress.getLong(), getTimeCost());
	}
	
	public final int getProgressPercent() {
		long cost = getTimeCost();
		// With no time cost the upgrade counts as complete; otherwise 90 minutes of a 3-hour cost
		// give 50.
		if(cost == 0) {
			return 100;
		}
		return AppData.clamp((int)((progress.getLong()*100)/cost), 0, 100);
	}
	
	public final boolean isFinished() {
		return (getRemainingTime() <= 0);
	}
	
	public final boolean isSuccess() {
		return (resultFlag.getByte() == 0);
	}
	
	public final String getMessage() {
		if(isSuccess()) {
			return item.getUpgradeMessage(idea);
		}
		else {
			return "失败了…\n提升员工的等级进行再次挑战吧";
		}
	}
}

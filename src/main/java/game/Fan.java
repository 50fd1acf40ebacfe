/*
 * Holds one fan group, either tied to an area whose rounds cap its level, or identified by a type
 * index into amounts. levelUp pays the cost of the next level into a SecureInt-backed value before
 * raising the level. getCount reports the level for area fans but an increment counter otherwise.
 * read and write use the same field order: type, area, gender, level, value, count, then the flags
 * byte.
 */
package game;

import data.AreaData;
import data.DataManager;

import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.graph.Graph;
import ralrarex.android.util.Log;
import ralrarex.android.util.SecureInt;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.StringUtil;

import main.AppData;

public final class Fan
{
  public static final String[] GENDER_NAMES = { "男", "女" };
  /**
   * Label number for each type, picked by getName.
   */
  public static final int[] amounts = { 10, 20, 30, 40 };
  public int type;
  public int areaIndex;
  public int      gender;
  int       level;
  private int              count;
  public byte               flags;
  SecureInt                         secureValue = new SecureInt(0);

  public Fan(int type, int areaIndex, int gender, byte flags) {
    this.type = type;
    this.areaIndex = areaIndex;
    this.gender = gender;
    this.level = 1;
    this.flags = flags;
    this.secureValue = new SecureInt(0);
  }

  /**
   * Fans with no area cap at level 10.
   */
  private int maxLevel() {
    return this.areaIndex >= 0 ? DataManager.getInstance().areas[this.areaIndex].rounds : 10;
  }

  public final void addSecureValue(int amount)
  {
    // A new SecureInt is made on every change, and the sum is clamped to 0..2147483646.
    this.secureValue = new SecureInt(AppData.clamp(this.secureValue.getValue() + amount, 0, 2147483646));
  }

  public Fan() {
    this.secureValue = new SecureInt(0);
  }

  public final void read(InputStream in) {
    this.type = StreamUtil.readInt(in);
    this.areaIndex = StreamUtil.readInt(in);
    this.gender = StreamUtil.readInt(in);
    this.level = StreamUtil.readInt(in);
    this.secureValue = new SecureInt(StreamUtil.readInt(in));
    this.count = StreamUtil.readInt(in);
    this.flags = StreamUtil.readByte(in);
  }

  public final void write(OutputStream out) {
    StreamUtil.writeInt(out, this.type);
    StreamUtil.writeInt(out, this.areaIndex);
    StreamUtil.writeInt(out, this.gender);
    StreamUtil.writeInt(out, this.level);
    StreamUtil.writeInt(out, this.secureValue.getValue());
    StreamUtil.writeInt(out, this.count);
    StreamUtil.writeByte(out, this.flags);
  }

  public final boolean isDefault()
  {
    return this.flags == 0;
  }

  public final String getName() {
    String name;
    if (this.type >= 0) {
      // type takes precedence over area. The tab-separated arguments fill the <0> and <1> tags, so
      // type 2 shows 30 followed by the gender name.
      name = AppData.format("<0>代 <1>", amounts[this.type] + "\t" + GENDER_NAMES[this.gender]);
    }
    else if (this.areaIndex >= 0) {
      name = StringUtil.replaceTagsWithLanguage("<0> <1>", DataManager.getInstance().areas[this.areaIndex].name + "\t" + GENDER_NAMES[this.gender]);
    } else {
      Log.debug();
      name = "";
    }
    return name;
  }

  public final void levelUp() {
    int m = maxLevel();
    // Nothing happens at max level. The cost is paid before the increment, so calcCost sees the
    // current level.
    if (this.level + 1 <= m) {
      payCost();
      this.level += 1;
      if (this.level > m)
        this.level = m;
    }
  }

  public final int calcCost()
  {
    int cost = 0;
    if (this.areaIndex >= 0) {
      AreaData area = DataManager.getInstance().areas[this.areaIndex];
      // Cost is half the difference between the interpolated values at level-1 and at level; fans
      // with no area cost 0.
      int p = Graph.interpolate(0, area.terrainType, 9, this.level - 1, -100);
      int n = Graph.interpolate(0, area.terrainType, 9, this.level + 1 - 1, -100);
      cost = (n - p) / 2;
    }
    return cost;
  }

  public final void payCost() {
    int cost = calcCost();
    addSecureValue(cost);
  }

  public final int getLevel() {
    return this.level;
  }

  public final boolean isMaxLevel() {
    return this.level >= maxLevel();
  }

  public final boolean hasArea()
  {
    return this.areaIndex >= 0;
  }

  public final void increaseCount() {
    this.count += 1;
    // Capped at 999.
    if (this.count > 999) this.count = 999;
  }

  public final int getSecureValue()
  {
    return this.secureValue.getValue();
  }

  public final int getCount() {
    return this.areaIndex >= 0 ? this.level : this.count;
  }
}

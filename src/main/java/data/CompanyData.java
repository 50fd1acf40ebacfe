package data;

import ext.util.StringArrayStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.util.StreamUtil;

import main.AppData;

public class CompanyData extends BaseData
{
  public boolean completed;
  public String name;
  public int index;
  private int[] timeRange;
  private int unit;
  public int priority;
  public int[][][] stageData;
  public String[] stageNames;
  public int threshold;

  /**
   * Three equal integer steps between the bounds. Range 100..200 gives 100, 133, 166, and stage 3
   * is forced to 200. A negative stage counts as 0, and anything above 3 clamps to the upper
   * bound.
   */
  public final long getTime(int stage)
  {
    if (stage < 0)
      stage = 0;
    long time = timeRange[0] + (timeRange[1] - timeRange[0]) / 3 * stage;
    if (time < timeRange[0])
      time = timeRange[0];
    else if (time > timeRange[1])
      time = timeRange[1];
    if ((stage >= 3) && (time < timeRange[1]))
      time = timeRange[1];
    return time;
  }

  @Override
  public final void reset()
  {
    completed = false;
  }

  @Override
  public final void load(StringArrayStream input)
  {
    dataId = input.readInt();
    name = input.readString();
    index = input.readInt();
    timeRange = input.readIntArray();
    unit = input.readInt();
    priority = input.readInt();
    stageData = input.readIntArray3D();
    stageNames = input.readStringArray();
    threshold = input.readInt();
    input.endRecord();
  }

  @Override
  public final void readExtra(InputStream input)
  {
    // Two ints are read and discarded. writeExtra writes two zeros here to keep the layout.
    StreamUtil.readInt(input);
    StreamUtil.readInt(input);

    // completed exists only in saves whose values[6] is at least 52. Writing raises values[6] to
    // 52 so the next read expects the field.
    if (app.saveData.ints[6] >= 52)
    {
      completed = StreamUtil.readBoolean(input);
    }
  }

  @Override
  public final void writeExtra(OutputStream output)
    throws IOException
  {
    StreamUtil.writeInt(output, 0);
    StreamUtil.writeInt(output, 0);

    if (app.saveData.ints[6] < 52)
      app.saveData.ints[6] = 52;
    StreamUtil.writeBoolean(output, completed);
  }

  public final long getDuration(int stage)
  {
    // Stage 0 returns the start time itself, not a difference.
    if (stage == 0)
      return timeRange[0];
    return getTime(stage) - getTime(stage - 1);
  }

  public final int getCost(int stage)
  {
    // For example, unit 10 at stage 0 costs 20.
    return unit * (stage + 2);
  }

  public final boolean meetsRequirements(int stage)
  {
    // Rows are offset by one, so stage 0 uses row 1. Each entry holds a genre and a minimum staff
    // count.
    int[][] reqs = stageData[(stage + 1)];
    if (reqs.length > 0)
    {
      for (int i = 0; i < reqs.length; i++)
      {
    	  int genre = reqs[i][0];
    	  int minCount = reqs[i][1];
        if (app.player.countStaffType(genre) < minCount)
          return false;
      }
      return true;
    }
    return true;
  }

  /**
   * Once set, completed stays true until reset. The gauge-and-flag path returns true without
   * setting it.
   */
  public final boolean isUnlocked(int platformIndex)
  {
    PlatformData plat = dataManager.platforms[platformIndex];
    if (plat.isGaugeOn() && plat.hasFlag(2))
    {
      return true;
    }

    if ((!completed) && (AppData.max(plat.gauge, 0) >= threshold))
    {
      completed = true;
    }

    return completed;
  }
}

package data;

import ext.util.StringArrayStream;

import game.Fan;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.graph.Graph;
import ralrarex.android.util.StreamUtil;

public class AreaData extends BaseData
{
  public String name;
  public int width;
  public int height;
  public int terrainType;
  public int rounds;
  public boolean done;
  public int[] enemyIds;
  public int[] waveIds;
  private int[][] cells;

  /**
   * The level of the first fan whose areaIndex equals this area's dataId picks the position. With
   * no such fan the level counts as 1, which gives position 0.
   */
  public final int getCost(int areaIndex)
  {
     Fan[] fans = app.player.fans;
    int activeCount = 1;
    for (int j = 0; j < fans.length; j++)
    {
      if (fans[j].areaIndex != dataId)
        continue;
      activeCount = fans[j].getLevel();
      break;
    }
    int minCost = cells[areaIndex][0];
    int maxCost = cells[areaIndex][1];
    // Positions run from 0 to rounds-1. For example, rounds 5 and fan level 3 pass round 4 and
    // position 2.
    int round = rounds - 1;
    float position = (activeCount - 1);
    return Graph.interpolate(minCost, maxCost, round, (int)position, 0);
  }

  @Override
  public final void reset()
  {
    done = false;
  }

  @Override
  public final void load(StringArrayStream stream)
  {
    dataId = stream.readInt();
    name = stream.readString();
    width = stream.readInt();
    height = stream.readInt();
    terrainType = stream.readInt();
    rounds = stream.readInt();
    enemyIds = stream.readIntArray();
    waveIds = stream.readIntArray();
    cells = stream.readIntArray2D();
    stream.endRecord();
  }

  @Override
  public final void readExtra(InputStream input)
  {
    done = StreamUtil.readBoolean(input);
  }

  @Override
  public final void writeExtra(OutputStream output)
    throws IOException
  {
    StreamUtil.writeBoolean(output, done);
  }

  public final int getFanCount()
  {
    Fan[] fans = app.player.fans;
    int total = 0;
    for (int i = 0; i < fans.length; i++)
    {
      if (fans[i].areaIndex != dataId)
        continue;
      // Unlike getCost, this adds up every matching fan, not only the first.
      total += fans[i].getSecureValue();
    }
    return total;
  }

  /**
   * waveIds and cells rows are paired by index. Each wave's item needs at least the cost of the
   * same row.
   */
  public final boolean canAfford()
  {
    for (int i = 0; i < waveIds.length; i++)
    {
    	int cost = waveIds[i];
      if (dataManager.items[cost].getCount() < getCost(i))
        return false;
    }
    return true;
  }
}

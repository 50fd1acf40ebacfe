package data;

import ext.util.StringArrayStream;

import game.Player;

import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.util.BitUtil;
import ralrarex.android.util.StreamUtil;

public class AwardData extends BaseData
{
  public String name;
  public String description;
  public byte rarity;
  public int order;
  public byte premium;
  public int flagBits;
  public byte visible;
  public int points;
  public int[] requirements;
  public int[] rewards;
  public int level;
  public String icon;
  private int baseScore;
  private long baseTime;

  /**
   * The loaded flags choose the premium and visible defaults. Only the saved flagBits are cleared.
   */
  @Override
  public final void reset()
  {
    rarity = 1;
    premium = 1;
    if (hasFlag(4))
    {
      premium = 0;
    }
    visible = 1;
    if (hasFlag(1))
    {
      visible = 0;
    }
    flagBits = 0;
  }

  /**
   * value is a bit position into flagBits. hasFlag instead takes a mask on flags; hasFlag2 pairs
   * with this method.
   */
  public final void setFlag(int value)
  {
    int mask = 1 << value;
    flagBits = BitUtil.orBits(flagBits, mask);
  }

  @Override
  public final void load(StringArrayStream input)
  {
    dataId = input.readInt();
    name = input.readString();
    baseScore = input.readInt();
    flags = input.readInt();
    requirements = input.readIntArray();
    points = input.readInt();
    order = input.readInt();
    baseTime = input.readInt();
    rewards = input.readIntArray();
    description = input.readString();
    icon = input.readString();
    level = input.readInt();
    input.endRecord();
  }

  @Override
  public final void readExtra(InputStream input)
  {
    rarity = StreamUtil.readByte(input);
    premium = StreamUtil.readByte(input);
    visible = StreamUtil.readByte(input);
    flagBits = StreamUtil.readInt(input);
  }

  @Override
  public final void writeExtra(OutputStream output)
  {
    StreamUtil.writeByte(output, rarity);
    StreamUtil.writeByte(output, premium);
    StreamUtil.writeByte(output, visible);
    StreamUtil.writeInt(output, flagBits);
  }

  /**
   * Returns the lowest of bits 3 to 5 that is set, as 0 to 2, or -1 when none is set. The shift
   * binds looser than +, so it is 1 << (3+i).
   */
  public final int getStage()
  {
    for (int i = 0; i < 3; i++)
    {
      int mask = 1 << 3 + i;
      if (BitUtil.testFlags(flagBits, mask))
      {
        return i;
      }
    }
    return -1;
  }

  public final boolean hasFlag2(int value)
  {
    int mask = 1 << value;
    return BitUtil.testFlags(flagBits, mask);
  }

  public final int getScore()
  {
    int points = Player.countWonAwards();
    // For example, base 100 with 3 awarded awards gives 100 + 50*2*2 = 300. With 0 awarded it
    // still adds 50.
    return baseScore + 50 * (points - 1) * (points - 1);
  }

  public final int getReward()
  {
    // Percentage of the score, truncated. Score 300 with requirements[0] 20 gives 60.
    return getScore() * requirements[0] / 100;
  }

  public final long getTimeBonus()
  {
	int points = Player.countWonAwards();
    // Computed in int before widening to long. Two awarded awards add 10*10*10 = 1000.
    return baseTime + 10 * (5 * points) * (5 * points);
  }

  @Override
  public final void onUpdate()
  {
    if (hasFlag(1))
    {
      visible = 0;
    }
  }
}

package data;

import ext.util.StringArrayStream;

public class EnemySkillData extends BaseData
{
  public String name;
  public byte type;
  public int cooldown;
  private int[] bounds;
  public int power;
  public int range;
  public int duration;
  public int[] values;

  public final int rollDamage(IdeaData idea)
  {
	  int min = bounds[0];
	  int bonus = bounds[1];
	  // The two bounds and -70 go to the idea's scaledValue unchanged.
	  int roll = idea.scaledValue(min, bonus, -70);

	  return roll;
  }

  @Override
  public final void load(StringArrayStream input)
  {
    dataId = input.readInt();
    name = input.readString();
    values = input.readIntArray();
    type = input.readByte();
    bounds = input.readIntArray();
    cooldown = input.readInt();
    power = input.readInt();
    range = input.readInt();
    duration = input.readInt();
    input.endRecord();
  }

  /**
   * -1 marks an empty slot. Returns true once any other entry is found; an empty array gives
   * false.
   */
  public final boolean hasValidTargets()
  {
	  boolean found = false;
    for (int i = 0; i < values.length; i++)
    {
      if (values[i] == -1)
        continue;
      found = true;
      break;
    }
    return found;
  }
}

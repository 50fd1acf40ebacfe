package data;

import ext.util.StringArrayStream;

public class AvatarTalkData extends BaseData
{
  public String text;
  public int emotion;
  public String[] lines;

  public AvatarTalkData()
  {
    lines = null;
  }

  @Override
  public final void load(StringArrayStream input)
  {
    dataId = input.readInt();
    text = input.readString();
    emotion = input.readInt();

    lines = new String[input.readInt()];
    for (int i = 0; i < lines.length; i++)
    {
      // The line count comes before the lines in the record. Tabs become newlines.
      lines[i] = input.readString().replace('\t', '\n');
    }
    input.endRecord();
  }
}

package data;

import ext.util.StringArrayStream;

/**
 * Static record holding a match type and its ids. Nothing about it is saved.
 */
public class ContentMatchListData extends BaseData
{
  public int matchType;
  public int[] matchIds;

  @Override
  public final void load(StringArrayStream input)
  {
    dataId = input.readInt();
    matchType = input.readInt();
    matchIds = input.readIntArray();
    input.endRecord();
  }
}

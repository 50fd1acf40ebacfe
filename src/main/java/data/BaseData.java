package data;

import ext.util.StringArrayStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import main.AppData;

public class BaseData
{
  protected static AppData app;
  protected static DataManager dataManager;
  public int dataId;
  public int flags;

  /**
   * Every construction refreshes the shared static app and dataManager references.
   */
  public BaseData()
  {
	app = AppData.getInstance();
    dataManager = DataManager.getInstance();
    dataId = -1;
    flags = 0;
  }

  public void reset()
  {
  }

  public void load(StringArrayStream stream)
  {
  }

  public void readExtra(InputStream input)
  {
  }

  public void writeExtra(OutputStream output)
    throws IOException
  {
  }

  /**
   * flag is a mask. The result is true if any of its bits is set in flags.
   */
  public final boolean hasFlag(int flag)
  {
    return (flags & flag) != 0;
  }

  public void onUpdate()
  {
  }
}

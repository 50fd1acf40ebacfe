package data;

import ext.util.StringArrayStream;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * reset, readExtra and writeExtra do nothing, so nothing about this record is saved.
 */
public class DownloadEventData extends BaseData
{
  public int priority;
  public String fileName;
  public int version;
  public long size;
  public String url;

  @Override
  public final void reset()
  {
  }

  @Override
  public final void load(StringArrayStream input)
  {
    dataId = input.readInt();
    // size is read as a long. The read order is fixed by the record layout.
    size = input.readLong();
    url = input.readString();
    priority = input.readInt();
    version = input.readInt();
    fileName = input.readString();
    input.endRecord();
  }

  @Override
  public final void readExtra(InputStream input)
  {
  }

  @Override
  public final void writeExtra(OutputStream output)
  {
  }
}

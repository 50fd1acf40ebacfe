/*
 * Holds a friend's intimacy and rank and streams them as two ints, intimacy first. load must read
 * them in the same order that save writes them.
 */
package game;

import ext.util.ExInt;

import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.util.StreamUtil;

public class FriendLocalData
{
   public ExInt    intimacy = new ExInt(0);

   public int rank = 0;

   public final void load(InputStream stream)
   {
      this.intimacy = new ExInt(StreamUtil.readInt(stream));
      this.rank = StreamUtil.readInt(stream);
   }


   public final void save(OutputStream stream)
   {
      StreamUtil.writeInt(stream, this.intimacy.getInt());
      StreamUtil.writeInt(stream, this.rank);
   }
}

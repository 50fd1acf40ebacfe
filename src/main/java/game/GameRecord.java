/*
 * Stores one saved run's record and turns its five params into derived stats through a weight
 * table and AppData.curve. computeStat sums the weighted params, reshapes the sum with a formula
 * for each stat and clamps it, and rollRunCount and getBaseTarget build on it. load and save
 * stream the fields in one fixed order. They share the version held in AppData's saveData.ints[6]:
 * save raises it to at least 57 so that the trailing extraStamina it always writes is read back by
 * the next load.
 */
package game;

import ext.util.Lib;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.util.Log;
import ralrarex.android.util.SecureLong;
import ralrarex.android.util.StreamUtil;

import main.AppData;

public class GameRecord
{
   /**
    * The row is the statId passed to computeStat and the column is the params index. Each entry is
    * a percentage weight, so a weight of 100 passes that param through unchanged.
    */
   public static final int[][] statTable = new int[][] { { 200, 70, 100, 130,   0 },
                                                         {  80,120, 150, 150,   0 },
                                                         {   0,  0,   0, 100, 400 },
                                                         { 100, 50,  50, 250,  50 },
                                                         {  50,350,   0, 100,   0 } };

   String          name          = "";
   public int      type;
   public long     savedTime;
   public SecureLong secureScore;
   public int      charm;
   public int      stamina       = 999;
   public int      power;
   public int      speed;
   public int      skill;
   public int      luck;
   public int      rating;
   public int      params[]      = new int[5];
   public long     seed;
   /**
    * -1 means no override, so getTarget falls back to getBaseTarget.
    */
   int             targetOverride = -1;
   public int      episode       = 1;
   public int      turns         = 0;
   public boolean  cleared       = false;
   public int      status        = 0;
   /**
    * Keeps its 999 default when load skips it because ints[6] is below 57.
    */
   public int      extraStamina  = 999;

   /**
    * statId must be 0..4 and params must hold at least five entries, or the table lookup throws.
    * Each term is truncated before it is added: stat 4 with every param at 100 gives 50 + 350 + 0
    * + 100 + 0 = 500.
    */
   public static int computeStat( int statId, int[] params )
   {
      int stat = 0;
      int[] kojikaiTable = GameRecord.statTable[statId];
      for( int i = 0; i < kojikaiTable.length; i++ )
      {
         stat += params[i] * kojikaiTable[i] / 100;
      }

      // Cases 0 and 2 use the same formula. After clamping, stats 0 to 4 fall in the ranges
      // 0..9999, 0..1000, 0..9999, 3..10 and 0..100.
      switch( statId )
      {
         case 0:
            // Maps a sum of 0 to 1.0 and a sum of 100 to 3.0 before the curve is applied.
            float pattern = (stat + 100) / 100.0f * 2 - 1;
            float f = AppData.curve(pattern);
            stat = (int) (((f * f / 2.1f) * 3333.3f));
            if( stat > 9999 )
               stat = 9999;
            else if( stat < 0 )
               stat = 0;
            break;
         case 1:
            // Four times as steep as case 0: a sum of 25 already reaches 3.0.
            pattern = (stat * 4 + 100) / 100.0f * 2 - 1;
            float extinctTitle = AppData.curve(pattern);
            stat = (int) (extinctTitle * 333.3f / 1.3f);
            if( stat > 1000 )
               stat = 1000;
            else if( stat < 0 )
               stat = 0;
            break;
         case 2:
            pattern = (stat + 100) / 100.0f * 2 - 1;
            f = AppData.curve(pattern);
            stat = (int) (((f * f / 2.1f) * 3333.3f));
            if( stat > 9999 )
               stat = 9999;
            else if( stat < 0 )
               stat = 0;
            break;
         case 3:
            pattern = (stat + 100) / 100.0f * 2 - 1;
            f = AppData.curve(pattern);
            stat = (int) (f / 2.5f * 0.01f * 1000 * 1.3f);
            if( stat > 10 )
               stat = 10;
            else if( stat < 3 )
               stat = 3;
            break;
         case 4:
            // Unlike the other cases, the curve gets the square of (sum / 500 + 1), so a sum of
            // 500 passes 4.0.
            pattern = stat / 500.0f;
            f = AppData.curve((pattern + 1) * (pattern + 1));
            stat = (int) (f * 100);
            if( stat > 100 )
               stat = 100;
            else if( stat < 0 )
               stat = 0;
            break;
      }
      return stat;
   }
   public static int rollRunCount( int params[] )
   {
      int stat = computeStat( 4, params );
      String statMessage = "\u60ca\u559c\u6027 = " + stat;
      Log.debug();
      // Takes stat / 30 clamped to 0..3, so 75 gives 2 and anything from 90 up gives 3. A zero
      // result is replaced by a random roll.
      int n = AppData.max( stat / 30, 0 );
      n = AppData.min( n, 3 );
      if( n == 0 )
      {
         n = Lib.randomInt( 2 );
      }
      String countMessage = "\u6d3b\u52a8\u5b9e\u884c\u56de\u6570 = " + n;
      Log.debug();
      return n;
   }

   /**
    * Types 0, 1 and 2 map to speed, skill and luck, and any other type returns -1.
    */
   public final int getStat( int type )
   {
      if( type == 0 )
         return this.speed;
      else if( type == 1 )
         return this.skill;
      else if( type == 2 )
         return this.luck;
      else
         return -1;
   }


   /**
    * Fields are read in exactly the order that save writes them, so adding a field means changing
    * both methods together.
    */
   public final void load(InputStream stream)
   {
      this.type = StreamUtil.readInt(stream);
      this.name = StreamUtil.readString(stream);
      this.savedTime = StreamUtil.readLong(stream);
      this.secureScore = new SecureLong( StreamUtil.readLong(stream) );
      this.charm = StreamUtil.readInt(stream);
      this.stamina = StreamUtil.readInt(stream);
      this.power = StreamUtil.readInt(stream);
      this.speed = StreamUtil.readInt(stream);
      this.skill = StreamUtil.readInt(stream);
      this.luck = StreamUtil.readInt(stream);
      this.rating = StreamUtil.readInt(stream);
      // The params length comes from the stream, so a loaded record can hold fewer than the five
      // entries that computeStat needs.
      int size = StreamUtil.readInt(stream);
      this.params = new int[size];
      for (int i = 0; i < size; i++)
      {
         this.params[i] = StreamUtil.readInt(stream);
      }
      this.targetOverride = StreamUtil.readInt(stream);
      this.episode = StreamUtil.readInt(stream);
      this.seed = StreamUtil.readLong(stream);
      this.turns = StreamUtil.readInt(stream);
      this.cleared = StreamUtil.readBoolean(stream);
      this.status = StreamUtil.readInt(stream);
      // 保存データのバージョンが57以降の場合のみ存在します
      if (AppData.getInstance().saveData.ints[6] >= 57)
      {
         this.extraStamina = StreamUtil.readInt(stream);
      }
   }

   public final void save(OutputStream stream)
         throws IOException
   {
      StreamUtil.writeInt(stream, this.type);
      StreamUtil.writeString(stream, this.name);
      StreamUtil.writeLong(stream, this.savedTime);
      // secureScore has no initializer, so it must be set, as load does, before save runs.
      StreamUtil.writeLong(stream, this.secureScore.getValue() );
      StreamUtil.writeInt(stream, this.charm);
      StreamUtil.writeInt(stream, this.stamina);
      StreamUtil.writeInt(stream, this.power);
      StreamUtil.writeInt(stream, this.speed);
      StreamUtil.writeInt(stream, this.skill);
      StreamUtil.writeInt(stream, this.luck);
      StreamUtil.writeInt(stream, this.rating);
      StreamUtil.writeInt(stream, this.params.length);
      for (int i = 0; i < this.params.length; i++)
      {
         StreamUtil.writeInt(stream, this.params[i]);
      }
      StreamUtil.writeInt(stream, this.targetOverride);
      StreamUtil.writeInt(stream, this.episode);
      StreamUtil.writeLong(stream, this.seed);
      StreamUtil.writeInt(stream, this.turns);
      StreamUtil.writeBoolean(stream, this.cleared);
      StreamUtil.writeInt(stream, this.status);
      AppData data = AppData.getInstance();
      // Raising the version here pairs with the unconditional write below, so the next load reads
      // extraStamina back.
      if (data.saveData.ints[6] < 57)
      {
         data.saveData.ints[6] = 57;
      }
      StreamUtil.writeInt(stream, this.extraStamina);
   }


   public final void setName( String text )
   {
      this.name = text;
   }

   public final boolean isHighCharm()
   {
      return this.charm >= 400;
   }

   public final int getComputedStat( int type )
   {
      return GameRecord.computeStat( type, this.params );
   }

   public final String getName()
   {
      return this.name;
   }

   public final String getDisplayName()
   {
      // Appends the episode number only after the first episode: name "Hero" at episode 3 shows as
      // "Hero3".
      if( episode > 1 )
         return this.name + this.episode;
      else
         return this.name;
   }

   public final void setTarget( int target )
   {
      this.targetOverride = target;
   }

   public final boolean isCompleted()
   {
      return this.status == 2;
   }

   public final int getTarget()
   {
      // The -1 sentinel cannot be used as a real target; any other value replaces the computed
      // one.
      return this.targetOverride == -1 ? this.getBaseTarget() : this.targetOverride;
   }

   public final int getBaseTarget()
   {
      // Multiplies before dividing to keep precision, so stat 2 in 0..9999 gives 50..150. For
      // example, 5000 gives 50 + 500000 / 9999 = 100.
      return 50 + this.getComputedStat( 2 ) * 100 / 9999;
   }

}

/*
 * Pairs another player's company data with a prize item and streams the pair: the company's own
 * data first, then the item's dataId.
 */
package game;

import data.DataManager;
import data.ItemData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.util.StreamUtil;

public class Outsourcing
{

   // 外部のプレイヤーのデータ
   public FriendCompany company;

   // 懸賞品
   public ItemData   item;

   public Outsourcing()
   {
      this( null, null );
   }

   public Outsourcing( FriendCompany company, ItemData item )
   {
      this.company = company;
      this.item = item;
   }


   public final void load(InputStream stream)
   {
      this.company = new FriendCompany();
      this.company.read(stream);
      int index = StreamUtil.readInt(stream);
      DataManager dataMgr = DataManager.getInstance();
      // Looks the item up by using the stored id as an index into DataManager.items, so a round
      // trip needs dataId to match the item's position there.
      this.item = dataMgr.items[index];
   }

   /**
    * 商品データはIDで保存します
    */
   public final void save(OutputStream stream)
         throws IOException
   {
      this.company.write(stream);
      StreamUtil.writeInt(stream, this.item.dataId);
   }

}

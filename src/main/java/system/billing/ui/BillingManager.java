/*
 * Tracks in-app billing items: it builds items from string tables, asks IabHelper which items are
 * owned and what they cost, runs purchases and consumption, and keeps a queue of apply and remove
 * tasks that enable or disable items. Calls that need a billing result poll until another thread
 * stores lastResult or clears pendingItem. refreshTasks queues tasks from item state and
 * processTasks applies them, and those steps write purchase records that reportPurchases uploads.
 * State is saved as two blobs: saveState/restoreState hold items, tasks not needing purchase and
 * records, while saveFlags/mergeState hold the flagged items and tasks that need purchase.
 */
package system.billing.ui;

import android.content.Intent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import ralrarex.android.io.Http;
import ralrarex.android.system.RalrarexBase;
import ralrarex.android.ui.IApplication;
import ralrarex.android.util.SecureString;
import ralrarex.android.util.StreamUtil;

import system.RalrarexService;
import system.billing.util.BillingException;
import system.billing.util.IabHelper;
import system.billing.util.IabResult;
import system.billing.util.Inventory;
import system.billing.util.Purchase;
import system.billing.util.SkuDetails;

public abstract class BillingManager {
   /**
    * Indexed by item id, so after initItems it has 1000 slots and most of them are null.
    */
   private BillingItem[] items;
   /**
    * The defined items in definition order; loops use this list rather than the sparse items
    * array.
    */
   private Vector itemList;
   /**
    * Pending apply tasks; addTask keeps at most one task per isSameAs match.
    */
   private Vector tasks;
   private Vector purchaseRecords;
   /**
    * True only while reset runs, which lets items with flag 2 pass canApply, processTasks and
    * getAvailableItems.
    */
   private boolean resetting;
   protected static BillingManager instance;
   /**
    * Items grouped by full key, each group sorted by ascending duration; a null full key gives a
    * one-item group.
    */
   private BillingItem[][] skuGroups;
   private boolean recovered;
   protected static SecureString publicKey = new SecureString("YOUR_BASE64_PUBLIC_KEY");
   private boolean flagged;
   private IabHelper helper;
   /**
    * Cleared before each asynchronous helper call and then polled by waitForResult.
    */
   IabResult lastResult;
   Purchase lastPurchase;
   /**
    * consume reads these two fields; it sets pendingItem and posts a ConsumeTask, and the wait
    * ends when pendingItem goes back to null.
    */
   boolean consumeResult;
   BillingItem pendingItem;

   protected BillingManager() {
   }

   /**
    * Spins in 10 ms sleeps until lastResult is set, swallowing interrupts, so it blocks forever if
    * no result ever arrives. A failed result becomes an IOException whose message holds the
    * response code and the text.
    */
   private void waitForResult() throws IOException {
      while(this.lastResult == null) {
         try {
            Thread.sleep(10L);
            Thread.yield();
         } catch (Exception e) {
         }
      }

      if(!this.lastResult.isSuccess()) {
         throw new IOException(this.lastResult.getResponse() + "," + this.lastResult.getMessage());
      }
   }

   /**
    * Type is the record slot to stamp: purchase uses 0, consumption and removal use 1, and an
    * applied add task uses 2.
    */
   private void recordPurchase(String key, int type, Purchase purchase) {
      String purchaseId = null;

      if(purchase != null) purchaseId = purchase.getOrderId();
      PurchaseRecord found = null;

      // Searches from the newest record. With no purchase any record for the key matches; with a
      // purchase the record's payload must also equal the order id.
      for(int i = this.purchaseRecords.size() - 1; i >= 0; --i) {
         PurchaseRecord record = (PurchaseRecord)this.purchaseRecords.elementAt(i);
         if(record.productId.equals(key) && (purchaseId == null || record.payload.equals(purchaseId))) {
            found = record;
            break;
         }
      }

      // A new record is created only when an order id is known.
      if(found == null && purchaseId != null) {
         found = new PurchaseRecord(key, purchaseId);
         this.purchaseRecords.addElement(found);
      }

      found.setTime(type, purchase);
   }

   /**
    * Type 0 asks whether an add task may be queued and type 1 whether a remove task may be. Either
    * way the item must exist, have no task of that type yet, and lack flag 2 unless resetting.
    */
   private boolean canApply(BillingItem item, int type) {
      if(item != null && this.findTask(item, type) == -1 && (!item.hasFlag(2) || this.isResetting())) {
         // An add needs the state value or availability set, and a non-flag-1 item must still be
         // disabled, so flag-1 items can be added again while enabled.
         if(type == 0) {
            if(item.state.getValue() == 0 && !item.available) {
               return false;
            }

            if(!item.hasFlag(1) && item.enabled) {
               return false;
            }
         } else {
            // A remove applies only to an enabled, non-flag-1 item whose state value is not 1.
            if(item.hasFlag(1)) {
               return false;
            }

            if(item.state.getValue() == 1) {
               return false;
            }

            if(!item.enabled) {
               return false;
            }
         }

         return true;
      } else {
         return false;
      }
   }

   private int findTask(BillingItem item, int type) {
      for(int i = 0; i < this.tasks.size(); ++i) {
         ApplyTask task = (ApplyTask)this.tasks.elementAt(i);
         if(task.item == item && task.type == type) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Lazily creates one helper and blocks until its setup listener reports. lastResult is cleared
    * first so the wait sees this setup's result rather than an older one.
    */
   private IabHelper getHelper() throws IOException {
      if(this.helper != null) return this.helper;
      this.lastResult = null;
      this.helper = new IabHelper(IApplication.getInstance(), publicKey.getValue());
      this.helper.enableDebugLogging(false);
      this.helper.startSetup(new SetupListener(this));
      this.waitForResult();
      return this.helper;
   }

   private boolean removeTask(BillingItem item, int type) {
      int index = this.findTask(item, type);
      if(index == -1) {
         return false;
      }

      this.tasks.removeElementAt(index);
      return true;
   }

   /**
    * Splits the queue by needsPurchase: saveState stores the false half and saveFlags the true
    * half.
    */
   private Vector filterTasks(boolean needsPurchase) {
      Vector result = new Vector();

      for(int i = 0; i < this.tasks.size(); ++i) {
         ApplyTask task = (ApplyTask)this.tasks.elementAt(i);
         if(task.needsPurchase() == needsPurchase) {
            result.addElement(task);
         }
      }

      return result;
   }

   private boolean removeMatchingTask(ApplyTask task) {
      for(int i = 0; i < this.tasks.size(); ++i) {
         if(((ApplyTask)this.tasks.elementAt(i)).isSameAs(task)) {
            this.tasks.removeElementAt(i);
            return true;
         }
      }

      return false;
   }

   public static BillingManager getInstance() {
      return instance;
   }

   /**
    * Queries ownership for every item and syncs each item's state. If withDetails is set, it also
    * fetches price and type for the first item of each group. Counters are saved only when a newly
    * owned item was found.
    */
   public final void refreshInventory(boolean withDetails) throws IOException, BillingException {
      IabHelper iabHelper = this.getHelper();
      List keys = new ArrayList();

      // keys is built in itemList order, so index i in the next loop names the same item in both
      // lists.
      for(int i = 0; i < this.itemList.size(); ++i) {
         BillingItem item = (BillingItem)this.itemList.elementAt(i);
         keys.add(item.getKey());
      }

      Inventory inventory = iabHelper.queryInventory(false, keys);
      boolean changed = false;

      for(int i = 0; i < keys.size(); ++i) {
         BillingItem item = (BillingItem)this.itemList.elementAt(i);
         String key = item.getKey();
         Purchase owned = inventory.getPurchase(key);
         if(inventory.hasPurchase(key)) {
            item.setPurchase(owned);
            // A newly owned item drops its pending remove task and stamps a purchase record, while
            // an item no longer owned drops its add task.
            if(item.getState() != 1) {
               item.setState(1);
               this.removeTask(item, 1);
               this.recordPurchase(item.getKey(), 0, item.getPurchase());
               changed = true;
            }
         } else if(item.getState() == 1) {
            item.setState(0);
            this.removeTask(item, 0);
         }
      }

      if(withDetails) {
         Vector missing = new Vector();
         int start = 0;
         // Groups are queried up to 20 at a time. With 45 groups the batches are 20, 20 and 5.
         int batchSize = 20;

         while(start < this.skuGroups.length && batchSize > 0) {
            int count = batchSize;
            if(start + batchSize > this.skuGroups.length) {
               count = this.skuGroups.length - start;
            }

            keys = new ArrayList();

            for(int k = 0; k < count; ++k) {
               keys.add(this.skuGroups[start + k][0].getKey());
            }

            Inventory details;
            try {
               details = iabHelper.queryInventory(true, keys);
            } catch (Exception e) {
               // retry with a smaller batch
               batchSize /= 2;
               continue;
            }

            for(int k = 0; k < count; ++k) {
               SkuDetails skuDetails = details.getSkuDetails((String)keys.get(k));
               BillingItem item = this.skuGroups[start + k][0];
               if(skuDetails == null) {
                  missing.addElement(item);
               } else {
                  item.description = skuDetails.getPrice();
                  // ecpm is 0 for an "inapp" product and 1 for any other type.
                  item.ecpm = skuDetails.getType().equals("inapp")?0:1;
               }
            }

            start += count;
         }

         String missingKey = null;

         // Keys missing from a batch are retried one by one; a failed single query is skipped, and
         // only the first key still without details is kept for the error.
         for(int i = 0; i < missing.size(); ++i) {
            BillingItem item = (BillingItem)missing.elementAt(i);
            keys = new ArrayList();
            keys.add(item.getKey());

            Inventory details;
            try {
               details = iabHelper.queryInventory(true, keys);
            } catch (Exception e) {
               continue;
            }

            SkuDetails skuDetails = details.getSkuDetails((String)keys.get(0));
            if(skuDetails == null) {
               if(missingKey == null) {
                  missingKey = (String)keys.get(0);
               }
            } else {
               item.description = skuDetails.getPrice();
               item.ecpm = skuDetails.getType().equals("inapp")?0:1;
            }
         }

         // the other items of a group share the first one's details
         for(int i = 0; i < this.skuGroups.length; ++i) {
            for(int k = 1; k < this.skuGroups[i].length; ++k) {
               this.skuGroups[i][k].description = this.skuGroups[i][0].description;
               this.skuGroups[i][k].ecpm = this.skuGroups[i][0].ecpm;
            }
         }

         // The exception is thrown after group details are copied, so every item that did get
         // details keeps them.
         if(missingKey != null) {
            throw new IOException("不存在的服务ID:" + missingKey);
         }
      }

      if(changed) {
         RalrarexBase base = RalrarexBase.getInstance();

         try {
            base.saveCounters();
         } catch (Exception e) {
         }
      }

   }

   /**
    * Reads the layout saveState writes: a short item count with a short id and item data for each,
    * then a short task count with tasks, then a short record count with records. Tasks failing
    * isValid are dropped.
    */
   public void restoreState(byte[] data) throws IOException {
      boolean[] loaded = new boolean[this.items.length];
      ByteArrayInputStream stream = null;

      try {
         stream = new ByteArrayInputStream(data);

         short itemCount = StreamUtil.readShort(stream);

         for(int i = 0; i < itemCount; ++i) {
            short id = StreamUtil.readShort(stream);
            BillingItem item = this.items[id];
            if(item == null) {
               item = new BillingItem(i, 0, "", "", "", 0, "");
            }

            item.readFrom(stream);
            loaded[id] = true;
         }

         // The task and record lists are replaced as reading goes on, so a read that fails partway
         // leaves them partly filled.
         this.tasks = new Vector();
         short taskCount = StreamUtil.readShort(stream);

         for(int i = 0; i < taskCount; ++i) {
            ApplyTask task = new ApplyTask();
            task.readFrom(stream);
            if(task.isValid()) {
               this.tasks.addElement(task);
            }
         }

         this.purchaseRecords = new Vector();
         short recordCount = StreamUtil.readShort(stream);

         for(int i = 0; i < recordCount; ++i) {
            PurchaseRecord record = new PurchaseRecord();
            record.load(stream);
            this.purchaseRecords.addElement(record);
         }
      } catch (Throwable e) {
         if(stream != null) {
            stream.close();
         }

         // On failure as well as success, each item absent from the data gets setState(getState())
         // before the exception is rethrown.
         for(int i = 0; i < this.itemList.size(); ++i) {
            BillingItem item = (BillingItem)this.itemList.elementAt(i);
            if(!loaded[item.id]) {
               item.setState(item.getState());
            }
         }

         throw e;
      }

      if(stream != null) {
         stream.close();
      }

      for(int i = 0; i < this.itemList.size(); ++i) {
         BillingItem item = (BillingItem)this.itemList.elementAt(i);
         if(!loaded[item.id]) {
            item.setState(item.getState());
         }
      }

   }

   /**
    * Each definition row holds id, flag string, three strings, an integer and one more string. Ids
    * must be below 1000 to fit the items array.
    */
   public final void initItems(String[][] definitions) {
      this.tasks = new Vector();
      this.purchaseRecords = new Vector();
      this.items = new BillingItem[1000];
      this.itemList = new Vector();

      for(int i = 0; i < definitions.length; ++i) {
         String[] definition = definitions[i];
         int id = Integer.parseInt(definition[0]);
         int flags = 0;

         // each '1' in the flag string sets the bit at its position
         for(int k = 0; k < definition[1].length(); ++k) {
            if(definition[1].charAt(k) == '1') {
               // For example "101" sets bits 0 and 2, so flags is 5.
               flags |= 1 << k;
            }
         }

         BillingItem item = new BillingItem(id, flags, definition[2], definition[3], definition[4], Integer.parseInt(definition[5]), definition[6]);
         this.items[item.getId()] = item;
         this.itemList.addElement(item);
      }

      Vector groups = new Vector();
      boolean[] grouped = new boolean[this.itemList.size()];

      for(int i = 0; i < this.itemList.size(); ++i) {
         if(!grouped[i]) {
            grouped[i] = true;
            BillingItem item = (BillingItem)this.itemList.elementAt(i);
            String groupKey = item.getFullKey();
            if(groupKey == null) {
               groups.addElement(new BillingItem[]{item});
            } else {
               Vector members = new Vector();

               // The scan starts at i because every earlier item with this key was already grouped
               // when its first member was reached.
               for(int k = i; k < this.itemList.size(); ++k) {
                  BillingItem other = (BillingItem)this.itemList.elementAt(k);
                  if(groupKey.equals(other.getFullKey())) {
                     members.addElement(other);
                     grouped[k] = true;
                  }
               }

               BillingItem[] group = new BillingItem[members.size()];

               for(int k = 0; k < members.size(); ++k) {
                  group[k] = (BillingItem)members.elementAt(k);
               }

               // sort the group by duration
               for(int k = 0; k < group.length - 1; ++k) {
                  for(int m = group.length - 1; m > k; --m) {
                     if(group[m - 1].getDuration() > group[m].getDuration()) {
                        BillingItem swap = group[m];
                        group[m] = group[m - 1];
                        group[m - 1] = swap;
                     }
                  }
               }

               groups.addElement(group);
            }
         }
      }

      this.skuGroups = new BillingItem[groups.size()][];

      for(int i = 0; i < groups.size(); ++i) {
         this.skuGroups[i] = (BillingItem[])groups.elementAt(i);
      }

   }

   /**
    * Any failure, including helper setup, returns false, so the caller treats the result as not
    * handled.
    */
   public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
      try {
         IabHelper iabHelper = this.getHelper();
         return iabHelper.handleActivityResult(requestCode, resultCode, data);
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Any task type other than 0 or 1 is ignored, yet true is still returned.
    */
   public boolean applyTask(ApplyTask task) {
      if(task.type == 0) {
         this.applyAddedTask(task);
      } else if(task.type == 1) {
         this.applyRemovedTask(task);
      }

      return true;
   }

   /**
    * Disables the base while the purchase flow runs, then records the purchase, reports it and
    * applies the queued tasks. The finally block saves counters and re-enables the base however
    * the flow ends.
    */
   public final boolean purchase(BillingItem item) throws IOException, NoSuchAlgorithmException, BillingException {
      RalrarexBase base = RalrarexBase.getInstance();
      IabHelper iabHelper = this.getHelper();

      try {
         base.setEnabled(false);
         this.lastResult = null;
         this.lastPurchase = null;
         SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
         // The developer payload is "C" plus 40 characters picked from the 63-character alphabet,
         // 41 characters in all, and the returned purchase is compared against it.
         String payload = "C";

         for(int i = 0; i < 40; ++i) {
            payload = payload + "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_".charAt(random.nextInt(63));
         }

         iabHelper.launchPurchaseFlow(IApplication.getInstance(), item.getKey(), 10001, new PurchaseListener(this), payload);
         base.countAccess("shop");
         // recovered starts false and is set only when the purchase is found through the inventory
         // fallback below.
         item.enabled = false;
         this.recovered = false;

         try {
            this.waitForResult();
            if(this.lastPurchase != null && !payload.equals(this.lastPurchase.getDeveloperPayload())) {
               throw new IOException("ILDPE");
            }
         } catch (IOException e) {
            if(this.lastResult != null) {
               int response = this.lastResult.getResponse();
               // already owned or failed: look the purchase up in the inventory
               if(response == 7 || response == -1005) {
                  List<String> keys = new ArrayList<>();
                  keys.add(item.getKey());
                  Inventory inventory = iabHelper.queryInventory(false, keys);
                  if(inventory.hasPurchase(item.getKey())) {
                     this.lastPurchase = inventory.getPurchase(item.getKey());
                  }

                  this.recovered = true;
               }
            }

            if(this.lastPurchase == null) {
               throw e;
            }
         }

         base.countAccess("purchase");
         if(item.id == 0) {
            base.countAccess("adoff");
         }

         item.setPurchase(this.lastPurchase);
         item.setState(1);
         this.recordPurchase(item.getKey(), 0, item.getPurchase());

         try {
            this.reportPurchases();
         } catch (Exception e) {
         }

         // hasBase marks the item as freshly bought, so applyAddedTask reports again once its add
         // task runs and then clears the mark.
         item.hasBase = true;
         this.processTasks(true);
      } finally {
         base.saveCounters();
         base.setEnabled(true);
      }

      return true;
   }

   /**
    * Enables the item and stamps slot 2. The task is removed from the queue first, so processTasks
    * sees a shorter list.
    */
   public void applyAddedTask(ApplyTask task) {
      this.removeMatchingTask(task);
      if(task.hasItem()) {
         BillingItem item = task.item;
         item.setEnabled(true);
         this.recordPurchase(item.getKey(), 2, item.getPurchase());
         if(item.hasBase) {
            try {
               this.reportPurchases();
            } catch (Exception e) {
            }

            item.hasBase = false;
         }
      }

      RalrarexBase base = RalrarexBase.getInstance();
      base.setAccessLevel(task.needsPurchase());
   }

   /**
    * Reads the layout saveFlags writes. Tasks that need purchase are cleared first, so the merged
    * ones replace them instead of adding to them. Ids that are out of range or undefined are
    * skipped.
    */
   public final void mergeState(byte[] data) throws IOException {
      ByteArrayInputStream stream = null;

      try {
         stream = new ByteArrayInputStream(data);
         this.flagged = StreamUtil.readBoolean(stream);

         for(int i = this.tasks.size() - 1; i >= 0; --i) {
            if(((ApplyTask)this.tasks.elementAt(i)).needsPurchase()) {
               this.tasks.removeElementAt(i);
            }
         }

         int itemCount = StreamUtil.readInt(stream);

         for(int i = 0; i < itemCount; ++i) {
            int id = StreamUtil.readInt(stream);
            boolean enabled = StreamUtil.readBoolean(stream);
            if(id < this.items.length && this.items[id] != null) {
               this.items[id].enabled = enabled;
            }
         }

         short taskCount = StreamUtil.readShort(stream);

         for(int i = 0; i < taskCount; ++i) {
            ApplyTask task = new ApplyTask();
            task.readFrom(stream);
            if(task.isValid()) {
               this.tasks.addElement(task);
            }
         }
      } finally {
         if(stream != null) {
            stream.close();
         }

      }

   }

   /**
    * Queues add or remove tasks from item state and returns true when the queue grew, since this
    * method only adds tasks.
    */
   public final synchronized boolean refreshTasks(boolean online) {
      int sizeBefore = this.tasks.size();
      boolean needsSync = false;
      if(online) {
         // A sync is needed only online and only when some addable item has flags 1 and 2 but is
         // not available yet.
         for(int i = 0; i < this.itemList.size(); ++i) {
            BillingItem item = (BillingItem)this.itemList.elementAt(i);
            if(this.canApply(item, 0) && item.hasFlag(1) && item.hasFlag(2) && !item.available) {
               needsSync = true;
               break;
            }
         }
      }

      boolean syncFailed = false;
      if(needsSync) {
         syncFailed = true;

         try {
            RalrarexService.getAgent().sync();
            syncFailed = false;
         } catch (Exception e) {
         }
      }

      boolean consumed = false;

      for(int i = 0; i < this.itemList.size(); ++i) {
         BillingItem item = (BillingItem)this.itemList.elementAt(i);
         if(this.canApply(item, 0)) {
            if(item.hasFlag(1)) {
               if(!online) {
                  continue;
               }

               // An item is marked available before the access level call and reverted if that
               // call throws, leaving it for a later pass.
               if(!item.available) {
                  item.available = true;
                  RalrarexBase base = RalrarexBase.getInstance();

                  try {
                     base.setAccessLevel(false);
                  } catch (Exception e) {
                     item.available = false;
                     continue;
                  }
               }

               // A flag-1 item gets its add task only after a successful consume, which resets its
               // state and stamps slot 1. A failed sync or consume skips it without queueing.
               if(syncFailed || !this.consume(item)) {
                  continue;
               }

               item.setState(0);
               this.recordPurchase(item.getKey(), 1, item.getPurchase());
               item.available = false;
               RalrarexBase base = RalrarexBase.getInstance();
               base.setAccessLevel(false);
               consumed = true;
            }

            this.addTask(new ApplyTask(item, 0, online));
         } else if(this.canApply(item, 1)) {
            this.addTask(new ApplyTask(item, 1, online));
         }
      }

      if(consumed) {
         try {
            this.reportPurchases();
         } catch (Exception e) {
         }
      }

      // The base is synced only after the agent sync succeeded.
      if(needsSync && !syncFailed) {
         try {
            RalrarexBase.getInstance().sync();
         } catch (Exception e) {
         }
      }

      return sizeBefore != this.tasks.size();
   }

   /**
    * With no purchase the result is simply item.available. Otherwise the consume runs through the
    * UI handler while this thread polls, so if the handler runs its tasks on the calling thread
    * the loop never ends.
    */
   private boolean consume(BillingItem item) {
      if(item.getPurchase() == null) {
         return item.available;
      } else {
         this.pendingItem = item;
         this.consumeResult = false;
         IApplication.getInstance().uiHandler.post(new ConsumeTask(this));

         // wait until the posted task clears the pending item
         while(this.pendingItem != null) {
            try {
               Thread.sleep(10L);
               Thread.yield();
            } catch (Exception e) {
            }
         }

         return this.consumeResult;
      }
   }

   /**
    * Disables the item and stamps slot 1 only for flag-1 items.
    */
   public void applyRemovedTask(ApplyTask task) {
      this.removeMatchingTask(task);
      if(task.hasItem()) {
         BillingItem item = task.item;
         item.setEnabled(false);
         if(item.hasFlag(1)) {
            this.recordPurchase(item.getKey(), 1, item.getPurchase());
         }
      }

      RalrarexBase base = RalrarexBase.getInstance();
      base.setAccessLevel(task.needsPurchase());
   }

   /**
    * resetting is read before refreshTasks so the whole pass uses one value. Tasks that need
    * purchase are applied only during a reset.
    */
   public final synchronized void processTasks(boolean online) {
      boolean resetting = this.isResetting();
      this.refreshTasks(online);

      for(int i = 0; i < this.tasks.size(); ++i) {
         ApplyTask task = (ApplyTask)this.tasks.elementAt(i);
         if(!task.flag && (!task.needsPurchase() || resetting)) {
            task.flag = true;
            this.applyTask(task);
            // the task list has changed, so start over
            i = -1;
         }
      }
   }

   protected boolean isResetting() {
      return this.resetting;
   }

   public final boolean addTask(ApplyTask task) {
      for(int i = 0; i < this.tasks.size(); ++i) {
         ApplyTask other = (ApplyTask)this.tasks.elementAt(i);
         if(other.isSameAs(task)) {
            return false;
         }
      }

      this.tasks.addElement(task);
      return true;
   }

   /**
    * Counts are written as shorts, so more than 32767 entries would wrap.
    */
   public final byte[] saveState() throws IOException {
      ByteArrayOutputStream stream = null;

      byte[] data;
      try {
         stream = new ByteArrayOutputStream();
         StreamUtil.writeShort(stream, (short)this.itemList.size());

         for(int i = 0; i < this.itemList.size(); ++i) {
            BillingItem item = (BillingItem)this.itemList.elementAt(i);
            StreamUtil.writeShort(stream, (short)item.id);
            item.writeTo(stream);
         }

         Vector localTasks = this.filterTasks(false);
         StreamUtil.writeShort(stream, (short)localTasks.size());

         for(int i = 0; i < localTasks.size(); ++i) {
            ((ApplyTask)localTasks.elementAt(i)).writeTo(stream);
         }

         StreamUtil.writeShort(stream, (short)this.purchaseRecords.size());

         for(int i = 0; i < this.purchaseRecords.size(); ++i) {
            ((PurchaseRecord)this.purchaseRecords.elementAt(i)).save(stream);
         }

         data = stream.toByteArray();
      } finally {
         if(stream != null) {
            stream.close();
         }

      }

      return data;
   }

   /**
    * Drops tasks that need purchase and disables every flag-2 item, then runs processTasks offline
    * with resetting true so those items can take tasks. The flag is cleared even if processing
    * throws.
    */
   public final void reset() {
      this.resetting = true;

      try {
         this.flagged = false;

         for(int i = this.tasks.size() - 1; i >= 0; --i) {
            if(((ApplyTask)this.tasks.elementAt(i)).needsPurchase()) {
               this.tasks.removeElementAt(i);
            }
         }

         for(int i = 0; i < this.itemList.size(); ++i) {
            BillingItem item = (BillingItem)this.itemList.elementAt(i);
            if(item.hasFlag(2)) {
               item.enabled = false;
               item.state.getValue();
            }
         }

         this.processTasks(false);
      } finally {
         this.resetting = false;
      }

   }

   public final byte[] saveFlags() throws IOException {
      ByteArrayOutputStream stream = null;

      byte[] data;
      try {
         stream = new ByteArrayOutputStream();
         StreamUtil.writeBoolean(stream, this.flagged);
         Vector flaggedItems = this.getFlaggedItems();
         StreamUtil.writeInt(stream, flaggedItems.size());

         for(int i = 0; i < flaggedItems.size(); ++i) {
            BillingItem item = (BillingItem)flaggedItems.elementAt(i);
            StreamUtil.writeInt(stream, item.id);
            StreamUtil.writeBoolean(stream, item.enabled);
         }

         Vector pendingTasks = this.filterTasks(true);
         StreamUtil.writeShort(stream, (short)pendingTasks.size());

         for(int i = 0; i < pendingTasks.size(); ++i) {
            ((ApplyTask)pendingTasks.elementAt(i)).writeTo(stream);
         }

         data = stream.toByteArray();
      } finally {
         if(stream != null) {
            stream.close();
         }

      }

      return data;
   }

   public final void disposeHelper() {
      if(this.helper != null) {
         this.helper.dispose();
      }

      this.helper = null;
   }

   public final BillingItem[] getItems() {
      return this.items;
   }

   /**
    * Returns the entry for id 0, which is null when no item has that id.
    */
   public final BillingItem getFirstItem() {
      return this.items.length > 0?this.items[0]:null;
   }

   /**
    * Lists items that lack flags 4 and 2 (flag 2 is allowed while resetting) and are not base
    * items.
    */
   public final BillingItem[] getAvailableItems() {
      boolean resetting = this.isResetting();
      Vector available = new Vector();

      for(int i = 0; i < this.itemList.size(); ++i) {
         BillingItem item = (BillingItem)this.itemList.elementAt(i);
         if(!item.hasFlag(4) && (!item.hasFlag(2) || resetting) && !item.isBase()) {
            available.add(item);
         }
      }

      BillingItem[] result = new BillingItem[available.size()];

      for(int i = 0; i < available.size(); ++i) {
         result[i] = (BillingItem)available.elementAt(i);
      }

      return result;
   }

   /**
    * True when any flag-1 item could take an add task, the same test refreshTasks uses before
    * consuming.
    */
   public final boolean hasPendingPurchase() {
      for(int i = 0; i < this.itemList.size(); ++i) {
         BillingItem item = (BillingItem)this.itemList.elementAt(i);
         if(this.canApply(item, 0) && item.hasFlag(1)) {
            return true;
         }
      }

      return false;
   }

   public final Vector getPurchaseRecords() {
      return this.purchaseRecords;
   }

   /**
    * Sends only modified records, and only if the agent has a user id. Records are joined by tabs
    * and each reads productId,payload,slot followed by its times, so one record with two times
    * looks like "p1,x,0,5,0".
    */
   public final void reportPurchases() {
      RalrarexService service = RalrarexService.getAgent();
      if(service.hasUserId()) {
         String report = "";

         for(int i = 0; i < this.purchaseRecords.size(); ++i) {
            PurchaseRecord record = (PurchaseRecord)this.purchaseRecords.elementAt(i);
            if(record.modified) {
               if(report.length() > 0) {
                  report = report + "\t";
               }

               report = report + record.productId + "," + record.payload + "," + record.slot;

               for(int k = 0; k < record.times.length; ++k) {
                  report = report + "," + record.times[k];
               }
            }
         }

         if(report.length() != 0) {
            byte[] bytes = report.getBytes();

            try {
               String url = service.buildSignedUrl("regist_market_purchase.php", bytes);
               Http.request(url, bytes, true);
            } catch (Exception e) {
               throw e;
            }

            // Modified flags are cleared only after the request returns, so a failed request
            // leaves them set for the next call.
            for(int i = 0; i < this.purchaseRecords.size(); ++i) {
               ((PurchaseRecord)this.purchaseRecords.elementAt(i)).modified = false;
            }
         }
      }

   }

   public final Vector getFlaggedItems() {
      Vector result = new Vector();

      for(int i = 0; i < this.itemList.size(); ++i) {
         BillingItem item = (BillingItem)this.itemList.elementAt(i);
         if(item.hasFlag(2)) {
            result.addElement(item);
         }
      }

      return result;
   }

   /**
    * True when the last purchase call found its purchase through the inventory fallback.
    */
   public final boolean isRecovered() {
      return this.recovered;
   }

   // used by the callback classes
   static BillingItem clearPendingItem(BillingManager manager) {
      // Clearing pendingItem ends the polling loop in consume; it always returns null.
      manager.pendingItem = null;
      return null;
   }

   // used by the callback classes
   static IabHelper helperOf(BillingManager manager) throws IOException {
      // Shares the lazily created helper, and calling it may block through setup.
      return manager.getHelper();
   }
}

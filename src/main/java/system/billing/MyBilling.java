/*
 * Adapts the shared billing manager to this game by turning applied tasks into coin grants,
 * ad-setting changes and message forms. It keeps consumeList, a flat list of the ConsumeInfo
 * records that also sit in each BillingItem's consumes vector. restoreState rebuilds and sorts
 * that list after state is loaded, applyAddedTask appends to it, and applyBonus, getTotal and
 * expireConsumes walk it. The instance is a lazily created singleton whose constructor fills the
 * static references the task handlers use.
 */
package system.billing;

import form.SubForm;

import game.Player;

import java.io.IOException;
import java.util.Vector;

import ralrarex.android.form.FormBase;
import ralrarex.android.form.FormManager;
import ralrarex.android.ui.IApplication;
import ralrarex.android.util.Language;
import ralrarex.android.util.SecureString;

import main.AppData;

import system.billing.ui.ApplyTask;
import system.billing.ui.BillingItem;
import system.billing.ui.BillingManager;
import system.billing.ui.ConsumeInfo;
import system.billing.util.Purchase;
import system.form.BillingForm;

public class MyBilling extends BillingManager
{
	/**
	 * Private, so getInstance is how the manager is obtained.
	 */
	private MyBilling()
	{
		super();

		application = IApplication.getInstance();
		formManager = application.getFormManager();

		appData = AppData.getInstance();

		// 各ソフト(アプリ),デベロッパーコンソールの「ライセンス」で取得できる文字列を記述する。
		// 検証時に「キー」が一致しないとエラーになる・・・。
		publicKey = new SecureString("YOUR_BASE64_ENCODED_PUBLIC_KEY");
		consumeList = new Vector<ConsumeInfo>();
	}

	public static MyBilling getInstance()
	{
		if(instance == null)
			instance = new MyBilling();
		return (MyBilling)instance;
	}

	/**
	 * Sorts the consumes by expire time, earliest first.
	 */
	private void sortConsumes() 
	{
		Vector<ConsumeInfo> list = consumeList;
		final int size = list.size();
		// Bubble sort on negated expire times: a pair swaps when the later one expires sooner,
		// e.g. expire times 30 then 10 give -10 > -30 and become 10, 30, while equal times never
		// swap, so ties keep their order.
		for (int i = 0; i < size; i++)
			for (int j = size - 1; j > i; j--)
			{
				final ConsumeInfo consumeB = list.elementAt(j);
				final ConsumeInfo consumeA = list.elementAt(j - 1);
				long endB = consumeB.getExpireTime() * -1;
				long endA = consumeA.getExpireTime() * -1;
				if(endB > endA)
				{
					list.setElementAt(consumeB, j - 1);
					list.setElementAt(consumeA, j);
				}
			}
	}

	/**
	 * Feeds the price through deduct of each bonus-bearing consume in list order, each result
	 * going into the next; with no such consumes the price comes back unchanged.
	 */
	public final int applyBonus(int price)
	{
		Vector<ConsumeInfo> list = consumeList;
		final int n = list.size();
		for (int i = 0; i < n; i++)
		{
			ConsumeInfo consume = list.elementAt(i);
			if (consume != null && consume.hasBonus())
				price = consume.deduct(price);
		}
		
		return price;
	}

	@Override 
	public final void restoreState(byte b[]) throws IOException 
	{
		super.restoreState(b);

		// The old list is dropped and refilled with the consumes of the flagged items, so the same
		// ConsumeInfo objects are shared with those items' vectors.
		Vector flaggedItems = getFlaggedItems();
		consumeList = new Vector<ConsumeInfo>();
		for (int i = 0; i < flaggedItems.size(); i++)
		{
			BillingItem item = (BillingItem)flaggedItems.elementAt(i);
			Vector<ConsumeInfo> vector = item.consumes;
			final int n = vector.size();
			for (int j = 0; j < n; j++)
				consumeList.addElement(vector.elementAt(j));
		}
		
		sortConsumes();
	}

	@Override
	public final boolean applyTask(ApplyTask task)
	{
		// A text task with parsed text shows that text in a message form under its index and is
		// applied at once; type 0 goes through BillingForm when it came from a form and is applied
		// directly otherwise, and type 1 is removed. Other types do nothing, and the result is
		// true in every case.
		if (task.hasText() && task.parsedText != null)
		{
			formManager.pushForm(SubForm.createMessage(task.index, SecureString.toPlainString(task.parsedText), ""));
			applyAddedTask(task);
		}
		else if (task.type == 0)
		{
			if (task.hasItem()) {
				SecureString category = task.category;
				category.equalsString("coin");
			}
			
			if (task.fromForm) {
				formManager.pushForm(new BillingForm(task));
			} else {
				applyAddedTask(task);
			}
		}
		else if (task.type == 1)
			applyRemovedTask(task);
		
		return true;
	}

	public final void ensureHelper()
	{
		boolean isJP = Language.isJapanese();

		// Each row is a string record for initItems; third-column keys such as coin_10_case0 are
		// what BillingItem splits on underscores into group coin and variant 10.
		String[][] INIT_DATA = new String[][]{
				{ "0", "0100", "ad_off_case0", isJP?"广告OFF+横回转":"Remove ads", isJP?"查看价格":"buy", "0", "画面下部的广告<br>会消失哦"},
				{ "1", "0100", "subscription_case0_00", isJP?"连日奖励2倍 其他":"subscription", isJP?"120":"buy" , "1", "会有什么服务哦"},
				{ "2", "0100", "subscription_case0_01", isJP?"连日奖励2倍 其他":"subscription", isJP?"525":"buy" , "1", "会有什么服务哦"},

				{ "20", "1100", "coin_3_case0", isJP?"硬币|枚|枚组":"Coins||Coins", isJP?"查看价格":"buy", "0", ""},
				{ "21", "1100", "coin_10_case0", isJP?"硬币|枚|枚组":"Coins||Coins", isJP?"查看价格":"buy", "0", ""},
				{ "22", "1100", "coin_30_case0", isJP?"硬币|枚|枚组":"Coins||Coins", isJP?"查看价格":"buy", "0", ""},
				{ "23", "1100", "coin_60_case0", isJP?"硬币|枚|枚组":"Coins||Coins", isJP?"查看价格":"buy", "0", ""},
				{ "24", "1100", "coin_150_case0", isJP?"硬币|枚|枚组":"Coins||Coins", isJP?"查看价格":"buy", "0", ""},
				{ "25", "1100", "coin_300_case0", isJP?"硬币|枚|枚组":"Coins||Coins", isJP?"查看价格":"buy", "0", ""},

		};
		
		initItems(INIT_DATA);
	}

	@Override
	public final void applyAddedTask(ApplyTask task)
	{
		String category = SecureString.toPlainString(task.category);
		// The amount is the coin count, e.g. a coin_30 task grants 30.
		int id = task.amount.getValue();
		
		if (category.equals("coin"))
		{
			// Text tasks add coins through the player, while item tasks log a history entry from
			// the current coins to current plus amount and record a ConsumeInfo for bonus
			// tracking.
			if (task.hasText()) {
				appData.player.addCoins(id, Player.CoinHistoryType.COIN_SHOP);
			}
			else if (task.item != null && appData.player != null)
			{
				int runningTotal = appData.player.getCoins();

				BillingItem item = task.item;
				Purchase purchase = item.getPurchase();
				long period = System.currentTimeMillis();

				// -1 or 0: no fixed time, use the purchase time if there is one
				if (appData.player.getCurrentTime() == -1 || appData.player.getCurrentTime() == 0)
					period = purchase != null ? purchase.getPurchaseTime() : System.currentTimeMillis();
				else
					period = appData.player.getCurrentTime();

				// With a current time of 0 and a purchase time P, both the history entry and the
				// new consume are stamped P.
				appData.player.addCoinHistory(period, Player.CoinHistoryType.COIN_SHOP, runningTotal, runningTotal + id);
				ConsumeInfo info = new ConsumeInfo(item, period);
				item.consumes.addElement(info);
				consumeList.addElement(info);
			}
		}

		super.applyAddedTask(task);
	}

	@Override
	public final void applyRemovedTask(ApplyTask task)
	{
		String category = SecureString.toPlainString(task.category);
		task.amount.getValue();
		
		if (category.equals("ad"))
		{
			// In landscape the rotation advances by one modulo 4, e.g. rotation 3 gives 0; in
			// portrait it is used unchanged.
			int showId = application.getRotation();

			if (application.getScreenWidth() > application.getScreenHeight()) {
				showId += 1;
				showId = showId % 4;
			}

			formManager.getTopForm().applySetting(720896, showId);
			
			// A failed save is swallowed so the removal still reaches the base class.
			try {
				appData.save();
			} catch (Exception e) { }
		}
		else
		{
			category.equals("coin");
		}

		super.applyRemovedTask(task);
	}

	/**
	 * Also counts as resetting while a form other than type 0 or 1 is shown on top.
	 */
	@Override 
	public final boolean isResetting()
	{
		boolean result = true;
		// A true base answer wins; a missing or hidden top form gives false.
		if (!super.isResetting())
		{
			FormBase top = formManager.formAt(0);
			if (top != null && top.isShown())
			{
				int topType = top.getKind();

				if (topType != 0 && topType != 1)
					return result;
			}
			result = false;
		}
		return result;
	}
	
	public final int getTotal()
	{
		// Sums getBalance over bonus-bearing consumes, skipping nulls; an empty list gives 0.
		int total = 0;
		{
			Vector<ConsumeInfo> vector = consumeList;
			final int n = vector.size();
			for (int i = 0; i < n; i++)
			{
				ConsumeInfo consume = vector.elementAt(i);
				if (consume != null && consume.hasBonus())
					total += consume.getBalance();
			}
		}
		
		return total;
	}
	
	public final void expireConsumes()
	{
		{
			Vector<ConsumeInfo> vector = consumeList;
			final int n = vector.size();
			for (int i = 0; i < n; i++)
			{
				ConsumeInfo consume = vector.elementAt(i);
				// The flag marks an expiry already logged, so each expired bonus yields one
				// VALIDITY_PERIOD_OUT entry, stamped with its expire time and running from current
				// coins plus its usable balance down to current coins.
				if (consume.hasBonus() && !consume.isValid() && !consume.isFlagSet())
				{
					final int value = appData.player.getCoins() + consume.getUsableBalance(false);

					appData.player.addCoinHistory(consume.getExpireTime(), Player.CoinHistoryType.VALIDITY_PERIOD_OUT, value, appData.player.getCoins());

					consume.setFlag();
				}
			}
		}
	}

	/**
	 * Static and assigned in the constructor, so null until getInstance has run once.
	 */
	protected static IApplication application;

	protected static FormManager formManager;

	protected static AppData appData;

	/**
	 * Holds the same objects as the items' consumes vectors and is replaced wholesale by
	 * restoreState.
	 */
	public Vector<ConsumeInfo> consumeList;
	
}

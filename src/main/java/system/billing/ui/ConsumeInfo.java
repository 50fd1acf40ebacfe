/*
 * Holds one purchased item's spendable balance, bonus, pending amount, start time and flag bits,
 * and decides whether they are still usable. Validity is a fixed 180-day window (15552000 seconds)
 * counted from the time `getExpireTime` picks, measured against `ClockTime.getElapsed()`. `deduct`
 * and `getUsableBalance` both check validity first, so an expired record neither pays nor reports
 * a balance. `load` and `save` must read and write the five fields in the same order.
 */
package system.billing.ui;

import ext.util.ExInt;
import ext.util.ExLong;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.util.BitUtil;
import ralrarex.android.util.ClockTime;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.StringUtil;

public class ConsumeInfo
{
	public BillingItem item;

	private ExInt balance;
	private ExInt bonus;
	private ExInt pending;
	private ExLong startTime;
	private ExInt flags;

	/**
	 * Nothing in this file reads this value.
	 */
	public static int maxTimes = 25;
	/**
	 * Equals the 15552000 literal used in `getRemainingSeconds`.
	 */
	public static long validSeconds = 180 * 24 * 3600;

	/**
	 * A "coin" group item starts with balance and bonus both set to `item.getOption()` and pending
	 * at 0; any other item keeps all three at zero.
	 */
	public ConsumeInfo(BillingItem item, long wallClockTime)
	{
		this.item = item;
		balance = new ExInt();
		bonus = new ExInt();
		pending = new ExInt();
		startTime = new ExLong(wallClockTime);
		flags = new ExInt();
		String itemGroup = this.item.getGroupName();
		if (itemGroup != null && itemGroup.equals("coin"))
		{
			pending.setInt(0);
			bonus.setInt(this.item.getOption());
			balance.setInt(bonus.getInt() + 0);
		}
	}

	// Seconds left of the 180-day validity period, counted from getExpireTime()
	private long getRemainingSeconds()
	{
		long remainingSeconds = 0L;
		long expireTime = getExpireTime();
		if (expireTime > 0L)
		{
			// The value from `getExpireTime` is used as the start of the window, and the elapsed
			// milliseconds are divided down to seconds.
			remainingSeconds = 15552000L - (ClockTime.getElapsed() - expireTime) / 1000L;
			if (remainingSeconds < 0L)
			{
				remainingSeconds = 0L;
			}
		}
		return remainingSeconds;
	}

	/**
	 * Returns the part of `amount` the balance could not cover. With balance 30: amount 10 leaves
	 * 20 and returns 0, and amount 50 clears the balance and returns 20. When the record is
	 * expired or the balance is 0, the whole amount comes back unpaid.
	 */
	public final int deduct(int amount)
	{
		if (isValid())
		{
			if (balance.getInt() > 0)
			{
				balance.addInt(-amount);
				if (balance.getInt() <= 0)
				{
					amount = Math.abs(balance.getInt());
					balance.setInt(0);
				}
				else
				{
					amount = 0;
				}
			}
		}
		return amount;
	}

	/**
	 * Passing false skips the validity check and returns the stored balance even after expiry.
	 */
	public final int getUsableBalance(boolean countBalance)
	{
		if (!countBalance || isValid())
		{
			return balance.getInt();
		}
		return 0;
	}

	/**
	 * The field order must mirror `save`.
	 */
	public final void load(InputStream stream)
	{
		balance = new ExInt(StreamUtil.readInt(stream));
		bonus = new ExInt(StreamUtil.readInt(stream));
		pending = new ExInt(StreamUtil.readInt(stream));
		startTime = new ExLong(StreamUtil.readLong(stream));
		flags = new ExInt(StreamUtil.readInt(stream));
	}

	public final void save(OutputStream stream) throws IOException
	{
		StreamUtil.writeInt(stream, balance.getInt());
		StreamUtil.writeInt(stream, bonus.getInt());
		StreamUtil.writeInt(stream, pending.getInt());
		StreamUtil.writeLong(stream, startTime.getLong());
		StreamUtil.writeInt(stream, flags.getInt());
	}

	public final boolean isValid()
	{
		return 0L < getRemainingSeconds();
	}

	public final String getExpireText()
	{
		long remainingSeconds = getRemainingSeconds();
		String validText;
		if (remainingSeconds <= 0L)
		{
			validText = "过了有效期间了";
		}
		else
		{
			// A remainder of part of a day adds one, so 86401 seconds shows as 2 days.
			long days = remainingSeconds / 86400L;
			if (0L < days)
			{
				validText = "有效期间" + (days + 1L) + "日";
			}
			else
			{
				// Here `days` is 0, so this subtracts nothing. For example, 3725 seconds formats
				// as 1:02:05.
				remainingSeconds -= days * 24L * 3600L;
				long hours = remainingSeconds / 3600L;
				long minutes = (remainingSeconds - hours * 3600L) / 60L;
				long seconds = (remainingSeconds - hours * 3600L) % 60L;
				validText = "有效期间" + hours + ":";
				validText += StringUtil.padLeft(minutes + "", 2, '0') + ":";
				validText += StringUtil.padLeft(seconds + "", 2, '0');
			}
		}
		return validText;
	}

	/**
	 * When neither branch applies, the result is 0, so `getRemainingSeconds` gives 0 and the
	 * record counts as expired.
	 */
	public final long getExpireTime()
	{
		long expireTime = 0L;
		if (item != null)
		{
			if (item.hasFlag(1))
			{
				expireTime = startTime.getLong();
			}
			else if (item.getState() == 1 && item.getPurchase() != null)
			{
				expireTime = item.getPurchase().getPurchaseTime();
			}
		}
		return expireTime;
	}

	public final int getBalance()
	{
		return getUsableBalance(true);
	}

	public final boolean hasBonus()
	{
		return bonus.getInt() > 0;
	}

	/**
	 * Bit 2 of `flags` is stored by `save`, so it survives a reload.
	 */
	public final void setFlag()
	{
		flags.setInt(BitUtil.orBits(flags.getInt(), 2));
	}

	public final boolean isFlagSet()
	{
		return BitUtil.testFlags(flags.getInt(), 2);
	}
}

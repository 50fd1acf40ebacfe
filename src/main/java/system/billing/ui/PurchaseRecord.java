/*
 * Records a product id, a payload string and up to three timestamps for one purchase, and keeps a
 * dirty flag. `setTime` writes a slot's time in whole seconds and sets `modified` only when the
 * stored value changes. `load` and `save` persist the fields in one fixed order. `toString` prints
 * the three slots as local date-time strings.
 */
package system.billing.ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

import ralrarex.android.util.StreamUtil;

import system.billing.util.Purchase;

public class PurchaseRecord
{
	protected String productId;

	protected String payload;

	/**
	 * Epoch seconds stored as int. A value of -1 marks a slot that has not been set.
	 */
	protected int[] times;

	/**
	 * Holds the last slot written by `setTime`, or -1 when none has been written. `save` stores it
	 * as one byte.
	 */
	protected int slot;

	protected boolean modified;

	public PurchaseRecord()
	{
		this("", "");
	}

	public PurchaseRecord(String productId, String payload)
	{
		this.productId = productId;
		this.payload = payload;
		times = new int[3];
		for (int i = 0; i < times.length; i++)
		{
			times[i] = -1;
		}
		slot = -1;
		modified = false;
	}

	/**
	 * A value of 0 or less, such as the initial -1, formats as an empty string. Single-digit
	 * fields get a leading zero.
	 */
	private String formatTime(int slot)
	{
		String result;
		if (times[slot] <= 0)
		{
			result = "";
		}
		else
		{
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(times[slot] * 1000L);
			String year = String.valueOf(calendar.get(Calendar.YEAR));
			String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
			String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
			String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
			String minute = String.valueOf(calendar.get(Calendar.MINUTE));
			String second = String.valueOf(calendar.get(Calendar.SECOND));
			if (month.length() == 1)
			{
				month = "0" + month;
			}
			if (day.length() == 1)
			{
				day = "0" + day;
			}
			if (hour.length() == 1)
			{
				hour = "0" + hour;
			}
			if (minute.length() == 1)
			{
				minute = "0" + minute;
			}
			if (second.length() == 1)
			{
				second = "0" + second;
			}
			result = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;
		}
		return result;
	}

	public final void setTime(int timeSlot, Purchase purchase)
	{
		// Writing the same slot twice in a row does nothing, so a slot keeps its first time until
		// another slot is written.
		if (slot != timeSlot)
		{
			long timestamp = System.currentTimeMillis();
			// Only slot 0 takes the purchase's own time. Every other case uses the current clock.
			if (timeSlot == 0 && purchase != null)
			{
				timestamp = purchase.getPurchaseTime();
			}
			timestamp /= 1000L;
			slot = timeSlot;
			// The millisecond time is cut down to int seconds before the comparison, so an
			// unchanged value leaves `modified` alone.
			if ((int)timestamp != times[slot])
			{
				modified = true;
				times[slot] = (int)timestamp;
			}
		}
	}

	/**
	 * Fields must be read in the same order `save` writes them.
	 */
	public final void load(InputStream inputStream)
	{
		productId = StreamUtil.readString(inputStream);
		payload = StreamUtil.readString(inputStream);
		for (int i = 0; i < times.length; i++)
		{
			times[i] = StreamUtil.readInt(inputStream);
		}
		slot = StreamUtil.readByte(inputStream);
		modified = StreamUtil.readBoolean(inputStream);
	}

	public final void save(OutputStream outputStream) throws IOException
	{
		StreamUtil.writeString(outputStream, productId);
		StreamUtil.writeString(outputStream, payload);
		for (int i = 0; i < times.length; i++)
		{
			StreamUtil.writeInt(outputStream, times[i]);
		}
		StreamUtil.writeByte(outputStream, (byte)slot);
		StreamUtil.writeBoolean(outputStream, modified);
	}

	@Override
	public String toString()
	{
		String result = productId + " (" + slot + ") [" + formatTime(0) + "][" + formatTime(1) + "][" + formatTime(2) + "]\n" + payload;
		return result;
	}
}

/*
 * Holds one billing product: its id and flags, a key from which the constructor derives group,
 * variant, numeric option, base marker, full key and duration, plus runtime state, enabled and
 * available flags, a purchase and the ConsumeInfo records tied to it. writeTo and readFrom persist
 * state, flags, the two booleans and the consumes in one fixed order, and readFrom keeps most flag
 * bits from the constructor. isAvailable combines the enabled flag with the manager's resetting
 * state.
 */
package system.billing.ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import ralrarex.android.util.BitUtil;
import ralrarex.android.util.SecureInt;
import ralrarex.android.util.SecureString;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.StringUtil;

import system.billing.util.Purchase;

public class BillingItem
{
	public BillingItem(int id, int flags, String key, String name, String description, int ecpm, String groupName)
	{
		this.id = id;
		this.flags = new SecureInt(flags);
		this.key = SecureString.fromPlain(key);
		this.name = name;
		this.ecpm = ecpm;
		this.description = (description == null ? "" : description);
		this.groupName = (groupName == null ? "" : groupName);

		state = new SecureInt(0);
		enabled = false;
		available = false;

		fullKey = null;
		duration = new SecureInt(-1);
		
		consumes = new Vector<ConsumeInfo>();

		if (key != null)
		{
			String placedKeys[] = StringUtil.splitTrimmed(key, "_");
			
			// counter is the index of the first part starting with base or case, or the part count
			// if none does, so a variant needs two parts before that marker: coin_3_case0 gives
			// group coin, variant 3 and option 3, while subscription_case0_00 gives no variant and
			// option keeps its field default.
			int counter = placedKeys.length;
			{
				for (int i = 0; i < placedKeys.length; i++)
					if (placedKeys[i].startsWith("base") || placedKeys[i].startsWith("case"))
					{
						counter = i;					
						isBase = placedKeys[i].startsWith("base");
						break;
					}
			}
		
			if (placedKeys.length > 0)
				group = SecureString.fromPlain(placedKeys[0]);
			if (counter >= 2)
				variant = SecureString.fromPlain(placedKeys[1]);
			
			if (variant != null)
			{
				{
					option = new SecureInt(0);      //默认设置为0

					// on and off map to 1 and 0; a variant that is not a number leaves option at
					// 0.
					if (variant.equalsString("on"))
						option = new SecureInt(1);
					else if (variant.equalsString("off"))
						option = new SecureInt(0);
					else {
						try
						{
							option = new SecureInt(Integer.parseInt(SecureString.toPlainString(variant)));
						}
						catch (Exception e)
						{
						}
					}
				}
			}

			// Only keys with more than three parts get a full key of the first three parts and a
			// duration from the fourth, e.g. a_b_case0_30 gives a_b_case0 and 30; otherwise
			// duration stays -1 and fullKey null.
			if (3 < placedKeys.length)
			{
				fullKey = SecureString.fromPlain(placedKeys[0] + "_" + placedKeys[1] + "_" + placedKeys[2]);
				duration = new SecureInt(Integer.parseInt(placedKeys[3]));
			}

		}
	}

	public final int getId()
	{
		return id;
	}

	protected final void setState(int state)
	{
		this.state = new SecureInt(state);
	}
	
	public final void readFrom(InputStream is)
	{
		state = new SecureInt(StreamUtil.readByte(is));

		int flags = StreamUtil.readByte(is);
		this.enabled = StreamUtil.readBoolean(is);
		this.available = StreamUtil.readBoolean(is);
		final int n = StreamUtil.readInt(is);
		{
			this.consumes = new Vector<ConsumeInfo>();
			for (int i = 0; i < n; i++)
			{
				// Each consume is bound to this item and then filled from the stream, so the count
				// read before must match what writeTo stored.
				ConsumeInfo consume = new ConsumeInfo(this, 0L);
				consume.load(is);
				this.consumes.addElement(consume);
			}
		}
		// only the ad flag is taken from the saved data
		flags = (flags & FLAG_AD_PUNISH) | BitUtil.andNotBits(this.flags.getValue(), FLAG_AD_PUNISH);
		// E.g. constructor flags 0x2 and saved flags 0x8 give 0xA.
		this.flags = new SecureInt(flags);
	}

	public final void writeTo(OutputStream os) throws IOException
	{
		// The write order is the order readFrom expects; state and flags are cut to one byte each.
		StreamUtil.writeByte(os, (byte) state.getValue());

		StreamUtil.writeByte(os, (byte) (flags.getValue()));

		StreamUtil.writeBoolean(os, this.enabled);
		StreamUtil.writeBoolean(os, available);
		{
			StreamUtil.writeInt(os, consumes.size());
			for (int i = 0; i < consumes.size(); i++)
				((ConsumeInfo) consumes.elementAt(i)).save(os);
		}
	}

	public final void setPurchase(Purchase purchase)
	{
		this.purchase = purchase;
	}

	public final void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
	
	public final String getKey()
	{
		return SecureString.toPlainString(this.key);
	}
	
	public final boolean hasFlag(int flags)
	{
		return (this.flags.getValue() & flags) != 0;
	}

	public final String getName()
	{
		return name;
	}
	
	public final String getDesc()
	{
		return this.description;
	}

	public final int getState()
	{
		return state.getValue();
	}

	public final String getGroupName()
	{
		// Returns the key's first part, not the groupName constructor argument.
		return SecureString.toPlainString(this.group);
	}

	public final int getOption()
	{
		return option.getValue();
	}

	public final String getVariant()
	{
		return SecureString.toPlainString(this.variant);
	}

	public final String getFullKey()
	{
		return SecureString.toPlainString(this.fullKey);
	}

	public final int getDuration()
	{
		return duration.getValue();
	}

	public final boolean isBase()
	{
		return isBase;
	}
	
	public final boolean isAvailable()
	{
		BillingManager bm = BillingManager.getInstance();
		// A purchasable item counts as unavailable unless the manager is resetting; in every other
		// case the enabled flag decides.
		boolean result = (hasFlag(BillingItem.FLAG_PURCHASABLE) && !bm.isResetting()) ? false : this.enabled;
		return result;
	}

	public final Purchase getPurchase()
	{
		return purchase;
	}

	/**
	 * Bit masks tested by hasFlag; readFrom restores only FLAG_AD_PUNISH from saved data.
	 */
	public static final int FLAG_PURCHASABLE = 0x2;
	public static final int FLAG_AD_PUNISH = 0x8;

	protected int id;

	protected String name;
	protected int ecpm;
	protected String description;

	protected SecureInt flags = new SecureInt();
	
	protected SecureString group;
	protected SecureString variant;
	protected boolean isBase;
	protected SecureString key;
	protected SecureString fullKey;
	
	protected boolean enabled;
	protected boolean available;
	protected boolean hasBase;
	protected SecureInt state = new SecureInt();
	protected SecureInt option = new SecureInt();
	protected SecureInt duration = new SecureInt();

	protected Purchase purchase;
	protected String groupName;

	public Vector<ConsumeInfo> consumes;

}

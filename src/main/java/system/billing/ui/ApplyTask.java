/*
 * Describes one billing action, tied either to a BillingItem or to text. setup resets the derived
 * fields and fills productId, groupText, category, option and amount from the item, from
 * tab-separated text as index and message, or from comma-separated text as key and product id,
 * searching the manager's items when no product id is given. writeTo and readFrom store only item
 * id, text, type and fromForm, and readFrom reruns setup to rebuild the rest.
 */
package system.billing.ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.util.SecureInt;
import ralrarex.android.util.SecureString;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.StringUtil;

public class ApplyTask
{
	public ApplyTask()
	{
	}
	
	/**
	 * Text tasks are made as type 0 and marked as coming from a form.
	 */
	public ApplyTask(String parsedText)
	{
		setup(null, parsedText, 0, true);
	}
	
	public ApplyTask(BillingItem item, int type, boolean fromForm)
	{
		setup(item, "", type, fromForm);
	}
	
	private void setup(BillingItem item, String text, int type, boolean fromForm)
	{
		BillingItem multiItem = null;
		this.item = item;
		this.text = new SecureString(text != null ? text : "");
		this.type = type;
		this.fromForm = fromForm;
		
		// Defaults are set before parsing, so a value that fails to parse stays empty or 0.
		flag = false;
		productId = new SecureString("");
		groupText = new SecureString("");
		category = new SecureString("");
		option = new SecureString("");
		amount = new SecureInt(0);
		
		
		if (this.item != null)
		{
			productId = new SecureString(this.item.getName());
			groupText = new SecureString(this.item.getKey());
			category = new SecureString(this.item.getGroupName());
			option = new SecureString(this.item.getVariant());
			amount = new SecureInt(this.item.getOption());
		}
		else if (this.text.length() > 0)
		{
			// allow TSV and CSV formats
			if(this.text.indexOf(9) != -1)
			{
				// TSV format: "index<TAB>text"
				String parts[] = StringUtil.splitTrimmed(this.text.toString(), "\t");
				{
					index = Integer.parseInt(parts[0]);
					parsedText = new SecureString(parts[1]);
				}
			}
			else
			{
				// CSV format: "key,productId"
				String parts[] = StringUtil.splitTrimmed(this.text.toString(), ",");
				groupText = new SecureString(parts[0]);
				if (1 < parts.length)
					productId = new SecureString(parts[1]);

				// The key splits on underscores, e.g. coin_10 gives category coin, option 10 and
				// amount 10; on and off map to 1 and 0, and a non-numeric option leaves amount at
				// 0.
				String keyParts[] = StringUtil.splitTrimmed(groupText.getValue(), "_");
				if (keyParts.length > 0)
					category = new SecureString(keyParts[0]);
				if (1 < keyParts.length)
					option = new SecureString(keyParts[1]);

				try
				{
					if (option.equalsString("on"))
						amount = new SecureInt(1);
					else if (option.equalsString("off"))
						amount = new SecureInt(0);
					else
						amount = new SecureInt(Integer.parseInt(option.getValue()));
				}
				catch (Exception e)
				{
				}

				// no product id given: look it up among the items of the same group
				if (productId.length() == 0)
				{
					BillingItem items[] = BillingManager.getInstance().getItems();
					BillingItem exactItem = null;
					BillingItem otherItem = null;
					// Within the same group, a variant equal to the option is exact, an item whose
					// option and the task amount both exceed 1 is multi, and any other is a
					// fallback; later items overwrite earlier ones in each slot, and exact beats
					// multi beats fallback.
					for (int i = 0; i < items.length; i++)
					{
						if (items[i] != null && items[i].getGroupName().equals(SecureString.toPlainString(category)))
						{
							if (items[i].getVariant().equals(SecureString.toPlainString(option)))
								exactItem = items[i];
							else if (items[i].getOption() > 1 && amount.getValue() > 1)
								multiItem = items[i];
							else
								otherItem = items[i];
						}
					}

					if (exactItem != null)
						productId = new SecureString(exactItem.getName());
					else if (multiItem != null)
						productId = new SecureString(multiItem.getName());
					else if (otherItem != null)
						productId = new SecureString(otherItem.getName());
				}
			}
		}
	}
	
	public final boolean isValid() 
	{
		return (hasItem() || hasText());
	}

	public final boolean hasItem()
	{
		return item != null;
	}
	
	/**
	 * Item tasks match on the same item object and type, text tasks on equal text; two empty tasks
	 * match and a mixed pair does not.
	 */
	public final boolean isSameAs(ApplyTask task)
	{
		boolean result = true;
		if (hasItem() && task.hasItem())
		{
			result = (item == task.item && type == task.type);
		}
		
		else if (hasText() && task.hasText())
		{
			result = (text.equalsSecure(task.text));
		}
		else if (hasText() || hasItem() || task.hasText() || task.hasItem())
		{
			result = false;	
		}
		
		return result;
	}

	public final boolean hasText()
	{
		return (text != null && text.length() > 0);
	}

	public final boolean needsPurchase()
	{
		return hasText() || (hasItem() && item.hasFlag(BillingItem.FLAG_PURCHASABLE));
	}
	
	public final void readFrom(InputStream is)
	{
		BillingItem items[] = BillingManager.getInstance().getItems();
		this.item = null;
		int id = StreamUtil.readInt(is);
		// An id outside the item array, such as the -1 writeTo stores for item-less tasks, leaves
		// item null.
		if (id >= 0 && id < items.length)
		{
			item = items[id];
		}

		this.text = new SecureString(StreamUtil.readString(is));
		this.type = StreamUtil.readByte(is);
		this.fromForm = StreamUtil.readBoolean(is);
		// The read order mirrors writeTo; setup then rebuilds every derived field from the item or
		// text.
		setup(item, SecureString.toPlainString(this.text), type, fromForm);
	}

	public final void writeTo(OutputStream os) throws IOException
	{
		StreamUtil.writeInt(os, item != null ? item.id : -1);
		StreamUtil.writeString(os, text != null ? text.getValue() : "");
		// Type is stored as one byte, so only values in byte range survive a round trip.
		StreamUtil.writeByte(os, (byte) type);
		StreamUtil.writeBoolean(os, fromForm);
	}
 
	public BillingItem item;
	public SecureString text;
	public int type;
	public boolean fromForm;
	public boolean flag;

	public SecureString productId;
	public SecureString groupText;
	public SecureString category;
	public SecureString option;
	public SecureInt amount = new SecureInt();

	public int index;
	public SecureString parsedText;
}

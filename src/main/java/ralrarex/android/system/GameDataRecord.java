/*
 * Keeps keyed byte values for one friend id and record number in a Vector of Data entries of two
 * kinds: set entries written by putBytes and its wrappers, and get entries registered by ensureKey
 * and filled by loadValue. getBytes2 and the typed getters prefer a loaded get entry and fall back
 * to a set entry with the same key. save streams the header ints and then each entry, passing its
 * value through RalrarexBase.encodeValue. copy and copyByType build deep copies, and copyByType
 * keeps only one kind of entry.
 */
package ralrarex.android.system;

import java.io.OutputStream;
import java.util.Vector;

import ralrarex.android.util.SecureByteArray;
import ralrarex.android.util.SecureInt;
import ralrarex.android.util.SecureString;
import ralrarex.android.util.StreamUtil;

public class GameDataRecord {

	protected SecureInt userId          = new SecureInt();
	protected SecureInt friendId        = new SecureInt();
	protected SecureInt number          = new SecureInt();
	/**
	 * Scanned in order and the first match wins; one key may exist once as a set entry and once as
	 * a get entry.
	 */
	protected Vector    dataList;

	protected boolean   initialized     = false;


	public           GameDataRecord                  ()                                                     {this (-1, 0);}

	/**
	 * A non-numeric session key makes Integer.parseInt throw NumberFormatException.
	 */
	public           GameDataRecord                  (			   byte t)                                  {this (Integer.parseInt(RalrarexBase.getInstance().getSessionKey()), 0);}

	public           GameDataRecord                  (int friendId, int number)
	{
		// userId is -1 after any constructor; only copy carries another value over.
		this.userId       = new SecureInt   (-1);
		this.friendId     = new SecureInt   (friendId);
		this.number       = new SecureInt   (number);

		dataList         = new Vector();

		initialized       = true;	
	}

	public final GameDataRecord copy                                                           ()
	{
		// Each Data is copied with its own wrappers and loaded flag, so changes to the copy leave
		// this record untouched.
		GameDataRecord gameDataRecord = new GameDataRecord (friendId.getValue(), number.getValue());
		
		gameDataRecord.userId   = new SecureInt   (userId);
		gameDataRecord.dataList = new Vector();
		
		for (int i = 0 ; i < dataList.size() ; i ++)
		{
			Data data = (Data) dataList.elementAt (i);
			
			gameDataRecord.dataList.addElement (data.copy ());
		}
		
		return gameDataRecord;
	}

	/**
	 * For entries set "a", set "a.b" and get "c", true keeps only "a" and false keeps only "c";
	 * userId stays -1.
	 */
	public final GameDataRecord copyByType                                      (boolean isSet)
	{
		GameDataRecord gameDataRecord = new GameDataRecord (friendId.getValue(), number.getValue());
		
		gameDataRecord.friendId = new SecureInt   (friendId);
		
		for (int i = 0 ; i < dataList.size() ; i ++)
		{
			Data data = (Data) dataList.elementAt (i);
			
			// set entries whose key contains a '.' are not copied
			if (data.isSet == isSet && (!isSet || data.key.indexOf(46) == -1))
			{
				gameDataRecord.dataList.addElement (data.copy ());
			}
		}
		
		return gameDataRecord;
	}

	/**
	 * Layout: userId, friendId, number and count, then for each entry its key, length and bytes; a
	 * null encoding is written as length -1 with no bytes, and isSet and loaded are not stored.
	 */
	public final void save                                    (OutputStream os)
	{
		RalrarexBase.getInstance();
		
		StreamUtil.writeInt         (os, userId.getValue());
		StreamUtil.writeInt         (os, friendId.getValue());
		StreamUtil.writeInt         (os, number.getValue());
		
		StreamUtil.writeInt         (os, dataList.size ());
		
		for (int i = 0 ; i < dataList.size() ; i ++)
		{
			Data data = (Data) dataList.elementAt (i);
			
			String key = SecureString.toPlainString (data.key);
			byte[] bytes    = RalrarexBase.encodeValue ("t_gamedata", key, SecureByteArray.unwrap (data.value));
			
			StreamUtil.writeString      (os, key);
			StreamUtil.writeInt         (os, (bytes == null) ? -1 : bytes.length);
			if (bytes != null)
				StreamUtil.writeBytes       (os, bytes);
		}
	}

	/**
	 * Set entries with the same key do not count; the new get entry holds null and is unloaded.
	 */
	public final void ensureKey                               (String key)
	{
		for (int i = 0 ; i < dataList.size() ; i ++)
		{
			Data data = (Data) dataList.elementAt (i);

			if (data.isSet == false)
			{
				if (key.equals (SecureString.toPlainString (data.key)))
					return;
			}
		}
		
		dataList.addElement (new Data (key, null, false));
	}

	public final void putLong                      (String key, long value)
	{
		// Stored as decimal text, so -5 becomes "-5" and getLong parses it back.
		putBytes (key, String.valueOf (value).getBytes ());
	}

	public final void putString                                  (String key, String value)
	{
		putBytes (key, (value == null) ? null : value.getBytes ());
	}

	public final void putBytes                                    (String key, byte[] value)
	{
		// Only set entries are matched; when none matches, a new set entry is appended.
		for (int i = 0 ; i < dataList.size() ; i ++)
		{
			Data data = (Data) dataList.elementAt (i);
			
			if (data.isSet && key.equals (SecureString.toPlainString (data.key)))
			{
				data.value = SecureByteArray.wrap (value);
				
				return;
			}
		}

		dataList.addElement (new Data (key, value, true));
	}

	public final int getFriendId                                      ()
	{
		return friendId.getValue();	
	}

	public final long getLong                       (String key)
	{
		byte[] data = getBytes2 (key);
		
		// Long.MIN_VALUE marks a missing value; stored text that is not a decimal long makes
		// Long.parseLong throw NumberFormatException.
		return (data == null) ? Long.MIN_VALUE : Long.parseLong (new String (data));
	}

	/**
	 * Overwrites even an entry that is already loaded; a key never registered by ensureKey is
	 * dropped.
	 */
	protected final void loadValue                               (String key, byte[] value)
	{
		for (int i = 0 ; i < dataList.size() ; i ++)
		{
			Data data = (Data) dataList.elementAt (i);

			if (data.isSet == false)
			{
				if (key.equals (SecureString.toPlainString (data.key)))
					;
				else
					continue;
				
				data.value  = SecureByteArray.wrap (value);
				data.loaded = true;

				break;
			}
		}
	}

	public final int getNumber                                        ()
	{
		return number.getValue();	
	}

	public final String getString                                (String key)
	{
		byte[] data = getBytes2 (key);
		
		if (data == null)
			return null;
		
		return new String (data);
	}

	@Override
	public Object clone                                        ()
	{
		return copy();
	}

	public final byte[] getBytes2                                (String key)
	{
		// loaded "get" entries take precedence over "set" entries
		for (int i = 0 ; i < dataList.size() ; i ++)
		{
			Data data = (Data) dataList.elementAt (i);
			
			if (data.isSet == false)
			{
				if (key.equals (SecureString.toPlainString (data.key)))
				{
					if (data.loaded)
					{
						return SecureByteArray.unwrap (data.value);
					}
				}
			}
		}
		
		// A get entry that is registered but not yet loaded falls through to here, so the set
		// value is returned, or null when there is none.
		for (int i = 0 ; i < dataList.size() ; i ++)
		{
			Data data = (Data) dataList.elementAt (i);
			
			if (data.isSet == true)
			{
				if (key.equals (SecureString.toPlainString (data.key)))
				{				
					return SecureByteArray.unwrap (data.value);
				}
			}
		}
		
		return null;
	}

	@Override
	public String toString                                      ()
	{
		// An exception while listing entries is swallowed, and the text built so far is returned.
		String dump = "userId [" + userId.getValue() + "] friendId [" + friendId.getValue() + "] number [" + number.getValue() + "]";

		try
		{
			if (dataList != null)
			{
				for (int i = 0 ; i < dataList.size() ; i ++)
				{
					Data data = (Data) dataList.elementAt (i);
	
					dump += "\n" + (data.isSet ? "set" : "get") + ":" + data.key + ":";

					if (data.value == null)
						dump += "null";
					else
						dump += new String (data.value.getBytes());
				}
			}
		} catch (Exception e) {}
			
		return dump;
	}


    /**
     * isSet is true for entries made by putBytes and false for those made by ensureKey; loaded
     * becomes true only through loadValue.
     */
    public class Data
    {
    	protected SecureString     key;
    	protected SecureByteArray  value; 
    	protected boolean          isSet;
		protected boolean          loaded;


    	public           Data         (String key, byte[] value, boolean isSet)
    	{
    		this.key   = SecureString.fromPlain (key);
    		this.value = SecureByteArray.wrap (value);
    		this.isSet = isSet;
    	}

    	public final Data copy ()
    	{
    		Data data  = new Data (SecureString.toPlainString (key), SecureByteArray.unwrap (value), isSet);
    		// The constructor takes no loaded flag, so the flag is copied here.
    		data.loaded = loaded;
    		
    		return data;
    	}

    	@Override
    	public Object     clone                                 ()
    	{
    		return copy();
    	}
    }	
}

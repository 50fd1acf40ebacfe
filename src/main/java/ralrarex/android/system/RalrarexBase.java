/*
 * Keeps one client's session with the game server: user id, session key, split flag bits, named
 * access counters and a queue of requests that failed. saveState writes these to bytes, and init
 * reads them back through loadState before choosing the host and counting the boot. Static helpers
 * build gamedata.php search, rank and sync queries and parse their length-prefixed binary replies.
 * Every call goes through request, which logs in when needed, signs the URL with buildSignedUrl,
 * then uses sendCounters to flush counters and replay queued tasks. init must run before
 * ensureReady, and subclasses supply saveCounters and sync.
 */
package ralrarex.android.system;

import android.content.Intent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Vector;

import ralrarex.android.io.Http;
import ralrarex.android.ui.Dialog;
import ralrarex.android.ui.IApplication;
import ralrarex.android.util.Base64;
import ralrarex.android.util.ClockTime;
import ralrarex.android.util.Compress;
import ralrarex.android.util.Encrypter;
import ralrarex.android.util.Language;
import ralrarex.android.util.Log;
import ralrarex.android.util.MD5;
import ralrarex.android.util.SecureInt;
import ralrarex.android.util.SecureNumber;
import ralrarex.android.util.SecureString;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.StringUtil;

/**
 * Static helpers such as request read the shared instance field directly, so it must be set before
 * any of them run.
 */
public abstract class RalrarexBase
{
	protected static RalrarexBase instance;

	public boolean enabled = true;
	protected SecureString userId = new SecureString("");
	protected SecureString sessionKey = new SecureString("");
	/**
	 * Only setAccessLevel changes it, and it only ever rises.
	 */
	public int accessLevel;
	protected int latestVersion;
	protected int defaultVersion;
	protected int userLevel = -1;
	/**
	 * The low 16 bits are saved by saveState and kept by resetFlags. The high 16 bits move through
	 * exportFlags and loadFlags.
	 */
	protected SecureInt flags = new SecureInt();
	/**
	 * Set once by checkCheat. A nonzero value stops later detections from counting again.
	 */
	protected long score;
	/**
	 * Raised once per init and held at Integer.MAX_VALUE; zero before that raise marks the first
	 * boot.
	 */
	protected int bootCount;
	/**
	 * FIFO queue of ConnectTask that flushPendingTasks replays and that saveState persists.
	 */
	protected Vector pendingTasks = new Vector();

	/**
	 * Sent to counter.php, while userCounters goes to user_counter.php; both are emptied only
	 * after a request succeeds.
	 */
	protected Vector counters;
	protected Vector userCounters;
	protected boolean loggedIn;
	/**
	 * -1 means unset. init switches to devHost when it is 0, and login turns -1 into 1.
	 */
	protected int mode;
	protected int connectState;
	protected boolean initFlag;
	protected boolean initialized;
	protected boolean ready;

	protected SecureString baseUrl;

	/** Raised by FormManager.mainLoop when a frame fails. */
	public boolean closeRequested;
	/** Recovery that mainLoop runs after a failed frame: 1 saveCounters, 2 sync, 0 none. */
	public int pendingAction;

	/**
	 * Named tally. toString gives the wire form "name+value", e.g. boot with 3 gives "boot+3",
	 * while -2 gives "boot-2" because the sign then comes from the number.
	 */
	protected static class AccessCounter
	{
		public String name;
		public long value;

		public AccessCounter(){}

		public AccessCounter(String name, long value)
		{
			this.name = name;
			this.value = value;
		}

		@Override
		public String toString()
		{
			return name + (value >= 0 ? "+" : "") + value;
		}
	}

	/**
	 * A queued request kept for a later retry. readFrom and writeTo must keep the same field
	 * order, because saved state is read back with readFrom.
	 */
	protected static class ConnectTask
	{
		public SecureString url;
		public byte[] body;
		public long createdTime;
		public int retries;
		public int maxAgeDays;
		public int maxRetries;

		/**
		 * body is read only when the preceding boolean is true. The last three fields are single
		 * bytes, so only values from -128 to 127 round-trip through writeTo.
		 */
		public final void readFrom(InputStream i)
		{
			url = SecureString.fromPlain(StreamUtil.readString(i));
			if (StreamUtil.readBoolean(i))
			{
				body = StreamUtil.readBytes(i);
			}
			createdTime = StreamUtil.readLong(i);
			retries = StreamUtil.readByte(i);
			maxAgeDays = StreamUtil.readByte(i);
			maxRetries = StreamUtil.readByte(i);
		}

		public final void writeTo(OutputStream o) throws IOException
		{
			StreamUtil.writeString(o, SecureString.toPlainString(url));
			StreamUtil.writeBoolean(o, body != null);
			if (body != null)
			{
				StreamUtil.writeBytesPrefixed(o, body, true);
			}
			StreamUtil.writeLong(o, createdTime);
			StreamUtil.writeByte(o, (byte)retries);
			StreamUtil.writeByte(o, (byte)maxAgeDays);
			StreamUtil.writeByte(o, (byte)maxRetries);
		}
	}

	protected RalrarexBase()
	{

	}

	/**
	 * Returns "" when value is null or empty, so optional parameters can be chained without
	 * checks. Otherwise the value is URL-encoded as UTF-8 and the key gets a leading "&" and a
	 * trailing "=" when missing, e.g. ("mode", "search") gives "&mode=search" and ("pid=", "99")
	 * gives "&pid=99".
	 */
	public static String buildParam(String key, String value)
	{
		String s = "";
		if (value != null && value.length() != 0)
		{
			value = StringUtil.replaceAll(value, "", "");
			try
			{
				value = URLEncoder.encode(value, "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				value = URLEncoder.encode(value);
			}
			if (!key.startsWith("&"))
			{
				key = "&" + key;
			}
			if (!key.endsWith("="))
			{
				key += "=";
			}
			s = key + value;
		}
		return s;
	}

	/**
	 * Narrows each int to its low byte, runs Encrypter.decrypt over the bytes in place, and
	 * returns them as Base64 text.
	 */
	private static String encodeBytes(int[] b)
	{
		byte[] d = new byte[b.length];
		for (int i = 0; i < b.length; i++)
		{
			d[i] = (byte)b[i];
		}
		Encrypter.decrypt(d, new byte[]{});
		return new String(Base64.encode(d));
	}

	/**
	 * The result can be a new copy of r, because syncRecords builds fresh records when it pulls
	 * data.
	 */
	public static GameDataRecord syncRecord(GameDataRecord r)
	{
		return syncRecords(new GameDataRecord[]{r})[0];
	}

	public static RalrarexBase getInstance()
	{
		return instance;
	}

	/**
	 * isUser 0 picks counters and any other value picks userCounters. The name is found by linear
	 * search and created at zero on first use, so the first call leaves it at 1. When flush is
	 * true, saveCounters runs and any exception it throws is ignored.
	 */
	private void incrementCounter(int isUser, String name, boolean flush)
	{
		Vector counters = isUser == 0 ? this.counters : userCounters;
		AccessCounter c = null;
		for (int i = 0; i < counters.size() && c == null; i++)
		{
			AccessCounter ac = (AccessCounter)counters.elementAt(i);
			if (name.equals(ac.name))
			{
				c = ac;
			}
		}
		if (c == null)
		{
			c = new AccessCounter(name, 0);
			counters.addElement(c);
		}
		c.value++;

		if (flush)
		{
			try
			{
				saveCounters();
			}
			catch (Exception ex)
			{
			}
		}
	}

	/**
	 * When valueField is given and center is Long.MIN_VALUE, center becomes the midpoint, e.g. min
	 * 100 and max 300 give 200 and a value parameter "field,200". A range with dv <= 0 leaves
	 * center unset, so only the field name is sent. Each reply part is a friendId int, a number
	 * int, then one length-prefixed value per requested column.
	 */
	public static GameDataRecord[] searchRecords(String fields, String where, String valueField, long center, long minValue, long maxValue, String count) throws IOException
	{
		if (fields == null)
		{
			fields = "friendid,number,v0";
		}
		if (where == null)
		{
			where = "pid=99,ban=0,is_alive=1,reg_friend=1";
		}
		// The column order after trimming must match the order in which values arrive in each
		// reply part.
		fields = normalizeColumns(fields);
		if (valueField != null && center == Long.MIN_VALUE)
		{
			long dv = maxValue - minValue;
			if (dv > 0)
			{
				center = minValue + dv / 2;
			}
		}
		where = normalizeWhere(where);
		String sMin = null;
		String sMax;
		if (valueField != null)
		{
			if (center != Long.MIN_VALUE)
			{
				valueField = valueField + "," + center;
			}
			sMin = String.valueOf(minValue);
			sMax = String.valueOf(maxValue);
		}
		else
		{
			valueField = null;
			sMax = null;
		}
		// Split again so the parse loop can read one value per column in the same order.
		String[] cl = StringUtil.split(fields, ",", false, false);

		String logic = String.valueOf(2);
		String url = "gamedata.php" +
			buildParam("mode", "search") +
			buildParam("get", fields) +
			buildParam("where", where) +
			buildParam("order", null) +
			buildParam("value", valueField) + buildParam("", sMin) + buildParam("high", sMax) +
			buildParam("count", count) +
			buildParam("logic", logic);
		// Waits for the reply. Each element of recordList is the byte block of one record.
		byte[][] recordList = request(url, null, true);
		GameDataRecord[] rs = new GameDataRecord[recordList.length];
		for (int i = 0; i < recordList.length; i++)
		{
			GameDataRecord record = new GameDataRecord();
			rs[i] = record;
			InputStream recordInfo = null;
			try
			{
				recordInfo = new ByteArrayInputStream(recordList[i]);
				record.friendId = new SecureInt(StreamUtil.readInt(recordInfo));
				record.number = new SecureInt(StreamUtil.readInt(recordInfo));
				for (int j = 0; j < cl.length; j++)
				{
					String cn = cl[j].trim();
					// A length of -1 stands for a null column, which is stored as a null value.
					int length = StreamUtil.readInt(recordInfo);
					byte[] value = null;
					if (length != -1)
					{
						value = StreamUtil.readFully(recordInfo, length);
					}
					record.putBytes(cn, value);
				}
				recordInfo.close(); recordInfo = null;
			}
			finally
			{
				if (recordInfo != null) { recordInfo.close(); }
			}
		}
		return rs;
	}

	/**
	 * Sorts by friendId*1000+number, then builds a push group from copyByType(true) and a pull
	 * group from copyByType(false), keeping copies that hold data. Each group that is not empty is
	 * written as a count followed by its records. The mode is "set", "get" or "set,get". With no
	 * pull, the request is sent without waiting and the input array is returned. Otherwise the
	 * result holds copies filled from the reply.
	 */
	public static GameDataRecord[] syncRecords(GameDataRecord[] records)
	{
		if (records.length != 0)
		{
			final int COND_PUSH = 0;
			final int COND_PULL = 1;

			Vector[] cs = new Vector[2];
			int[] order = new int[records.length];
			for (int i = 0; i < order.length; i++)
			{
				order[i] = i;
			}
			// Bubble sort on an index array, so the caller's array is not reordered. E.g. friendId
			// 2 number 5 weighs 2005 and goes before friendId 3 number 1 at 3001.
			for (int i = 0; i < order.length - 1; i++)
			{
				for (int j = order.length - 1; j > i; j--)
				{
					GameDataRecord r1 = records[order[j - 1]];
					GameDataRecord r2 = records[order[j]];
					long w1 = r1.friendId.getValue() * 1000L + r1.getNumber();
					long w2 = r2.friendId.getValue() * 1000L + r2.getNumber();
					if (w1 > w2)
					{
						int k = order[j - 1];
						order[j - 1] = order[j];
						order[j] = k;
					}
				}
			}
			ByteArrayOutputStream o = null;
			try
			{
				o = new ByteArrayOutputStream();
				for (int i = 0; i < cs.length; i++)
				{
					Vector records1 = new Vector();
					cs[i] = records1;
					for (int j = 0; j < order.length; j++)
					{
						GameDataRecord record = records[order[j]];
						// Pass 0 (COND_PUSH) takes the push copy and pass 1 takes the pull copy; a
						// copy with an empty dataList is left out of that group.
						record = record.copyByType(i == COND_PUSH);
						if (record.dataList.size() > 0)
						{
							records1.addElement(record);
						}
					}

					if (records1.size() != 0)
					{
						StreamUtil.writeInt(o, records1.size());
						for (int j = 0; j < records1.size(); j++)
						{
							GameDataRecord r = (GameDataRecord)records1.elementAt(j);
							r.save(o);
						}
					}
				}

				byte[] data = o.toByteArray();
				o.close(); o = null;
				// Nothing to push or pull, so no request is made and the input array comes back
				// unchanged.
				if (cs[0].size() == 0 && cs[1].size() == 0)
				{
					return records;
				}
				String mode = "";
				for (int i = 0; i < cs.length; i++)
				{
					if (cs[i].size() != 0)
					{
						if (mode.length() > 0)
						{
							mode += ",";
						}
						if (i == COND_PUSH)
						{
							mode += "set";
						}
						else if (i == COND_PULL)
						{
							mode += "get";
						}
					}
				}
				String url = "gamedata.php" + buildParam("mode", mode);
				byte[][] recordList;
				// Only a pull needs the reply parts, so a push alone goes through requestData,
				// which doesn't wait.
				if (cs[COND_PULL].size() > 0)
				{
					recordList = request(url, data, true);
				}
				else
				{
					requestData(url, data);
					recordList = null;
				}
				if (recordList != null)
				{
					// Every copy starts with initialized false, and only copies matched by a reply
					// part are set true. Callers can use this to see which records the server
					// returned.
					GameDataRecord[] rs = new GameDataRecord[records.length];
					for (int i = 0; i < records.length; i++)
					{
						rs[i] = records[i].copy();
						rs[i].initialized = false;
					}
					for (int i = 0; i < recordList.length; i++)
					{
						if (recordList[i].length != 0)
						{
							InputStream recordInfo = null;
							try
							{
								recordInfo = new ByteArrayInputStream(recordList[i]);
								int userId = StreamUtil.readInt(recordInfo);
								int friendId = StreamUtil.readInt(recordInfo);
								int number = StreamUtil.readInt(recordInfo);
								GameDataRecord record = null;
								for (int j = 0; j < rs.length; j++)
								{
									GameDataRecord r2 = rs[j];
									// A reply part matches a copy when either its user id or its
									// friend id agrees and the number is the same; the first such
									// copy wins.
									if ((r2.userId.getValue() == userId || r2.friendId.getValue() == friendId) && r2.number.getValue() == number)
									{
										record = r2;
										break;
									}
								}
								record.initialized = true;
								int count = StreamUtil.readInt(recordInfo);
								for (int j = 0; j < count; j++)
								{
									String name = StreamUtil.readString(recordInfo);
									byte[] bytes = null;
									int length = StreamUtil.readInt(recordInfo);
									if (length != -1)
									{
										bytes = StreamUtil.readFully(recordInfo, length);
									}
									// Undoes encodeValue for this column before the copy stores
									// the value.
									bytes = decodeValue("t_gamedata", name, bytes);
									record.loadValue(name, bytes);
								}
								recordInfo.close(); recordInfo = null;
							}
							finally
							{
								if (recordInfo != null) { recordInfo.close(); }
							}
						}
					}
					records = rs;
				}
			}
			catch (Throwable t)
			{
				// Passes on checked exceptions, IOException included, even though the signature
				// declares none.
				throw sneakyThrow(t);
			}
			finally
			{
				if (o != null) { try { o.close(); } catch (Exception e) { } }
			}
		}
		return records;
	}

	/**
	 * Expects reply parts that each start with a record count. Every record holds friendId,
	 * number, a rank int stored under "_rank", then one length-prefixed value per column. The
	 * array has two slots, and a slot stays null when the reply has fewer parts.
	 */
	public static GameDataRecord[][] loadRank(String friendId, String fields, String where, String column, String top) throws IOException
	{
		if (where == null)
		{
			where = "pid=99,ban=0,is_alive=1";
		}
		if (top == null)
		{
			top = "0";
		}
		if (fields == null)
		{
			fields = "friendid,number,v0";
		}
		fields = normalizeColumns(fields);
		where = normalizeWhere(where);
		String[] cl = StringUtil.split(fields, ",", false, false);

		byte[][] buffer = request
			(
				"gamedata.php" +
				buildParam("mode", "rank") +
				buildParam("friendid", friendId) +
				buildParam("get", fields) +
				buildParam("where", where) +
				buildParam("column", column) +
				buildParam("top", top) +
				buildParam("self", "1") +
				buildParam("order", "DESC"), null, true
			);
		GameDataRecord[][] rs = new GameDataRecord[2][];
		for (int i = 0; i < buffer.length; i++)
		{
			InputStream recordInfo = null;
			try
			{
				recordInfo = new ByteArrayInputStream(buffer[i]);
				rs[i] = new GameDataRecord[StreamUtil.readInt(recordInfo)];
				for (int k = 0; k < rs[i].length; k++)
				{
					GameDataRecord record = new GameDataRecord();
					rs[i][k] = record;
					record.friendId = new SecureInt(StreamUtil.readInt(recordInfo));
					record.number = new SecureInt(StreamUtil.readInt(recordInfo));
					record.putLong("_rank", StreamUtil.readInt(recordInfo));
					for (int j = 0; j < cl.length; j++)
					{
						String cn = cl[j].trim();
						int length = StreamUtil.readInt(recordInfo);
						byte[] value = null;
						if (length != -1)
						{
							value = StreamUtil.readFully(recordInfo, length);
						}
						record.putBytes(cn, value);
					}
				}
				recordInfo.close(); recordInfo = null;
			}
			finally
			{
				if (recordInfo != null) { recordInfo.close(); }
			}
		}
		return rs;
	}

	public static boolean isDebug()
	{
		return false;
	}

	private static String getAgent()
	{
		return "";
	}

	/**
	 * Returns -1 when either name is null or the table isn't t_gamedata. In t_gamedata, 1 marks
	 * columns sent as quoted SQL text, matched by the regex (s followed by digits, country,
	 * ins_date, login, upload). 2 marks columns stored behind a compression flag byte, and 0 is
	 * every other column.
	 */
	private static int checkColumnType(String tableName, String columnName)
	{
		int result = -1;
		if (tableName != null && columnName != null)
		{
			String k = columnName.trim();
			if (tableName.equals("t_gamedata"))
			{
				result =
					k.matches("^(s[0-9]+|country|ins_date|login|upload)$") ?
						1 : k.matches("") ?
							2 : 0;
			}
		}
		return result;
	}

	/**
	 * Returns null for null data. Type 1 leaves CURRENT_TIMESTAMP() bare and quotes anything else,
	 * doubling inner quotes, so O'Neil becomes 'O''Neil'. Type 2 puts a flag byte in front: 10
	 * bytes that compress to 6 become [1] plus 6 bytes, and a result that isn't smaller becomes
	 * [0] plus the original 10.
	 */
	protected static byte[] encodeValue(String tableName, String columnName, byte[] data)
	{
		byte[] result = null;
		if (data != null)
		{
			int type = checkColumnType(tableName, columnName);
			if (type == 1)
			{
				String s = new String(data);
				s = s.trim();
				if (s.equals("CURRENT_TIMESTAMP()"))
				{
					// SQL function, sent unquoted
				}
				else
				{
					// quote the value and double embedded quotes
					StringBuilder s1 = new StringBuilder();
					for (int i = 0; i < s.length(); i++)
					{
						char c = s.charAt(i);
						s1.append(c);
						if (c == '\'')
						{
							s1.append(c);
						}
					}
					s = "'" + s1.toString() + "'";
				}
				try
				{
					data = s.getBytes("UTF-8");
				}
				catch (Exception e)
				{
					data = s.getBytes();
				}
			}
			else if (type == 2)
			{
				byte[] encoded = null;
				try
				{
					encoded = Compress.compress(data);
					if (encoded.length < data.length)
					{
						result = encoded;
					}
				}
				catch (Exception ex)
				{
					// If compress throws, encoded is still null, so the value is stored
					// uncompressed behind flag 0.
					result = encoded;
				}
				// first byte flags whether the payload is compressed
				if (result == null)
				{
					byte[] b = new byte[data.length + 1];
					b[0] = 0;
					System.arraycopy(data, 0, b, 1, data.length);
					data = b;
				}
				else
				{
					byte[] b = new byte[result.length + 1];
					b[0] = 1;
					data = b;
					System.arraycopy(result, 0, data, 1, result.length);
				}
			}
		}
		return data;
	}

	/**
	 * Does not wait for the reply; returns the first reply part, or null when there is none.
	 */
	private static byte[] requestData(String paramString, byte[] paramArrayOfByte)
	{
		byte[][] bytes = request(paramString, paramArrayOfByte, false);
		return (bytes != null) && (bytes.length != 0) ? bytes[0] : null;
	}

	/**
	 * Decodes the reply as UTF-8 and splits it on newlines, dropping empty lines; an empty reply
	 * gives an empty array.
	 */
	public static String[] fetchLines(String paramString)
		throws UnsupportedEncodingException
	{
		byte[] bytes = requestData("" + buildParam("", paramString), null);

		String str = new String(bytes, "UTF-8");
		if (str.length() == 0)
		{
			return new String[0];
		}

		return StringUtil.splitNonEmpty(str, "\n");
	}

	/**
	 * Logs in first only for a real request. sendCounters runs even when paramString is null, so
	 * fetchData(null) flushes counters and queued tasks without sending anything else.
	 */
	private static byte[][] request(String paramString, byte[] paramArrayOfByte, boolean wait)
	{
		byte[][] byteArray = null;
		RalrarexBase ralrarex = instance;
		if ((paramString != null) && (!ralrarex.loggedIn))
		{
			ralrarex.login();
		}
		if (paramString != null)
		{
			byteArray = Http.requestParts(ralrarex.buildSignedUrl(paramString, paramArrayOfByte), paramArrayOfByte, true, wait);
		}
		ralrarex.sendCounters(paramString, paramArrayOfByte, wait);
		return byteArray;
	}

	/**
	 * Reverses encodeValue. For type 2 the first byte is stripped and the rest is decompressed
	 * when that byte is 1. For type 1 the bytes are decoded as UTF-8 and encoded again with the
	 * platform charset. An empty array is returned as is.
	 */
	private static byte[] decodeValue(String tableName, String columnName, byte[] data)
	{
		if (data != null)
		{
			int type = checkColumnType(tableName, columnName);
			if (type == 1)
			{
				try
				{
					data = new String(data, "UTF-8").getBytes();
				}
				catch (Exception e)
				{
				}
			}
			else if (type == 2)
			{
				if (data.length > 0)
				{
					boolean compressed = data[0] == 1;
					byte[] b = new byte[data.length - 1];
					System.arraycopy(data, 1, b, 0, b.length);
					data = compressed ? Compress.decompress(b) : b;
				}
			}
		}
		return data;
	}

	/**
	 * Returns null rather than an empty array when the server sends no parts.
	 */
	public static byte[][] fetchLineup(String time)
	{
		byte[][] buffer = request("lineup.php" + buildParam("mode", "list") + buildParam("time", time), null, true);
		return buffer.length != 0 ? buffer : null;
	}

	public static byte[][] fetchLineupImages(String files)
	{
		byte[][] buffer = request("lineup.php" + buildParam("mode", "img") + buildParam("files", files), null, true);
		return buffer;
	}

	/**
	 * Does not wait. With a null paramString it sends nothing of its own and returns null, after
	 * sendCounters has run.
	 */
	public static byte[] fetchData(String paramString)
	{
		byte[][] bytes = request(paramString, null, false);
		return (bytes != null) && (bytes.length != 0) ? bytes[0] : null;
	}

	/**
	 * Trims each comma-separated name, e.g. " a , b" becomes "a,b", so the names can be compared
	 * with the column list during parsing.
	 */
	private static String normalizeColumns(String columnNames)
	{
		String s;
		if (columnNames == null)
		{
			s = null;
		}
		else
		{
			String[] cl = StringUtil.split(columnNames, ",", false, false);
			s = "";
			for (int i = 0; i < cl.length; i++)
			{
				if (s.length() > 0)
				{
					s += ",";
				}
				s += cl[i].trim();
			}
		}
		return s;
	}

	/**
	 * Each comma-separated condition is tested against the operators in list order, and an
	 * operator at the first or last position is ignored. Longer operators come first, so "x<=>1"
	 * is split at "<=>" and not at "=". Only type-1 columns are rewritten, e.g. country=JP becomes
	 * country='JP'. Other conditions pass through unchanged.
	 */
	private static String normalizeWhere(String where) throws UnsupportedEncodingException
	{
		String s;
		if (where == null)
		{
			s = null;
		}
		else
		{
			String[] operators = {"<=>", "<>", "!=", "="};
			String[] conds = StringUtil.split(where, ",", false, false);
			s = "";
			for (int i = 0; i < conds.length; i++)
			{
				String cond = conds[i];
				for (int j = 0; j < operators.length; j++)
				{
					int index = cond.indexOf(operators[j]);
					if ((index != -1) && (index != 0) && (index != cond.length() - 1))
					{
						String columnName = cond.substring(0, index);
						int type = checkColumnType("t_gamedata", columnName);
						if (type == 1)
						{
							String c = cond.substring(index, index + operators[j].length());
							String value = cond.substring(index + operators[j].length());
							byte[] encoded = encodeValue("t_gamedata", columnName, value.getBytes());
							String value1 = new String(encoded, "UTF-8");
							cond = columnName + c + value1;
							break;
						}
					}
				}
				if (s.length() > 0)
				{
					s += ",";
				}
				s += cond;
			}
		}
		return s;
	}

	/**
	 * The read order must mirror saveState: version byte, userId, sessionKey, mode byte,
	 * bootCount, score, flags, byte-counted counters, byte-counted userCounters, int-counted
	 * tasks, then readExtra. Null or empty data leaves the defaults that init set.
	 */
	private void loadState(byte[] data) throws IOException
	{
		if ((data != null) && (data.length != 0))
		{
			InputStream input = null;
			try
			{
				input = new ByteArrayInputStream(data);
				// format version, currently unused
				StreamUtil.readByte(input);

				userId = new SecureString(StreamUtil.readString(input));
				sessionKey = new SecureString(StreamUtil.readString(input));
				mode = StreamUtil.readByte(input);
				bootCount = StreamUtil.readInt(input);
				score = StreamUtil.readLong(input);
				flags = new SecureInt(StreamUtil.readInt(input));
				counters = new Vector();
				// Counter counts are single signed bytes, matching the byte cast in saveState.
				byte amount = StreamUtil.readByte(input);

				for (int i = 0; i < amount; i++)
				{
					counters.addElement(new AccessCounter(StreamUtil.readString(input), StreamUtil.readLong(input)));
				}
				userCounters = new Vector();
				amount = StreamUtil.readByte(input);
				for (int i = 0; i < amount; i++)
				{
					userCounters.addElement(new AccessCounter(StreamUtil.readString(input), StreamUtil.readLong(input)));
				}
				pendingTasks = new Vector();
				int taskCount = StreamUtil.readInt(input);
				for (int i = 0; i < taskCount; i++)
				{
					ConnectTask task = new ConnectTask();
					task.readFrom(input);
					pendingTasks.addElement(task);
				}

				readExtra(input);

				input.close();
				input = null;
			}
			finally
			{
				if (input != null) { input.close(); }
			}
		}
	}

	/**
	 * Runs only after login and replays tasks oldest first, adding userid when it is missing. A
	 * task that succeeds is dropped. After any failure the loop stops for this round. Error code 2
	 * puts the task back at the tail without counting the try. Other errors put it back only while
	 * it is within maxAgeDays and maxRetries, where -1 means no limit.
	 */
	private void flushPendingTasks()
	{
		if (loggedIn)
		{
			while (pendingTasks.size() > 0)
			{
				ConnectTask task = (ConnectTask)pendingTasks.firstElement();
				pendingTasks.removeElementAt(0);
				try
				{
					task.retries++;
					String url = SecureString.toPlainString(task.url);
					if (!url.contains("&userid="))
					{
						url += "&userid=" + SecureString.toPlainString(userId);
					}
					Http.request(url, task.body, true);
				}
				catch (Throwable t)
				{
					if (Http.getErrorCode() != 2)
					{
						// 86400000 ms is one day, and integer division rounds down, so 47 hours is
						// 1 day. A task with maxAgeDays 3 created 4 days ago is dropped.
						long ageDays = (ClockTime.getElapsed() - task.createdTime) / 86400000L;
						if ((task.maxAgeDays == -1 || ageDays < task.maxAgeDays) &&
							(task.maxRetries == -1 || task.retries < task.maxRetries))
						{
							pendingTasks.addElement(task);
						}
						break;
					}
					else
					{
						// error 2: the task waits for the next flush, and this try doesn't count
						task.retries--;
						pendingTasks.addElement(task);
					}
					break;
				}
			}
		}
	}

	public final String buildSignedUrl(String paramString, byte[] paramArrayOfByte)
	{
		if (paramString.startsWith("http://"))
		{
			int offset = paramString.lastIndexOf('/');
			if (offset != -1)
			{
				paramString = paramString.substring(offset + 1);
			}
		}
		String parameters = "";

		int offset2 = paramString.indexOf("?");
		if (offset2 == -1)
		{
			offset2 = paramString.indexOf("&");
		}
		if (offset2 != -1)
		{
			parameters = paramString.substring(offset2 + 1);
			paramString = paramString.substring(0, offset2);
			if (parameters.length() > 0)
			{
				parameters = "&" + parameters;
			}
		}
		if (!parameters.contains("&pid="))
		{
			parameters += buildParam("pid=", String.valueOf(99));
		}
		if (!parameters.contains(""))
		{
			parameters += buildParam("", String.valueOf(defaultVersion));
		}
		if (!parameters.contains("&userid="))
		{
			parameters += buildParam("userid=", SecureString.toPlainString(userId));
		}
		// Joining parameters can produce "&&", which is collapsed before the query is split off
		// again.
		parameters = StringUtil.replaceAll(parameters, "&&", "&");

		String url = "";
		if (parameters.length() > 0)
		{
			url += paramString + "?" + parameters.substring(1);
		}
		else
		{
			url += paramString;
		}
		// baseUrl is set only by init, so signing needs init to have run first.
		url = baseUrl.toString() +
			"android" + "" + url;
		// replace the device placeholder
		while (true)
		{
			int index = url.indexOf("NULLGWDOCOMO");
			if (index == -1)
			{
				break;
			}
			url = url.substring(0, index) + "android_id" + url.substring(index + "NULLGWDOCOMO".length());
		}

		// the query is sent encrypted and signed
		String extra = "";
		offset2 = url.indexOf('?');
		if (offset2 != -1)
		{
			String queryStr = url.substring(offset2 + 1);
			url = url.substring(0, offset2);

			// The bytes are encrypted in place, so what goes into _1 is the encrypted query, not
			// the plain one.
			byte[] compressed = queryStr.getBytes();
			Encrypter.encrypt(compressed, new byte[0]);
			String s = Base64.encodeToString(compressed);

			extra += "&_1=" + URLEncoder.encode(s);
			extra += "&_2=" + MD5.hash(s.getBytes());
		}
		if (paramArrayOfByte != null)
		{
			extra += "&_3=" + MD5.hash(paramArrayOfByte);
		}

		String localeInfo = "";
		boolean jp = Language.isJapanese();
		localeInfo += "";
		if (jp)
		{
			localeInfo += "";
		}
		extra += localeInfo;

		// extra always starts with "&", which is cut off here.
		if (extra.length() > 0)
		{
			url += "?" + extra.substring(1);
		}

		return url;
	}

	private String buildUrl(String paramString)
	{
		return buildSignedUrl(paramString, (byte[])null);
	}

	/**
	 * Saves right away, because incrementCounter is called with flush true.
	 */
	public final void countAccess(String paramString)
	{
		incrementCounter(0, paramString, true);
	}

	/**
	 * Runs only once, guarded by initialized. Saved state is loaded after the defaults are set, so
	 * the defaults only survive when data is empty. Mode 0 points to devHost. Unless cancelled,
	 * the call counts first_boot when bootCount is 0, counts boot every time, raises bootCount and
	 * saves.
	 */
	public final void init(String devHost, String host, byte[] data) throws IOException
	{
		boolean cancelled = false;
		if (!initialized)
		{
			resetReady();
			defaultVersion = 107;
			mode = -1;
			connectState = 0;
			initFlag = true;
			counters = new Vector();
			userCounters = new Vector();
			beforeInit();
			loadState(data);
			if (mode == 0)
			{
				host = devHost;
			}
			else if (mode == 1)
			{
			}
			if (mode != 0)
			{
				if (mode == 1)
				{
				}
			}
			else if (mode != 0)
			{
				while (true)
				{
					Dialog dialog = new Dialog(4, "");
					dialog.setText("");
					int result = dialog.show();
					if (result == 4)
					{
						Dialog confirm = new Dialog(3, "");
						confirm.setText("");
						if (confirm.show() == 4)
						{
							break;
						}
					}
					else if (result == 8)
					{
						Dialog confirm = new Dialog(3, "");
						confirm.setText("\u8fde\u63a5\u5f00\u53d1\u670d\u52a1\u5668\u3002");
						if (confirm.show() == 4)
						{
							mode = 0;
							host = devHost;
							break;
						}
					}
					else if (result == 2)
					{
						cancelled = true;
						break;
					}
				}
			}
			else
			{
				Dialog dialog = new Dialog(0, "");
				dialog.setText("\u5f00\u53d1\u670d\u52a1\u5668\u7684\u7528\u6237ID\u3002\n\u8fde\u63a5\u5f00\u53d1\u670d\u52a1\u5668\u3002");
				dialog.show();
			}
			// A cancelled start stops the runner and terminates the app; initialized is still set
			// to true afterward.
			if (cancelled)
			{
				IApplication application = IApplication.getInstance();
				application.getRunner().stop();
				application.terminate();
			}
			else
			{
				baseUrl = new SecureString("https://" + host);
				if (!baseUrl.endsWith("/"))
				{
					baseUrl = new SecureString(baseUrl + "/");
				}
				if (bootCount == 0)
				{
					countAccess("first_boot");
				}
				countAccess("boot");
				// Held at the maximum so the count never wraps to negative, which would make a
				// later boot count as the first.
				if (bootCount < Integer.MAX_VALUE)
				{
					bootCount++;
				}
				saveCounters();
			}
			initialized = true;
		}
	}

	/**
	 * Each non-empty list is sent as "name+value" pairs, e.g. "boot+3,first_boot+1". The list is
	 * swapped for an empty one before sending and put back if the request fails. A failure on
	 * counters skips userCounters for this round, and all exceptions stop here. flushPendingTasks
	 * runs in every case.
	 */
	protected void sendCounters(String paramString, byte[] data, boolean wait)
	{
		try
		{
			if (loggedIn)
			{
				if (counters.size() > 0)
				{
					String values = "";
					for (int i = 0; i < counters.size(); i++)
					{
						if (values.length() > 0)
						{
							values += ",";
						}
						values += counters.elementAt(i);
					}
					String url = "counter.php" + buildParam("values", values) +
						buildParam("pkg", IApplication.getInstance().getPackageName());
					Vector tmp = counters;
					counters = new Vector();
					try
					{
						Http.request(buildUrl(url), (byte[])null, true);
						saveCounters();
					}
					catch (Exception ex)
					{
						counters = tmp;
						// Rethrown so control jumps past the userCounters block to the outer
						// catch.
						throw ex;
					}
				}

				if (userCounters.size() > 0)
				{
					String values = "";
					for (int i = 0; i < userCounters.size(); i++)
					{
						if (values.length() > 0)
						{
							values += ",";
						}
						values += userCounters.elementAt(i);
					}
					String url = "user_counter.php" + buildParam("values", values);
					Vector tmp = userCounters;
					userCounters = new Vector();
					try
					{
						Http.request(buildUrl(url), (byte[])null, true);
						saveCounters();
					}
					catch (Exception ex)
					{
						userCounters = tmp;
						throw ex;
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		try
		{
			flushPendingTasks();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * red asks for level 2 and anything else for level 1; a level already reached is never
	 * lowered.
	 */
	public final void setAccessLevel(boolean red)
	{
		int level = red ? 2 : 1;
		if (accessLevel < level)
		{
			accessLevel = level;
		}
	}

	/**
	 * Keeps the low 16 bits of the current flags and ORs in the stored int. E.g. current 0x0003
	 * with stored 0x00050000 gives 0x00050003. The rest of the stream goes to readState.
	 */
	public final void loadFlags(byte[] data) throws IOException
	{
		if (data == null || data.length == 0)
		{
			return;
		}
		InputStream input = null;
		try
		{
			input = new ByteArrayInputStream(data);
			this.flags = new SecureInt(flags.getValue() & 0xFFFF | StreamUtil.readInt(input));
			readState(input);

			input.close();
			input = null;
		}
		finally
		{
			if (input != null) { input.close(); }
		}
	}

	/**
	 * True when any bit of the mask is set, not only when all are.
	 */
	public final boolean hasFlag(int i)
	{
		return (flags.getValue() & i) != 0;
	}

	public final void setFlag(int flag)
	{
		flags = new SecureInt(flags.getValue() | flag);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	protected void beforeInit()
	{

	}

	protected void readState(InputStream input) throws IOException
	{

	}

	protected void readExtra(InputStream input) throws IOException
	{

	}

	protected void onReset()
	{

	}

	protected void afterLogin() throws InterruptedException
	{

	}

	/**
	 * Clears the high 16 bits, which belong to exportFlags and loadFlags, and keeps the low bits
	 * that saveState persists.
	 */
	public final void resetFlags()
	{
		flags = new SecureInt(flags.getValue() & 0xFFFF);
		onReset();
	}

	protected void writeState(OutputStream o) throws IOException
	{

	}

	protected void writeExtra(OutputStream o) throws IOException
	{

	}

	public final void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * Writes only the high 16 bits, then whatever writeState adds; loadFlags reads the same layout
	 * back.
	 */
	public final byte[] exportFlags() throws IOException
	{
		byte result[];
		ByteArrayOutputStream o = null;
		try
		{
			o = new ByteArrayOutputStream();
			StreamUtil.writeInt(o, flags.getValue() & 0xFFFF0000);
			writeState(o);
			result = o.toByteArray();
			o.close(); o = null;
		}
		finally
		{
			if (o != null) { o.close(); }
		}
		return result;
	}

	/**
	 * Returns an empty array before init, which loadState treats as "nothing saved". The first
	 * byte is format version 0, and only the low 16 flag bits are kept. Exceptions are rethrown
	 * unchecked.
	 */
	public final byte[] saveState()
	{
		try
		{
			byte[] result;
			if (!initialized)
			{
				result = new byte[0];
			}
			else
			{
				ByteArrayOutputStream output = null;
				try
				{
					output = new ByteArrayOutputStream();
					StreamUtil.writeByte(output, (byte)0);

					StreamUtil.writeString(output, userId.toString());
					StreamUtil.writeString(output, sessionKey.toString());
					StreamUtil.writeByte(output, (byte)mode);
					StreamUtil.writeInt(output, bootCount);
					StreamUtil.writeLong(output, score);
					StreamUtil.writeInt(output, flags.getValue() & 0xFFFF);

					StreamUtil.writeByte(output, (byte)counters.size());
					for (int i = 0; i < counters.size(); i++)
					{
						AccessCounter counter = (AccessCounter)counters.elementAt(i);
						StreamUtil.writeString(output, counter.name);
						StreamUtil.writeLong(output, counter.value);
					}
					StreamUtil.writeByte(output, (byte)userCounters.size());
					for (int i = 0; i < userCounters.size(); i++)
					{
						AccessCounter counter = (AccessCounter)userCounters.elementAt(i);
						StreamUtil.writeString(output, counter.name);
						StreamUtil.writeLong(output, counter.value);
					}

					StreamUtil.writeInt(output, pendingTasks.size());
					for (int i = 0; i < pendingTasks.size(); i++)
					{
						ConnectTask task = (ConnectTask)pendingTasks.elementAt(i);
						task.writeTo(output);
					}

					writeExtra(output);

					result = output.toByteArray();
					output.close();
					output = null;
				}
				finally
				{
					if (output != null)
					{
						output.close();
					}
				}
			}
			return result;
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	public void resetReady()
	{
		ready = false;
	}

	/**
	 * Throws when init has not run. Otherwise it logs in and runs afterLogin once, and does so
	 * again only after resetReady.
	 */
	public final void ensureReady() throws Exception
	{
		if (!initialized)
		{
			throw new Exception("");
		}
		if (!ready)
		{
			login();
			afterLogin();
			ready = true;
		}
	}

	/**
	 * Sends the stored userid, country, package name and debug flag, with the agent bytes as body
	 * so they are covered by the _3 hash. The reply lines are version, server time, user id,
	 * session key and user level, in that order. The server time starts ClockTime. loggedIn is set
	 * before fetchData(null), because sendCounters and flushPendingTasks check it.
	 */
	public final boolean login()
	{
		Locale locale = Locale.getDefault();
		final int SUCC_VERSION = 0;
		final int SUCC_TIME = 1;
		final int SUCC_USER_ID = 2;
		final int SUCC_SESSION_KEY = 3;
		final int SUCC_USER_LEVEL = 4;
		String[] lines = null;
		String oid = SecureString.toPlainString(userId);
		try
		{
			// This local name hides the field; this.userId is used below to read the new value.
			String userId = SecureString.toPlainString(this.userId);
			String s = locale.getCountry();
			String pkgName = IApplication.getInstance().getPackageName();
			String debug = initFlag && isDebug() ? "1" : "0";
			byte[] data2 = getAgent().getBytes();
			String url = "login.php" + buildParam("userid", userId) + buildParam("", s) +
				buildParam("pkg", pkgName) + buildParam("", debug);
			url = buildSignedUrl(url, data2);
			byte[] data = Http.request(url, data2, true);
			lines = StringUtil.split(new String(data), "\n", false, false);
		}
		catch (Exception ex)
		{
			throw ex;
		}
		latestVersion = Integer.parseInt(lines[SUCC_VERSION]);
		long time = Long.parseLong(lines[SUCC_TIME]);
		userId = new SecureString(lines[SUCC_USER_ID]);
		sessionKey = new SecureString(lines[SUCC_SESSION_KEY]);
		userLevel = Integer.parseInt(lines[SUCC_USER_LEVEL]);
		ClockTime.start(time);

		String nid = SecureString.toPlainString(this.userId);
		// Null-aware comparison, so a missing id before or after still counts as a change and
		// calls Log.onUserChanged.
		if (oid == null ? nid != null : !oid.equals(nid))
		{
			Log.onUserChanged();
		}

		if (mode == -1)
		{
			mode = 1;
		}
		saveCounters();
		loggedIn = true;

		fetchData(null);
		return true;
	}

	public final void fetchLatestVersion()
	{
		// The whole reply body is parsed as a decimal int.
		byte[] data = Http.request(buildSignedUrl("get_latest_version.php", (byte[])null), (byte[])null, true);
		latestVersion = Integer.valueOf(new String(data)).intValue();
	}

	public final String getUserId()
	{
		return SecureString.toPlainString(userId);
	}

	public final boolean hasUserId()
	{
		return SecureString.toPlainString(userId).length() > 0;
	}

	public final String getSessionKey()
	{
		return SecureString.toPlainString(sessionKey);
	}

	public final int getVersion()
	{
		return latestVersion == 0 ? defaultVersion : latestVersion;
	}

	public final long getScore()
	{
		return score;
	}

	/**
	 * Acts only while score is still 0 and a cheat time is reported. It stores that time, bumps
	 * "cheat" in both counter lists and saves, ignoring any save failure, so the next call does
	 * nothing.
	 */
	public void checkCheat()
	{
		if (score == 0 && SecureNumber.getCheatTime() > 0)
		{
			score = SecureNumber.getCheatTime();
			incrementCounter(0, "cheat", false);
			incrementCounter(1, "cheat", false);
			try
			{
				saveCounters();
			}
			catch (Exception e)
			{
			}
		}
	}

	public final boolean isLoggedIn()
	{
		return loggedIn;
	}

	public final boolean isInitialized()
	{
		return initialized;
	}

	/** True once ensureReady has logged in; cleared by resetReady. */
	public final boolean isReady()
	{
		return ready;
	}

	/**
	 * Subclasses decide how counters are kept; it is called after counter changes, after boot in
	 * init and after login.
	 */
	public abstract void saveCounters();

	public abstract void sync() throws IOException;

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}
}

// Stand-in for the game's own web server ("service.example", reached through RalrarexBase, Http and
// Lib.downloadResource): a small HTTP server on 127.0.0.1 at a free port. A signed request carries
// its query in _1 (Base64 of the query encrypted with Encrypter); the answers are the plainest the
// callers parse. login.php passes the update gate and gives the server time and one player, whose
// user id is also its session key (friend ID); get_time.php gives the clock in epoch seconds;
// counters, reports and friend actions answer OK; friend lists are empty; a search by
// the player's own ID finds it under the nickname it registered; the lineup has no parts;
// gamedata keeps the records it is sent in memory and answers get, search and rank from them.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ralrarex.android.util.Base64;
import ralrarex.android.util.Encrypter;
import ralrarex.android.util.StreamUtil;

public class GameServer
{
	/** The version login.php reports: the client's own, so no update is asked for. */
	public static final int VERSION = 107;
	/** The one player: its user id, which is also its session key and friend ID. */
	public static final String USER_ID = "1000001";

	private static HttpServer server;
	/** The one player's friend nickname, as regist_friend.php last named it. */
	private static String friendName = "";
	/** gamedata records by "friendId,number": column name to value bytes. */
	private static final Map<String, Map<String, byte[]>> records = new LinkedHashMap<String, Map<String, byte[]>>();

	private GameServer()
	{
	}

	/** Starts the server once, on a free port of 127.0.0.1, and returns its "host:port". */
	public static synchronized String start() throws IOException
	{
		if (server == null)
		{
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", GameServer::handle);
			// started from a daemon thread, so its own dispatcher thread is a daemon too; the port is
			// bound already, and requests wait in its backlog until the dispatcher runs
			Thread starter = new Thread(server::start);
			starter.setDaemon(true);
			starter.start();
		}
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	private static void handle(HttpExchange exchange) throws IOException
	{
		byte[] reply;
		try
		{
			byte[] body = StreamUtil.readAll(exchange.getRequestBody());
			if (exchange.getRequestMethod().equals("POST"))
			{
				// the body ends with a 4-byte check code
				body = Arrays.copyOf(body, body.length - 4);
			}
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			if (query.containsKey("_1"))
			{
				byte[] plain = Base64.decode(query.get("_1"));
				Encrypter.decrypt(plain, new byte[0]);
				query = parseQuery(new String(plain, "UTF-8"));
			}
			reply = answer(exchange.getRequestURI().getPath(), query, body);
		}
		catch (Exception e)
		{
			reply = ("NG\n-1\n" + e).getBytes("UTF-8");
		}
		exchange.sendResponseHeaders(200, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	private static byte[] answer(String path, Map<String, String> query, byte[] body) throws IOException
	{
		if (path.endsWith("get_time.php"))
		{
			// the unsigned GET of Lib.downloadResource: no OK, epoch seconds
			return (System.currentTimeMillis() / 1000 + "\n").getBytes();
		}
		if (path.endsWith("login.php"))
		{
			// latest version, server time in ms, user id, session key, user level
			return ("OK\n" + VERSION + "\n" + System.currentTimeMillis() + "\n" + USER_ID + "\n" + USER_ID + "\n0").getBytes();
		}
		if (path.endsWith("get_latest_version.php"))
		{
			return ("OK\n" + VERSION).getBytes();
		}
		if (path.endsWith("gamedata.php"))
		{
			return gamedata(query, body);
		}
		if (path.endsWith("regist_friend.php") && query.containsKey("name"))
		{
			friendName = query.get("name");
		}
		if (path.endsWith("friend_search.php") && USER_ID.equals(query.get("friendid")))
		{
			// the one player found by its ID: "id|urlencoded nickname" (Friend's text form)
			return ("OK\n" + USER_ID + "|" + URLEncoder.encode(friendName, "UTF-8")).getBytes("UTF-8");
		}
		// counters, purchase reports, friend actions, empty friend lists and searches, a lineup of no parts
		return "OK\n".getBytes();
	}

	private static synchronized byte[] gamedata(Map<String, String> query, byte[] body) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("OK\n".getBytes());
		String mode = query.get("mode");
		String[] columns = split(query.get("get"));
		if (mode.equals("search"))
		{
			// every record whose value column lies between the low ("" key) and high bounds
			String column = split(query.get("value"))[0];
			long low = Long.parseLong(query.get(""));
			long high = Long.parseLong(query.get("high"));
			for (Map<String, byte[]> record : records.values())
			{
				long value = number(record.get(column));
				if (low <= value && value <= high && value != Long.MIN_VALUE)
				{
					ByteArrayOutputStream part = new ByteArrayOutputStream();
					writeIds(part, record);
					writeColumns(part, record, columns);
					writePart(out, part);
				}
			}
		}
		else if (mode.equals("rank"))
		{
			// two parts: the top list by the column, highest first, and the asking player's entry
			String column = query.get("column");
			List<Map<String, byte[]>> ranked = new ArrayList<Map<String, byte[]>>();
			for (Map<String, byte[]> record : records.values())
			{
				if (number(record.get(column)) != Long.MIN_VALUE)
					ranked.add(record);
			}
			ranked.sort((a, b) -> Long.compare(number(b.get(column)), number(a.get(column))));
			int top = Integer.parseInt(query.get("top"));
			List<Map<String, byte[]>> self = new ArrayList<Map<String, byte[]>>();
			for (Map<String, byte[]> record : ranked)
			{
				if (new String(record.get("friendid")).equals(query.get("friendid")))
					self.add(record);
			}
			writePart(out, rankPage(ranked.subList(0, top > 0 ? Math.min(top, ranked.size()) : ranked.size()), ranked, columns));
			writePart(out, rankPage(self, ranked, columns));
		}
		else
		{
			// "set", "get" or "set,get": the body holds the push group, then the pull group
			InputStream in = new ByteArrayInputStream(body);
			if (mode.startsWith("set"))
			{
				for (int n = StreamUtil.readInt(in); n > 0; n--)
					store(in);
			}
			if (mode.endsWith("get"))
			{
				for (int n = StreamUtil.readInt(in); n > 0; n--)
					writePart(out, pull(in));
			}
		}
		return out.toByteArray();
	}

	/** Applies one pushed record: quoted text unquoted, "vN+k" added, m0 appended, null cleared. */
	private static void store(InputStream in) throws IOException
	{
		StreamUtil.readInt(in);
		Map<String, byte[]> record = record(StreamUtil.readInt(in), StreamUtil.readInt(in));
		for (int n = StreamUtil.readInt(in); n > 0; n--)
		{
			String key = StreamUtil.readString(in);
			int length = StreamUtil.readInt(in);
			byte[] value = length == -1 ? null : StreamUtil.readFully(in, length);
			String text = value == null ? "" : new String(value, "UTF-8");
			if (value == null)
				record.remove(key);
			else if (text.matches("v[0-9]+\\+[0-9]+"))
				record.put(key, String.valueOf(Math.max(number(record.get(text.substring(0, text.indexOf('+')))), 0)
					+ Long.parseLong(text.substring(text.indexOf('+') + 1))).getBytes());
			else if (text.length() >= 2 && text.startsWith("'") && text.endsWith("'"))
				record.put(key, text.substring(1, text.length() - 1).replace("''", "'").getBytes("UTF-8"));
			else if (key.equals("m0") && record.containsKey(key))
				record.put(key, concat(record.get(key), value));
			else
				record.put(key, value);
		}
	}

	/** Answers one pulled record: its ids, then each asked-for column (-1 for none). */
	private static ByteArrayOutputStream pull(InputStream in) throws IOException
	{
		ByteArrayOutputStream part = new ByteArrayOutputStream();
		int userId = StreamUtil.readInt(in);
		int friendId = StreamUtil.readInt(in);
		int number = StreamUtil.readInt(in);
		Map<String, byte[]> record = records.get(friendId + "," + number);
		int count = StreamUtil.readInt(in);
		StreamUtil.writeInt(part, userId);
		StreamUtil.writeInt(part, friendId);
		StreamUtil.writeInt(part, number);
		StreamUtil.writeInt(part, count);
		for (int n = count; n > 0; n--)
		{
			String key = StreamUtil.readString(in);
			StreamUtil.readFully(in, Math.max(StreamUtil.readInt(in), 0));
			StreamUtil.writeString(part, key);
			writeValue(part, record == null ? null : record.get(key));
		}
		return part;
	}

	private static ByteArrayOutputStream rankPage(List<Map<String, byte[]>> page, List<Map<String, byte[]>> ranked, String[] columns)
	{
		ByteArrayOutputStream part = new ByteArrayOutputStream();
		StreamUtil.writeInt(part, page.size());
		for (Map<String, byte[]> record : page)
		{
			writeIds(part, record);
			StreamUtil.writeInt(part, ranked.indexOf(record) + 1);
			writeColumns(part, record, columns);
		}
		return part;
	}

	private static Map<String, byte[]> record(int friendId, int number)
	{
		Map<String, byte[]> record = records.get(friendId + "," + number);
		if (record == null)
		{
			record = new HashMap<String, byte[]>();
			record.put("friendid", String.valueOf(friendId).getBytes());
			record.put("number", String.valueOf(number).getBytes());
			records.put(friendId + "," + number, record);
		}
		return record;
	}

	private static void writeIds(OutputStream out, Map<String, byte[]> record)
	{
		StreamUtil.writeInt(out, (int)number(record.get("friendid")));
		StreamUtil.writeInt(out, (int)number(record.get("number")));
	}

	private static void writeColumns(OutputStream out, Map<String, byte[]> record, String[] columns)
	{
		for (String column : columns)
			writeValue(out, record.get(column));
	}

	private static void writeValue(OutputStream out, byte[] value)
	{
		StreamUtil.writeInt(out, value == null ? -1 : value.length);
		if (value != null)
			StreamUtil.writeBytes(out, value);
	}

	private static void writePart(OutputStream out, ByteArrayOutputStream part)
	{
		StreamUtil.writeInt(out, part.size());
		StreamUtil.writeBytes(out, part.toByteArray());
	}

	private static long number(byte[] value)
	{
		try
		{
			return Long.parseLong(new String(value).trim());
		}
		catch (Exception e)
		{
			return Long.MIN_VALUE;
		}
	}

	private static byte[] concat(byte[] a, byte[] b)
	{
		byte[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	private static String[] split(String list)
	{
		return list == null ? new String[0] : list.split(",");
	}

	private static Map<String, String> parseQuery(String query) throws IOException
	{
		Map<String, String> map = new HashMap<String, String>();
		if (query != null)
		{
			for (String pair : query.split("&"))
			{
				int eq = pair.indexOf('=');
				if (eq != -1)
					map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}
}

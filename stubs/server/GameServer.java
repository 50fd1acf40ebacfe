// Stand-in for the game's own web server ("service.example", reached through RalrarexBase, Http and
// Lib.downloadResource): a small HTTPS server on 127.0.0.1, with the certificate in standin.p12
// beside this class (for 127.0.0.1 and localhost, password "standin"), which its clients here
// trust. A signed request carries its query in _1
// (Base64 of the query encrypted with Encrypter); a plain query is read as it is, so a test can
// play another player with its own requests. The answers are the plainest the callers parse.
// login.php passes the update gate and gives the server time and the player: the one whose user id
// the client sends, or a new one for a new client; the user id is also its session key (friend ID).
// get_time.php gives the clock in epoch seconds; counters and reports answer OK. Friends: the
// nickname and minutes regist_friend.php sends are kept; an application makes a request (state 1)
// on the other side, approval makes both friends (state 3), refusal removes either; friend_get
// lists them, a search finds a registered player by ID or answers an error, friend_random picks a
// registered player who is no friend yet. The lineup (lineup.php) gives its list, compressed as the
// client reads it, with its version, unless the client has that version; the images are the ones
// the client bundles. gamedata keeps the records it is sent in memory and answers get, search and
// rank from them, with the columns and conditions the server takes from its players (t_user.name,
// country, reg_friend, pid; nobody is banned). Support (save.php): an upload is kept under an
// inquiry code the server gives (printed), downloaded by that code in ranges, then deleted.
// Shop codes ("android?=CODE", the coin shop's code entry): a code it holds answers the lines the
// client applies ("key[,productId]" or "index<TAB>text"), any other error 210 with its message; the
// one it holds says a word, and only a test's own setShopCode gives goods. The net ranking
// (ranking.php, RankForm): the scores it is sent are kept with their time; it answers the player's
// rank in each period and the lists by the page.
// Run on its own (java -cp target/classes server.GameServer PORT) it serves until stopped.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import ralrarex.android.util.Compress;
import ralrarex.android.util.Encrypter;
import ralrarex.android.util.StreamUtil;

public class GameServer
{
	/** The version login.php reports: the client's own, so no update is asked for. */
	public static final int VERSION = 107;
	/** The user id of the first new client; each new client gets the next. */
	public static final int FIRST_USER_ID = 1000001;
	/** The answer to a search for an ID that no registered player has. */
	public static final String NOT_FOUND = "不存在该ID的用户。";
	/** The inquiry code of the first support upload; each upload gets the next. */
	public static final int FIRST_SUPPORT_CODE = 100001;
	/** The lineup's version and its list: "groupId<TAB>name@url@suffix@weight@key,score" (LineupData). */
	public static final String LINEUP_VERSION = "1";
	private static final String LINEUP = "1\t推荐的新游戏：咖啡店经营@com.example.cafe@@1@0,100";
	/** The shop codes held, each with the lines it gives; none gives goods unless a test sets one. */
	private static final Map<String, String> shopCodes = new HashMap<String, String>(Map.of("PUMPKIN", "5\t感谢光临南瓜商会！"));
	/** The answer to a shop code that is not held. */
	public static final String NO_SHOP_CODE = "该店铺代号无效。";
	/** The ranking's periods by the number RankForm asks for (seconds): a day, a week, 30 days, all time. */
	private static final long[] PERIODS = { 86400, 7 * 86400, 30 * 86400, Long.MAX_VALUE };
	/** The entries on one page of a ranking list. */
	public static final int RANK_PAGE = 10;

	private static HttpServer server;
	private static int nextUserId = FIRST_USER_ID;
	/** The players by user id, which is also their session key and friend ID. */
	private static final Map<String, Player> players = new LinkedHashMap<String, Player>();
	/** gamedata records by "friendId,number": column name to value bytes. */
	private static final Map<String, Map<String, byte[]>> records = new LinkedHashMap<String, Map<String, byte[]>>();
	/** Support uploads by inquiry code, and the code of the upload under way by its date stamp. */
	private static final Map<String, ByteArrayOutputStream> uploads = new LinkedHashMap<String, ByteArrayOutputStream>();
	private static final Map<String, String> uploading = new HashMap<String, String>();
	private static int nextSupportCode = FIRST_SUPPORT_CODE;
	/** The lineup's list as lineup.php sends it (compressed once, before any client runs). */
	private static byte[] lineupList;

	private GameServer()
	{
	}

	/** One player: its friend nickname and minutes as regist_friend.php last sent them, its last login. */
	private static class Player
	{
		final String id;
		String name = "";
		String minutes = "0";
		String country = "";
		String pid = "";
		long loginSeconds;
		/** the ranking's scores sent: {type, score, seconds} */
		final List<long[]> scores = new ArrayList<long[]>();
		/** the other players this one sees in its list: 1 the other asked to be friends, 3 friends */
		final Map<String, Integer> links = new LinkedHashMap<String, Integer>();

		Player(String id)
		{
			this.id = id;
		}

		/** Friend's text form: "id|urlencoded nickname|state|amount|rank" (rank: last login, seconds). */
		String entry(int state) throws IOException
		{
			return id + "|" + URLEncoder.encode(name, "UTF-8") + "|" + state + "|" + minutes + "|" + loginSeconds;
		}
	}

	/** Runs the server on its own, at the given port of 127.0.0.1 (a free one when none is given). */
	public static void main(String[] args) throws Exception
	{
		System.out.println("game server: " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
		Thread.currentThread().join();
	}

	/** Starts the server once, on a free port of 127.0.0.1, and returns its "host:port". */
	public static String start() throws IOException
	{
		return start(0);
	}

	private static synchronized String start(int port) throws IOException
	{
		if (server == null)
		{
			// Compress keeps its state in statics: compressed here, before a client shares them
			lineupList = Compress.compress(LINEUP.getBytes("UTF-8"));
			SSLContext context = sslContext();
			HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(context));
			// the clients in this JVM (the host's game, a test's own requests) trust it
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
			server = https;
			server.createContext("/", GameServer::handle);
			// started from a daemon thread, so its own dispatcher thread is a daemon too; the port is
			// bound already, and requests wait in its backlog until the dispatcher runs
			Thread starter = new Thread(server::start);
			starter.setDaemon(true);
			starter.start();
		}
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	/** The stand-in's key and certificate (standin.p12), which also make the one certificate trusted. */
	public static SSLContext sslContext() throws IOException
	{
		try (InputStream in = GameServer.class.getResourceAsStream("standin.p12"))
		{
			char[] password = "standin".toCharArray();
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(in, password);
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(store, password);
			TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trust.init(store);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
			return context;
		}
		catch (GeneralSecurityException e)
		{
			throw new IOException(e);
		}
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
				byte[] plain = Base64.getDecoder().decode(query.get("_1"));
				Encrypter.decrypt(plain, new byte[0]);
				query = parseQuery(new String(plain, "UTF-8"));
			}
			reply = answer(exchange.getRequestURI().getPath(), query, body);
		}
		catch (FriendError e)
		{
			// the error body the client shows: code, then the message
			reply = ("NG\n1\n" + e.getMessage()).getBytes("UTF-8");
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
		if (path.endsWith("save.php"))
		{
			return support(query, body);
		}
		if (path.endsWith("lineup.php"))
		{
			// the list, then its version, as parts; the images asked for are none of the server's
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write("OK\n".getBytes());
			if ("list".equals(query.get("mode")) && !LINEUP_VERSION.equals(query.get("time")))
			{
				writePart(out, lineupList);
				writePart(out, LINEUP_VERSION.getBytes());
			}
			return out.toByteArray();
		}
		Player player = players.get(query.get("userid"));
		if (path.endsWith("login.php"))
		{
			if (player == null)
			{
				player = new Player(String.valueOf(nextUserId++));
				players.put(player.id, player);
			}
			player.loginSeconds = System.currentTimeMillis() / 1000;
			// the locale's country comes as the first unnamed value
			player.country = query.containsKey("") ? query.get("") : "";
			player.pid = query.containsKey("pid") ? query.get("pid") : "";
			// latest version, server time in ms, user id, session key, user level
			return ("OK\n" + VERSION + "\n" + System.currentTimeMillis() + "\n" + player.id + "\n" + player.id + "\n0").getBytes();
		}
		if (path.endsWith("get_latest_version.php"))
		{
			return ("OK\n" + VERSION).getBytes();
		}
		if (path.endsWith("gamedata.php"))
		{
			return gamedata(query, body);
		}
		if (path.endsWith("/android"))
		{
			// a shop code, the first unnamed value
			String lines = shopCodes.get(query.get(""));
			return (lines == null ? "NG\n210\n" + NO_SHOP_CODE : "OK\n" + lines).getBytes("UTF-8");
		}
		if (path.endsWith("ranking.php") && player != null)
		{
			return ("OK\n" + ranking(query, player)).getBytes("UTF-8");
		}
		if (path.contains("friend/") && player != null)
		{
			return ("OK\n" + friend(path, query, player)).getBytes("UTF-8");
		}
		// counters, purchase reports
		return "OK\n".getBytes();
	}

	/**
	 * The support service (SpForm): an upload's info starts it under a new inquiry code, its save
	 * chunks follow in order; a download by code ("CODE.bin") gives the size, then byte ranges, or
	 * -200 for no such upload; a delete drops it.
	 */
	private static synchronized byte[] support(Map<String, String> query, byte[] body) throws IOException
	{
		if ("info".equals(query.get("file")))
		{
			String code = String.valueOf(nextSupportCode++);
			uploading.put(query.get("date"), code);
			uploads.put(code, new ByteArrayOutputStream());
			System.out.println("game server: support data kept under the inquiry code " + code);
		}
		else if ("save".equals(query.get("file")))
		{
			uploads.get(uploading.get(query.get("date"))).write(body);
		}
		else if (query.containsKey("delete"))
		{
			uploads.remove(query.get("delete").replace(".bin", ""));
		}
		else if (query.containsKey("load"))
		{
			ByteArrayOutputStream upload = uploads.get(query.get("load").replace(".bin", ""));
			if (upload == null)
				return "NG\n-200\n不存在该数据。".getBytes("UTF-8");
			byte[] data = upload.toByteArray();
			if (query.containsKey("size"))
				return String.valueOf(data.length).getBytes();
			int pos = Integer.parseInt(query.get("pos"));
			return Arrays.copyOfRange(data, pos, pos + Integer.parseInt(query.get("len")));
		}
		return "OK\n".getBytes();
	}

	/** The friend scripts for the asking player: the text after "OK\n". */
	private static synchronized String friend(String path, Map<String, String> query, Player player) throws IOException
	{
		Player other = players.get(query.get("friendid"));
		if (path.endsWith("regist_friend.php"))
		{
			// an empty value keeps what was sent before
			if (query.containsKey("name"))
				player.name = query.get("name");
			if (query.containsKey("m"))
				player.minutes = query.get("m");
		}
		else if (path.endsWith("friend_get.php"))
		{
			StringBuilder list = new StringBuilder();
			for (Map.Entry<String, Integer> link : player.links.entrySet())
				list.append(list.length() == 0 ? "" : ",").append(players.get(link.getKey()).entry(link.getValue()));
			return list.toString();
		}
		else if (path.endsWith("friend_search.php"))
		{
			if (other == null || other.name.isEmpty())
				throw new FriendError(NOT_FOUND);
			return other.entry(1);
		}
		else if (path.endsWith("friend_random.php"))
		{
			List<Player> strangers = new ArrayList<Player>();
			for (Player p : players.values())
			{
				if (p != player && !p.name.isEmpty() && !p.links.containsKey(player.id) && !player.links.containsKey(p.id))
					strangers.add(p);
			}
			return strangers.isEmpty() ? "" : strangers.get(new Random().nextInt(strangers.size())).entry(1);
		}
		else if (path.endsWith("friend_apply.php"))
		{
			if (other == null || other.name.isEmpty())
				throw new FriendError(NOT_FOUND);
			if (!other.links.containsKey(player.id))
				other.links.put(player.id, 1);
		}
		else if (path.endsWith("friend_approve.php") && other != null && player.links.containsKey(other.id))
		{
			player.links.put(other.id, 3);
			other.links.put(player.id, 3);
		}
		else if (path.endsWith("friend_refuse.php") && other != null)
		{
			player.links.remove(other.id);
			other.links.remove(player.id);
		}
		return "";
	}

	/** Lets a shop code give the lines (e.g. "coin_30"); for tests only. */
	public static void setShopCode(String code, String lines)
	{
		shopCodes.put(code, lines);
	}

	/**
	 * The net ranking of type t: with a score (s) it is kept and the summary answers "rank|total"
	 * for each period, then the player's best; a list (p the period, f the page) answers
	 * "prev,next" (-1 for none), then "rank|score|base64(nickname)" entries, best first.
	 */
	private static synchronized String ranking(Map<String, String> query, Player player) throws IOException
	{
		long type = Long.parseLong(query.get("t"));
		long now = System.currentTimeMillis() / 1000;
		if (query.containsKey("s"))
		{
			player.scores.add(new long[] { type, Long.parseLong(query.get("s")), now });
			StringBuilder pairs = new StringBuilder();
			for (long period : PERIODS)
			{
				List<Player> ranked = ranked(type, now - period);
				pairs.append(pairs.length() == 0 ? "" : ",").append(rank(ranked, best(player, type, now - period), type, now - period) + "|" + ranked.size());
			}
			return pairs + "\n" + best(player, type, 0);
		}
		long since = now - PERIODS[Integer.parseInt(query.get("p"))];
		int page = Integer.parseInt(query.get("f"));
		List<Player> ranked = ranked(type, since);
		StringBuilder list = new StringBuilder();
		for (int i = page * RANK_PAGE; i < Math.min(ranked.size(), (page + 1) * RANK_PAGE); i++)
		{
			Player p = ranked.get(i);
			long score = best(p, type, since);
			list.append(list.length() == 0 ? "" : ",").append(rank(ranked, score, type, since) + "|" + score + "|"
				+ Base64.getEncoder().encodeToString((p.name.isEmpty() ? p.id : p.name).getBytes("UTF-8")));
		}
		return page + "," + (ranked.size() > (page + 1) * RANK_PAGE ? page + 1 : -1) + "\n" + list;
	}

	/** The players with a score of the type since the time, best first. */
	private static List<Player> ranked(long type, long since)
	{
		List<Player> ranked = new ArrayList<Player>();
		for (Player p : players.values())
		{
			if (best(p, type, since) >= 0)
				ranked.add(p);
		}
		ranked.sort((a, b) -> Long.compare(best(b, type, since), best(a, type, since)));
		return ranked;
	}

	/** A score's rank: one more than the players above it. */
	private static int rank(List<Player> ranked, long score, long type, long since)
	{
		int above = 0;
		while (above < ranked.size() && best(ranked.get(above), type, since) > score)
			above++;
		return above + 1;
	}

	/** The player's best score of the type since the time, -1 for none. */
	private static long best(Player player, long type, long since)
	{
		long best = -1;
		for (long[] score : player.scores)
		{
			if (score[0] == type && score[2] >= since)
				best = Math.max(best, score[1]);
		}
		return best;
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
				if (low <= value && value <= high && value != Long.MIN_VALUE && matches(record, query.get("where")))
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
				if (value(record, column) != Long.MIN_VALUE && matches(record, query.get("where")))
					ranked.add(record);
			}
			ranked.sort((a, b) -> Long.compare(value(b, column), value(a, column)));
			int top = Integer.parseInt(query.get("top"));
			List<Map<String, byte[]>> self = new ArrayList<Map<String, byte[]>>();
			for (Map<String, byte[]> record : ranked)
			{
				if (new String(record.get("friendid")).equals(query.get("friendid")))
					self.add(record);
			}
			writePart(out, rankPage(ranked.subList(0, top > 0 ? Math.min(top, ranked.size()) : ranked.size()), ranked, column, columns));
			writePart(out, rankPage(self, ranked, column, columns));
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
			writeValue(part, record == null ? null : column(record, key));
		}
		return part;
	}

	private static ByteArrayOutputStream rankPage(List<Map<String, byte[]>> page, List<Map<String, byte[]>> ranked, String column, String[] columns) throws IOException
	{
		ByteArrayOutputStream part = new ByteArrayOutputStream();
		StreamUtil.writeInt(part, page.size());
		for (Map<String, byte[]> record : page)
		{
			writeIds(part, record);
			// equal values share a rank: one more than the records above them
			int above = 0;
			while (value(ranked.get(above), column) > value(record, column))
				above++;
			StreamUtil.writeInt(part, above + 1);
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

	private static void writeColumns(OutputStream out, Map<String, byte[]> record, String[] columns) throws IOException
	{
		for (String column : columns)
			writeValue(out, column(record, column.trim()));
	}

	/**
	 * A record's column; those of the server's own tables come from the record's player: its
	 * nickname (t_user.name), country, whether it registered one (reg_friend) and its product
	 * (pid); nobody is banned.
	 */
	private static byte[] column(Map<String, byte[]> record, String column) throws IOException
	{
		Player owner = players.get(new String(record.get("friendid")));
		if (column.equals("ban"))
			return "0".getBytes();
		if (owner == null || !column.matches("t_user\\.name|country|reg_friend|pid"))
			return record.get(column);
		if (column.equals("reg_friend"))
			return (owner.name.isEmpty() ? "0" : "1").getBytes();
		String value = column.equals("pid") ? owner.pid : column.equals("country") ? owner.country : owner.name;
		return value.isEmpty() ? null : value.getBytes("UTF-8");
	}

	/** Whether the record meets each "column=value" of the where list. */
	private static boolean matches(Map<String, byte[]> record, String where) throws IOException
	{
		for (String condition : split(where))
		{
			String[] pair = condition.trim().split("=", 2);
			// a data column's condition (d0=1) asks that it holds data
			byte[] value = pair[0].matches("d\\d+") ? (record.get(pair[0]) == null ? null : "1".getBytes()) : column(record, pair[0]);
			if (value == null || !new String(value, "UTF-8").equals(pair[1]))
				return false;
		}
		return true;
	}

	private static void writeValue(OutputStream out, byte[] value)
	{
		StreamUtil.writeInt(out, value == null ? -1 : value.length);
		if (value != null)
			StreamUtil.writeBytes(out, value);
	}

	private static void writePart(OutputStream out, ByteArrayOutputStream part)
	{
		writePart(out, part.toByteArray());
	}

	private static void writePart(OutputStream out, byte[] part)
	{
		StreamUtil.writeInt(out, part.length);
		StreamUtil.writeBytes(out, part);
	}

	/** A value column's number; a vN that the record never got counts 0, as "vN+k" counts it. */
	private static long value(Map<String, byte[]> record, String column)
	{
		return record.get(column) == null && column.matches("v[0-9]+") ? 0 : number(record.get(column));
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
					// the first of a repeated name: login sends its country, then its debug flag, both unnamed
					map.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	/** A friend request the server refuses, with the message the client shows. */
	private static class FriendError extends IOException
	{
		FriendError(String message)
		{
			super(message);
		}
	}
}

/*
 * Static holder for app-wide settings: server URLs, screen size, sound and debug switches, and
 * timing and state counters. initUrls fills every URL field from a jar location built on the host
 * in the game.server system property. It derives the jar's directory and the server root from that
 * location, then appends page names and fixed query strings, so these fields stay null until it
 * has run. getPlatform reads the platform property once and caches it. trackCount sends an
 * analytics page view under a language prefix.
 */
package ralrarex.common.cfg;

import analytics.AnalyticsTracker;

import ralrarex.android.ui.IApplication;
import ralrarex.android.util.Language;
import ralrarex.android.util.StringUtil;

public class Config {

	private static String platformName;
	private Config() {}

	public static int ranking;
	public static int gameCount;
	public static int gameIndex;
	public static String registUrl;
	public static String rankingUrl;
	public static String registScoreUrl;
	public static String getScoreUrl;
	public static String itemUrl;
	public static String homeUrl;
	public static String saveUrl;
	public static String jarUrl;
	public static String phpUrl;
	public static String howtoUrl;


	/**
	 * Both suffixes are replaced anywhere in the name, so "title.gif" becomes "title.png".
	 */
	public static String mapResourceName(String name) {

		String retval;
		retval = name;
		retval = StringUtil.replaceAll(
					retval, ".gif", ".png"
				);
		retval = StringUtil.replaceAll(
					retval, ".mld", ".ogg"
				);
		return retval;
	}

	public static boolean enabled = true;
	public static int mode = 0;
	public static String carrierId = "NULLGWDOCOMO";

	public static boolean soundOn = true;

	public static boolean debug = false;

	public static boolean optionFlag = false;

	/** full-screen display switched by the debug overlay (PrintForm) */
	public static boolean fullScreen = false;





	public static int screenWidth = 240;
	public static int screenHeight = 240;

	public static int state = 0;


	public static final String []messages = {
		"",
		"",
		"",
	};


	public static int level = 0;

	public static long startTime = 0;

	public static long lastTime = 0;


	static boolean []flags = null;


	public static void initUrls() {





		final String projectName = "snsdev";
		// game.server: the host[:port] of the game's server (BootForm), which also serves these pages
		final String dirsrc = "https://" + System.getProperty("game.server", "games.example") + "/j7hjT4ua/gm99/" + projectName + "_android_ja.jar";



		final String overrideName = projectName + "_android_ja";
		int overrideNamePos = overrideName.indexOf('_');
		String overrideNameSuffix = "none";
		if(overrideNamePos != -1) {
			overrideNameSuffix = overrideName.substring(0, overrideNamePos);
		}
		jarUrl = dirsrc;





		// directory of the jar and the server root
		String base = jarUrl.substring(0, jarUrl.lastIndexOf('/') + 1);

		String base_server = base.substring(0, base.indexOf("/", 8)) + "/";
		String uri;


		uri = base;

		uri += "regist.php?uid=1&sid=PL91&pid=99";
		registUrl = uri;

		uri = base;

		uri += "ranking.php?uid=1&sid=PL91&pid=99";
		rankingUrl = uri;

		uri = base;

		uri += "regist_score.php?uid=1&sid=PL91&pid=99";
		registScoreUrl = uri;

		uri = base;

		uri += "get_score.php?uid=1&sid=PL91&pid=99";
		getScoreUrl = uri;

		uri = base;


		// itemUrl is the jar directory plus a fixed numbered subdirectory.
		uri += "903" + "/";
		itemUrl = uri;

		uri = base_server;

		uri += "?uid=1&sid=PL91&from=gm99";
		homeUrl = uri;



		saveUrl = base;

		saveUrl += "save.php?uid=1&sid=PL91&pid=99";





		jarUrl = dirsrc;

		phpUrl = base;

		phpUrl += "php/";



		howtoUrl = "http://games.example/android/howto/howto_gm99.html";


		// This overwrites the server-root homeUrl set above. Japanese users get the Japanese page
		// and all others the English one.
		homeUrl = Language.isJapanese()
					? "http://games.example/android/?pid=99&from=on50"
					: "http://games.example/android/en/?pid=99&from=on50";
	}


	/**
	 * The prefix is "en" only when isEnglish holds, and "ja" otherwise. Any exception from the
	 * tracker is swallowed.
	 */
	private static byte[] trackPage(String dir, String name) {
		try {

			String pkg = Language.isEnglish()
							? "en"
							: "ja";

			AnalyticsTracker.trackPageView(pkg + "/" + dir + "/" + name);
		}
		catch(Exception ee) { }

		return null;
	}


	public static String getPlatform()
	{
		// A null property result is not cached, so it is looked up again on the next call.
		if(platformName == null)
		{
			IApplication.getInstance();
			platformName = IApplication.getProperty("microedition.platform");
		}

		return platformName;
	}

	/**
	 * The tracked path is the language prefix, then "count", then the name.
	 */
	public static byte[] trackCount(String name) {
		return trackPage("count", name);
	}

}

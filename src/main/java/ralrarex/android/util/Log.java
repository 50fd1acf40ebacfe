package ralrarex.android.util;

/**
 * 実行記録を android.util.Log へ出力します。
 * 引数なしの呼び出しは、呼び出し元の位置だけを記録します。
 */
public final class Log
{
	private static final String TAG = "ralrarex";

	private Log()
	{
	}

	/**
	 * 呼び出し元の位置をデバッグ記録として出力します。
	 */
	public static void debug()
	{
		if (android.util.Log.isLoggable(TAG, android.util.Log.DEBUG))
		{
			android.util.Log.d(TAG, caller());
		}
	}

	/**
	 * 呼び出し元の位置をエラー記録として出力します。
	 */
	public static void error()
	{
		android.util.Log.e(TAG, caller());
	}

	/**
	 * エラーを出力します。
	 * @param message - メッセージ
	 * @param e - 原因となった例外
	 */
	public static void error(String message, Throwable e)
	{
		android.util.Log.e(TAG, message, e);
	}

	/**
	 * 警告を出力します。
	 * @param message - メッセージ
	 */
	public static void warn(String message)
	{
		android.util.Log.w(TAG, message);
	}

	/**
	 * 書きかけの記録を出力し切ります。
	 * 記録はその都度 android.util.Log へ渡しているので、保留分はありません。
	 */
	public static void flush()
	{
	}

	/**
	 * ログインしたユーザが前回と変わったことを記録します。
	 */
	public static void onUserChanged()
	{
		android.util.Log.i(TAG, "user changed");
	}

	// 呼び出し元(Log の外で最初のフレーム)を「クラス.メソッド:行」で返す
	private static String caller()
	{
		StackTraceElement[] trace = new Throwable().getStackTrace();
		for (int i = 0; i < trace.length; i++)
		{
			if (!trace[i].getClassName().equals(Log.class.getName()))
			{
				return trace[i].getClassName() + "." + trace[i].getMethodName() + ":" + trace[i].getLineNumber();
			}
		}
		return "?";
	}
}

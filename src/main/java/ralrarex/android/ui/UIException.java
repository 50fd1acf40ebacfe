package ralrarex.android.ui;

/**
 * 画面処理の中で起きた例外です(非チェック例外)。
 */
public class UIException extends RuntimeException
{
	/** 最後に生成された例外のコード */
	private static int lastCode;

	public UIException(int code, String message)
	{
		super(message);
		lastCode = code;
	}

	/**
	 * 最後に生成された例外のコードを返します。
	 */
	public static int getLastCode()
	{
		return lastCode;
	}
}

package ralrarex.android.io;

import java.io.IOException;

/**
 * 通信に失敗したときの例外です。
 */
public class ConnectionException extends IOException
{
	/**
	 * 最後の通信のエラーコードを返します。
	 * @see Http#getErrorCode()
	 */
	public static int getLastCode()
	{
		return Http.getErrorCode();
	}
}

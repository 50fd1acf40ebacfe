package ralrarex.android.util;

import java.io.IOException;

/**
 * 読み込んだファイルの検査値が合わないときに投げられます。
 */
public class IllegalFileException extends IOException
{
	public IllegalFileException()
	{
		super("illegal file");
	}
}

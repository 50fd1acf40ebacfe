package ralrarex.android.io;

import java.io.IOException;

/**
 * 通信に失敗したときの例外です。
 */
public class ConnectionException extends IOException
{
}


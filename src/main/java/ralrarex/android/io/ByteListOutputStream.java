package ralrarex.android.io;

import java.io.ByteArrayOutputStream;

/**
 * 書き込んだバイト列を溜めておき、一部を切り出して取り出せる出力ストリームです。
 */
public class ByteListOutputStream extends ByteArrayOutputStream
{
	public ByteListOutputStream()
	{
	}

	/**
	 * 書き込んだバイト列の一部を取り出します。
	 * @param offset - 開始位置
	 * @param length - 長さ
	 * @return 複製したバイト列
	 */
	public synchronized byte[] toByteArray(int offset, int length)
	{
		if (offset < 0 || length < 0 || offset + length > count)
		{
			throw new IndexOutOfBoundsException("offset[" + offset + "] length[" + length + "] size[" + count + "]");
		}
		byte[] result = new byte[length];
		System.arraycopy(buf, offset, result, 0, length);
		return result;
	}
}

package ralrarex.android.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import ralrarex.android.ui.IApplication;
import ralrarex.android.util.StreamUtil;

/**
 * スクラッチパッド(アプリ専用領域の 1 ファイル)です。
 * open() で開き、load() で内容をメモリに読み込み、save() でメモリの内容を書き戻します。
 */
public final class ScratchPad
{
	private static final String FILE_NAME = "scratchpad";

	/** 開いているパッドのファイル(未オープンなら null) */
	private static File file;

	/** 読み込んだ内容 */
	private static byte[] data = new byte[0];

	private ScratchPad()
	{
	}

	/**
	 * パッドを開きます。ファイルがなければ空で作ります。
	 */
	public static synchronized void open() throws IOException
	{
		file = new File(IApplication.getInstance().getFilesDir(), FILE_NAME);
		if (!file.exists())
		{
			new FileOutputStream(file).close();
		}
	}

	/**
	 * パッドの内容を読み込みます。
	 * @return 内容
	 */
	public static synchronized byte[] load() throws IOException
	{
		checkOpen();
		FileInputStream in = new FileInputStream(file);
		try
		{
			data = StreamUtil.readAll(in);
		}
		finally
		{
			in.close();
		}
		return data;
	}

	/**
	 * 読み込んだ内容をパッドに書き戻します。
	 */
	public static synchronized void save() throws IOException
	{
		checkOpen();
		FileOutputStream out = new FileOutputStream(file);
		try
		{
			out.write(data);
		}
		finally
		{
			out.close();
		}
	}

	private static void checkOpen() throws IOException
	{
		if (file == null)
		{
			throw new IOException("scratchpad not open");
		}
	}
}

package ralrarex.android.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import ralrarex.android.ui.IApplication;
import ralrarex.android.util.StreamUtil;

/**
 * レコードストアです。
 * <ul>
 * <li>ストア 0: 書き込みできるセーブ用レコード。アプリ専用領域の rs0/<番号> に 1 レコード 1 ファイルで保持します
 * (0 = システムレコード、1～4 = スロット)。</li>
 * <li>ストア 1: 読み込み専用のリソースレコード。アセットの rs1/<番号>.dat を読みます
 * (0 = データアーカイブ、3～15 = リソースパック)。</li>
 * </ul>
 */
public final class RecordStore
{
	/** 書き込みできるストアの番号 */
	private static final int WRITABLE_STORE = 0;

	/** ストア 0 のディレクトリ名 */
	private static final String WRITABLE_DIR = "rs0";

	/** ストア 1 のアセットのパス */
	private static final String RESOURCE_PREFIX = "rs1/";

	/** 開いているストア */
	private static RecordStore current;

	/** このインスタンスのストア番号 */
	private final int store;

	private RecordStore(int store)
	{
		this.store = store;
	}

	/**
	 * ストアを開きます。close() を呼ぶまで開いたままです。
	 * @param store - ストア番号(0 または 1)
	 */
	public static synchronized RecordStore open(int store)
	{
		current = new RecordStore(store);
		return current;
	}

	/**
	 * 開いているストアを閉じます。
	 */
	public static synchronized void close()
	{
		current = null;
	}

	/**
	 * ストア 0 のレコードをすべて消去します。
	 */
	public static synchronized void reset()
	{
		File[] files = getDirectory().listFiles();
		if (files != null)
		{
			for (int i = 0; i < files.length; i++)
			{
				files[i].delete();
			}
		}
	}

	/**
	 * レコードを読み込みます。
	 * @param store - ストア番号(0 = セーブ、1 = リソース)
	 * @param id - レコード番号
	 * @return レコードの内容
	 * @throws IOException レコードがない、または読み込みに失敗した
	 */
	public static synchronized byte[] readRecord(int store, int id) throws IOException
	{
		if (store == WRITABLE_STORE)
		{
			File file = getFile(id);
			if (!file.exists())
			{
				throw new FileNotFoundException("record " + store + "/" + id);
			}
			FileInputStream in = new FileInputStream(file);
			try
			{
				return StreamUtil.readAll(in);
			}
			finally
			{
				in.close();
			}
		}
		byte[] data = Storage.load(RESOURCE_PREFIX + id + ".dat");
		if (data == null)
		{
			throw new FileNotFoundException("record " + store + "/" + id);
		}
		return data;
	}

	/**
	 * ストア 0 のレコードを書き込みます(なければ作ります)。
	 * 一時ファイルに書いてから置き換えるので、失敗しても元のレコードは残ります。
	 * @param id - レコード番号
	 * @param data - 内容
	 * @throws IOException 書き込みに失敗した
	 */
	public static synchronized void writeRecord(int id, byte[] data) throws IOException
	{
		File file = getFile(id);
		File temp = new File(file.getPath() + ".tmp");
		FileOutputStream out = new FileOutputStream(temp);
		try
		{
			out.write(data);
			out.getFD().sync();
		}
		finally
		{
			out.close();
		}
		if (!temp.renameTo(file))
		{
			temp.delete();
			throw new IOException("rename failed: " + file);
		}
	}

	/**
	 * 空のレコードを末尾に追加します。
	 * @return 追加したレコードの番号
	 */
	public int addRecord() throws IOException
	{
		checkWritable();
		int id = getCount();
		writeRecord(id, new byte[0]);
		return id;
	}

	/**
	 * レコード数を返します(0 から続く番号の数)。
	 */
	public int getCount()
	{
		int count = 0;
		if (store == WRITABLE_STORE)
		{
			while (getFile(count).exists())
			{
				count++;
			}
		}
		return count;
	}

	/**
	 * レコードの大きさ(バイト数)を返します。
	 */
	public int getSize(int id) throws IOException
	{
		if (store == WRITABLE_STORE)
		{
			File file = getFile(id);
			if (!file.exists())
			{
				throw new FileNotFoundException("record " + store + "/" + id);
			}
			return (int)file.length();
		}
		return readRecord(store, id).length;
	}

	/**
	 * レコードを読み込みます。
	 */
	public byte[] getRecord(int id) throws IOException
	{
		return readRecord(store, id);
	}

	/**
	 * レコードを書き込みます(ストア 0 のみ)。
	 */
	public void setRecord(int id, byte[] data) throws IOException
	{
		checkWritable();
		writeRecord(id, data);
	}

	private void checkWritable() throws IOException
	{
		if (store != WRITABLE_STORE)
		{
			throw new IOException("store " + store + " is read-only");
		}
	}

	private static File getDirectory()
	{
		File dir = new File(IApplication.getInstance().getFilesDir(), WRITABLE_DIR);
		if (!dir.isDirectory())
		{
			dir.mkdirs();
		}
		return dir;
	}

	private static File getFile(int id)
	{
		return new File(getDirectory(), String.valueOf(id));
	}
}

package ralrarex.android.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ralrarex.android.ui.TestApplication;
import ralrarex.android.util.JarInflater;
import ralrarex.android.util.StringUtil;

/** Store 0 keeps the save records in the app's files; store 1 serves the packed assets. */
@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest
{
	@Before
	public void setUp()
	{
		Robolectric.buildActivity(TestApplication.class).create();
	}

	/** BootForm's first run: reset, five empty records, then the save, read back after the store is reopened. */
	@Test
	public void aSaveReadsBackAfterTheStoreIsReopened() throws Exception
	{
		RecordStore.reset();
		RecordStore store = RecordStore.open(0);
		for (int i = 0; i < 5; i++)
		{
			assertEquals(i, store.addRecord());
		}
		RecordStore.close();
		RecordStore.writeRecord(0, new byte[] { 1, 2, 3 });
		RecordStore.writeRecord(0, new byte[] { 4, 5 });
		RecordStore.writeRecord(2, new byte[] { 6 });

		store = RecordStore.open(0);
		assertArrayEquals(new byte[] { 4, 5 }, store.getRecord(0));
		assertArrayEquals(new byte[] { 6 }, RecordStore.readRecord(0, 2));
		assertArrayEquals(new byte[0], RecordStore.readRecord(0, 4));
		RecordStore.close();
	}

	/** AppData.hasSaveData reads a missing record as "no save yet". */
	@Test(expected = FileNotFoundException.class)
	public void resetForgetsTheSave() throws Exception
	{
		RecordStore.writeRecord(0, new byte[] { 1 });
		RecordStore.reset();
		RecordStore.readRecord(0, 0);
	}

	/** Record 1/0 is the data archive that DataManager opens: its files come out as they were packed. */
	@Test
	public void storeOneServesTheDataArchive() throws Exception
	{
		JarInflater archive = new JarInflater(RecordStore.readRecord(1, 0));
		String[] tables = StringUtil.readLines(archive, "scr.inf", true);
		String source = new String(Files.readAllBytes(Paths.get("src/main/assets-src/rs1/0/scr.inf")), StandardCharsets.UTF_8);
		assertArrayEquals(StringUtil.split(source, "\n", false, true), tables);
		byte[] table = archive.readBytes(tables[tables.length - 1]);
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets-src/rs1/0", tables[tables.length - 1])), table);
		assertFalse(archive.contains("missing.txt"));
	}
}

package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import data.DataManager;
import ralrarex.android.io.RecordStore;
import ralrarex.android.ui.TestApplication;

/**
 * The save records written by AppData's save path and read back as the boot (BootForm.load:
 * hasSaveData) and the title's continue (TitleForm.loadSave: resetGame, restoreGame) read them,
 * and the number rules the forms rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDataTest
{
	private AppData appData;

	@Before
	public void setUp() throws Exception
	{
		Robolectric.buildActivity(TestApplication.class).create();
		RecordStore.reset();
		DataManager.getInstance().loadData();
		appData = AppData.getInstance();
		appData.initSaveData();
	}

	/** Store 0 record 0: volumes, boot counter, texts and the ranking child come back at the next boot. */
	@Test
	public void theSystemRecordReadsBackAtBoot()
	{
		assertFalse("no save before the first run", appData.hasSaveData());
		appData.systemData.ints[3] = 1;
		appData.systemData.ints[4] = 5;
		appData.systemData.ints[18] = 7;
		appData.systemData.strings[6] = "\u54a8\u8be2";
		appData.setBest1(4321L);
		appData.save();

		appData.initSaveData();
		appData.rankData.longs[3] = 0L;
		assertTrue(appData.hasSaveData());
		assertEquals(1, appData.systemData.ints[3]);
		assertEquals(5, appData.systemData.ints[4]);
		assertEquals(7, appData.systemData.ints[18]);
		assertEquals(-1, appData.systemData.ints[6]);
		assertEquals("\u54a8\u8be2", appData.systemData.strings[6]);
		assertEquals(4321L, appData.getBest1());
	}

	/** A new game saved to its slot (as SubForm.processNewGame saves it) is continued from the title. */
	@Test
	public void aGameSlotReadsBackOnContinue() throws Exception
	{
		// saved from the new-game popup over the title
		form.FormManager.getInstance().pushForm(appData.nextForm);
		appData.resetGame();
		for (data.PlatformData platform : data.DataManager.getInstance().platforms)
			platform.checkStart();
		// the new game leaves the avatar's option slots unset (nothing calls resetSlots), which Avatar.write needs
		appData.player.avatar.resetSlots();
		appData.player.initCompany("\u6d4b\u8bd5\u516c\u53f8");
		appData.player.addMoney(1234L);
		// an idea gained in fifty meetings, three a meeting: more than a byte holds
		data.IdeaData idea = data.DataManager.getInstance().ideas[0];
		for (int i = 0; i < 50; i++)
			idea.addQuantity(3);
		appData.saveData();
		int version = appData.saveData.ints[6];

		appData.initSaveData();
		assertTrue(appData.hasSaveData());
		assertTrue("the slot summary marks a save", appData.systemData.ints[6] != -1);
		assertEquals("\u6d4b\u8bd5\u516c\u53f8", appData.systemData.strings[2]);
		appData.resetGame();
		appData.restoreGame();
		assertTrue(version > 0);
		assertEquals(version, appData.saveData.ints[6]);
		assertEquals("\u6d4b\u8bd5\u516c\u53f8", appData.saveData.strings[0]);
		assertEquals("\u6d4b\u8bd5\u516c\u53f8", appData.player.companyName);
		assertEquals(500L + 1234L, appData.player.getMoney());
		assertEquals("the office floor comes back with the save", 1, appData.player.getRoomCount());
		assertEquals("1734", appData.saveData.strings[4]);
		assertEquals("the idea's count", 150, idea.getQuantity());
		assertTrue("the idea held", appData.objectList.contains(idea));
	}

	/** Numbers shown with thousands separators, the sign kept in front. */
	@Test
	public void formatNumberGroupsThousands()
	{
		assertEquals("0", AppData.formatNumber(0L));
		assertEquals("999", AppData.formatNumber(999L));
		assertEquals("1,000", AppData.formatNumber(1000L));
		assertEquals("12,345,678", AppData.formatNumber(12345678L));
		assertEquals("-1,234", AppData.formatNumber(-1234L));
	}

	/** Digit positions count from 1 at the ones (DevelopForm's bonus chunks, PlatformData's "3.50点"). */
	@Test
	public void digitsAreCountedFromTheOnes()
	{
		assertEquals(1, AppData.digitCount(0L));
		assertEquals(3, AppData.digitCount(-350L));
		assertEquals(0, AppData.digitAt(350, 1));
		assertEquals(5, AppData.digitAt(350, 2));
		assertEquals(3, AppData.digitAt(350, 3));
		assertEquals(4, AppData.digitAt(-45, 2));
	}

	/** Values held inside their bounds; clampLong's lower bound is 0. */
	@Test
	public void clampKeepsValuesInBounds()
	{
		assertEquals(1, AppData.clamp(-5, 1, 6));
		assertEquals(4, AppData.clamp(4, 1, 6));
		assertEquals(6, AppData.clamp(9, 1, 6));
		assertEquals(0L, AppData.clampLong(-3L, 10L));
		assertEquals(7L, AppData.clampLong(7L, 10L));
		assertEquals(10L, AppData.clampLong(12L, 10L));
	}

	/** The condition operators of the event tables: the actual value against the condition value. */
	@Test
	public void compareAppliesEachOperator()
	{
		assertTrue(AppData.compare(5L, 0, 5L));
		assertTrue(AppData.compare(5L, 1, 5L) && !AppData.compare(5L, 1, 4L));
		assertTrue(AppData.compare(5L, 2, 5L) && !AppData.compare(5L, 2, 6L));
		assertTrue(AppData.compare(5L, 3, 6L) && !AppData.compare(5L, 3, 5L));
		assertTrue(AppData.compare(5L, 4, 4L) && !AppData.compare(5L, 4, 5L));
		assertTrue(AppData.compare(5L, 9, 4L) && !AppData.compare(5L, 9, 5L));
	}

	/** The in-game date (ints[38..40]) gives the mail conditions' term and the ideas' weekday. */
	@Test
	public void theInGameDateGivesTermAndWeekday()
	{
		assertEquals("no date yet", 1, AppData.getPhase());
		int[] date = appData.saveData.ints;
		date[38] = 2024;
		date[39] = 1;
		date[40] = 10;
		assertEquals(1, AppData.getTerm());
		assertEquals(4, AppData.getPhase());
		date[40] = 11;
		assertEquals(2, AppData.getTerm());
		date[40] = 21;
		assertEquals(3, AppData.getTerm());
	}
}

package ext.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The readers that the data.* tables load their rows with (one tab-separated row per record). */
public class StringArrayStreamTest
{
	@Test
	public void aRowReadsInOrderWithJaggedArrays()
	{
		// id, title, an empty text cell, conditions [[2, 1], [0], []], names ["甲", ""], a long
		StringArrayStream row = new StringArrayStream("12\t周日活动\t\t3\t2\t2\t1\t1\t0\t0\t2\t甲\t\t-9000000000");
		assertEquals(12, row.readInt());
		assertEquals("周日活动", row.readString());
		assertEquals("", row.readString());
		int[][] conditions = row.readIntArray2D();
		assertArrayEquals(new int[][] { { 2, 1 }, { 0 }, {} }, conditions);
		assertArrayEquals(new String[] { "甲", "" }, row.readStringArray());
		assertEquals(-9000000000L, row.readLong());
	}

	@Test
	public void aNegativeLengthReadsAsNullAndConsumesOneCell()
	{
		StringArrayStream row = new StringArrayStream("-1\t-1\t1\t1\t2\t5\t6\t7");
		assertNull(row.readIntArray());
		assertNull(row.readIntArray2D());
		assertArrayEquals(new int[][][] { { { 5, 6 } } }, row.readIntArray3D());
		assertEquals(7, row.readInt());
	}
}

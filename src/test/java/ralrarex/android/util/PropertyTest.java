package ralrarex.android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

/** The record format of the save slots and the system record (AppData, Player). */
public class PropertyTest
{
	private static Property sample()
	{
		Property child = new Property(null, new int[] { -5 }, new long[] { 1L << 40 }, new String[] { "员工" }, null);
		return new Property(new Property[] { child }, new int[] { 1, -2, Integer.MAX_VALUE },
				new long[] { Long.MIN_VALUE, 3L }, new String[] { "游戏开始", "" }, new byte[][] { { 1, (byte)0xFF }, {} });
	}

	@Test
	public void everyKindAndTheChildrenComeBack() throws IOException
	{
		Property read = new Property();
		read.parseFrom(sample().toBytes());
		assertArrayEquals(new int[] { 1, -2, Integer.MAX_VALUE }, read.ints);
		assertArrayEquals(new long[] { Long.MIN_VALUE, 3L }, read.longs);
		assertArrayEquals(new String[] { "游戏开始", "" }, read.strings);
		assertArrayEquals(new byte[][] { { 1, (byte)0xFF }, {} }, read.blobs);
		assertEquals(1, read.children.length);
		assertArrayEquals(new int[] { -5 }, read.children[0].ints);
		assertArrayEquals(new long[] { 1L << 40 }, read.children[0].longs);
		assertArrayEquals(new String[] { "员工" }, read.children[0].strings);
		assertEquals(0, read.children[0].blobs.length);
	}

	/** An older, shorter record read into the current layout keeps the defaults it lacks; a longer one is cut. */
	@Test
	public void readingIntoAnExistingLayoutKeepsItsLengths() throws IOException
	{
		Property current = new Property(null, new int[] { 7, 7, 7, 7 }, new long[] { 9L }, new String[] { "x" }, null);
		current.parseFrom(new Property(null, new int[] { 1, 2 }, new long[] { 4L, 5L, 6L }, new String[] { "a", "b" }, null).toBytes());
		assertArrayEquals(new int[] { 1, 2, 7, 7 }, current.ints);
		assertArrayEquals(new long[] { 4L }, current.longs);
		assertArrayEquals(new String[] { "a" }, current.strings);
	}

	/** AppData.hasSaveData treats a record that fails to parse as no save. */
	@Test
	public void aCutRecordIsRejected()
	{
		byte[] bytes = sample().toBytes();
		for (int cut : new int[] { 6, 30, bytes.length - 1 })
		{
			try
			{
				new Property().parseFrom(Arrays.copyOf(bytes, cut));
				fail("cut at " + cut + " was accepted");
			}
			catch (IOException expected)
			{
			}
		}
	}
}
